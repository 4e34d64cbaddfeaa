package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Steps shared by the wallet and logistics job tests (WalletJobsTest, LogisticsJobsTest). */
public abstract class WalletLogisticsSteps extends AppTestBase {

	protected static final String PASSWORD = "abc123";

	/** A verified user logged in through the app's login screen; returns the home screen it opens. */
	protected MainActivity home(String phone) throws Exception {
		return homeScreen(phone).get();
	}

	/** The same, keeping the home screen's controller (for returns to it). */
	protected ActivityController<MainActivity> homeScreen(String phone) throws Exception {
		registerOnServer(phone, PASSWORD);
		server.approveVerification(phone);
		return open(login(phone, PASSWORD), MainActivity.class);
	}

	protected static String uid() throws Exception {
		return BaseActivity.g_user.getString("userID");
	}

	/** Opens the screen that the given one started last and keeps its controller (for returns to it). */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
		Intent i = next(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	/** The user comes back to this screen from the one above it. */
	protected static <T extends Activity> T back(ActivityController<T> c) {
		return c.pause().resume().get();
	}

	/** Lets the main looper's clock run on in 50 ms steps until the condition holds (15 s wall time at most). */
	protected static void passUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets time pass until the HUD shows exactly this text. */
	protected static void expectHud(final Activity a, final String text) throws Exception {
		passUntil("HUD text " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(hud(a));
			}
		});
	}

	/** Lets the HUD's notice go away (it stays for a second). */
	protected static void hudGone(final Activity a) throws Exception {
		passUntil("the HUD to go away", new Callable<Boolean>() {
			public Boolean call() {
				return hud(a) == null;
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows exactly this text. */
	protected static void expectText(final Activity a, final int id, final String text) throws Exception {
		passUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** Waits until some shown view of the screen has this text. */
	protected static void expectShown(final Activity a, final String text) throws Exception {
		passUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** Waits for a list row with a text containing part, and returns all texts of that row. */
	protected static List<String> row(final Activity a, final String part) throws Exception {
		final List<List<String>> found = new ArrayList<List<String>>();
		passUntil("a row with " + part, new Callable<Boolean>() {
			public Boolean call() {
				View v = findPart(a.getWindow().getDecorView(), part);
				if (v != null) {
					found.add(texts((View) v.getParent()));
				}
				return v != null;
			}
		});
		return found.get(0);
	}

	private static View findPart(View root, String part) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findPart(g.getChildAt(i), part);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Types digits into the GridPasswordView of the dialog now shown. */
	protected static void typePassword(Activity a, String digits) throws Exception {
		View gp = a.findViewById(R.id.gpPassword);
		if (gp == null) {
			fail("no password dialog in " + texts(a.getWindow().getDecorView()));
		}
		((EditText) ((ViewGroup) gp).getChildAt(0)).setText(digits);
	}

	/** Waits for the password dialog with this message. */
	protected static void expectPasswordDialog(final Activity a, final String message) throws Exception {
		passUntil("password dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.gpPassword) != null && find(a.getWindow().getDecorView(), message) != null;
			}
		});
	}

	/** A finger drags the pull view down from its top, which asks for a reload. */
	protected static void pullDown(View pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 250, 0));
	}

	/** The wallet of the logged-in user as the server keeps it. */
	protected static JSONObject serverWallet() throws Exception {
		return call("money/getWallet", "userID", uid(), "version", "1.0.0").getJSONObject("data");
	}

	/** POSTs a form to the stand-in's older API (index.php), as a client on another phone would. */
	protected static JSONObject callOld(String c, String a, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL("https://api.walletapp.example/index.php?api=json&c=" + c
				+ "&a=" + a).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		OutputStream o = con.getOutputStream();
		o.write(body.toString().getBytes("UTF-8"));
		o.close();
		Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		s.close();
		return new JSONObject(text);
	}

	/** A bank-transfer recharge from the user's other phone, which the platform then credits. */
	protected void recharge(String phone, String money) throws Exception {
		JSONObject r = call("money/postWallet", "userID", uid(), "money", money, "guids", "voucher", "remark", "",
				"version", "1.0.0");
		assertEquals(r.toString(), "1", r.getString("c"));
		server.approveRecharge(phone);
	}
}
