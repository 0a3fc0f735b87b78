package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): the user's position shown on the map.
 */
public class MyLocationData {
	public final float accuracy;
	public final float direction;
	public final double latitude;
	public final double longitude;

	MyLocationData(Builder b) {
		accuracy = b.mAccuracy;
		direction = b.mDirection;
		latitude = b.mLatitude;
		longitude = b.mLongitude;
	}

	public static class Builder {
		private float mAccuracy;
		private float mDirection;
		private double mLatitude;
		private double mLongitude;

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
