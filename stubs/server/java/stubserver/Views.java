/*
 * Part of the stand-in for the app's backend server (see StubServer.java): the JSON objects the
 * server answers for its stored records, with the fields the app's screens read (list rows and
 * detail screens get the same full object). Prices are whole yuan, dates "yyyy-MM-dd HH:mm:ss".
 */
package stubserver;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Views {

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void put(JSONObject o, String k, Object v) {
		Store.put(o, k, v);
	}

	/** Price after the adjustment: favorableType 1 is a percentage, favorableIsDown 0 a markup. */
	static long deal(JSONObject o) {
		double official = o.optDouble("officialPrice", 0);
		double off = "1".equals(o.optString("favorableType")) ? official * o.optDouble("favorableDot", 0) / 100
				: o.optDouble("favorableMoney", 0);
		return Math.round("0".equals(o.optString("favorableIsDown")) ? official + off : official - off);
	}

	/**
	 * Price adjustment as numbers the screens can parse: favorableMoney is the amount in yuan
	 * (worked out from the percentage when favorableType is 1), favorableDot the percentage.
	 */
	static void favorable(JSONObject v, JSONObject price) {
		double official = price.optDouble("officialPrice", 0);
		double dot = v.optDouble("favorableDot", 0);
		double money = "1".equals(v.optString("favorableType")) ? official * dot / 100 : v.optDouble("favorableMoney", 0);
		put(v, "favorableMoney", String.valueOf(Math.round(money)));
		put(v, "favorableDot", dot == Math.rint(dot) ? String.valueOf((long) dot) : String.valueOf(dot));
		put(v, "favorableIsDown", "0".equals(v.optString("favorableIsDown")) ? "0" : "1");
		put(v, "favorableType", "1".equals(v.optString("favorableType")) ? "1" : "0");
	}

	/** The owner's (or quoter's) fields that list rows and detail screens show. */
	static void owner(Store s, JSONObject v, JSONObject u) {
		if (u == null) {
			return;
		}
		put(v, "userID", u.optString("userID"));
		put(v, "userName", Store.name(u));
		put(v, "userHeadUrl", Store.url(u.optString("userHead")));
		put(v, "userConnectPhone", Store.phone(u));
		put(v, "position", u.optString("position"));
		put(v, "businessName", u.optString("businessName"));
		put(v, "businessNature", u.optString("businessNature"));
		put(v, "saleCarBusinessNature", u.optString("businessNature"));
		put(v, "userIsVip", u.optString("isVip", "0"));
		put(v, "userIsAuthenticate", "1".equals(u.optString("authStatus")) ? "1" : "0");
		put(v, "userCredibility", s.credibility(u));
	}

	static JSONArray urls(JSONArray paths) {
		JSONArray out = new JSONArray();
		for (int i = 0; paths != null && i < paths.length(); i++) {
			out.put(Store.url(paths.optString(i)));
		}
		return out;
	}

	// ---- car sources (dataTypes 1)

	static JSONObject sales(Store s, JSONObject car) {
		JSONObject v = copy(car);
		JSONArray imgs = urls(car.optJSONArray("images"));
		v.remove("images");
		v.remove("deleted");
		v.remove("sold");
		v.remove("carStatusCode");
		owner(s, v, s.user(car.optString("userID")));
		put(v, "carStatus", "1".equals(car.optString("carStatusCode")) ? "现货" : "期货");
		put(v, "haveSaleCarNumber", car.optInt("carCount") - car.optInt("sold"));
		put(v, "nakedCarPrice", String.valueOf(deal(car)));
		favorable(v, car);
		put(v, "imagesList", imgs);
		put(v, "coverImage", imgs.length() > 0 ? imgs.optString(0) : "");
		put(v, "dataTypes", "1");
		put(v, "type", "1");
		put(v, "isAdvances", car.optInt("isAdvances"));
		return v;
	}

	// ---- purchase requests (dataTypes 2 price enquiry, 3 bidding)

	static JSONObject find(Store s, JSONObject f, JSONObject viewer) {
		JSONObject v = copy(f);
		v.remove("deleted");
		v.remove("carStatusCode");
		v.remove("orderId");
		owner(s, v, s.user(f.optString("userID")));
		boolean mine = viewer != null && viewer.optString("userID").equals(f.optString("userID"));
		Set<String> quoters = new HashSet<String>();
		boolean quoted = false;
		int n = 0;
		for (JSONObject q : s.quotes) {
			if (f.optString("id").equals(q.optString("findId")) && !"-1".equals(q.optString("status"))) {
				n++;
				quoters.add(q.optString("userID"));
				if (viewer != null && viewer.optString("userID").equals(q.optString("userID"))) {
					quoted = true;
				}
			}
		}
		if ("1".equals(f.optString("hidePhoneNumber")) && !mine && !quoted) {
			put(v, "userConnectPhone", "");
		}
		int status = f.optString("orderId").length() > 0 ? 2 : n > 0 ? 1 : 0;
		put(v, "quoteUserNumbers", quoters.size());
		put(v, "quotePassedNumbers", n);
		put(v, "salesStatus", status);
		put(v, "sellStatus", String.valueOf(status));
		put(v, "isQuoted", quoted ? "1" : "0");
		put(v, "carStatus", "1".equals(f.optString("carStatusCode")) ? "现货" : "期货");
		if ("3".equals(f.optString("dataTypes"))) {
			favorable(v, f);
		}
		put(v, "coverImage", "");
		put(v, "carCount", 1);
		put(v, "haveSaleCarNumber", 1);
		put(v, "type", f.optString("dataTypes"));
		put(v, "formatExpiredTime", f.optString("expirationTime"));
		put(v, "expirationTimeDesc", f.optString("expirationTime"));
		put(v, "colorDesc", f.optString("outColor") + "/" + f.optString("innerColor"));
		put(v, "expectationMarket", f.optString("productionDate"));
		String[] desc = { "sellAddress", "productionDate", "takeTime", "needCertification", "needBills",
				"categoryBills", "sendBillsTime", "remark" };
		for (String k : desc) {
			put(v, k + "Desc", f.optString(k));
		}
		return v;
	}

	// ---- quotes and bids

	/** A quote row (getPricelist2/3) and a type-2 quote detail (getPriceinfo2). */
	static JSONObject quote(Store s, JSONObject q, JSONObject viewer) {
		JSONObject f = Store.byId(s.finds, q.optString("findId"));
		JSONObject v = new JSONObject();
		if (f != null) {
			JSONObject fv = find(s, f, viewer);
			String[] keep = { "carNumber", "carBrand", "carSeries", "carCategory", "officialPrice", "outColor",
					"innerColor", "quotePassedNumbers", "quoteUserNumbers", "salesStatus", "expirationTime",
					"dataTypes" };
			for (String k : keep) {
				put(v, k, fv.opt(k));
			}
			put(v, "searchCarUserId", f.optString("userID"));
		}
		quoteFields(s, v, q);
		return v;
	}

	static void quoteFields(Store s, JSONObject v, JSONObject q) {
		JSONObject quoter = s.user(q.optString("userID"));
		owner(s, v, quoter);
		String[] own = { "createDate", "favorableIsDown", "favorableType", "favorableMoney",
				"favorableDot", "destination", "takeTime", "haveAccessories", "accessoriesMoney",
				"accessoriesDescrption", "quoteFreightCost", "remark", "color", "productionDate", "sellAddress",
				"needCertification", "needBills", "categoryBills", "sendBillsTime" };
		for (String k : own) {
			if (q.has(k)) {
				put(v, k, q.opt(k));
			}
		}
		put(v, "id", q.optString("id"));
		put(v, "bid", q.optString("id"));
		put(v, "carid", q.optString("findId"));
		put(v, "carID", q.optString("findId"));
		put(v, "quoteUserId", q.optString("userID"));
		put(v, "quoteUserBusinessNature", quoter == null ? "" : quoter.optString("businessNature"));
		put(v, "quoteUserConnectPhone", quoter == null ? "" : Store.phone(quoter));
		put(v, "quotePrice", String.valueOf(deal(Http.obj("officialPrice", v.optString("officialPrice"),
				"favorableIsDown", q.optString("favorableIsDown"), "favorableType", q.optString("favorableType"),
				"favorableMoney", q.optString("favorableMoney"), "favorableDot", q.optString("favorableDot")))));
		favorable(v, v);
		put(v, "quoteNumber", String.valueOf(q.optInt("number")));
		put(v, "frozenAmount", frozen(s, q));
		put(v, "validityTime", validity(q, v));
	}

	/** The end of a quote's validity, its hours after createDate; a bid's (no hours) is its request's end. */
	static String validity(JSONObject q, JSONObject v) {
		long hours = q.optLong("validityTime");
		return hours > 0 ? Store.format(Store.parse(q.optString("createDate")) + hours * 3600000L)
				: v.optString("expirationTime");
	}

	/** The bidder's deposit while it is still frozen, else "0". */
	static String frozen(Store s, JSONObject q) {
		for (JSONObject w : s.wallet) {
			if (Store.held(w, q.optString("id"))) {
				return q.optString("deposit", "0");
			}
		}
		return "0";
	}

	/** A bid with its request and its order (getPriceinfo3): what the bid screens show. */
	static JSONObject bid(Store s, JSONObject q, JSONObject viewer) {
		JSONObject f = Store.byId(s.finds, q.optString("findId"));
		JSONObject v = f == null ? new JSONObject() : find(s, f, viewer);
		if (f != null) {
			put(v, "searchCarUserId", f.optString("userID"));
			put(v, "userConnectPhone", Store.phone(s.user(f.optString("userID"))));
		}
		String phone = v.optString("userConnectPhone");
		quoteFields(s, v, q);
		// the bid's own flags replace the request's texts, which stay in the *Desc fields
		put(v, "userConnectPhone", phone);
		JSONObject o = orderOfBid(s, q);
		String isOrder = "-1";
		if (o != null) {
			isOrder = o.optString("status");
			put(v, "orderid", o.optString("orderID"));
			put(v, "israte", rated(o, viewer) ? "1" : "0");
			put(v, "payOffline", "1");
			put(v, "earnestMoney", o.optString("earnestMoney"));
			put(v, "totalAmount", o.optString("totalAmount"));
		} else if (f == null || f.optBoolean("deleted") || f.optString("orderId").length() > 0
				|| !"0".equals(q.optString("status"))) {
			isOrder = "-2";
		}
		put(v, "isOrder", isOrder);
		return v;
	}

	static JSONObject orderOfBid(Store s, JSONObject q) {
		for (JSONObject o : s.orders) {
			if (q.optString("id").equals(o.optString("bidId"))) {
				return o;
			}
		}
		return null;
	}

	/** A row of "my quotes" (getMyPricelist2/3): the request as the row, the quote's ids. */
	static JSONObject myQuote(Store s, JSONObject q, JSONObject viewer) {
		JSONObject f = Store.byId(s.finds, q.optString("findId"));
		JSONObject v = f == null ? new JSONObject() : find(s, f, viewer);
		put(v, "searchCarUserId", v.optString("userID"));
		put(v, "id", q.optString("id"));
		put(v, "bid", q.optString("id"));
		put(v, "carid", q.optString("findId"));
		put(v, "quoteUserId", q.optString("userID"));
		put(v, "userID", q.optString("userID"));
		put(v, "frozenAmount", frozen(s, q));
		put(v, "createDate", q.optString("createDate"));
		put(v, "validityTime", validity(q, v));
		return v;
	}

	// ---- special-sale cars (dataTypes 0)

	static JSONObject tmh(Store s, JSONObject t) {
		JSONObject v = copy(t);
		JSONArray imgs = urls(t.optJSONArray("images"));
		v.remove("images");
		v.remove("sold");
		put(v, "imagesList", imgs);
		put(v, "img", imgs.length() > 0 ? imgs.optString(0) : "");
		put(v, "coverImage", imgs.length() > 0 ? imgs.optString(0) : "");
		put(v, "carCount", t.optInt("carCount"));
		put(v, "haveSaleCarNumber", t.optInt("carCount") - t.optInt("sold"));
		put(v, "dataTypes", "0");
		put(v, "type", "0");
		return v;
	}

	/** Any listed item by id, with dataTypes/type: 0 special sale, 1 car source, 2/3 request. */
	static JSONObject item(Store s, String id, JSONObject viewer) {
		JSONObject o = Store.byId(s.tmh, id);
		if (o != null) {
			return tmh(s, o);
		}
		o = Store.byId(s.sales, id);
		if (o != null && !o.optBoolean("deleted")) {
			return sales(s, o);
		}
		o = Store.byId(s.finds, id);
		if (o != null && !o.optBoolean("deleted")) {
			return find(s, o, viewer);
		}
		return null;
	}

	// ---- orders

	static boolean rated(JSONObject o, JSONObject viewer) {
		JSONArray r = o.optJSONArray("rated");
		for (int i = 0; viewer != null && r != null && i < r.length(); i++) {
			if (viewer.optString("userID").equals(r.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static JSONObject order(Store s, JSONObject o, JSONObject viewer) {
		JSONObject v;
		String type = o.optString("type");
		if ("2".equals(type)) {
			JSONObject q = Store.byId(s.quotes, o.optString("bidId"));
			v = q == null ? new JSONObject() : bid(s, q, viewer);
		} else {
			JSONObject item = "0".equals(type) ? Store.byId(s.tmh, o.optString("itemId"))
					: Store.byId(s.sales, o.optString("itemId"));
			v = item == null ? new JSONObject() : "0".equals(type) ? tmh(s, item) : sales(s, item);
		}
		// a bid order keeps the bid's accept flags under sellAddress, takeTime and remark; the others
		// serve the order's own, takeTime being the pick-up date the buyer chose
		String[] own = "2".equals(type)
				? new String[] { "orderID", "carCount", "totalAmount", "earnestMoney", "createDate", "status", "type" }
				: new String[] { "orderID", "carCount", "totalAmount", "earnestMoney", "ownExtraction", "amount",
						"sellAddress", "takeTime", "remark", "createDate", "status", "type" };
		for (String k : own) {
			put(v, k, o.opt(k));
		}
		put(v, "id", o.optString("id"));
		put(v, "orderid", o.optString("orderID"));
		put(v, "isOrder", o.optString("status"));
		put(v, "isAdvances", o.optInt("isAdvances"));
		put(v, "israte", rated(o, viewer) ? "1" : "0");
		put(v, "bid", o.optString("bidId"));
		put(v, "searchCarUserId", o.optString("buyer"));
		put(v, "quoteUserId", o.optString("seller"));
		JSONObject seller = s.user(o.optString("seller"));
		JSONObject buyer = s.user(o.optString("buyer"));
		boolean iAmBuyer = viewer != null && viewer.optString("userID").equals(o.optString("buyer"));
		JSONObject other = iAmBuyer ? seller : buyer;
		if (other != null) {
			put(v, "userName", Store.name(other));
			put(v, "userHeadUrl", Store.url(other.optString("userHead")));
			put(v, "userConnectPhone", Store.phone(other));
		} else {
			JSONObject p = s.ref.optJSONObject("platform");
			put(v, "userName", p == null ? "" : p.optString("name"));
			put(v, "userHeadUrl", "");
			put(v, "userConnectPhone", p == null ? "" : p.optString("phone"));
		}
		put(v, "userID", o.optString("seller"));
		return v;
	}
}
