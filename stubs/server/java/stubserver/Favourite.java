/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/favourite/ -
 * a user's favourites: special-sale cars (type 0), car sources (1), purchase requests (2, 3)
 * and sellers (4; the app also sends 3 with a seller's id). postFavourite takes "type" and
 * "id"; the lists answer the favourite items themselves, so "id" is the item's id, which is also
 * what delFavourite takes.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Favourite {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("postFavourite".equals(name)) {
			JSONObject u = s.me(r);
			String id = r.get("id");
			String kind = kind(s, r.get("type"), id);
			if (kind == null) {
				throw Http.fail("收藏的信息不存在");
			}
			String target = kind.equals("seller") ? s.user(id).optString("userID") : id;
			for (JSONObject f : s.favourites) {
				if (u.optString("userID").equals(f.optString("userID")) && target.equals(f.optString("target"))) {
					return Http.ok("已收藏");
				}
			}
			s.favourites.add(0, Http.obj("id", s.nextId(), "userID", u.optString("userID"), "kind", kind, "target",
					target, "createDate", Store.now()));
			return Http.ok("收藏成功");
		}
		if ("delFavourite".equals(name)) {
			JSONObject u = s.me(r);
			for (JSONObject f : s.favourites) {
				if (u.optString("userID").equals(f.optString("userID"))
						&& (r.get("id").equals(f.optString("target")) || r.get("id").equals(f.optString("id")))) {
					s.favourites.remove(f);
					return Http.ok("取消收藏成功");
				}
			}
			throw Http.fail("该收藏不存在");
		}
		String kind = "getTmhfavourite".equals(name) ? "tmh" : "getSalesFavorite".equals(name) ? "sales"
				: "getFindFavorite".equals(name) ? "find" : "getBusinessfavourite".equals(name) ? "seller" : null;
		if (kind == null) {
			return null;
		}
		JSONObject u = s.me(r);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : s.favourites) {
			if (!u.optString("userID").equals(f.optString("userID")) || !kind.equals(f.optString("kind"))) {
				continue;
			}
			String id = f.optString("target");
			if ("seller".equals(kind)) {
				JSONObject seller = s.user(id);
				rows.add(Http.obj("id", seller.optString("userID"), "userID", seller.optString("userID"), "userHeadUrl",
						seller.optString("userHead"), "userName", Store.name(seller), "businessNature",
						seller.optString("businessNature"), "isVip", seller.optString("isVip"), "credibility",
						s.credibility(seller), "businessAddress", seller.optString("province") + seller.optString("city")
								+ seller.optString("area") + seller.optString("address"),
						"checkStatus", "1".equals(seller.optString("authStatus")) ? "1" : "0"));
			} else {
				JSONObject v = Views.item(s, id, u);
				if (v != null) {
					rows.add(v);
				}
			}
		}
		return Http.list(Http.page(rows, r));
	}

	/** What a favourite of this type and id points at, or null. */
	static String kind(Store s, String type, String id) {
		if ("0".equals(type) && Store.byId(s.tmh, id) != null) {
			return "tmh";
		}
		if ("1".equals(type) && Store.byId(s.sales, id) != null) {
			return "sales";
		}
		if (("2".equals(type) || "3".equals(type)) && Store.byId(s.finds, id) != null) {
			return "find";
		}
		if (("3".equals(type) || "4".equals(type)) && s.user(id) != null) {
			return "seller";
		}
		return null;
	}
}
