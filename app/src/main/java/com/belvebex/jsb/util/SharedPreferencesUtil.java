package com.belvebex.jsb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (shared preferences "jsb").
 */
public class SharedPreferencesUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jsb", Context.MODE_PRIVATE);
	}

	/** Stores a String, Integer, Long, Boolean or Float under the key. */
	public static void setParameter(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	/** The stored long, 0 when none. */
	public static long getLongData(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}
}
