package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the map view. It draws no tiles; its
 * BaiduMap holds what the app puts on the map.
 */
public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public void showZoomControls(boolean show) {
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The screen is gone: what was on the map goes with it. */
	public void onDestroy() {
		mMap.clear();
	}
}
