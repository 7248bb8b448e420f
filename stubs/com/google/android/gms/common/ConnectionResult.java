package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services (served by no registry; a sign-in service): the outcome of a
 * connection attempt; a failed one may carry a resolution, an activity the user completes.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;
	private final Runnable mOnResolutionStarted;

	public ConnectionResult(int errorCode, Intent resolution, Runnable onResolutionStarted) {
		mErrorCode = errorCode;
		mResolution = resolution;
		mOnResolutionStarted = onResolutionStarted;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Play services sends a PendingIntent; this runs the callback, then starts a plain intent.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (mResolution == null) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		mOnResolutionStarted.run();
		activity.startActivityForResult(mResolution, requestCode);
	}
}
