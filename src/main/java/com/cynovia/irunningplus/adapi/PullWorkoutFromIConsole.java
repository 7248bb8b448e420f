/*
 * Downloads workouts created since the stored pull date and inserts them into the local sport data
 * table. pull checks the network, the age of the pull date and the static mImAlreadWorking marker,
 * then runs mPullRunnable on a new thread. The runnable posts a rundata select request through the
 * shared Session, and the response handler turns each element into a local row marked as uploaded.
 * The normal exit and each catch of onSuccess end the transaction, close the adapter, broadcast
 * PullWorkoutCompletedNotification and clear the marker, while onFailure only clears the marker.
 */
package com.cynovia.irunningplus.adapi;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullWorkoutFromIConsole {
	/**
	 * Action of the broadcast sent when onSuccess finishes, whether or not any rows were stored.
	 */
	public static final String PullWorkoutCompletedNotification = "__Pull_Workout_Completed_Notification__";
	
	/**
	 * Static, so shared by all instances: the start time of the running pull, or null when idle. A
	 * marker older than 10 minutes counts as stale, so a pull that never reports back does not
	 * block later pulls for good.
	 */
	public static Date mImAlreadWorking = null;
	
	Context mContext = null;
	
	public PullWorkoutFromIConsole(Context context){
		mContext = context;
	}
	
	public synchronized void pull() {
		if (ADApplication.isNetworkAvailable()){
			SimpleDateFormat full_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Session session = Session.sharedSession(mContext);
			Preference pref = session.getPreference();
			Date date;
			try {
				date = full_sdf.parse(pref.getPullDate());
			} catch (ParseException e) {
				// Falling back to now makes the age check below fail; an unparsable date gives a
				// difference near 0 ms and no pull.
				date = new Date();
			}
			long pull_time = date.getTime();
			long curr_time = System.currentTimeMillis();

			// 600000 ms is 10 minutes; with a pull date of 12:00:00, a call at 12:09:00 gives
			// 540000 and is skipped, while one at 12:11:00 gives 660000 and continues.
			if (curr_time - pull_time > 600000) { // difference more than 10
													// minute?
				boolean b_should_send_another_slave = false;
				if (PullWorkoutFromIConsole.mImAlreadWorking == null) {
					b_should_send_another_slave = true;
				} else {
					Calendar working = Calendar.getInstance();

					working.setTime(PullWorkoutFromIConsole.mImAlreadWorking);

					long current_time_millis = System.currentTimeMillis();
					long working_time_millis = working.getTimeInMillis();

					if (current_time_millis - working_time_millis > 600000) { // more
																				// than
																				// 10
																				// minutes?
						b_should_send_another_slave = true;
					}
				}

				if (b_should_send_another_slave) {
					// The marker is set before the thread starts, so a later pull call sees it at
					// once.
					PullWorkoutFromIConsole.mImAlreadWorking = new Date();
					Thread thread = new Thread(mPullRunnable);
					thread.start();
				}

			}
		}	
	}
	
	
	 private Runnable	mPullRunnable		= new Runnable() {
			public void run() {
				Session session = Session.sharedSession(mContext);
				Preference pref = session.getPreference();

				JSONObject conditions = new JSONObject();
				try {
					conditions.put("kind", "condition");
					conditions.put("app", mContext.getString(R.string.app_name));
					conditions.put("nowPage", 0);
					// Only page 0, with up to 200 rows, is requested per pull.
					conditions.put("pageSize", 200); // get 200 rows
					conditions.put("createTime_s", pref.getPullDate());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				HashMap<String, String> paramMap = new HashMap<String, String>();

				paramMap.put("id", session.getUid());
				paramMap.put("loginKey", session.getSessionKey());
				paramMap.put("action", "rundata");
				paramMap.put("method", "select");
				paramMap.put("params", conditions.toString());
				
				RequestParams params = new RequestParams(paramMap);
				Session.sharedSession(mContext.getApplicationContext()).post(
						ServerAddress.of("https://workout-sync.example/svc/svs"), params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								SimpleDateFormat full_sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								SimpleDateFormat date_sdf = new SimpleDateFormat(
										"yyyy/MM/dd");
								SimpleDateFormat time_sdf = new SimpleDateFormat(
										"HH:mm");
								
								
								boolean b_success = false;
								ADDatabaseAdapter adapter = new ADDatabaseAdapter(mContext);
								SQLiteDatabase database = null;
								try {
									adapter.open();
									
									String msg = response.getString("message");
									// A "db no data" message clears the local table before success
									// is checked.
									if (msg != null && "db no data".equals(msg)) {
										adapter.dropAllDatas();
									}
									
									boolean success = response.getBoolean("success");
									if (success) {
										database = adapter.getDatabase();
										if (database != null) {
											// All inserts of the batch share one transaction;
											// endTransaction commits only if
											// setTransactionSuccessful was reached, otherwise the
											// inserts are rolled back.
											database.beginTransaction();
										}

										JSONObject result = response
												.getJSONObject("result");

										JSONArray elements = result
												.getJSONArray("elements");
										for (int i = 0; i < elements.length(); i++) {

											String lk = Session.sharedSession(mContext).getPreference().getLoginKey();
											// The login key is read again for each element; when
											// it is empty the loop stops, but rows already
											// inserted are still committed, since
											// setTransactionSuccessful follows the loop.
											if (lk != null && lk.length() != 0) {
												JSONObject obj = (JSONObject) elements.get(i);
												String raw_machine_type = obj.getString("mType");
												String raw_distance = obj.getString("distance");
												String raw_start_time = obj.getString("startTime");
												String raw_avg_speed = obj.getString("avgSpeed");
												String raw_druationSecond = obj.getString("durationSecond");
												String raw_calories = obj.getString("calories");
												int seconds = 0;
												float avg_speed = 0.0f;
												int calories = 0;
												float distance = 0.0f;
												// A bad number leaves its field and every later one
												// in this order at zero; a non-numeric avgSpeed
												// keeps avg_speed, calories and distance at 0, while
												// seconds stays parsed.
												try {
													seconds = Integer.parseInt(raw_druationSecond);
													avg_speed = Float.parseFloat(raw_avg_speed);
													calories = (int) Float.parseFloat(raw_calories);
													distance = Float.parseFloat(raw_distance);
												} catch (NumberFormatException e) {
												}
												// For durationSecond "3725", min is "62" and sec is
												// "5".
												String min = String.valueOf(seconds / 60);
												String sec = String.valueOf(seconds % 60);
												Date full_start_date;
												try {
													full_start_date = full_sdf.parse(raw_start_time);
												} catch (ParseException e) {
													full_start_date = new Date();
												}
												String start_date = date_sdf.format(full_start_date);
												String start_time = time_sdf.format(full_start_date);

												Calendar calendar = Calendar.getInstance();
												calendar.setTime(full_start_date);
												// The end time is the start plus the duration; a
												// start of 2014-03-05 07:30:00 plus 3725 s gives
												// "08:32".
												calendar.add(Calendar.SECOND, seconds);

												Date full_end_date = calendar.getTime();
												String end_time = time_sdf.format(full_end_date);


												// Rows are stored with a date such as "2014/03/05"
												// and times such as "07:30", the slash form that the
												// push and delete code turn back into dashes.
												long row = adapter.createSportData(raw_machine_type,start_date,start_time,end_time,min,sec,distance,calories,avg_speed);
												// A pulled row is already in the cloud: it is not pushed again.
												database.execSQL("update sportdata set uploaded=1 where id=?", new Object[] { row });
											} else {
												// logged out meanwhile: stop importing
												break;
											}
										}

										database.setTransactionSuccessful();
										b_success = true;
									}

								} catch (android.database.SQLException e) {
									if (database != null) {
										database.endTransaction();
									}
									adapter.close();
									if (b_success){
										Preference pref = new Preference(mContext);
										
										// The pull date moves to now only after all rows of a
										// successful response were committed.
										pref.setPullDate(full_sdf.format(new Date()));
									}
									Intent bc = new Intent(
											PullWorkoutCompletedNotification);
									mContext.sendBroadcast(bc);
									
									PullWorkoutFromIConsole.mImAlreadWorking = null;
									
									return;
								} catch (JSONException e) {
									if (database != null) {
										database.endTransaction();
									}
									adapter.close();
									
									if (b_success){
										Preference pref = new Preference(mContext);
										
										pref.setPullDate(full_sdf.format(new Date()));
									}
									Intent bc = new Intent(
											PullWorkoutCompletedNotification);
									mContext.sendBroadcast(bc);
									
									PullWorkoutFromIConsole.mImAlreadWorking = null;
									return;
								} catch (Exception e){
									if (database != null){
										database.endTransaction();
									}
									adapter.close();
									
									if (b_success){
										Preference pref = new Preference(mContext);
										
										pref.setPullDate(full_sdf.format(new Date()));
									}
									Intent bc = new Intent(PullWorkoutCompletedNotification);
									mContext.sendBroadcast(bc);
									
									PullWorkoutFromIConsole.mImAlreadWorking = null;
									return;
								} catch (Throwable e){
									if (database != null){
										database.endTransaction();
									}
									adapter.close();
									
									if (b_success){
										Preference pref = new Preference(mContext);
										
										pref.setPullDate(full_sdf.format(new Date()));
									}
									Intent bc = new Intent(PullWorkoutCompletedNotification);
									mContext.sendBroadcast(bc);
									
									PullWorkoutFromIConsole.mImAlreadWorking = null;
									throw e;
								}

								// Normal exit: the transaction commits here if it was marked
								// successful.
								if (database != null) {
									database.endTransaction();
								}
								adapter.close();

								if (b_success){
									Preference pref = new Preference(mContext);
									pref.setPullDate(full_sdf.format(new Date()));
								}
								Intent bc = new Intent(PullWorkoutCompletedNotification);
								mContext.sendBroadcast(bc);
								
								PullWorkoutFromIConsole.mImAlreadWorking = null;
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								// On an HTTP failure only the marker is cleared: nothing is
								// broadcast and the pull date stays the same, so the next pull
								// call is not held back by the marker.
								PullWorkoutFromIConsole.mImAlreadWorking = null;
							}
				});

				
			}
		};
}
