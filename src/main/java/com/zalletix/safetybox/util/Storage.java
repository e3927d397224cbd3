package com.zalletix.safetybox.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，保存在应用的SharedPreferences中
 */
public class Storage {
	protected static Context context;
	private SharedPreferences preferences;

	/**
	 * Must run before the first Storage is created.
	 */
	public static void setContext(Context context) {
		Storage.context = context;
	}

	public Storage() {
		preferences = context.getSharedPreferences("safetybox", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int def) {
		return preferences.getInt(key, def);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
