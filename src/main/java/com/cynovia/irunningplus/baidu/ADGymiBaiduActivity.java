/*
 * Shows an entry screen for the route features with three buttons. They are enabled only while the
 * Bluetooth service shared by the training activity reports a connected device, and the third also
 * needs a logged-in user. Without a connection all three are disabled and a modal warning is
 * shown, whose only button closes the screen. Planning a route clears the stored favourite, sets
 * the training type to route mode and opens the gym centre screen. The back key does nothing, so
 * the button handlers and the dialog are the ways out.
 */
package com.cynovia.irunningplus.baidu;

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

public class ADGymiBaiduActivity extends Activity {
	
	private View mButtonPlanRoute;

	private View mButtonFavorites;

	private View mButtonMMF;

	private ADBluetoothService mBluetoothService;
	
	Activity mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adgym_baidu);
		
		mContext = this;
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mButtonPlanRoute = findViewById(R.id.button_plan_route);
        mButtonFavorites = findViewById(R.id.button_favorite);
        mButtonMMF = findViewById(R.id.button_mmf);
        
        TextView textViewiRoute = (TextView) findViewById(R.id.textView_iRoute);
        TextView textViewinfo = (TextView) findViewById(R.id.textView_info);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf");
        textViewiRoute.setTypeface(tf);
        
        textViewinfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
        
        // Starts disabled and is enabled below only when a device is connected and a user is
        // logged in.
        mButtonMMF.setEnabled(false);
        
        // Read once here, so a later connect or disconnect does not change the buttons until the
        // screen is created again.
        mBluetoothService = ADTrainingActivity.mBluetoothService;
        
        // state 3: device connected
        if (mBluetoothService != null && (mBluetoothService == null || mBluetoothService.getState() == ADBluetoothService.STATE_CONNECTED)) {
        	mButtonPlanRoute.setEnabled(true);
            mButtonFavorites.setEnabled(true);
            if (Mmdk.isUserLoggedIn()){
            	mButtonMMF.setEnabled(true);            	
            }
            
        } else {
        	mButtonPlanRoute.setEnabled(false);
            mButtonFavorites.setEnabled(false);		
            mButtonMMF.setEnabled(false);
            ShowMsgDialog();
        }        
	}
	
	/**
	 * Left empty so the back key does not leave; the store and back buttons finish the screen
	 * instead.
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
    	// Resets the shared favourite route and sets the shared training type before the next
    	// screen starts; finishing this one keeps it off the back stack.
    	ADTrainingActivity.routeFavorite = null;
        ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
        Intent intent = new Intent(ADGymiBaiduActivity.this, ADGymCenterBaiduActivity.class);
        startActivity(intent);
        finish();
        System.gc();
    }
    
    private void ShowMsgDialog(){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.warning);
		MyAlertDialog.setMessage(R.string.please_connect_a_device_);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ADGymiBaiduActivity.this.finish();
				System.gc();
			}
		};
		MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
		// Not cancelable, so the user has to press OK, which finishes the screen.
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
    

}
