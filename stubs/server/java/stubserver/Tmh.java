/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/tmh/ - the
 * special-sale cars ("SS", dataTypes 0) the platform itself sells, listed from data.json, and
 * buying one with the wallet password (deposit = earnestMoney per car, order of type 0).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Tmh {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getTmhlist".equals(name)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : s.tmh) {
				if (!Store.expired(t)) {
					rows.add(Views.tmh(s, t));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getTmhinfo".equals(name)) {
			JSONObject t = Store.byId(s.tmh, r.get("id"));
			if (t == null) {
				throw Http.fail("该特卖车已不存在");
			}
			return Http.data(Views.tmh(s, t));
		}
		if ("postBuytmhbympwd".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject t = Store.byId(s.tmh, r.get("id"));
			if (t == null || Store.expired(t)) {
				throw Http.fail("该特卖车已结束");
			}
			int count = r.num("carCount", 0);
			if (count < 1) {
				throw Http.fail("请输入订购数量");
			}
			if (count > t.optInt("carCount") - t.optInt("sold")) {
				throw Http.fail("可订购数量不足");
			}
			Store.checkPay(u, r.get("mpwd"));
			JSONObject o = Order.create(s, "0", u, null, t.optString("id"), "", r,
					t.optDouble("earnestMoney", 0) * count, Math.round(t.optDouble("specialPrice", 0) * count));
			Store.put(t, "sold", t.optInt("sold") + count);
			return Http.obj("c", "1", "d", "下单成功，定金已冻结，请支付尾款", "orderid", o.optString("orderID"));
		}
		return null;
	}
}
