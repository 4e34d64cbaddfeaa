/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/sales/ - car
 * sources ("CS", dataTypes 1) that verified dealers publish, edit, take down, put up, refresh
 * and delete; the public list with its filters; buying one with the wallet password, which
 * freezes the deposit (earnestMoney per car) and opens an order of type 1.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Sales {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getSaleslist".equals(name)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.sales) {
				if (!c.optBoolean("deleted") && c.optInt("flag") == 1 && !Store.expired(c) && matches(c, r)) {
					rows.add(Views.sales(s, c));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getSalesinfo".equals(name)) {
			JSONObject c = Store.byId(s.sales, r.get("id"));
			if (c == null || c.optBoolean("deleted")) {
				throw Http.fail("该车源已不存在");
			}
			return Http.data(Views.sales(s, c));
		}
		if ("postSales".equals(name)) {
			JSONObject u = verified(s, r);
			if (r.enc("carBrand").length() == 0 || r.enc("carCategory").length() == 0) {
				throw Http.fail("请先选择车型");
			}
			if (r.dbl("officialPrice") < 2000) {
				throw Http.fail("指导价不能小于2000");
			}
			String id = s.nextId();
			JSONObject c = Http.obj("id", id, "userID", u.optString("userID"), "carNumber", "CS" + id, "carBrand",
					r.enc("carBrand"), "carSeries", r.enc("carSeries"), "carCategory", r.enc("carCategory"),
					"outColor", r.get("outColor"), "innerColor", r.get("innerColor"), "carStatusCode",
					r.get("carStatus"), "addressSupply", r.get("addressSupply"), "officialPrice",
					Store.yuan(r.get("officialPrice")), "createDate", Store.now(), "flag", 1, "sold", 0,
					"images", s.paths(r.get("guids")));
			edit(c, r);
			if (!c.has("expirationTime")) {
				Store.put(c, "validityTime", "30");
				Store.put(c, "expirationTime", Store.later(30 * 24L));
			}
			Store.put(c, "earnestMoney", c.optDouble("officialPrice") > 500000 ? "2000" : "1000");
			s.sales.add(0, c);
			return Http.ok("发布成功");
		}
		if ("postSalesbyedit".equals(name)) {
			JSONObject c = mine(s, r);
			edit(c, r);
			if (r.get("guids").length() > 0) {
				Store.put(c, "images", s.paths(r.get("guids")));
			}
			return Http.ok("修改成功");
		}
		if ("postSalesbyupdate".equals(name)) {
			JSONObject c = mine(s, r);
			return update(s, s.sales, c, r.get("type"));
		}
		if ("postBuycarbympwd".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject c = Store.byId(s.sales, r.get("id"));
			if (c == null || c.optBoolean("deleted") || c.optInt("flag") != 1 || Store.expired(c)) {
				throw Http.fail("该车源已下架");
			}
			if (u.optString("userID").equals(c.optString("userID"))) {
				throw Http.fail("不允许自购买");
			}
			int count = r.num("carCount", 0);
			if (count < 1) {
				throw Http.fail("订购数量不能小于1");
			}
			if (count > c.optInt("carCount") - c.optInt("sold")) {
				throw Http.fail("可订购数量不足");
			}
			Store.checkPay(u, r.get("mpwd"));
			JSONObject o = Order.create(s, "1", u, s.user(c.optString("userID")), c.optString("id"), "", r,
					c.optDouble("earnestMoney", 0) * count, Views.deal(c) * count);
			Store.put(c, "sold", c.optInt("sold") + count);
			return Http.obj("c", "1", "d", "下单成功，定金已冻结，请支付尾款", "orderid", o.optString("orderID"));
		}
		return null;
	}

	/** The fields a listing takes both when published and when edited. */
	static void edit(JSONObject c, Http.Req r) {
		String[] plain = { "favorableIsDown", "favorableType", "favorableMoney", "favorableDot", "takeTime",
				"haveAccessories", "accessoriesMoney", "remark", "validityTime" };
		for (String k : plain) {
			if (r.has(k)) {
				Store.put(c, k, r.get(k));
			}
		}
		if (r.has("sellAddress")) {
			Store.put(c, "sellAddress", r.enc("sellAddress").length() == 0 ? "全国" : r.enc("sellAddress"));
		}
		if (r.has("accessoriesDescrption")) {
			Store.put(c, "accessoriesDescrption", r.enc("accessoriesDescrption"));
		}
		if (r.has("carCount")) {
			Store.put(c, "carCount", Math.max(1, r.num("carCount", 1)));
		}
		if (r.has("validityTime")) {
			Store.put(c, "expirationTime", Store.later(24L * Math.max(1, r.num("validityTime", 30))));
		}
	}

	static JSONObject verified(Store s, Http.Req r) {
		JSONObject u = s.me(r);
		if (!"1".equals(u.optString("authStatus"))) {
			throw Http.fail("你的账号还没有实名验证，实名验证后才能发布");
		}
		return u;
	}

	static JSONObject mine(Store s, Http.Req r) {
		JSONObject u = s.me(r);
		JSONObject c = Store.byId(s.sales, r.get("carid"));
		if (c == null || c.optBoolean("deleted") || !u.optString("userID").equals(c.optString("userID"))) {
			throw Http.fail("该车源不存在");
		}
		return c;
	}

	/** Listing states: 1 take down, 2 put up, 3 refresh (to the top), 4 delete. */
	static JSONObject update(Store s, List<JSONObject> list, JSONObject c, String type) {
		if ("1".equals(type)) {
			Store.put(c, "flag", 0);
			return Http.ok("下架成功");
		}
		if ("2".equals(type)) {
			Store.put(c, "flag", 1);
			if (Store.expired(c)) {
				Store.put(c, "expirationTime", Store.later(24L * Math.max(1, c.optInt("validityTime", 7))));
			}
			return Http.ok("上架成功");
		}
		if ("3".equals(type)) {
			list.remove(c);
			list.add(0, c);
			return Http.ok("刷新成功");
		}
		if ("4".equals(type)) {
			Store.put(c, "deleted", true);
			Store.put(c, "flag", 0);
			s.dropFavourites(c.optString("id"));
			return Http.ok("删除成功");
		}
		throw Http.fail("未知操作");
	}

	/** The list filters; "" means any. carstatus 1 in stock, 2 future; key searches the car name. */
	static boolean matches(JSONObject c, Http.Req r) {
		String[] exact = { "carBrand", "carSeries", "carCategory" };
		for (String k : exact) {
			if (r.get(k).length() > 0 && !r.get(k).equals(c.optString(k))) {
				return false;
			}
		}
		// "province city" from the filter; the publish screen may have kept the city alone
		String area = r.get("addressSupply").replaceAll(".* ", "");
		if (area.length() > 0 && !(c.optString("addressSupply") + " " + c.optString("sellAddress")).contains(area)) {
			return false;
		}
		String st = r.get("carstatus");
		if ("1".equals(st) && !"1".equals(c.optString("carStatusCode"))
				|| "2".equals(st) && "1".equals(c.optString("carStatusCode"))) {
			return false;
		}
		String key = r.get("key");
		return key.length() == 0
				|| (c.optString("carBrand") + c.optString("carSeries") + c.optString("carCategory")).contains(key);
	}
}
