/*
 * Static string get and set over the default SharedPreferences of the given context.
 */
package com.mitaro.kangfulu.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's saved strings (userNo, bean, phone ...), kept in the default shared preferences.
 */
public class PreferenceUtils {
	public static String getPrefString(Context context, String key, String defValue) {
		// Returns defValue when the key was never stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// apply updates memory at once and writes to disk in the background, so an immediate get
		// already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
