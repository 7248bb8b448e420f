/*
 * Signs a user in by one of three routes: account and password, a Facebook session, or a Google
 * Plus connection. Each route ends in a call on the shared Session object, whose JSON reply
 * carries "success" and "message". On success the route sets the login preference, shows the
 * message and moves to the profile settings screen through backBtnPressed. The Google route runs
 * through GoogleApiClient callbacks: onStart connects, onConnectionFailed caches the failure and
 * resolves it once mSignInClicked is set, onConnected reads the account name and starts
 * sdaoAsyncTask to fetch a token off the main thread, and onActivityResult reconnects after a
 * resolution. mProgressHUD is shared by all routes; the reply handlers and onPause dismiss it and
 * set it to null.
 */
package com.cynovia.irunningplus;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.irunningplus.adapi.ResetPassword;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.views.ProgressHUD;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileLoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Display name of the Google Plus person, set in onConnected, or "Unknown" when no Person is
	 * returned.
	 */
	String currentPersonName;
	/**
	 * Google Plus person id, set in onConnected with the same "Unknown" fallback; query sends it
	 * as the GoogleID form field.
	 */
	String currentPersonID;
	/**
	 * Google account name stored by onConnected before sdaoAsyncTask starts, because
	 * doInBackground passes it to GoogleAuthUtil.getToken.
	 */
	String account;
	/**
	 * Google connection
	 */
    /**
     * The request code to pass to Activity.startActivityForResult to indicate the
     * result from the Google Play services error dialog is for the sign-in flow.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * A magic number we will use to know that our sign-in error
     * resolution activity has completed.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    /**
     * Id to identify Google Play services' error dialog.
     */
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    /**
     * The request code to pass to
     * GoogleApiAvailability#showErrorDialogFragment to
     * indicate the the result from the Google Play services error
     * dialog is for the sign-in flow.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    private static final String TAG = "SignInActivity";

    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean mIntentInProgress;

    /**
     * Set by googleLoginBtnPressed so that a later onConnectionFailed starts resolution at once;
     * cleared when a resolution comes back without RESULT_OK.
     */
    private boolean mSignInClicked;

    /**
     * Last failure cached by onConnectionFailed while no resolution intent is running;
     * resolveSignInError reads it.
     */
    private ConnectionResult mConnectionResult;

    private boolean mIsLogVerbose;

    /**
     * A flag indicating whether the user has more controls over incremental authentication.
     */
    private final AtomicBoolean mServerAuthCodeRequired = new AtomicBoolean(false);

    /**
     * A flag indicating that we are about to resolve a recoverable error to get a new
     * server auth code.
     */
    private static final String KEY_NEW_CODE_REQUIRED = "codeRequired";

    /** Request code for pass to the
     * com.google.android.gms.auth.GoogleAuthUtil#getTokenWithNotification
     * and com.google.android.gms.auth.GoogleAuthUtil#getToken
     * . */
    private static final int REQUEST_CODE_RECOVERABLE_ERR = 8999;
    private ProgressDialog mConnectionProgressDialog;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so a connection exists
     * only while the activity is started.
     */
    private GoogleApiClient mGoogleApiClient;
    private View mSignOutButton;
	/**
	 * This activity, kept so that anonymous callbacks and the inner task can use it for dialogs,
	 * toasts and PreferenceHelper.
	 */
	Activity mContext = null;
	/**
	 * Loading overlay shared by every login route; each handler checks for null before dismissing
	 * it, because onPause or another handler may already have cleared it.
	 */
	ProgressHUD mProgressHUD = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adprofile_login);
		mContext = this;
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 畫面不要休眠
        // The client asks for the Plus API with the "profile" scope and reports to this activity,
        // so onConnected and onConnectionFailed drive the Google route; connect itself is left to
        // onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
        .addApi(Plus.API)
        .addScope(new com.google.android.gms.common.api.Scope("profile")).build();
		
	}

	/**
	 * Opens account creation and finishes this activity so it does not remain beneath the new
	 * screen.
	 */
	public void createAccBtnPressed(View view){//創建帳號
		Intent mIntent = new Intent(mContext, ADProfileCreateAccountActivity.class);
		startActivity(mIntent);
		finish();
		System.gc();
	}
	
	/**
	 * Also called with a null view by each successful login route, since the view argument is not
	 * read.
	 */
	public void backBtnPressed(View view){
		Intent mIntent = new Intent(mContext, ADSettingProfileActivity.class);
		startActivity(mIntent);
		finish();
		System.gc();
	}
 
	public void signInBtnPressed(View view){//登入
		final EditText acc = (EditText) findViewById(R.id.login_account_edittext);
		EditText psw = (EditText) findViewById(R.id.login_password_edittext);

		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();

		// If either field is empty, only an error dialog is shown and no request is sent.
		if(acc_str==null || acc_str.length()==0 || psw_str==null || psw_str.length()==0){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.error);
			alert.setMessage(R.string.account_and_password_should_not_be_empty_);

			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Do nothing.
				}};

				alert.setNeutralButton(R.string.ok, OkClick );
				alert.show();
		}
		else{
			// The overlay stays up until the reply callback below dismisses it, or until onPause
			// does.
			mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading_), true, false, null);
			Session session = Session.sharedSession(getApplicationContext());
			// The credentials go to the session before trySilenceLogin is called; the result
			// arrives in the callback.
			session.isReadyForlogin(acc_str, psw_str);
			session.trySilenceLogin(new Session.ResponseCallback() {
				@Override
				public void call(Session session, JSONObject response) {
					if(mProgressHUD!=null){
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
					
					// getBoolean and getString throw JSONException when a key is missing; the
					// catch ignores it, so such a reply only removes the overlay and shows
					// nothing.
					try {
						boolean b_success = response.getBoolean("success");
						String msg = response.getString("message");
						if(b_success){
							PreferenceHelper ph = new PreferenceHelper(mContext);
							ph.setlogin(true);
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							backBtnPressed(null);
						}
						else{
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e1) {
					}
				}

			});
		}
	}

	/**
	 * Asks for a mail address in a dialog; OK sends it to ResetPassword.request, and Cancel only
	 * closes the dialog.
	 */
	public void forgotPasswordBtnPressed(View view){
		final EditText mail_address_edittext = new EditText(this);
		new AlertDialog.Builder(this)
		.setTitle(R.string.reset_password)
		.setMessage(R.string.plaease_enter_your_mail_address_we_will_send_a_link_for_reseting_password_to_this_address_)
		.setView(mail_address_edittext)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				String mail_address = mail_address_edittext.getText().toString();
				mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading_), true, false, null);
				ResetPassword.request(mail_address, new Session.ResponseCallback() {

					@Override
					public void call(Session session, JSONObject response) {
						if(mProgressHUD!=null){
							mProgressHUD.dismiss();
							mProgressHUD = null;
						}
						// optBoolean with a default of false treats a null reply or a missing flag
						// as failure and shows the generic error toast.
						if(response != null && response.optBoolean("success", false)){
							Toast.makeText(mContext, R.string.reset_link_has_been_sent_to_your_e_mail_address_, Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * Starts the Google route: when the client is already connected, it calls onConnected directly
	 * with a null hint and skips straight to the token fetch.
	 */
	public void googleLoginBtnPressed(View view){
		
		mProgressHUD = ProgressHUD.show(mContext, "Loading...", true, false, null);
		if (mGoogleApiClient.isConnected()) {
			onConnected(null);
			return;
		}
		// While a connect is already pending, only the overlay is shown, and that connect's
		// callbacks carry the flow on.
		if (!mGoogleApiClient.isConnecting()) {
			 // Availability is checked, and connect is started in either case; when services are
			 // missing, showDialog builds its dialog through onCreateDialog.
			 int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	            mGoogleApiClient.connect();

			if (available != ConnectionResult.SUCCESS) {
				showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
				Log.e(TAG, "AA.");
				mSignInClicked = true;
				// mConnectionResult is only set once onConnectionFailed has run; before that
				// resolveSignInError does nothing and that later failure resolves it.
				resolveSignInError();
			}else{
				// With the flag set, a failure reported later to onConnectionFailed is resolved
				// straight away instead of only being cached.
				mSignInClicked = true;
				Log.e(TAG, "BB.");
			}
			
		}
	}

	/**
	 * Opens a Facebook session asking for the email and user_birthday permissions, with the login
	 * UI allowed; the result of that UI returns through onActivityResult.
	 */
	public void facebookLoginBtnPressed(View view){
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading_), true, false, null);
		Activity activity = mContext;
		final String[] permissions = new String[] {"email", "user_birthday"};

		com.facebook.Session.openActiveSession(activity, true, Arrays.asList(permissions),
				new com.facebook.Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(final com.facebook.Session session, SessionState state, Exception exception) {
				// make request to the /me API
				if (session.isOpened()) {
					// Once the session is open, a /me request fetches the user whose id is sent to
					// the server.
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {

							if (user != null) {
								String uid = (String) user.asMap().get("id");

								// The access token is read before the Facebook session is closed;
								// the server login then needs only the id and the token.
								String token = session.getAccessToken();
								session.close();

								Session iconsole = Session.sharedSession(getApplicationContext());
								iconsole.tryFacebookLogin(uid, token, new Session.ResponseCallback() {

									@Override
									public void call(Session session, JSONObject response) {
										if(mProgressHUD!=null){
											mProgressHUD.dismiss();
											mProgressHUD = null;
										}
										
										try {
											boolean b_success = response.getBoolean("success");
											String msg = response.getString("message");
											if(b_success){
												PreferenceHelper ph = new PreferenceHelper(mContext);
												ph.setlogin(true);
												Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
												backBtnPressed(null);
											}
											else{
												Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e1) {
										}
									}

								});
							}
							else{
								// No user came back, so the overlay is removed and nothing else
								// happens.
								if(mProgressHUD!=null){
									mProgressHUD.dismiss();
									mProgressHUD = null;
								}
							}
						}
					});
				}
				else{
					// Branch for a session that is not open; it only removes the overlay.
					if(mProgressHUD!=null){
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	
	@Override
	public void onPause(){
		// The overlay is removed before the activity leaves the screen; a reply that arrives later
		// finds it null and skips the dismissal.
		if(mProgressHUD!=null){
			mProgressHUD.dismiss();
			mProgressHUD = null;
		}
		super.onPause();
	}
	
	/**
	 * Back does nothing; the screen is left only through backBtnPressed, createAccBtnPressed or a
	 * successful login.
	 */
	@Override
	public void onBackPressed() {
	    // Disable BACK Button
	}
	
		
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("DD", "DD");
		logVerbose(String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		switch (requestCode) {
		case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
		case REQUEST_CODE_SIGN_IN:
			mIntentInProgress = false;
			if(resultCode == RESULT_OK){
				if(!mGoogleApiClient.isConnected()) {
					logVerbose("Previous resolution completed successfully, try connecting again");
					mGoogleApiClient.reconnect();
				}
			}else{
				mSignInClicked = false;
				if(resultCode != RESULT_CANCELED){
					 Log.w(TAG, "Error during resolving recoverable error.");
				}
			}
			break;
		default:
			Log.e(TAG, "Error GF.");
			break;
		}
		
		// Every result is also forwarded to the active Facebook session, which needs it to finish
		// the login started by openActiveSession.
		if (com.facebook.Session.getActiveSession() != null) {
			com.facebook.Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_GET_GOOGLE_PLAY_SERVICES:
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (available == ConnectionResult.SUCCESS) {
				// no need to show dialog
				break;
			}
			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
				dialog = GooglePlayServicesUtil.getErrorDialog(available, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
			} else {
				dialog = (new AlertDialog.Builder(this)).setMessage("ERROR").setCancelable(true).create();
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		logVerbose("GoogleApiClient onConnected");
		// Runs after a connect succeeds, or directly from googleLoginBtnPressed with a null hint;
		// it reads the person and account and hands the token fetch to sdaoAsyncTask.
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        currentPersonName = currentPerson != null ? currentPerson.getDisplayName() : "Unknown";
        currentPersonID = currentPerson != null ? currentPerson.getId() : "Unknown";
        Log.e("u_id",String.valueOf(currentPerson));
        Log.e("u_id",String.valueOf(currentPerson));
        Log.e("u_id", currentPersonID);
		String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
		Log.e("email", email);
		account = email;
		// The task is started only after account is assigned, because its background step reads
		// that field.
		new sdaoAsyncTask().execute();
		
		if(mConnectionProgressDialog!=null)
			mConnectionProgressDialog.dismiss();


	}
	/**
	 * Posts a form with the Google person id to the server, with 30 second connect and read
	 * timeouts. It returns the body on status 200, an empty result on any other status (for
	 * example 404), and "x" when any exception is thrown.
	 */
	private String query(){
		String url = ServerAddress.of("https://api.example/app/GooglefindID.asp");
		String result ="";
		//拿取Http裡面的東西
		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("giant", "giant"));
		params.add(new BasicNameValuePair("giant1", "giant1"));
		params.add(new BasicNameValuePair("giant2", "giant2"));
		params.add(new BasicNameValuePair("GoogleID", currentPersonID));
		
		try {
			// The parameters are sent URL-encoded as UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {//error
			e.printStackTrace();
			return "x";
		} catch (UnsupportedEncodingException e) {//error
			e.printStackTrace();
			return "x";
		} catch (IOException e) {//error
			e.printStackTrace();
			return "x";
		} catch (Exception e) {//error
			e.printStackTrace();
			return "x";
		}
		Log.e("resultresultresult", result+"   result");
		return result;
	}
	/**
	 * Google connection
	 */
		private class sdaoAsyncTask extends AsyncTask<Void, Integer, String> {

			protected void onPreExecute(){

			}
			/**
			 * Runs off the main thread because getToken blocks. On UserRecoverableAuthException it
			 * starts the exception's consent intent with REQUEST_CODE_RECOVERABLE_ERR and returns
			 * null; any other exception also yields null.
			 */
			protected String doInBackground(Void... arg0) {
				String token = null;
				try {
					final String 
					SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";
					token =GoogleAuthUtil.getToken(mContext, account, SCOPE);
				} catch (UserRecoverableAuthException userAuthEx) {
					if ( userAuthEx != null) {
						if (userAuthEx.getIntent() != null) {
							mContext.startActivityForResult(
									userAuthEx.getIntent(), REQUEST_CODE_RECOVERABLE_ERR);
						}
					}
				} catch (Exception someOtherEx) {
				}
				return token;
			}


			protected void onProgressUpdate(Integer... progress) {

			}

			/**
			 * Runs on the main thread: a non-empty token goes to tryGoogleLogin, and a null or
			 * empty one only removes the overlay.
			 */
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// the token itself is not logged
				Log.e("result", (result != null ? "token length " + result.length() : "null") + "   result");
				if(result!=null && result.length()>0){

					Log.e("mToken", "token received");
					Session iconsole = Session.sharedSession(getApplicationContext());
					iconsole.tryGoogleLogin(result, new Session.ResponseCallback() {

						@Override
						public void call(Session session, JSONObject response) {
							if(mProgressHUD!=null){
								mProgressHUD.dismiss();
								mProgressHUD = null;
							}

							try {
								boolean b_success = response.getBoolean("success");
								String msg = response.getString("message");
								if(b_success){
									Log.e("FF", "04");
									PreferenceHelper ph = new PreferenceHelper(mContext);
									ph.setlogin(true);
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
									backBtnPressed(null);
									// After a successful login, the default account is cleared and
									// the client disconnected so the next connection does not
									// reuse the chosen account; any exception here is ignored.
									try{
										Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
										mGoogleApiClient.disconnect();
									}catch(Exception e){
									}
								}
								else{
									Log.e("FF", "05");
									Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e1) {
							}
						}

					});
				}
				else{
					if(mProgressHUD!=null){
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
				}
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			logVerbose("GoogleApiClient onConnectionSuspended");
			mGoogleApiClient.connect();
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			logVerbose(String.format(
					"GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b",
					result.getErrorCode(), result.hasResolution()));
			if (!mIntentInProgress) {
				logVerbose("Caching the failure result");
				mConnectionResult = result;
				if (mSignInClicked) {
					resolveSignInError();
				}
			} else {
				logVerbose("Intent already in progress, ignore the new failure");
			}
		}

		/**
		 * Does nothing unless a cached result has a resolution. The in-progress flag is set before
		 * launching, so failures during the resolution are ignored; if sending fails, the flag is
		 * cleared and connect is tried again, which may lead back to onConnectionFailed.
		 */
		private void resolveSignInError() {
			if (mConnectionResult != null && mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					logVerbose("Start the resolution intent, flipping the intent-in-progress bit.");
					mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
					Log.w(TAG, "Error sending the resolution Intent, connect() again.");
				}
			}
		}

		/**
		 * Prints the logEntry to logcat at verbose level under TAG.
		 */
		private void logVerbose(String logEntry) {
			Log.v(TAG, logEntry);
		}

		/**
		 * Helper to restore any previously saved state to this {@link Activity}.
		 */
		private void restoreState(Bundle savedInstanceState) {
			// With no saved state, the flag comes from isUsingOfflineAccess; otherwise it uses the
			// saved value, which defaults to false.
			if (savedInstanceState == null) {
				mServerAuthCodeRequired.set(isUsingOfflineAccess());
			} else {
				mServerAuthCodeRequired
				.set(savedInstanceState.getBoolean(KEY_NEW_CODE_REQUIRED, false));
			}
		}

		/**
		 * Helper to create a {@link GoogleApiClient} with the Plus API and the
		 * Plus login scope.
		 *
		 * @param useProfileScope not used.
		 *
		 * @return a new GoogleApiClient specific with Plus and scopes.
		 */
		private GoogleApiClient buildGoogleApiClient(boolean useProfileScope) {
			// Unlike the client built in onCreate, this one adds the activity types from
			// MomentUtil.ACTIONS and the Plus login scope.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this).addOnConnectionFailedListener(this);
			builder
			.addApi(Plus.API, Plus.PlusOptions.builder()
					.addActivityTypes(MomentUtil.ACTIONS).build())
			.addScope(Plus.SCOPE_PLUS_LOGIN);

			return builder.build();
		}

		/**
		 * Determine if the configuration is set up for using offline access and return the result.
		 *
		 * @return if configuration is set up for offline access.
		 */
		private boolean isUsingOfflineAccess() {
			// TextUtils.isEmpty is given the literal text "server_client_id", which is not empty,
			// so the result is true.
			return !TextUtils.isEmpty("server_client_id");
		}

		@Override
		public void onStart() {
			super.onStart();
			logVerbose("Activity onStart, starting connecting GoogleApiClient");
			// Connecting here means a failure can already be cached in onConnectionFailed before
			// the Google button is pressed.
			mGoogleApiClient.connect();
		}

		@Override
		public void onStop() {
			logVerbose("Activity onStop, disconnecting GoogleApiClient");
			mGoogleApiClient.disconnect();
			super.onStop();
		}
		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Stores the flag under KEY_NEW_CODE_REQUIRED, which restoreState reads back.
			outState.putBoolean(KEY_NEW_CODE_REQUIRED, mServerAuthCodeRequired.get());
		}

}
