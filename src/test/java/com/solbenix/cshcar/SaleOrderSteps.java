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

import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps of the special-sale, order and advance tests (issue 11): users, money, order forms, lists. */
public abstract class SaleOrderSteps extends AppTestBase {

	protected static final String PAY = "123456";

	// ---- users and their money

	/** A registered user logged in through the app's login screen; returns the home screen it opens. */
	protected MainActivity home(String phone, boolean verified) throws Exception {
		registerOnServer(phone, "abc123");
		if (verified) {
			server.approveVerification(phone);
		}
		return follow(login(phone, "abc123"), MainActivity.class);
	}

	/** A verified user logged in on another phone (a dealer); returns its userID. */
	protected String dealer(String phone) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		return call("auth/postLogin", "phone", phone, "userPass", "abc123", "deviceToken", "", "version", "1.0.0",
				"mcode", "").getJSONObject("data").getString("userID");
	}

	/** The user, on another phone, sets the wallet password. */
	protected static void walletPassword(String userID) throws Exception {
		assertEquals("1", call("personal/PostWalletPasswd", "userID", userID, "password1", "", "password2",
				MD5.getMD5(PAY)).getString("c"));
	}

	/** A bank-transfer recharge recorded from the user's other phone, which the platform then credits. */
	protected void recharge(String phone, String userID, String money) throws Exception {
		JSONObject r = call("money/postWallet", "userID", userID, "money", money, "guids", "voucher", "remark", "",
				"version", "1.0.0");
		assertEquals(r.toString(), "1", r.getString("c"));
		server.approveRecharge(phone);
	}

	/** The wallet as the server keeps it: "available/freeze". */
	protected static String wallet(String userID) throws Exception {
		JSONObject w = call("money/getWallet", "userID", userID, "version", "1.0.0").getJSONObject("data");
		return w.getString("available") + "/" + w.getString("freeze");
	}

	/**
	 * A verified user with a wallet password (and money, if given) set from the user's other phone,
	 * who then logs in on this phone; returns the home screen.
	 */
	protected MainActivity buyer(String phone, String money) throws Exception {
		String id = dealer(phone);
		walletPassword(id);
		if (money != null) {
			recharge(phone, id, money);
		}
		return signIn(phone);
	}

	/** Logs in through the app's login screen, also over another user; returns the home screen. */
	protected static MainActivity signIn(final String phone) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etPhone, phone);
		type(login, R.id.etPassword, "abc123");
		tap(login, R.id.btn_login);
		passUntil("the login of " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return BaseActivity.g_user != null && phone.equals(BaseActivity.g_user.optString("userAccount"));
			}
		});
		return follow(login, MainActivity.class);
	}

	protected static String uid() throws Exception {
		return BaseActivity.g_user.getString("userID");
	}

	/** The dealer publishes a car source with the fields CSAddActivity sends; returns its id. */
	protected static String publish(String userID, String price, String count) throws Exception {
		JSONObject r = call("sales/postSales", "userID", userID, "carBrand", "大众", "carSeries", "帕萨特",
				"carCategory", "2017款 280TSI DSG尊荣版", "outColor", "白色", "innerColor", "黑色", "favorableIsDown",
				"1", "favorableType", "0", "favorableMoney", "10000", "favorableDot", "", "carStatus", "1",
				"takeTime", "7", "addressSupply", "上海市", "officialPrice", price, "validityTime", "30",
				"sellAddress", "全国", "carCount", count, "haveAccessories", "0", "accessoriesDescrption", "",
				"remark", "", "accessoriesMoney", "", "version", "1.0.0", "mcode", "", "guids", "");
		assertEquals(r.toString(), "1", r.getString("c"));
		return call("common/getSaleslistbyuserID", "userID", userID, "ID", userID, "pageindex", "1", "pagepernum",
				"20").getJSONArray("list").getJSONObject(0).getString("id");
	}

	/** The buyer, on another phone, orders a car source (paid from the wallet); returns the order number. */
	protected static String buyCar(String buyerId, String carId, String count) throws Exception {
		JSONObject r = call("sales/postBuycarbympwd", "userID", buyerId, "id", carId, "carCount", count, "isAdvances",
				"0", "amount", "", "ownExtraction", "1", "sellAddress", "北京市 北京市 东城区", "takeTime", "2030-01-01",
				"remark", "", "mpwd", MD5.getMD5(PAY), "version", "1.0.0");
		assertEquals(r.toString(), "1", r.getString("c"));
		return r.getString("orderid");
	}

	/** A party's step on an order, from that party's other phone. */
	protected static void confirm(String userID, String order, String confirm) throws Exception {
		JSONObject r = call("order/postOrderConfirm", "userID", userID, "id", order, "type", "1", "confirm", confirm,
				"version", "1.0.0");
		assertEquals(r.toString(), "1", r.getString("c"));
	}

	/** The user's orders of one type (0 special sale, 1 car source, 2 bid) as the server lists them. */
	protected static JSONArray orders(String userID, String type, boolean buyer) throws Exception {
		return call(buyer ? "order/GetPurchaseorderList" : "order/GetSellorderList", "userID", userID, "type", type,
				"status", "", "pageindex", "1", "pagepernum", "20").getJSONArray("list");
	}

	// ---- time and screens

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
		passUntil("HUD text " + text + " (now " + hud(a) + ")", new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(hud(a));
			}
		});
	}

	/** Lets time pass until some shown view of the screen has this text. */
	protected static void expectShown(final Activity a, final String text) throws Exception {
		passUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** The finished screen hands its result to the screen that started it for a result. */
	protected static void result(Activity caller, Intent started, Activity finished) {
		assertEquals("the screen has not finished", true, finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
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
			drawn(a.getView(i, null, list), b);
			out.add(b.toString().trim());
		}
		return out;
	}

	/** The texts of a view not on the screen (a list row, a popup), visible parts only. */
	private static void drawn(View v, StringBuilder b) {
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

	/** Waits until the list shows n data rows. */
	protected static List<String> waitRows(final AdapterView<?> list, final int n) throws Exception {
		passUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).size() == n;
			}
		});
		return rows(list);
	}

	/** Taps the first data row containing the text (after the list's header rows). */
	protected static void tapRow(final ListView list, final String text) throws Exception {
		final int[] at = { -1 };
		passUntil("a row with " + text, new Callable<Boolean>() {
			public Boolean call() {
				List<String> r = rows(list);
				for (int i = 0; i < r.size(); i++) {
					if (r.get(i).contains(text)) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		allowClick();
		list.performItemClick(null, at[0] + list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the order forms (ss.SSCarOrderActivity, cs.CSOrderActivity)

	/** Fills count, plate address (北京市 北京市 东城区) and pick-up date (today), and ticks the agreement. */
	protected static void fillOrder(Activity a, int addressId, String count) throws Exception {
		tap(a, R.id.et1);
		type(a, R.id.etText, count);
		tap(a, "提交");
		tap(a, addressId);
		View picker = a.findViewById(android.R.id.content).findViewWithTag("OptionsPickerView");
		assertNotNull("no options picker", picker);
		String[] entries = { "北京市", "北京市", "东城区" };
		for (int c = 0; c < 3; c++) {
			ListView column = (ListView) picker.findViewWithTag("options" + (c + 1));
			for (int i = 0; i < column.getAdapter().getCount(); i++) {
				if (entries[c].equals(String.valueOf(column.getAdapter().getItem(i)))) {
					column.performItemClick(null, i, 0);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		tap(a, "确定");
		tap(a, R.id.et4);
		tap(a, "确定");
		tap(a, R.id.cb3);
	}

	/** Waits for the wallet-password dialog with this title and types the six digits into it. */
	protected static void password(final Activity a, final String title, String digits) throws Exception {
		passUntil("password dialog " + title, new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.gpPassword) != null && find(a.getWindow().getDecorView(), title) != null;
			}
		});
		((EditText) ((ViewGroup) a.findViewById(R.id.gpPassword)).getChildAt(0)).setText(digits);
	}

	/** After "下单成功": 确定, the pay popup's offline payment, and its confirmation. */
	protected static void payOffline(Activity a) throws Exception {
		expectShown(a, "下单成功，定金已冻结，请支付尾款");
		tap(a, "确定");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no pay popup", pop);
		StringBuilder label = new StringBuilder();
		drawn(pop.getContentView().findViewById(R.id.ll_pay), label);
		assertEquals("线下支付", label.toString().trim());
		pop.getContentView().findViewById(R.id.ll_pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		expectShown(a, "确定线下支付吗？");
		tap(a, "确定");
	}
}
