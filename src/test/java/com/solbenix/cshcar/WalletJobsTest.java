package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletActivity;
import com.solbenix.cshcar.wallet.WalletAlipayActivity;
import com.solbenix.cshcar.wallet.WalletCardActivity;
import com.solbenix.cshcar.wallet.WalletCardAlipayActivity;
import com.solbenix.cshcar.wallet.WalletCardBankActivity;
import com.solbenix.cshcar.wallet.WalletInActivity;
import com.solbenix.cshcar.wallet.WalletListActivity;
import com.solbenix.cshcar.wallet.WalletOutActivity;
import com.solbenix.cshcar.wallet.WalletSettingActivity;
import com.solbenix.cshcar.wallet.WalletUploadActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The wallet from the app's home screen against the server stand-in. */
public class WalletJobsTest extends AppTestBase {

	/** The wallet shows the balance and the frozen amount, and loads them again on pull-down and on return. */
	@Test
	public void walletShowsBalanceAndFrozenAmount() throws Exception {
		String phone = "13800001001";
		MainActivity main = home(phone);
		recharge(uid(), "30000");
		// from the user's other phone: a wallet password and a bidding request, whose deposit
		// (4000 yuan for a car of 319,900 yuan) the server freezes
		walletReady(uid(), null);
		JSONObject r = call("find/postFind3bympwd", "userID", uid(), "carBrand", "宝马", "carSeries", "宝马3系",
				"carCategory", "2017款 320Li 时尚型", "officialPrice", "319900", "mpwd", MD5.getMD5(PAY));
		// "c" is "1" on success. The whole reply is the assertion message, so a refusal shows its
		// text.
		assertEquals(r.toString(), "1", r.getString("c"));

		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		WalletActivity wallet = wc.get();
		// 30000 recharged less the 4000 frozen deposit.
		expectText(wallet, R.id.tvBalance, "26000.00元");
		assertEquals("4000.00元", text(wallet, R.id.tvFreeze));

		recharge(uid(), "1000");
		// A recharge made elsewhere shows only after a reload, and pull-down is one trigger.
		pullDown(wallet.findViewById(R.id.pull_refresh_scrollview));
		expectText(wallet, R.id.tvBalance, "27000.00元");

		recharge(uid(), "500");
		// Showing the screen again is the other trigger.
		uncover(wc.get());
		expectText(wallet, R.id.tvBalance, "27500.00元");
	}

