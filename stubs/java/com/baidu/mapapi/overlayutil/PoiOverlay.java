package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's POI overlay (not the real SDK): puts a marker on the map for
 * each place of a POI result, centres the map on them, and turns a marker click into onPoiClick.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mMap;
	private final List<MarkerOptions> mMarkers = new ArrayList<>();
	private PoiResult mResult;

	public PoiOverlay(BaiduMap map) {
		mMap = map;
	}

	public void setData(PoiResult result) {
		mResult = result;
	}

	public PoiResult getPoiResult() {
		return mResult;
	}

	public void addToMap() {
		for (PoiInfo poi : mResult.getAllPoi()) {
			MarkerOptions marker = new MarkerOptions().position(poi.location);
			mMarkers.add(marker);
			mMap.addOverlay(marker);
		}
	}

	/** 地图移到所有点的中心，缩放到能看见所有点 */
	public void zoomToSpan() {
		List<PoiInfo> pois = mResult.getAllPoi();
		if (pois.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (PoiInfo poi : pois) {
			minLat = Math.min(minLat, poi.location.latitude);
			maxLat = Math.max(maxLat, poi.location.latitude);
			minLng = Math.min(minLng, poi.location.longitude);
			maxLng = Math.max(maxLng, poi.location.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.001);
		float zoom = (float) Math.min(19, Math.log(360 / span) / Math.log(2));
		mMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(MarkerOptions marker) {
		int index = mMarkers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
