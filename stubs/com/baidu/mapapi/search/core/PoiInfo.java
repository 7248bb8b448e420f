package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a place found.
 */
public class PoiInfo {
	public String name;
	public String city;
	public String address;
	public LatLng location;
}
