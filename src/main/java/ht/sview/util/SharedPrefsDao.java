/*
 * Wraps one private SharedPreferences file, chosen by name at construction, and stores strings and
 * Gson-serialized objects in it. putObject writes JSON through putString, and getObject parses it
 * back into the given class. getObject returns null when the key is absent or parsing fails, and
 * logs the parse error.
 */
package ht.sview.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public class SharedPrefsDao {
	/**
	 * Public key names for callers that keep logs in this store.
	 */
	public static final String openLogKey = "KEY_AOPEN_LOG";
	public static final String fileOpenLogKey = "FILE_OPEN_LOG";
	private SharedPreferences prefs;
	private static final String tag = "SharedPreferencesDao";

	public SharedPrefsDao(Application app, String fileName) {
		prefs = app.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// commit writes synchronously before returning.
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putObject(String key, Object obj) {
		putString(key, new Gson().toJson(obj));
	}

	public Object getObject(String key, Class<?> objClass) {
		String json = getString(key);
		Object obj = null;
		if (null != json) {
			try {
				obj = new Gson().fromJson(json, objClass);
			} catch (Exception e) {
				Log.e(tag, String.valueOf(e.getMessage()));
			}
		}
		return obj;
	}

}
