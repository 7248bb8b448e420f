/*
 * Implementers receive map results as plain values: the start and stop points, a location with its
 * directional path, a path with its length, or a street-view bitmap. The interface carries no
 * state.
 */
package com.cynovia.irunningplus.iroute;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Callbacks of ADMapUtility on the Google map: start and stop points, runner location, route path
 * and street view.
 */
public interface ADMapUtilityListener {

	void onMaputilityApplyStartStopLocation(LatLng start_location,
			LatLng stop_location);

	void onMapUtilityGetLocation(LatLng location, List<LatLng> directional_path);

	void onMapUtilityGetDirectionPath(double mapLength, Iterable<LatLng> path);

	void onMapUtilityGetStreetView(Bitmap street_view_bitmap);

}
