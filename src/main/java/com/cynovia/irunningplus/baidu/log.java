/*
 * Writes debug lines under one fixed tag; callers need an instance to call pass().
 */
package com.cynovia.irunningplus.baidu;

import android.util.Log;

/**
 * Debug log of the Baidu map screens: pass() writes a trace line.
 */
public class log {
	private static final String TAG = "baidu";

	public void pass(String message) {
		Log.d(TAG, message);
	}
}
