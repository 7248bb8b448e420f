package com.velvadex.mmdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkExceptionInvalidAppKey;
import com.velvadex.mmdk.request.Request;
import com.velvadex.mmdk.utils.Log;

import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * This activity eliminates the need for you to write your own web view client
 * and authentication task with the VelvaDex server.  
 */
public class OAuthLogin extends Activity {
    /**
     * ERROR_MSG and ERROR_CODE are the extra keys that errorResult puts into the result intent on
     * failure.
     */
    public static final String                      ERROR_MSG               = "errorMsg";
    public static final String                      ERROR_CODE              = "errorCode";
    /**
     * RESULT_FIRST_USER + 1 keeps this code apart from RESULT_OK and RESULT_CANCELED, the other
     * two results this activity sets.
     */
    public static final int                         RESULT_FAILED           = Activity.RESULT_FIRST_USER + 1;
    
    public static final String                      ACCESS_TOKEN            = "access_token";
    public static final String                      ACCESS_SECRET           = "access_secret";
    
	private ProgressBar	mProgressBar;
    private WebView                                 mWebView;
    private Token                                   mRequestToken;
    private OAuthService                            mService;
    
	/**
	 * The parent's onActivityResult gets requestCode back with RESULT_OK, RESULT_CANCELED or
	 * RESULT_FAILED.
	 */
	public static void show(int requestCode, Activity parent) {
		Intent intent = createIntent(parent);
		parent.startActivityForResult(intent, requestCode);
	}
	
	private static Intent createIntent(Context context) {
		Intent intent = new Intent(context, OAuthLogin.class);
		return intent;
	}

	@Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
        	// getService can throw MmdkExceptionInvalidAppKey, which skips the rest of the setup
        	// and finishes with error 403.
        	mService = Mmdk.getService();

        	mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        	// The progress bar stays hidden until onPageStarted shows it.
        	mProgressBar.setVisibility(View.GONE);
        	
        	mWebView = new WebView(this);
        	mWebView.setVerticalScrollBarEnabled(false);
        	mWebView.setHorizontalScrollBarEnabled(false);
        	mWebView.setWebViewClient(new VelvaDexWebViewClient());
        	final WebSettings webSettings = mWebView.getSettings();
        	if (webSettings != null) {
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSavePassword(false);
				// Caching is turned off, so the login pages are fetched from the server each time.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setAppCacheEnabled(false);
        	}
        	
        	RelativeLayout parentView = new RelativeLayout(this);
        	parentView.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	RelativeLayout.LayoutParams lpProgressBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	// -1 is RelativeLayout.TRUE, which turns the centering rule on.
        	lpProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        	parentView.addView(mProgressBar, lpProgressBar);
        	  	
        	setContentView(parentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	
        	//create and start cookiesync manager before we can get the instance of cookie manager
        	CookieSyncManager.createInstance(this);
        	CookieManager cookieManager = CookieManager.getInstance();
        	if (cookieManager != null) {
        		// Cookies are cleared so that the login page does not pick up a session cookie
        		// from an earlier login.
        		cookieManager.removeAllCookie();
        	}
        	
            // The task sets mRequestToken, which the redirect thread needs later for the token
            // exchange.
            new VelvaDexAuthTask().execute();    	        	
        } catch (MmdkExceptionInvalidAppKey e) {
        	//Don't have a valid appKey/appSecret
        	errorResult(403, "VelvaDex application keys appear to be invalid.");
        }
    }
	
	/**
	 * This sends the failure back as an error code and message, then ends the activity.
	 */
	private void errorResult(int errorCode, String errorMsg) {
		Intent data = new Intent();
		data.putExtra(ERROR_CODE, errorCode);
		data.putExtra(ERROR_MSG, errorMsg);
		setResult(RESULT_FAILED, data);
		finish();
	}	
    
	/**
	 * This web client manages the authentication calls made between the application and the VelvaDex
	 * server.  It displays a progress indicator when the web view is busy loading
	 */
	private class VelvaDexWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.log(url);
            if (url.startsWith("mmdk://oauth")) {
              	// Hiding the web view means the callback URL is never shown as a page.
              	mWebView.setVisibility(View.GONE);
              	final String URL = url;
              	
            	// The access-token exchange is a network call, which Android does not allow on the
            	// UI thread, so it runs on a new thread.
            	Thread t = new Thread() {
            		public void run() {
		                Uri uri = Uri.parse(URL);
		                String v = uri.getQueryParameter("oauth_verifier");
		                // A callback without oauth_verifier is treated as a cancel, not as a
		                // failure.
		                if (v == null) {
		                	setResult(Activity.RESULT_CANCELED);
		                	finish();
		                	return;
		                }
                    	
		                try {
		                Verifier verifier = new Verifier(v);
		                // The verifier is only good together with the request token that the auth
		                // task stored earlier.
		                Token accessToken = mService.getAccessToken(mRequestToken, verifier);
		                String token = accessToken.getToken();
		                String secret = accessToken.getSecret();
		                
		                Mmdk.setUserToken(token, secret);
                    	               
		            	setResult(Activity.RESULT_OK);
                        finish();
		                } catch (OAuthConnectionException e) {
		                	Log.exception(e);
		                	errorResult(404, "OAuth Connection Exception, Likely network timeout");
		                } catch (RuntimeException e) {
		                	// A rejected exchange fails in the token extractor, e.g. as IllegalArgumentException
		                	Log.exception(e);
		                	errorResult(500, "OAuth Exception");
		                }
            		}
            	};
            	t.start();
            	
                // Returning true stops the WebView from trying to load the custom-scheme URL
                // itself.
                return (true);
              }
            
              return (super.shouldOverrideUrlLoading(view, url));
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	      // Clicks are turned off while a page loads and turned back on in onPageFinished or
	      // onReceivedError.
	      mProgressBar.setVisibility(View.VISIBLE);
	      mWebView.setClickable(false);
	      super.onPageStarted(view, url, favicon);
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	      mProgressBar.setVisibility(View.GONE);
	      mWebView.setClickable(true);
	      super.onPageFinished(view, url);
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	      mProgressBar.setVisibility(View.GONE);
	      mWebView.setClickable(true);
	      
	      // WebView's own error code and description are passed straight into the result.
	      errorResult(errorCode, description);
	    }
	}
	
    /**
     * Authorization Task for authenticating with the VelvaDex server
     */
    private class VelvaDexAuthTask extends Request<Void, Void, String> {        
    	@Override
        protected String onExecute(Void... params) {
        	String url = null;
        	try {
	           	// The request token is kept in a field so that the later verifier exchange can use
	           	// it.
	           	mRequestToken = mService.getRequestToken();
	           	url = mService.getAuthorizationUrl(mRequestToken);
        	} catch (OAuthConnectionException e) {
        		Log.exception(e);
        		// On either failure, url stays null and null is returned.
        		errorResult(404, "OAuth Connection Exception, Likely network timeout");
        	} catch (OAuthException e) {
        		Log.exception(e);
        		errorResult(500, "OAuth Exception");
        	}
        	
        	return url;
        }

        @Override
        protected void onPostExecute(String authURL) {
        	// The web view is shown again and loads the authorization URL that it is given.
        	mWebView.setVisibility(View.VISIBLE);
        	mWebView.loadUrl(authURL);
        }
    }

}
