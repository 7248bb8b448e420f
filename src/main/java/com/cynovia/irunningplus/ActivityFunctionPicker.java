/*
 * Tracks the single live picker in a static field, which is set on create and cleared on destroy
 * unless a newer instance has replaced it.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Keeps the open picker in exita, so that leaving the app can close it.
 */
public class ActivityFunctionPicker extends Activity {
	public static ActivityFunctionPicker exita = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exita = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer picker may already be in exita, so it is cleared only if it still holds this
		// one.
		if (exita == this) {
			exita = null;
		}
	}

	public static void closeself() {
		exita.finish();
		exita = null;
	}
}
