package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a change of the map status.
 */
public class MapStatusUpdate {
	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
