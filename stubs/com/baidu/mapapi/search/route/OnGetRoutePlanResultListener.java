package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK (served by no registry): receives route plans.
 */
public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
