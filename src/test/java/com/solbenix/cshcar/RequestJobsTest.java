/*
 * Drives the app's screens for two kinds of purchase request, price enquiries and bidding
 * requests, through posting, browsing, searching, viewing and managing them. Each test first
 * creates its users and requests with direct backend calls, then walks the UI and checks both what
 * the screens show and what later backend calls return. The tests depend on call order: `next` and
 * `open` read the intent started by the tap just before them, and `result` hands a finished
 * screen's answer back to the one that started it. The private helpers bundle walks that several
 * tests repeat.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solbenix.cshcar.bs.BSAddActivity;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.fc.BSDetailEditActivity;
import com.solbenix.cshcar.fc.FCAddActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FCDetailEditActivity;
import com.solbenix.cshcar.fc.FCSearchActivity;
import com.solbenix.cshcar.wallet.WalletInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Purchase requests (price enquiries "FC" and bidding requests "BS"). */
public class RequestJobsTest extends AppTestBase {

	/** A verified dealer who has set the wallet password on another phone, then logs in on this one. */
	private MainActivity homeWithWalletPassword(String phone) throws Exception {
		walletReady(dealer(phone), null);
		// The wallet is prepared before `signIn`, so when this device logs in, the wallet password
		// is already set. Tests using this helper therefore get the payment-password prompt, not
		// the set-password prompts.
		return signIn(phone);
	}

	/** A guest's tab 3 with n requests; its search screen with one filter (the row, then the entry) confirmed. */
	private static MainActivity searchRequests(int n, int row, String entry) throws Exception {
		MainActivity main = start(MainActivity.class);
		tap(main, R.id.rgbtn3);
		// Waiting for all n unfiltered rows first means the later filtered count is read from a
		// list that has finished its first load.
		waitRows(list(main, R.id.lv_fs), n);
		tap(main, R.id.btnleft3);
		// The intent captured here is passed to `result` below, so the search screen's answer
		// arrives at main as the reply to this start.
		Intent started = next(main);
		FCSearchActivity search = start(FCSearchActivity.class, started);
		tap(search, row);
		tap(search, entry);
		// `item6` is tapped last, after the filter row and its entry are chosen, to confirm the
		// filter.
		tap(search, R.id.item6);
		result(main, started, search);
		return main;
	}

