package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Stand-in for the Baidu map SDK's POI overlay (not the real SDK): holds a POI result for the map;
 * a map renderer is not rebuilt here, so nothing is drawn and no marker is ever clicked.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private PoiResult mResult;

	public PoiOverlay(BaiduMap map) {
	}

	public void setData(PoiResult result) {
		mResult = result;
	}

	public PoiResult getPoiResult() {
		return mResult;
	}

	public void addToMap() {
	}

	public void zoomToSpan() {
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(MarkerOptions marker) {
		return false;
	}
}
