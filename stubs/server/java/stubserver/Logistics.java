/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/logistics/ -
 * shipping price quotes (route fee from data.json "freight", plus insurance on the guide price
 * for the full-cover type 1), shipping orders, their list, detail and cancellation.
 * Order status: -1 cancelled, 0 not yet accepted, 1 accepted.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Logistics {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getPricesearch".equals(name)) {
			s.me(r);
			JSONObject car = Http.obj("carBrand", r.get("carBrand"), "carSeries", r.get("carSeries"), "carCategory",
					r.get("carCategory"));
			if (r.get("carCategory").length() == 0) {
				throw Http.fail("请先选择车型");
			}
			String price = Find.guidePrice(s, car);
			String fee = fee(s, r.enc("from"), r.enc("to"), Double.parseDouble(price), r.get("feetype"));
			JSONObject data = Views.copy(car);
			Store.put(data, "from", r.enc("from"));
			Store.put(data, "to", r.enc("to"));
			Store.put(data, "fee", fee);
			Store.put(data, "officialPrice", price);
			Store.put(data, "feetype", r.get("feetype"));
			return Http.data(data);
		}
		if ("postOrder".equals(name)) {
			JSONObject u = s.me(r);
			if (r.enc("from").length() == 0 || r.enc("to").length() == 0) {
				throw Http.fail("请选择起运地和目的地");
			}
			String id = s.nextId();
			JSONObject o = Http.obj("id", id, "userID", u.optString("userID"), "orderno", "WL" + id, "status", 0,
					"createDate", Store.now());
			String[] enc = { "carBrand", "carSeries", "carCategory", "from", "to", "fromAddress", "fromName", "toName",
					"parts", "remark" };
			for (String k : enc) {
				Store.put(o, k, r.enc(k));
			}
			String[] plain = { "totalprice", "stime", "fromPhone", "toPhone", "card" };
			for (String k : plain) {
				Store.put(o, k, r.get(k));
			}
			Store.put(o, "totalPrice", r.get("totalprice"));
			Store.put(o, "num", Math.max(1, r.num("num", 1)));
			Store.put(o, "fee", r.num("fee", 0));
			Store.put(o, "feetype", r.num("feetype", 0));
			Store.put(o, "officialPrice", Find.guidePrice(s, o));
			s.logistics.add(0, o);
			return Http.ok("下单成功，请等待物流受理");
		}
		if ("getOrderlist".equals(name)) {
			JSONObject u = s.me(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.logistics) {
				if (u.optString("userID").equals(o.optString("userID"))) {
					rows.add(o);
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getOrderinfo".equals(name)) {
			return Http.data(mine(s, r));
		}
		if ("getChangeorder".equals(name)) {
			JSONObject o = mine(s, r);
			if (o.optInt("status") == -1) {
				throw Http.fail("订单已取消");
			}
			if (o.optInt("status") != 0) {
				throw Http.fail("订单已受理，如需变更请联系客服");
			}
			Store.put(o, "status", -1);
			return Http.ok("订单已取消");
		}
		return null;
	}

	static JSONObject mine(Store s, Http.Req r) {
		JSONObject u = s.me(r);
		JSONObject o = Store.byId(s.logistics, r.get("id"));
		if (o == null || !u.optString("userID").equals(o.optString("userID"))) {
			throw Http.fail("该物流订单不存在");
		}
		return o;
	}

	/** Route fee of data.json (either direction), "暂无" for an unknown route. */
	static String fee(Store s, String from, String to, double price, String feetype) {
		JSONObject freight = s.ref.optJSONObject("freight");
		JSONArray routes = freight == null ? new JSONArray() : freight.optJSONArray("routes");
		for (int i = 0; routes != null && i < routes.length(); i++) {
			JSONObject rt = routes.optJSONObject(i);
			String a = rt.optString("from"), b = rt.optString("to");
			if (from.contains(a) && to.contains(b) || from.contains(b) && to.contains(a)) {
				double fee = rt.optDouble("fee", 0);
				if ("1".equals(feetype)) {
					fee += price * freight.optDouble("insuranceRate", 0);
				}
				return String.valueOf(Math.round(fee));
			}
		}
		return "暂无";
	}
}
