/*
 * Keeps a single login session against a web service: the user id and login key, a SessionState,
 * and one static AsyncHttpClient that every request goes through. The login methods post
 * credentials, and handleLoginResponse stores the returned id and key, marks the session OPENED,
 * then starts a profile refresh and a workout pull. The profile refresh fetches the user record at
 * most once per six hours, writes it to the "ProfileData" shared preferences, broadcasts
 * completion and then downloads the photo. Authenticated requests send id and loginKey, so they
 * depend on a prior login or on credentials restored from Preference. Results reach callers
 * through ResponseCallback, which runs from the HTTP handler callbacks.
 */
package com.cynovia.irunningplus.adapi;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.irunningplus.ADSettingProfileActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.PathUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

	// Constants
	public static final String BaseUrl = ServerAddress.of("http://workout-cloud.example/iconsole/svs");
	/**
	 * Created lazily by sharedSession; the constructor is public too, so other instances can
	 * exist, each with its own state but all sharing the static client.
	 */
	private static Session SHARED_SESSION_INSTANCE = null;

	// Session status
	private static AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();
	/**
	 * An empty string, not null, means no credential; the readiness checks test both null and
	 * length.
	 */
	private String mUid = "";
	private String mSessionKey = "";
	/**
	 * Time in milliseconds of the last profile write. It is set back to 0 on a successful login,
	 * so the next six-hour check passes at once, because the current time minus 0 exceeds the
	 * period.
	 */
	private long LAST_UPDATE_TIME = 0;

	// miscellaneous
	private JSONObject mLoginInfo = null;
	private Context mAppContext = null;
	private Preference mPreference = null;
	/**
	 * The anonymous handlers pass this to callbacks, since inside them this refers to the handler
	 * and not the Session.
	 */
	private Session mSelf = this;

	/**
	 * The response argument can be null: logout passes null when the session is not open, and
	 * failure paths forward whatever errorResponse the client delivers.
	 */
	public static interface ResponseCallback {
		void call(Session session, JSONObject response);
	}

	/**
	 * Moves to OPENED on a successful login or when stored credentials are found, to
	 * CLOSED_LOGIN_FAILED on a failed login, and to CLOSED on logout.
	 */
	private SessionState mSessionState = SessionState.CREATED;
	private ResponseCallback mStatusCallback =  null;

	/**
	 * Reading the stored id and key here lets an earlier login be restored without any network
	 * call.
	 */
	public Session(Context context) {
		mAppContext = context;
		mPreference = new Preference(mAppContext);
		mUid = mPreference.getUserId();
		mSessionKey = mPreference.getLoginKey();
	}

	/**
	 * Only creation is synchronized; the context from the first call is kept, and contexts passed
	 * later are ignored.
	 */
	public static Session sharedSession(Context context) {
		synchronized (Session.class) {
			if (SHARED_SESSION_INSTANCE == null) {
				SHARED_SESSION_INSTANCE = new Session(context);
			}
		}

		return SHARED_SESSION_INSTANCE;
	}

	public Preference getPreference() {
		return mPreference;
	}

	public SessionState getSessionState() {
		return this.mSessionState;
	}

	public String getUid() {
		return mUid;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	/**
	 * Stores any non-null name or password first. Returns true if the stored id and key are both
	 * non-empty, which also sets OPENED, or if email and password are both non-empty. Example: id
	 * "" with email "a" and password "b" returns true but leaves the state unchanged, so
	 * trySilenceLogin will post a login.
	 */
	public boolean isReadyForlogin(String name, String password) {
		if (name != null) {
			mPreference.setEmali(name);
		}

		if (password != null) {
			mPreference.setPassword(password);
		}

		boolean bIsReady = false;

		if (mUid != null && mUid.length() > 0 &&
			mSessionKey != null && mSessionKey.length() > 0) {
			bIsReady = true;
			mSessionState = SessionState.OPENED;
		} else {
			if (mPreference.getEmail() != null && mPreference.getEmail().length() > 0 &&
				mPreference.getPassword() != null && mPreference.getPassword().length() > 0) {
				bIsReady = true;
			}
		}

		return bIsReady;
	}

	/**
	 * A successful login needs "success" true plus a non-empty id and loginKey. With org.json, a
	 * missing key throws instead of returning null, so a missing "result" ends in the catch with
	 * the state unchanged.
	 */
	private void handleLoginResponse(JSONObject response) {
		try {
			boolean b_success = response.getBoolean("success");

			if (b_success == true) {
				// Clearing the timestamp forces tryUpdateUserProfile below to fetch.
				LAST_UPDATE_TIME = 0;
				JSONObject result = response.getJSONObject("result");
				if (result != null) {
					mUid = result.getString("id");
					mSessionKey = result.getString("loginKey");
					mLoginInfo = result;

					if (mUid != null && mUid.length() > 0 &&
						mSessionKey != null && mSessionKey.length() > 0) {
						mPreference.setUserId(mUid);
						mPreference.setLoginKey(mSessionKey);
						String email = result.getString("email");
						mPreference.setEmali(email);
						mSessionState = SessionState.OPENED;
						tryUpdateUserProfile();

						// Pull workout data from iConsole.
						PullWorkoutFromIConsole task = new PullWorkoutFromIConsole(mAppContext);
						task.pull();
					}
					return;
				}
			}

			// Reached when "success" is false. If success is true but id or key is empty, the
			// early return skips this, and the state stays as it was.
			mSessionState = SessionState.CLOSED_LOGIN_FAILED;
		} catch (JSONException e) {
		}	
	}

	/**
	 * The request is skipped when the state is OPENED or a non-empty key exists with a non-null
	 * uid; the uid may be empty in that case. The caller then receives a built success object with
	 * a localized message.
	 */
	public void trySilenceLogin(final ResponseCallback callback) {
		if (mSessionState == SessionState.OPENED || 
			(mUid != null && mSessionKey != null && mSessionKey.length() > 0) ) {
			// Already login
			JSONObject res = new JSONObject();
			try {
				res.put("success", true);
				res.put("message", mAppContext.getString(R.string.already_logged_));
				
			} catch (JSONException e) {
			}
			if (callback != null) {
				callback.call(this.mSelf, res);
			}
		} else {
			mStatusCallback = callback;

			HashMap<String, String> paramMap = new HashMap<String, String>();
			// Formats the integer as at least two lowercase hex digits, for example 10 gives "0a"
			// and 300 gives "12c".
			String ClientID = String.format("%02x", ADFunction.getClientIdType());
			String MeterID = String.format("%02x", ADFunction.getMeterIDType());

			paramMap.put("action", "login");
			paramMap.put("method", "login");
			paramMap.put("email", mPreference.getEmail());
			paramMap.put("pswd", mPreference.getPassword());
			paramMap.put("ClientID", ClientID);
			paramMap.put("MeterID", MeterID);
			paramMap.put("iApp","3");

			RequestParams params = new RequestParams(paramMap);
			
			// handleLoginResponse runs before the callback, so the callback already sees the
			// updated state and credentials.
			mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					handleLoginResponse(response);

					if (callback != null) {
						callback.call(mSelf, response);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					mSessionState = SessionState.CLOSED_LOGIN_FAILED;

					if (callback != null) {
						callback.call(mSelf, errorResponse);
					}
				}
			});
		}
	}

	/**
	 * Unlike trySilenceLogin, this always posts, even when the session is already OPENED.
	 */
	public void tryFacebookLogin(final String uid, final String token, final ResponseCallback callback) {
		String ClientID = String.format("%02x", ADFunction.getClientIdType());
		String MeterID = String.format("%02x", ADFunction.getMeterIDType());

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("ClientID",ClientID);
		params.put("MeterID",MeterID);
		params.put("iApp", "3");
		
		String urlFb=ServerAddress.of("http://workout-cloud.example/iconsole/login/fblogin");
		mAsynHttpClient.post(urlFb, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                handleLoginResponse(response);

                if (callback != null) {
                    callback.call(mSelf, response);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                mSessionState = SessionState.CLOSED_LOGIN_FAILED;

                if (callback != null) {
                    callback.call(mSelf, errorResponse);
                }
            }
        });
	}

	public void tryGoogleLogin(final String token, final ResponseCallback callback) {
		RequestParams params = new RequestParams();
		String ClientID = String.format("%02x", ADFunction.getClientIdType());
		String MeterID = String.format("%02x", ADFunction.getMeterIDType());
		params.put("token", token);
		params.put("ClientID", ClientID);
		params.put("MeterID", MeterID);
		params.put("iApp", "3");

		String urlGo=ServerAddress.of("http://workout-cloud.example/iconsole/login/gologin");
		mAsynHttpClient.post(urlGo, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				handleLoginResponse(response);

				if (callback != null) {
					callback.call(mSelf, response);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				mSessionState = SessionState.CLOSED_LOGIN_FAILED;

				if (callback != null) {
					callback.call(mSelf, errorResponse);
				}
			}
		});
	}

	/**
	 * If the session is not OPENED, the callback gets null and no request is sent. Otherwise the
	 * request is queued and the local credentials are cleared at once, without waiting for the
	 * server, so the state is CLOSED whatever the response.
	 */
	public void logout(final ResponseCallback callback) {
		if (mSessionState != SessionState.OPENED) {
			// Not login
			if (callback != null) {
				callback.call(mSelf, null);
			}
		} else {
			// do logout
			HashMap<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("action", "user");
			paramMap.put("method", "logout");
			paramMap.put("id", mUid);
			paramMap.put("loginKey", mSessionKey);
			
			RequestParams params = new RequestParams(paramMap);
			
			mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					if (callback != null) {
						callback.call(mSelf, response);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					mSessionState = SessionState.CLOSED;

					if (callback != null) {
						callback.call(mSelf, errorResponse);
					}
				}
			});

			// Reset session status
			mPreference.setEmali("");
			mPreference.setPassword("");
			mPreference.setUserId("");
			mPreference.setLoginKey("");
			// These fields are cleared right after the post is queued; the failure handler later
			// sets CLOSED again, which has no further effect.
			mSessionState = SessionState.CLOSED;
			mSessionKey = "";
			mUid = "";
		}
	}
	
	public void tryUpdateUserProfile() {
		// 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours; the int product fits before it
		// widens to long.
		final long UPDATE_PERIOD = (1000 * 60 * 60 * 6) ;
		
		// LAST_UPDATE_TIME only advances inside updateUserProfile, so a failed or empty fetch
		// leaves it unchanged and the next call tries again.
		if ( (System.currentTimeMillis() - LAST_UPDATE_TIME) >= UPDATE_PERIOD) {
			// Update
			JSONObject kind = new JSONObject();

			try {
				kind.put("kind", "one");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HashMap<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("action", "user");
			paramMap.put("method", "select");
			paramMap.put("id", mUid);
			paramMap.put("loginKey", mSessionKey);
			// The selector object is sent as a JSON string in the "params" form field, next to the
			// id and key.
			paramMap.put("params", kind.toString());
			
			RequestParams params = new RequestParams(paramMap);
			
			mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try
					{
						boolean b = response.getBoolean("success");

						if (b) {
							// Only the first element of the result is applied to the profile.
							JSONArray elements = response.getJSONObject("result").getJSONArray("elements");
							if (elements != null && elements.length() > 0) {
								JSONObject obj = (JSONObject) elements.get(0);
								
								updateUserProfile(obj);
							}
						} else {
							// A reply of "success" false is handled as an invalid session, and
							// logout clears the stored credentials.
							logout(null);
						}

					} catch (JSONException e)
					{
					}
					
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
				}
			});
		}
	}

	public final static String PROFILE_UPDATE_COMPLETED = "profile_update_completed";
	public final static String PHOTO_DOWNLOAD_COMPLETED ="photo_download_completed";
	public final static String PHOTO_FILENAME = "photo_downloaded_from_irp_sv";
	
	/**
	 * Setting the timestamp first starts the six-hour window even if parsing fails later. All
	 * values are stored as strings under the keys read elsewhere from "ProfileData".
	 */
	private void updateUserProfile(JSONObject obj) {
		LAST_UPDATE_TIME = System.currentTimeMillis();
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = mAppContext.getSharedPreferences("ProfileData", 0);
        SharedPreferences.Editor editor = settings.edit();
        
        try
        {
        		// Name
	    		if (obj.has("name")) {
	    	         editor.putString("Name", obj.getString("name"));
	    		}
	    		
	    		// Weight
	    		if (obj.has("weight")) {
	    	         editor.putString("Weight", obj.getString("weight"));
	    		}
	    		
	    		// Height
	    		if (obj.has("height")) {
	    	         editor.putString("Height", obj.getString("height"));
	    		}
	    		
	    		// Birthday
	    		if (obj.has("birth")) {
	    			// "1985-07-23" splits into "1985", "07" and "23", and parseInt turns "07" into
	    			// 7 before GetAge gets the values. With fewer than three parts, the index
	    			// access throws into the catch below, and Age is not written.
	    			String[] token = obj.getString("birth").split("-");
	    			
	    			if (token.length > 0)
	    				editor.putString("BirthdayYear", token[0]);
	    			
	    			if (token.length > 1)
	    				editor.putString("BirthdayMonth", token[1]);
	    			
	    			if (token.length > 2)
	    				editor.putString("BirthdayDay", token[2]);
	    			
	    			// Calculate age
	    			editor.putString("Age",
	    					String.valueOf(ADSettingProfileActivity.GetAge(Integer.parseInt(token[0]), 
	    							Integer.parseInt(token[1]), 
	    							Integer.parseInt(token[2]))));
	    		}
	    		
	    		// Gender
	    		if (obj.has("gender")) 
	    		{
	    			// Only "1" maps to Male; any other value, including "0" or "", maps to Female.
	    			if (obj.getString("gender").equals("1"))
	    			{
	    				editor.putString("Gender", "Male");
	    			}
	    			else
	    			{
	    				editor.putString("Gender", "Female");
	    			}
	    		}
        }
        catch (Exception e)
        {
        }
        
        // The commit runs even when a field throws partway through, so the values put before the
        // exception are saved. Commit writes synchronously, before the broadcast.
        editor.commit();
	
        // Broadcast profile update
        Intent bc = new Intent(PROFILE_UPDATE_COMPLETED);
        // Sent after the commit so receivers read the new values.
        mAppContext.sendBroadcast(bc);
        
		// Photo
		if (obj.has("photo")) {
			String url = null;
	        try
	        {
	        	url = obj.getString("photo");
	        }
	        catch (Exception e)
	        {
	        	
	        }
	        
	        // BinaryHttpResponseHandler only accepts responses with one of these content types.
	        String[] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/jpeg;charset=UTF-8" };
	        mAsynHttpClient.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
	            @Override
	            public void onSuccess(byte[] fileData) 
	            {
	                File dir_path = PathUtil.getExternalPath();
	            	        
	                String filename = PHOTO_FILENAME;
	                // A fixed name, so each download overwrites the previous photo in the external
	                // path.
	                File path = new File(dir_path, filename + ".jpg");
	                
		            try
		            {
		            	OutputStream out = new FileOutputStream(path);
		            	out.write(fileData);
		            }
		            catch (Exception e)
		            {
		            	
		            }
		            
        	
	            	// Write a preference
			        SharedPreferences settings = mAppContext.getSharedPreferences("ProfileData", 0);
			        SharedPreferences.Editor editor = settings.edit();
			        
			        // The path is recorded even if the write threw, and PHOTO_DOWNLOAD_COMPLETED
			        // tells listeners to reload it.
			        editor.putString("PhotoPath", path.getAbsolutePath());
			        
			        editor.commit();
			        
			        
			        // Broadcast
			        Intent bc = new Intent(PHOTO_DOWNLOAD_COMPLETED);
			        mAppContext.sendBroadcast(bc);
	            }

	            @Override
	            public void onFailure(Throwable e, byte[] responseBody) 
	            {
	            }
	        });
		}
	}
	
	/**
	 * Does nothing when the session is not OPENED, and then the callback is never called. A null
	 * profile is sent as "{}".
	 */
	public void updateUserData(JSONObject profile, File photo, final ResponseCallback callback) {
		if (mSessionState == SessionState.OPENED) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("id", mUid);
			paramMap.put("loginKey", mSessionKey);
			paramMap.put("action", "user");
			paramMap.put("method", "update");
			
			if (profile != null) {
				paramMap.put("params", profile.toString());
			} else {
				paramMap.put("params", "{}");
			}
			
			RequestParams params = new RequestParams(paramMap);
			
			if (photo != null) {
				try {
					// Adds the photo as a file part. FileNotFoundException is ignored, so the
					// update is then sent without the photo.
					params.put("photo", photo);
				} catch (FileNotFoundException e) {
				}
			}
			
			mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					if (callback != null) {
						callback.call(mSelf, response);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					if (callback != null) {
						callback.call(mSelf, errorResponse);
					}
				}
			});
		}
	}

	/**
	 * No state check here: it posts the current id and key even when they are empty, and
	 * sportDatas must not be null.
	 */
	public void deleteSportData(JSONArray sportDatas, final ResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.put("id", mUid);
		params.put("loginKey", mSessionKey);
		params.put("action", "rundata");
		params.put("method", "delete");
		params.put("params", sportDatas.toString());

		mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (callback != null) {
					callback.call(mSelf, response);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if (callback != null) {
					callback.call(mSelf, errorResponse);
				}
			}
		});	
	}
	
	/**
	 * Both overloads send through the one static client, so callers outside this class share its
	 * connection handling.
	 */
	public void post(String url, RequestParams param, AsyncHttpResponseHandler handler) {
		mAsynHttpClient.post(url, param, handler);
	}

	public void post(String url, RequestParams param, JsonHttpResponseHandler handler) {
		mAsynHttpClient.post(url, param, handler);
	};
}
