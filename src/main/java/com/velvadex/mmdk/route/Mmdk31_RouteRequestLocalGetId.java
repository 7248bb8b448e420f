package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.utils.Validate;

/**
 * The MmdkRequest For getting a route from the local database by its local id
 *
 */
class Mmdk31_RouteRequestLocalGetId extends MmdkRouteManager.MmdkRouteRequestGet {

	private Context mAppContext;

	Mmdk31_RouteRequestLocalGetId(Context appContext, int flags) {
		super(flags);

		Validate.notNull(appContext, "appContext");
		mAppContext = appContext;

	}

	@Override
	protected MmdkRouteData retrieveData(Long reqId) {
		Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
		// Same as the server-id lookup except that rows are found by local id.
		Mmdk31_RouteData response = dao.get(reqId);

		if (response != null) {
			// Access the values of json to ensure they exists to validate the object
			response.getLocationPoints();
			response.getElevationSummary();

			Location from = getLocation();
			Location to = response.getRouteStartLocation();
			// Distance in meters from the request location to the route start; it is cleared when
			// either location is unknown.
			if (from != null && to != null) {
				double distanceMeters = from.distanceTo(to);
				response.setDistanceAway(distanceMeters);
			} else {
				response.setDistanceAway(null);
			}
		}

		return response;
	}

}
