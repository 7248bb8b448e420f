/*
 * A mutable holder that stores its coordinates as two separate doubles. getLatLng returns a new
 * Google Maps LatLng on each call, and setLatLng copies both values in without keeping the object.
 */
package com.cynovia.irunningplus.iroute;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of a route's path: where it lies, how far along the route (metres from the start) and
 * the bearing towards the next point. Plain fields, the same in the baidu and iroute copies.
 */
public class ADPathPoint {
	double lat;
	double lng;
	double distance;
	double degree;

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

	public double getDegree() {
		return degree;
	}

	public void setDegree(double degree) {
		this.degree = degree;
	}
}
