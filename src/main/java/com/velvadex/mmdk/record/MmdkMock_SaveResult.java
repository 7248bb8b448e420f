/*
 * Holds the route, workout, id and completion flag of a mocked save and returns them unchanged. It
 * always reports SUCCESS as its request state.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.workout.MmdkWorkout;

class MmdkMock_SaveResult implements MmdkRecordResultSave {
	private long mSaveId;
	private MmdkRouteData mRoute;
	private MmdkWorkout mWorkout;
	/**
	 * Filled from a primitive boolean in the constructor, so it is never null.
	 */
	private Boolean mTimeSeriesComplete;

	/**
	 * Creates the mocked save result
	 * 
	 * @param saveId
	 * @param route
	 * @param workout
	 * @param timeSeriesComplete
	 */
	public MmdkMock_SaveResult(final long saveId, final MmdkRouteData route, final MmdkWorkout workout,
			final boolean timeSeriesComplete) {
		mSaveId = saveId;
		mRoute = route;
		mWorkout = workout;
		mTimeSeriesComplete = timeSeriesComplete;
	}

	@Override
	public long getId() {
		return mSaveId;
	}

	@Override
	public MmdkRouteData getRoute() {
		return mRoute;
	}

	@Override
	public MmdkWorkout getWorkout() {
		return mWorkout;
	}

	@Override
	public RequestStatus getRequestState() {
		return RequestStatus.SUCCESS;
	}

	@Override
	public Boolean getTimeSeriesComplete() {
		return mTimeSeriesComplete;
	}
}
