/*
 * Hosts the settings screen: a metric/imperial toggle, a profile button, a motion-planning button
 * and a hidden long-press switch for a debug flag. The unit choice lives in two places that the
 * code keeps in step: PreferenceHelper's metric flag, which decides which cover image is visible,
 * and the "mpUnit" shared-preferences entry, which is sent as a query parameter when motion
 * planning opens. The motion-planning handler builds a web URL from login, device, locale and unit
 * data and passes it to MotionPlanningActivity. Back presses send a broadcast instead of closing
 * the screen.
 */
package com.cynovia.irunningplus;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ui.MotionPlanningActivity;

public class ADSettingActivity extends Activity {

	/**
	 * Holds this activity so that anonymous listeners and the timer's UI runnable can use it as
	 * their Context.
	 */
	Activity mContext = null;
    Button buttonMotionPlanning; 
	String url;
	boolean bBackPressedInTwoSeconds = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsetting);
		mContext = this;

		mContext.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ImageView metric_cover = (ImageView) mContext.findViewById(R.id.metric_cover);
		ImageView imperial_cover = (ImageView) mContext.findViewById(R.id.imperial_cover);

    	buttonMotionPlanning = (Button)findViewById(R.id.buttonMotionPlanning);

		PreferenceHelper ph = new PreferenceHelper(this);
		// Metric hides metric_cover and shows imperial_cover, so the visible cover appears to mark
		// the unit that is not selected; unitTriggered uses the same pairing.
		if (ph.isMetric()) {
	            metric_cover.setVisibility(ImageView.INVISIBLE);
	            imperial_cover.setVisibility(ImageView.VISIBLE);
	    } else {
	            metric_cover.setVisibility(ImageView.VISIBLE);
	            imperial_cover.setVisibility(ImageView.INVISIBLE);
	    }

		// 長按五秒切換除錯模式
		Button debug_btn = (Button) findViewById(R.id.debug_enable_btn);
		// A touch held for 5000 ms flips the debug flag. Moving 50 px or more cancels the timer,
		// and so does any action other than down or move, such as lifting the finger.
		debug_btn.setOnTouchListener(new View.OnTouchListener() {
			private Point previousPoint;
			private Timer longPressTimer;
			
			private final int longpressTimeDownBegin = 5000;
	
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						longPressTimer = new Timer();
						longPressTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// TimerTask runs on a background thread, so the flag flip and the
								// dialog are posted to the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										ADSportData.bShowDebugWindow = !ADSportData.bShowDebugWindow;

										AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mContext);
										MyAlertDialog.setTitle(R.string.warning);
										
										if (ADSportData.bShowDebugWindow) {
											MyAlertDialog.setMessage("Active debug mode!"); 
										} else {
											MyAlertDialog.setMessage("End debug mode!"); 
										}
										
										DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										};
										
										MyAlertDialog.setNeutralButton("OK", OkClick);
										MyAlertDialog.setCancelable(false);
										MyAlertDialog.show();
									}
								});
							}
						}, longpressTimeDownBegin);
					break;
					
					case MotionEvent.ACTION_MOVE:
						// Distance is measured from the first move point this listener ever
						// recorded, because previousPoint is set only while it is null; for
						// example dx=30 and dy=40 give sqrt(2500)=50, which cancels the press.
						Point currentPoint = new Point((int) event.getX(), (int) event.getY());
				        if (previousPoint == null) {
				        	previousPoint = currentPoint;
				        }
				        int dx = Math.abs(currentPoint.x - previousPoint.x);
				        int dy = Math.abs(currentPoint.y - previousPoint.y);
				        int distance = (int) Math.sqrt(dx * dx + dy * dy);
						if (distance >= 50) {
							longPressTimer.cancel();
							return false;
						}
					break;

					default:
						longPressTimer.cancel();
	                    return false;
				}
				// Returning true for down and for small moves keeps this view receiving the rest
				// of the gesture.
				return true;
			}
		});
		
    	buttonMotionPlanning.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
								
				Preference iconsole_logine_pref = new Preference(getApplicationContext());
									//判斷是否已登入
												if(iconsole_logine_pref.getLoginKey().length()==0)
												{
													 Toast.makeText(ADSettingActivity.this, R.string.placc, Toast.LENGTH_SHORT).show();
												}
												else{
													//找出手機型號,序號
													TelephonyManager mTelManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
													String smpIMEI = mTelManager.getDeviceId(); 
													String mpPhoneType=android.os.Build.MODEL;
													Intent intent = new Intent(ADSettingActivity.this,
															MotionPlanningActivity.class);
													SharedPreferences settings = getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
													// Reads " " when the unit has never been set, the
													// same value unitTriggered stores for metric.
													String mpUnit =   settings.getString("mpUnit", " ");
													// Picks the Lang value: zh with country TW sends
													// "zh", any other zh locale sends "cn", and every
													// other locale sends its language code, e.g. "en".
													// The three URLs differ only in Lang.
													if(Locale.getDefault().getLanguage().equals("zh")){
														if(Locale.getDefault().getCountry().equals("TW"))
														{
															// Uri.encode with "@" as an allowed character keeps
															// the @ in the email literal while escaping other
															// reserved characters.
															url= ServerAddress.of("http://app.vendor.example/mobile/mp.asp?os=Android&mpIMEI=")+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3&Lang=zh&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit+"";
			
														}else
														{
															url= ServerAddress.of("http://app.vendor.example/mobile/mp.asp?os=Android&mpIMEI=")+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3&Lang=cn&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit+"";
			
														}
													}else{
														url= ServerAddress.of("http://app.vendor.example/mobile/mp.asp?os=Android&mpIMEI=")+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3&Lang="+Locale.getDefault().getLanguage()+"&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit+"";
													}
													Log.e("url",Uri.parse(url).getPath());
													
													intent.putExtra("url", url);
													// The title extra is the localized wmanager string.
													intent.putExtra("title",getString(R.string.wmanager));
													startActivity(intent);
												}
				}
    	});
}
    
	public void profileBtnPressed(View view) {
		Intent intent = new Intent(mContext, ADSettingProfileActivity.class);
		startActivity(intent);
	}

	/**
	 * Flips PreferenceHelper's flag, swaps the covers and writes "mpUnit": "1" when switching to
	 * imperial and " " when switching to metric, so the next motion-planning URL carries the new
	 * unit.
	 */
	public void unitTriggered(View view) {
		ImageView metric_cover = (ImageView) mContext.findViewById(R.id.metric_cover);
		ImageView imperial_cover = (ImageView) mContext.findViewById(R.id.imperial_cover);

		PreferenceHelper ph = new PreferenceHelper(this);
		if (ph.isMetric()) {
			ph.setIsMetric(false);
			metric_cover.setVisibility(ImageView.VISIBLE);
			imperial_cover.setVisibility(ImageView.INVISIBLE);
	    	//記錄單位設定
			SharedPreferences settings = getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
			settings.edit()
				.putString("mpUnit", "1")
				.commit();
		} else {
			ph.setIsMetric(true);
			metric_cover.setVisibility(ImageView.INVISIBLE);
			imperial_cover.setVisibility(ImageView.VISIBLE);
	    	//記錄單位設定
			SharedPreferences settings = getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
			settings.edit()
				.putString("mpUnit", " ")
				.commit();
		}
	}	
	
	/**
	 * Only turns the debug flag on; the long-press path in onCreate toggles it both ways.
	 */
	public void showDebugWindow(View view) {
		ADSportData.bShowDebugWindow = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the login activity starts, so the login page opens once per
		// request rather than on every resume.
		if (ADMainActivity.SHOW_LOGIN_PAGE) {
			ADMainActivity.SHOW_LOGIN_PAGE = false;
			Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
			startActivity(mIntent);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		   // super.onBackPressed is not called, so Back does not finish this activity; it only
		   // broadcasts this action string for a registered receiver to handle.
		   Intent bc =new Intent("_go_back_to_training_page_");
			sendBroadcast(bc);
	}
	
}
