package com.solbenix.cshcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The app's start (README): the server stand-in and the launcher that the manifest declares, under
 * Robolectric, printing what the first screen shows. The app's private files and preferences are
 * kept in target/start-data between starts, as a device keeps them. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		File kept = new File("target/start-data");
		// Earlier runs' files and preferences are restored before the launch, so a later run skips
		// the guide as a device would.
		copy(kept, app.getDataDir());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		// the launcher hands on to the screen it chose
		while (screen.isFinishing()) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = open(next);
		}
		show(screen);
		if (screen instanceof SlideActivity) {
			// a user pages through the guide and enters the app from its last page
			ViewPager pages = (ViewPager) ((ViewGroup) screen.findViewById(R.id.convenientBanner)).getChildAt(0);
			// Start from index 1: page 1 is already shown.
			for (int i = 1; i < pages.getAdapter().getCount(); i++) {
				pages.setCurrentItem(i);
				System.out.println("-- guide page " + (i + 1) + " of " + pages.getAdapter().getCount());
			}
			// Lets the page-change callbacks run, so the enter button is shown before it is
			// clicked.
			shadowOf(Looper.getMainLooper()).idle();
			screen.findViewById(R.id.btn1).performClick();
			show(open(shadowOf(screen).getNextStartedActivity()));
		}
		// Saved back for the next run, including what the guide's entry recorded.
		copy(app.getDataDir(), kept);
	}

	/** Waits a moment for the screen's server answers, then prints its texts. */
	private static void show(Activity screen) throws Exception {
		// A fixed 3 s of idling in 50 ms steps, not a wait for a condition, since the screens
		// differ in what they load.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String t : AppTestBase.texts(screen.getWindow().getDecorView())) {
			System.out.println(t);
		}
	}

	private static Activity open(Intent i) throws Exception {
		Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		// A missing source directory, as on the first run, copies nothing.
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File f : files) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				copy(f, t);
				continue;
			}
			InputStream in = new FileInputStream(f);
			OutputStream out = new FileOutputStream(t);
			byte[] b = new byte[8192];
			// read returns -1 at the end of the stream. With an 8192-byte buffer it never returns
			// 0 before that.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
		}
	}
}
