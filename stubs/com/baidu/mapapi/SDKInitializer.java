package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the SDK start-up. The stand-in map and
 * searches need no native engine or key, so there is nothing to load.
 */
public class SDKInitializer {

	/**
	 * Does nothing here, while the Baidu SDK does its start-up work in this call.
	 */
	public static void initialize(Context context) {
	}
}
