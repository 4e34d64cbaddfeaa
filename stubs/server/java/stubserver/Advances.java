/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/advances/ -
 * financing (advance) requests, opened by an order placed with isAdvances=1 and the amount the
 * buyer asked for (the app checks it against its own maximum). Status: -1 cancelled (the order was),
 * 0 not yet accepted, 1 accepted, 2 advanced, 3 ended (the order is done).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Advances {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getAdvanceslist".equals(name)) {
			JSONObject u = s.me(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : s.advances) {
				if (u.optString("userID").equals(a.optString("userID"))) {
					rows.add(a);
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getAdvancesinfo".equals(name)) {
			JSONObject u = s.me(r);
			for (JSONObject a : s.advances) {
				if (u.optString("userID").equals(a.optString("userID"))
						&& (r.get("orderid").equals(a.optString("orderid")) || r.get("orderid").equals(a.optString("id")))) {
					return Http.data(a);
				}
			}
			throw Http.fail("该垫款申请不存在");
		}
		return null;
	}

	static void create(Store s, JSONObject o) {
		JSONObject v = Views.order(s, o, s.user(o.optString("buyer")));
		JSONObject seller = s.user(o.optString("seller"));
		JSONObject platform = s.ref.optJSONObject("platform");
		// the maximum is 80% of what the order screen offers it on: a car source's guide price times the
		// count, otherwise the order's total
		double total = "1".equals(o.optString("type")) ? v.optDouble("officialPrice", 0) * o.optInt("carCount")
				: o.optDouble("totalAmount", 0);
		double asked = o.optDouble("amount", 0);
		s.advances.add(0, Http.obj("id", s.nextId(), "userID", o.optString("buyer"), "orderid", o.optString("orderID"),
				"orderType", o.optInt("type"), "carBrand", v.optString("carBrand"), "carSeries", v.optString("carSeries"),
				"carCategory", v.optString("carCategory"), "outColor", v.optString("outColor"), "carNum",
				o.optInt("carCount"), "officialPrice", v.optString("officialPrice"), "transactionPrice",
				o.optString("totalAmount"), "totalAdvances", String.valueOf(Math.round(total * 0.8)), "advances",
				String.valueOf(Math.round(asked)), "status", 0, "state", 0, "createDate", Store.now(), "salesername",
				seller != null ? Store.name(seller) : platform == null ? "" : platform.optString("name"),
				"salesercompany", seller != null ? seller.optString("businessName") : "", "salerphone",
				seller != null ? Store.phone(seller) : platform == null ? "" : platform.optString("phone"),
				"commissioner", "", "dotime", "", "doRemark", ""));
	}
}
