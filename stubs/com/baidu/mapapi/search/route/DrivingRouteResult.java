package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a driving route plan.
 */
public class DrivingRouteResult extends SearchResult {
	final List<DrivingRouteLine> mLines = new ArrayList<DrivingRouteLine>();

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
