/*
 * Creates a workout on the server, then reads back the saved version. retrieveData turns the
 * workout into a transfer object, adds a parameter only for each field that is set, and sends a
 * signed POST whose JSON reply holds the new server workout id. With that id it runs a
 * Workout31GetRetriever and returns its result; if that fetch returns nothing, it builds an entity
 * from the input stamped with the new id. A null reply or one without data yields null.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;

class Workout31CreateRetriever extends MmdkWorkoutManager.AbstractWorkoutCreateRetriever {

    public static final String CREATE_WORKOUT_URL = "/3.1/workouts/create_workout";
    
    private MmdkSignature mSignature;
    
    public Workout31CreateRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout workout) {
        Workout31TransferObject ourworkout = Workout31TransferObject.fromObject(workout);
        // The path constant is joined with the scheme and host to form the request address.
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", CREATE_WORKOUT_URL);
        
        // The transfer object's key wins; the input's local id is used only when that key is null,
        // and neither is sent if both are null.
        if (ourworkout.getWorkoutKey() != null) {
            request.addParam("workout_key", ourworkout.getWorkoutKey());
        } else if (workout.getId() != null) {
            request.addParam("workout_key", workout.getId());
        }

        // Each optional field is skipped when null, so the server gets no parameter for it rather
        // than an empty value.
        if (ourworkout.getWorkoutName() != null) request.addParam("workout_description", ourworkout.getWorkoutName());
        if (ourworkout.getActivityTypeId() != null) request.addParam("activity_type_id", ourworkout.getActivityTypeId());
        if (ourworkout.getPrivacy() != null) request.addParam("privacy_settings", ourworkout.getPrivacy().getId());
        if (ourworkout.getStartDay() != null) request.addParam("workout_date", ourworkout.getStartDay());
        if (ourworkout.getStartTime() != null) request.addParam("workout_start_time", ourworkout.getStartTime());
        if (ourworkout.getEndTime() != null) request.addParam("workout_end_time", ourworkout.getEndTime());
        if (ourworkout.getAvgPace() != null) request.addParam("avg_pace", ourworkout.getAvgPace());
        if (ourworkout.getAvgSpeed() != null) request.addParam("avg_speed", ourworkout.getAvgSpeed());
        if (ourworkout.getCaloriesBurned() != null) request.addParam("calories_burned", ourworkout.getCaloriesBurned());
        if (ourworkout.getNumberOfRepetitions() != null) request.addParam("number_of_repetitions", ourworkout.getNumberOfRepetitions());
        if (ourworkout.getAvgHr() != null) request.addParam("avg_hr", ourworkout.getAvgHr());
        if (ourworkout.getMinHr() != null) request.addParam("min_hr", ourworkout.getMinHr());
        if (ourworkout.getMaxHr() != null) request.addParam("max_hr", ourworkout.getMaxHr());
        if (ourworkout.getDistance() != null) request.addParam("distance", ourworkout.getDistance());
        if (ourworkout.getTimeTaken() != null) request.addParam("time_taken", ourworkout.getTimeTaken());
        if (ourworkout.getRouteId() != null) request.addParam("route_id", ourworkout.getRouteId());

        Boolean manual = ourworkout.getManual();
        // A manual flag of true sends 1, while false or null sends 0.
        if (manual != null && manual == true) {
            request.addParam("is_manual", 1);
        } else {
            request.addParam("is_manual", 0);
        }
        // Sent on every create, with no input field controlling it.
        request.addParam("noautotrack", true);

        request.setVerb(HttpVerb.POST);
        
        // The JSON body is parsed into CreateWorkoutResponse; a null result is treated as failure
        // and leaves entity null.
        CreateWorkoutResponse resp = Api.doRequestJson(this, mSignature, request, CreateWorkoutResponse.class);
        WorkoutEntity entity = null;

        if (resp != null && resp.getData() != null) {
            Long id = resp.getData().getWorkoutId();
            // The follow-up fetch reuses this retriever's signature and flags, and its result is
            // used directly as the return value.
            Workout31GetRetriever get = new Workout31GetRetriever(mSignature, mFlags);
            entity = (WorkoutEntity) get.executeSync(resp.getData().getWorkoutId());
            // Fallback when the fetch fails: for example, if the server returns id 987, the entity
            // copies the input, gets workout id 987, and keeps the input's local id.
            if (entity == null) {
                entity = new WorkoutEntity(workout);
                entity.setWorkoutId(id);
                entity.setId(workout.getId());
            }
        }
        
        return entity;
    }
    
    /**
     * Gson fills workoutId from the "workout_id" key of the reply's data object.
     */
    private static class CreateWorkoutData {
        @SerializedName("workout_id")
        Long workoutId;
        
        public Long getWorkoutId() {
            return workoutId;
        }
    }
    
    /**
     * Fixes the generic data type in a concrete class so the JSON parser can build
     * CreateWorkoutData.
     */
    private static class CreateWorkoutResponse extends Response<CreateWorkoutData> {}

}
