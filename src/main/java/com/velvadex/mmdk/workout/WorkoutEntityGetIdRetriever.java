/*
 * Looks up one workout in the local table by its local database id. A missing row and a logged SQL
 * error both yield null.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

class WorkoutEntityGetIdRetriever extends MmdkWorkoutManager.AbstractWorkoutGetRetriever {

	private Context mAppContext;

	public WorkoutEntityGetIdRetriever(Context context, int flags) {
		super(flags);
		mAppContext = context;
	}

	@Override
	protected MmdkWorkout retrieveData(Long filter) {
		MmdkWorkout result = null;
		WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
		result = dao.get(filter);
		return result;
	}

}
