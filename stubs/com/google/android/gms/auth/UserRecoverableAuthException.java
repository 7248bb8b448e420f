package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services auth (served by no registry): a token needs the user's consent
 * first, given in the activity of getIntent().
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
