package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the places a search found, or the
 * cities that hold the keyword.
 */
public class PoiResult extends SearchResult {
	final List<PoiInfo> mPois = new ArrayList<PoiInfo>();
	final List<CityInfo> mCities = new ArrayList<CityInfo>();

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public List<CityInfo> getSuggestCityList() {
		return mCities;
	}
}
