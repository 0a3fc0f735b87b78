package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): names the drawable of a marker icon.
 */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
