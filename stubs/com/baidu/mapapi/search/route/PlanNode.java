package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a point a route goes through.
 */
public class PlanNode {
	final LatLng mLocation;

	private PlanNode(LatLng location) {
		mLocation = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}
}
