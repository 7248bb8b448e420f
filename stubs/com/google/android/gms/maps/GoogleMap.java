package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (Play services, served by no registry): the map holds its markers,
 * polylines, camera and type and calls the listeners it was given; longClick, clickMarker and
 * dragMarker play the user's gestures.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private OnMapLongClickListener mLongClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMarkerDragListener mMarkerDragListener;

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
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

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(mPolylines, options);
		mPolylines.add(polyline);
		return polyline;
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** The polylines now on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	/** A long press on the map at point. */
	public void longClick(LatLng point) {
		if (mLongClickListener != null) {
			mLongClickListener.onMapLongClick(point);
		}
	}

	/** A tap on marker; true when a listener consumed it. */
	public boolean clickMarker(Marker marker) {
		// When no listener consumes the tap, the stub does nothing more, whereas Google Maps then
		// moves the camera to the marker and shows its info window.
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** Drags a draggable marker to point. */
	public void dragMarker(Marker marker, LatLng point) {
		if (!marker.isDraggable()) {
			return;
		}
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(point);
		if (mMarkerDragListener != null) {
			// The drag is reported once between start and end, whereas Google Maps repeats
			// onMarkerDrag while the marker moves.
			mMarkerDragListener.onMarkerDrag(marker);
			mMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
