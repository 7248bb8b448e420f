/*
 * Runs a retriable job that makes sure a workout exists, then pushes an update for it with
 * Workout31UpdateRetriever. The job starts in one of two ways. loadData takes a new workout, and
 * retrieve creates it first. loadState rebuilds the job from the local id that getState saved, and
 * retrieve skips creation. If creation fails, the job records the error and completes. If the
 * update fails, it records the error and asks for a retry, so a restored job repeats only the
 * update.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.utils.Utility;

class WorkoutUpdateRetriable extends MmdkWorkoutManager.AbstractWorkoutUpdateRetriable {

    public static final String NAME = "Workout_RequestUpdate";

    private Boolean mLoadedState;
    private WorkoutEntity mWorkout;
    private MmdkSignature mSignature;


    public WorkoutUpdateRetriable(Context appContext, MmdkSignature signature, int flags) {
        super(appContext, flags);

        mSignature = signature;
    }


    @Override
    protected String getState() {
        // Needs mWorkout to have been set by loadData or loadState first. Returns null while the
        // entity has no local id.
        Long id = mWorkout.getId();
        return id != null ? id.toString() : null;
    }

    @Override
    protected String getFactory() {
        return "MmdkWorkoutRetrieverFactory";
    }

    @Override
    protected String getRetriever() {
        return NAME;
    }

    @Override
    protected boolean loadData(MmdkWorkout workout) {
        mLoadedState = false;
        mWorkout = new WorkoutEntity(workout);
        // A constructor never yields null, so this always returns true.
        return mWorkout != null;
    }

    @Override
    protected boolean loadState(String state) {
        // Marks the workout as already created, so retrieve goes straight to the update.
        mLoadedState = true;
        Long localId = Utility.strToLong(state);
        WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
        // Returns false when the DAO finds no stored workout for this id.
        mWorkout = dao.get(localId);
        return mWorkout != null;
    }


    @Override
    protected MmdkWorkout retrieve() {
        WorkoutEntity data = mWorkout;

        // See if we have to create
        if (!mLoadedState) {
            // Create the workout...
            MmdkWorkoutManager.AbstractWorkoutCreateRetriever createRetriever = new WorkoutEntityCreateUpdateRetriever(mAppContext, mFlags);
            data = (WorkoutEntity) createRetriever.executeSync(mWorkout);
            if (data != null) {
                // Save locally in case we have to retry the update later
                mWorkout = data;
            }
            // Creation failed; report the error and don't retry
            else {
                setError(createRetriever.getMmdkErrorType(), createRetriever.getException());
                setComplete();
                return null;
            }

        }

        // And now update it
        MmdkWorkoutManager.AbstractWorkoutUpdateRetriever updateRetriever = new Workout31UpdateRetriever(mSignature, mFlags);
        data = (WorkoutEntity) updateRetriever.executeSync(data);
        if (data != null) {
            // Keeping the updated entity lets getState report the id of what the server returned.
            mWorkout = data;
            setComplete();
            return mWorkout;
        }
        // Update failed; report the error and retry later
        else {
            setError(updateRetriever.getMmdkErrorType(), updateRetriever.getException());
            // A retried job is rebuilt through loadState, which sets mLoadedState, so the workout
            // is not created a second time.
            setRetry();
            return null;
        }
    }


}
