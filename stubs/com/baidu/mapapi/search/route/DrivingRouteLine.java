package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a driving route, one step a leg.
 */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {
		final List<LatLng> mWayPoints = new ArrayList<LatLng>();

		DrivingStep(int distance) {
			mDistance = distance;
		}

		public List<LatLng> getWayPoints() {
			return mWayPoints;
		}
	}
}
