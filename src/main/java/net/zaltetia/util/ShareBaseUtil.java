/*
 * Wraps one private SharedPreferences file for reading and writing ints and booleans by key; reads
 * return the given default when the key is absent.
 */
package net.zaltetia.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.zaltetia.frozenbubble2.lt.Constant;

/**
 * Progress and item counts, kept in the preferences named Constant.PREFS_NAME.
 */
public class ShareBaseUtil {

	private SharedPreferences prefs;

	public ShareBaseUtil(Context context) {
		prefs = context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int GetInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public boolean GetBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void Put(String key, int value) {
		// commit writes synchronously, so the value is stored when Put returns, and the calling
		// thread blocks until then.
		prefs.edit().putInt(key, value).commit();
	}

	public void Put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
