package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the points and look of a line.
 */
public class PolylineOptions extends OverlayOptions {
	List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor = 0xFF000000;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	/**
	 * Ignored here, as is zIndex; the SDK uses both.
	 */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		return this;
	}

	@Override
	Overlay create() {
		return new Polyline(this);
	}
}