	/** Fills the bidding form: car, colours, registration and pick-up places, a discount of 10000 yuan. */
	private static void fillBidding(BSAddActivity add) throws Exception {
		pickCar(add, R.id.tvcarSeries, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型");
		pickColours(add, R.id.tvselColor, "白色", "黑色");
		tap(add, R.id.tvsellAddress);
		pickOptions(add, "广东省", "广州市");
		tap(add, R.id.tvdestination);
		pickOptions(add, "广东省", "深圳市");
		// The bidding form leaves here with a discount of 10000. The agreement test overwrites it
		// with larger amounts to reach the 50% rule.
		tap(add, R.id.etfavorableMoney);
		answer(add, "10000");
	}

	@Test
	public void browseAndSearchRequests() throws Exception {
		String b = dealer("13800000002");
		walletReady(b, "20000");
		// The dealer posts one enquiry and one bidding request, so the unfiltered guest list must
		// show two rows. The bidding id is kept to check against the detail intent.
		postEnquiry(b, "奥迪A4L", "2017款 40 TFSI 进取型", "0", "1", "");
		String bs = postBidding(b, "奥迪A6L", "2017款 TFSI 技术型", "411800");

		// The filter "竞价寻车，等您竞价" keeps only the bidding request, so exactly one row, the A6L, is
		// expected.
		MainActivity main = searchRequests(2, R.id.item7, "竞价寻车，等您竞价");
		List<String> rows = waitRows(list(main, R.id.lv_fs), 1);
		assertTrue(rows.get(0), rows.get(0).contains("奥迪A6L"));
		tapRow(list(main, R.id.lv_fs), "奥迪A6L");
		Intent detail = next(main);
		assertEquals(BSDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the request as a JSON string under "car", and its id must be
		// the one returned when the request was posted.
		assertEquals(bs, new JSONObject(detail.getStringExtra("car")).getString("id"));
		// a guest gets the visitor menu of a request
		BSDetailActivity det = start(BSDetailActivity.class, detail);
		tap(det, R.id.btnRight);
		tap(det, "客服核实");
		assertEquals("tel:4000000000", next(det).getDataString());

		// the search tab of the other home screen loads page 1 once and keeps the filter handed back
		MainActivityNew shell = launch(MainActivityNew.class).get();
		tap(shell, R.id.rb_car_search);
		ListView found = list(shell, R.id.lv_fs);
		waitRows(found, 2);
		tapRow(found, "奥迪A4L");
		FCDetailActivity fc = start(FCDetailActivity.class, next(shell));
		tap(fc, R.id.btnRight);
		tap(fc, "客服核实");
		assertEquals("tel:4000000000", next(fc).getDataString());
		// The pause gives a duplicate load time to land. Two rows must still be there afterwards,
		// not four.
		Thread.sleep(500);
		waitRows(found, 2);
		tap(shell, R.id.btnleft3);
		FCSearchActivity filter = open(shell, FCSearchActivity.class).get();
		tap(filter, R.id.item7);
		tap(filter, "竞价寻车，等您竞价");
		tap(filter, R.id.item6);
		result(filter);
		// After the filter comes back, the list reloads with it and drops to the single A6L
		// bidding row.
		Thread.sleep(500);
		rows = waitRows(found, 1);
		assertTrue(rows.get(0), rows.get(0).contains("奥迪A6L"));
	}

	@Test
	public void postPriceEnquiry() throws Exception {
		// The second argument is true here. In `checksAndGates` the same path with false stops at
		// the verification prompt.
		MainActivity main = home("13800000001", true);
		tap(main, R.id.rgbtn3);
		tap(main, R.id.btnRight4);
		// `btnRight4` only opens a popup, and `btnFC` inside it starts the enquiry form.
		tapPopup(R.id.btnFC);
		FCAddActivity add = open(main, FCAddActivity.class).get();
		pickCar(add, R.id.tvcarSeries, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型");
		assertEquals("奥迪A4L 2017款 40 TFSI 进取型", text(add, R.id.tvcarSeries));
		pickColours(add, R.id.tvselColor, "白色", "米色");
		tap(add, R.id.tvsellAddress);
		pickOptions(add, "广东省", "广州市");
		assertEquals("广东省 广州市", text(add, R.id.tvsellAddress));
		tap(add, R.id.btnRight);
		expectHud(add, "发布成功");
		// A successful post closes the form, and `uncover` then brings tab 3 back so it can reload
		// with the new row.
		expectFinished(add);

		uncover(main);
		waitRows(list(main, R.id.lv_fs), 1);
		assertTrue(rows(list(main, R.id.lv_fs)).get(0), rows(list(main, R.id.lv_fs)).get(0).contains("奥迪A4L"));
		tap(main, R.id.rgbtn1);
		tap(main, R.id.ll_my_cars);
		MyFCActivity my = open(main, MyFCActivity.class).get();
		waitRows(list(my, R.id.lv), 1);
		// A long press on the row opens its menu, and 编辑 in that menu opens the edit form.
		pressRow(list(my, R.id.lv), "奥迪A4L");
		tap(my, "编辑");
		FCDetailEditActivity edit = open(my, FCDetailEditActivity.class).get();
		// The edit form shows the picked colours joined by "/" and the place as province and city
		// separated by a space.
		expectShown(edit, "白色/米色");
		expectShown(edit, "广东省 广州市");
	}

	@Test
	public void checksAndGates() throws Exception {
		MainActivity main = home("13800000001", false);
		tap(main, R.id.rgbtn3);
		tap(main, R.id.btnRight4);
		tapPopup(R.id.btnFC);
		expectShown(main, "你的账号还没有实名验证，实名验证后才能使用此功能");

		tap(main, "取消");
		// Approval happens only on the backend. `uncover` lets main refresh, and `passUntil` waits
		// until `g_user` reports authStatus "1" before retrying the gated button.
		server.approveVerification("13800000001");
		uncover(main);
		passUntil("the verified state", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "1".equals(BaseActivity.g_user.getString("authStatus"));
			}
		});
		tap(main, R.id.btnRight4);
		tapPopup(R.id.btnFC);
		FCAddActivity add = open(main, FCAddActivity.class).get();
		// The checks run in order: an empty form is refused for the car first, and once car and
		// colours are set, for the registration place.
		tap(add, R.id.btnRight);
		expectHud(add, "请先选择车型");
		pickCar(add, R.id.tvcarSeries, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型");
		pickColours(add, R.id.tvselColor, "白色", "米色");
		tap(add, R.id.btnRight);
		expectHud(add, "请输选择上牌地址");
	}

	@Test
	public void postBiddingRequestSettingTheWalletPassword() throws Exception {
		MainActivity main = home("13800000001", true);
		// 5000 is recharged. Posting freezes a 4000 deposit, so the balance reads 5000 − 4000 =
		// 1000.00 available and 4000.00 frozen.
		recharge(uid(), "5000");
		tap(main, R.id.ll_car_find);
		BSAddActivity add = open(main, BSAddActivity.class).get();
		fillBidding(add);
		// Ticking the agreement box is required; without it the post is refused with "请先接受协议".
		tap(add, R.id.cbPool);
		tap(add, R.id.btnRight);
		// No wallet password exists yet, so the app asks for one and then asks for it again to
		// confirm.
		password(add, "您还没设置钱包密码", PAY);
		password(add, "请再次设置钱包密码", PAY);
		expectHud(add, "发布成功，保证金4000元已冻结");
		expectFinished(add);
		assertEquals("1000.00/4000.00", balance(uid()));

		uncover(main);
		tap(main, R.id.rgbtn3);
		List<String> rows = waitRows(list(main, R.id.lv_fs), 1);
		assertTrue(rows.get(0), rows.get(0).contains("奥迪A4L"));
	}

	@Test
	public void agreementAdjustmentWrongPasswordAndShortBalance() throws Exception {
		MainActivity main = homeWithWalletPassword("13800000001");
		tap(main, R.id.ll_car_find);
		BSAddActivity add = open(main, BSAddActivity.class).get();
		fillBidding(add);
		tap(add, R.id.btnRight);
		expectHud(add, "请先接受协议");
		tap(add, R.id.cbPool);
		tap(add, R.id.etfavorableMoney);
		// 160000 is refused as over half the guide price while 150000 passes. The guide price is
		// therefore at least 300000 and below 320000.
		answer(add, "160000");
		tap(add, R.id.btnRight);
		expectHud(add, "优惠金额不能超过指导价的50％");
		tap(add, R.id.etfavorableMoney);
		answer(add, "150000");
		tap(add, R.id.btnRight);
		// A wrong password is asked for again, and the right one moves on to the balance check.
		// This test recharges nothing, so it ends at the 4000.00 shortfall.
		password(add, "请输入钱包支付密码", "111111");
		password(add, "钱包密码错误，请重新输入", PAY);
		expectShown(add, "去充值");
		expectShown(add, "可用余额不足4000.00元，请充值");
		tap(add, "去充值");
		assertEquals(WalletInActivity.class.getName(), next(add).getComponent().getClassName());
	}

	@Test
	public void viewPriceEnquiry() throws Exception {
		String b = dealer("13800000002");
		String fc = postEnquiry(b, "奥迪A4L", "2017款 40 TFSI 进取型", "0", "1", "要白色");
		MainActivity main = home("13800000001", true);
		tap(main, R.id.rgbtn3);
		tapRow(list(main, R.id.lv_fs), "奥迪A4L");
		FCDetailActivity det = open(main, FCDetailActivity.class).get();
		expectShown(det, "要白色");
		// The remark is shown as posted, and the request number is "XC" followed by the id
		// returned at posting.
		expectShown(det, "编号：XC" + fc);

		tap(det, R.id.btnRight);
		tap(det, "收藏车辆");
		expectHud(det, "收藏成功");
		// The favourite is confirmed on the backend, where the first entry of page 1 must be this
		// enquiry.
		JSONArray favs = new JSONArray(call("favourite/getFindFavorite", "userID", uid(), "pageindex", "1",
				"pagepernum", "20", "version", "1.0.0").getString("list"));
		assertEquals(fc, favs.getJSONObject(0).getString("id"));
		tap(det, R.id.btnRight);
		tap(det, "举报");
		Intent report = next(det);
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The report screen is started with type "2" and the enquiry's id.
		assertEquals("2/" + fc, report.getStringExtra("type") + "/" + report.getStringExtra("id"));
		tap(det, R.id.btnRight);
		tap(det, "客服核实");
		assertEquals("tel:4000000000", next(det).getDataString());
		tap(det, "联系买家");
		tap(det, "确定");
		// After the confirm dialog, "联系买家" dials the phone of the dealer who posted the enquiry.
		assertEquals("tel:13800000002", next(det).getDataString());
	}

	@Test
	public void callTheBiddingBuyerOnlyAfterBidding() throws Exception {
		String b = dealer("13800000002");
		walletReady(b, "5000");
		String bs = postBidding(b, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		MainActivity main = homeWithWalletPassword("13800000001");
		tap(main, R.id.rgbtn3);
		tapRow(list(main, R.id.lv_fs), "奥迪A4L");
		BSDetailActivity det = open(main, BSDetailActivity.class).get();
		expectShown(det, "已有0人参与竞价");
		tap(det, "联系买家");
		// The viewer has not bid yet, so calling the buyer is refused and the count reads 0.
		expectHud(det, "只有参与报价才能联系买家");

		recharge(uid(), "2000");
		// The bid is placed by backend call after a 2000 recharge. `uncover` then reloads the
		// detail, which shows one bidder and unlocks the call.
		bid(uid(), bs, "5000");
		uncover(det);
		expectShown(det, "已有1人参与竞价");
		tap(det, "联系买家");
		tap(det, "确定");
		assertEquals("tel:13800000002", next(det).getDataString());
	}

	@Test
	public void manageMyRequests() throws Exception {
		MainActivity main = home("13800000001", true);
		postEnquiry(uid(), "奥迪A4L", "2017款 40 TFSI 进取型", "0", "1", "");
		String a6 = postEnquiry(uid(), "奥迪A6L", "2017款 TFSI 技术型", "1", "2", "");
		tap(main, R.id.ll_my_cars);
		MyFCActivity my = open(main, MyFCActivity.class).get();
		waitRows(list(my, R.id.lv), 2);

		pressRow(list(my, R.id.lv), "奥迪A4L");
		// Deleting the A4L leaves only the A6L.
		tap(my, "删除");
		expectHud(my, "删除成功");
		List<String> rows = waitRows(list(my, R.id.lv), 1);
		assertTrue(rows.get(0), rows.get(0).contains("奥迪A6L"));

		pressRow(list(my, R.id.lv), "奥迪A6L");
		tap(my, "下架");
		expectHud(my, "下架成功");
		// After 下架, the row stays in the user's own list marked 已下架. The public list queried with
		// an empty userID then has no entries at all, since the A4L is deleted and the A6L is off.
		passUntil("the row taken down", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				List<String> r = rows(list(my, R.id.lv));
				return r.size() == 1 && r.get(0).contains("已下架");
			}
		});
		assertEquals(0, new JSONArray(call("find/getFindlist", "userID", "", "pageindex", "1", "pagepernum", "20",
				"version", "1.0.0").getString("list")).length());
		// The previous HUD must be gone before the next long press, so that the press reaches the
		// list.
		hudGone(my);
		pressRow(list(my, R.id.lv), "奥迪A6L");
		tap(my, "上架");
		expectHud(my, "上架成功");
		passUntil("the row listed again", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				List<String> r = rows(list(my, R.id.lv));
				// Listing the request again brings back the countdown text in its row.
				return r.size() == 1 && r.get(0).contains("倒计时");
			}
		});

