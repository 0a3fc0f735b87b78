package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): keeps what the app gives the map
 * (overlays, map status, my-location data and layers, marker listener); it renders nothing.
 */
public class BaiduMap {
	private final List<OverlayOptions> mOverlays = new ArrayList<>();
	private MapStatus mMapStatus;
	private MyLocationData mLocationData;
	private boolean mBuildingsEnabled;
	private boolean mMyLocationEnabled;
	private OnMarkerClickListener mMarkerClickListener;

	/** marker 点击监听（替身中没有触摸，点击由调用者传入） */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(MarkerOptions marker);
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	public void clear() {
		mOverlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.status;
	}

	/** 没有渲染，动画直接到终点 */
	public void animateMapStatus(MapStatusUpdate update) {
		mMapStatus = update.status;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public void setBuildingsEnabled(boolean enabled) {
		mBuildingsEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}
}
