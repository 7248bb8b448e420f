package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Play services, served by no registry): a marker image, by resource id.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
