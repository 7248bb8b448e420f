/*
 * Asks the server to reset the password for an email address, posting through the Session built on
 * the application context. Success and failure both go to the same callback with the received
 * JSON, so the callback must read the JSON itself to tell the two cases apart. A null callback
 * makes the request fire with its result discarded.
 */
package com.cynovia.irunningplus.adapi;

import com.cynovia.irunningplus.utils.ServerAddress;
import com.cynovia.irunningplus.ADApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPassword {
	public static void request(String email, final Session.ResponseCallback callback){
		HashMap<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("action", "login");
        paramMap.put("method", "reSetPassword");
        
        paramMap.put("email", email);
        // autoreset is sent as the string "false", not as a boolean.
        paramMap.put("autoreset","false");
        
        RequestParams params = new RequestParams(paramMap);
        final Session session = Session.sharedSession(ADApplication.getAppContext());
        session.post(ServerAddress.of("https://workout-sync.example/svc/svs"), params, new JsonHttpResponseHandler() {    
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if (callback != null){
					callback.call(session, errorResponse);
				}
			}
        	
			@Override
			public void onSuccess(JSONObject response) {
				if (callback != null){
					callback.call(session, response);
				}
			}  
        });
	}
}
