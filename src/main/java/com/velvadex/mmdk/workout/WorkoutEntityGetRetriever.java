/*
 * Looks up one workout in the local table by its server workout id. It returns the first matching
 * row, or null if none matches or on an SQL error.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

class WorkoutEntityGetRetriever extends MmdkWorkoutManager.AbstractWorkoutGetRetriever {

	private Context mAppContext;

	public WorkoutEntityGetRetriever(Context context, int flags) {
		super(flags);
		mAppContext = context;
	}

	@Override
	protected MmdkWorkout retrieveData(Long filter) {
		MmdkWorkout result = null;
		WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
		result = dao.getFromServerId(filter);
		return result;
	}

}
