/*
 * Builds authorization URLs by appending query parameters to a base URL.
 */
package com.cynovia.irunningplus.webdialog;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AuthUtil {

	/**
	 * baseUrl with params appended as an encoded query, e.g. "https://host/apps/authorize?client_id=..&response_type=code".
	 */
	public static String buildUrl(String baseUrl, HashMap<String, String> params) {
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// appendQueryParameter encodes each key and value. HashMap iteration order sets the
			// parameter order, and any query already in baseUrl is kept.
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
	}
}
