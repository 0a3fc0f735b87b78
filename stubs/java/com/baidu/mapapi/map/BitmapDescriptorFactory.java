package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): makes marker icons from drawables (nothing is drawn).
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