	/** The four record lists (withdrawals, recharges, balance history, frozen amounts), each from its entry. */
	@Test
	public void walletRecordsByKind() throws Exception {
		String phone = "13800001002";
		MainActivity main = home(phone);
		String pay = MD5.getMD5(PAY);
		// from the user's other phone: a recharge, a bound card, a withdrawal, a bidding request
		// (4000 frozen) and a special-sale order that runs to its end (its 5000 deposit is spent)
		recharge(uid(), "30000");
		walletReady(uid(), null);
		// The older API takes the signed-in user's token from g_user along with the id.
		callOld("wallet", "addBank", "userName", "", "userID", uid(), "token", BaseActivity.g_user.getString("token"),
				"bankCard", "招商银行:6225880000000001:北京分行:张三", "Alipay", "");
		// This needs the card bound above. Without a card the server answers with a request to
		// bind one, as setAndChangeWalletPassword shows.
		assertEquals("1", call("personal/PostWithdrawals", "userID", uid(), "money", "6000", "mpwd", pay).getString("c"));
		assertEquals("1", call("find/postFind3bympwd", "userID", uid(), "carBrand", "宝马", "carSeries", "宝马3系",
				"carCategory", "2017款 320Li 时尚型", "officialPrice", "319900", "mpwd", pay).getString("c"));
		String order = call("tmh/postBuytmhbympwd", "userID", uid(), "id", "9001", "carCount", "1", "mpwd", pay)
				.getString("orderid");
		// Statuses 1, 4 and 6 come from the buyer and 2, 3 and 5 from the platform, in this order.
		// The order ends at 6, so its deposit record reads 已消费.
		call("order/postOrderConfirm", "userID", uid(), "id", order, "confirm", "1");
		server.platformConfirm(order, "2");
		server.platformConfirm(order, "3");
		call("order/postOrderConfirm", "userID", uid(), "id", order, "confirm", "4");
		server.platformConfirm(order, "5");
		call("order/postOrderConfirm", "userID", uid(), "id", order, "confirm", "6");

		tap(main, R.id.rel_my_wallet);
		WalletActivity wallet = open(main, WalletActivity.class).get();
		tap(wallet, R.id.btnRight);
		WalletListActivity list = open(wallet, WalletListActivity.class).get();
		assertEquals("账单记录", text(list, R.id.tvTitle));
		List<String> r = rowTexts(list, "金　额：5000.00元");
		assertTrue(r.get(0).contains("说　明：订单 " + order));
		// contains() on the list compares whole texts, so the status must be a TextView of its
		// own.
		assertTrue(r.contains("已消费"));

		// The wallet screen is still under the list, and its buttons are tapped directly.
		tap(wallet, R.id.btnFreeze);
		list = open(wallet, WalletListActivity.class).get();
		assertEquals("冻结记录", text(list, R.id.tvTitle));
		assertTrue(rowTexts(list, "金　额：4000.00元").contains("已冻结"));
		// The bidding deposit stays frozen, while the finished order's deposit is released.
		assertTrue(rowTexts(list, "金　额：5000.00元").contains("已解冻"));

		tap(wallet, R.id.rl_recharge);
		WalletInActivity in = open(wallet, WalletInActivity.class).get();
		tap(in, R.id.btnRight);
		list = open(in, WalletListActivity.class).get();
		assertEquals("充值记录", text(list, R.id.tvTitle));
		r = rowTexts(list, "金　额：30000.00元");
		assertTrue(r.get(0).contains("方　式：银行转账"));
		assertTrue(r.contains("充值完成"));

		tap(wallet, R.id.rl_withdraw);
		WalletOutActivity out = open(wallet, WalletOutActivity.class).get();
		tap(out, R.id.btnRight);
		list = open(out, WalletListActivity.class).get();
		assertEquals("提现记录", text(list, R.id.tvTitle));
		r = rowTexts(list, "金　额：6000.00元");
		assertTrue(r.get(0).contains("说　明：提现到招商银行"));
		assertTrue(r.contains("正在处理"));
	}

	/** A recharge through the payment service; the balance moves only when the payment is made. */
	@Test
	public void rechargeWithAlipay() throws Exception {
		MainActivity main = home("13800001003");
		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		tap(wc.get(), R.id.rl_recharge);
		WalletInActivity in = open(wc.get(), WalletInActivity.class).get();
		tap(in, R.id.item1);
		final WalletAlipayActivity alipay = open(in, WalletAlipayActivity.class).get();

		type(alipay, R.id.etAmount, "50");
		tap(alipay, "确认充值");
		// Under 100 the form refuses before calling the payment service.
		expectHud(alipay, "最少充值金额为100元");
		hudGone(alipay);

		// the payment service answers unpaid: nothing is credited
		type(alipay, R.id.etAmount, "500");
		tap(alipay, "确认充值");
		expectHud(alipay, "没有可用的支付服务");
		assertEquals("0.00", wallet(uid()).getString("available"));
		// A failed payment keeps the screen open for another try.
		assertFalse(alipay.isFinishing());
		hudGone(alipay);

		// This is a static switch. It is reset in finally so that later tests get the unpaid
		// answer again, even when this one fails.
		PayTask.setTestResultPaid(true);
		try {
			tap(alipay, "确认充值");
			expectHud(alipay, "充值成功");
		} finally {
			PayTask.setTestResultPaid(false);
		}
		expectFinished(alipay);
		uncover(wc.get());
		expectText(wc.get(), R.id.tvBalance, "500.00元");

		tap(in, R.id.btnRight);
		WalletListActivity list = open(in, WalletListActivity.class).get();
		assertTrue(rowTexts(list, "金　额：500.00元").get(0).contains("方　式：支付宝"));
		List<String> shown = texts(list.findViewById(R.id.lv));
		// The unpaid attempt stays listed as 正在处理 next to the completed recharge.
		assertTrue(shown.toString(), shown.contains("充值完成") && shown.contains("正在处理"));
	}

