/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/personal/ -
 * profile, real-name verification, messages, feedback, reports, wallet password, withdrawals and
 * the "my ..." lists (my car sources, my requests, my quotes).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Personal {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getPersonalinfo".equals(name)) {
			return Http.data(info(s, s.me(r)));
		}
		if ("updatePersonalinfo".equals(name)) {
			JSONObject u = s.me(r);
			String[] keys = { "userName", "contactPhone", "officePhone", "businessName", "businessNature",
					"mainBrand", "province", "position", "city", "area", "address", "weixin", "qq" };
			for (String k : keys) {
				if (r.has(k)) {
					Store.put(u, k, r.get(k));
				}
			}
			if (r.get("headguid").length() > 0) {
				Store.put(u, "userHead", Store.uploadPath(r.get("headguid").split(",")[0]));
			}
			return Http.ok("保存成功");
		}
		if ("getNameAuth".equals(name)) {
			JSONObject u = s.me(r);
			JSONObject v = Http.obj("identityCard", u.optString("identityCard"), "authStatus",
					u.optString("authStatus"));
			String[] cards = { "card1", "card2", "card3", "businesslicenseguid", "front", "display" };
			for (String k : cards) {
				Store.put(v, k, Store.url(u.optString(k)));
			}
			return Http.data(v);
		}
		if ("postNameAuth".equals(name)) {
			JSONObject u = s.me(r);
			if ("1".equals(u.optString("authStatus"))) {
				throw Http.fail("您已通过实名认证");
			}
			if (r.get("identityCard").length() == 0) {
				throw Http.fail("身份证号码不正确。");
			}
			String[][] cards = { { "card1", "card1guid" }, { "card2", "card2guid" }, { "card3", "card3guid" },
					{ "businesslicenseguid", "businesslicenseguid" }, { "front", "frontguid" },
					{ "display", "displayguid" } };
			for (String[] c : cards) {
				if (r.get(c[1]).length() > 0) {
					Store.put(u, c[0], Store.uploadPath(r.get(c[1])));
				}
			}
			if (u.optString("card1").length() == 0 || u.optString("card2").length() == 0
					|| u.optString("card3").length() == 0) {
				throw Http.fail("身份证照片必须上传。");
			}
			Store.put(u, "identityCard", r.get("identityCard"));
			Store.put(u, "authStatus", "2");
			s.verifications.add(Http.obj("id", s.nextId(), "userID", u.optString("userID"), "createDate",
					Store.now(), "status", "2"));
			return Http.ok("提交成功，请等待审核");
		}
		if ("getMyMessage".equals(name)) {
			JSONObject u = s.me(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.messages) {
				if (u.optString("userID").equals(m.optString("userID"))) {
					rows.add(m);
				}
			}
			JSONArray sys = s.refList("messages");
			for (int i = 0; i < sys.length(); i++) {
				JSONObject m = Views.copy(sys.optJSONObject(i));
				Store.put(m, "userID", "0");
				rows.add(m);
			}
			return Http.list(Http.page(rows, r));
		}
		if ("postMyIdea".equals(name)) {
			JSONObject u = s.me(r);
			if (r.get("comments").length() == 0 && r.get("guids").length() == 0) {
				throw Http.fail("请输入反馈内容");
			}
			s.feedback.add(Http.obj("id", s.nextId(), "userID", u.optString("userID"), "commentsType",
					r.get("commentsType"), "contactPhone", r.get("contactPhone"), "comments", r.get("comments"),
					"images", s.paths(r.get("guids")), "createDate", Store.now()));
			return Http.ok("提交成功，感谢您的反馈");
		}
		if ("complaintsInfo".equals(name)) {
			JSONObject u = s.me(r);
			s.reports.add(Http.obj("id", s.nextId(), "userID", u.optString("userID"), "priceDesc",
					r.get("priceDesc"), "carDesc", r.get("carDesc"), "sellCar", r.get("sellCar"), "noAnswer",
					r.get("noAnswer"), "remark", r.get("remark"), "reportedId", r.get("id"), "type", r.get("type"),
					"createDate", Store.now()));
			return Http.ok("举报成功，我们会尽快核实");
		}
		if ("PostWalletPasswd".equals(name)) {
			JSONObject u = s.me(r);
			String old = u.optString("walletPwd");
			if (old.length() > 0 && !Store.sameHash(old, r.get("password1"))) {
				throw Http.fail("原钱包密码错误");
			}
			if (r.get("password2").length() == 0) {
				throw Http.fail("请输入新密码");
			}
			Store.put(u, "walletPwd", r.get("password2").toLowerCase());
			return Http.ok("钱包密码设置成功");
		}
		if ("PostWithdrawals".equals(name)) {
			JSONObject u = s.me(r);
			double money = r.dbl("money");
			if (money <= 0) {
				throw Http.fail("请输入提款金额");
			}
			Store.checkPay(u, r.get("mpwd"));
			if (u.optString("bankCard").length() == 0 && u.optString("Alipay").length() == 0) {
				throw Http.fail("请先绑定银行卡或支付宝账号");
			}
			if (money > Store.available(u)) {
				throw Http.fail("您的最大提现金额为：" + Store.money(Store.available(u)) + "元");
			}
			s.setMoney(u, Store.available(u) - money, Store.frozen(u));
			String to = u.optString("bankCard").length() > 0 ? u.optString("bankCard").split(":")[0] : "支付宝";
			s.record(u, "1", money, "提现到" + to, "0", "");
			return Http.ok("提现申请已提交");
		}
		if ("GetWithdrawalslog".equals(name)) {
			return Money.records(s, s.me(r), "1", r);
		}
		if ("getSalesCarList".equals(name)) {
			JSONObject u = s.me(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.sales) {
				if (u.optString("userID").equals(c.optString("userID")) && !c.optBoolean("deleted")) {
					rows.add(Views.sales(s, c));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("GetMyfindList2".equals(name) || "GetMyfindList3".equals(name)) {
			JSONObject u = s.me(r);
			String type = name.substring(name.length() - 1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : s.finds) {
				if (u.optString("userID").equals(f.optString("userID")) && type.equals(f.optString("dataTypes"))
						&& !f.optBoolean("deleted")) {
					rows.add(Views.find(s, f, u));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getMyPricelist2".equals(name) || "getMyPricelist3".equals(name)) {
			JSONObject u = s.me(r);
			String type = name.substring(name.length() - 1);
			String want = tab(type, r.get("quoteStatus"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : s.quotes) {
				if (u.optString("userID").equals(q.optString("userID")) && type.equals(q.optString("dataTypes"))
						&& (want == null || want.equals(state(s, q)))) {
					rows.add(Views.myQuote(s, q, u));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		return null;
	}

	/** The profile object of getPersonalinfo. */
	static JSONObject info(Store s, JSONObject u) {
		JSONObject v = Auth.session(s, u);
		v.remove("token");
		Store.put(v, "checkStatus", "1".equals(u.optString("authStatus")) ? "1" : "0");
		return v;
	}

	/** The status tab of "my quotes" as a state: bids 1 deal/2 open/3 cancelled/4 expired, quotes 1 open/2 cancelled/3 expired. */
	static String tab(String type, String code) {
		String[] tabs = "3".equals(type) ? new String[] { null, "deal", "open", "cancel", "expired" }
				: new String[] { null, "open", "cancel", "expired" };
		try {
			return tabs[Integer.parseInt(code)];
		} catch (Exception e) {
			return null;
		}
	}

	static String state(Store s, JSONObject q) {
		JSONObject o = Views.orderOfBid(s, q);
		if (o != null) {
			return "-1".equals(o.optString("status")) ? "cancel" : "deal";
		}
		JSONObject f = Store.byId(s.finds, q.optString("findId"));
		if ("-1".equals(q.optString("status")) || f == null || f.optBoolean("deleted") || f.optInt("flag") == 0
				|| f.optString("orderId").length() > 0) {
			return "cancel";
		}
		return Store.expired(f) ? "expired" : "open";
	}
}
