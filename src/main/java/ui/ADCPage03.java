/*
 * Shows the user's workout pages from a remote server inside a WebView. onCreate sets up the
 * WebView, builds a query URL from device, locale, account and unit values, and loads it. Two
 * buttons rebuild the same query against either the record page or the chart page, clear the
 * history and load it. The shared url field holds whichever page was built last, and onKeyDown
 * compares against it to decide whether Back navigates inside the WebView or closes the activity.
 */
package ui;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.adapi.Preference;
import com.baidu.navisdk.R;

import java.util.Locale;

@SuppressLint("NewApi")
public class ADCPage03 extends FragmentActivity{
	WebView webViewwb1;
	/**
	 * Base addresses end in "?" so the query string built in onCreate and the button listeners can
	 * be appended directly.
	 */
	String recodestr=ServerAddress.of("http://app.vendor.example/mobile/history.asp?");//運動記錄
	String chartstr=ServerAddress.of("http://app.vendor.example/mobile/ChartView.asp?");//運動統計
	ImageButton activities_btn_select_all,activities_btn_delete;
	String smpIMEI,url,mpPhoneType;
	/**
	 * Set to 1 after Back has reloaded url from history index 1; a second such press then finishes
	 * the activity, and any ordinary goBack resets it to 0.
	 */
	int iqq = 0;
	public void backButtonPressed(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// System.gc only requests a collection after finishing.
		finish();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nsdk_layout_rg_route_desc_window);
		// The layout must contain webViewadcp3 and both button ids, or findViewById returns null
		// and the later calls throw.
		webViewwb1 = (WebView) findViewById(com.cynovia.irunningplus.R.id.webViewadcp3);
		WebSettings websettings=webViewwb1.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewwb1.setVerticalScrollBarEnabled(false); //Set vertical scrollbar hidden
		webViewwb1.setHorizontalScrollBarEnabled(false); //Set horizontal scrollbar hidden
		webViewwb1.requestFocusFromTouch();
		webViewwb1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in the same WebView and returning true keeps navigation
				// inside this activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				// Resends POST data without asking, so reloading a page reached by a form never
				// stalls waiting for a decision.
				resend.sendToTarget();	
			}		
		});
		webViewwb1.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,final JsResult result){	
				// A native dialog replaces the WebView default; it is not cancelable, so the only
				// way out is OK, which always calls result.confirm and lets the page's script
				// continue.
				AlertDialog.Builder dialog = new AlertDialog.Builder(ADCPage03.this);
				dialog.setTitle("javaScript dialog");
				dialog.setMessage(message);
				dialog.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});	
				dialog.setCancelable(false);
				dialog.show();			
				return true;
			}			
			@Override
			public void onCloseWindow(WebView window) {

				super.onCloseWindow(window);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
				// Returning true without using resultMsg means no new WebView is ever attached for
				// a window the page asks to open.
				return true;
			}
		});
		Preference iconsole_logine_pref=new Preference(getApplicationContext());
		TelephonyManager mTelManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		smpIMEI = mTelManager.getDeviceId();
		mpPhoneType=Build.MODEL;
		// Lang is chosen from the locale: zh-TW sends "zh", any other zh country sends "cn", and
		// every other locale sends its language code, e.g. fr-FR gives Lang=fr.
		if(Locale.getDefault().getLanguage().equals("zh")){
			if(Locale.getDefault().getCountry().equals("TW")){	
				SharedPreferences settings =getSharedPreferences("mpUnit", 0);
				// When no unit has been saved, mpUnit is a single space and is appended unencoded.
				String mpUnit = settings.getString("mpUnit", " ");
				// Only the phone model and the email are encoded (the email keeps "@" literal);
				// the device id and regid are appended as they are.
				url=recodestr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang=zh&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
			}else{
				SharedPreferences settings =getSharedPreferences("mpUnit", 0);
				String mpUnit = settings.getString("mpUnit", " ");
				url=recodestr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang=cn&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
			}
		}else{
			SharedPreferences settings =getSharedPreferences("mpUnit", 0);
			String mpUnit = settings.getString("mpUnit", " ");			
			url=recodestr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang="+Locale.getDefault().getLanguage()+"&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
			
		}
		webViewwb1.loadUrl(url);
		
		activities_btn_select_all=(ImageButton)findViewById(com.cynovia.irunningplus.R.id.activities_btn_select_all);
		activities_btn_delete=(ImageButton)findViewById(com.cynovia.irunningplus.R.id.activities_btn_delete) ;
		activities_btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing history makes the newly loaded page the root, which the index checks in
				// onKeyDown rely on.
				webViewwb1.clearHistory();
				Preference iconsole_logine_pref=new Preference(getApplicationContext());
				if(Locale.getDefault().getLanguage().equals("zh")){
					if(Locale.getDefault().getCountry().equals("TW")){
						SharedPreferences settings =getSharedPreferences("mpUnit", 0);
						String mpUnit = settings.getString("mpUnit", " ");	
						url=recodestr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang=zh&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
					}else{
						SharedPreferences settings =getSharedPreferences("mpUnit", 0);
						String mpUnit = settings.getString("mpUnit", " ");
						url=recodestr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang=cn&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
					}
				}else{
					SharedPreferences settings =getSharedPreferences("mpUnit", 0);
					String mpUnit = settings.getString("mpUnit", " ");
					url=recodestr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang="+Locale.getDefault().getLanguage()+"&Email="+Uri.encode(iconsole_logine_pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
				}
				
				webViewwb1.loadUrl(url);
			}
		});		
		activities_btn_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webViewwb1.clearHistory();
				Preference pref = new Preference(ADCPage03.this) ;
				if(Locale.getDefault().getLanguage().equals("zh")){
					if(Locale.getDefault().getCountry().equals("TW")){	
						SharedPreferences settings =getSharedPreferences("mpUnit", 0);
						String mpUnit = settings.getString("mpUnit", " ");	
						// Same query as the record page, but sent to the chart address, so after
						// this click url, and with it the Back target, is the chart page.
						url=chartstr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang=zh&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
					}else{
						SharedPreferences settings =getSharedPreferences("mpUnit", 0);
						String mpUnit = settings.getString("mpUnit", " ");
						url=chartstr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang=cn&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;				
					}
				}else{					
					SharedPreferences settings =getSharedPreferences("mpUnit", 0);
					String mpUnit = settings.getString("mpUnit", " ");
					url=chartstr+"os=Android"+"&mpIMEI="+smpIMEI+"&mpPhoneType="+Uri.encode(mpPhoneType)+"&mpDeviceID="+ADMainActivity.regid+"&iApp=3"+"&Lang="+Locale.getDefault().getLanguage()+"&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=3&mpUnit="+mpUnit;
				}
				Log.e("aaa", Locale.getDefault().getCountry());
				webViewwb1.loadUrl(url);
				
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only Back with history to go back into is handled here; otherwise Back finishes the
		// activity and every key is passed to the superclass.
		if (webViewwb1.canGoBack()&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList mWebBackForwardList = webViewwb1.copyBackForwardList();
			// At index 1 one step back would reach the page before url; if the current page
			// already is url the activity closes, otherwise url is reloaded instead of going back.
			if (mWebBackForwardList.getCurrentIndex() == 1) {

				if(webViewwb1.getUrl().toString().equals(url)){ 	
					finish();
				}else{
					webViewwb1.loadUrl(url);
					if(iqq==1){
						finish();
					}										
					iqq=1;
				}								
			}else if(mWebBackForwardList.getCurrentIndex() == 0 ) {
				
				finish();	
			}else{
				iqq=0;
				webViewwb1.goBack();					
			}
		} else {
			if (keyCoder == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCoder, event);
		}
		// Returning true consumes the key so the system does not also handle Back.
		return true;
	}
}
