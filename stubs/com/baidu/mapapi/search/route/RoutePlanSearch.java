package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the route planner. A driving route runs
 * straight from the start through each pass-by point to the end, one step a leg, with a way-point
 * about every 100 m and distances measured from the coordinates. Results come back on the main
 * thread.
 */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/**
	 * Unlike the Baidu planner, which follows roads online, legs here are straight lines.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<LatLng> nodes = new ArrayList<LatLng>();
		nodes.add(option.mFrom.mLocation);
		for (PlanNode node : option.mPassBy) {
			nodes.add(node.mLocation);
		}
		nodes.add(option.mTo.mLocation);

		DrivingRouteLine line = new DrivingRouteLine();
		for (int i = 1; i < nodes.size(); i++) {
			LatLng a = nodes.get(i - 1);
			LatLng b = nodes.get(i);
			float[] metres = new float[1];
			Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, metres);
			DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(Math.round(metres[0]));
			int parts = Math.max(1, Math.min(200, (int) Math.ceil(metres[0] / 100)));
			for (int k = i == 1 ? 0 : 1; k <= parts; k++) {
				double f = (double) k / parts;
				step.mWayPoints.add(new LatLng(a.latitude + (b.latitude - a.latitude) * f,
						a.longitude + (b.longitude - a.longitude) * f));
			}
			line.getAllStep().add(step);
		}
		final DrivingRouteResult result = new DrivingRouteResult();
		result.getRouteLines().add(line);
		final OnGetRoutePlanResultListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetDrivingRouteResult(result);
				}
			});
		}
		return true;
	}
}
