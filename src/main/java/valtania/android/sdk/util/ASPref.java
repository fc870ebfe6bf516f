/*
 * Every call looks up the default SharedPreferences for the given context. The write methods use
 * commit, which writes synchronously before it returns, so a read made straight after a put
 * already sees the new value.
 */
package valtania.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences: read, write and remove one value by key.
 */
public class ASPref {

	private static SharedPreferences getPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		// defValue is returned when the key is absent; reading a key that was stored with another
		// type throws ClassCastException.
		return getPref(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getPref(context).edit().remove(key).commit();
	}
}
