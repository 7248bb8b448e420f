/*
 * Retriever that ignores the requested id and returns a WorkoutMock built once from the given
 * workout, so each call returns the same object.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.request.Retriever;

class WorkoutMockRetriever extends Retriever<Long, MmdkWorkout, MmdkWorkoutManager.MmdkWorkoutCallback> {
    private MmdkWorkout mWorkout;

    public WorkoutMockRetriever(MmdkWorkout workout, int flags) {
        super(flags);
        mWorkout = new WorkoutMock(workout);
    }

    @Override
    protected MmdkWorkout retrieveData(Long searchId) {
        return mWorkout;
    }
}
