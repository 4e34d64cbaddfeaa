/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/find/ - purchase
 * requests (type 2 price enquiry "FC", type 3 bidding "BS"), the quotes dealers give on type 2,
 * the bids on type 3 and the requester's choice of the winning bid, which opens an order of
 * type 2. A bidding request freezes the requester's deposit (by guide price, 2000 up to 20000),
 * a bid freezes the bidder's (the earnestMoney it sends, else 1000, or 2000 above 500000 yuan);
 * the guide price of a type-2 request comes from the car models of data.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Find {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getFindlist".equals(name)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONObject viewer = s.viewer(r);
			for (JSONObject f : s.finds) {
				if (!f.optBoolean("deleted") && f.optInt("flag") == 1 && !Store.expired(f) && matches(f, r)) {
					rows.add(Views.find(s, f, viewer));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getFindinfobydatatype2".equals(name) || "getFindinfobydatatype3".equals(name)) {
			JSONObject f = Store.byId(s.finds, r.get("id"));
			if (f == null || f.optBoolean("deleted")) {
				throw Http.fail("该寻车信息已不存在");
			}
			return Http.data(Views.find(s, f, s.viewer(r)));
		}
		if ("postFind2".equals(name)) {
			JSONObject u = Sales.verified(s, r);
			JSONObject f = create(s, u, "2", r.enc("carBrand"), r.enc("carSeries"), r.enc("carCategory"));
			Store.put(f, "officialPrice", guidePrice(s, f));
			String[] keys = { "outColor", "innerColor", "quoteStatus", "hidePhoneNumber", "remark" };
			for (String k : keys) {
				Store.put(f, k, r.get(k));
			}
			Store.put(f, "carStatusCode", r.get("carStatus"));
			Store.put(f, "sellAddress", r.enc("sellAddress"));
			validity(f, r.get("validityTime"));
			s.finds.add(0, f);
			return Http.ok("发布成功");
		}
		if ("postFind3bympwd".equals(name)) {
			JSONObject u = Sales.verified(s, r);
			JSONObject f = create(s, u, "3", r.get("carBrand"), r.get("carSeries"), r.get("carCategory"));
			if (r.dbl("officialPrice") < 2000) {
				throw Http.fail("指导价不能小于2000");
			}
			Store.put(f, "officialPrice", Store.yuan(r.get("officialPrice")));
			Store.put(f, "outColor", r.get("outColor"));
			Store.put(f, "innerColor", r.get("innerColor"));
			Store.put(f, "quoteStatus", "3");
			Store.put(f, "carStatusCode", "1");
			edit3(f, r);
			Store.checkPay(u, r.get("mpwd"));
			double deposit = deposit(f.optDouble("officialPrice"));
			s.freeze(u, deposit, f.optString("id"), "竞价寻车保证金 " + f.optString("carNumber"));
			Store.put(f, "freezingamount", Store.yuan(String.valueOf(deposit)));
			s.finds.add(0, f);
			return Http.ok("发布成功，保证金" + Store.yuan(String.valueOf(deposit)) + "元已冻结");
		}
		if ("postFind2byedit".equals(name)) {
			JSONObject f = mine(s, r);
			Store.put(f, "hidePhoneNumber", r.get("hidePhoneNumber"));
			Store.put(f, "remark", r.get("remark"));
			validity(f, r.get("validityTime"));
			return Http.ok("修改成功");
		}
		if ("postFind3byedit".equals(name)) {
			JSONObject f = mine(s, r);
			edit3(f, r);
			return Http.ok("修改成功");
		}
		if ("postFind2byupdate".equals(name) || "postFind3byupdate".equals(name)) {
			JSONObject f = mine(s, r);
			if ("4".equals(r.get("type"))) {
				if (f.optString("orderId").length() > 0) {
					throw Http.fail("该寻车已成交，不能删除");
				}
				s.release(s.user(f.optString("userID")), f.optString("id"));
				for (JSONObject q : s.quotes) {
					if (f.optString("id").equals(q.optString("findId")) && "0".equals(q.optString("status"))) {
						Store.put(q, "status", "2");
						s.release(s.user(q.optString("userID")), q.optString("id"));
					}
				}
			}
			return Sales.update(s, s.finds, f, r.get("type"));
		}
		if ("getPricelist2".equals(name) || "getPricelist3".equals(name)) {
			JSONObject u = s.me(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : s.quotes) {
				if (r.get("id").equals(q.optString("findId")) && !"-1".equals(q.optString("status"))) {
					rows.add(Views.quote(s, q, u));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getPriceinfo2".equals(name) || "getPriceinfo3".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject q = Store.byId(s.quotes, r.get("id"));
			if (q == null) {
				throw Http.fail("该报价已不存在");
			}
			JSONObject f = Store.byId(s.finds, q.optString("findId"));
			if (!u.optString("userID").equals(q.optString("userID"))
					&& (f == null || !u.optString("userID").equals(f.optString("userID")))) {
				throw Http.fail("只有买卖双方可以查看报价");
			}
			return Http.data("2".equals(q.optString("dataTypes")) ? Views.quote(s, q, u) : Views.bid(s, q, u));
		}
		if ("postPrice2".equals(name) || "postPrice3bympwd".equals(name)) {
			JSONObject u = Sales.verified(s, r);
			String type = "postPrice2".equals(name) ? "2" : "3";
			JSONObject f = Store.byId(s.finds, r.get("id"));
			if (f == null || f.optBoolean("deleted") || !type.equals(f.optString("dataTypes"))) {
				throw Http.fail("该寻车信息已不存在");
			}
			if (f.optInt("flag") != 1 || Store.expired(f) || f.optString("orderId").length() > 0) {
				throw Http.fail("该寻车已结束");
			}
			if (u.optString("userID").equals(f.optString("userID"))) {
				throw Http.fail("不能给自己的寻车报价");
			}
			int number = 1;
			for (JSONObject q : s.quotes) {
				if (f.optString("id").equals(q.optString("findId"))) {
					number++;
					if (u.optString("userID").equals(q.optString("userID")) && "0".equals(q.optString("status"))) {
						throw Http.fail("2".equals(type) ? "您已报过价" : "您已参与竞价");
					}
				}
			}
			String id = s.nextId();
			JSONObject q = Http.obj("id", id, "findId", f.optString("id"), "dataTypes", type, "userID",
					u.optString("userID"), "number", number, "status", "0", "createDate", Store.now());
			String[] keys = "2".equals(type)
					? new String[] { "favorableIsDown", "favorableType", "favorableMoney", "favorableDot", "takeTime",
							"validityTime", "haveAccessories", "accessoriesMoney", "accessoriesDescrption",
							"quoteFreightCost", "remark", "destination" }
					: new String[] { "destination", "favorableIsDown", "favorableType", "favorableMoney",
							"favorableDot", "color", "productionDate", "sellAddress", "takeTime", "needCertification",
							"needBills", "categoryBills", "sendBillsTime", "remark" };
			for (String k : keys) {
				Store.put(q, k, r.get(k));
			}
			if ("3".equals(type)) {
				Store.checkPay(u, r.get("mpwd"));
				double deposit = r.get("earnestMoney").length() > 0 ? Double.parseDouble(r.get("earnestMoney"))
						: f.optDouble("officialPrice") / 10000 > 50 ? 2000 : 1000;
				s.freeze(u, deposit, id, "竞价保证金 " + f.optString("carNumber"));
				Store.put(q, "deposit", Store.yuan(String.valueOf(deposit)));
			}
			s.quotes.add(0, q);
			s.notify(f.optString("userID"), "2".equals(type) ? "您的寻车有新报价" : "您的竞价寻车有新竞价",
					Store.name(u) + " 对 " + f.optString("carBrand") + f.optString("carSeries") + " 出价");
			return Http.ok("2".equals(type) ? "报价成功" : "竞价成功");
		}
		if ("postBid".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject q = Store.byId(s.quotes, r.get("id"));
			if (q == null) {
				q = Store.byId(s.quotes, r.get("carid"));
			}
			JSONObject f = q == null ? null : Store.byId(s.finds, q.optString("findId"));
			if (f == null || !u.optString("userID").equals(f.optString("userID"))) {
				throw Http.fail("该竞价已不存在");
			}
			if (f.optString("orderId").length() > 0 || !"0".equals(q.optString("status"))) {
				throw Http.fail("该寻车已确认中标");
			}
			JSONObject bidder = s.user(q.optString("userID"));
			JSONObject o = Order.create(s, "2", u, bidder, f.optString("id"), q.optString("id"), r, 0,
					Long.parseLong(Views.quote(s, q, u).optString("quotePrice")));
			Store.put(o, "earnestMoney", f.optString("freezingamount", "0"));
			Store.put(f, "orderId", o.optString("id"));
			Store.put(q, "status", "1");
			for (JSONObject other : s.quotes) {
				if (f.optString("id").equals(other.optString("findId")) && "0".equals(other.optString("status"))) {
					Store.put(other, "status", "2");
					s.release(s.user(other.optString("userID")), other.optString("id"));
				}
			}
			return Http.ok("确认中标成功，等待买家支付尾款");
		}
		return null;
	}

	static JSONObject create(Store s, JSONObject u, String type, String brand, String series, String category) {
		if (brand.length() == 0 || category.length() == 0) {
			throw Http.fail("请先选择车型");
		}
		String id = s.nextId();
		return Http.obj("id", id, "dataTypes", type, "userID", u.optString("userID"), "carNumber",
				("2".equals(type) ? "XC" : "JJ") + id, "carBrand", brand, "carSeries", series, "carCategory",
				category, "flag", 1, "createDate", Store.now(), "freezingamount", "0");
	}

	/** Fields of a bidding request, when posted and when edited. */
	static void edit3(JSONObject f, Http.Req r) {
		String[] keys = { "destination", "favorableIsDown", "favorableType", "favorableMoney", "favorableDot",
				"productionDate", "takeTime", "ownExtraction", "remoteLogistics", "needCertification", "needBills",
				"categoryBills", "sendBillsTime", "remark" };
		for (String k : keys) {
			if (r.has(k)) {
				Store.put(f, k, r.get(k));
			}
		}
		if (r.has("sellAddress")) {
			Store.put(f, "sellAddress", r.enc("sellAddress"));
		}
		validity(f, r.get("validityTime"));
	}

	/** Validity: days, except the bidding option "12小时", which arrives as "12" (hours). */
	static void validity(JSONObject f, String v) {
		int n;
		try {
			n = Integer.parseInt(v.trim());
		} catch (Exception e) {
			if (!f.has("expirationTime")) {
				Store.put(f, "validityTime", "7");
				Store.put(f, "expirationTime", Store.later(7 * 24L));
			}
			return;
		}
		Store.put(f, "validityTime", String.valueOf(n));
		long hours = "3".equals(f.optString("dataTypes")) && n == 12 ? 12 : n * 24L;
		Store.put(f, "expirationTime", Store.later(hours));
	}

	/** The requester's deposit of a bidding request by guide price (yuan). */
	static double deposit(double price) {
		double wan = price / 10000;
		return wan <= 20 ? 2000 : wan <= 40 ? 4000 : wan <= 60 ? 6000 : wan <= 80 ? 8000 : wan <= 100 ? 10000 : 20000;
	}

	/** Guide price of a car model from the data file ("0" when the model is not listed). */
	static String guidePrice(Store s, JSONObject car) {
		JSONArray models = s.refList("models");
		for (int i = 0; i < models.length(); i++) {
			JSONObject m = models.optJSONObject(i);
			if (m.optString("carCategory").equals(car.optString("carCategory"))
					&& m.optString("carSeries").equals(car.optString("carSeries"))) {
				return Store.yuan(m.optString("officialPrice"));
			}
		}
		return "0";
	}

	static JSONObject mine(Store s, Http.Req r) {
		JSONObject u = s.me(r);
		JSONObject f = Store.byId(s.finds, r.get("carid"));
		if (f == null || f.optBoolean("deleted") || !u.optString("userID").equals(f.optString("userID"))) {
			throw Http.fail("该寻车信息不存在");
		}
		return f;
	}

	/** The list filters of getFindlist: as the car-source list, plus quoteStatus (3 = bidding). */
	static boolean matches(JSONObject f, Http.Req r) {
		String qs = r.get("quoteStatus");
		if ("3".equals(qs) && !"3".equals(f.optString("dataTypes"))
				|| ("1".equals(qs) || "2".equals(qs)) && !qs.equals(f.optString("quoteStatus"))) {
			return false;
		}
		String[] exact = { "carBrand", "carSeries", "carCategory" };
		for (String k : exact) {
			if (r.get(k).length() > 0 && !r.get(k).equals(f.optString(k))) {
				return false;
			}
		}
		String area = r.get("addressSupply");
		if (area.length() > 0 && !f.optString("sellAddress").contains(area)) {
			return false;
		}
		String st = r.get("carstatus");
		// the filter screen sends its labels
		st = "现货".equals(st) ? "1" : "期货".equals(st) ? "2" : st;
		if ("1".equals(st) && !"1".equals(f.optString("carStatusCode"))
				|| "2".equals(st) && "1".equals(f.optString("carStatusCode"))) {
			return false;
		}
		String key = r.get("key");
		return key.length() == 0
				|| (f.optString("carBrand") + f.optString("carSeries") + f.optString("carCategory")).contains(key);
	}
}
