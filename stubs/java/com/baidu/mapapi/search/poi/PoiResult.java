package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): the places (or suggested cities) a POI search found.
 */
public class PoiResult extends SearchResult {
	private final List<PoiInfo> mAllPoi = new ArrayList<>();
	private final List<CityInfo> mSuggestCities = new ArrayList<>();

	public PoiResult(ERRORNO error) {
		super(error);
	}

	public List<PoiInfo> getAllPoi() {
		return mAllPoi;
	}

	public List<CityInfo> getSuggestCityList() {
		return mSuggestCities;
	}
}
