/*
 * Mutable search criteria for route lists, set through chained setters that each return this.
 * Setters normalise input so that null, zero and negative numbers all mean unset and are stored as
 * null. The location is kept as a Point and turned back into a Location through
 * Point.createLocation on every read.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.data.Point;

class MmdkRouteFilterImpl implements MmdkRouteFilter {

	private Boolean mIncludeUnsaved;
	private Double mMaxDistance;
	private Double mMinDistance;
	private MmdkRouteType mRouteType;
	/**
	 * Holds the location in Point form: setLocation converts into it, and getLocation converts
	 * back out on each call.
	 */
	private Point mPoint;
	private Double mSearchRadius;
	private Integer mStartRecord;

	@Override
	public MmdkRouteType getRouteType() {
		return mRouteType;
	}

	@Override
	public Location getLocation() {
		return mPoint != null ? Point.createLocation(mPoint) : null;
	}

	@Override
	public Double getMaxDistance() {
		return mMaxDistance != null ? Double.valueOf(mMaxDistance) : null;
	}

	@Override
	public Double getMinDistance() {
		return mMinDistance != null ? Double.valueOf(mMinDistance) : null;
	}

	@Override
	public Boolean getIncludeUnsaved() {
		return mIncludeUnsaved != null ? Boolean.valueOf(mIncludeUnsaved) : null;
	}

	@Override
	public Double getSearchRadius() {
		return mSearchRadius != null ? Double.valueOf(mSearchRadius) : null;
	}

	@Override
	public Integer getStartRecordIndex() {
		return mStartRecord != null ? Integer.valueOf(mStartRecord) : null;
	}

	@Override
	public MmdkRouteFilter setRouteType(MmdkRouteType type) {
		// Stored as given; passing null clears the type.
		mRouteType = type;
		
		return this;
	}
	
	@Override
	public MmdkRouteFilter setLocation(Location loc) {
		mPoint = loc != null ? Point.createPoint(loc) : null;
		
		return this;
	}

	@Override
	public MmdkRouteFilter setMaxDistance(Double meters) {
		// Example: setMaxDistance(0.0) or setMaxDistance(-5.0) leaves mMaxDistance null, so
		// getMaxDistance then returns null, not the value passed.
		mMaxDistance = meters != null && meters > 0 ? Double.valueOf(meters) : null;
		
		return this;
	}

	@Override
	public MmdkRouteFilter setMinDistance(Double meters) {
		mMinDistance = meters != null && meters > 0 ? Double.valueOf(meters) : null;
		
		return this;
	}

	@Override
	public MmdkRouteFilter setIncludeUnsaved(Boolean includeUnsaved) {
		mIncludeUnsaved = includeUnsaved != null ? Boolean.valueOf(includeUnsaved) : null;
		
		return this;
	}

	@Override
	public MmdkRouteFilter setSearchRadius(Double meters) {
		mSearchRadius = meters != null && meters > 0 ? Double.valueOf(meters) : null;
		
		return this;
	}

	@Override
	public MmdkRouteFilter setStartRecordIndex(Integer startRecordIndex) {
		// Index 0 is also stored as null, so starting at the first record reads back as unset;
		// only indices of 1 or more are kept.
		mStartRecord = startRecordIndex != null && startRecordIndex > 0 ? Integer.valueOf(startRecordIndex) : null;
		
		return this;
	}

}
