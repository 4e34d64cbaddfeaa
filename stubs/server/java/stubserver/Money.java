/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/money/ and
 * /csi/alipay/ - the wallet (balance, frozen amount, password state, bound accounts), recharge
 * requests and the wallet record lists. A bank-transfer recharge stays "processing" until the
 * platform checks the transfer (StubServer.approveRecharge); an online recharge stays unpaid until
 * the payment service calls the order's notify address (alipay/notify) with trade_status
 * TRADE_SUCCESS.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Money {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getWallet".equals(name)) {
			JSONObject w = wallet(s.me(r));
			// most screens read it from "data", one from "d"
			return Http.obj("c", "1", "d", w, "data", w);
		}
		if ("postWallet".equals(name)) {
			JSONObject u = s.me(r);
			double money = r.dbl("money");
			if (money <= 0) {
				throw Http.fail("请输入金额");
			}
			if (r.get("guids").length() == 0) {
				throw Http.fail("请上传凭证");
			}
			JSONObject w = s.record(u, "2", money, r.get("remark"), "0", "");
			Store.put(w, "source", "0");
			StringBuilder imgs = new StringBuilder();
			for (int i = 0; i < s.paths(r.get("guids")).length(); i++) {
				imgs.append(i > 0 ? "," : "").append(Store.url(s.paths(r.get("guids")).optString(i)));
			}
			Store.put(w, "imageList", imgs.toString());
			return Http.ok("提交成功，请等待平台确认到账");
		}
		if ("postAlipay".equals(name)) {
			JSONObject u = s.me(r);
			double total = r.dbl("total");
			if (total <= 0) {
				throw Http.fail("请输入充值金额");
			}
			JSONObject w = s.record(u, "2", total, "", "0", "");
			Store.put(w, "source", "1");
			Store.put(w, "paySatus", "0");
			String order = "out_trade_no=\"" + w.optString("orderID") + "\"&subject=\"钱包充值\"&body=\""
					+ u.optString("userAccount") + "\"&total_fee=\"" + Store.money(total) + "\"&payment_type=\"1\""
					+ "&notify_url=\"https://api.wallet-service.example:7777/csi/alipay/notify.shtml\"";
			return Http.data(order);
		}
		if ("notify".equals(name)) {
			// the payment service tells of a paid order: the recharge is credited once
			for (JSONObject w : s.wallet) {
				if (w.optString("orderID").equals(r.get("out_trade_no")) && "1".equals(w.optString("source"))
						&& "0".equals(w.optString("paySatus")) && "TRADE_SUCCESS".equals(r.get("trade_status"))) {
					JSONObject u = s.user(w.optString("userID"));
					double t = w.optDouble("total", 0);
					Store.put(w, "paySatus", "1");
					Store.put(w, "status", "1");
					s.setMoney(u, Store.available(u) + t, Store.frozen(u));
					s.notify(u.optString("userID"), "充值到账", "您的充值 " + Store.money(t) + " 元已到账");
					return Http.ok("success");
				}
			}
			throw Http.fail("no such unpaid order");
		}
		if ("walletRecord".equals(name)) {
			return records(s, s.me(r), "2", r);
		}
		if ("getWalletlog".equals(name)) {
			return records(s, s.me(r), "3", r);
		}
		if ("getFrozenWalletlog".equals(name)) {
			return records(s, s.me(r), "4", r);
		}
		return null;
	}

	static JSONObject wallet(JSONObject u) {
		return Http.obj("available", Store.money(Store.available(u)), "freeze", Store.money(Store.frozen(u)),
				"hasPwd", u.optString("walletPwd").length() > 0 ? "1" : "0", "bankCard", u.optString("bankCard"),
				"Alipay", u.optString("Alipay"));
	}

	/** Wallet records of one kind: 1 withdrawals, 2 recharges, 3 spending, 4 frozen deposits. */
	static JSONObject records(Store s, JSONObject u, String dt, Http.Req r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : s.wallet) {
			if (u.optString("userID").equals(w.optString("userID")) && dt.equals(w.optString("dt"))) {
				JSONObject v = Views.copy(w);
				v.remove("ref");
				v.remove("dt");
				Store.put(v, "dataTypes", dt);
				rows.add(v);
			}
		}
		return Http.list(Http.page(rows, r));
	}
}
