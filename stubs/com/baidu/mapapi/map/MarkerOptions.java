package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (served by no registry): what a marker looks like and where.
 */
public class MarkerOptions extends OverlayOptions {
	LatLng mPosition;
	boolean mVisible = true;
	boolean mDraggable;
	String mTitle;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	/**
	 * Ignored here, while the SDK sets the image's anchor point.
	 */
	public MarkerOptions anchor(float x, float y) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(this);
	}
}
