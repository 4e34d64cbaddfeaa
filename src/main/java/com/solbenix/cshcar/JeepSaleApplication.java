package com.solbenix.cshcar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.solbenix.cshcar.utils.common.ImageLoderLogic;

/**
 * The application: keeps itself as the shared context and sets up the image loader.
 */
public class JeepSaleApplication extends Application {

	private static JeepSaleApplication instance;

	public static JeepSaleApplication getInstance() {
		return instance;
	}

	/**
	 * Runs the task on the main thread.
	 */
	public static void runOnUIThread(Runnable task) {
		// A new handler each call; the task is always queued, even when called from the main
		// thread.
		new Handler(Looper.getMainLooper()).post(task);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the image loader starts; getInstance returns null before this runs.
		instance = this;
		ImageLoderLogic.initImageLoader(this);
	}
}
