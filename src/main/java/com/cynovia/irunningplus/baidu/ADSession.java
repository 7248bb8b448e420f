/*
 * Keeps one login session for a remote sports-data service and sends the account's user and
 * run-data requests over a single shared async HTTP client. Login methods post credentials, and
 * LoginHttpResponseHandler copies the returned id and loginKey into fields and SharedPreferences,
 * moving mSessionState to OPENED. The constructor reloads that pair, so a saved login survives
 * restarts. Data methods first run guard helpers, each of which answers the callback itself with a
 * synthesized JSON object and stops the request. NormalHttpResponseHandler watches replies for an
 * expired login key and clears the saved pair.
 */
package com.cynovia.irunningplus.baidu;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynovia.irunningplus.adapi.SessionState;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSession
{
    /**
     * Endpoint for every "action"/"method" style request below; only the Facebook and Google
     * logins use other URLs.
     */
    public static final String   BaseUrl = ServerAddress.of("https://sportsync.example/api/svs");
    /**
     * Singleton created lazily by sharedSession and kept for the process lifetime.
     */
    private static ADSession     SHARED_SESSION_INSTANCE = null;

    /**
     * Static, so every request from this class goes through the same client instance.
     */
    private static AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();
    private String               mUid = "";
    private String               mSessionKey = "";
    private SharedPreferences    mPreference = null;
    /**
     * The instance handed to every ResponseCallback, including from inner and anonymous handlers.
     */
    private ADSession            mSelf = this;
    /**
     * Starts as CREATED and becomes OPENED in the constructor when both keys were saved earlier.
     */
    private SessionState       mSessionState = SessionState.CREATED;
    private Context              mContext = null;

    public interface ResponseCallback {
        public void call(ADSession session, JSONObject msg);
    };

    /**
     * Response handler for data requests: passes the reply through unchanged, but first checks it
     * for an expired login key.
     */
    private class NormalHttpResponseHandler extends JsonHttpResponseHandler {
        private ResponseCallback     mResponseCallback = null;

        public NormalHttpResponseHandler(ResponseCallback callback) {
            mResponseCallback = callback;
        }

        @Override
        public void onSuccess(JSONObject msg) {
            // A reply without a "message" key makes getString throw; the exception is printed and
            // the callback still runs.
            if (msg != null) {
                try {
                    String s = msg.getString("message");
                    // Case-insensitive match, so "LoginKey Expired" also clears the stored id and
                    // key and marks the session EXPIRED before the caller sees the reply.
                    if (s != null && s.equalsIgnoreCase("loginkey expired")) {
                        resetSessionData();
                        mSessionState = SessionState.EXPIRED;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mResponseCallback != null) {
                mResponseCallback.call(mSelf, msg);
            }
        }

        @Override
        public void onFailure(Throwable error, JSONObject jobj) {
            if (mResponseCallback != null) {
                mResponseCallback.call(mSelf, jobj);
            }
        }
    };

    /**
     * Response handler for all three login requests; it updates the session state before the
     * caller's callback runs, so the callback can read getSessionState.
     */
    private class LoginHttpResponseHandler extends JsonHttpResponseHandler {
        private ResponseCallback     mResponseCallback = null;

        public LoginHttpResponseHandler(ResponseCallback callback) {
            mResponseCallback = callback;
        }

        @Override
        public void onSuccess(JSONObject json) {
            handleLoginResponse(json);
            if (mResponseCallback != null) {
                mResponseCallback.call(mSelf, json);
            }
        }

        @Override
        public void onFailure(Throwable error, JSONObject jobj) {
            // Any transport or HTTP failure counts as a failed login; the stored id and key are
            // left as they were.
            mSessionState = SessionState.CLOSED_LOGIN_FAILED;
            if (mResponseCallback != null) {
                mResponseCallback.call(mSelf, jobj);
            }
        }
    };

    private ADSession(Context context) {
        mContext = context;
        // Private preference file that holds the "mUid" and "mSessionKey" entries.
        final String preferenceName = "2131165226comappdeviceadapipreference";
        mPreference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        loadSessionData();
    }

    /**
     * The context passed on the first call is the one kept for preferences and connectivity
     * checks; later callers get the same instance whatever context they pass.
     */
    public static ADSession sharedSession(Context context) {
        synchronized (context) {
            if (SHARED_SESSION_INSTANCE == null) {
                SHARED_SESSION_INSTANCE = new ADSession(context);
            }
        }
        return SHARED_SESSION_INSTANCE;
    }

    /**
     * Only promotes the state: with an empty id or key, mSessionState keeps whatever value it had.
     */
    private void loadSessionData() {
        mUid = mPreference.getString("mUid", "");
        mSessionKey = mPreference.getString("mSessionKey", "");
        if (
                mUid != null && mUid.length() > 0 && 
                mSessionKey != null && mSessionKey.length() > 0) {
            mSessionState = SessionState.OPENED;
        }
    }

    @SuppressLint("NewApi")
    private void saveSessionData() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString("mUid", mUid);
        editor.putString("mSessionKey", mSessionKey);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Writes empty strings rather than removing entries, so a later loadSessionData reads them as
     * "not logged in".
     */
    private void resetSessionData() {
        mUid = "";
        mSessionKey = "";
        mSessionState = SessionState.CREATED;
        saveSessionData();
    }

    public SessionState getSessionState() {
        return mSessionState;
    }

    /**
     * False when there is no context, no ConnectivityManager, or no connected active network.
     */
    public boolean isConnectionAvailable() {
        boolean result = false;
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)(mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if  (networkInfo != null && networkInfo.isConnected()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Expects a body like {"success":true,"result":{"id":...,"loginKey":...}}; success false or a
     * null result marks the login failed.
     */
    private void handleLoginResponse(JSONObject json) {
        try {
            boolean success = json.getBoolean("success");
            if (success) {
                JSONObject jresult = json.getJSONObject("result");
                if (jresult != null) {
                    mUid = jresult.getString("id");
                    mSessionKey = jresult.getString("loginKey");
                    // Both values must be non-empty before they are saved and the session opened.
                    if (mUid != null && mUid.length() > 0 && 
                            mSessionKey != null && mSessionKey.length() > 0) {
                        // login success;
                        saveSessionData();
                        mSessionState = SessionState.OPENED;
                    } else {
                        // Otherwise the fields are restored from preferences, which undoes the
                        // partial values just read and returns without marking the login failed.
                        loadSessionData();
                    }
                    return;
                }
            }
            mSessionState = SessionState.CLOSED_LOGIN_FAILED;
        } catch (JSONException e) {
        }
    }

    /**
     * Returns true and answers the callback with success true and no network request when a
     * session is already open; callers negate it to continue.
     */
    private boolean ifAlreadyLogged(ResponseCallback callback) {
        boolean result = (mSessionState == SessionState.OPENED);
        if (result) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("success", true);
                jobj.put("message", "already logged.");
            } catch (JSONException e) {
            }
            callback.call(mSelf, jobj);
        }
        return result;
    }

    /**
     * Rejects a null or empty account or password with a success-false reply; returns true when
     * both are present.
     */
    private boolean isReadyForiConsolelogin(String account, String password, ResponseCallback callback) {
        boolean result = true;
        if (
               account == null || account.length() <= 0 ||
               password == null || password.length() <= 0 ) {
            result = false;
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("success", false);
                jobj.put("message", "Account and Password should not be empty.");
            } catch (JSONException e) {
            }
            callback.call(mSelf, jobj);
        }
        return result;
    }


    /**
     * The guards short-circuit left to right, so the callback receives at most one synthesized
     * reply: empty credentials, then "already logged", then no connection.
     */
    public void trySilenceLogin(String account, String password, ResponseCallback callback) {
        if (isReadyForiConsolelogin(account, password, callback) && !ifAlreadyLogged(callback) && checkConnectionAvailable(callback) ) {
            RequestParams params = new RequestParams();
            params.put("action", "login");
            params.put("method", "login");
            params.put("email", account);
            params.put("pswd", password);
            mAsynHttpClient.post(BaseUrl, params, new LoginHttpResponseHandler(callback));
        }
    }

    /**
     * No credential check here: uid and token are posted as given once the session is not open and
     * a network is up.
     */
    public void tryFacebookLogin(String uid, String token, ResponseCallback callback) {
        if (!ifAlreadyLogged(callback) && checkConnectionAvailable(callback) ) {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("token", token);
            mAsynHttpClient.post(ServerAddress.of("https://sportsync.example/api/login/fblogin"), params, new LoginHttpResponseHandler(callback));
        }
    }

    public void tryGoogleLogin(String token, ResponseCallback callback){
        if(!ifAlreadyLogged(callback) && checkConnectionAvailable(callback)){
            RequestParams params = new RequestParams();
            params.put("token", token);
            mAsynHttpClient.post(ServerAddress.of("https://sportsync.example/api/login/gologin"), params, new LoginHttpResponseHandler(callback));
        }
    }

    /**
     * Unlike ifAlreadyLogged, this tolerates a null callback and then just returns false.
     */
    private boolean checkConnectionAvailable(ResponseCallback callback) {
        boolean result = false;
        if (!isConnectionAvailable()) {
            if (callback != null) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("success", false);
                    jobj.put("message", "Connection is unavailable.");
                } catch (JSONException e) {
                }
                callback.call(mSelf, jobj);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true (stop) only when the session is not OPENED and a callback exists to notify;
     * with a null callback it returns false and the request proceeds.
     */
    private boolean ifResponseCallbackSessionNotOpen(ResponseCallback callback) {
        boolean result = false;
        if (mSessionState != SessionState.OPENED && callback != null) {
            result = true;
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("success", false);
                jobj.put("message", "not login.");
            } catch (JSONException e) {
            }
            callback.call(mSelf, jobj);
        }
        return result;
    }

    /**
     * The stored id and key identify which login to end on the server.
     */
    public void logout(final ResponseCallback callback) {
        if (!ifResponseCallbackSessionNotOpen(callback) && checkConnectionAvailable(callback)) {
            RequestParams params = new RequestParams();
            params.put("action", "user");
            params.put("method", "logout");

            params.put("id", mUid);
            params.put("loginKey", mSessionKey);
            mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jobj){
                    // Local data is cleared whether or not the server answers; reset sets CREATED,
                    // so CLOSED is assigned afterwards to override it.
                    resetSessionData();
                    mSessionState = SessionState.CLOSED;
                    if (callback != null) {
                        callback.call(mSelf, jobj);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject jobj){
                    resetSessionData();
                    mSessionState = SessionState.CLOSED;
                    if (callback != null) {
                        callback.call(mSelf, jobj);
                    }
                }
            });
        }
    }

    /**
     * jobj is serialized into the "params" field; the photo, if present, makes this a multipart
     * upload.
     */
    public void updateUserData(JSONObject jobj, File photo, final ResponseCallback callback) {
        if (!ifResponseCallbackSessionNotOpen(callback) && checkConnectionAvailable(callback)) {
            RequestParams params = new RequestParams();
            params.put("id", mUid);
            params.put("loginKey", mSessionKey);
            params.put("action", "user");
            params.put("method", "update");
            params.put("params", jobj.toString());
            if (photo != null && photo.exists()) {
                try {
                    // If the file vanishes after the exists check, the exception is swallowed and
                    // the update is sent without the photo.
                    params.put("photo", photo);
                } catch (FileNotFoundException e) {
                }
            }
            mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jobj){
                    System.out.println("Success" + jobj);
                    if (callback != null) {
                        callback.call(mSelf, jobj);
                    }
                }
                @Override
                public void onFailure(Throwable throwable, JSONObject jobj){
                    System.out.println("onFailure" + jobj);
                    if (callback != null) {
                        callback.call(mSelf, jobj);
                    }
                }
            });
        }
    }
    
    /**
     * Requests the logged-in user's own record via params {"kind":"one"}.
     */
    public void getUserData(ResponseCallback callback) {
        if (!ifResponseCallbackSessionNotOpen(callback) && checkConnectionAvailable(callback)) {
            RequestParams params = new RequestParams();
            params.put("id", mUid);
            params.put("loginKey", mSessionKey);
            params.put("action", "user");
            params.put("method", "select");
            
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("kind", "one");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("params", jobj.toString());
            mAsynHttpClient.post(BaseUrl, params, new NormalHttpResponseHandler(callback));
        }
    }

    /**
     * The array is sent as its JSON text in the "params" field, so its element format is up to the
     * server.
     */
    public void pushSportData(JSONArray jarray, ResponseCallback callback) {
        if (!ifResponseCallbackSessionNotOpen(callback) && checkConnectionAvailable(callback)) {
            RequestParams params = new RequestParams();
            params.put("id", mUid);
            params.put("loginKey", mSessionKey);
            params.put("action", "rundata");
            params.put("method", "insert");
            params.put("params", jarray.toString());
            mAsynHttpClient.post(BaseUrl, params, new NormalHttpResponseHandler(callback));
        }
    }

    /**
     * Builds a {"kind":"condition"} query; each filter is added only when set, and leaving one out
     * is left to the server to interpret.
     */
    public void pulllSportData(
                    String appName, 
                    int nowPage, 
                    int pageSize,
                    Date createTime,
                    ResponseCallback callback) {
        if (!ifResponseCallbackSessionNotOpen(callback) && checkConnectionAvailable(callback)) {
            RequestParams params = new RequestParams();
            params.put("id", mUid);
            params.put("loginKey", mSessionKey);
            params.put("action", "rundata");
            params.put("method", "select");
            
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("kind", "condition");

                if (appName != null && appName.length() > 0) {
                    jobj.put("app", appName);
                }

                // Zero is a valid page number here, while pageSize must be at least 1; a negative
                // nowPage or a pageSize of 0 omits the field.
                if (nowPage >= 0) {
                    jobj.put("nowPage", nowPage);
                }

                if (pageSize > 0) {
                    jobj.put("pageSize", pageSize);
                }

                if (createTime != null) {
                    // Formats in GMT regardless of device time zone, so a Date for epoch
                    // millisecond 0 becomes "1970-01-01 00:00:00".
                    SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    simpleDF.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String dateString = simpleDF.format(createTime);
                    jobj.put("createTime_s", dateString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("params", jobj.toString());
            mAsynHttpClient.post(BaseUrl, params, new NormalHttpResponseHandler(callback));
        }
    }

    /**
     * Posts straight away with the current id and key, without the session-state or connectivity
     * guards the other data calls run first.
     */
    public void deleteSportData(JSONArray jarray, final ResponseCallback callback) {
        RequestParams params = new RequestParams();

        params.put("id", mUid);
        params.put("loginKey", mSessionKey);
        params.put("action", "rundata");
        params.put("method", "delete");
        params.put("params", jarray.toString());
        mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jobj){
                if (callback != null) {
                    callback.call(mSelf, jobj);
                }
            }
            @Override
            public void onFailure(Throwable throwable, JSONObject jobj) {
                if (callback != null) {
                    callback.call(mSelf, jobj);
                }
            }
        });
    }

    /**
     * Raw pass-through on the shared client: no id, loginKey or guard checks are added.
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mAsynHttpClient.post(url, params, responseHandler);
    }

    /**
     * Same as the overload above; this one is picked at compile time when the handler's static
     * type is JsonHttpResponseHandler.
     */
    public void post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        mAsynHttpClient.post(url, params, responseHandler);
    }
}
