package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (not the real SDK), on the device's own LocationManager:
 * once started, start/requestLocation (and requestPoi) take the last known fix (GPS, then network)
 * and, if there is one, report it to the listeners on the main thread. Coordinates are the
 * device's own (no bd09ll conversion) and there are no POIs.
 */
public class LocationClient {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		report(false);
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		report(false);
	}

	public void requestPoi() {
		report(true);
	}

	private void report(final boolean poi) {
		if (!mStarted) {
			return;
		}
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			if (mOption == null || mOption.openGps) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// 没有定位权限或没有该定位方式
		}
		if (fix == null) {
			return;
		}
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : mListeners) {
					if (poi) {
						listener.onReceivePoi(location);
					} else {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
