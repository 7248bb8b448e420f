package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu map SDK (served by no registry): receives keyword suggestions.
 */
public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
