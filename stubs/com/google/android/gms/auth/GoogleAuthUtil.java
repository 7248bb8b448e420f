package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play services auth (served by no registry; a sign-in service): hands out a
 * token for a Google account of the device. The token is the base64 (URL-safe) JSON
 * {"email", "scope"}, which the vendor-cloud stand-in (standin.VendorCloud) reads at gologin.
 */
public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	/**
	 * Unlike Play services, no token is fetched; it is built on the device, and consent is never
	 * asked.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				try {
					String claims = new JSONObject().put("email", accountName).put("scope", scope).toString();
					return Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
