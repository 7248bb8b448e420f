/*
 * Retriever that ignores its search argument and returns the list it was built with, wrapped once
 * in a new WorkoutEntityList, so each call returns that same instance.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.request.Retriever;

class WorkoutMockListRetriever extends Retriever<Void, MmdkWorkoutList, MmdkWorkoutManager.MmdkWorkoutListCallback> {
    private MmdkWorkoutList mList;

    public WorkoutMockListRetriever(MmdkWorkoutList list, int flags) {
        super(flags);
        mList = new WorkoutEntityList(list);
    }

    @Override
    protected MmdkWorkoutList retrieveData(Void searchId) {
        return mList;
    }
}
