package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (Play services, served by no registry): what a new polyline looks like.
 */
public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10;
	int color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/**
	 * geodesic and zIndex are ignored, whereas Google Maps records them on the polyline.
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		return this;
	}
}
