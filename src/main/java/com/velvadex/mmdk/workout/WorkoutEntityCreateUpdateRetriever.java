/*
 * Saves a workout by copying it into a WorkoutEntity and writing it through WorkoutEntityDao.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;

import java.io.IOException;

class WorkoutEntityCreateUpdateRetriever extends MmdkWorkoutManager.AbstractWorkoutCreateRetriever {

    private Context mAppContext;

    public WorkoutEntityCreateUpdateRetriever(Context appContext, int flags) {
        super(flags);
        mAppContext = appContext;
    }

    
    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout workoutInfo) {
        WorkoutEntity workout = new WorkoutEntity(workoutInfo);

        WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
        // A createOrUpdate result of 0 is treated as failure: an IOException is recorded through
        // setError and null is returned instead of the entity.
        if (dao.createOrUpdate(workout) == 0) {
            setError(MmdkErrorType.EXCEPTION_THROWN,
                new IOException("File System Full"));
            workout = null;
        }

        return workout;
    }
}
