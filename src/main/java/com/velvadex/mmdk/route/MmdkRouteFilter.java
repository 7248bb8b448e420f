package com.velvadex.mmdk.route;

import android.location.Location;

/**
 * Query for route lists; setters return the filter so calls can be chained.
 */
public interface MmdkRouteFilter {
	
	public static enum MmdkRouteType {
		USER_ROUTES, USER_BOOKMARKED, NEARBY
	}
	
	/**
	 * Selects which set of routes is searched: the user's own, the user's bookmarks, or nearby.
	 */
	public MmdkRouteType getRouteType();

	public Location getLocation();
	
	public Double getMaxDistance();
	
	public Double getMinDistance();
	
	/**
	 * Null means the caller did not set the option, as distinct from false.
	 */
	public Boolean getIncludeUnsaved();
	
	public Double getSearchRadius();

	public Integer getStartRecordIndex();
	
	public MmdkRouteFilter setRouteType(MmdkRouteType type);

	public MmdkRouteFilter setLocation(Location location);

	/**
	 * Sets the maximum length distance we are searching for.
	 * @param maxDistance in meters
	 */
	public MmdkRouteFilter setMaxDistance(Double maxDistance);

	/**
	 * Sets the minimum length distance we are searching for.
	 * @param minDistance in meters
	 */
	public MmdkRouteFilter setMinDistance(Double minDistance);
	
	public MmdkRouteFilter setIncludeUnsaved(Boolean value);
	
	/**
	 * Sets the radius in meters we are searching for. 
	 * @param value Radius in meters
	 */
	public MmdkRouteFilter setSearchRadius(Double value);
	
	/**
	 * Sets the start record we are searching for. 
	 * @param record Start record index
	 */
	public MmdkRouteFilter setStartRecordIndex(Integer record);

}
