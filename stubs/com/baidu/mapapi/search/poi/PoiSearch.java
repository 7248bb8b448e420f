package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the place search. It knows the cities of
 * the app's area menu; a keyword naming one of them finds that city, any other keyword finds one
 * place in the searched city, placed from the keyword. Results come back on the main thread.
 */
public class PoiSearch {
	static final String[] CITIES = { "北京", "上海", "广州", "深圳" };
	static final double[][] CENTERS = { { 39.9042, 116.4074 }, { 31.2304, 121.4737 },
			{ 23.1291, 113.2644 }, { 22.5431, 114.0579 } };

	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/** Later searches report to no one. */
	public void destroy() {
		mListener = null;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		String keyword = option.mKeyword.trim();
		int city = -1;
		for (int i = 0; i < CITIES.length; i++) {
			if (CITIES[i].equals(option.mCity)) {
				city = i;
			}
			if ((CITIES[i].contains(keyword) || keyword.contains(CITIES[i]))
					&& result.mPois.size() < option.mPageCapacity) {
				result.mPois.add(place(CITIES[i], CITIES[i], CENTERS[i][0], CENTERS[i][1]));
			}
		}
		if (result.mPois.isEmpty() && city >= 0) {
			// a place 1..6 km from the city centre, its bearing and distance taken from the keyword
			int h = keyword.hashCode();
			double angle = Math.toRadians((h & 0xffff) % 360);
			double km = 1 + ((h >>> 16) % 50) / 10.0;
			result.mPois.add(place(keyword, CITIES[city], CENTERS[city][0] + km / 111.0 * Math.cos(angle),
					CENTERS[city][1] + km / (111.0 * Math.cos(Math.toRadians(CENTERS[city][0]))) * Math.sin(angle)));
		} else if (result.mPois.isEmpty()) {
			// no such city: the keyword may be in any of them
			result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			for (String name : CITIES) {
				CityInfo info = new CityInfo();
				info.city = name;
				result.mCities.add(info);
			}
		}
		final OnGetPoiSearchResultListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPoiResult(result);
				}
			});
		}
		return true;
	}

	private static PoiInfo place(String name, String city, double lat, double lng) {
		PoiInfo info = new PoiInfo();
		info.name = name;
		info.city = city;
		info.location = new LatLng(lat, lng);
		info.address = String.format(Locale.ENGLISH, "%.4f,%.4f", lat, lng);
		return info;
	}
}
