package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): something put on a map.
 */
public abstract class Overlay {
	BaiduMap mMap;

	public void remove() {
		if (mMap != null) {
			mMap.mOverlays.remove(this);
			mMap = null;
		}
	}
}
