/*
 * Deletes workouts on the server by their start times and then rebuilds the local data from the
 * server. delete stores the start times and the callback in shared fields and posts
 * mDeleteRunnable on a Handler. The runnable builds a JSON array of app/startTime objects and
 * passes it to Session.deleteSportData. When a non-null response arrives, the local table is
 * dropped, the pull date is reset and a fresh pull is started before the callback fires. Because
 * the fields are reused, a second delete before the runnable runs replaces the first call's items
 * and callback.
 */
package com.cynovia.irunningplus.adapi;

import android.content.Context;
import android.os.Handler;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDeleteWorkout {
	private static ADDeleteWorkout SHARED_INSTANCE = null;
	
	private List<String>	mDeleteItems			= new ArrayList<String>();
	private Session.ResponseCallback mCallback      = null;

	Context mContext = null;
	
	public ADDeleteWorkout(Context context){
		mContext = context;
	}
	
	/**
	 * The instance is created lazily, so the context of the first caller is kept for all later
	 * calls; later contexts only serve as the lock object.
	 */
	public static ADDeleteWorkout sharedSession(Context context){
		synchronized (context) {
			if (SHARED_INSTANCE == null) {
				SHARED_INSTANCE = new ADDeleteWorkout(context);
			}
        }
        return SHARED_INSTANCE;
	}
	
	
	public synchronized void delete(Collection<String> startTimes, Session.ResponseCallback callback){
		mCallback = callback;
		mDeleteItems.clear();
		mDeleteItems.addAll(startTimes);
		
		// new Handler() binds to the calling thread's Looper, so delete must be called on a thread
		// that has one; the runnable runs later on that thread, not inside delete.
		Handler handler = new Handler();
		handler.post(mDeleteRunnable);
	}
	
	
    private Runnable	mDeleteRunnable		= new Runnable() {
    	public void run() {
			String appName = mContext.getString(R.string.app_name);
			
			JSONArray sportDatas = new JSONArray();
			for (String item : mDeleteItems) {
				JSONObject sportData = new JSONObject();
				try {
					sportData.put("app", appName);
					// Slashes become dashes, e.g. "2014/03/05 07:30" is sent as "2014-03-05
					// 07:30".
					sportData.put("startTime", item.replace("/", "-"));

					sportDatas.put(sportData);
				} catch (JSONException e) {
					// An item whose put fails is skipped, and the remaining items are still sent.
					continue;
				}
			}
			// With nothing to send, no request is made; the callback gets success true and, as
			// message, the string resource id as an int, not its text.
			if (sportDatas.length() == 0) {
				if (mCallback != null) {
					JSONObject object = new JSONObject();
					try {
						object.put("success", true);
						object.put("message", R.string.no_items_selected_);
					} catch (JSONException e) {

					}
					mCallback.call(Session.sharedSession(mContext), object);
				}
			} else {

				Session.sharedSession(mContext).deleteSportData(sportDatas,
						new Session.ResponseCallback() {
							@Override
							public void call(Session session, JSONObject response) {
								// A null response leaves local data untouched and the callback
								// still receives it.
								if (response != null) {

									try {
										ADDatabaseAdapter adapter = new ADDatabaseAdapter(
												mContext);
										adapter.open();
										adapter.dropAllDatas();
										adapter.close();

										Preference preference = new Preference(mContext);
										// PullWorkoutFromIConsole compares now with this date
										// against 600000 ms, so the pull started below passes its
										// age check, unless another pull's marker is younger than
										// 10 minutes.
										preference.setPullDate("2013-01-01 00:00:00");

										PullWorkoutFromIConsole pullWorkout = new PullWorkoutFromIConsole(ADApplication.getAppContext());
										pullWorkout.pull();
										
										// On success the callback fires here; a failure response
										// still drops local data and starts a pull first.
										boolean success = response.getBoolean("success");
										if (success && mCallback != null) {
											mCallback.call(session, response);
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								// Reached for a null response, a response whose success is false
								// or a JSON error; the callback receives the response unchanged.
								if (mCallback != null) {
									mCallback.call(session, response);
								}

							}
						});
			}
		}
};

}
