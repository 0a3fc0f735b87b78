package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): the map that a MapView shows. A map renderer is not
 * rebuilt here, so what the app puts on the map is taken and nothing is drawn.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(MarkerOptions marker);
	}

	public void addOverlay(OverlayOptions options) {
	}

	public void clear() {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}
}
