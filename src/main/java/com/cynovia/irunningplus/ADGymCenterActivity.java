/*
 * Shows a list of store items and opens an item's screen only if that item has been purchased. The
 * login flag is read once in onCreate. Each onResume compares it with the stored login key: with
 * no key and no login flag, the list is disabled and a dialog that cannot be dismissed sends the
 * user to the login screen. Back is replaced by a broadcast.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.utils.StoreAdapter;
import com.cynovia.irunningplus.utils.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class ADGymCenterActivity extends Activity {

	private Activity mContext = null;
	private ListView mListView = null;
	private ArrayList<StoreItem> mStoreItems = null;
	boolean bLoginStatueFirstCheck = false;

	boolean bBackPressedInTwoSeconds = false;
	PreferenceHelper ph;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adgym_center);
		mContext = this;
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mStoreItems = StoreItem.defaultItems();
		ph = new PreferenceHelper(mContext);

		// Read only once, so a login during this activity's lifetime does not change it.
		bLoginStatueFirstCheck = ph.getlogin();
	}

	@Override
	public void onResume() {
		super.onResume();

		mListView = (ListView) findViewById(R.id.listView);

		Preference pref = new Preference(getApplicationContext());
		// If the key is empty but the flag was true, neither branch runs and the list keeps its
		// current enabled state.
		if (pref.getLoginKey().length() == 0 && !bLoginStatueFirstCheck) {
			mListView.setEnabled(false);
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setTitle(R.string.warning);
			MyAlertDialog.setMessage(R.string.please_login_to_iconsole_first_);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
					startActivity(mIntent);
				}
			};
			MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
			// The dialog cannot be dismissed, so its only way out is the login screen.
			MyAlertDialog.setCancelable(false);
			MyAlertDialog.show();
		} else if (pref.getLoginKey().length() > 0) {
			mListView.setEnabled(true);
		}

		mListView.setAdapter(new StoreAdapter(mContext, mStoreItems));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long row) {
				PreferenceHelper ph = PreferenceHelper.getInstance();
				// The click position is matched against a newly built default list, not against
				// the adapter's copy, so both lists must keep the same order.
				List<StoreItem> items = StoreItem.defaultItems();
				if (position < items.size()) {
					StoreItem si = items.get(position);
					// Nothing happens for items that have not been purchased.
					if (ph.isPurchased(si.getKey())) {
						Intent intent = new Intent(mContext, si.getHandler());
						mContext.startActivity(intent);
					}

				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Intent bc = new Intent("_go_back_to_training_page_");
		sendBroadcast(bc);
	}
}
