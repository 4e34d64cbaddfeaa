/*
 * Stand-in for the push service SDK's UmengRegistrar. There is no push service to register with:
 * the registration id is a random one made on first use and kept in the app's own preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * Gives an id at once, with no registration.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}
}
