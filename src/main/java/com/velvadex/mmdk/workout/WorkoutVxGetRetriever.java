/*
 * Fetches one workout by its server id from the activity endpoint and converts the reply to a
 * WorkoutEntity, or returns null when no object comes back.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.vx.Api;

public class WorkoutVxGetRetriever extends MmdkWorkoutManager.AbstractWorkoutGetRetriever {

    private MmdkSignature mSignature;


    public WorkoutVxGetRetriever(MmdkSignature signature, int flags) {
        super(flags);

        mSignature = signature;
    }


    @Override
    protected MmdkWorkout retrieveData(Long vxWorkoutId) {
        // fetch the workout by its id
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", "/vx/activity/"+vxWorkoutId+"/");
        WorkoutVxTransferObject transObj = Api.doRequest(this, mSignature, request, WorkoutVxTransferObject.class);

        if (transObj != null) {
            // Converted with no local id, so the entity's local id is null, and pace and speed
            // come back converted out of per-second units.
            return WorkoutVxTransferObject.toEntity(transObj);
        }

        // Null means there was an error...
        else {
            return null;
        }
    }

}
