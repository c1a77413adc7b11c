// Stand-in for the eagletsoft mobile common library (not served by any registry): settings kept in
// the default SharedPreferences, objects as Gson JSON.
package com.eagletsoft.mobi.common.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SettingRepo {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setGson(Context context, String key, Object value) {
		setString(context, key, value == null ? null : new Gson().toJson(value));
	}

	public static <T> T getGson(Context context, String key, Type type) {
		String json = getString(context, key, null);
		return json == null ? null : new Gson().<T>fromJson(json, type);
	}
}
