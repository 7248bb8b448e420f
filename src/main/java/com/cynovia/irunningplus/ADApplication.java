/*
 * Sets up process-wide state at startup: it stores the application context in a static field,
 * initializes the Mmdk library with the consumer constants and records the SDK level in
 * ADMainActivity. On API 18 and higher it stops two services by action name. Other code can use
 * the stored context anywhere, for example to check connectivity.
 */
package com.cynovia.irunningplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.velvadex.mmdk.Mmdk;

public class ADApplication extends Application {

	public static final String APP_CONSUMER = "YOUR_MMF_CONSUMER_KEY";
	public static final String APP_SECRET = "YOUR_MMF_CONSUMER_SECRET";
	/**
	 * Null until onCreate runs, so getAppContext and isNetworkAvailable need the application to be
	 * created first.
	 */
	private static Context mContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		Mmdk.initialize(this, APP_CONSUMER, APP_SECRET);

		ADMainActivity.currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent mServiceIntent = new Intent("com.cynovia.cyapi.ADBluetoothService").setPackage(getPackageName());
			stopService(mServiceIntent);

			Intent mServiceIntent01 = new Intent("com.issc.impl.LeService").setPackage(getPackageName());
			stopService(mServiceIntent01);
		}

	}

	public static Context getAppContext() {
		return mContext;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// Returns false when there is no active network, and true while a connection is still
		// being set up.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
