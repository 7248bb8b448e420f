/*
 * Decides once, in onCreate, from the shared ADTrainingActivity.mBluetoothService whether the
 * route buttons can be used. When they cannot, it shows a non-cancelable dialog that closes the
 * screen. Each route button stores its training type in ADSportData.TrainingType, opens
 * ADGymCenterMapActivity and then finishes this screen. Back is ignored, so the screen is left
 * only through its buttons or the dialog.
 */
package com.cynovia.irunningplus.iroute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.R;
import com.velvadex.mmdk.Mmdk;

/**
 * Entry screen of iRoute on the Google map: plan a route, pick a favourite or a platform route.
 * Its buttons work only while the console is connected.
 */
public class ADGymiRouteActivity extends Activity {

	private View mButtonPlanRoute;

	private View mButtonFavorites;

	private View mButtonMMF;

	private ADBluetoothService mBluetoothService;

	Activity mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adgym_iroute);

		mContext = this;
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mButtonPlanRoute = findViewById(R.id.button_plan_route);
		mButtonFavorites = findViewById(R.id.button_favorite);
		mButtonMMF = findViewById(R.id.button_mmf);

		TextView textViewiRoute = (TextView) findViewById(R.id.textView_iRoute);
		TextView textViewinfo = (TextView) findViewById(R.id.textView_info);

		textViewiRoute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		textViewinfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));

		// Disabled up front because the not-connected branch never touches it.
		mButtonMMF.setEnabled(false);

		// Shared as a static on ADTrainingActivity; a null value is treated the same as not
		// connected.
		mBluetoothService = ADTrainingActivity.mBluetoothService;

		// state 3: device connected
		if (mBluetoothService != null && mBluetoothService.getState() == ADBluetoothService.STATE_CONNECTED) {
			mButtonPlanRoute.setEnabled(true);
			mButtonFavorites.setEnabled(true);
			// platform routes also need a signed-in platform user
			mButtonMMF.setEnabled(Mmdk.isUserLoggedIn());
		} else {
			mButtonPlanRoute.setEnabled(false);
			mButtonFavorites.setEnabled(false);
			ShowMsgDialog();
		}
	}

	/**
	 * Back is swallowed here. The screen is left through the store or purchased buttons, a route
	 * button or the dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	public void storeBtnPressed(View view) {
		finish();
		System.gc();
	}

	public void backToPurchasedBtnPressed(View view) {
		finish();
		System.gc();
	}

	public void planRouteBtnPressed(View view) {
		// a planned route starts with no favourite
		ADTrainingActivity.routeFavorite = null;
		startMap(ADSportData.TrainingTypeIRoute);
	}

	public void favoriteBtnPressed(View view) {
		startMap(ADSportData.TrainingTypeIRouteFavorite);
	}

	public void mmfBtnPressed(View view) {
		startMap(ADSportData.TrainingTypeIRouteMMF);
	}

	/**
	 * TrainingType is static state that the map screen reads, so it is set before that activity
	 * starts. This screen finishes, so back from the map does not return here.
	 */
	private void startMap(int trainingType) {
		ADSportData.TrainingType = trainingType;
		Intent intent = new Intent(ADGymiRouteActivity.this, ADGymCenterMapActivity.class);
		startActivity(intent);
		finish();
		System.gc();
	}

	private void ShowMsgDialog() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.warning);
		MyAlertDialog.setMessage(R.string.please_connect_a_device_);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADGymiRouteActivity.this.finish();
				System.gc();
			}
		};
		MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
		// Not cancelable, so the only way out is OK, which finishes this screen.
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
}
