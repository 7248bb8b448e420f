/*
 * Test double for single-route retrieval: every id yields the route wrapped at construction,
 * whatever id is requested.
 */
package com.velvadex.mmdk.route;

class MmdkMock_RouteRequest extends MmdkRouteManager.MmdkRouteRequestGet {

	private MmdkRouteData mRoute;

	public MmdkMock_RouteRequest(MmdkRouteData route, int flags) {
		super(flags);
		mRoute = new Mmdk31_RouteData(route);
	}

	@Override
	public MmdkRouteData retrieveData(Long id) {
		return mRoute;
	}

}
