package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Play services, served by no registry): a point on the map, in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Values are stored as given, unlike Google Maps, which clamps latitude to -90..90 and wraps
	 * longitude into -180..180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
