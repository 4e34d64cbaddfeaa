package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.carchoose.CarChoose2Activity;
import com.solbenix.cshcar.carchoose.CarChoose3Activity;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps of the purchase-request and quote tests: other dealers on their phones, pickers, dialogs, lists. */
public abstract class RequestSteps extends AppTestBase {

	protected static final String PAY = "123456";

	// ---- other dealers, on their own phones (the stand-in's API)

	/** A verified dealer logged in on another phone; returns its userID. */
	protected String dealer(String phone) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		JSONObject r = call("auth/postLogin", "phone", phone, "userPass", "abc123", "deviceToken", "", "version",
				"1.0.0", "mcode", "");
		return r.getJSONObject("data").getString("userID");
	}

	/** The user sets the wallet password PAY and has money in the wallet (bank transfer the platform credits). */
	protected void walletReady(String phone, String userID, String money) throws Exception {
		ok(call("personal/PostWalletPasswd", "userID", userID, "password1", "", "password2", MD5.getMD5(PAY),
				"version", "1.0.0"));
		if (money != null) {
			recharge(phone, userID, money);
		}
	}

	/** A bank-transfer recharge sent from the user's phone, then credited by the platform. */
	protected void recharge(String phone, String userID, String money) throws Exception {
		ok(call("money/postWallet", "userID", userID, "money", money, "guids", "voucher", "remark", "", "version",
				"1.0.0"));
		server.approveRecharge(phone);
	}

	/** A price enquiry (type 2) posted by that user; carStatus "1" 现货 / "0" 期货, quoteStatus "1" / "2". */
	protected static String postEnquiry(String userID, String series, String category, String carStatus,
			String quoteStatus, String remark) throws Exception {
		ok(call("find/postFind2", "userID", userID, "carBrand", "奥迪", "carSeries", series, "carCategory", category,
				"outColor", "白色", "innerColor", "黑色", "sellAddress", "广东省 广州市", "carStatus", carStatus,
				"quoteStatus", quoteStatus, "validityTime", "7", "hidePhoneNumber", "0", "remark", remark, "version",
				"1.0.0"));
		return newest(userID, "2");
	}

	/** A bidding request (type 3) posted by that user with the wallet password PAY. */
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

	/** A dealer's quote on a price enquiry. */
	protected static void quote(String userID, String requestId, String discount) throws Exception {
		ok(call("find/postPrice2", "userID", userID, "id", requestId, "favorableIsDown", "1", "favorableType", "0",
				"favorableMoney", discount, "favorableDot", "", "takeTime", "7", "validityTime", "24",
				"haveAccessories", "0", "accessoriesMoney", "", "accessoriesDescrption", "", "quoteFreightCost", "",
				"remark", "", "destination", "广东省 广州市", "version", "1.0.0"));
	}

	/** Id of the user's newest request of that type. */
	protected static String newest(String userID, String type) throws Exception {
		JSONObject r = call("personal/GetMyfindList" + type, "userID", userID, "pageindex", "1", "pagepernum", "20",
				"version", "1.0.0");
		return new org.json.JSONArray(r.getString("list")).getJSONObject(0).getString("id");
	}

	/** The wallet of a user as the server keeps it. */
	protected static JSONObject wallet(String userID) throws Exception {
		return call("money/getWallet", "userID", userID, "version", "1.0.0").getJSONObject("data");
	}

	protected static JSONObject ok(JSONObject r) throws Exception {
		assertEquals(r.toString(), "1", r.getString("c"));
		return r;
	}

	protected static String uid() throws Exception {
		return BaseActivity.g_user.getString("userID");
	}

	// ---- screens

	/** Opens, as the system would, the screen that the given one started last; keeps its controller. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		Intent i = next(from);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup();
	}

	/** The finished screen hands its result to the screen that started it for a result. */
	protected static void result(Activity caller, Intent started, Activity finished) {
		assertEquals("the screen has not finished", true, finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** A screen under others comes to the front again. */
	protected static void uncover(ActivityController<? extends Activity> c) {
		c.pause().resume();
		idle();
	}

	/** The screen goes under the one it has just started. */
	protected static void cover(ActivityController<? extends Activity> c) {
		c.pause();
	}

	/** A screen that went under another comes to the front again. */
	protected static void back(ActivityController<? extends Activity> c) {
		c.resume();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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
		try {
			passUntil("HUD text " + text, new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(hud(a));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the HUD shows " + hud(a));
		}
	}

	/** Lets time pass until the HUD is gone. */
	protected static void hudGone(final Activity a) throws Exception {
		passUntil("the HUD to go away", new Callable<Boolean>() {
			public Boolean call() {
				return hud(a) == null;
			}
		});
	}

	/** Lets time pass until some shown view of the screen has this text. */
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

	/** Types into the text field of the dialog now shown and taps its "提交". */
	protected static void answer(Activity a, String value) throws Exception {
		EditText et = (EditText) a.findViewById(R.id.etText);
		assertNotNull("no text dialog in " + texts(a.getWindow().getDecorView()), et);
		et.setText(value);
		tap(a, "提交");
	}

	/** Types digits into the GridPasswordView of the dialog with this title, once it is shown. */
	protected static void password(final Activity a, String title, String digits) throws Exception {
		expectShown(a, title);
		View gp = a.findViewById(R.id.gpPassword);
		assertNotNull("no password field", gp);
		((EditText) ((ViewGroup) gp).getChildAt(0)).setText(digits);
		idle();
	}

	/** Picks in the area picker now shown (province, then city) and confirms. */
	protected static void pickArea(Activity a, int province, int city) throws Exception {
		View picker = a.findViewById(android.R.id.content).findViewWithTag("OptionsPickerView");
		assertNotNull("no area picker", picker);
		ListView p = (ListView) picker.findViewWithTag("options1");
		p.performItemClick(null, province, 0);
		idle();
		ListView c = (ListView) picker.findViewWithTag("options2");
		c.performItemClick(null, city, 0);
		idle();
		tap(a, "确定");
	}

	/** The button that the popup window shown last holds (tap it). */
	protected static void tapPopup(int id) throws Exception {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup shown", p);
		allowClick();
		p.getContentView().findViewById(id).performClick();
		idle();
	}

	/**
	 * Picks a car model through the app's car picker (CarChoose1-3), started by tapping the view,
	 * and hands the picker's result back to the screen.
	 */
	protected static void pickCar(Activity caller, int trigger, String brand, String series, String category)
			throws Exception {
		tap(caller, trigger);
		Intent started = next(caller);
		assertEquals(CarChoose1Activity.class.getName(), started.getComponent().getClassName());
		ActivityController<CarChoose1Activity> c1 = Robolectric.buildActivity(CarChoose1Activity.class, started)
				.setup();
		tapRow((ListView) c1.get().findViewById(R.id.contact_list), brand);
		ActivityController<CarChoose2Activity> c2 = open(c1.get(), CarChoose2Activity.class);
		tapRow((ListView) c2.get().findViewById(R.id.contact_list), series);
		ActivityController<CarChoose3Activity> c3 = open(c2.get(), CarChoose3Activity.class);
		tapRow((ListView) c3.get().findViewById(R.id.contact_list), category);
		assertEquals(true, c3.get().isFinishing());
		uncover(c2);
		uncover(c1);
		result(caller, started, c1.get());
	}

	/** Picks the outside and inside colours through the app's colour screens, started by tapping the view. */
	protected static void pickColours(Activity caller, int trigger, String out, String in) throws Exception {
		tap(caller, trigger);
		Intent started = next(caller);
		assertEquals(OutColorActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<OutColorActivity> c1 = Robolectric.buildActivity(OutColorActivity.class, started).setup();
		tapRow(inner(c1.get()), out);
		ActivityController<InColorActivity> c2 = open(c1.get(), InColorActivity.class);
		tapRow(inner(c2.get()), in);
		assertEquals(true, c2.get().isFinishing());
		uncover(c1);
		result(caller, started, c1.get());
	}

	private static ListView inner(Activity a) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lv))
				.getRefreshableView();
	}

	// ---- lists

	/** The data rows' texts (headers left out), one string per row, as the adapter draws them. */
	protected static List<String> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			StringBuilder b = new StringBuilder();
			rowText(a.getView(i, null, list), b);
			out.add(b.toString().trim());
		}
		return out;
	}

	private static void rowText(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				rowText(((ViewGroup) v).getChildAt(i), b);
			}
		}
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

	/** Taps the first data row containing the text, once it is there. */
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
		allowClick();
		list.performItemClick(null, row(list, text) + list.getHeaderViewsCount(), 0);
		idle();
	}

	/** A long press on the data row containing the text. */
	protected static void pressRow(ListView list, String text) {
		int i = row(list, text);
		if (i < 0) {
			fail("no row with " + text + " in " + rows(list));
		}
		list.getOnItemLongClickListener().onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0);
		idle();
	}
}
