package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a route, as its steps.
 */
public class RouteLine<T extends RouteStep> {
	protected final List<T> mSteps = new ArrayList<T>();

	/** Metres, the sum of the steps. */
	public int getDistance() {
		int distance = 0;
		for (T step : mSteps) {
			distance += step.getDistance();
		}
		return distance;
	}

	public List<T> getAllStep() {
		return mSteps;
	}
}
