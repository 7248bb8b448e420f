package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a marker on a map.
 */
public class Marker extends Overlay {
	private LatLng mPosition;
	private boolean mVisible;
	private boolean mDraggable;
	private final String mTitle;
	private final BitmapDescriptor mIcon;

	Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mVisible = options.mVisible;
		mDraggable = options.mDraggable;
		mTitle = options.mTitle;
		mIcon = options.mIcon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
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

	/** The marker image's resource id, 0 without one. */
	public int getIconResource() {
		return mIcon == null ? 0 : mIcon.mResourceId;
	}

	public String getTitle() {
		return mTitle;
	}
}
