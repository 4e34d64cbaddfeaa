package com.solbenix.cshcar.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the open screens. BaseActivity pushes each screen in onCreate and removes it in
 * onDestroy; popAll closes them all (logout, exit), pop closes one.
 */
public class ActivityManager {

	/**
	 * Static, so a screen stays referenced until it is removed; every push needs a matching
	 * remove.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	public static void push(Activity activity) {
		activityStack.push(activity);
	}

	public static void remove(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Takes the screen off the stack and finishes it.
	 */
	public static void pop(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	/**
	 * Finishes every tracked screen. A screen started just before this call is not created yet, so
	 * it stays open.
	 */
	public static void popAll() {
		// Copied and cleared before finishing, so a remove during the loop cannot disturb the
		// iteration.
		List<Activity> list = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}
}
