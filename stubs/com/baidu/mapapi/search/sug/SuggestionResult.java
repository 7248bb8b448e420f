package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK (served by no registry): keyword suggestions (never asked for).
 */
public class SuggestionResult extends SearchResult {
}