		hudGone(my);
		pressRow(list(my, R.id.lv), "奥迪A6L");
		tap(my, "编辑");
		FCDetailEditActivity edit = open(my, FCDetailEditActivity.class).get();
		expectShown(edit, "奥迪A6L");
		tap(edit, R.id.n13);
		tap(edit, "3天");
		tap(edit, R.id.tvremark);
		answer(edit, "急");
		tap(edit, R.id.btnRight);
		expectFinished(edit);
		uncover(my);
		JSONObject f = call("find/getFindinfobydatatype2", "id", a6, "userID", "", "version", "1.0.0")
				.getJSONObject("data");
		// The edit is checked on the backend: remark "急" and validityTime 3 from the "3天" choice.
		assertEquals("急/3", f.getString("remark") + "/" + f.getString("validityTime"));
	}

	@Test
	public void editBiddingRequestNeedsTheAgreement() throws Exception {
		MainActivity main = homeWithWalletPassword("13800000001");
		recharge(uid(), "5000");
		String bs = postBidding(uid(), "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		tap(main, R.id.ll_my_cars);
		MyFCActivity my = open(main, MyFCActivity.class).get();
		// This radio button switches the list to the tab where the bidding request posted above
		// appears as the only row.
		tap(my, R.id.radio_button_test_003);
		waitRows(list(my, R.id.lv), 1);
		pressRow(list(my, R.id.lv), "奥迪A4L");
		tap(my, "刷新");
		expectHud(my, "刷新成功");
		hudGone(my);
		pressRow(list(my, R.id.lv), "奥迪A4L");
		tap(my, "编辑");
		BSDetailEditActivity edit = open(my, BSDetailEditActivity.class).get();
		expectShown(edit, "待竞价");
		tap(edit, R.id.tvremark);
		answer(edit, "急");
		tap(edit, R.id.rb_fy2);
		tap(edit, R.id.etfavorableMoney);
		// With `rb_fy2` chosen, the entered 2 is a number of points, not yuan. The saved request
		// later shows "优惠点数：2".
		answer(edit, "2");
		tap(edit, R.id.btnRight);
		// Editing a bidding request needs the agreement ticked again, just as posting does.
		expectHud(edit, "请先接受协议");
		tap(edit, R.id.cbPool);
		tap(edit, R.id.btnRight);
		expectHud(edit, "修改成功");
		JSONObject f = call("find/getFindinfobydatatype3", "id", bs, "userID", "", "version", "1.0.0")
				.getJSONObject("data");
		assertEquals("急", f.getString("remark"));
		// saved, the request opens again as 优惠 by points
		edit = start(BSDetailEditActivity.class, edit.getIntent());
		expectShown(edit, "优惠点数：2");
		assertEquals("优惠 true true", text(edit, R.id.tvfavorableIsDown) + " "
				+ edit.findViewById(R.id.rb_fa2).isSelected() + " " + edit.findViewById(R.id.rb_fy2).isSelected());
	}

	/** The button that the popup window shown last holds (tap it). */
	private static void tapPopup(int id) throws Exception {
		// Only the most recently shown popup is searched, so the tap that opens it must come
		// directly before.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup shown", p);
		allowClick();
		p.getContentView().findViewById(id).performClick();
		idle();
	}
}
