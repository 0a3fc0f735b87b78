package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (not the real SDK). The real SDK loads its map engine here;
 * the stand-in has no engine to load, so the start-up call has nothing to do.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
