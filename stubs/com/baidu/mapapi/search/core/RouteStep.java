package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK (served by no registry): one step of a route.
 */
public class RouteStep {
	protected int mDistance;

	/** Metres. */
	public int getDistance() {
		return mDistance;
	}
}
