/*
 * Sends an edited workout to the edit endpoint as a signed POST and returns a copy of the workout
 * carrying the server's workout id. retrieveData first turns the workout into a
 * Workout31TransferObject, so values go out in that object's units and string formats. It adds a
 * parameter only for each non-null field, then parses the JSON reply into CreateWorkoutResponse
 * and reads the id from its data.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;

class Workout31UpdateRetriever extends MmdkWorkoutManager.AbstractWorkoutUpdateRetriever {


    public static final String UPDATE_WORKOUT_URL = "/3.1/workouts/edit_workout";

    /**
     * Passed to Api.doRequestJson with each request; set once in the constructor.
     */
    private MmdkSignature mSignature;

    public Workout31UpdateRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }


    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout workoutInfo) {

        Workout31TransferObject to = Workout31TransferObject.fromObject(workoutInfo);

        MmdkSignature.Request request =
                new MmdkSignature.Request("https://", "api.velvadex.com", UPDATE_WORKOUT_URL);
        request.setVerb(HttpVerb.POST);

        // The key comes from the transfer object when it is set; otherwise the workout's id is
        // sent under the same key name. When both are null, no key parameter is added.
        if (to.getWorkoutKey() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_KEY, to.getWorkoutKey());
        } else {
            if (workoutInfo.getId() != null) {
                request.addParam(Workout31TransferObject.WORKOUT_KEY, workoutInfo.getId());
            }
        }

        if (to.getWorkoutId() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_ID, to.getWorkoutId());
        }

        if (to.getWorkoutName() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_NAME, to.getWorkoutName());
        }

        if (to.getActivityTypeId() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_ACTIVITY_TYPE_ID, to.getActivityTypeId());
        }

        if (to.getPrivacy() != null) {
            // Privacy goes out under privacy_settings as the enum's id, not under the key the JSON
            // field uses; the start and end times below likewise use keys that differ from the
            // constants.
            request.addParam("privacy_settings", to.getPrivacy().getId());
        }

        if (to.getStartDay() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_DATE, to.getStartDay());
        }

        if (to.getStartTime() != null) {
            request.addParam("workout_start_time", to.getStartTime());
        }

        if (to.getEndTime() != null) {
            request.addParam("workout_end_time", to.getEndTime());
        }

        if (to.getAvgPace() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_PACE_AVG, to.getAvgPace());
        }

        if (to.getAvgSpeed() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_SPEED_AVG, to.getAvgSpeed());
        }

        if (to.getCaloriesBurned() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_CALORIES, to.getCaloriesBurned());
        }

        if (to.getAvgHr() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_HEARTRATE_AVG, to.getAvgHr());
        }

        if (to.getMinHr() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_HEARTRATE_MIN, to.getMinHr());
        }

        if (to.getMaxHr() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_HEARTRATE_MAX, to.getMaxHr());
        }

        if (to.getDistance() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_DISTANCE_MILES, to.getDistance());
        }

        if (to.getTimeTaken() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_TIME_SECONDS, to.getTimeTaken());
        }

        if (to.getRouteId() != null) {
            request.addParam(Workout31TransferObject.WORKOUT_ROUTE_ID, to.getRouteId());
        }

        Boolean isManual = to.getManual();

        // Manual true is sent as 1, and anything else, null included, is sent as 0; the parameter
        // is always present.
        if (isManual != null && isManual) {
            request.addParam(Workout31TransferObject.WORKOUT_IS_MANUAL, 1);
        } else {
            request.addParam(Workout31TransferObject.WORKOUT_IS_MANUAL, 0);
        }

        // Sent on every request, whatever the workout holds.
        request.addParam("noautotrack", true);


        CreateWorkoutResponse resp = Api.doRequestJson(this, mSignature, request, CreateWorkoutResponse.class);

        WorkoutEntity workout = null;

        // A null reply, or one without data, yields null. Otherwise the result is built from the
        // input workout, not from the server's fields, and the workout id is replaced only when
        // the server returns one.
        if (resp != null && resp.getData() != null) {
            workout = new WorkoutEntity(workoutInfo);
            Long newId = resp.getData().getWorkoutId();
            if (newId != null) {
                workout.setWorkoutId(newId);
            }
        }

        return workout;
    }


    private static class CreateWorkoutResponse extends Response<CreateWorkoutData> {
    }


    /**
     * Only the workout id is read from the reply's data; gson skips other keys in it, since no
     * field matches them.
     */
    private static class CreateWorkoutData {
        @SerializedName(Workout31TransferObject.WORKOUT_ID)
        Long workoutId;

        public Long getWorkoutId() {
            return this.workoutId;
        }
    }

}
