/*
 * Uploads local workouts that are not yet committed to the server. push starts mPushRunnable on a
 * new thread. The runnable reads the rows from getNonCommitRows, turns each into a JSON sport
 * record and posts them all as one rundata insert through the shared Session. On a success
 * response updateAllRows is called and the pull date is set to now, so the next pull is skipped
 * for 10 minutes. A failure or an error response leaves the database and the pull date as they
 * were.
 */
package com.cynovia.irunningplus.adapi;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushWorkoutToIConsole {
	private static PushWorkoutToIConsole SHARED_INSTANCE = null;
	
	Context mContext = null;
	
	public PushWorkoutToIConsole(Context context){
		mContext = context;
	}
	
	/**
	 * The instance is created lazily, and the first caller's context is kept; later contexts only
	 * serve as the lock object.
	 */
	public static PushWorkoutToIConsole sharedSession(Context context){
		synchronized (context) {
            if (SHARED_INSTANCE == null) {
            	SHARED_INSTANCE = new PushWorkoutToIConsole(context);
            }
        }
        return SHARED_INSTANCE;
	}
	
	public synchronized void push() {
		// synchronized covers only the thread start; the upload runs on the new thread after push
		// returns.
		Thread thread = new Thread(mPushRunnable);
		thread.start();
	}
	
	private Runnable	mPushRunnable	= new Runnable() {
											public void run() {
												Session session = Session.sharedSession(mContext);
												session.getPreference();
												
												ADDatabaseAdapter adapter = new ADDatabaseAdapter(mContext);
												adapter.open();

												Cursor cursor = adapter.getNonCommitRows();
												JSONArray data_array = new JSONArray();
												while (cursor.moveToNext()) {
													cursor.getInt(cursor.getColumnIndexOrThrow("uploaded"));
													cursor.getString(cursor.getColumnIndexOrThrow("machine_type"));
													// The date and start time columns are joined, e.g.
													// "2014/03/05" and "07:30" give "2014/03/05 07:30".
													String start_time = cursor.getString(cursor.getColumnIndexOrThrow("date")) + " " + cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
													String min = cursor.getString(cursor.getColumnIndexOrThrow("time_minute"));
													String sec = cursor.getString(cursor.getColumnIndexOrThrow("time_second"));

													int duration = 0;
													try {
														// Minutes "62" and seconds "5" give 3725; a
														// non-numeric part leaves the duration at 0.
														duration = Integer.parseInt(min)
																* 60
																+ Integer.parseInt(sec);
													} catch (Exception e) {
													}

													float distaince = cursor.getFloat(cursor.getColumnIndexOrThrow("distance"));
													// Calories are read as an int and held as a float,
													// so the value is sent as e.g. "250.0".
													float calories = cursor.getInt(cursor.getColumnIndexOrThrow("calories"));
													float avg_spd = cursor.getFloat(cursor.getColumnIndexOrThrow("avg_speed"));

													JSONObject sportdata = new JSONObject();
													try {
														// %02x gives two hex digits, e.g. 10 becomes "0a"; a
														// value that %x cannot format throws an
														// IllegalArgumentException subclass, which is caught
														// below and skips the row.
														String ClientID = String.format("%02x", ADFunction.getClientIdType());
														String MeterID = String.format("%02x", ADFunction.getMeterIDType());
														sportdata.put("app", mContext.getString(R.string.app_name));

														// Every record is sent with mType "Treadmill",
														// whatever the machine_type column holds.
														sportdata.put("mType", "Treadmill");
														
														// "2014/03/05 07:30" becomes "2014-03-05 07:30:00",
														// the yyyy-MM-dd HH:mm:ss form that the pull parses.
														sportdata.put("startTime", start_time.trim().replace("/", "-") + ":00");
														
														
														sportdata.put("durationSecond", String.valueOf(duration));
														sportdata.put("distance", String.valueOf(distaince));
														sportdata.put("calories", String.valueOf(calories));
														sportdata.put("avgSpeed", String.valueOf(avg_spd));
														sportdata.put("ClientID",ClientID);
														sportdata.put("MeterID",MeterID);
														sportdata.put("iApp", "3");
														
														data_array.put(sportdata);
													} catch (IllegalArgumentException e) {
														continue;

													} catch (JSONException e) {
														continue;
													}
												}
												cursor.close();

												adapter.close();
												
												HashMap<String, String> paramMap = new HashMap<String, String>();

												paramMap.put("id", session.getUid());
												paramMap.put("loginKey", session.getSessionKey());
												paramMap.put("action", "rundata");
												paramMap.put("method", "insert");
												// All rows go in one request; an empty array is
												// still posted when nothing is pending.
												paramMap.put("params", data_array.toString());
												
												RequestParams params = new RequestParams(paramMap);
												Session.sharedSession(mContext.getApplicationContext()).post(
														ServerAddress.of("https://workout-sync.example/svc/svs"), params,
														new JsonHttpResponseHandler() {
															@Override
															public void onSuccess(JSONObject response) {
																try {
																	boolean success = response.getBoolean("success");
																	if (success == true) {
																		ADDatabaseAdapter adapter = new ADDatabaseAdapter(mContext);
																		adapter.open();
																		adapter.updateAllRows();
																		adapter.close();
																		//success, update database also update the pull time.
																		SimpleDateFormat full_sdf = new SimpleDateFormat(
																				"yyyy-MM-dd HH:mm:ss");
																		
																		Preference preference = new Preference(mContext);
																		// A pull date of now means the pull's 10-minute age
																		// check fails until 10 minutes have passed.
																		preference.setPullDate(full_sdf.format(new Date()));

																	}

																} catch (SQLException e) {

																} catch (JSONException e) {

																}
															}

															// A failure is ignored, so the rows stay as they
															// were for the next push.
															@Override
															public void onFailure(Throwable e,
																	JSONObject errorResponse) {

															}
				});
	}
};
}
