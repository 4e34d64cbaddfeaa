/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/order/ - orders
 * of type 0 (special-sale car, the platform sells), 1 (car source) and 2 (won bid), their lists
 * and details, the steps each party may take, cancelling and rating.
 *
 * Status: 0 pay the balance, 1 seller confirms the payment, 2 seller ships, 3 buyer confirms
 * receipt, 4 seller sends the invoice, 5 buyer confirms the invoice, 6 done, -1 cancelled,
 * -2 frozen. postOrderConfirm "confirm": 1 buyer 0->1, 2 seller 1->2, 3 seller 1|2->3,
 * 4 buyer 3->4, 5 seller 4->5, 6 buyer 5->6, -1 cancel (0..2) or, on a cancelled order, delete it
 * from one's own lists, -2 freeze (either party). The balance is paid offline; on 6 the buyer's
 * deposit goes to the seller (types 0, 1) or both deposits are given back (type 2); cancelling
 * gives the deposits back.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Order {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("GetPurchaseorderList".equals(name) || "GetSellorderList".equals(name)) {
			JSONObject u = s.me(r);
			String side = "GetPurchaseorderList".equals(name) ? "buyer" : "seller";
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.orders) {
				if (u.optString("userID").equals(o.optString(side)) && r.get("type").equals(o.optString("type"))
						&& (r.get("status").length() == 0 || r.get("status").equals(o.optString("status")))
						&& !hidden(o, u)) {
					rows.add(Views.order(s, o, u));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("GetOrderinfobysales".equals(name) || "GetOrderinfobytmh".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject o = find(s, r.get("id"));
			if (o != null && party(o, u)) {
				return Http.data(Views.order(s, o, u));
			}
			JSONObject t = Store.byId(s.tmh, r.get("id"));
			if ("GetOrderinfobytmh".equals(name) && t != null) {
				return Http.data(Views.tmh(s, t));
			}
			throw Http.fail("该订单不存在");
		}
		if ("postOrderConfirm".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject o = find(s, r.get("id"));
			if (o == null || !party(o, u)) {
				throw Http.fail("该订单不存在");
			}
			return step(s, o, u, r.get("confirm"));
		}
		if ("postCancelOrder".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject o = find(s, r.get("id"));
			if (o == null || !party(o, u)) {
				throw Http.fail("该订单不存在");
			}
			return step(s, o, u, "-1");
		}
		if ("postMyIdea".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject o = find(s, r.get("orderID"));
			if (o == null || !party(o, u)) {
				throw Http.fail("该订单不存在");
			}
			if (!"6".equals(o.optString("status"))) {
				throw Http.fail("交易完成后才能评价");
			}
			if (Views.rated(o, u)) {
				throw Http.fail("您已评价过该订单");
			}
			if (r.enc("comments").length() == 0) {
				throw Http.fail("请输入评论内容");
			}
			int rate = Math.round((r.num("desc", 0) + r.num("speed", 0) + r.num("service", 0)) / 3f);
			String to = u.optString("userID").equals(o.optString("buyer")) ? o.optString("seller") : o.optString("buyer");
			s.comments.add(0, Http.obj("id", s.nextId(), "orderId", o.optString("id"), "from", u.optString("userID"),
					"to", to, "comment", r.enc("comments"), "desc", r.get("desc"), "speed", r.get("speed"), "service",
					r.get("service"), "rate", rate, "createDate", Store.now()));
			o.optJSONArray("rated").put(u.optString("userID"));
			return Http.ok("评价成功");
		}
		return null;
	}

	/** An order by its id or its order number. */
	static JSONObject find(Store s, String id) {
		for (JSONObject o : s.orders) {
			if (id.length() > 0 && (id.equals(o.optString("id")) || id.equals(o.optString("orderID")))) {
				return o;
			}
		}
		return null;
	}

	static boolean party(JSONObject o, JSONObject u) {
		return u.optString("userID").equals(o.optString("buyer")) || u.optString("userID").equals(o.optString("seller"));
	}

	static boolean hidden(JSONObject o, JSONObject u) {
		JSONArray h = o.optJSONArray("hidden");
		for (int i = 0; h != null && i < h.length(); i++) {
			if (u.optString("userID").equals(h.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens an order with status 0. freeze > 0 is the buyer's deposit, frozen now (a short balance
	 * answers "...请充值" and nothing is stored). seller null: the platform.
	 */
	static JSONObject create(Store s, String type, JSONObject buyer, JSONObject seller, String itemId, String bidId,
			Http.Req r, double freeze, long total) {
		String id = s.nextId();
		String no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
		if (freeze > 0) {
			s.freeze(buyer, freeze, id, "订单定金 " + no);
		}
		JSONObject o = Http.obj("id", id, "orderID", no, "type", type, "buyer", buyer.optString("userID"), "seller",
				seller == null ? "" : seller.optString("userID"), "itemId", itemId, "bidId", bidId, "carCount",
				String.valueOf(Math.max(1, r.num("carCount", 1))), "isAdvances", "1".equals(r.get("isAdvances")) ? 1 : 0,
				"amount", r.get("amount"), "ownExtraction", r.get("ownExtraction"), "sellAddress", r.enc("sellAddress"),
				"takeTime", r.get("takeTime"), "remark", r.enc("remark"), "earnestMoney",
				String.valueOf(Math.round(freeze)), "totalAmount", String.valueOf(total), "status", "0", "createDate",
				Store.now(), "rated", new JSONArray(), "hidden", new JSONArray());
		s.orders.add(0, o);
		if (o.optInt("isAdvances") == 1) {
			Advances.create(s, o);
		}
		if (seller != null) {
			s.notify(seller.optString("userID"), "您有新订单", "订单 " + no + " 已下单，等待买家支付尾款");
		}
		return o;
	}

	/** One step of the order by actor (null: the platform, seller of special-sale cars). */
	static JSONObject step(Store s, JSONObject o, JSONObject actor, String confirm) {
		String st = o.optString("status");
		boolean buyer = actor != null && actor.optString("userID").equals(o.optString("buyer"));
		boolean seller = actor == null ? o.optString("seller").length() == 0
				: actor.optString("userID").equals(o.optString("seller"));
		String[][] moves = { { "1", "b", "0", "1", "尾款已支付，等待卖家确认收款" }, { "2", "s", "1", "2", "已确认收款" },
				{ "3", "s", "12", "3", "已发货" }, { "4", "b", "3", "4", "已确认收货" }, { "5", "s", "4", "5", "发票已发送" },
				{ "6", "b", "5", "6", "交易完成" } };
		for (String[] m : moves) {
			if (m[0].equals(confirm)) {
				if (!("b".equals(m[1]) ? buyer : seller)) {
					throw Http.fail("无权进行此操作");
				}
				if (!m[2].contains(st) || st.startsWith("-")) {
					throw Http.fail("订单状态已改变，请刷新");
				}
				Store.put(o, "status", m[3]);
				if ("6".equals(m[3])) {
					settle(s, o);
				}
				tell(s, o, actor, m[4]);
				return Http.ok(m[4]);
			}
		}
		if ("-1".equals(confirm)) {
			if ("-1".equals(st)) {
				if (actor != null) {
					o.optJSONArray("hidden").put(actor.optString("userID"));
				}
				return Http.ok("订单已删除");
			}
			if (!"0".equals(st) && !"1".equals(st) && !"2".equals(st)) {
				throw Http.fail("订单已发货，不能取消");
			}
			cancel(s, o);
			tell(s, o, actor, "订单已取消");
			return Http.ok("订单已取消");
		}
		if ("-2".equals(confirm)) {
			if (st.startsWith("-") || "6".equals(st)) {
				throw Http.fail("订单状态已改变，请刷新");
			}
			Store.put(o, "status", "-2");
			tell(s, o, actor, "交易已冻结，请联系客服");
			return Http.ok("交易已冻结");
		}
		throw Http.fail("未知操作");
	}

	static void settle(Store s, JSONObject o) {
		JSONObject buyer = s.user(o.optString("buyer"));
		JSONObject seller = s.user(o.optString("seller"));
		if ("2".equals(o.optString("type"))) {
			s.release(buyer, o.optString("itemId"));
			s.release(seller, o.optString("bidId"));
		} else if (buyer != null) {
			s.payOver(buyer, o.optString("id"), seller, "订单 " + o.optString("orderID"));
		}
		for (JSONObject a : s.advances) {
			if (o.optString("orderID").equals(a.optString("orderid")) && a.optInt("status") >= 0) {
				Store.put(a, "status", 3);
				Store.put(a, "state", 3);
			}
		}
	}

	static void cancel(Store s, JSONObject o) {
		Store.put(o, "status", "-1");
		JSONObject buyer = s.user(o.optString("buyer"));
		String type = o.optString("type");
		if ("2".equals(type)) {
			s.release(buyer, o.optString("itemId"));
			s.release(s.user(o.optString("seller")), o.optString("bidId"));
			JSONObject f = Store.byId(s.finds, o.optString("itemId"));
			if (f != null) {
				Store.put(f, "orderId", "");
				Store.put(f, "flag", 0);
			}
			JSONObject q = Store.byId(s.quotes, o.optString("bidId"));
			if (q != null) {
				Store.put(q, "status", "-1");
			}
		} else {
			s.release(buyer, o.optString("id"));
			JSONObject item = Store.byId("0".equals(type) ? s.tmh : s.sales, o.optString("itemId"));
			if (item != null) {
				Store.put(item, "sold", Math.max(0, item.optInt("sold") - o.optInt("carCount")));
			}
		}
		for (JSONObject a : s.advances) {
			if (o.optString("orderID").equals(a.optString("orderid"))) {
				Store.put(a, "status", -1);
				Store.put(a, "state", -1);
			}
		}
	}

	/** A message to the other party of the order. */
	static void tell(Store s, JSONObject o, JSONObject actor, String what) {
		String other = actor != null && actor.optString("userID").equals(o.optString("buyer")) ? o.optString("seller")
				: o.optString("buyer");
		s.notify(other, "订单状态更新", "订单 " + o.optString("orderID") + "：" + what);
	}
}
