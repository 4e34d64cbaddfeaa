package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbenix.cshcar.widget.FlipLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Steps of the start, account and profile tests (issue 8) beside the shared ones. */
public abstract class StartSteps extends AppTestBase {

	/** The screen the launcher of the manifest hands on to. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(SplashActivity.class, launch);
		Intent next = next(splash);
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup();
	}

	/** Starts the app from its launcher as a user would, through the guide on a first start. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<MainActivity> enterApp() throws Exception {
		ActivityController<? extends Activity> first = launch();
		if (first.get() instanceof MainActivity) {
			return (ActivityController<MainActivity>) first;
		}
		Activity guide = first.get();
		ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.convenientBanner)).getChildAt(0);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		tap(guide, R.id.btn1);
		return Robolectric.buildActivity(MainActivity.class, next(guide)).setup();
	}

	/** Like waitFor, but moves the main looper's clock on as well, for screens that post delayed steps. */
	protected static void waitClock(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets the main looper's clock run on, e.g. past the delay of a posted step. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Waits until the HUD shows exactly this text. */
	protected static void waitHudText(final Activity a, final String text) throws Exception {
		waitFor("the HUD to show " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(hud(a));
			}
		});
	}

	/** The dialog shown last (CYDialog and other real dialogs), or null. */
	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps the shown view with that text inside the given view tree. */
	protected static void tapIn(View root, String text) throws Exception {
		View v = find(root, text);
		assertNotNull("no shown view with text " + text + " in " + texts(root), v);
		allowClick();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another dealer, verified, publishes a car source with the stand-in's own calls; returns its id. */
	protected String publishCar(String phone, String brand, String series, String category) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		JSONObject login = call("auth/postLogin", "phone", phone, "userPass", "abc123");
		String userID = login.getJSONObject("data").getString("userID");
		JSONObject r = call("sales/postSales", "userID", userID, "carBrand", brand, "carSeries", series,
				"carCategory", category, "officialPrice", "300000", "carCount", "1", "carStatus", "1");
		assertEquals(r.toString(), "1", r.getString("c"));
		return ((JSONObject) call("personal/getSalesCarList", "userID", userID).getJSONArray("list").get(0))
				.getString("id");
	}

	/** A pull down on a pull-to-refresh view, as a finger would do it. */
	protected static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 250, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of that type under root, or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T f = first(g.getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Waits until the screen has started another one, and returns that intent (without taking it). */
	protected static Intent waitStarted(final Activity a) throws Exception {
		waitFor(a.getClass().getSimpleName() + " to start a screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).peekNextStartedActivity();
	}

	/**
	 * The two rows the market ticker filled last, "row1|row2". Robolectric's ViewSwitcher keeps its
	 * own index of the shown child, so the switcher's getNextView() is the view the ticker fills.
	 */
	protected static String tickerRows(FlipLayout ticker) {
		View rows = ticker.getNextView();
		return ((TextView) rows.findViewById(R.id.text1)).getText() + "|"
				+ ((TextView) rows.findViewById(R.id.text2)).getText();
	}

	/** A user (registered and logged in through the login screen) who opens the app and its tab 4 "我的". */
	protected ActivityController<MainActivity> myPage(String phone, boolean verified) throws Exception {
		user(phone, verified);
		ActivityController<MainActivity> main = enterApp();
		tap(main.get(), R.id.rgbtn4);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.home4).getVisibility());
		return main;
	}

	/** A real JPEG picture of one colour written where a camera or gallery app would put it. */
	protected static File picture(File f, Color colour) throws Exception {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The bytes the stand-in serves at an address. */
	protected static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
