package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.workout.MmdkWorkout;

/**
 * Holds the outcome of one local save: its save ID, the saved workout and route, the request
 * status and whether all time series points were written. Everything except the ID stays null or
 * false until a setter is called.
 */
class Mmdk31_RecordResultSave implements MmdkRecordResultSave {

    /**
     * The local save ID.
     */
    private long mSaveId;

    /**
     * The workout of the save.
     */
    private MmdkWorkout mWorkout;

    /**
     * The route of the save.
     */
    private MmdkRouteData mRouteData;

    /**
     * The status of the save request.
     */
    private RequestStatus mRequestStatus;

    /**
     * Indicates whether the time series points were completely saved or not.
     */
    private boolean mTimeSeriesDone = false;

    /**
     * Constructor for this result.
     *
     * @param saveId The local save id of the route and workout.
     */
    public Mmdk31_RecordResultSave(final long saveId) {
        mSaveId = saveId;
    }

    @Override
    public long getId() {
        return mSaveId;
    }

    @Override
    public MmdkRouteData getRoute() {
        return mRouteData;
    }

    @Override
    public MmdkWorkout getWorkout() {
        return mWorkout;
    }

    @Override
    public RequestStatus getRequestState() {
        return mRequestStatus;
    }

    @Override
    public Boolean getTimeSeriesComplete() {
        return mTimeSeriesDone;
    }

    public void setRequestStatus(final RequestStatus result) {
        mRequestStatus = result;
    }

    public void setRoute(final MmdkRouteData route) {
        mRouteData = route;
    }

    public void setTimeSeriesComplete(final Boolean complete) {
        // A null flag is stored as false, so getTimeSeriesComplete never returns null.
        mTimeSeriesDone = complete != null ? complete.booleanValue() : false;
    }

    public void setWorkout(final MmdkWorkout workout) {
        mWorkout = workout;
    }

}
