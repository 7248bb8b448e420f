/*
 * Test double for route listing: every filter yields the list given at construction, and nothing
 * is queried.
 */
package com.velvadex.mmdk.route;

class MmdkMock_RouteRequestList extends MmdkRouteManager.MmdkRouteRequestList {
	
	MmdkRouteList mRouteList;

	MmdkMock_RouteRequestList(MmdkRouteList routeList, int flags) {
		super(flags);
		mRouteList = routeList;
	}


	@Override
	protected MmdkRouteList retrieveData(MmdkRouteFilter filter) {
		return mRouteList;
	}

}
