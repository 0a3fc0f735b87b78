/*
 * Converts between dp and pixels using the display density, adding 0.5 before truncating to round;
 * at density 1.5, 3dp gives 5px. A null context yields 0.
 */
package com.briroza.factoryfamily.utils;

import android.content.Context;

public class DeviceUtil {
	public static int dip2px(Context context, float dpValue) {
		if (context == null) {
			return 0;
		} else {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5F);
		}
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale;
		if (context == null) {
			return 0;
		} else {
			scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5F);
		}
	}
}
