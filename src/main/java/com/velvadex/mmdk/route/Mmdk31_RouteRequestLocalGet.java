package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.utils.Validate;

/**
 * The MmdkRequest For getting a route from the local database by its server route id
 *
 */
class Mmdk31_RouteRequestLocalGet extends MmdkRouteManager.MmdkRouteRequestGet {
	
	private Context mAppContext;

	Mmdk31_RouteRequestLocalGet(Context appContext, int flags) {
		super(flags);

		Validate.notNull(appContext, "appContext");
		mAppContext = appContext;

	}

	@Override
	protected MmdkRouteData retrieveData(Long reqId) {
		Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
		Mmdk31_RouteData response = dao.getFromServerId(reqId);

		if (response != null) {
			// Access the values of json to ensure they exists to validate the object
			response.getLocationPoints();
			response.getElevationSummary();

			Location from = getLocation();
			Location to = response.getRouteStartLocation();
			// Distance is set only when both locations are known; otherwise it is cleared, so no
			// old value from the database stays behind.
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
