/*
 * Downloads the full list of activity types from the workouts API and refreshes both the in-memory
 * activity cache and the local database. retrieveData makes an unsigned JSON request and converts
 * the parsed transfer objects to entities. It hands them to MmdkWorkoutManager at once, then
 * queues the database write on a new background thread. It therefore returns true before the rows
 * are stored.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Log;

import java.util.Date;
import java.util.List;

class Activity31UpdateRetriever extends MmdkActivityManager.AbstractActivityUpdateRetriever {

    private static class GetActivityData {

        /**
         * Gson fills this from the activity_types array inside the response data.
         */
        @SerializedName("activity_types")
        List<Activity31TransferObject> mActivities;

        public List<Activity31TransferObject> getActivityList() {
            return mActivities;
        }

    }

    private static class GetActivityResponse extends Response<GetActivityData> {}

    /**
     * Runnable that writes the fetched entities off the calling thread. The update time it passes
     * is taken when run starts, not when the task is queued.
     */
    private static class UpdateDatabase implements Runnable {

        private ActivityEntityDao mDao;
        List<ActivityEntity> mList;

        public UpdateDatabase(ActivityEntityDao dao, List<ActivityEntity> list) {
            mDao = dao;
            mList = list;
        }

        @Override
        public void run() {

            Log.log("Updating Activity Database Started");
            mDao.update(mList, new Date());
            Log.log("Updating Activity Database Ended");
        }
    }

    protected static final String GET_ACTIVITY_URL = "/3.1/workouts/get_activity_types";

    protected MmdkSignature mSignature;
    protected Database mDatabase;
    protected ActivityEntityDao mActivityDao;

    public Activity31UpdateRetriever(Context appContext, MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
        mActivityDao = new ActivityEntityDao(appContext);
    }

    @Override
    protected Boolean retrieveData(Void key) {
        MmdkSignature.Request request = new MmdkSignature.Request(
                "https://", "api.workouts.example", GET_ACTIVITY_URL);
        // The activity type list is fetched without a request signature.
        request.setShouldSign(false);
        GetActivityResponse resp = Api.doRequestJson(this, mSignature, request, GetActivityResponse.class);
        // False is returned on any request error, on a null response, or on a response without
        // data or without an activity list. In those cases neither the cache nor the database is
        // touched.
        if (!hasError() && resp != null && resp.getData() != null) {
            if (resp.getData().getActivityList() != null) {
                List<ActivityEntity> eList = Activity31TransferObject.toEntityList(resp.getData().getActivityList());
                // The cache is updated before the database write is queued, so readers can see the
                // new list while the rows are still being written.
                MmdkWorkoutManager.updateActivityList(eList);
                BackgroundThread update = new BackgroundThread();
                update.start();
                update.executeTask(new UpdateDatabase(mActivityDao, eList));
                return true;
            }
        }
        return false;
    }

}
