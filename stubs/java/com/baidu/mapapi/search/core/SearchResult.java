package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): the outcome of a search.
 */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public final ERRORNO error;

	public SearchResult(ERRORNO error) {
		this.error = error;
	}
}
