package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps (Play services, served by no registry): a marker on the map; remove()
 * takes it off the map it was added to.
 */
public final class Marker {
	private final List<Marker> mMap;
	private LatLng mPosition;
	private final String mTitle;
	private boolean mDraggable;
	private boolean mVisible;
	private boolean mInfoWindowShown;

	public Marker(List<Marker> map, MarkerOptions options) {
		mMap = map;
		mPosition = options.position;
		mTitle = options.title;
		mDraggable = options.draggable;
		mVisible = options.visible;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void showInfoWindow() {
		// Other markers keep their shown flag, whereas Google Maps shows one info window at a time
		// and closes any other.
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mMap.remove(this);
	}
}
