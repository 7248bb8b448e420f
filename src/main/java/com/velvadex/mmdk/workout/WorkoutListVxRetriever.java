/*
 * Fetches one page of the signed-in user's workouts from the server, converts it to a workout list
 * entity and writes the received workouts into the local database. retrieveData resolves the user
 * with a synchronous lookup, builds a request with user id, page size and an offset derived from
 * the page index, and sends it through Api.doRequest. A non-null response goes to
 * addWorkoutsToCache, which runs an UpdateDatabase task inline or on a new BackgroundThread
 * depending on the flags. The start offset is then stored on the response before it is converted.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.data.vx.Api;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.user.UserVxGetRetriever;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.util.List;

public class WorkoutListVxRetriever extends MmdkWorkoutManager.AbstractWorkoutListRetriever {
    private static final int PAGE_SIZE = MmdkWorkoutManager.DEFAULT_PAGE_SIZE;

    private Context mAppContext;
    private MmdkSignature mSignature;

    public WorkoutListVxRetriever(Context appContext, MmdkSignature signature, int flags) {
        super(flags);
        mAppContext = appContext;
        mSignature = signature;
    }

    @Override
    protected MmdkWorkoutList retrieveData(MmdkWorkoutSearch searchId) {
        // Stays null when the request fails, so the caller gets null both for a missing user and
        // for a failed request.
        WorkoutEntityList entityList = null;


        // Start with just the basic requirements
        Integer offset = 0;
        // The list is the signed-in user's, whose id the user "self" lookup gives.
        MmdkUserInfo self = new UserVxGetRetriever(mSignature, mFlags).executeSync((Long) null);
        // A failed user lookup stops here, before any request is built.
        if (self == null) {
            return null;
        }
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", "/vx/activity/");
        request.addParam("user__id", self.getUserId());
        // The limit is sent on every request; the offset only when a page index is given.
        request.addParam("limit", (long) PAGE_SIZE);

        // Add parameters
        if (searchId.getPageIndex() != null) {
            // Page index 0 gives offset 0 and index 3 gives three page sizes; with no page index
            // the offset stays 0 and that 0 becomes the start record.
            offset = searchId.getPageIndex()*PAGE_SIZE;
            request.addParam("offset", offset);
        }


        // Make the Request
        WorkoutListVxTransferObject result = Api.doRequest(this, mSignature, request, WorkoutListVxTransferObject.class);

        if(result != null) {
            // The boolean result is ignored; the start record set below must be in place before
            // toEntity, which copies getStartRecord into the entity.
            addWorkoutsToCache(result);

            // Save the Start Record, if possible
            result.setStartRecord(offset);

            // Convert to a list, if possible
            entityList = WorkoutListVxTransferObject.toEntity(result);
        }

        return entityList;
    }

    /**
     * Inserts all the new entries in the list to the local database
     */
    protected boolean addWorkoutsToCache(WorkoutListVxTransferObject data) {
        // True means a write was done or handed off, not that it succeeded.
        boolean success = true;
        List<WorkoutVxTransferObject> workoutList = data.getWorkoutList();

        if(!Utility.isEmpty(workoutList)) {
            // Create database insert task
            WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
            // With bit 1 set, rows are written before retrieveData returns; otherwise the method
            // can return while the background task is still writing.
            boolean isActive = (mFlags & 1) > 0;

            // Either run the database update on the current thread
            if(isActive) {
                UpdateDatabase updateTask = new UpdateDatabase(dao, workoutList);
                updateTask.run();
            }
            // Or hand it to a background worker
            else {
                BackgroundThread bgThread = new BackgroundThread();
                // A new thread is started per call and only then handed the task.
                bgThread.start();
                bgThread.executeTask(new UpdateDatabase(dao, workoutList));
            }
        } else {
            // A null or empty list creates no DAO and reports false.
            success = false;
        }
        return success;
    }

    /**
     * Converts each transfer object to an entity and stores it with a separate createOrUpdate
     * call, so rows written before an exception stay written.
     */
    private static class UpdateDatabase implements Runnable {
        private WorkoutEntityDao mDao;
        List<WorkoutVxTransferObject> mList;

        public UpdateDatabase(WorkoutEntityDao dao, List<WorkoutVxTransferObject> transferList) {
            mDao = dao;
            mList = transferList;
        }

        @Override
        public void run() {
            Log.log("Updating Workout Database Started");
            for(WorkoutVxTransferObject transferObj : mList) {
                WorkoutEntity workoutEntity = WorkoutVxTransferObject.toEntity(transferObj);
                mDao.createOrUpdate(workoutEntity);
            }
            Log.log("Updating Workout Database Ended");
        }
    }
}
