/*
 * Sign-up screen: it checks that the account field and both password fields are filled and that
 * the two passwords match, then sends the email and password through Register and reports the
 * server's answer in a dialog. A progress HUD shows while the request runs. The sign-up handler,
 * both response callbacks and onPause all share that HUD reference: whichever runs first dismisses
 * it and sets it to null, so the others skip it. A successful sign-up and the on-screen back
 * button both return to the login activity and finish this one.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.irunningplus.adapi.Register;
import com.cynovia.irunningplus.views.ProgressHUD;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileCreateAccountActivity extends Activity {
	/**
	 * Set to this activity in onCreate so the anonymous listeners and HTTP callbacks can use it as
	 * their context.
	 */
	Activity mContext = null;
	/**
	 * Non-null only from the start of a sign-up request until a callback or onPause dismisses the
	 * HUD.
	 */
	ProgressHUD mProgressHUD = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adprofile_create_account);

		mContext = this;
		// Keeps the display on while this screen is in front.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The success dialog also calls this with a null view, which works because v is never read;
	 * finishing keeps this screen off the back stack.
	 */
	public void backBtnPressed(View v) {
		Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
		startActivity(mIntent);
		finish();
	    System.gc();
	}

	public void signUpBtnPressed(View v) {
		EditText acc = (EditText) findViewById(R.id.signup_account_edittext);
		EditText psw = (EditText) findViewById(R.id.signup_password_edittext);
		EditText psw2 = (EditText) findViewById(R.id.signup_confirm_password_edittext);

		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();
		String psw2_str = psw2.getEditableText().toString();

		// Any empty field stops here with an error dialog, and nothing is sent.
		if(
			acc_str == null || acc_str.length() == 0 || 
			psw_str == null || psw_str.length() == 0 || 
			psw2_str == null || psw2_str.length() == 0
		) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	alert.setTitle(R.string.error);
	    	alert.setMessage(R.string.account_and_password_should_not_be_empty_);

			OnClickListener OkClick = new OnClickListener () {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			alert.setNeutralButton(R.string.ok,OkClick);
			alert.show();				
		}
		else if(!psw_str.equals(psw2_str)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	alert.setTitle(R.string.error);
	    	alert.setMessage(R.string.passwords_are_not_match_);

			OnClickListener OkClick = new OnClickListener () {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			alert.setNeutralButton(R.string.ok,OkClick);
			alert.show();				
		}
		else {
			mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading_), true, false, null);

// create account
			JSONObject profile = new JSONObject();
			try {
				// The request body carries the account text under "email" and the password under
				// "pswd".
				profile.put("email", acc_str);
				profile.put("pswd", psw_str);
			} catch (JSONException e) {}

			new Register().apply(profile, null, new JsonHttpResponseHandler() {
					
				@Override
				public void onSuccess(JSONObject response) {
					if(mProgressHUD != null) {
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}

    				try {
    					// A false success flag is shown to the user as the email already being in
    					// use.
    					boolean b_success = response.getBoolean("success");
    					response.getString("message");

						if(b_success == true) {
							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					    	alert.setTitle(R.string.info);
					    	alert.setMessage(R.string.success_to_sign_up_);

							OnClickListener OkClick = new OnClickListener () {
								public void onClick(DialogInterface dialog, int which) {
									// Returns to the login screen once the user dismisses the
									// success dialog.
									backBtnPressed(null);
								}
							};
							alert.setNeutralButton(R.string.ok,OkClick);
							alert.show();				
						}
						else {
							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					    	alert.setTitle(R.string.error);
					    	alert.setMessage(R.string.this_e_mail_has_been_used_);

							OnClickListener OkClick = new OnClickListener () {
								public void onClick(DialogInterface dialog, int which) {
								}
							};
							alert.setNeutralButton(R.string.try_another_e_mail_,OkClick);
							alert.show();				
							
						}
    				} catch (JSONException e) {
    				}
					
				}
				
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					if(mProgressHUD != null) {
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
					Toast.makeText(mContext, R.string.fail_to_contact_server_, Toast.LENGTH_LONG).show();
				}
				
			});

		}

	}	

	@Override
	public void onPause() {
		// Setting the field to null means a callback that arrives after the pause skips its own
		// dismiss.
		if(mProgressHUD != null) {
			mProgressHUD.dismiss();
			mProgressHUD = null;
		}
		super.onPause();
	}
	/**
	 * The system back key does nothing, so the screen is left only through backBtnPressed.
	 */
	@Override
	public void onBackPressed() {		
	}	
}
