package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay helpers (served by no registry): a driving route drawn
 * as one line through all its way-points.
 */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		// Only one line is drawn; the SDK helper also adds start and end markers.
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine != null) {
			options.add(new PolylineOptions().points(getPoints()).width(10).color(0xAA00A000));
		}
		return options;
	}

	@Override
	protected List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (mRouteLine != null) {
			for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
				points.addAll(step.getWayPoints());
			}
		}
		return points;
	}
}
