/*
 * Serves as a hub screen that sends the user on to other activities. Two buttons open a plan web
 * page or ADCPage03, but only when a login key is stored. The plan button builds a request URL
 * from the device identifier, model, ADMainActivity.regid, language, stored email and a unit
 * preference, then passes it with a title to MotionPlanningActivity. onResume refreshes two image
 * buttons, and back sends a broadcast instead of closing the screen.
 */
package com.cynovia.irunningplus;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.adapi.PullWorkoutFromIConsole;
import com.cynovia.irunningplus.mmf.MMF;
import com.cynovia.irunningplus.runkeeper.RunKeeper;

import java.util.Locale;

import ui.ADCPage03;
import ui.MotionPlanningActivity;

public class ADInformationActivity extends Activity {
	
	Activity mContext = null;
	
	/**
	 * Static, so one toast is shared by every instance. Each use cancels the previous toast first,
	 * so repeated taps replace the message instead of queueing it.
	 */
	protected static Toast sharedToast = null;
	
	
	/**
	 * Rebuilt on every tap of the first button, just before it is put into the intent.
	 */
	String url;
	Button  buttonndb1;
	Button  buttonndb2;
	boolean bBackPressedInTwoSeconds = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adinformation);
		
		mContext = this;
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		buttonndb1 =(Button)findViewById(R.id.buttonndb1);
		buttonndb2 =(Button)findViewById(R.id.buttonndb2);
	
		buttonndb1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Preference iconsole_logine_pref = new Preference(getApplicationContext());
				// An empty login key means no account is stored: a short toast is shown and
				// nothing is opened.
				if (iconsole_logine_pref.getLoginKey().length() == 0) {
					
					Toast.makeText(ADInformationActivity.this, R.string.placc, Toast.LENGTH_SHORT).show();
				} 
				else 
				{
				
				TelephonyManager mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String smpIMEI = mTelManager.getDeviceId();
				// Percent-encoded because the model name goes straight into the query string.
				String mpPhoneType = Uri.encode(Build.MODEL); 
				Intent intent = new Intent(ADInformationActivity.this, MotionPlanningActivity.class);
				
				// Read from its own preference file, with a single space used when no unit was
				// ever saved.
				String mpUnit = ADInformationActivity.this.getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
				
				// A zh locale in TW sends Lang=zh, any other zh locale sends Lang=cn, and every
				// other locale sends its bare language code, e.g. de. In all three branches the
				// email is encoded with @ left as is.
				if(Locale.getDefault().getLanguage().equals("zh")){
					if(Locale.getDefault().getCountry().equals("TW")){
						url = ServerAddress.of("http://app.fitness-vendor.example/mobile/mpt.asp?os=Android&mpIMEI=")+smpIMEI+
								"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3&Lang=zh&Email="+
								Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;		
					}else{
						url = ServerAddress.of("http://app.fitness-vendor.example/mobile/mpt.asp?os=Android&mpIMEI=")+smpIMEI+
								"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3&Lang=cn&Email="+
								Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;		
					}
				}else{					
					url = ServerAddress.of("http://app.fitness-vendor.example/mobile/mpt.asp?os=Android&mpIMEI=")+smpIMEI+
							"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3&Lang="+
							Locale.getDefault().getLanguage()+"&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;	
				}
				intent.putExtra("url",  url);	
				intent.putExtra("title",  getString(R.string.wmmt));	
				startActivity(intent);
				}
			}
		});	
		
		
		buttonndb2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Preference iconsole_logine_pref = new Preference(getApplicationContext());
				// Same login-key check as the first button, applied before opening ADCPage03.
				if (iconsole_logine_pref.getLoginKey().length() == 0) {
					
					Toast.makeText(ADInformationActivity.this, R.string.placc, Toast.LENGTH_SHORT).show();
					} 
				else {
					Intent intent = new Intent(ADInformationActivity.this, ADCPage03.class);
					startActivity(intent);
					}
			}
		});
	}
		@Override
		public void onResume() {
			super.onResume();
			RunKeeper rk =new RunKeeper(mContext);
			new MMF(mContext);
			
			ImageButton rk_ib=(ImageButton) mContext.findViewById(R.id.imageButton2);
			ImageButton mmf_ib=(ImageButton) mContext.findViewById(R.id.imageButton3);
			// The RunKeeper state alone decides whether imageButton2 is usable; imageButton3 is
			// hidden on every resume.
			if( rk.isActivitied()){
				rk_ib.setEnabled(true);
			}else{
				rk_ib.setEnabled(false);
			}
			mmf_ib.setVisibility(View.INVISIBLE);
			
		}

	public void iconsoleBtnPressed(View view) {
		
		// While PullWorkoutFromIConsole.mImAlreadWorking is non-null, the record screen is not
		// opened and a centered long toast is shown instead. Any earlier toast is cancelled in
		// both branches.
		if(PullWorkoutFromIConsole.mImAlreadWorking==null)
		{
			if(sharedToast!=null){
				sharedToast.cancel();
				sharedToast=null;
			}
			
			Intent intent = new Intent(mContext, ADiRunningPlusRecordActivity.class); 
			startActivity(intent);	
		}
		else
		{
			if(sharedToast!=null){
				sharedToast.cancel();
				sharedToast=null;
			}
			
			sharedToast = Toast.makeText(mContext,R.string.still_loading_workouts_please_wait_, Toast.LENGTH_LONG);
			sharedToast.setGravity(Gravity.CENTER, 0, 0);
			sharedToast.show();
		}
		
	}

    public void runkeeperBtnPressed(View view) {
		
		
	    Intent intent = new Intent(mContext, ADRunkeeperRecordActivity.class); 
	    startActivity(intent);
			
			
		}
    
    public void mmfBtnPressed(View view) {
		
		
       Intent intent = new Intent(mContext, ADMMFRecordActivity.class); 
	    startActivity(intent);
			
			
		}
	
    @Override
    public void onBackPressed() {
    	
    	// Back never calls finish here; it only broadcasts this action, leaving any page change to
    	// whoever receives it.
    	Intent bc = new Intent("_go_back_to_training_page_");
    	sendBroadcast(bc);
    }
}
