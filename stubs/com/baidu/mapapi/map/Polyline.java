package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a line on a map.
 */
public class Polyline extends Overlay {
	private List<LatLng> mPoints;
	private final int mColor;

	Polyline(PolylineOptions options) {
		mPoints = options.mPoints;
		mColor = options.mColor;
	}

	public void setPoints(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}
}
