/*
 * Stand-in for the push service SDK's PushAgent. There is no push service to be had: this only
 * keeps whether push is enabled, in the app's own preferences, so the code around it runs, and
 * plays the service's part when a message for this device comes in (deliver).
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class PushAgent {

	/** The broadcast by which a pushed message reaches the app (its receiver declares this action). */
	public static final String ACTION_MESSAGE = "com.umeng.message.action.MESSAGE";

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

	/**
	 * Only stores the flag; the SDK's enable also registers the device with the push service.
	 */
	public void enable() {
		prefs.edit().putBoolean(KEY_ENABLED, true).commit();
	}

	public void disable() {
		prefs.edit().putBoolean(KEY_ENABLED, false).commit();
	}

	/**
	 * A message for this device arrives (what the push service would do; for tests): while push is
	 * enabled, the app's receiver of ACTION_MESSAGE gets the message's key-value pairs as extras.
	 */
	public void deliver(Context context, Bundle message) {
		if (isEnabled()) {
			Intent intent = new Intent(ACTION_MESSAGE);
			intent.setPackage(context.getPackageName());
			intent.putExtras(message);
			context.sendBroadcast(intent);
		}
	}
}
