package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a walking route plan (never asked for).
 */
public class WalkingRouteResult extends SearchResult {
}
