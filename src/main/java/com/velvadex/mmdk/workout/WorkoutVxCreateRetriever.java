package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.vx.Api;
import com.velvadex.mmdk.data.vx.GsonFactory;

import java.util.Date;

/**
 * Creates a workout through a POST to the vx activity endpoint.
 */
class WorkoutVxCreateRetriever extends MmdkWorkoutManager.AbstractWorkoutCreateRetriever {

    MmdkSignature mSignature;

    public WorkoutVxCreateRetriever(MmdkSignature signature, int flags) {
        super(flags);

        mSignature = signature;
    }


    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout source) {
        // Only the JSON body path is used; source is not read by either request builder.
        return jsonMethod(source);
    }

    private MmdkWorkout formEncodedMethod(MmdkWorkout source) {

        // do a query for a new workout...
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", "/vx/activity/");
        // Every field is a fixed literal, so each call posts the same workout whatever source
        // holds.
        request.addParam("start_datetime", "2010-01-23T13:45:45-08:00");
        request.addParam("distance", "50");
        request.addParam("key", "999");
        request.addParam("name", "really intense sneeze");
        request.addParam("notes", "like a super sneeze");
        request.addParam("privacy", "/vx/privacy_option/1/");
        request.setVerb(HttpVerb.POST);

        // Do the transactions
        WorkoutVxTransferObject transObj = Api.doRequest(this, mSignature, request, WorkoutVxTransferObject.class);

        // And we should have a workout again...
        return WorkoutVxTransferObject.toEntity(transObj);
    }


    private MmdkWorkout jsonMethod(MmdkWorkout source) {

        // do a query for a new workout...
        JsonTestClass blah = new JsonTestClass(new Date(), 50d, 999l, "really intense sneeze", "like a super sneeze", "/vx/privacy_option/1/");
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", "/vx/activity/");
        request.setVerb(HttpVerb.POST);
        // The body is JsonTestClass serialized by the vx Gson, so the SerializedName annotations
        // give the JSON keys and the date takes the server's format.
        request.setBody(GsonFactory.getInstance().toJson(blah));

        // Do the transactions
        WorkoutVxTransferObject transObj = Api.doRequest(this, mSignature, request, WorkoutVxTransferObject.class);

        // And we should have a workout again...
        return transObj != null ? WorkoutVxTransferObject.toEntity(transObj) : null;
    }

    /**
     * Field names follow the server's JSON keys through SerializedName so Gson can map them.
     */
    private class JsonTestClass {
        @SerializedName("start_datetime")
        private Date mStartDateTime;

        @SerializedName("distance")
        private Double mDistance;

        @SerializedName("key")
        private Long mKey;

        @SerializedName("name")
        private String mName;

        @SerializedName("notes")
        private String mNotes;

        @SerializedName("privacy")
        private String mPrivacyPath;


        public JsonTestClass(Date start, Double dist, Long key, String name, String notes, String privPath) {
            mStartDateTime = start;
            mDistance = dist;
            mKey = key;
            mName = name;
            mNotes = notes;
            mPrivacyPath = privPath;
        }
    }
}
