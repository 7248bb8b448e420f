package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (Play services, served by no registry): where a new marker goes and how
 * it acts (its image and anchor are not drawn).
 */
public final class MarkerOptions {
	LatLng position;
	String title;
	boolean draggable;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
