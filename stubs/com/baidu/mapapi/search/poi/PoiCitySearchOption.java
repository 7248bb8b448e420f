package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a place search in one city.
 */
public class PoiCitySearchOption {
	String mCity;
	String mKeyword;
	int mPageCapacity = 10;

	public PoiCitySearchOption city(String city) {
		mCity = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int capacity) {
		mPageCapacity = capacity;
		return this;
	}
}
