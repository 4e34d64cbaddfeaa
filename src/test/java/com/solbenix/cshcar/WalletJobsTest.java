package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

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

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 12, the wallet: jobs I1-I7 from the app's home screen against the server stand-in. */
public class WalletJobsTest extends WalletLogisticsSteps {

	/** I1: the wallet shows the balance and the frozen amount, and loads them again on pull-down and on return. */
	@Test
	public void walletShowsBalanceAndFrozenAmount() throws Exception {
		String phone = "13800001001";
		MainActivity main = home(phone);
		recharge(phone, "30000");
		// from the user's other phone: a wallet password and a bidding request, whose deposit
		// (4000 yuan for a car of 319,900 yuan) the server freezes
		call("personal/PostWalletPasswd", "userID", uid(), "password1", "", "password2", MD5.getMD5("123456"));
		JSONObject r = call("find/postFind3bympwd", "userID", uid(), "carBrand", "宝马", "carSeries", "宝马3系",
				"carCategory", "2017款 320Li 时尚型", "officialPrice", "319900", "mpwd", MD5.getMD5("123456"));
		assertEquals(r.toString(), "1", r.getString("c"));

		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		WalletActivity wallet = wc.get();
		expectText(wallet, R.id.tvBalance, "26000.00元");
		assertEquals("4000.00元", text(wallet, R.id.tvFreeze));

		recharge(phone, "1000");
		pullDown(wallet.findViewById(R.id.pull_refresh_scrollview));
		expectText(wallet, R.id.tvBalance, "27000.00元");

		recharge(phone, "500");
		back(wc);
		expectText(wallet, R.id.tvBalance, "27500.00元");
	}

	/** I2: the four record lists (withdrawals, recharges, balance history, frozen amounts), each from its entry. */
	@Test
	public void walletRecordsByKind() throws Exception {
		String phone = "13800001002";
		MainActivity main = home(phone);
		String pay = MD5.getMD5("123456");
		// from the user's other phone: a recharge, a bound card, a withdrawal, a bidding request
		// (4000 frozen) and a special-sale order that runs to its end (its 5000 deposit is spent)
		recharge(phone, "30000");
		call("personal/PostWalletPasswd", "userID", uid(), "password1", "", "password2", pay);
		callOld("wallet", "addBank", "userName", "", "userID", uid(), "token", BaseActivity.g_user.getString("token"),
				"bankCard", "招商银行:6225880000000001:北京分行:张三", "Alipay", "");
		assertEquals("1", call("personal/PostWithdrawals", "userID", uid(), "money", "6000", "mpwd", pay).getString("c"));
		assertEquals("1", call("find/postFind3bympwd", "userID", uid(), "carBrand", "宝马", "carSeries", "宝马3系",
				"carCategory", "2017款 320Li 时尚型", "officialPrice", "319900", "mpwd", pay).getString("c"));
		String order = call("tmh/postBuytmhbympwd", "userID", uid(), "id", "9001", "carCount", "1", "mpwd", pay)
				.getString("orderid");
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
		List<String> r = row(list, "金　额：5000.00元");
		assertTrue(r.get(0).contains("说　明：订单 " + order));
		assertTrue(r.contains("已消费"));

		tap(wallet, R.id.btnFreeze);
		list = open(wallet, WalletListActivity.class).get();
		assertEquals("冻结记录", text(list, R.id.tvTitle));
		assertTrue(row(list, "金　额：4000.00元").contains("已冻结"));
		assertTrue(row(list, "金　额：5000.00元").contains("已解冻"));

		tap(wallet, R.id.rl_recharge);
		WalletInActivity in = open(wallet, WalletInActivity.class).get();
		tap(in, R.id.btnRight);
		list = open(in, WalletListActivity.class).get();
		assertEquals("充值记录", text(list, R.id.tvTitle));
		r = row(list, "金　额：30000.00元");
		assertTrue(r.get(0).contains("方　式：银行转账"));
		assertTrue(r.contains("充值完成"));

		tap(wallet, R.id.rl_withdraw);
		WalletOutActivity out = open(wallet, WalletOutActivity.class).get();
		tap(out, R.id.btnRight);
		list = open(out, WalletListActivity.class).get();
		assertEquals("提现记录", text(list, R.id.tvTitle));
		r = row(list, "金　额：6000.00元");
		assertTrue(r.get(0).contains("说　明：提现到招商银行"));
		assertTrue(r.contains("正在处理"));
	}

