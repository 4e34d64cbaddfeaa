package com.solbenix.cshcar.utils;

public class Utils {

	/**
	 * Shared by every caller, so taps on two different buttons within 500 ms also count as fast.
	 */
	private static long lastClickTime;

	/**
	 * True when the previous call was less than 500 ms ago: the repeated tap is to be ignored.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
