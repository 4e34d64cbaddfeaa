package com.solbenix.cshcar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared steps of the job tests: the server stand-in, starting screens, waiting for answers, the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		// The app keeps its session in static fields, which outlive one test in the same class loader.
		ActivityManager.popAll();
		BaseActivity.g_user = null;
		BaseActivity.g_wallet = null;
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
		allowClick();
	}

	/** Utils.isFastDoubleClick blocks a second click within half a second of wall time. */
	protected static void allowClick() throws Exception {
		Field f = Utils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0L);
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The intent the screen started last; fails if none. */
	protected static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen was started by " + a.getClass().getSimpleName(), i);
		return i;
	}

	/** Opens the screen that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity a, Class<T> expected) {
		Intent i = next(a);
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but " + i.getComponent().getClassName() + " was started");
		}
		return start(expected, i);
	}

	/** Runs the main looper until the condition holds (server answers arrive on it), at most 15 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The text the progress HUD shows now, or null. */
	protected static String hud(Activity a) {
		View v = a.findViewById(android.R.id.content).findViewWithTag("SVProgressHUD");
		if (v == null || !v.isShown()) {
			return null;
		}
		List<String> texts = texts(v);
		return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
	}

	/** Waits until the HUD shows a text other than the given progress texts, and returns it. */
	protected static String waitHud(final Activity a, final String... progress) throws Exception {
		final String[] seen = new String[1];
		waitFor("a message on the HUD", new Callable<Boolean>() {
			public Boolean call() {
				String t = hud(a);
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

	/** Every shown text under the view, in tree order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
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
					found = f;
				}
			}
		}
		return found;
	}

	/** Taps the shown view with that text (a button, a menu row, a dialog choice). */
	protected static void tap(Activity a, String text) throws Exception {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no shown view with text " + text + " in " + texts(a.getWindow().getDecorView()), v);
		allowClick();
		if (!v.performClick()) {
			// a row of a list: the click goes to its clickable parent
			View p = v;
			while (p.getParent() instanceof View && !p.performClick()) {
				p = (View) p.getParent();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tap(Activity a, int id) throws Exception {
		allowClick();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ---- the user -------------------------------------------------------------------------------

	/** Registers a user with the server's own calls (code by "SMS", read from the stand-in). */
	protected void registerOnServer(String phone, String password) throws Exception {
		call("auth/getRegcode", "phone", phone, "version", "1.0.0");
		String code = server.lastCode(phone);
		JSONObject r = call("auth/postCheckRegcode", "phone", phone, "version", "1.0.0",
				"mcode", MD5.getMD5("phone=" + phone + "&code=" + code));
		if (!"1".equals(r.optString("c"))) {
			fail("code check refused: " + r);
		}
		r = call("auth/postReg", "phone", phone, "userPass", password, "deviceToken", "", "mobitype", "test",
				"mobios", "35", "version", "1.0.0", "mcode", MD5.getMD5("phone=" + phone + "&code=" + code));
		if (!"1".equals(r.optString("c"))) {
			fail("registration refused: " + r);
		}
	}

	/** Logs in through the app's own login screen; the user is in BaseActivity.g_user afterwards. */
	protected LoginActivity login(final String phone, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etPhone, phone);
		type(login, R.id.etPassword, password);
		tap(login, R.id.btn_login);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return BaseActivity.g_user != null && phone.equals(BaseActivity.g_user.optString("userAccount"));
			}
		});
		return login;
	}

	/** A registered, logged-in user; verified (as the platform's reviewer would) when asked. */
	protected void user(String phone, boolean verified) throws Exception {
		registerOnServer(phone, "abc123");
		if (verified) {
			server.approveVerification(phone);
		}
		login(phone, "abc123");
	}

	/** POSTs a form to the stand-in's new API, as a client on another phone would. */
	protected static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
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
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return new JSONObject(text);
	}
}
