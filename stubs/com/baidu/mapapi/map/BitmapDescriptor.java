package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a marker image, by resource id.
 */
public class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
