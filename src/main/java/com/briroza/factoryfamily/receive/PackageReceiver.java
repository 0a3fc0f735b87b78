/*
 * Receives package broadcasts and compares the intent action with the added, replaced and removed
 * package actions. Any exception raised while doing so has its stack trace printed.
 */
package com.briroza.factoryfamily.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			} else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
