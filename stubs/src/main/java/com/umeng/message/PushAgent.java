/*
 * Stand-in for the push service SDK's PushAgent. There is no push service to be had: this only
 * keeps whether push is enabled, in the app's own preferences, so the code around it runs.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

	static final String PREFS = "push_agent";
	private static final String KEY_ENABLED = "enabled";

	private static PushAgent instance;
	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public boolean isEnabled() {
		return prefs.getBoolean(KEY_ENABLED, false);
	}

	public void enable() {
		prefs.edit().putBoolean(KEY_ENABLED, true).commit();
	}

	public void disable() {
		prefs.edit().putBoolean(KEY_ENABLED, false).commit();
	}
}
