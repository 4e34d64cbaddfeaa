package com.solbenix.cshcar.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small SharedPreferences wrapper. The preferences are opened on each call through getContext(),
 * so a subclass can hand out the application context whenever it is ready.
 */
public abstract class PreferenceUtil {

	private String prefName;

	public PreferenceUtil(String prefName) {
		this.prefName = prefName;
	}

	/**
	 * Must not return null; every read and write calls it.
	 */
	protected abstract Context getContext();

	private SharedPreferences getPreferences() {
		// MODE_PRIVATE keeps the file readable by this app only.
		return getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public void putBool(String key, boolean value) {
		// commit() writes synchronously and blocks until the value is stored; its result is
		// ignored.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * False when the key was never written.
	 */
	public boolean getBool(String key) {
		return getBool(key, false);
	}

	public boolean getBool(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * "" when the key was never written.
	 */
	public String getString(String key) {
		// Callers cannot tell a missing key from a stored empty string.
		return getPreferences().getString(key, "");
	}
}
