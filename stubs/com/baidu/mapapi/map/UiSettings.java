package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the map's gesture settings.
 */
public class UiSettings {

	/**
	 * Ignored; the SDK toggles pinch zoom.
	 */
	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
