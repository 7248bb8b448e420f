package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK login (served by no registry; a sign-in service). A session opens
 * only when asked to (openActiveSession), for the Facebook account of the device (AccountManager
 * type "com.facebook.auth.login"; none: the login fails). Its access token is the base64
 * (URL-safe) JSON {"id", "email"} of that user, which the vendor-cloud stand-in
 * (standin.VendorCloud) reads at fblogin. The status callback comes on the main thread.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private String mUserId, mAccessToken;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * Unlike the Facebook SDK, no login UI runs; a device account is read, and allowLoginUI and
	 * permissions are ignored.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			final StatusCallback callback) {
		final Session session = new Session();
		sActiveSession = session;
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
		if (accounts.length > 0) {
			try {
				String claims = new JSONObject().put("id", accounts[0].name).put("email", accounts[0].name).toString();
				session.mAccessToken = Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
				session.mUserId = accounts[0].name;
				session.mState = SessionState.OPENED;
			} catch (JSONException | java.io.UnsupportedEncodingException e) {
				session.mState = SessionState.CLOSED_LOGIN_FAILED;
			}
		} else {
			session.mState = SessionState.CLOSED_LOGIN_FAILED;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, session.mState,
						session.isOpened() ? null : new Exception("no Facebook account on this device"));
			}
		});
		return session;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	String getUserId() {
		return mUserId;
	}

	public void close() {
		mState = SessionState.CLOSED;
	}

	/** No login activity is started here, so no result belongs to this session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
