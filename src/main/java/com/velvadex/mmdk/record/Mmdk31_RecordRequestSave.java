/*
 * Saves a locally recorded session through the route and workout managers in a fixed order: route,
 * then workout, then time series, then deletion of the local recording. The stages share the
 * fields mRoute, mWorkout, mError and mAddedTimeSeries, which callbacks and helpers fill in. A
 * later stage reads what an earlier one left, so the workout links to the saved route and the time
 * series attaches to the saved workout. A stage that fails sets FAILED, which stops the remaining
 * stages.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import java.util.Date;
import java.util.List;

class Mmdk31_RecordRequestSave extends MmdkRecordManager.MmdkRecordRequestSave {
    private int mFlags = 0;

    private Context mAppContext;
    private MmdkSignature mSignature;
	private MmdkFactory mFactory;


    /**
     * Last error reported by a route or workout callback, or built from a failed time-series
     * upload. A non-null value after a create call marks that stage as failed.
     */
    private MmdkError mError;


    private String mName;
    private MmdkActivity mActivity;

    private MmdkRouteData mRoute;
    private MmdkWorkout mWorkout;
    /**
     * Outcome of the time-series upload, copied into the result by retrieveData.
     */
    private Boolean mAddedTimeSeries;

    public Mmdk31_RecordRequestSave(Context context, MmdkSignature signature, int flags) {
        super(flags);
        mAppContext = context;
        mSignature = signature;

		// Set flag bit 1 on every request made from here.
		mFlags = flags | 1;
        // The factory and every sub-request built below use these modified flags rather than the
        // caller's.
        mFactory = Mmdk.getFactory(mFlags);
    }

    @Override
    public void setActivity(MmdkActivity activity) {
        mActivity = activity;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
    
    @Override
    protected MmdkRecordResultSave retrieveData(Long id) {
        Mmdk31_RecordResultSave saveResult = null;

        if (id != null) {
            saveResult = new Mmdk31_RecordResultSave(id);

            // Each stage below runs only while the status is still IN_PROGRESS, so the first stage
            // to set FAILED skips all later ones.
            saveResult.setRequestStatus(RequestStatus.IN_PROGRESS);

            // Save Route
            if (saveResult.getRequestState() == RequestStatus.IN_PROGRESS) {
                saveRoute(id, saveResult);
                saveResult.setRoute(mRoute);
            }

            // Save workout
            if (saveResult.getRequestState() == RequestStatus.IN_PROGRESS) {
                saveWorkout(id, saveResult);
                saveResult.setWorkout(mWorkout);
            }

            // Save TimeSeries
            if (saveResult.getRequestState() == RequestStatus.IN_PROGRESS) {
            	saveTimeSeries(id, saveResult, mFlags);
                saveResult.setTimeSeriesComplete(mAddedTimeSeries);
            }

            // Remove the record file from device
            if (saveResult.getRequestState() == RequestStatus.IN_PROGRESS) {
            	// The local recording is deleted only after route, workout and time series have
            	// all succeeded, so a failed save leaves the data on the device.
            	removeTimeSeries(id, mFlags);
                saveResult.setRequestStatus(RequestStatus.SUCCESS);
            }
            else {
                saveResult.setRequestStatus(RequestStatus.FAILED);
            }
        }

        return saveResult;
    }

    protected MmdkRouteData saveRoute(Long id, Mmdk31_RecordResultSave saveResult) {
        Mmdk31_RecordRequestGetRoute recordRequestGetRoute = new Mmdk31_RecordRequestGetRoute(mAppContext, mFlags);
        MmdkRouteData route = recordRequestGetRoute.retrieveData(id);

        List<Location> locations = route.getLocationPoints();
        // With no location points, no route is created and mRoute keeps its previous value (null
        // on a new request). The save then continues without a route and without changing the
        // status.
        if (!Utility.isEmpty(locations)) {
            route.setRouteName(mName);
			mFactory.getRouteManager().createRoute(route, new MmdkRouteManager.MmdkRouteDataCallback() {
				@Override
				public void onCallback(MmdkRouteData data, MmdkError error) {
					mRoute = data;
					mError = error;
				}
			});

            // This check sees the callback's values only if createRoute invokes the callback
            // before returning.
            if (mError != null) {
                mRoute = null;
                saveResult.setRequestStatus(RequestStatus.FAILED);
            }
        }

        return mRoute;
    }

    protected MmdkWorkout saveWorkout(Long id, Mmdk31_RecordResultSave saveResult) {
        Mmdk31_RecordRequestGetWorkout recordRequestGetWorkout = new Mmdk31_RecordRequestGetWorkout(mAppContext, mFlags);
        MmdkWorkout workout = recordRequestGetWorkout.retrieveData(id);

        workout.setName(mName);

        if (mActivity != null) {
        	workout.setActivityTypeId(mActivity.getActivityId());
        }

        // Links the workout to the route stored by saveRoute, which is why saveRoute must run
        // first.
        if (mRoute != null) {
        	workout.setRoute(mRoute.getRouteId());
        }

		mFactory.getWorkoutManager().createWorkout(workout, new MmdkWorkoutManager.MmdkWorkoutCallback() {
			@Override
			public void onCallback(MmdkWorkout data, MmdkError error) {
				mWorkout = data;
				mError = error;
			}
		});

        if (mError != null) {
            mWorkout = null;
            saveResult.setRequestStatus(RequestStatus.FAILED);
        }

        return mWorkout;
    }

    protected Boolean saveTimeSeries(Long id, Mmdk31_RecordResultSave saveResult, int flags) {
		// Reads mWorkout, so saveWorkout must have succeeded before this runs.
		Date startTime = mWorkout.getStartTime();
		Long workoutId = mWorkout.getWorkoutId();
		Long startTimestamp = startTime.getTime();
		final Double distance = mWorkout.getDistance();
		
		// A null workout id, start time or distance is passed as zero to the time-series request.
		Mmdk31_RecordRequestCreateTimeSeries recordRequestCreateTimeSeries = new Mmdk31_RecordRequestCreateTimeSeries(mAppContext, mSignature, workoutId != null ? workoutId : 0, startTimestamp != null ? startTimestamp : 0, distance != null ? distance : 0, mFlags);
		mAddedTimeSeries = recordRequestCreateTimeSeries.retrieveData(id);

		if(!mAddedTimeSeries){
			mError = new MmdkError(recordRequestCreateTimeSeries.getMmdkErrorType(), recordRequestCreateTimeSeries.getException());
			saveResult.setRequestStatus(RequestStatus.FAILED);
		}
		
		return mAddedTimeSeries;
    }
	
    /**
     * Deletes the local recording for this id; retrieveData ignores the returned result.
     */
    protected MmdkRecordResultDelete removeTimeSeries(Long id, int flags) {
    	Mmdk31_RecordRequestDelete recordRequestDelete = new Mmdk31_RecordRequestDelete(mAppContext, flags);
    	
    	return (Mmdk31_RecordResultDelete) recordRequestDelete.retrieveData(id);
    }
}
