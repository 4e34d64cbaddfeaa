/*
 * Part of the stand-in for the app's backend server (see StubServer.java): the older API,
 * https 443 /index.php?api=json&c=<c>&a=<a> and /tran.php. Same data as the /csi/ API; the
 * payload is in "d"; images are relative paths (the app puts its image host in front); the
 * session is userID (the user's "id", on a few calls "userID") plus token.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OldApi {

	static JSONObject handle(Store s, String c, String a, Http.Req r) {
		String ca = c + "/" + a;
		if ("bander/query".equals(ca)) {
			JSONArray out = new JSONArray();
			JSONArray banners = s.refList("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.optJSONObject(i);
				String url = "4".equals(b.optString("type"))
						? "http://if.dealerapp.example:7778/csi/index/getIndexADdetails.shtml?type=4&id=" + b.optString("id")
								+ "&cid=" + b.optString("cid")
						: "car://" + b.optString("cid");
				out.put(Http.obj("img", b.optString("img"), "url", url, "title", b.optString("title")));
			}
			return Http.old(out);
		}
		if ("car/query".equals(ca)) {
			return Http.old(Http.page(cars(s, r), r));
		}
		if ("car/getCarInfo".equals(ca)) {
			JSONObject v = Views.item(s, r.get("id"), null);
			if (v == null) {
				throw Http.fail("该信息已不存在");
			}
			return Http.old(v);
		}
		if ("tran/".equals(ca)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.sales) {
				if (!o.optBoolean("deleted") && o.optInt("flag") == 1) {
					rows.add(tran(s, o, "1"));
				}
			}
			for (JSONObject o : s.finds) {
				if (!o.optBoolean("deleted") && o.optInt("flag") == 1) {
					rows.add(tran(s, o, o.optString("dataTypes")));
				}
			}
			JSONArray out = new JSONArray();
			for (int i = 0; i < rows.size() && i < 20; i++) {
				out.put(rows.get(i));
			}
			return Http.old(out);
		}
		if ("points/checkInAndList".equals(ca)) {
			JSONObject u = s.oldMe(r);
			String today = Store.day() + " 00:00:00";
			List<JSONObject> rows = new ArrayList<JSONObject>();
			boolean done = false;
			for (JSONObject p : s.points) {
				if (u.optString("userID").equals(p.optString("userID"))) {
					rows.add(p);
					done |= today.equals(p.optString("createDate"));
				}
			}
			if ("1".equals(r.get("ret")) && !done) {
				JSONObject p = Http.obj("id", s.nextId(), "userID", u.optString("userID"), "remark", "每日签到", "point", "5",
						"createDate", today);
				s.points.add(0, p);
				rows.add(0, p);
				Store.put(u, "score", u.optInt("score") + 5);
			}
			JSONObject out = Http.old(Http.page(rows, r));
			Store.put(out, "s", String.valueOf(u.optInt("score")));
			return out;
		}
		if ("users/getSellerInfo".equals(ca)) {
			JSONObject seller = s.user(r.get("sellerID"));
			if (seller == null) {
				throw Http.fail("该商家不存在");
			}
			return Http.old(Http.obj("userHead", seller.optString("userHead"), "userName", Store.name(seller), "address",
					seller.optString("province") + seller.optString("city") + seller.optString("address"),
					"businessNature", seller.optString("businessNature"), "isVip", seller.optString("isVip"), "authStatus",
					seller.optString("authStatus"), "credibility", s.credibility(seller)));
		}
		if ("users/setPrivacy".equals(ca)) {
			JSONObject u = s.oldMe(r);
			Store.put(u, "isPrivacy", "1".equals(u.optString("isPrivacy")) ? "0" : "1");
			return Http.old(Auth.session(s, u));
		}
		if ("codes/getCode".equals(ca)) {
			return Auth.sendCode(s, r.get("phone"), "0".equals(r.get("type")) ? "forget" : "reg");
		}
		if ("codes/verCode".equals(ca)) {
			String[] code = s.codes.get(r.get("phone"));
			if (code == null || !code[0].equals(r.get("code"))) {
				throw Http.fail("验证码错误");
			}
			s.checked.add(code[1] + ":" + r.get("phone"));
			return Http.ok("验证成功");
		}
		if ("quote/myquery".equals(ca)) {
			JSONObject u = s.oldMe(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : s.quotes) {
				JSONObject f = Store.byId(s.finds, q.optString("findId"));
				if (f == null) {
					continue;
				}
				boolean mine = r.has("searchCarUserId") ? u.optString("userID").equals(f.optString("userID"))
						: u.optString("userID").equals(q.optString("userID"));
				if (mine && (!"1".equals(r.get("isOrder")) || Views.orderOfBid(s, q) != null)) {
					JSONObject v = Views.myQuote(s, q, u);
					Store.put(v, "car", Views.find(s, f, u));
					rows.add(v);
				}
			}
			return Http.old(Http.page(rows, r));
		}
		if ("cc/add".equals(ca)) {
			JSONObject u = s.oldMe(r);
			s.feedback.add(Http.obj("id", s.nextId(), "userID", u.optString("userID"), "commentsType",
					r.get("commentsType"), "contactPhone", r.get("contactPhone"), "comments", r.get("comments"), "images",
					keep(s, r), "createDate", Store.now()));
			return Http.ok("提交成功");
		}
		if ("verified/add".equals(ca)) {
			JSONObject u = s.oldMe(r);
			if (r.files.size() < 3) {
				throw Http.fail("请上传身份证正反面及手持身份证照片");
			}
			JSONArray paths = keep(s, r);
			String[] slots = { "card1", "card2", "card3", "businesslicenseguid", "front", "display" };
			for (int i = 0; i < slots.length && i < paths.length(); i++) {
				Store.put(u, slots[i], paths.optString(i));
			}
			Store.put(u, "identityCard", r.get("identityCard"));
			Store.put(u, "authStatus", "2");
			s.verifications.add(Http.obj("id", s.nextId(), "userID", u.optString("userID"), "remark", r.get("remark"),
					"createDate", Store.now(), "status", "2"));
			return Http.ok("提交成功");
		}
		if ("wallet/addBank".equals(ca)) {
			JSONObject u = s.oldMe(r);
			if (r.get("bankCard").length() > 0) {
				Store.put(u, "bankCard", r.get("bankCard"));
			}
			if (r.get("Alipay").length() > 0) {
				Store.put(u, "Alipay", r.get("Alipay"));
			}
			return Http.old(Money.wallet(u));
		}
		if ("app/getApp".equals(ca)) {
			JSONObject v = s.ref.optJSONObject("version");
			if (v == null) {
				throw Http.fail("暂无版本信息");
			}
			return Http.old(Http.obj("ver", v.optString("versionName"), "remark", v.optString("notes"), "upgrade",
					v.optBoolean("force") ? "1" : "0", "url", v.optString("page")));
		}
		return null;
	}

	/** The old car search: dataTypes 0 special sale, 1 car sources, 5 requests, 3 my requests. */
	static List<JSONObject> cars(Store s, Http.Req r) {
		Http.Req f = new Http.Req();
		f.params.putAll(r.params);
		f.params.put("key", r.get("keyword"));
		f.params.put("addressSupply", r.get("userAddress"));
		f.params.put("carstatus", r.get("carStatus"));
		f.params.remove("pageNumber");
		String types = r.get("dataTypes");
		String seller = r.get("sellerID");
		JSONObject me = "user".equals(r.get("queryType")) ? s.oldMe(r) : null;
		JSONObject owner = me != null ? me : seller.length() > 0 ? s.user(seller) : null;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("0".equals(types)) {
			for (JSONObject t : s.tmh) {
				if (!Store.expired(t)) {
					rows.add(Views.tmh(s, t));
				}
			}
		} else if ("1".equals(types)) {
			for (JSONObject c : s.sales) {
				if (!c.optBoolean("deleted") && c.optInt("flag") == 1 && !Store.expired(c) && Sales.matches(c, f)
						&& (owner == null || owner.optString("userID").equals(c.optString("userID")))) {
					rows.add(Views.sales(s, c));
				}
			}
		} else {
			for (JSONObject c : s.finds) {
				boolean listed = me != null || c.optInt("flag") == 1 && !Store.expired(c);
				if (!c.optBoolean("deleted") && listed && Find.matches(c, f)
						&& (owner == null || owner.optString("userID").equals(c.optString("userID")))) {
					rows.add(Views.find(s, c, me));
				}
			}
		}
		if (seller.length() > 0 && owner == null) {
			rows.clear();
		}
		return rows;
	}

	static JSONObject tran(Store s, JSONObject o, String type) {
		JSONObject u = s.user(o.optString("userID"));
		return Http.obj("id", o.optString("id"), "dataTypes", type, "userConnectPhone", u == null ? "" : Store.phone(u),
				"carSeries", o.optString("carSeries"));
	}

	/** Keeps the uploaded files of a multipart call as images; their relative paths. */
	static JSONArray keep(Store s, Http.Req r) {
		JSONArray paths = new JSONArray();
		for (byte[] file : r.files) {
			String path = Store.uploadPath(Store.guid());
			s.images.put(path, file);
			paths.put(path);
		}
		return paths;
	}
}
