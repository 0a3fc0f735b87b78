package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not the real SDK): a position fix (latitude, longitude,
 * accuracy radius in metres). The stand-in has no geocoder, so city and city code are unknown (null).
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;

	BDLocation(double latitude, double longitude, float radius) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}
}
