package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): the details of one place. The stand-in's
 * search finds no place, so a result has no name or address.
 */
public class PoiDetailResult extends SearchResult {

	public PoiDetailResult(ERRORNO error) {
		super(error);
	}

	public String getName() {
		return null;
	}

	public String getAddress() {
		return null;
	}
}
