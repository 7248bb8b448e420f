/*
 * Hosts the app's tab bar, registers the device for Google Cloud Messaging and reports that
 * registration to a server. onCreate may start GCM registration, stores this instance in the
 * static mContext, builds the tabs and registers a broadcast receiver that switches tabs on two
 * custom actions. The registration task gets an id, sends it with device details in an HTTP GET,
 * then saves it in shared preferences. Orientation readings request landscape layouts, but only
 * after SetSensor has registered the listener; onPause removes it.
 */
package com.cynovia.irunningplus;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynovia.irunningplus.adapi.Preference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.issc.impl.LeService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class ADMainActivity extends TabActivity implements SensorEventListener {
	/**
	 * Set to true by the receiver for every received action other than GoBackToTrainingPage.
	 */
	public static boolean SHOW_LOGIN_PAGE = false;
	public static final String GoBackToTrainingPage = "_go_back_to_training_page_";
	public static final String GoToLoginPage = "_go_to_login_page_";
	/**
	 * Assigned in onCreate; the receiver switches tabs through it, so it must be set before a
	 * broadcast arrives.
	 */
	public static TabActivity mContext = null;
	public static int currentapiVersion = 0;

	/**
	 * Only the two actions added to the filter in onCreate reach this receiver.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GoBackToTrainingPage)) {
				if (GoBackToTrainingPage.equals(action)) {
					// Index 0 is the training tab, because setTabs always adds it first.
					mContext.getTabHost().setCurrentTab(0);
				}
			} else {
				if (GoToLoginPage.equals(action))
					mContext.getTabHost().setCurrentTabByTag("tab" + mContext.getString(R.string.setting));
				SHOW_LOGIN_PAGE = true;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// GCM registration is skipped only when the default locale's country is China.
		if (!Locale.getDefault().getCountry().equals("CN") && !Locale.getDefault().getCountry().equals("zh-CN")) {
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId();

				// Both branches start registration, so the id is requested and reported on every
				// launch; a stored id only changes the log message.
				if (regid.length() == 0) {
					registerInBackground();
				} else {
					registerInBackground();
					Log.e("GCM", "Already registered");
				}
			}
		}

		mContext = this;
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Log.e("currentapiVersion:", currentapiVersion + " ");

		setTabs();

		IntentFilter intent = new IntentFilter();
		intent.addAction(GoBackToTrainingPage);
		intent.addAction(GoToLoginPage);
		// onPause depends on sensorManager, so it has to be set here.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerReceiver(mReceiver, intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);

		// On API 18 and later the function picker is closed and LeService stopped; any exception
		// is swallowed so super.onDestroy still runs.
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				if (ActivityFunctionPicker.exita != null) {
					ActivityFunctionPicker.closeself();
				}
				stopService(new Intent(this, LeService.class));
			} catch (Exception ex) {

			}
		}

		super.onDestroy();
	}

	private void setTabs() {
		addTab(getString(R.string.training), R.drawable.tabbar_training, ADTrainingActivity.class);
		Locale locale = Locale.getDefault();		
		// Locale.equals compares language and country: en_CA, fr_CA and en_US drop the gym tab,
		// while en_GB keeps it.
		if (locale.equals(Locale.CANADA) || locale.equals(Locale.CANADA_FRENCH) || locale.equals(Locale.US)) {			
		} else {
			addTab(getString(R.string.gym), R.drawable.tabbar_gym, ADGymCenterActivity.class);
		}
		addTab(getString(R.string.setting), R.drawable.tabbar_setting, ADSettingActivity.class);
		addTab(getString(R.string.information), R.drawable.tabbar_information, ADInformationActivity.class);
	}

	/**
	 * The tab's tag is "tab" + label, and its content launches activity c. A custom indicator
	 * inflated from tab_indicator supplies the title and icon.
	 */
	private void addTab(String labelId, int drawableId, Class<?> c) {
		final TabHost tabHost = getTabHost();

		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.tab_indicator_title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_indicator_icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);

		tabHost.addTab(spec);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with SetSensor; onResume does not re-register, so orientation updates stop after
		// the first pause until SetSensor is called again.
		sensorManager.unregisterListener(this);
	}

	protected void SetSensor() {
		// Only the first orientation sensor is used; an empty list leaves no listener registered.
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (list.size() > 0) {
			sensorManager.registerListener(this, list.get(0), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// Readings above 1.0 request sensor-driven landscape and readings below -1.0 request fixed
		// landscape. Values from -1.0 to 1.0 inclusive, for example 0.5, leave the orientation
		// unchanged.
		if (values[0] > 1.0f) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (values[0] < -1.0f) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	// GCM

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private GoogleCloudMessaging gcm;
	private SensorManager sensorManager;

	/**
	 * Key for the registration id in the preferences file named after this class's simple name.
	 */
	public static final String PROPERTY_REG_ID = "iconsole";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static String regid;
	private URL url;

	/**
	 * Shows a fixing dialog only for user-recoverable errors; any result other than SUCCESS
	 * returns false, so registration is skipped.
	 */
	private boolean checkPlayServices() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored id, or "" when none is saved.
	 */
	private String getRegistrationId() {
		SharedPreferences prefs = getSharedPreferences(ADMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}

		return registrationId;
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// gcm is normally set in onCreate, but it is fetched here if it is still null.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(ADMainActivity.this);
					}
					// If register throws, nothing is sent or stored. sendRegisterId catches its
					// own exceptions, so the id is stored even when reporting it fails.
					regid = gcm.register(SENDER_ID);

					sendRegisterId(regid);
					storeRegistrationId(regid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				Log.e("GCM", "Successful registration");
			}
		}.execute(null, null, null);
	}

	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getSharedPreferences(ADMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}

	/**
	 * The email is encoded with '@' left unescaped and the model name is encoded. The unit
	 * defaults to " " when the "mpUnit" preference is missing. Lang is "zh" for zh_TW, "cn" for
	 * any other Chinese locale, and otherwise the language code, so fr_FR sends "fr".
	 */
	private void sendRegisterId(String regId) {
		try {
			Preference pref = new Preference(getApplicationContext());
			String email = Uri.encode(pref.getEmail(), "@");
			TelephonyManager mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String smpIMEI = mTelManager.getDeviceId();
			String mpPhoneType = Uri.encode(android.os.Build.MODEL);
			SharedPreferences sharedPreferences = getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
			String mpUnit = sharedPreferences.getString("mpUnit", " ");
			if (Locale.getDefault().getLanguage().equals("zh")) {
				if (Locale.getDefault().getCountry().equals("TW")) {
					url = new URL(ServerAddress.of("http://app.fitness-vendor.example/app/check_memberPh.asp")
							+ "?" + "os" + "=" + "Android" 
							+ "&" + "mpIMEI" + "=" + smpIMEI
									 
							+ "&" + "mpPhoneType" + "=" + mpPhoneType 
							+ "&" + "mpDeviceID" + "=" + regId
							+ "&" + "iApp" + "=" + "3"
							+ "&" + "Lang" + "=" + "zh" 
							+ "&" + "Email" + "=" + email
							+ "&" + "mpMID" + "=" + "3" 
							+ "&" + "mpUnit" + "=" + mpUnit);

				} else {
					url = new URL(ServerAddress.of("http://app.fitness-vendor.example/app/check_memberPh.asp")
							+ "?" + "os" + "=" + "Android" 
							+ "&" + "mpIMEI" + "=" + smpIMEI
									
							+ "&" + "mpPhoneType" + "=" + mpPhoneType 
							+ "&" + "mpDeviceID" + "=" + regId
							+ "&" + "iApp" + "=" + "3"
							+ "&" + "Lang" + "=" + "cn" 
							+ "&" + "Email" + "=" + email
							+ "&" + "mpMID" + "=" + "3" 
							+ "&" + "mpUnit" + "=" + mpUnit);

				}

			} else {
				url = new URL(ServerAddress.of("http://app.fitness-vendor.example/app/check_memberPh.asp")
						+ "?" + "os" + "=" + "Android"
						+ "&" + "mpIMEI" + "=" + smpIMEI
								 
						+ "&" + "mpPhoneType" + "=" + mpPhoneType 
						+ "&" + "mpDeviceID" + "=" + regId
						+ "&" + "iApp" + "=" + "3"
						+ "&" + "Lang" + "=" + Locale.getDefault().getLanguage() 
						+ "&" + "Email" + "=" + email
						+ "&" + "mpMID" + "=" + "3" 
						+ "&" + "mpUnit" + "=" + mpUnit);
			}
			// getPath omits the query string, so the logged value excludes the device details.
			Log.e("url", url.getPath());
			// Reading the response code makes the GET actually complete; the code and body are
			// discarded.
			HttpURLConnection Conn = (HttpURLConnection) url.openConnection();
			Conn.connect();
			Conn.getResponseCode();
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so the caller continues and stores the id.
			ex.printStackTrace();
		}
	}
}
