package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solbenix.cshcar.financial.AdvancesActivity;
import com.solbenix.cshcar.financial.AdvancesDetailActivity;
import com.solbenix.cshcar.financial.MyAdvancesActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;
import com.solbenix.cshcar.ss.SSCarOrderActivity;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Locale;

/** Advances (垫款) asked for with an order, and the list of them. */
public class AdvanceJobsTest extends AppTestBase {

	/** The order screen asks for an advance; the amount comes back and goes with the order. */
	@Test
	public void applyForAdvanceOnOrder() throws Exception {
		// A verified buyer with 10000 in the wallet and a wallet password.
		MainActivity main = buyer("13833330001", "10000");
		SSCarDetailActivity detail = saleDetail(main, "320Li", "优惠：¥6 万");
		tap(detail, R.id.btn1);
		SSCarOrderActivity order = follow(detail, SSCarOrderActivity.class);
		expectShown(order, "¥27.99 万");
		fillOrder(order, R.id.et3, "1");

		tap(order, R.id.tb_apply);
		assertEquals("易达物流", text(order, R.id.btn_get_car));
		// an emptied count opens no advance
		tap(order, R.id.et1);
		answer(order, "");
		tap(order, R.id.rl_money);
		expectHud(order, "请输入订购数量");
		tap(order, R.id.et1);
		answer(order, "1");
		tap(order, R.id.rl_money);
		// Peeked, not taken, before follow takes the started intent; result() below needs it to
		// hand the answer back.
		Intent asked = shadowOf(order).peekNextStartedActivityForResult().intent;
		AdvancesActivity advance = follow(order, AdvancesActivity.class);
		// at most 80% of the special price
		assertEquals("¥22.39 万元", text(advance, R.id.tv_moneys));
		type(advance, R.id.ed_content, "100000");
		tap(advance, R.id.cb3);
		tap(advance, R.id.btn_submit);
		result(order, asked, advance);
		// The 100000 typed in comes back to the order as 10 万.
		assertEquals("¥10 万元", text(order, R.id.tvaccessoriesMoney));

		tap(order, R.id.btn1);
		password(order, "请输入钱包支付密码", PAY);
		expectShown(order, "下单成功，定金已冻结，请支付尾款");
		JSONObject o = orders(uid(), "0", true).getJSONObject(0);
		// The order carries the advance flag (1) and the amount typed in.
		assertEquals("1 100000 3", o.getInt("isAdvances") + " " + o.getString("amount") + " "
				+ o.getString("ownExtraction"));
		JSONObject a = call("advances/getAdvanceslist", "userID", uid(), "pageindex", "1").getJSONArray("list")
				.getJSONObject(0);
		assertEquals(o.getString("orderID") + " 100000", a.getString("orderid") + " " + a.getString("advances"));
	}

	/** The advance form's checks: an amount, at most the maximum (the maximum itself is allowed), the agreement. */
	@Test
	public void advanceAmountChecks() throws Exception {
		home("13833330002", true);
		// 223920 is 80% of 279900.
		AdvancesActivity advance = start(AdvancesActivity.class, new Intent().putExtra("Model", "223920.0"));
		tap(advance, R.id.btn_submit);
		expectHud(advance, "请输入垫款金额");
		type(advance, R.id.ed_content, "224000");
		// a locale that writes decimals with a comma
		Locale locale = Locale.getDefault();
		// The maximum check must hold under a default locale that writes decimals with a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			tap(advance, R.id.btn_submit);
		} finally {
			// Restored in finally, so later tests keep the original default.
			Locale.setDefault(locale);
		}
		expectHud(advance, "申请垫款金额不能大于最高申请垫款金额");
		// An amount equal to the maximum passes the amount checks.
		type(advance, R.id.ed_content, "223920");
		tap(advance, R.id.btn_submit);
		expectHud(advance, "请先同意示例平台垫款协议");
		tap(advance, R.id.cb3);
		tap(advance, R.id.btn_submit);
		assertTrue(advance.isFinishing());
		// The screen returns the amount as typed.
		assertEquals("223920", shadowOf(advance).getResultIntent().getStringExtra("result"));
	}

	/** The advances of the user's orders from the home screen, each opening its detail. */
	@Test
	public void seeMyAdvances() throws Exception {
		String seller = dealer("13833330003");
		String car = publish(seller, "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市", "3", "");
		MainActivity main = buyer("13833330004", "20000");
		String pay = MD5.getMD5(PAY);
		// Orders placed as the logged-in user from another phone, without the app's screens.
		call("tmh/postBuytmhbympwd", "userID", uid(), "id", "9002", "carCount", "1", "isAdvances", "1", "amount",
				"150000", "mpwd", pay);
		call("sales/postBuycarbympwd", "userID", uid(), "id", car, "carCount", "1", "isAdvances", "1", "amount",
				"80000", "mpwd", pay);

		tap(main, R.id.ll_financial);
		MyAdvancesActivity mine = follow(main, MyAdvancesActivity.class);
		ListView list = list(mine, R.id.lv);
		// The order placed last comes first.
		List<String> rows = waitRows(list, 2);
		assertTrue(rows.get(0), rows.get(0).contains("【普通订单】") && rows.get(0).contains("未受理"));
		assertTrue(rows.get(1), rows.get(1).contains("【特卖会订单】") && rows.get(1).contains("奥迪A4L"));
		tapRow(list, "特卖会订单");
		AdvancesDetailActivity detail = follow(mine, AdvancesDetailActivity.class);
		expectShown(detail, "特卖会订单");
		assertEquals("车商红特卖 4000000000 150000 未受理", text(detail, R.id.tv_user_name) + " "
				+ text(detail, R.id.tv_user_phone) + " " + text(detail, R.id.tv_advances) + " "
				+ text(detail, R.id.tv_order_state));
		// a car source's maximum is 80% of the guide price the order screen offers it on
		tapRow(list, "普通订单");
		detail = follow(mine, AdvancesDetailActivity.class);
		expectShown(detail, "普通订单");
		// 157520 is 80% of 196900.
		assertEquals("157520", text(detail, R.id.tv_totalAdvances));
	}
}
