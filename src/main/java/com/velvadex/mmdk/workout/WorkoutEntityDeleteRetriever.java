/*
 * Deletes the filter's workout from the local table, matching by local id or, if that is null, by
 * server workout id.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

class WorkoutEntityDeleteRetriever extends MmdkWorkoutManager.AbstractWorkoutDeleteRetriever {

	private Context mAppContext;
	
	public WorkoutEntityDeleteRetriever(Context context, int flags) {
		super(flags);
		mAppContext = context;
	}

	@Override
	protected MmdkWorkout retrieveData(MmdkWorkout filter) {
		MmdkWorkout result = new WorkoutEntity(filter);
		WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
		int rows = dao.delete((WorkoutEntity)result);
		// Zero rows means nothing matched or an SQL error was logged, so callers get null. On
		// success the returned copy's local id has been cleared.
		if (rows <= 0) {
			result = null;
		}
		return result;
	}

}
