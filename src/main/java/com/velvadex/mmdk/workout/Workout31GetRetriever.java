/*
 * Fetches one workout by its server id with a signed POST and converts the nested "workout" object
 * of the JSON reply into a WorkoutEntity. A null reply or one without data yields null. The create
 * retriever also calls this to read back a workout it has just created.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;

/**
 * Class for handling all workout get requests.
 */
class Workout31GetRetriever extends MmdkWorkoutManager.AbstractWorkoutGetRetriever {

    public static final String GET_WORKOUT_URL = "/3.1/workouts/get_workout";

    private MmdkSignature mSignature;

    public Workout31GetRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    /**
     * Requests the workout with the given id from the server.
     */
    @Override
    protected MmdkWorkout retrieveData(Long workoutId) {
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", GET_WORKOUT_URL);
        request.setVerb(HttpVerb.POST);
        // The id goes in as a request parameter.
        request.addParam("workout_id", workoutId);
        
        GetWorkoutWrapper response = Api.doRequestJson(this, mSignature, request, GetWorkoutWrapper.class);
        WorkoutEntity entity = null;
        // Both checks are needed because the reply and its data object can each be absent.
        if (response != null && response.getData() != null) {
            Workout31TransferObject to = response.getData().mWorkout;
            entity = Workout31TransferObject.toEntity(to);
        }
        return entity;
    }

    /**
     * Mirrors the reply's data object, where the workout sits under the "workout" key.
     */
    private static class WorkoutData {
        @SerializedName("workout")
        Workout31TransferObject mWorkout;
    }

    /**
     * Binds the data type for JSON parsing; protected static keeps it visible within this package
     * and to subclasses.
     */
    protected static class GetWorkoutWrapper extends Response<WorkoutData> {}
    
}
