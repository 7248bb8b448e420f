package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (Play services, served by no registry): a line on the map.
 */
public final class Polyline {
	private final List<Polyline> mMap;
	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		mMap = map;
		mPoints = new ArrayList<LatLng>(options.points);
		mColor = options.color;
		mWidth = options.width;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public void remove() {
		mMap.remove(this);
	}
}
