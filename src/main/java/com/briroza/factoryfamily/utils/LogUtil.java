/*
 * Shows short toasts through the application context, for a given text, a string resource or the
 * shared http_failure message.
 */
package com.briroza.factoryfamily.utils;

import android.widget.Toast;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;

public class LogUtil {

	/** 输出Toast log信息 **/
	public static void showTost(String message) {

		// An empty text falls back to the http_failure message, so callers may pass a server
		// reason that could be blank.
		if (message.isEmpty()) {
			Toast.makeText(FactoryApplication.getContext(),R.string.http_failure, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(FactoryApplication.getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showTost(int stringId) {

		Toast.makeText(FactoryApplication.getContext(), stringId, Toast.LENGTH_SHORT).show();
	}
	

	public static void showFailureTost() {
		Toast.makeText(FactoryApplication.getContext(), R.string.http_failure, Toast.LENGTH_SHORT).show();
	}
}
