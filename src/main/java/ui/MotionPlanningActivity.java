/*
 * Shows a web page passed through the launching Intent. The url, title and subject extras set the
 * page, the header text and what the top back button does. The WebView runs JavaScript and keeps
 * DOM and database storage. Cookies are written out after every page load. All link navigation
 * stays inside this WebView. The hardware back key walks the WebView history and closes the
 * activity once it reaches the start of that history.
 */
package ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.R;

public class MotionPlanningActivity extends Activity {

	Activity mContext  = null;
	String Content = null;
	WebView webViewwb1;
	String url;
	Button buttonbksw1;
	TextView textView1;

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adworkout_shareview);
		mContext  = this;
		Intent i = getIntent();
		url = i.getStringExtra("url");
		String title = i.getStringExtra("title");
		// Content is "NO" when there is no subject extra; that value alone decides whether the
		// back button closes this screen.
		if(null != i.getStringExtra("subject")){
			Content = i.getStringExtra("title");
		}
		else{
			Content = "NO";
		}
		Log.e("QQ", url);
		// The screen stays on while this activity is in the foreground.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		textView1 = (TextView)findViewById(com.cynovia.cyapi.R.id.textView1);
		textView1.setText(title);
		textView1.setVisibility(View.VISIBLE);
		buttonbksw1 = (Button)findViewById(R.id.buttonbksw1);
		buttonbksw1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "NO" closes this screen; any other value opens ADMainActivity on top and leaves
				// this one in the back stack.
				if(Content.equals("NO")){
					MotionPlanningActivity.this.finish();
				}
				else{
					Intent intent = new Intent(MotionPlanningActivity.this,ADMainActivity.class);
					startActivity(intent);
					
				}
			}
		});
		webViewwb1 = (WebView)findViewById(R.id.webview);
		WebSettings websettings =  webViewwb1.getSettings();
		websettings.setJavaScriptEnabled(true);//设置webview支持javascript脚本
		websettings.setSaveFormData(true);//设置webview保存表单数据
		websettings.setSavePassword(true);//设置webview保存密码
		websettings.setBuiltInZoomControls(true);//设置webview支持缩放
		websettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		websettings.setAllowFileAccess(true);
		websettings.setSupportZoom(false);
		// This later call overrides the earlier setBuiltInZoomControls(true), so the zoom controls
		// stay off.
		websettings.setBuiltInZoomControls(false);
		websettings.setDomStorageEnabled(true); 
		websettings.setDatabaseEnabled(true);   
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewwb1.setVerticalScrollBarEnabled(false);
		webViewwb1.setHorizontalScrollBarEnabled(false);
		webViewwb1.requestFocusFromTouch();
		webViewwb1.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// API 21 and above flush through CookieManager; older versions sync through
				// CookieSyncManager, so cookies are written out after each page.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   
		            flushCookies();   
		        } else {   
		            CookieSyncManager.getInstance().sync();   
		        }  

			}
			@TargetApi(21)
			private void flushCookies() {
				CookieManager.getInstance().flush();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url===",url);
				// Every link loads in this same WebView; returning true tells the WebView the app
				// has handled the navigation.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onFormResubmission(WebView view,Message dontResend, final Message resend) {
				// Form data is always resent without asking the user.
				resend.sendToTarget();
			}
		});
		webViewwb1.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url,String message,final JsResult result) {
				// The dialog cannot be cancelled, so the page's alert call waits until OK calls
				// confirm; returning true stops the default alert.
				new AlertDialog.Builder(MotionPlanningActivity.this).setTitle("javaScript dialog").setMessage(message)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();

				return true;

			}
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				
			}
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				return true;
			}
		});
			webViewwb1.loadUrl(url);
	}
	int backNavigationState=0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webViewwb1.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList mWebBackForwardList = webViewwb1.copyBackForwardList();
			// Index 1 means only the first history entry lies behind the current page.
			if (mWebBackForwardList.getCurrentIndex() == 1) {
				 if (webViewwb1.getUrl().toString().equals(url)){
						this.finish();
				  }
				 else{
					 webViewwb1.loadUrl(url);
					 // The first press here reloads the start url and sets the state to 1; a later
					 // press that reaches here with the state still 1 closes the activity.
					 if(backNavigationState==1){
						 this.finish();
					 }
					 backNavigationState=1;
				 }
	        } else if (mWebBackForwardList.getCurrentIndex() == 0){
	        	this.finish();
	        } else {
	        	// Deeper in history the WebView steps back one page, and the reload state is
	        	// cleared.
	        	backNavigationState=0;
	        	webViewwb1.goBack();
	        }
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
