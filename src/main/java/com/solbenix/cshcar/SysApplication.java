package com.solbenix.cshcar;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of the screens that were opened (each screen adds itself in onCreate).
 */
public class SysApplication {

	private static SysApplication instance;
	/**
	 * Screens stay referenced here until a later addActivity finds them finished or destroyed.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Made once on first use; synchronized so two threads cannot each create one.
	 */
	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Screens that are already gone are dropped, so the list only holds live ones.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}
}
