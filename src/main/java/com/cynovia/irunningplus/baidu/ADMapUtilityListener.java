/*
 * Callbacks a map helper uses to hand back results: start and stop locations, a location with its
 * path, a direction path with its length, and a street view image.
 */
package com.cynovia.irunningplus.baidu;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public interface ADMapUtilityListener {

	void onMaputilityApplyStartStopLocation(LatLng start_location,
			LatLng stop_location);

	void onMapUtilityGetLocation(LatLng location, List<LatLng> directional_path);

	void onMapUtilityGetDirectionPath(double mapLength, List<LatLng> path);
	
	/**
	 * Differs from the overload above only in the path type; a call passing a List resolves to the
	 * List overload.
	 */
	void onMapUtilityGetDirectionPath(double mapLength, Iterable<LatLng> path);

	void onMapUtilityGetStreetView(Bitmap street_view_bitmap);

}
