package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay helpers (served by no registry): puts a group of
 * overlays on a map and shows all of them.
 */
public abstract class OverlayManager {
	protected final BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	/** The points the overlays cover. */
	protected abstract List<LatLng> getPoints();

	public final void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			mBaiduMap.addOverlay(options);
		}
	}

	public void zoomToSpan() {
		List<LatLng> points = getPoints();
		if (points.isEmpty()) {
			return;
		}
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLng p : points) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		double span = Math.max(Math.max(north - south, east - west), 1e-6);
		// The SDK helper fits the points' bounds; here zoom is floor(log2(360/span)), kept to
		// 3..18.
		float zoom = (float) Math.max(3, Math.min(18, Math.floor(Math.log(360 / span) / Math.log(2))));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng((south + north) / 2, (west + east) / 2)).zoom(zoom).build()));
	}
}
