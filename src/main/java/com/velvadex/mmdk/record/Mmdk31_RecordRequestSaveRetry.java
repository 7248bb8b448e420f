/*
 * Saves a local recording in resumable steps, keeping progress in a SaveState that getState writes
 * as JSON and loadState reads back, so a later attempt can resume. retrieve creates or reloads a
 * local route and workout, sends route, workout and time series to the server, then deletes the
 * recording's save info and time-series rows. A failed local step ends as FAILED and complete; a
 * failed server step returns PENDING and calls setRetry. Learned ids go into the state, which
 * saveState persists after each local step.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.route.MmdkRouteRetrieverFactory;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.workout.ActivityRetrieverFactory;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkActivityManager;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.WorkoutRetrieverFactory;

import java.util.Date;
import java.util.List;

public class Mmdk31_RecordRequestSaveRetry extends MmdkRecordManager.MmdkRecordRequestSaveRetry {
    /**
     * Retriever name handed back by getRetriever.
     */
    public static final String NAME = "Mmdk31_RecordResultSaveRetry";

    private MmdkSignature mSignature;

    /**
     * Starts empty so the setters work on a new request; loadState replaces the whole object.
     */
    private SaveState mSaveState = new SaveState();

    private WorkoutRetrieverFactory mWorkoutFactory;
    private MmdkRouteRetrieverFactory mRouteFactory;
    private MmdkRecordRetrieverFactory mRecordFactory;
    private ActivityRetrieverFactory mActivityFactory;

    /**
     * All four factories share the caller's context, signature and flags. The retrievers they
     * return are chosen by the keys passed to getRetriever below.
     */
    public Mmdk31_RecordRequestSaveRetry(Context context, MmdkSignature signature, int flags) {
        super(context, flags);
        mSignature = signature;
        mRouteFactory = new MmdkRouteRetrieverFactory(context, signature, flags);
        mWorkoutFactory = new WorkoutRetrieverFactory(context, signature, flags);
        mRecordFactory = new MmdkRecordRetrieverFactory(context, signature, flags);
        mActivityFactory = new ActivityRetrieverFactory(context, signature, flags);
    }

    @Override
    public void setActivity(MmdkActivity activity) {
    	// The activity must be non-null; only its id is kept in the state.
    	mSaveState.setActivityId(activity.getActivityId());
    }

    @Override
    public void setName(String name) {
        mSaveState.setName(name);
    }

    @Override
    public void setPrivacy(Privacy privacy) {
        mSaveState.setPrivacy(privacy);
    }

    @Override
    public void setRouteRunId(Long routeId) {
        mSaveState.setRouteRunId(routeId);
    }

    @Override
    protected String getState() {
        // The JSON keys come from the @SerializedName annotations on SaveState.
        Gson gson = GsonFactory.getInstance();
        return gson.toJson(mSaveState);
    }

    @Override
    protected String getFactory() {
        return MmdkRecordRetrieverFactory.class.getSimpleName();
    }

    @Override
    protected String getRetriever() {
        return NAME;
    }

    @Override
    protected boolean loadData(Long recordId) {
        mSaveState.setRecordId(recordId);
        // Succeeds only when a non-null record id was given; the other state fields keep whatever
        // the setters stored.
        return mSaveState != null && mSaveState.getRecordId() != null;
    }

    @Override
    protected boolean loadState(String state) {
        Gson gson = GsonFactory.getInstance();
        // Returns false when the JSON yields no object or has no record_id, since every later step
        // needs that id.
        mSaveState = gson.fromJson(state, SaveState.class);
        return mSaveState != null && mSaveState.getRecordId() != null;
    }

    @Override
    protected MmdkRecordResultSave retrieve() {
        // The result carries the record id, and each exit below sets its own status.
        Mmdk31_RecordResultSave saveResult = new Mmdk31_RecordResultSave(mSaveState.getRecordId());

        // Create or load the route
        MmdkRouteData route = createOrGetRoute(mSaveState);
        if (route == null) {
            saveResult.setRequestStatus(RequestStatus.FAILED);
            setComplete();
            return saveResult;
        } else {
            mSaveState.setRouteId(route.getId());
            // Persisting the route id right away means a retry reloads this route instead of
            // creating a second one.
            saveState();
        }

        // Create or load the workout
        MmdkWorkout workout = createOrGetWorkout(mSaveState);
        if (workout == null) {
            saveResult.setRequestStatus(RequestStatus.FAILED);
            setComplete();
            return saveResult;
        } else {
            mSaveState.setWorkoutId(workout.getId());
            saveState();
        }

        // A non-null route id means an earlier pass already sent this route, so the send is
        // skipped.
        if (route.getRouteId() != null) {
            Log.log("Route " + route.getRouteId() + " already saved");
        } else {
            // Send route to server
            route = sendRouteToServer(mSaveState, route);
            if (route == null) {
                saveResult.setRequestStatus(RequestStatus.PENDING);
                setRetry();
                return saveResult;
            } else {
                // Records the local id of the copy that now carries the server data.
                mSaveState.setRouteId(route.getId());
            }
        }

        // save route in result
        saveResult.setRoute(route);

        if (workout.getWorkoutId() != null) {
            Log.log("Workout " + workout.getWorkoutId() + " already saved");
        } else {
            // Send workout to server
            if (mSaveState.getRouteRunId() != null) {
                workout.setRoute(mSaveState.getRouteRunId());
            } else {
                workout.setRoute(route.getRouteId());
            }

            // Null means the server create failed, so the request is left PENDING for a retry.
            workout = sendWorkoutToServer(mSaveState, workout);

            if (workout == null) {
                saveResult.setRequestStatus(RequestStatus.PENDING);
                setRetry();
                return saveResult;
            } else {
                mSaveState.setWorkoutId(workout.getId());
            }
        }

        // save workout in result
        saveResult.setWorkout(workout);

        if (mSaveState.getTimeSeriesSent()) {
            Log.log("Timeseries already saved");
        } else {
            // Attempt to save timeseries
            Boolean timeSeriesComplete = sendTimeseriesToServer(mSaveState, workout);
            saveResult.setTimeSeriesComplete(timeSeriesComplete);
            // Both null and false count as a failed upload.
            if (timeSeriesComplete == null || timeSeriesComplete == false) {
                saveResult.setRequestStatus(RequestStatus.PENDING);
                setRetry();
                return saveResult;
            } else {
                mSaveState.setTimeSeriesSent(true);
            }
        }

        saveResult.setRequestStatus(RequestStatus.SUCCESS);
        // Local rows are deleted only after every server step has succeeded, so a PENDING request
        // keeps the recording for its retry.
        clearDbs();
        setComplete();
        return saveResult;
    }

    /**
     * Removes the save info and every time-series row tied to the record id, and does nothing when
     * the state has no record id.
     */
    public void clearDbs() {
        if (mSaveState.getRecordId() != null) {
            Mmdk31_SaveInfoDao saveInfoDao = new Mmdk31_SaveInfoDao(mAppContext);
            Mmdk31_TimeSeriesDao timeSeriesDao = new Mmdk31_TimeSeriesDao(mAppContext);

            saveInfoDao.delete(mSaveState.getRecordId());
            timeSeriesDao.deleteFromSaveId(mSaveState.mRecordId);
        }
    }

    /**
     * With a stored route id, the local route is reloaded by that id. Otherwise a route is built
     * from the recording, given the activity, name and privacy from the state, and stored locally.
     * It returns whatever the final retriever returns, and retrieve treats null as failure.
     */
    protected MmdkRouteData createOrGetRoute(SaveState saveState) {
        MmdkRouteData route;
        if (saveState.getRouteId() != null) {
            MmdkRouteManager.MmdkRouteRequestGet localGet = (MmdkRouteManager.MmdkRouteRequestGet) mRouteFactory.getRetriever(105L);
            route = localGet.executeSync(saveState.getRouteId());
        } else {
            MmdkRecordManager.MmdkRecordRequestGetRoute getRoute = (MmdkRecordManager.MmdkRecordRequestGetRoute) mRecordFactory.getRetriever(3L);
            route = getRoute.executeSync(saveState.getRecordId());

            route.addActivityId(saveState.getActivityId());
            route.setRouteName(saveState.getName());
            route.setRoutePrivacy(saveState.getPrivacy());

            MmdkRouteManager.MmdkRouteRequestCreate localCreate = (MmdkRouteManager.MmdkRouteRequestCreate) mRouteFactory.getRetriever(101L);
            route = localCreate.executeSync(route);
        }

        return route;
    }

    /**
     * Mirrors createOrGetRoute for the workout. It either reloads by the stored id, or builds the
     * workout from the recording, marks it as not manual, applies activity, name and privacy, and
     * stores it locally.
     */
    protected MmdkWorkout createOrGetWorkout(SaveState saveState) {
        MmdkWorkout workout;
        if (saveState.getWorkoutId() != null) {
            MmdkWorkoutManager.AbstractWorkoutGetRetriever workoutGet = (MmdkWorkoutManager.AbstractWorkoutGetRetriever) mWorkoutFactory.getRetriever(105L);
            workout = workoutGet.executeSync(saveState.getWorkoutId());
        } else {
            MmdkRecordManager.MmdkRecordRequestGetWorkout getWorkout = (MmdkRecordManager.MmdkRecordRequestGetWorkout) mRecordFactory.getRetriever(4L);
            workout = getWorkout.executeSync(saveState.getRecordId());

            workout.setActivityTypeId(saveState.getActivityId());
            workout.setName(saveState.getName());
            workout.setPrivacy(saveState.getPrivacy());
            workout.setManual(false);

            MmdkWorkoutManager.AbstractWorkoutCreateRetriever localCreate = (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mWorkoutFactory.getRetriever(101L);
            workout = localCreate.executeSync(workout);

            // The activity is marked as accessed only when the local workout was created and an
            // activity id is set.
            if (workout != null && saveState.getActivityId() != null) {
                // mark the activity as accessed
                MmdkActivityManager.AbstractActivitySetAccessed setAccessed = (MmdkActivityManager.AbstractActivitySetAccessed) mActivityFactory.getRetriever(6L);
                setAccessed.executeSync(saveState.getActivityId());
            }
        }

        return workout;
    }

    protected MmdkRouteData sendRouteToServer(SaveState saveState, MmdkRouteData route) {
        // route must have atleast 2 location points
        List<Location> locations = route.getLocationPoints();
        // With fewer than two points the route is returned unchanged, so retrieve neither retries
        // nor fails on it.
        if (locations == null || locations.size() <= 1) {
            Log.exception("Not enough location points to save for route.");
            return route;
        }

        // route must have some distance between its first point and another point
        Location rootLocation = locations.get(0);
        // Finds the first point lying at a positive distance from the first point. Example: for
        // points A, A2 on the same spot as A, and B 12 m away, A2 gives 0, then B gives 12 and the
        // loop stops. The reference check skips comparing the first point with itself.
        double distance = 0;
        for (Location nextLocation : locations) {
            if (rootLocation != nextLocation) {
                distance = rootLocation.distanceTo(nextLocation);
                if (distance > 0) {
                    break;
                }
            }
        }

        // Every point lies on the first one, so the route is returned unchanged, as above.
        if (distance <= 0) {
            Log.exception("Route does not have any distance associated with it, server cannot create route.");
            return route;
        }

        MmdkRouteManager.MmdkRouteRequestCreate serverCreate = (MmdkRouteManager.MmdkRouteRequestCreate) mRouteFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_CREATE);
        MmdkRouteData returnRoute = serverCreate.executeSync(route);

        // On server success, the returned route is stored locally and the original local route is
        // deleted afterwards, so only one local copy remains.
        if (returnRoute != null) {
            MmdkRouteManager.MmdkRouteRequestCreate localCreate = (MmdkRouteManager.MmdkRouteRequestCreate) mRouteFactory.getRetriever(101L);
            MmdkRouteData created = returnRoute;
            returnRoute = localCreate.executeSync(returnRoute);

            if (returnRoute != null) {
                MmdkRouteManager.MmdkRouteRequestDelete localDelete = (MmdkRouteManager.MmdkRouteRequestDelete) mRouteFactory.getRetriever(102L);
                localDelete.executeSync(route);
            } else {
                // the route exists on the server, keep its route id so it is not created again
                returnRoute = created;
            }
        }

        return returnRoute;
    }

    /**
     * Follows the same pattern as sendRouteToServer, without the point checks. It creates the
     * workout on the server, stores the returned workout locally, then deletes the original local
     * workout; null means the server create failed.
     */
    protected MmdkWorkout sendWorkoutToServer(SaveState saveState, MmdkWorkout workout) {
        MmdkWorkoutManager.AbstractWorkoutCreateRetriever serverCreate = (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mWorkoutFactory.getRetriever(WorkoutRetrieverFactory.SERVER_CREATE);
        MmdkWorkout returnWorkout = serverCreate.executeSync(workout);

        if (returnWorkout != null) {
            MmdkWorkoutManager.AbstractWorkoutCreateRetriever localCreate = (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mWorkoutFactory.getRetriever(101L);
            MmdkWorkout created = returnWorkout;
            returnWorkout = localCreate.executeSync(returnWorkout);

            if (returnWorkout != null) {
                MmdkWorkoutManager.AbstractWorkoutDeleteRetriever localDelete = (MmdkWorkoutManager.AbstractWorkoutDeleteRetriever) mWorkoutFactory.getRetriever(102L);
                localDelete.executeSync(workout);
            } else {
                // the workout exists on the server, keep its workout id so it is not created again
                returnWorkout = created;
            }
        }

        return returnWorkout;
    }

    protected Boolean sendTimeseriesToServer(SaveState saveState, MmdkWorkout workout) {
        Date startTime = workout.getStartTime();
        Long workoutId = workout.getWorkoutId();
        Long startTimestamp = startTime.getTime();
        final Double distance = workout.getDistance();

        Mmdk31_RecordRequestCreateTimeSeries recordRequestCreateTimeSeries = new Mmdk31_RecordRequestCreateTimeSeries(mAppContext, mSignature, workoutId != null ? workoutId : 0, startTimestamp != null ? startTimestamp : 0, distance != null ? distance : 0, mFlags);
        // A missing workout id, start time or distance is passed as zero, and the record id
        // selects the samples to upload.
        return recordRequestCreateTimeSeries.retrieveData(saveState.getRecordId());
    }

    /**
     * Progress record serialized with Gson. Its boxed fields stay null until set, so a key missing
     * from the JSON reads back as null.
     */
    protected static class SaveState {
        @SerializedName("name")
        private String mName;

        @SerializedName("privacy")
        private Privacy mPrivacy;

        @SerializedName("workout_id")
        private Long mWorkoutId;
        @SerializedName("route_id")
        private Long mRouteId;
        @SerializedName("record_id")
        private Long mRecordId;
        @SerializedName("activity_id")
        private Long mActivityId;
        @SerializedName("route_run_id")
        private Long mRouteRunId;

        @SerializedName("time_series_sent")
        private Boolean mTimeSeriesSent;
        @SerializedName("cache_updated")
        private Boolean mCacheUpdated;

        public Long getActivityId() {
            return mActivityId != null ? mActivityId.longValue() : null;
        }

        public String getName() {
            return mName;
        }

        public Privacy getPrivacy() {
            return mPrivacy;
        }

        public Long getRecordId() {
            return mRecordId != null ? mRecordId.longValue() : null;
        }

        public Long getRouteRunId() {
            return mRouteRunId != null ? mRouteRunId.longValue() : null;
        }

        public Long getRouteId() {
            return mRouteId != null ? mRouteId.longValue() : null;
        }

        public Long getWorkoutId() {
            return mWorkoutId != null ? mWorkoutId.longValue() : null;
        }

        /**
         * A missing flag counts as false, so the time series are uploaded unless an earlier pass
         * recorded them as sent.
         */
        public boolean getTimeSeriesSent() {
            return mTimeSeriesSent != null ? mTimeSeriesSent.booleanValue() : false;
        }

        public boolean getCacheUpdated() {
            return mCacheUpdated != null ? mCacheUpdated.booleanValue() : false;
        }

        public void setActivityId(Long activityId) {
            mActivityId = activityId != null ? activityId.longValue() : null;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setPrivacy(Privacy privacy) {
            mPrivacy = privacy;
        }

        public void setRecordId(Long recordId) {
            mRecordId = recordId != null ? recordId.longValue() : null;
        }

        public void setRouteRunId(Long routeId) {
            mRouteRunId = routeId != null ? routeId.longValue() : null;
        }

        public void setRouteId(Long routeId) {
            mRouteId = routeId != null ? routeId.longValue() : null;
        }

        public void setWorkoutId(Long workoutId) {
            mWorkoutId = workoutId != null ? workoutId.longValue() : null;
        }

        public void setTimeSeriesSent(Boolean timeSeriesSent) {
            mTimeSeriesSent = timeSeriesSent != null ? timeSeriesSent.booleanValue() : null;
        }

        public void setCacheUpdated(Boolean cacheUpdated) {
            mCacheUpdated = cacheUpdated != null ? cacheUpdated.booleanValue() : null;
        }
    }
}
