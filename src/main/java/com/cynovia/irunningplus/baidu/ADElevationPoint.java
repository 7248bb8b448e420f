/*
 * A mutable value holder built on Baidu's LatLng type. getLatLng builds a new LatLng from the
 * stored doubles on each call, so changing the returned object does not change the point.
 */
package com.cynovia.irunningplus.baidu;

import com.baidu.mapapi.model.LatLng;

/**
 * One sample of a route's elevation profile: where it lies, how far along the route (metres from
 * the start) and how high. Plain fields, the same in the baidu and iroute copies, so a saved route
 * reads either way.
 */
public class ADElevationPoint {
	double lat;
	double lng;
	double elevation;
	double distance;

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	/**
	 * setLat and setLng set one coordinate each, so a point can be built without a LatLng.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}

	public void setLatLng(LatLng latLng) {
		lat = latLng.latitude;
		lng = latLng.longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
