/*
 * Extends the read-only route view with editable points, name, privacy and activity links. This is
 * the type the builder produces and the create and get requests carry.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.data.Privacy;

import java.util.List;

public interface MmdkRouteData extends MmdkRoute {

	public void addActivityId(Long activityId);
	
	public List<Location> getElevationSummary();

	public Long getId();
	
	public List<Location> getLocationPoints();
	
	public Privacy getPrivacy();

	public void setLocationPoints(List<Location> locationPoints);

	public void setRouteName(String routeName);
	
	public void setRoutePrivacy(Privacy privacy);

}
