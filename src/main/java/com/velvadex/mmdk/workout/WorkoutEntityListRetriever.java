/*
 * Builds a workout list from the local table. It holds every stored row, newest server creation
 * date first, and the row count is used as the total.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import java.util.List;

class WorkoutEntityListRetriever extends MmdkWorkoutManager.AbstractWorkoutListRetriever {
	private static final int PAGE_SIZE = MmdkWorkoutManager.DEFAULT_PAGE_SIZE;
	
	private Context mAppContext;

	public WorkoutEntityListRetriever(Context context, int flags) {
		super(flags);
		mAppContext = context;
	}

	@Override
	protected MmdkWorkoutList retrieveData(MmdkWorkoutSearch filter) {
		MmdkWorkoutList result = null;
		WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
		List<WorkoutEntity> list = dao.getList(filter);
		if (list != null) {
			// The start offset is the page index times PAGE_SIZE; for example, page 2 gives 2 ×
			// PAGE_SIZE.
			result = new WorkoutEntityList(list.size(), filter.getPageIndex() * PAGE_SIZE, list);
		}
		return result;
	}

}
