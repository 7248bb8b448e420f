/*
 * Connects the app to the RunKeeper web service through an OAuth 2 authorization-code flow,
 * keeping the resulting access token in SharedPreferences and attaching it to every data request.
 * auth shows a WebDialog on the authorize page; when that returns a code, the code is saved and
 * getToken exchanges it for a token and token type, which are saved before the listener hears
 * success. The four request methods read the token and type back to build an Authorization header,
 * so they need a completed auth first; deAuth blanks all three stored values. Every network call
 * is asynchronous, and the request methods report through their own listener, passing null or
 * false on failure.
 */
package com.cynovia.irunningplus.runkeeper;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.content.Context;
import android.os.Bundle;

import com.cynovia.irunningplus.webdialog.AuthUtil;
import com.cynovia.irunningplus.webdialog.WebDialog;
import com.cynovia.irunningplus.webdialog.WebDialogException;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RunKeeper {

	/**
	 * Request paths are appended to BASE_URL by plain string concatenation, with no separator
	 * added.
	 */
	private static final String BASE_URL = ServerAddress.of("https://api.runkeeper.com");
	private static final String AUTH_URL = ServerAddress.of("https://runkeeper.com/apps/authorize");
	private static final String TOKEN_URL = ServerAddress.of("https://runkeeper.com/apps/token");
	private static final String DE_AUTH_URL = ServerAddress.of("https://runkeeper.com/apps/de-authorize");

	private static final String RESPNOSE_TYPE_CODE = "code";

	private static final String GRANT_TYPE_AUTH_CODE = "authorization_code";

	// Application client Id. Update with your one.
	private final static String CLIENT_ID = "YOUR_CLIENT_ID";

	// Application client secret Id. Update with your one.
	private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * The three keys below share this one preferences file, opened with mode 0 (MODE_PRIVATE) at
	 * every access.
	 */
	private static final String PREF_NAME = "com.cynovia.runkeeper_preference";
	private static final String PREF_AUTH_CODE_KEY = "runkeeper_auth_code";
	private static final String PREF_TOKEN_KEY = "runkeeper_token";
	private static final String PREF_TOKEN_TYPE_KEY = "runkeeper_token_type";

	/**
	 * Held for the object's lifetime; used to reach the preferences, to host the WebDialog and as
	 * the request context in submitActivity.
	 */
	Context mContext = null;

	public RunKeeper(Context activityContext) {
		mContext = activityContext;
	}

	/**
	 * Only the stored token decides: null or empty means not authorized, so after deAuth writes ""
	 * this returns false.
	 */
	public boolean isActivitied() {

		String authCode = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_AUTH_CODE_KEY, null);
		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, null);

		if (token == null || token.length() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Receives true when a token is stored or was already present, false when the dialog returns
	 * no code or the token exchange fails.
	 */
	public interface OnRunkeeperAuthFinishedListener {
		public void onAuthFinished(boolean success);
	}

	public void auth() {
		auth(null);
	}

	public void auth(final OnRunkeeperAuthFinishedListener listener) {

		String authCode = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_AUTH_CODE_KEY, null);
		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, null);

		// Returns early when a token is already stored, so repeated calls neither reopen the
		// dialog nor touch the network; deAuth must run first to force a fresh login.
		if (token != null && token.length() != 0) {
			if (listener != null) {
				listener.onAuthFinished(true);
			}
			return;
		}

		// The redirect_uri sent here must match the one getToken sends, since the token exchange
		// checks the pair.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("client_id", CLIENT_ID);
		paramMap.put("redirect_uri", "http://oauth2redirect");
		paramMap.put("response_type", RESPNOSE_TYPE_CODE);

		String url = AuthUtil.buildUrl(AUTH_URL, paramMap);

		WebDialog dialog = new WebDialog(mContext, url, android.R.style.Theme_Translucent_NoTitleBar, new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, WebDialogException error) {
				if (values != null) {
					if (values.containsKey("code")) {
						String code = values.getString("code");

						// Committed synchronously before getToken, which reads the code back from
						// preferences instead of taking it as an argument.
						mContext.getSharedPreferences(PREF_NAME, 0).edit().putString(PREF_AUTH_CODE_KEY, code).commit();
						getToken(listener);

					} else {
						if (listener != null) {
							listener.onAuthFinished(false);
						}
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Exchanges the stored code for a token by POSTing form parameters that include the client
	 * secret; a response with both token_type and access_token is saved and reported as true,
	 * while an error key, a missing field or an HTTP failure reports false.
	 */
	private void getToken(final OnRunkeeperAuthFinishedListener listener) {

		String authCode = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_AUTH_CODE_KEY, "");

		// setup parameters
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("grant_type", GRANT_TYPE_AUTH_CODE);
		paramMap.put("code", authCode);
		paramMap.put("client_id", CLIENT_ID);
		paramMap.put("client_secret", CLIENT_SECRET);
		paramMap.put("redirect_uri", "http://oauth2redirect");

		RequestParams params = new RequestParams(paramMap);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(TOKEN_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {

				// A JSON body with an error key counts as failure even though the HTTP call itself
				// succeeded.
				if (response.has("error")) {
					if (listener != null) {
						listener.onAuthFinished(false);
					}
					return;
				}

				if (response.has("token_type") && response.has("access_token")) {

					String type = "";
					String token = "";
					try {
						type = response.getString("token_type");
						token = response.getString("access_token");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Type and token are stored separately because each request rebuilds the
					// header as type, space, token; for example a type of "Bearer" and a token of
					// "abc" give "Bearer abc".
					mContext.getSharedPreferences(PREF_NAME, 0).edit().putString(PREF_TOKEN_KEY, token).commit();
					mContext.getSharedPreferences(PREF_NAME, 0).edit().putString(PREF_TOKEN_TYPE_KEY, type).commit();
					
					if (listener != null) {
						listener.onAuthFinished(true);
					}
				} else {
					if (listener != null) {
						listener.onAuthFinished(false);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if (listener != null) {
					listener.onAuthFinished(false);
				}
			}
		});
	}

	/**
	 * Revokes the token on the server and clears local state. The revoke POST has empty handlers
	 * and is not awaited: the preference values are blanked straight away, so isActivitied returns
	 * false as soon as this returns, whatever the server answers.
	 */
	public void deAuth() {

		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, "");

		// setup parameters
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", token);
		paramMap.put("delete_health", "false");

		RequestParams params = new RequestParams(paramMap);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(DE_AUTH_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {

			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
			}
		});

		// Values are overwritten with "" rather than removed; every reader of the token treats
		// empty the same as missing.
		mContext.getSharedPreferences(PREF_NAME, 0).edit().putString(PREF_AUTH_CODE_KEY, "").commit();
		mContext.getSharedPreferences(PREF_NAME, 0).edit().putString(PREF_TOKEN_KEY, "").commit();
		mContext.getSharedPreferences(PREF_NAME, 0).edit().putString(PREF_TOKEN_TYPE_KEY, "").commit();
	}

	public interface OnRKFeedRequestCompletedListener {
		public void onFeedRequestCompleted(FitnessActivityFeed feed);
	}

	/**
	 * Fetches the activity list and parses it with Gson into FitnessActivityFeed. A pagesize of
	 * zero or less omits the query parameter, leaving the page size to the server, while 20 gives
	 * /fitnessActivities?pageSize=20. The listener gets the parsed feed, or null on HTTP failure.
	 */
	public void requestActivityFeed(int pagesize, final OnRKFeedRequestCompletedListener listener) {

		String url = BASE_URL + "/fitnessActivities";
		if (pagesize > 0) {
			url += ("?pageSize=" + pagesize);
		}

		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, "");
		String type = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_TYPE_KEY, "");

		AsyncHttpClient client = new AsyncHttpClient();
		// Token and type are read fresh from preferences on every call, so a deAuth or a new auth
		// takes effect on the next request.
		client.addHeader("Authorization", type + " " + token);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				FitnessActivityFeed feed = gson.fromJson(json, FitnessActivityFeed.class);
				if (listener != null) {
					listener.onFeedRequestCompleted(feed);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Passes the error to the handler's single-argument onFailure before reporting
				// null to the listener.
				onFailure(error);
				if (listener != null) {
					listener.onFeedRequestCompleted(null);
				}
			}
		});
	}

	public interface OnRKSummaryRequestCompletedListener {
		public void onSumaryRequestCompleted(FitnessActivitySummary summary);
	}

	/**
	 * Fetches one activity from BASE_URL plus the given uri, asking for the summary representation
	 * through the Accept media type; the listener gets the Gson-parsed summary, or null on
	 * failure.
	 */
	public void requestActivitySummary(String uri, final OnRKSummaryRequestCompletedListener listener) {

		String url = BASE_URL + uri;

		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, "");
		String type = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_TYPE_KEY, "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Authorization", type + " " + token);
		client.addHeader("Accept", "application/vnd.com.runkeeper.FitnessActivitySummary+json");
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				FitnessActivitySummary summary = gson.fromJson(json, FitnessActivitySummary.class);
				if (listener != null) {
					listener.onSumaryRequestCompleted(summary);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailure(error);
				if (listener != null) {
					listener.onSumaryRequestCompleted(null);
				}
			}
		});
	}

	public interface OnRKDetailRequestCompletedListener {
		public void onDetailRequestCompleted(FitnessActivityDetail detail);
	}

	/**
	 * Works like requestActivitySummary but parses into FitnessActivityDetail and sends no Accept
	 * header, so the server picks the representation for that uri.
	 */
	public void requestActivityDetail(String uri, final OnRKDetailRequestCompletedListener listener) {
		String url = BASE_URL + uri;
		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, "");
		String type = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_TYPE_KEY, "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Authorization", type + " " + token);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				FitnessActivityDetail detail = gson.fromJson(json, FitnessActivityDetail.class);
				if (listener != null) {
					listener.onDetailRequestCompleted(detail);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailure(error);
				if (listener != null) {
					listener.onDetailRequestCompleted(null);
				}
			}

		});
	}

	public interface OnRKActivitySubmitFeedbackListener {
		public void onSubmitFeedback(boolean success);

	}

	/**
	 * Serializes the activity with Gson, which skips null fields by default so unset object fields
	 * are not sent, and POSTs it under the new-activity media type. The listener gets true on any
	 * HTTP success without the response body being read, and false on failure.
	 */
	public void submitActivity(FitnessActivity activity, final OnRKActivitySubmitFeedbackListener listener) {

		String url = BASE_URL + "/fitnessActivities";
		String token = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_KEY, "");
		String type = mContext.getSharedPreferences(PREF_NAME, 0).getString(PREF_TOKEN_TYPE_KEY, "");

		Gson gson = new Gson();
		String json = gson.toJson(activity);
		
		HttpEntity entity = null;
		try {
			// UTF-8 is named explicitly because StringEntity otherwise encodes as ISO-8859-1,
			// which would garble non-Latin text.
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();		
		client.addHeader("Authorization", type + " " + token);
		client.post(mContext, url, entity, "application/vnd.com.runkeeper.NewFitnessActivity+json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (listener != null) {
					listener.onSubmitFeedback(true);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailure(error);
				if (listener != null) {
					listener.onSubmitFeedback(false);
				}
			}
		});
	}

}