	/** A bank transfer: the account is copied, the voucher photo uploaded and the request listed until the platform credits it. */
	@Test
	public void rechargeByBankTransferWithVoucher() throws Exception {
		String phone = "13800001004";
		MainActivity main = home(phone);
		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		tap(wc.get(), R.id.rl_recharge);
		WalletInActivity in = open(wc.get(), WalletInActivity.class).get();
		tap(in, R.id.item3);
		expectHud(in, "已复制账号");
		ClipboardManager cm = (ClipboardManager) in.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the clip's first item is compared.
		assertEquals("6200000000000000000", cm.getPrimaryClip().getItemAt(0).getText().toString());

		tap(in, R.id.item2);
		ActivityController<WalletUploadActivity> uc = open(in, WalletUploadActivity.class);
		final WalletUploadActivity upload = uc.get();
		tap(upload, "提交");
		expectHud(upload, "请输入金额");
		hudGone(upload);
		// 1999.5 passes the amount check and only the missing voucher is reported, so a fractional
		// amount is accepted.
		type(upload, R.id.etComments, "1999.5");
		tap(upload, "提交");
		expectHud(upload, "请上传凭证");
		hudGone(upload);
		type(upload, R.id.etComments, "2000");
		tap(upload, "提交");
		expectHud(upload, "请上传凭证");
		hudGone(upload);

		// the voucher: a photo of the device's gallery, picked in the chooser the add cell opens
		photo("voucher.jpg", Color.BLUE);
		GridView grid = upload.findViewById(R.id.gvGoodsImg);
		// The first cell of the voucher grid opens the chooser while no photo is picked.
		grid.getChildAt(0).findViewById(R.id.ivItem).performClick();
		ImgBucketChooseActivity chooser = open(upload, ImgBucketChooseActivity.class).get();
		final GridView photos = chooser.findViewById(R.id.gvImages);
		passUntil("the gallery's photo", new Callable<Boolean>() {
			public Boolean call() {
				// The grid has two children once the gallery photo is listed, and the photo is the
				// second.
				return photos.getChildCount() == 2;
			}
		});
		photos.getChildAt(1).findViewById(R.id.ivSelected).performClick();
		// The button counts the picks against a limit of nine.
		tap(chooser, "完成(1/9)");
		// Delivers the chooser's next intent to the upload screen that is still open, through
		// onNewIntent.
		uc.newIntent(next(chooser));

		tap(upload, "提交");
		expectHud(upload, "提交成功，请等待平台确认到账");
		expectFinished(upload);

		tap(in, R.id.btnRight);
		WalletListActivity list = open(in, WalletListActivity.class).get();
		List<String> r = rowTexts(list, "金　额：2000.00元");
		assertTrue(r.get(0).contains("方　式：银行转账"));
		assertTrue(r.contains("正在处理"));
		// The transfer is only a request, and nothing is credited until the platform approves it.
		assertEquals("0.00", wallet(uid()).getString("available"));

		// the platform finds the transfer on its account
		assertEquals(2000.0, server.approveRecharge(phone), 0.001);
		pullDown(list.findViewById(R.id.lv));
		// The list shows the new state only after its reload.
		passUntil("the recharge done", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rowTexts(list, "金　额：2000.00元").contains("充值完成");
			}
		});
		uncover(wc.get());
		expectText(wc.get(), R.id.tvBalance, "2000.00元");
	}

	/** A withdrawal; the first one asks for a new wallet password twice, then withdraws. */
	@Test
	public void withdrawSettingThePasswordFirst() throws Exception {
		String phone = "13800001005";
		MainActivity main = home(phone);
		recharge(uid(), "5000");
		bindCard();
		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		expectText(wc.get(), R.id.tvBalance, "5000.00元");
		tap(wc.get(), R.id.rl_withdraw);
		final WalletOutActivity out = open(wc.get(), WalletOutActivity.class).get();
		assertEquals("5000.00元", text(out, R.id.tv2));

		type(out, R.id.etAmount, "2000");
		tap(out, "确认提现");
		// With no wallet password yet, the first prompt sets a new one and the second confirms it.
		password(out, "请输入钱包密码 STEP 1", PAY);
		password(out, "请再次输入钱包新密码", PAY);
		expectHud(out, "提现申请已提交");
		expectFinished(out);
		uncover(wc.get());
		// 5000 less the 2000 withdrawn.
		expectText(wc.get(), R.id.tvBalance, "3000.00元");
	}

	/** Withdrawal rules: no amount, more than the balance, under 1000, a wrong wallet password asked again. */
	@Test
	public void withdrawRefusals() throws Exception {
		String phone = "13800001006";
		MainActivity main = home(phone);
		recharge(uid(), "5000");
		bindCard();
		walletReady(uid(), null);
		// the home screen learns of the password when it shows again
		uncover(main);
		passUntil("the password known", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "1".equals(BaseActivity.g_user.getString("hasPwd"));
			}
		});
		tap(main, R.id.rel_my_wallet);
		WalletActivity wallet = open(main, WalletActivity.class).get();
		expectText(wallet, R.id.tvBalance, "5000.00元");
		tap(wallet, R.id.rl_withdraw);
		WalletOutActivity out = open(wallet, WalletOutActivity.class).get();

		tap(out, "确认提现");
		// The checks run in this order: an amount given, at most the balance, then at least 1000.
		expectHud(out, "请输入提款金额");
		hudGone(out);
		type(out, R.id.etAmount, "6000");
		tap(out, "确认提现");
		// The limit is printed as a double, with one decimal.
		expectHud(out, "您的最大提现金额为：5000.0元");
		hudGone(out);
		type(out, R.id.etAmount, "500");
		tap(out, "确认提现");
		expectHud(out, "提现金额最少为1000元");
		hudGone(out);

		type(out, R.id.etAmount, "1000");
		tap(out, "确认提现");
		password(out, "请输入提现密码", "111111");
		expectShown(out, "钱包密码错误，请重新输入");
		// A wrong password withdraws nothing.
		assertEquals("5000.00", wallet(uid()).getString("available"));
		password(out, "钱包密码错误，请重新输入", PAY);
		expectHud(out, "提现申请已提交");
		// 5000 less the 1000 withdrawn.
		assertEquals("4000.00", wallet(uid()).getString("available"));
	}

	/** A bank card, then an Alipay account, bound and shown on the binding screen; bad numbers are refused. */
	@Test
	public void bindBankCardAndAlipayAccount() throws Exception {
		String phone = "13800001007";
		// the holder's name comes from the profile, filled in from the user's other phone
		call("personal/updatePersonalinfo", "userID", dealer(phone), "userName", "张三");
		MainActivity main = signIn(phone);
		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		expectText(wc.get(), R.id.tvBalance, "0.00元");

		tap(wc.get(), R.id.rl_binding_card);
		ActivityController<WalletCardActivity> cc = open(wc.get(), WalletCardActivity.class);
		tap(cc.get(), R.id.item1);
		WalletCardBankActivity bank = open(cc.get(), WalletCardBankActivity.class).get();
		assertEquals("张三", text(bank, R.id.et4));
		type(bank, R.id.et1, "招商银行");
		type(bank, R.id.et3, "北京分行");
		submitAccount(bank, "6225880000000004", "请输入正确的银行卡账号", "6225880000000001");
		// After a submit, the binding screen closes itself when it comes back to the front. It is
		// therefore opened again from the wallet.
		assertTrue(uncover(cc.get()).isFinishing());
		uncover(wc.get());
		WalletCardActivity card = shownBinding(wc);
		// Bank and branch are on one line, the number on the next.
		assertEquals("招商银行 北京分行\n6225880000000001", text(card, R.id.item3));

		tap(card, R.id.item2);
		WalletCardAlipayActivity alipay = open(card, WalletCardAlipayActivity.class).get();
		// The Alipay form starts with the phone number filled in.
		assertEquals(phone, text(alipay, R.id.et1));
		submitAccount(alipay, "pay-example", "请输入正确的支付宝账号", "pay@example.com");
		uncover(wc.get());
		card = shownBinding(wc);
		assertEquals("pay@example.com\n" + phone, text(card, R.id.item4));
	}

	/** A bad account (et2) is refused with that message; the good one is sent for review and the screen closes. */
	private static void submitAccount(Activity a, String bad, String refusal, String good) throws Exception {
		type(a, R.id.et2, bad);
		tap(a, "提交");
		expectHud(a, refusal);
		hudGone(a);
		type(a, R.id.et2, good);
		tap(a, "提交");
		expectHud(a, "提交成功，请等待信息审核");
		expectFinished(a);
	}

	/** Opens the binding screen again from the wallet. */
	private static WalletCardActivity shownBinding(ActivityController<WalletActivity> wc) throws Exception {
		tap(wc.get(), R.id.rl_binding_card);
		return open(wc.get(), WalletCardActivity.class).get();
	}

	/** The wallet password set (a mismatched second entry first) and then changed (a wrong old one first). */
	@Test
	public void setAndChangeWalletPassword() throws Exception {
		MainActivity main = home("13800001008");
		tap(main, R.id.rel_my_wallet);
		WalletActivity wallet = open(main, WalletActivity.class).get();
		tap(wallet, R.id.rl_payment_password);
		final WalletSettingActivity setting = open(wallet, WalletSettingActivity.class).get();
		// The screen loads the wallet itself, and hasPwd decides whether the old password is asked
		// first, so wait before tapping.
		walletLoaded("0");
		tap(setting, "设置/修改");
		password(setting, "请输入新密码", PAY);
		password(setting, "请再次输入新密码", "654321");
		expectHud(setting, "两次输入的密码不一致，请从新输入");
		hudGone(setting);
		tap(setting, "设置/修改");
		password(setting, "请输入新密码", PAY);
		password(setting, "请再次输入新密码", PAY);
		expectHud(setting, "钱包密码设置成功");
		expectFinished(setting);
		assertEquals("1", wallet(uid()).getString("hasPwd"));
		// Both the server and the app's cached g_user know of the password.
		assertEquals("1", BaseActivity.g_user.getString("hasPwd"));

		tap(wallet, R.id.rl_payment_password);
		WalletSettingActivity change = open(wallet, WalletSettingActivity.class).get();
		walletLoaded("1");
		tap(change, "设置/修改");
		password(change, "请输入原密码", "000000");
		password(change, "请输入新密码", "222222");
		password(change, "请再次输入新密码", "222222");
		expectHud(change, "原钱包密码错误");
		hudGone(change);
		tap(change, "设置/修改");
		password(change, "请输入原密码", PAY);
		password(change, "请输入新密码", "222222");
		password(change, "请再次输入新密码", "222222");
		expectHud(change, "钱包密码设置成功");
		// the server now takes the new password only
		assertEquals("2", call("personal/PostWithdrawals", "userID", uid(), "money", "1000", "mpwd",
				MD5.getMD5(PAY)).getString("c"));
		// With the new password, the withdrawal gets past the password check and stops on the
		// missing card, so no money moves.
		assertEquals("请先绑定银行卡或支付宝账号", call("personal/PostWithdrawals", "userID", uid(), "money", "1000",
				"mpwd", MD5.getMD5("222222")).getString("d"));
	}

	/** Waits for the setting screen's own load of the wallet. */
	private static void walletLoaded(final String hasPwd) throws Exception {
		passUntil("the wallet with hasPwd " + hasPwd, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// g_wallet may still hold an earlier load, so the value has to match too.
				return BaseActivity.g_wallet != null && hasPwd.equals(BaseActivity.g_wallet.getString("hasPwd"));
			}
		});
	}

	/** A bank card bound from the user's other phone. */
	private static void bindCard() throws Exception {
		JSONObject r = callOld("wallet", "addBank", "userName", "", "userID", uid(), "token",
				BaseActivity.g_user.getString("token"), "bankCard", "招商银行:6225880000000001:北京分行:张三", "Alipay", "");
		assertEquals(r.toString(), "1", r.getString("c"));
	}

	/** Waits for a list row with a text containing part, and returns all texts of that row. */
	private static List<String> rowTexts(final Activity a, final String part) throws Exception {
		final List<List<String>> found = new ArrayList<List<String>>();
		passUntil("a row with " + part, new Callable<Boolean>() {
			public Boolean call() {
				// Looks only in this activity's window.
				View v = findPart(a.getWindow().getDecorView(), part);
				if (v != null) {
					// These are the texts of the matching view's parent, so the label has to sit
					// directly in the row's layout.
					found.add(texts((View) v.getParent()));
				}
				return v != null;
			}
		});
		return found.get(0);
	}

	/**
	 * Searches depth-first, and the first shown TextView containing part wins. A hidden view is
	 * skipped with its whole subtree.
	 */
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

	/** POSTs a form to the stand-in's older API (index.php), as a client on another phone would. */
	private static JSONObject callOld(String c, String a, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv alternates keys and values and must have even length. Only the values are
		// URL-encoded.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The controller and action go in the query, and the form body carries the rest.
		HttpURLConnection con = (HttpURLConnection) new URL("https://api.walletapp.example/index.php?api=json&c=" + c
				+ "&a=" + a).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		OutputStream o = con.getOutputStream();
		o.write(body.toString().getBytes("UTF-8"));
		o.close();
		// \A makes the whole reply one token. An empty reply becomes "" and fails in the
		// JSONObject constructor, and an error status throws from getInputStream.
		Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		s.close();
		return new JSONObject(text);
	}
}
