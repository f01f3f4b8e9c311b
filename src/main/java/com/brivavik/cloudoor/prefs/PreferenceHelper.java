package com.brivavik.cloudoor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivavik.cloudoor.app.CloudoorApp;

/**
 * Static access to the app's shared preferences. Subclasses may set the name
 * of the preferences file with setPrefsName; if no name is set, the default
 * shared preferences are used.
 */

public class PreferenceHelper {

	/**
	 * This is shared by every subclass because it is static, so the last setPrefsName call applies
	 * everywhere. Null or empty selects the default preferences.
	 */
	private static String prefsName = null;

	/**
	 * Returns null when CloudoorApp.getInstance() is null. Every getter and putter below dereferences the
	 * result without checking, so they need a non-null CloudoorApp.getInstance().
	 */
	private static SharedPreferences getPreferences() {
		if (CloudoorApp.getInstance() != null) {
			if (TextUtils.isEmpty(prefsName))
				return PreferenceManager.getDefaultSharedPreferences(CloudoorApp.getInstance());
			else
				return CloudoorApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		return null;
	}

	protected static void setPrefsName(String prefsName) {
		PreferenceHelper.prefsName = prefsName;
	}

	protected static boolean getBoolean2(String key, boolean def) {
		return getPreferences().getBoolean(key, def);
	}

	protected static float getFloat2(String key, float def) {
		return getPreferences().getFloat(key, def);
	}

	protected static int getInt2(String key, int def) {
		return getPreferences().getInt(key, def);
	}

	protected static long getLong2(String key, long def) {
		return getPreferences().getLong(key, def);
	}

	protected static String getString2(String key, String def) {
		return getPreferences().getString(key, def);
	}

	/**
	 * commit() writes synchronously, and its boolean result is ignored.
	 */
	protected static void putBoolean2(String key, boolean val) {
		getPreferences().edit().putBoolean(key, val).commit();
	}

	protected static void putFloat2(String key, float val) {
		getPreferences().edit().putFloat(key, val).commit();
	}

	protected static void putInt2(String key, int val) {
		getPreferences().edit().putInt(key, val).commit();
	}

	/**
	 * val is unboxed, so passing null throws NullPointerException.
	 */
	protected static void putLong2(String key, Long val) {
		getPreferences().edit().putLong(key, val).commit();
	}

	protected static void putString2(String key, String val) {
		getPreferences().edit().putString(key, val).commit();
	}

	protected static void removeKey(String key) {
		getPreferences().edit().remove(key).commit();
	}

}
