package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not the real SDK): receives position fixes.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
