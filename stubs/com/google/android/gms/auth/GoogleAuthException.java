package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services auth (served by no registry): a token could not be had.
 */
public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
