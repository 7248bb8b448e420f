package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (Play services, served by no registry): the map's control settings.
 */
public class UiSettings {
	/**
	 * This starts false, whereas Google Maps enables the my-location button by default.
	 */
	private boolean mMyLocationButtonEnabled;
	private boolean mZoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}
}
