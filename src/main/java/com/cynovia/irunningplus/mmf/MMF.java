/*
 * Wraps the SDK's login and workout list calls for the app. getWorkouts chains two asynchronous
 * SDK calls: first the activity types, so toMMFWorkout can name each workout's type, then the
 * workout list. Every SDK workout is converted into an MMFWorkout, copying only the fields that
 * are present. The result always reaches the listener through the main looper.
 */
package com.cynovia.irunningplus.mmf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkActivityManager;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutList;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The platform account of the app, through the bundled SDK: auth() links it, getWorkouts() lists
 * its workouts as MMFWorkout rows (distance in km, speed in km/h, pace in min/km).
 */
public class MMF {

	/**
	 * The request code handed to the SDK's login call.
	 */
	private static final int REQUEST_OAUTH = 1;

	/**
	 * Must be an Activity for auth() to do anything; getWorkouts does not use it.
	 */
	Context mContext = null;

	public MMF(Context context) {
		mContext = context;
	}

	/**
	 * Starts the SDK's login screen when no platform user is linked and an Activity can start it.
	 */
	public void auth() {
		if (!Mmdk.isUserLoggedIn() && mContext instanceof Activity) {
			Mmdk.loginUser(REQUEST_OAUTH, (Activity) mContext);
		}
	}

	public interface OnGetWorkoutsRequestCompletedListener {
		public void onGetWorkoutsRequestCompleted(List<MMFWorkout> listWorkout);
	}

	/**
	 * Loads the activity types (for the type names), then the first page of workouts. The
	 * listener gets the list on the UI thread, empty when the call fails.
	 */
	public void getWorkouts(final OnGetWorkoutsRequestCompletedListener listener) {
		final MmdkWorkoutManager manager = Mmdk.getFactory().getWorkoutManager();
		manager.updatActivities(new MmdkActivityManager.MmdkActivityMapCallback() {
			@Override
			public void onCallback(Boolean result, MmdkError error) {
				manager.getWorkoutList(manager.getWorkoutSearch(), new MmdkWorkoutManager.MmdkWorkoutListCallback() {
					@Override
					public void onCallback(MmdkWorkoutList result, MmdkError error) {
						final List<MMFWorkout> list = new ArrayList<MMFWorkout>();
						// A null result or a null workout list yields an empty list, and the
						// listener is still called.
						if (result != null && result.getWorkoutsList() != null) {
							for (MmdkWorkout workout : result.getWorkoutsList()) {
								list.add(toMMFWorkout(manager, workout));
							}
						}
						// Delivery is posted to the main looper, so the listener runs on the UI
						// thread whatever thread the SDK calls back on.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onGetWorkoutsRequestCompleted(list);
							}
						});
					}
				});
			}
		});
	}

	private MMFWorkout toMMFWorkout(MmdkWorkoutManager manager, MmdkWorkout workout) {
		MMFWorkout item = new MMFWorkout();
		// Without a type id, none of the type fields are set.
		if (workout.getActivityTypeId() != null) {
			item.setWorkout_type_id(String.valueOf(workout.getActivityTypeId()));
			try {
				MmdkActivity activity = manager.getActivity(workout.getActivityTypeId());
				if (activity != null) {
					item.setWorkout_type_name(activity.getName());
					if (activity.getParentActivityId() != null) {
						item.setParent_workout_type_id(String.valueOf(activity.getParentActivityId()));
					}
				}
			} catch (Exception e) {
				// no activity types: the row shows no type name
			}
		}
		if (workout.getStartTime() != null) {
			// The formatter is built with the device's default time zone and locale, so these
			// strings follow the phone's settings.
			item.setWorkout_date(format("yyyy-MM-dd", workout.getStartTime()));
			item.setWorkout_start_time(format("HH:mm", workout.getStartTime()));
		}
		if (workout.getEndTime() != null) {
			item.setWorkout_end_time(format("HH:mm", workout.getEndTime()));
		}
		if (workout.getWorkoutName() != null) {
			item.setWorkout_description(workout.getWorkoutName());
		}
		if (workout.getUserId() != null) {
			item.setUser_id(String.valueOf(workout.getUserId()));
		}
		if (workout.getDistance() != null) {
			// Metres to km: 5230 m gives 5.23.
			item.setDistance((float) (workout.getDistance() / 1000.0));
		}
		if (workout.getCaloriesBurned() != null) {
			item.setCalories_burned(workout.getCaloriesBurned());
		}
		if (workout.getTimeTaken() != null) {
			// The time taken is truncated to a whole number.
			item.setTime_taken(workout.getTimeTaken().intValue());
		}
		// Speed comes in m/h and pace in min/m.
		if (workout.getAvgSpeed() != null) {
			// Example: 10000 m/h gives 10 km/h.
			item.setAvg_speed((float) (workout.getAvgSpeed() / 1000.0));
		}
		if (workout.getAvgPace() != null) {
			// Example: 0.006 min/m gives 6 min/km.
			item.setAvg_pace((float) (workout.getAvgPace() * 1000.0));
		}
		return item;
	}

	/**
	 * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
	 * calls or threads.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
