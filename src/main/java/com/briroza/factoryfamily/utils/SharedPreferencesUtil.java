/*
 * Reads and writes boolean and int settings in one private preferences file named by NAME, looking
 * the file up through the given Context on every call. Missing keys read as false or 0, and saves
 * use commit, which writes before returning.
 */
package com.briroza.factoryfamily.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置
 */
public class SharedPreferencesUtil {

	private static final String NAME = "factoryfamily";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
