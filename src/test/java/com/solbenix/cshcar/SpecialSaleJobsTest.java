package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solbenix.cshcar.ss.SSCarActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;
import com.solbenix.cshcar.ss.SSCarOrderActivity;
import com.solbenix.cshcar.wallet.WalletInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The platform's special-sale cars, from the app's home screen. */
public class SpecialSaleJobsTest extends AppTestBase {

	/** The home grid and the special-sale list show the platform's cars; a row opens its detail. */
	@Test
	public void browseSpecialSaleCars() throws Exception {
		// The first grid entry is the 320Li car, shown with its 27.99万 sale price.
		MainActivity main = start(MainActivity.class);
		List<String> grid = waitRows((ListView) main.findViewById(R.id.ssgrid), 3);
		assertTrue(grid.get(0), grid.get(0).contains("2024款 320Li M运动套装") && grid.get(0).contains("27.99万"));

		tap(main, R.id.ll_tmh);
		SSCarActivity ss = follow(main, SSCarActivity.class);
		ListView list = list(ss, R.id.lv);
		List<String> rows = waitRows(list, 3);
		// One row carries both the sale price and the 33.99万 list price, plus the gift note.
		assertTrue(rows.get(0), rows.get(0).contains("27.99万") && rows.get(0).contains("33.99万")
				&& rows.get(0).contains("到店加送三年保养"));
		assertTrue(rows.get(2), rows.get(2).contains("限1台") && rows.get(2).contains("广东省 广州市"));
		tapRow(list, "2.0G 豪华版");
		SSCarDetailActivity detail = follow(ss, SSCarDetailActivity.class);
		expectShown(detail, "抢购价格：¥17.58 万");

		// the home grid opens the same screen
		((ListView) main.findViewById(R.id.ssgrid)).performItemClick(null, 1, 0);
		detail = follow(main, SSCarDetailActivity.class);
		expectShown(detail, "奥迪A4L");
	}

	/** The detail of a special-sale car; favouriting it and reporting it from its menu. */
	@Test
	public void viewFavouriteAndReportSpecialSaleCar() throws Exception {
		MainActivity main = home("13811110002", true);
		SSCarDetailActivity detail = saleDetail(main, "320Li", "优惠：¥6 万");
		assertEquals("宝马", text(detail, R.id.tvTitle));
		// The list price. 33.99万 less the 27.99万 sale price gives the 6万 discount the row was
		// picked by.
		assertEquals("¥33.99 万", text(detail, R.id.tv6));
		assertEquals("可订购：5", text(detail, R.id.tv_count));
		assertEquals("1/2", text(detail, R.id.tv_picIndex));

		tap(detail, R.id.btnRight);
		tap(detail, "收藏特卖车");
		expectHud(detail, "收藏成功");
		JSONArray fav = call("favourite/getTmhfavourite", "userID", uid(), "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list");
		// Only this car may be listed.
		assertEquals(1, fav.length());
		assertEquals("9001", fav.getJSONObject(0).getString("id"));

		tap(detail, R.id.btnRight);
		tap(detail, "举报");
		ReportActivity report = follow(detail, ReportActivity.class);
		tap(report, R.id.cb1);
		type(report, R.id.etComments, "价格与描述不符");
		tap(report, R.id.btnRight);
		expectHud(report, "举报成功，我们会尽快核实");
		JSONObject filed = server.received("reports").getJSONObject(0);
		assertEquals("0 9001", filed.getString("type") + " " + filed.getString("reportedId"));
	}

	/** Buying a special-sale car; the first purchase sets the wallet password, then pays offline. */
	@Test
	public void buySpecialSaleCarWithWalletPassword() throws Exception {
		String phone = "13811110003";
		MainActivity main = home(phone, true);
		recharge(uid(), "20000");
		SSCarDetailActivity detail = saleDetail(main, "320Li", "优惠：¥6 万");
		tap(detail, R.id.btn1);
		SSCarOrderActivity order = follow(detail, SSCarOrderActivity.class);
		expectShown(order, "¥27.99 万");

		fillOrder(order, R.id.et3, "2");
		assertEquals("10000元", text(order, R.id.et2));
		assertEquals("北京市 北京市 东城区", text(order, R.id.et3));
		tap(order, R.id.btn1);
		// With no wallet password yet, the order first asks for a new one and then for it again.
		password(order, "您还没设置钱包密码", PAY);
		password(order, "请再次设置钱包密码", PAY);
		payOffline(order);
		expectHud(order, "尾款已支付，等待卖家确认收款");
		// the deposit, 5000 a car, is frozen; the order waits for the platform to confirm the payment
		assertEquals("10000.00/10000.00", balance(uid()));
		JSONObject o = orders(uid(), "0", true).getJSONObject(0);
		// Status 1 with 2 cars, and 2 × 279900 = 559800 yuan in totalAmount.
		assertEquals("1 2 559800 北京市 北京市 东城区", o.getString("status") + " " + o.getString("carCount") + " "
				+ o.getString("totalAmount") + " " + o.getString("sellAddress"));
	}

	/**
	 * Buying a special-sale car and the wallet-password flow: the form's checks in order, mismatching new passwords, a short
	 * balance that offers a recharge, and a wrong password that asks again.
	 */
	@Test
	public void orderFormChecksAndWalletRefusals() throws Exception {
		String phone = "13811110004";
		home(phone, true);
		Intent i = new Intent().putExtra("car",
				call("tmh/getTmhinfo", "id", "9003", "userID", "").getJSONObject("data").toString());
		SSCarOrderActivity order = start(SSCarOrderActivity.class, i);
		expectShown(order, "¥17.58 万");
		// A car id the server does not know is refused on its own screen, apart from the order
		// above.
		expectHud(start(SSCarOrderActivity.class, new Intent().putExtra("car", "{\"id\":\"0\"}")), "该订单不存在");

		tap(order, R.id.btn1);
		// The agreement box is checked before the quantity.
		expectHud(order, "请先同意易达协议");
		tap(order, R.id.cb3);
		tap(order, R.id.btn1);
		expectHud(order, "请输入订购数量");
		tap(order, R.id.cb3);
		fillOrder(order, R.id.et3, "1");

		tap(order, R.id.btn1);
		password(order, "您还没设置钱包密码", PAY);
		password(order, "请再次设置钱包密码", "111111");
		// A mismatch drops the attempt, and the next submit starts the password setting again.
		expectHud(order, "两次输入的密码不一致，请从新输入");

		tap(order, R.id.btn1);
		password(order, "您还没设置钱包密码", PAY);
		password(order, "请再次设置钱包密码", PAY);
		// Car 9003 needs a 2000 deposit for one car, and the balance is still 0.
		expectShown(order, "可用余额不足2000.00元，请充值");
		tap(order, "去充值");
		follow(order, WalletInActivity.class);

		recharge(uid(), "5000");
		tap(order, R.id.btn1);
		// The password now exists, so it is asked for once. A wrong one asks again without leaving
		// the form.
		password(order, "请输入钱包支付密码", "654321");
		password(order, "钱包密码错误，请重新输入", PAY);
		expectShown(order, "下单成功，定金已冻结，请支付尾款");
		// 5000 recharged less the 2000 deposit: 3000 available and 2000 frozen.
		assertEquals("3000.00/2000.00", balance(uid()));
	}
}
