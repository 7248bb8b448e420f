package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Play services, served by no registry): makes marker images.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
