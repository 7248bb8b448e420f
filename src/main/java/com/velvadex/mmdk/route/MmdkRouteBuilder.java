/*
 * Fluent assembly of new route data: each setter returns the builder for chaining, and build()
 * produces the MmdkRouteData.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.data.Privacy;

import java.util.List;

public interface MmdkRouteBuilder {

	public abstract MmdkRouteBuilder addActivityId(Long activityId);
	
	public abstract MmdkRouteData build();
	
	public MmdkRouteBuilder setLocationPoints(List<Location> list);
	
	public abstract MmdkRouteBuilder setRouteDistance(Double distance);
	
	public abstract MmdkRouteBuilder setRouteName(String name);
	
	public abstract MmdkRouteBuilder setRoutePrivacy(Privacy privacy);

}
