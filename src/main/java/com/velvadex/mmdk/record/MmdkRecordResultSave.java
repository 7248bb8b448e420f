/*
 * Exposes the outcome of a save: the record id, workout and route data, request status, and
 * whether time series data is complete.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.workout.MmdkWorkout;

public interface MmdkRecordResultSave
{
   public long getId();

   public MmdkWorkout getWorkout();

   public MmdkRouteData getRoute();

   public RequestStatus getRequestState();

   public Boolean getTimeSeriesComplete();
}
