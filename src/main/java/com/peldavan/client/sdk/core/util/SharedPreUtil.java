/*
 * Reads and writes ints and booleans in one private preferences file; missing keys read as 0 and
 * false.
 */
package com.peldavan.client.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（同一个SharedPreferences文件）
 */
public class SharedPreUtil {

	private static final String FILE_NAME = "sdk_shared_data";
	private SharedPreferences sp;

	public SharedPreUtil(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		// commit writes synchronously on the calling thread; its success result is not checked.
		sp.edit().putInt(key, value).commit();
	}

	public boolean getState(String key) {
		return sp.getBoolean(key, false);
	}

	public void setState(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
