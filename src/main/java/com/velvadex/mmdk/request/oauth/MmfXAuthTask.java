/*
 * Logs a user in by posting their username and password as an OAuth-signed form request to the
 * token credential endpoint. On HTTP 200 it stores the returned token and secret through
 * Mmdk.setUserToken. retrieveData is the Retriever hook that runs the request: it returns true on
 * success, and on every failure it returns null after passing setError an MmdkErrorType chosen by
 * status code or by the exception caught. The nested response class maps the JSON token fields for
 * Gson.
 */
package com.velvadex.mmdk.request.oauth;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.data.vx.Api;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.utils.Log;

import java.io.InputStream;

import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * Task used to login a user directly with username and password (NOT recommended).
 */
public class MmfXAuthTask extends Retriever<Void,Boolean,Mmdk.MmdkLoginCallback> {
	/**
	 * Held from construction until retrieveData sends them as the x_auth_username and
	 * x_auth_password body parameters.
	 */
	private String mUser;
	private String mPassword;

	/**
	 * @param user - The user to do X Auth with
	 * @param password - Their password (your code should never have access
	 *  to this)
	 * @param flags - Standard Asynch retriever flags
	 */
	public MmfXAuthTask(String user, String password, int flags) {
		super(flags);
		mUser = user;
		mPassword = password;
	}

	/**
	 * The Void key is ignored; everything the request needs comes from the constructor fields.
	 */
	@Override
	protected Boolean retrieveData(Void key) {
		try {
			final String path =
					Api.constructUri(
							"https://",
							"www.velvadex.com",
							"/api/0.2/oauth/token_credential/");
			final OAuthRequest request = new OAuthRequest(Verb.POST, path);
			request.addHeader("Accept", "application/hal+json");
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addBodyParameter("x_auth_mode", "client_auth");
			request.addBodyParameter("x_auth_username", mUser);
			request.addBodyParameter("x_auth_password", mPassword);
			// the request is signed with an empty token
			final Token bonus = new Token("", "");
			
			// Signing must come after all body parameters are added, because an OAuth 1.0
			// signature covers form-encoded body parameters.
			Mmdk.getService().signRequest(bonus, request);
	
			MmdkSignatureOAuth.logRequest(request);
			final Response response = request.send();
			// The JSON is parsed from the stream that logResponse returns, not read again from the
			// response.
			final InputStream is = MmdkSignatureOAuth.logResponse(response);
	
			final int code = response.getCode();
			// The 401 and 403 checks sit ahead of the general 4xx range so they get their own
			// error types; a 404, for example, skips both and lands in the REQUEST_ERROR branch.
			if (response.getCode() == 200) {
				final xAuthResponse resp = Api.parseJson(is, xAuthResponse.class);
				// The token pair is stored before true is returned, so the callback sees success
				// only after Mmdk holds the credentials.
				Mmdk.setUserToken(resp.getToken(), resp.getSecret());
				return true;
			} else if (code == 401) {
				final Exception e = new RuntimeException("Username/password miss-match");
				setError(MmdkErrorType.USER_NOT_LOGGED_IN, e);
				return null;
			} else if (code == 403) {
				final Exception e =
						new RuntimeException(
								"Your VelvaDex developer key does not have permission " +
								"to do a direct login via Mmdk.loginUser(String user, String password).\n" +
								"Please use Mmdk.loginUser(int requestCode, Activity caller) to allow " +
								"the end user to enter their own credentials, the login will persist " +
								"across sessions until Mmdk.logoutUser() is called or the app is uninstalled.");
				setError(MmdkErrorType.INVALID_DEVELOPER_KEY, e);
				return null;
			} else if (code >= 400 && code < 500) {
				final Exception e =
						new RuntimeException(
								"Server Returned " + response.getCode());
				setError(MmdkErrorType.REQUEST_ERROR, e);
				return null;
			} else if (code >= 500 && code < 600) {
				final Exception e =
						new RuntimeException(
								"Server Returned " + response.getCode());
				Log.exception(e);
				setError(MmdkErrorType.SERVER_ERROR, e);
				return null;
			}
		} catch (OAuthConnectionException e) {
			Log.exception(e);
			setError(MmdkErrorType.NETWORK_ERROR, e);
			return null;
		} catch (Exception e) {
			Log.exception(e);
			setError(MmdkErrorType.EXCEPTION_THROWN, e);
			return null;
		}
		
		// Reached when the status matches no branch, for example 204 or 302, which are neither 200
		// nor in 400–599.
		Log.exception(
				"Should not be able to get here, log if we do.",
				new RuntimeException());
		setError(MmdkErrorType.UNKNWON_ERROR, null);
		return null;
	}
	
	/**
	 * JSON result object of a direct login
	 */
	private static class xAuthResponse
			extends com.velvadex.mmdk.data.vx.Response {
		@SerializedName("oauth_token_secret")
		private String mSecret;
		@SerializedName("oauth_token")
		private String mToken;
		
		public String getToken() {
			return mToken;
		}
		
		public String getSecret() {
			return mSecret;
		}
	}
}
