/*
 * Builds MmdkRouteData by forwarding each setter to one Mmdk31_RouteData held in mRoute and
 * returning this for chaining. build returns a new Mmdk31_RouteData constructed from mRoute.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.data.Privacy;

import java.util.List;

class Mmdk31_RouteBuilder implements MmdkRouteBuilder {

	Mmdk31_RouteData mRoute = new Mmdk31_RouteData();
	
	@Override
	public MmdkRouteData build() {
		// mRoute is never reset, so values set before one build carry into the next build from the
		// same builder.
		Mmdk31_RouteData route = new Mmdk31_RouteData(mRoute);
		return route;
	}

	@Override
	public MmdkRouteBuilder setRouteName(String name) {
		mRoute.setRouteName(name);
		return this;
	}

	@Override
	public MmdkRouteBuilder setRouteDistance(Double meters) {
		mRoute.setRouteDistance(meters);
		return this;
	}

	@Override
	public MmdkRouteBuilder setRoutePrivacy(Privacy privacy) {
		mRoute.setRoutePrivacy(privacy);
		return this;
	}

	@Override
	public MmdkRouteBuilder addActivityId(Long activityId) {
		mRoute.addActivityId(activityId);
		return this;
	}

	@Override
	public MmdkRouteBuilder setLocationPoints(List<Location> route) {
		mRoute.setLocationPoints(route);
		return this;
	}
}
