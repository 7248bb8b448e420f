package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): makes marker images.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
