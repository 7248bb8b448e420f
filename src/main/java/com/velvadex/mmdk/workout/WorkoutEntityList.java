/*
 * Holds one page of workouts as WorkoutEntity objects, together with the overall total and the
 * page's start offset. The second constructor converts any MmdkWorkoutList item by item. Both
 * getters hand out fresh copies, so callers cannot change the stored entities.
 */
package com.velvadex.mmdk.workout;

import java.util.ArrayList;
import java.util.List;

public class WorkoutEntityList implements MmdkWorkoutList {
	private static final long serialVersionUID = 1L;
	
	private Integer mTotal;
	private Integer mStart;
	private List<WorkoutEntity> mList;

	public WorkoutEntityList(int total, int start, List<WorkoutEntity> list) {
		mTotal = total;
		mStart = start;
		mList = list;
	}
	
	public WorkoutEntityList(MmdkWorkoutList list) {
		mTotal = list.getTotalCount();
		mStart = list.getStartRecord();
		Integer count = list.getCount();
		if (count != null) {
			// A null count leaves mList null. getCount then reports 0, getWorkout returns null and
			// getWorkoutsList returns an empty list.
			mList = new ArrayList<WorkoutEntity>(count);
			for (int i=0; i<count; i++) {
				mList.add(new WorkoutEntity(list.getWorkout(i)));
			}
		}
	}

	@Override
	public Integer getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Integer getTotalCount() {
		return mTotal != null ? Integer.valueOf(mTotal) : null;
	}

	@Override
	public Integer getStartRecord() {
		return mStart != null ? Integer.valueOf(mStart) : null;
	}

	@Override
	public MmdkWorkout getWorkout(int index) {
		MmdkWorkout workout = null;
		// An index past the end gives null rather than an exception.
		if (mList != null && index < mList.size()) {
			workout = new WorkoutEntity(mList.get(index));	// Copy constructor for immutability
		}
		return workout;
	}

	@Override
	public List<MmdkWorkout> getWorkoutsList() {
		final int count = getCount();
		ArrayList<MmdkWorkout> list = new ArrayList<MmdkWorkout>(count);
		if (mList != null) {
			for (WorkoutEntity workout : mList) {
				list.add(new WorkoutEntity(workout));	// Copy constructor for immutability
			}
		}
		return list;
	}

}
