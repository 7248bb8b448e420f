package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu map SDK (served by no registry): the keyword suggestion service. The app
 * registers a listener and never asks, so the stand-in has nothing to answer.
 */
public class SuggestionSearch {

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
	}

	public void destroy() {
	}
}
