/*
 * Sends a sign-up request with the given profile JSON and an optional photo file as request
 * parameters. The request goes through one static AsyncHttpClient shared by all instances, and the
 * caller's handler receives the response directly. Unlike the Session-based requests in this
 * package, no user id or login key is attached.
 */
package com.cynovia.irunningplus.adapi;

import com.cynovia.irunningplus.utils.ServerAddress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class Register {
    private static AsyncHttpClient mAsynHttpClient       = new AsyncHttpClient();
    private Register               mSelf                 = null;
	
	
	public Register(){
		mSelf = this;
	}
	
	public void apply(JSONObject profile, File photo, 
			          final JsonHttpResponseHandler handler){
		
		HashMap<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("action", "login");
        paramMap.put("method", "singup");
       
        RequestParams params = new RequestParams(paramMap);
        if (photo != null){
            try {
				// A photo file that cannot be opened is dropped without notice, and the request is
				// still sent without it.
				params.put("photo", photo);
			} catch (FileNotFoundException e) {
				
			}
        }
        // The profile is sent as its JSON text under "params", next to the fixed action and
        // method.
        params.put("params", profile.toString());
        
        mAsynHttpClient.post(ServerAddress.of("https://workout-sync.example/svc/svs"), params, handler);
	}
}
