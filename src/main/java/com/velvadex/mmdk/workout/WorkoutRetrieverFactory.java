/*
 * Maps numeric ids and string names to new workout retriever instances, each built from the
 * context, signature and flags held by the factory. getRetriever picks from three id groups: cloud
 * requests, local database requests and the 3.1 API; an id outside them is logged and yields null.
 * getRetrieverRetriable matches three names, ignoring case, to the create, delete and update
 * retriables. Each call builds a new object, so no retriever is shared between callers.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.utils.Log;

public class WorkoutRetrieverFactory implements RetrieverFactory {
    public static final String NAME = "MmdkWorkoutRetrieverFactory";

    /**
     * Local ids are the cloud id plus 100 and 3.1 ids the cloud id plus 200, for example UPDATE
     * 0x06 gives 0x6A and 0xCE; 0x05 is not used in any group, and 0x68 is not used either.
     */
    public static final long CREATE = 0x01;
    public static final long DELETE = 0x02;
    public static final long GET = 0x03;
    public static final long GET_LIST = 0x04;
    public static final long UPDATE = 0x06;

    public static final long LOCAL_CREATE = 0x65;
    public static final long LOCAL_DELETE = 0x66;
    public static final long LOCAL_GET = 0x67;
    public static final long LOCAL_GET_FROM_ID = 0x69;
    public static final long LOCAL_UPDATE = 0x6A;

    /**
     * Not final, so getRetriever compares against whatever values these hold at call time.
     */
    public static long SERVER_CREATE = 0xC9;
    public static long SERVER_DELETE = 0xCA;
    public static long SERVER_GET = 0xCB;
    public static long SERVER_GET_LIST = 0xCC;
    public static long SERVER_UPDATE = 0xCE;

    /**
     * Handed unchanged to each retriever the factory creates.
     */
    private Context mAppContext;
    private MmdkSignature mSignature;
    private int mFlags;


    public WorkoutRetrieverFactory(Context appContext, MmdkSignature signature, int flags) {
        mAppContext = appContext;
        mSignature = signature;
        mFlags = flags;
    }

    @Override
    public String getFactoryName() {
        return NAME;
    }


    @Override
    public Retriever<?, ?, ?> getRetriever(long retrieverId) {
        Retriever<?, ?, ?> retriever;

        // Cloud Requests
        if(retrieverId == CREATE) {
            // Create, delete and update use the same retriable classes that getRetrieverRetriable
            // returns by name.
            retriever = new WorkoutCreateRetriable(mAppContext, mSignature, mFlags);
        } else if(retrieverId == DELETE) {
            retriever = new WorkoutDeleteRetriable(mAppContext, mSignature, mFlags);
        } else if(retrieverId == GET) {
            retriever = new WorkoutGetRetriever(mAppContext, mSignature, mFlags);
        } else if(retrieverId == GET_LIST) {
            retriever = new WorkoutListRetriever(mAppContext, mSignature, mFlags);
        } else if(retrieverId == UPDATE) {
            retriever = new WorkoutUpdateRetriable(mAppContext, mSignature, mFlags);
        }

        // Local Database Requests
        else if(retrieverId == LOCAL_CREATE) {
            // Create and update both map to the same create-or-update retriever.
            retriever = new WorkoutEntityCreateUpdateRetriever(mAppContext, mFlags);
        } else if(retrieverId == LOCAL_DELETE) {
            retriever = new WorkoutEntityDeleteRetriever(mAppContext, mFlags);
        } else if(retrieverId == LOCAL_GET) {
            retriever = new WorkoutEntityGetRetriever(mAppContext, mFlags);
        } else if(retrieverId == LOCAL_GET_FROM_ID) {
            retriever = new WorkoutEntityGetIdRetriever(mAppContext, mFlags);
        } else if(retrieverId == LOCAL_UPDATE) {
            retriever = new WorkoutEntityCreateUpdateRetriever(mAppContext, mFlags);
        }

        // 3.1 Version of the API
        else if(retrieverId == SERVER_CREATE) {
            // The 3.1 retrievers take no context, except the list retriever.
            retriever = new Workout31CreateRetriever(mSignature, mFlags);
        } else if(retrieverId == SERVER_DELETE) {
            retriever = new Workout31DeleteRetriever(mSignature, mFlags);
        } else if(retrieverId == SERVER_GET) {
            retriever = new Workout31GetRetriever(mSignature, mFlags);
        } else if(retrieverId == SERVER_GET_LIST) {
            retriever = new WorkoutList31Retriever(mAppContext, mSignature, mFlags);
        } else if(retrieverId == SERVER_UPDATE) {
            retriever = new Workout31UpdateRetriever(mSignature, mFlags);
        }

        // ID invalid
        else {
            // Callers must handle the null returned for an unknown id.
            Log.exception("Cannot match id " + retrieverId + " with a Retriever from "+getClass().getSimpleName());
            retriever = null;
        }

        return retriever;
    }

    @Override
    public RetrieverRetriable<?, ?, ?> getRetrieverRetriable(String uniqueId) {
        // Declared narrower than the return type because all three retriables share these type
        // parameters.
        RetrieverRetriable<MmdkWorkout, MmdkWorkout, MmdkWorkoutManager.MmdkWorkoutCallback> retrieverRetriable;

        // Find the retriable by name
        if("Workout_ReqeustCreate".equalsIgnoreCase(uniqueId)) {
            retrieverRetriable = new WorkoutCreateRetriable(mAppContext, mSignature, mFlags);
        }

        else if("Workout_RequestDelete".equalsIgnoreCase(uniqueId)) {
            retrieverRetriable = new WorkoutDeleteRetriable(mAppContext, mSignature, mFlags);
        }
        else if("Workout_RequestUpdate".equalsIgnoreCase(uniqueId)) {
            retrieverRetriable = new WorkoutUpdateRetriable(mAppContext, mSignature, mFlags);
        }

        // ID invalid
        else {
            Log.exception("Cannot match name " + uniqueId + " with a RetrieverRetriable from "+getClass().getSimpleName());
            // An unmatched name is logged and gives null, the same as an unknown id in
            // getRetriever.
            retrieverRetriable = null;
        }

        return retrieverRetriable;
    }
}
