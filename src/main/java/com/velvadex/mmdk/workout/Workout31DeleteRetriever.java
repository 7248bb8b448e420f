/*
 * Deletes a workout on the server by its server workout id and returns a copy marked as no longer
 * on the server, or null when the request gets no response.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;

import java.util.List;

/** 
 * Retriever for deleting a specific workout on the server.
 */
class Workout31DeleteRetriever extends MmdkWorkoutManager.AbstractWorkoutDeleteRetriever {

    private static final String DELETE_WORKOUT_URL = "/3.1/workouts/delete_workout";
    
    private MmdkSignature mSignature;
    
    
    public Workout31DeleteRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout workout) {
        // The copy is made first, so the caller's workout is not modified.
        WorkoutEntity data = new WorkoutEntity(workout);
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", DELETE_WORKOUT_URL);
        // Uses the server-side workout id, not the local entity id.
        request.addParam("workout_id", workout.getWorkoutId());
        DeleteWorkoutResponse resp = Api.doRequestJson(this, mSignature, request, DeleteWorkoutResponse.class);
        // Any non-null reply counts as success; its list payload is not read, and the copy's
        // server id is cleared.
        if (resp != null) {
            data.setWorkoutId(null);
        } else {
            data = null;
        }
        return data;
    }
    
    private static class DeleteWorkoutResponse extends Response<List<String>> {}

}
