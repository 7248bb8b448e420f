/*
 * Deletes a workout on the server by sending DELETE to the activity path built from its server id.
 * On a 2xx reply it returns a copy of the workout with the server id cleared. It returns null when
 * there is no id, no response or a status outside 2xx.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.vx.Api;
import com.velvadex.mmdk.data.vx.Response;

import java.util.HashMap;
import java.util.Map;

public class WorkoutVxDeleteRetriever extends MmdkWorkoutManager.AbstractWorkoutDeleteRetriever {

    private MmdkSignature mSignature;


    public WorkoutVxDeleteRetriever(MmdkSignature signature, int flags) {
        super(flags);

        mSignature = signature;
    }


    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout source) {
        // The copy is made before any checks, so the caller's object is left unchanged.
        WorkoutEntity data = new WorkoutEntity(source);

        Long workoutId = source.getWorkoutId();
        if (workoutId == null) {
            return null;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("workout_id", source.getWorkoutId());

        // request the deletion of the workout
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", "/vx/activity/"+workoutId+"/");
        request.setVerb(HttpVerb.DELETE);

        // Do the transactions
        Response resp = Api.doRequest(this, mSignature, request, Response.class);
        if (resp == null) {
            return null;
        }
        Integer code = resp.getCode();
        // Any 2xx status counts as success; for example, 204 passes, while 404 or a missing code
        // fails.
        if (code == null || code < 200 || code >= 300) {
            // Failed
            return null;
        }


        // The returned copy no longer holds a server workout id.
        data.setWorkoutId(null);
        return data;
    }
}
