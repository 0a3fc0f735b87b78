package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): asks for the details of one place by its uid.
 */
public class PoiDetailSearchOption {
	String poiUid;

	public PoiDetailSearchOption poiUid(String poiUid) {
		this.poiUid = poiUid;
		return this;
	}
}
