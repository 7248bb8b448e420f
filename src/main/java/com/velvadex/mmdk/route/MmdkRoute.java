/*
 * Read-only, serializable view of one route: its identity, owner, place, distance, elevation,
 * image and linked activities. The getters return boxed types, which allow null.
 */
package com.velvadex.mmdk.route;

import android.location.Location;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.List;

public interface MmdkRoute extends Serializable {

	public List<Long> getActivityIds();
	
	public Double getAltitudeMax();
	
	public Double getAltitudeMin();
	
	public Boolean getBookmarked();
	
	public String getCity();
	
	public String getCountry();
	
	public Double getDistanceAway();
	
	public Double getElevationAscent();
	
	public Double getElevationDescent();
	
	public String getImageUrl();

	public String getImageUrl(ImageView imageView);
	
	public Long getOwnerId();

	public Double getRouteDistance();
	
	public Long getRouteId();
	
	public String getRouteKey();
	
	public String getRouteName();

	public Location getRouteStartLocation();
	
	public String getState();
	
	/**
	 * This is the only mutator on the read-only route view.
	 */
	public void setBookmarked(boolean bookmarked);
	
}
