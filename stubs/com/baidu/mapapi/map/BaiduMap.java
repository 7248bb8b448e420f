package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the map. It holds the overlays added,
 * the map type and status, and calls the listeners it was given; a test fires the user's gestures
 * with performLongClick, performMarkerClick and performMarkerDrag.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	/**
	 * No setter takes this listener in this stub, so map taps never reach it, unlike the SDK's
	 * BaiduMap, which has setOnMapClickListener.
	 */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private int mMapType = MAP_TYPE_NORMAL;
	private MapStatus mMapStatus = new MapStatus.Builder().build();
	private OnMapLongClickListener mLongClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMarkerDragListener mMarkerDragListener;

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Ignored here, while in the SDK it turns the my-location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.mStatus;
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	/** The overlays now on the map, in the order added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** A long press on the map at point. */
	public void performLongClick(LatLng point) {
		if (mLongClickListener != null) {
			mLongClickListener.onMapLongClick(point);
		}
	}

	/** A tap on a marker on the map. */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** A drag of a draggable marker on the map to point. */
	public void performMarkerDrag(Marker marker, LatLng point) {
		if (!marker.isDraggable() || marker.mMap != this) {
			return;
		}
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(point);
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDrag(marker);
			mMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
