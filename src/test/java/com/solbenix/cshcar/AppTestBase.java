package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.carchoose.CarChoose2Activity;
import com.solbenix.cshcar.carchoose.CarChoose3Activity;
import com.solbenix.cshcar.ss.SSCarActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the server stand-in, opening screens, waiting for answers, lists,
 * pickers, the phone's pictures, the user and the other dealers on their own phones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The wallet password the tests' users set. */
	protected static final String PAY = "123456";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The server outlives a test; reset clears what earlier tests left on it.
		server = StubServer.start();
		server.reset();
		// The app keeps its session in static fields, which outlive one test in the same class loader.
		ActivityManager.popAll();
		BaseActivity.g_user = null;
		BaseActivity.g_wallet = null;
		// Every public static String field whose name starts with Car_ goes back to "".
		for (Field f : BaseActivity.class.getFields()) {
			if (f.getName().startsWith("Car_") && f.getType() == String.class) {
				f.set(null, "");
			}
		}
		BaseActivity.Car_done = false;
		BaseActivity.Color_done = false;
		BaseActivity.bardID_ = 0;
		BaseActivity.seriesID_ = 0;
		BaseActivity.vCodeTimer = 0;
		BaseActivity.regCancel = false;
		BaseActivity.payCancel = false;
		// The static maps below would otherwise hold screens and rows from earlier tests.
		MediaRows.rows.clear();
		screens.clear();
		callers.clear();
		covered.clear();
		// Lets the test's first click through, whatever time the last test's click left behind.
		allowClick();
	}

	/** Utils.isFastDoubleClick blocks a second click within half a second of wall time. */
	protected static void allowClick() throws Exception {
		Field f = Utils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// With the last click at 0, the next click counts as the first.
		f.setLong(null, 0L);
	}

	// ---- screens ---------------------------------------------------------------------------------

	protected static <T extends Activity> T start(Class<T> c) {
		// setup runs the screen up to resumed; its controller is not kept, so uncover and result
		// can't be used with it.
		return Robolectric.buildActivity(c).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The intent the screen started last; fails if none. */
	protected static Intent next(Activity a) {
		// Takes the intent off the queue, so each started screen is returned once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen was started by " + a.getClass().getSimpleName(), i);
		return i;
	}

	/** Opens the screen that the given one started last, as the system would. */
	protected static <T extends Activity> T follow(Activity a, Class<T> expected) {
		Intent i = next(a);
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but " + i.getComponent().getClassName() + " was started");
		}
		// A new screen built from the intent; the caller doesn't go to the background.
		return start(expected, i);
	}

	/** The screens opened with launch/open, which screen started each (and its request code), which are covered. */
	private static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
	private static final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();
	private static final Set<Activity> covered = new HashSet<Activity>();

	/** Opens a screen as the first one of the test, keeping its controller. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> c) {
		ActivityController<T> a = Robolectric.buildActivity(c).setup();
		screens.put(a.get(), a);
		return a;
	}

	/** Opens a screen directly with the intent its caller builds, keeping its controller. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		screens.put(a.get(), a);
		return a;
	}

	/**
	 * Opens, as the system would, the screen that the given one started last (the given one, if it
	 * was opened here, goes to the background); returns its controller.
	 */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		Intent i = next(from);
		// Takes the for-result entry too, so the two queues stay in step. A screen started without
		// a result makes this entry null, so open fails for it.
		int code = shadowOf(from).getNextStartedActivityForResult().requestCode;
		assertEquals(expected.getName(), i.getComponent().getClassName());
		// Paused only once: covered.add is false when the screen is already covered. A finishing
		// screen is not paused.
		if (screens.containsKey(from) && !from.isFinishing() && covered.add(from)) {
			screens.get(from).pause();
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, i).setup();
		screens.put(c.get(), c);
		// Kept for result(), which returns to this caller with this request code.
		callers.put(c.get(), new Object[] { from, code });
		return c;
	}

	/** The screen started last is one already open (CLEAR_TOP|SINGLE_TOP): it gets the intent and comes back. */
	protected static void backTo(Activity from, Activity existing) {
		Intent i = next(from);
		// Drops the matching for-result entry, for the same reason as in open.
		shadowOf(from).getNextStartedActivityForResult();
		assertEquals(existing.getClass().getName(), i.getComponent().getClassName());
		// Without CLEAR_TOP the system would stack a second copy rather than reuse this one.
		assertTrue("a new " + existing.getClass().getSimpleName() + " would be stacked",
				(i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ActivityController<?> c = screens.get(existing);
		// Pauses it unless it is already covered, since a screen gets onNewIntent only while
		// paused.
		if (covered.add(existing)) {
			c.pause();
		}
		c.newIntent(i);
		uncover(existing);
	}

	/** A screen opened here comes to the front again: from under others, or after the user left it a moment. */
	protected static <T extends Activity> T uncover(T a) {
		ActivityController<?> c = screens.get(a);
		assertNotNull(a.getClass().getSimpleName() + " was not opened with launch or open", c);
		// A screen that was in front is paused first, so resume runs as a real return.
		if (!covered.remove(a)) {
			c.pause();
		}
		c.resume();
		idle();
		return a;
	}

	/** The finished screen hands its result to the screen that opened it (with open), which comes back. */
	protected static void result(Activity finished) {
		assertEquals("the screen has not finished", true, finished.isFinishing());
		Object[] caller = callers.get(finished);
		// Uses the caller and request code stored by open; fails for screens not opened with open.
		shadowOf((Activity) caller[0]).internalCallDispatchActivityResult(null, (Integer) caller[1],
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		uncover((Activity) caller[0]);
	}

	/** The finished screen hands its result to the caller that started it with that intent (for screens not opened with open). */
	protected static void result(Activity caller, Intent started, Activity finished) {
		assertEquals("the screen has not finished", true, finished.isFinishing());
		// The shadow matches the result to the caller by the intent it started.
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** The screen the launcher of the manifest hands on to. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<? extends Activity> launcher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(SplashActivity.class, launch);
		Intent next = next(splash);
		// The splash names the next screen in its intent; it is opened with launch so it can be
		// uncovered later.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(c, next);
	}

	/** Starts the app from its launcher as a user would, through the guide on a first start. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<MainActivity> enterApp() throws Exception {
		ActivityController<? extends Activity> first = launcher();
		// Not the first start: the splash goes straight to the home screen.
		if (first.get() instanceof MainActivity) {
			return (ActivityController<MainActivity>) first;
		}
		Activity guide = first.get();
		// The pager is the banner's first child.
		ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.convenientBanner)).getChildAt(0);
		// btn1 is tapped on the last page of the guide.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		tap(guide, R.id.btn1);
		return launch(MainActivity.class, next(guide));
	}

	/** Waits until the screen has started another one, and returns that intent (without taking it). */
	protected static Intent waitStarted(final Activity a) throws Exception {
		passUntil(a.getClass().getSimpleName() + " to start a screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// Peeked, so follow or open can still take it.
		return shadowOf(a).peekNextStartedActivity();
	}

	// ---- time ------------------------------------------------------------------------------------

	/** Runs what is due on the main looper now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, e.g. past the delay of a posted step or a HUD's notice. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds (server answers arrive on it), at most 15 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Wall time, because the server answers on other threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// Gives those threads time to answer between runs of the looper.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Like waitFor, but lets the main looper's clock run on in 50 ms steps (for screens that post
	 * delayed steps) until the condition holds, 15 s wall time at most.
	 */
	protected static void passUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Moves the looper's clock 50 ms per step, so delayed posts become due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	// ---- what the screens show -------------------------------------------------------------------

	/** The text the progress HUD shows now, or null. */
	protected static String hud(Activity a) {
		// The HUD is found by its tag inside the content view; hidden means not shown.
		View v = a.findViewById(android.R.id.content).findViewWithTag("SVProgressHUD");
		if (v == null || !v.isShown()) {
			return null;
		}
		List<String> texts = texts(v);
		// A HUD shown without text gives "", told apart from null (no HUD).
		return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
	}

	/** Waits until the HUD shows a text other than the given progress texts, and returns it. */
	protected static String waitHud(final Activity a, final String... progress) throws Exception {
		final String[] seen = new String[1];
		waitFor("a message on the HUD", new Callable<Boolean>() {
			public Boolean call() {
				String t = hud(a);
				// An empty or missing HUD is not a message yet.
				if (t == null || t.length() == 0) {
					return false;
				}
				for (String p : progress) {
					if (p.equals(t)) {
						return false;
					}
				}
				seen[0] = t;
				return true;
			}
		});
		return seen[0];
	}

	/** Lets time pass until the HUD shows exactly this text. */
	protected static void expectHud(final Activity a, final String text) throws Exception {
		try {
			passUntil("HUD text " + text, new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(hud(a));
				}
			});
		} catch (AssertionError e) {
			// Adds the text the HUD shows now, to tell a wrong text from no text.
			throw new AssertionError(e.getMessage() + "; the HUD shows " + hud(a));
		}
	}

	/** Lets time pass until the HUD (and its notice, which stays for a second) is gone. */
	protected static void hudGone(final Activity a) throws Exception {
		passUntil("the HUD to go away", new Callable<Boolean>() {
			public Boolean call() {
				return hud(a) == null;
			}
		});
	}

	/** Lets time pass until some shown view of the screen (a dialog's too) has exactly this text. */
	protected static void expectShown(final Activity a, final String text) throws Exception {
		try {
			passUntil(text, new Callable<Boolean>() {
				public Boolean call() {
					return find(a.getWindow().getDecorView(), text) != null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; shown: " + texts(a.getWindow().getDecorView()));
		}
	}

	/** Lets time pass until the view with that id shows exactly this text. */
	protected static void expectText(final Activity a, final int id, final String text) throws Exception {
		passUntil(text + " on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** Lets time pass until the view with that id shows some text (the screen's data has come); returns the screen. */
	protected static <T extends Activity> T expectFilled(final T a, final int id) throws Exception {
		passUntil("a text in " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).length() > 0;
			}
		});
		return a;
	}

	/** Lets time pass until the screen has finished. */
	protected static void expectFinished(final Activity a) throws Exception {
		passUntil(a.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every shown text under the view, in tree order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Hidden views and everything under them are left out.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The texts of a view not on the screen (a list row, a popup), visible parts only. */
	private static void drawn(View v, StringBuilder b) {
		// Uses the view's own visibility, because rows and popups not on the screen never count as
		// shown.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawn(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** The last shown view under root whose text is exactly the given one (overlays come last). */
	protected static View find(View root, String text) {
		View found = null;
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			found = root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					// Later matches replace earlier ones, so a dialog drawn over the screen wins.
					found = f;
				}
			}
		}
		return found;
	}

	// ---- taps and input --------------------------------------------------------------------------

	/** Taps the shown view with that text (a button, a menu row, a dialog choice). */
	protected static void tap(Activity a, String text) throws Exception {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no shown view with text " + text + " in " + texts(a.getWindow().getDecorView()), v);
		// Every tap clears the double-click guard, since taps here come faster than half a second
		// apart.
		allowClick();
		// performClick is false when the view has no listener; parents are tried up to the root.
		if (!v.performClick()) {
			// a row of a list: the click goes to its clickable parent
			View p = v;
			while (p.getParent() instanceof View && !p.performClick()) {
				p = (View) p.getParent();
			}
		}
		idle();
	}

	protected static void tap(Activity a, int id) throws Exception {
		allowClick();
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types into the text field of the input dialog now shown and taps its "提交". */
	protected static void answer(Activity a, String value) throws Exception {
		// etText is the input dialog's field; null when no dialog is shown.
		EditText et = a.findViewById(R.id.etText);
		assertNotNull("no text dialog in " + texts(a.getWindow().getDecorView()), et);
		et.setText(value);
		tap(a, "提交");
	}

	/** Waits for the wallet-password dialog with this title and types the six digits into it. */
	protected static void password(final Activity a, final String title, String digits) throws Exception {
		try {
			passUntil("password dialog " + title, new Callable<Boolean>() {
				public Boolean call() {
					// Waits for both the digit field and the title, so another password dialog
					// doesn't match.
					return a.findViewById(R.id.gpPassword) != null && find(a.getWindow().getDecorView(), title) != null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; shown: " + texts(a.getWindow().getDecorView()));
		}
		((EditText) ((ViewGroup) a.findViewById(R.id.gpPassword)).getChildAt(0)).setText(digits);
		idle();
	}

	/** Picks, in the options picker now shown on the screen, the given entry of each column, then 确定. */
	protected static void pickOptions(Activity a, String... entries) throws Exception {
		View picker = a.findViewById(android.R.id.content).findViewWithTag("OptionsPickerView");
		assertNotNull("no options picker", picker);
		for (int c = 0; c < entries.length; c++) {
			// Columns are tagged options1, options2, and so on, in order.
			ListView column = picker.findViewWithTag("options" + (c + 1));
			column.performItemClick(null, indexOf(column, entries[c]), 0);
			idle();
		}
		tap(a, "确定");
	}

	private static int indexOf(ListView column, String entry) {
		for (int i = 0; i < column.getAdapter().getCount(); i++) {
			if (entry.equals(String.valueOf(column.getAdapter().getItem(i)))) {
				return i;
			}
		}
		fail("no " + entry + " in the picker column");
		// Never reached after fail; the method still needs a return.
		return -1;
	}

	/**
	 * A finger drags a pull-to-refresh view down from near its top, which asks for a reload. A pull
	 * list is first scrolled to its top (its empty top row can't be selected).
	 */
	protected static void pullDown(View pull) {
		View inner = ((PullToRefreshBase<?>) pull).getRefreshableView();
		if (inner instanceof ListView) {
			((ListView) inner).scrollListBy(-1000000);
			idle();
		}
		// From 40% to 95% of the view's height, far enough to ask for a refresh.
		drag(pull, pull.getHeight() * 0.4f, pull.getHeight() * 0.95f);
	}

	/** A finger's drag on the view from one height to another. */
	protected static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Four moves 10 ms apart, then the lift at 60 ms.
		for (int k = 1; k <= 4; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
		idle();
	}

	// ---- lists -----------------------------------------------------------------------------------

	/** The list inside the screen's pull-to-refresh view with that id. */
	protected static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The list of a picker screen (the car pickers' contact_list, else the pull list R.id.lv). */
	protected static ListView list(Activity a) {
		View v = a.findViewById(R.id.contact_list);
		return v != null ? (ListView) v : list(a, R.id.lv);
	}

	/** The data rows' texts (headers left out), one string per row, as the adapter draws them. */
	protected static List<String> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// Unwrapped, so the header rows are not counted as data rows.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			StringBuilder b = new StringBuilder();
			// A new row view for each item, with no recycled view passed in.
			drawn(a.getView(i, null, list), b);
			out.add(b.toString().trim());
		}
		return out;
	}

	/** Waits until the list shows n data rows and returns them. */
	protected static List<String> waitRows(final AdapterView<?> list, final int n) throws Exception {
		try {
			passUntil(n + " rows", new Callable<Boolean>() {
				public Boolean call() {
					return rows(list).size() == n;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the list shows " + rows(list));
		}
		return rows(list);
	}

	/** Waits until the screen's pull list shows n rows and its HUD is gone (the load has ended, also for 0 rows). */
	protected static void waitRows(final Activity a, final int listId, final int n) throws Exception {
		waitFor(n + " rows in " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Also waits for the HUD to go, so 0 rows means the load ended, not that it hasn't
				// started.
				return hud(a) == null && rows(list(a, listId)).size() == n;
			}
		});
	}

	/** Index of the first data row containing the text, -1 if none. */
	protected static int row(AdapterView<?> list, String text) {
		List<String> r = rows(list);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first data row containing the text (after the list's header rows), once it is there. */
	protected static void tapRow(final ListView list, final String text) throws Exception {
		try {
			passUntil("a row with " + text, new Callable<Boolean>() {
				public Boolean call() {
					return row(list, text) >= 0;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the list shows " + rows(list));
		}
		tapRow(list, row(list, text));
	}

	/** Taps data row i (from 0, after the list's header rows). */
	protected static void tapRow(ListView list, int i) throws Exception {
		allowClick();
		// Item positions count the header rows; i counts data rows only.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		idle();
	}

	/** A long press on the data row containing the text. */
	protected static void pressRow(ListView list, String text) {
		int i = row(list, text);
		if (i < 0) {
			fail("no row with " + text + " in " + rows(list));
		}
		// Calls the listener directly with a null view, at the position that counts headers.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0);
		idle();
	}

	// ---- the car and colour pickers --------------------------------------------------------------

	/** Picks a car with CarChoose1-3, started by tapping the view with that id on the form (opened here). */
	protected static void pickCar(Activity form, int id, String brand, String series, String model) throws Exception {
		tap(form, id);
		Activity brands = open(form, CarChoose1Activity.class).get();
		tapRow(list(brands), brand);
		Activity seriesList = open(brands, CarChoose2Activity.class).get();
		tapRow(list(seriesList), series);
		Activity models = open(seriesList, CarChoose3Activity.class).get();
		tapRow(list(models), model);
		// Picking a model closes CarChoose3 at once.
		assertTrue(models.isFinishing());
		// Screens come back in the reverse order of opening; brands then hands the result to the
		// form.
		uncover(seriesList);
		uncover(brands);
		result(brands);
	}

	/** Picks the outer and the inner colour (OutColor, InColor), started by tapping the view with that id. */
	protected static void pickColours(Activity form, int id, String out, String in) throws Exception {
		tap(form, id);
		Activity outer = open(form, OutColorActivity.class).get();
		tapRow(list(outer), out);
		Activity inner = open(outer, InColorActivity.class).get();
		tapRow(list(inner), in);
		assertTrue(inner.isFinishing());
		uncover(outer);
		result(outer);
	}

	// ---- the phone's pictures --------------------------------------------------------------------

	/** A real JPEG picture of one colour, written where a camera or gallery app would put it. */
	protected static File picture(File f, Color colour) throws Exception {
		// A 320x240 picture, small enough for every decode path to keep it whole.
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** A photo on the phone: a JPEG in DCIM/Camera and its row in the media store that the gallery screens read. */
	protected static String photo(String name, Color colour) throws Exception {
		File f = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), colour);
		mediaStore();
		// The columns are _ID, BUCKET_ID, DATA, BUCKET_DISPLAY_NAME and DATE_ADDED. The id is the
		// row's position plus 1, which path() relies on.
		MediaRows.rows.add(new Object[] { String.valueOf(MediaRows.rows.size() + 1), "1001", f.getAbsolutePath(),
				"Camera", String.valueOf(System.currentTimeMillis() / 1000) });
		return f.getAbsolutePath();
	}

	/** The phone's media store (MediaRows) answers from now on; it holds the photos added with photo(). */
	protected static void mediaStore() {
		// Registered under the media store's authority, so the app's queries reach MediaRows.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
	}

	/** The camera app takes the picture the screen asked for (written where EXTRA_OUTPUT says) and returns; its path. */
	protected static String camera(Activity a, Color colour) throws Exception {
		Intent i = next(a);
		int code = shadowOf(a).getNextStartedActivityForResult().requestCode;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// the system hands the camera the media store's uri of the file the app named
		Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A content uri names a row of MediaRows; a file uri holds the path itself.
		File f = picture(new File("content".equals(out.getScheme()) ? MediaRows.path(out) : out.getPath()), colour);
		// RESULT_OK with no data: the picture is where EXTRA_OUTPUT said.
		shadowOf(a).internalCallDispatchActivityResult(null, code, Activity.RESULT_OK, null);
		idle();
		return f.getAbsolutePath();
	}

	/** The phone's media store as far as the pictures go (Images.Media; an empty thumbnail table). */
	public static class MediaRows extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The thumbnail table is always empty but has the columns asked for.
			if (uri.getPath().contains("thumbnails")) {
				return new MatrixCursor(projection);
			}
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
			// Newest first, the order the gallery screens show.
			for (int i = rows.size() - 1; i >= 0; i--) {
				c.addRow(rows.get(i));
			}
			return c;
		}

		/** The media scanner: a file the app names becomes a row of the store (MediaStore.scanFile). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				rows.add(new Object[] { String.valueOf(rows.size() + 1), "1002", arg, "cache",
						String.valueOf(System.currentTimeMillis() / 1000) });
				out.putParcelable(Intent.EXTRA_STREAM,
						ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size()));
			}
			return out;
		}

		static String path(Uri uri) {
			// Works only because rows are never removed during a test.
			return (String) rows.get((int) ContentUris.parseId(uri) - 1)[2];
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- the user --------------------------------------------------------------------------------

	/** Registers a user with the server's own calls (code by "SMS", read from the stand-in). */
	protected void registerOnServer(String phone, String password) throws Exception {
		call("auth/getRegcode", "phone", phone, "version", "1.0.0");
		String code = server.lastCode(phone);
		JSONObject r = call("auth/postCheckRegcode", "phone", phone, "version", "1.0.0",
				"mcode", MD5.getMD5("phone=" + phone + "&code=" + code));
		// "c" "1" means success; anything else stops the test with the server's answer.
		if (!"1".equals(r.optString("c"))) {
			fail("code check refused: " + r);
		}
		r = call("auth/postReg", "phone", phone, "userPass", password, "deviceToken", "", "mobitype", "test",
				"mobios", "35", "version", "1.0.0", "mcode", MD5.getMD5("phone=" + phone + "&code=" + code));
		if (!"1".equals(r.optString("c"))) {
			fail("registration refused: " + r);
		}
	}

	/** The screen that the login screen started when the last login through {@link #login} went through. */
	protected static Intent afterLogin;

	/**
	 * Logs in through the app's own login screen, also over another user; the user is in
	 * BaseActivity.g_user afterwards, and the screen the login screen starts is taken into afterLogin.
	 */
	protected static LoginActivity login(final String phone, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		submitLogin(login, phone, password);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for this phone, so logging in over another user doesn't pass early.
				return BaseActivity.g_user != null && phone.equals(BaseActivity.g_user.optString("userAccount"));
			}
		});
		// Takes the started screen off the queue and keeps it for homeAfterLogin.
		afterLogin = next(login);
		// Drops the matching for-result entry, so later next() calls start clean.
		shadowOf(login).getNextStartedActivityForResult();
		return login;
	}

	/** Opens the home screen that the last login started. */
	protected static MainActivity homeAfterLogin() {
		assertEquals(MainActivity.class.getName(), afterLogin.getComponent().getClassName());
		return launch(MainActivity.class, afterLogin).get();
	}

	/** Types phone and password into the login screen and taps 登录. */
	protected static void submitLogin(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.etPhone, phone);
		type(login, R.id.etPassword, password);
		tap(login, R.id.btn_login);
	}

	/** A registered, logged-in user; verified (as the platform's reviewer would) when asked. Returns the login screen. */
	protected LoginActivity user(String phone, boolean verified) throws Exception {
		registerOnServer(phone, "abc123");
		if (verified) {
			// Verified before the login, so the user the app keeps is verified.
			server.approveVerification(phone);
		}
		return login(phone, "abc123");
	}

	/** A registered user logs in on this phone; returns the home screen the login screen opens. */
	protected static MainActivity signIn(String phone) throws Exception {
		login(phone, "abc123");
		return homeAfterLogin();
	}

	/** A new user (verified when asked) logged in through the app's login screen; returns the home screen it opens. */
	protected MainActivity home(String phone, boolean verified) throws Exception {
		user(phone, verified);
		return homeAfterLogin();
	}

	/** A new verified user logged in through the app's login screen; returns the home screen it opens. */
	protected MainActivity home(String phone) throws Exception {
		return home(phone, true);
	}

	/** A user (registered and logged in through the login screen) who opens the app and its tab 4 "我的". */
	protected ActivityController<MainActivity> myPage(String phone, boolean verified) throws Exception {
		user(phone, verified);
		ActivityController<MainActivity> main = enterApp();
		tap(main.get(), R.id.rgbtn4);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.home4).getVisibility());
		return main;
	}

	/**
	 * A verified user with a wallet password (and money, if given) set from the user's other phone,
	 * who then logs in on this phone; returns the home screen.
	 */
	protected MainActivity buyer(String phone, String money) throws Exception {
		// Registered, verified and paid in through the API, then logged in through the app.
		walletReady(dealer(phone), money);
		return signIn(phone);
	}

	protected static String uid() throws Exception {
		return BaseActivity.g_user.getString("userID");
	}

	// ---- other phones: the stand-in's API, as a client elsewhere would use it --------------------

	/** POSTs a form to the stand-in's new API, as a client on another phone would. */
	protected static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Only values are URL-encoded; "a", "1 2" gives a=1+2.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://if.carapp.example:7777/csi/" + path + ".shtml")
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(body.toString().getBytes("UTF-8"));
		o.close();
		InputStream in = c.getInputStream();
		// "\\A" as delimiter reads the whole body as one token.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		// An empty body gives "", which JSONObject refuses.
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return new JSONObject(text);
	}

	/** The answer, which must be a success ("c" 1). */
	protected static JSONObject ok(JSONObject r) throws Exception {
		assertEquals(r.toString(), "1", r.getString("c"));
		return r;
	}

	/** The bytes the stand-in serves at an address. */
	protected static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end; with a 4096-byte buffer it does not return 0 before
			// that.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A verified dealer logged in on another phone; returns its userID. */
	protected String dealer(String phone) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		JSONObject r = call("auth/postLogin", "phone", phone, "userPass", "abc123", "deviceToken", "", "version",
				"1.0.0", "mcode", "");
		// The login's data holds the userID of the new dealer.
		return r.getJSONObject("data").getString("userID");
	}

	/**
	 * The dealer publishes a car source with the fields CSAddActivity sends (status "1" 现货, "0" 期货;
	 * photos: the guids of uploaded ones, comma-separated, or ""); returns its id.
	 */
	protected static String publish(String userID, String brand, String series, String category, String price,
			String status, String city, String count, String guids) throws Exception {
		ok(call("sales/postSales", "userID", userID, "carBrand", brand, "carSeries", series, "carCategory", category,
				"outColor", "白色", "innerColor", "黑色", "favorableIsDown", "1", "favorableType", "0", "favorableMoney",
				"10000", "favorableDot", "", "carStatus", status, "takeTime", "7", "addressSupply", city,
				"officialPrice", price, "validityTime", "30", "sellAddress", "全国", "carCount", count,
				"haveAccessories", "0", "accessoriesMoney", "", "accessoriesDescrption", "", "remark", "", "version",
				"1.0.0", "mcode", "", "guids", guids));
		// Takes the first listed car, which is the one just published only if the list puts the
		// newest first.
		return call("personal/getSalesCarList", "userID", userID, "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").getJSONObject(0).getString("id");
	}

	/** The same for two cars without photos. */
	protected static String publish(String userID, String brand, String series, String category, String price,
			String status, String city) throws Exception {
		return publish(userID, brand, series, category, price, status, city, "2", "");
	}

	/** A price enquiry (type 2) posted by that user; carStatus "1" 现货 / "0" 期货, quoteStatus "1" / "2"; its id. */
	protected static String postEnquiry(String userID, String series, String category, String carStatus,
			String quoteStatus, String remark) throws Exception {
		ok(call("find/postFind2", "userID", userID, "carBrand", "奥迪", "carSeries", series, "carCategory", category,
				"outColor", "白色", "innerColor", "黑色", "sellAddress", "广东省 广州市", "carStatus", carStatus,
				"quoteStatus", quoteStatus, "validityTime", "7", "hidePhoneNumber", "0", "remark", remark, "version",
				"1.0.0"));
		return newest(userID, "2");
	}

	/** A bidding request (type 3) posted by that user with the wallet password PAY; its id. */
	protected static String postBidding(String userID, String series, String category, String price)
			throws Exception {
		ok(call("find/postFind3bympwd", "userID", userID, "carBrand", "奥迪", "carSeries", series, "carCategory",
				category, "officialPrice", price, "outColor", "白色", "innerColor", "黑色", "sellAddress", "广东省 广州市",
				"destination", "广东省 深圳市", "favorableIsDown", "1", "favorableType", "0", "favorableMoney", "10000",
				"favorableDot", "", "productionDate", "3个月以内", "takeTime", "1-3天", "ownExtraction", "100公里",
				"remoteLogistics", "0", "hidePhoneNumber", "", "validityTime", "3", "needCertification", "不限",
				"needBills", "不限", "categoryBills", "不限", "sendBillsTime", "随车", "remark", "", "mpwd",
				MD5.getMD5(PAY), "version", "1.0.0"));
		return newest(userID, "3");
	}

	/** A dealer's bid on a bidding request, paid with the wallet password PAY. */
	protected static void bid(String userID, String requestId, String discount) throws Exception {
		ok(call("find/postPrice3bympwd", "userID", userID, "id", requestId, "destination", "广东省 广州市",
				"favorableIsDown", "1", "favorableType", "0", "favorableMoney", discount, "favorableDot", "", "color",
				"1", "productionDate", "1", "sellAddress", "1", "takeTime", "1", "needCertification", "1", "needBills",
				"1", "categoryBills", "1", "sendBillsTime", "1", "remark", "1", "mpwd", MD5.getMD5(PAY), "version",
				"1.0.0"));
	}

	/** Id of the user's newest request of that type. */
	protected static String newest(String userID, String type) throws Exception {
		JSONObject r = call("personal/GetMyfindList" + type, "userID", userID, "pageindex", "1", "pagepernum", "20",
				"version", "1.0.0");
		// The list comes as a JSON string and is parsed again.
		return new JSONArray(r.getString("list")).getJSONObject(0).getString("id");
	}

	/** The user sets the wallet password PAY and has money in the wallet (when given) from another phone. */
	protected void walletReady(String userID, String money) throws Exception {
		// password1 "" sets a first password; password2 is the MD5 of PAY.
		ok(call("personal/PostWalletPasswd", "userID", userID, "password1", "", "password2", MD5.getMD5(PAY),
				"version", "1.0.0"));
		if (money != null) {
			recharge(userID, money);
		}
	}

	/** A bank-transfer recharge sent from the user's other phone, then credited by the platform. */
	protected void recharge(String userID, String money) throws Exception {
		ok(call("money/postWallet", "userID", userID, "money", money, "guids", "voucher", "remark", "", "version",
				"1.0.0"));
		// The money reaches the wallet only when the platform credits it.
		server.approveRecharge(userID);
	}

	/** The wallet of a user as the server keeps it. */
	protected static JSONObject wallet(String userID) throws Exception {
		return call("money/getWallet", "userID", userID, "version", "1.0.0").getJSONObject("data");
	}

	/** The same as "available/freeze". */
	protected static String balance(String userID) throws Exception {
		JSONObject w = wallet(userID);
		return w.getString("available") + "/" + w.getString("freeze");
	}

	/** The user's orders of one type (0 special sale, 1 car source, 2 bid) as the server lists them. */
	protected static JSONArray orders(String userID, String type, boolean buyer) throws Exception {
		return call(buyer ? "order/GetPurchaseorderList" : "order/GetSellorderList", "userID", userID, "type", type,
				"status", "", "pageindex", "1", "pagepernum", "20").getJSONArray("list");
	}

	// ---- special sales and the order forms (ss.SSCarOrderActivity, cs.CSOrderActivity) -----------

	/** From the home screen's 特卖会 entry, the detail of the sale whose row has that text, once it shows the given text. */
	protected static SSCarDetailActivity saleDetail(MainActivity main, String row, String shown) throws Exception {
		tap(main, R.id.ll_tmh);
		SSCarActivity ss = follow(main, SSCarActivity.class);
		tapRow(list(ss, R.id.lv), row);
		SSCarDetailActivity detail = follow(ss, SSCarDetailActivity.class);
		expectShown(detail, shown);
		return detail;
	}

	/** Fills count, plate address (北京市 北京市 东城区) and pick-up date (today), and ticks the agreement. */
	protected static void fillOrder(Activity a, int addressId, String count) throws Exception {
		tap(a, R.id.et1);
		answer(a, count);
		tap(a, addressId);
		pickOptions(a, "北京市", "北京市", "东城区");
		tap(a, R.id.et4);
		// Accepts the date picker as it opens.
		tap(a, "确定");
		tap(a, R.id.cb3);
	}

	/** After "下单成功": 确定, the pay popup's offline payment, and its confirmation. */
	protected static void payOffline(Activity a) throws Exception {
		expectShown(a, "下单成功，定金已冻结，请支付尾款");
		tap(a, "确定");
		// The popup opened last in the app, which must be the pay popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no pay popup", pop);
		StringBuilder label = new StringBuilder();
		drawn(pop.getContentView().findViewById(R.id.ll_pay), label);
		assertEquals("线下支付", label.toString().trim());
		pop.getContentView().findViewById(R.id.ll_pay).performClick();
		idle();
		expectShown(a, "确定线下支付吗？");
		tap(a, "确定");
	}
}
