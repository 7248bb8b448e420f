package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a city that holds matches.
 */
public class CityInfo {
	public String city;
}