	/** I3: a recharge through the payment service; the balance moves only when the payment is made. */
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
		expectHud(alipay, "最少充值金额为100元");
		hudGone(alipay);

		// the payment service answers unpaid: nothing is credited
		type(alipay, R.id.etAmount, "500");
		tap(alipay, "确认充值");
		expectHud(alipay, "没有可用的支付服务");
		assertEquals("0.00", serverWallet().getString("available"));
		assertFalse(alipay.isFinishing());
		hudGone(alipay);

		PayTask.setTestResultPaid(true);
		try {
			tap(alipay, "确认充值");
			expectHud(alipay, "充值成功");
		} finally {
			PayTask.setTestResultPaid(false);
		}
		passUntil("the recharge screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return alipay.isFinishing();
			}
		});
		back(wc);
		expectText(wc.get(), R.id.tvBalance, "500.00元");

		tap(in, R.id.btnRight);
		WalletListActivity list = open(in, WalletListActivity.class).get();
		assertTrue(row(list, "金　额：500.00元").get(0).contains("方　式：支付宝"));
		List<String> shown = texts(list.findViewById(R.id.lv));
		assertTrue(shown.toString(), shown.contains("充值完成") && shown.contains("正在处理"));
	}

	/** I4: a bank transfer: the account is copied, the voucher photo uploaded and the request listed until the platform credits it. */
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
		assertEquals("6200000000000000000", cm.getPrimaryClip().getItemAt(0).getText().toString());

		tap(in, R.id.item2);
		ActivityController<WalletUploadActivity> uc = open(in, WalletUploadActivity.class);
		final WalletUploadActivity upload = uc.get();
		tap(upload, "提交");
		expectHud(upload, "请输入金额");
		hudGone(upload);
		type(upload, R.id.etComments, "2000");
		tap(upload, "提交");
		expectHud(upload, "请上传凭证");
		hudGone(upload);

		// the voucher: a photo of the device's gallery, picked in the chooser the add cell opens
		Robolectric.setupContentProvider(DeviceGallery.class, "media");
		GridView grid = (GridView) upload.findViewById(R.id.gvGoodsImg);
		grid.getChildAt(0).findViewById(R.id.ivItem).performClick();
		ImgBucketChooseActivity chooser = open(upload, ImgBucketChooseActivity.class).get();
		final GridView photos = (GridView) chooser.findViewById(R.id.gvImages);
		passUntil("the gallery's photo", new Callable<Boolean>() {
			public Boolean call() {
				return photos.getChildCount() == 2;
			}
		});
		photos.getChildAt(1).findViewById(R.id.ivSelected).performClick();
		tap(chooser, "完成(1/9)");
		uc.newIntent(next(chooser));

		tap(upload, "提交");
		expectHud(upload, "提交成功，请等待平台确认到账");
		passUntil("the upload screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return upload.isFinishing();
			}
		});

		tap(in, R.id.btnRight);
		WalletListActivity list = open(in, WalletListActivity.class).get();
		List<String> r = row(list, "金　额：2000.00元");
		assertTrue(r.get(0).contains("方　式：银行转账"));
		assertTrue(r.contains("正在处理"));
		assertEquals("0.00", serverWallet().getString("available"));

		// the platform finds the transfer on its account
		assertEquals(2000.0, server.approveRecharge(phone), 0.001);
		pullDown(list.findViewById(R.id.lv));
		passUntil("the recharge done", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return row(list, "金　额：2000.00元").contains("充值完成");
			}
		});
		back(wc);
		expectText(wc.get(), R.id.tvBalance, "2000.00元");
	}

	/** I5: a withdrawal; the first one asks for a new wallet password twice, then withdraws. */
	@Test
	public void withdrawSettingThePasswordFirst() throws Exception {
		String phone = "13800001005";
		MainActivity main = home(phone);
		recharge(phone, "5000");
		bindCard();
		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		expectText(wc.get(), R.id.tvBalance, "5000.00元");
		tap(wc.get(), R.id.rl_withdraw);
		final WalletOutActivity out = open(wc.get(), WalletOutActivity.class).get();
		assertEquals("5000.00元", text(out, R.id.tv2));

		type(out, R.id.etAmount, "2000");
		tap(out, "确认提现");
		expectPasswordDialog(out, "请输入钱包密码 STEP 1");
		typePassword(out, "123456");
		expectPasswordDialog(out, "请再次输入钱包新密码");
		typePassword(out, "123456");
		expectHud(out, "提现申请已提交");
		passUntil("the withdraw screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return out.isFinishing();
			}
		});
		back(wc);
		expectText(wc.get(), R.id.tvBalance, "3000.00元");
	}

	/** I5 rules: no amount, more than the balance, under 1000, a wrong wallet password asked again. */
	@Test
	public void withdrawRefusals() throws Exception {
		String phone = "13800001006";
		ActivityController<MainActivity> mc = homeScreen(phone);
		recharge(phone, "5000");
		bindCard();
		call("personal/PostWalletPasswd", "userID", uid(), "password1", "", "password2", MD5.getMD5("123456"));
		// the home screen learns of the password when it shows again
		MainActivity main = back(mc);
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
		expectHud(out, "请输入提款金额");
		hudGone(out);
		type(out, R.id.etAmount, "6000");
		tap(out, "确认提现");
		expectHud(out, "您的最大提现金额为：5000.0元");
		hudGone(out);
		type(out, R.id.etAmount, "500");
		tap(out, "确认提现");
		expectHud(out, "提现金额最少为1000元");
		hudGone(out);

		type(out, R.id.etAmount, "1000");
		tap(out, "确认提现");
		expectPasswordDialog(out, "请输入提现密码");
		typePassword(out, "111111");
		expectPasswordDialog(out, "钱包密码错误，请重新输入");
		assertEquals("5000.00", serverWallet().getString("available"));
		typePassword(out, "123456");
		expectHud(out, "提现申请已提交");
		assertEquals("4000.00", serverWallet().getString("available"));
	}

	/** I6: a bank card, then an Alipay account, bound and shown on the binding screen; bad numbers are refused. */
	@Test
	public void bindBankCardAndAlipayAccount() throws Exception {
		String phone = "13800001007";
		registerOnServer(phone, PASSWORD);
		server.approveVerification(phone);
		// the holder's name comes from the profile, filled in from the user's other phone
		String id = call("auth/postLogin", "phone", phone, "userPass", PASSWORD).getJSONObject("data").getString("userID");
		call("personal/updatePersonalinfo", "userID", id, "userName", "张三");
		MainActivity main = follow(login(phone, PASSWORD), MainActivity.class);
		tap(main, R.id.rel_my_wallet);
		ActivityController<WalletActivity> wc = open(main, WalletActivity.class);
		expectText(wc.get(), R.id.tvBalance, "0.00元");

		tap(wc.get(), R.id.rl_binding_card);
		ActivityController<WalletCardActivity> cc = open(wc.get(), WalletCardActivity.class);
		tap(cc.get(), R.id.item1);
		final WalletCardBankActivity bank = open(cc.get(), WalletCardBankActivity.class).get();
		assertEquals("张三", text(bank, R.id.et4));
		type(bank, R.id.et1, "招商银行");
		type(bank, R.id.et2, "6225880000000004");
		type(bank, R.id.et3, "北京分行");
		tap(bank, "提交");
		expectHud(bank, "请输入正确的银行卡账号");
		hudGone(bank);
		type(bank, R.id.et2, "6225880000000001");
		tap(bank, "提交");
		expectHud(bank, "提交成功，请等待信息审核");
		passUntil("the bank card screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return bank.isFinishing();
			}
		});
		assertTrue(back(cc).isFinishing());
		back(wc);
		WalletCardActivity card = shownBinding(wc);
		assertEquals("招商银行 北京分行\n6225880000000001", text(card, R.id.item3));

		tap(card, R.id.item2);
		final WalletCardAlipayActivity alipay = open(card, WalletCardAlipayActivity.class).get();
		assertEquals(phone, text(alipay, R.id.et1));
		type(alipay, R.id.et2, "pay-example");
		tap(alipay, "提交");
		expectHud(alipay, "请输入正确的支付宝账号");
		hudGone(alipay);
		type(alipay, R.id.et2, "pay@example.com");
		tap(alipay, "提交");
		expectHud(alipay, "提交成功，请等待信息审核");
		passUntil("the Alipay screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return alipay.isFinishing();
			}
		});
		back(wc);
		card = shownBinding(wc);
		assertEquals("pay@example.com\n" + phone, text(card, R.id.item4));
	}

	/** Opens the binding screen again from the wallet. */
	private static WalletCardActivity shownBinding(ActivityController<WalletActivity> wc) throws Exception {
		tap(wc.get(), R.id.rl_binding_card);
		return open(wc.get(), WalletCardActivity.class).get();
	}

	/** I7: the wallet password set (a mismatched second entry first) and then changed (a wrong old one first). */
	@Test
	public void setAndChangeWalletPassword() throws Exception {
		MainActivity main = home("13800001008");
		tap(main, R.id.rel_my_wallet);
		WalletActivity wallet = open(main, WalletActivity.class).get();
		tap(wallet, R.id.rl_payment_password);
		final WalletSettingActivity setting = open(wallet, WalletSettingActivity.class).get();
		walletLoaded("0");
		tap(setting, "设置/修改");
		expectPasswordDialog(setting, "请输入新密码");
		typePassword(setting, "123456");
		expectPasswordDialog(setting, "请再次输入新密码");
		typePassword(setting, "654321");
		expectHud(setting, "两次输入的密码不一致，请从新输入");
		hudGone(setting);
		tap(setting, "设置/修改");
		expectPasswordDialog(setting, "请输入新密码");
		typePassword(setting, "123456");
		expectPasswordDialog(setting, "请再次输入新密码");
		typePassword(setting, "123456");
		expectHud(setting, "钱包密码设置成功");
		passUntil("the setting screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return setting.isFinishing();
			}
		});
		assertEquals("1", serverWallet().getString("hasPwd"));

		tap(wallet, R.id.rl_payment_password);
		WalletSettingActivity change = open(wallet, WalletSettingActivity.class).get();
		walletLoaded("1");
		tap(change, "设置/修改");
		expectPasswordDialog(change, "请输入原密码");
		typePassword(change, "000000");
		expectPasswordDialog(change, "请输入新密码");
		typePassword(change, "222222");
		expectPasswordDialog(change, "请再次输入新密码");
		typePassword(change, "222222");
		expectHud(change, "原钱包密码错误");
		hudGone(change);
		tap(change, "设置/修改");
		expectPasswordDialog(change, "请输入原密码");
		typePassword(change, "123456");
		expectPasswordDialog(change, "请输入新密码");
		typePassword(change, "222222");
		expectPasswordDialog(change, "请再次输入新密码");
		typePassword(change, "222222");
		expectHud(change, "钱包密码设置成功");
		// the server now takes the new password only
		assertEquals("2", call("personal/PostWithdrawals", "userID", uid(), "money", "1000", "mpwd",
				MD5.getMD5("123456")).getString("c"));
		assertEquals("请先绑定银行卡或支付宝账号", call("personal/PostWithdrawals", "userID", uid(), "money", "1000",
				"mpwd", MD5.getMD5("222222")).getString("d"));
	}

	/** Waits for the setting screen's own load of the wallet. */
	private static void walletLoaded(final String hasPwd) throws Exception {
		passUntil("the wallet with hasPwd " + hasPwd, new Callable<Boolean>() {
			public Boolean call() throws Exception {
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

	/** The device's media store as the picker reads it: one photo, in the camera folder. */
	public static class DeviceGallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				try {
					String path = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/voucher.jpg"));
					c.addRow(new Object[] { "1", "100", path, "Camera", "1700000000" });
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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

	/** A small JPEG photo. */
	private static String photo(File f) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, 0x3366cc + x * 2);
			}
		}
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f.getAbsolutePath();
	}
}
