package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not the real SDK): how to locate. The stand-in uses only
 * openGps (whether the GPS fix is asked for); the rest is kept as given.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	boolean disableCache;
	int poiNumber;
	boolean poiExtraInfo;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
