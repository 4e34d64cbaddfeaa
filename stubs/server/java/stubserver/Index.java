/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/index/ - home
 * banners and their targets (an HTML page for banner type 4), the "market dynamics" ticker
 * (the newest published items, then the news of the data file), the version check and the play
 * guides. Banners, news, guides and the current app version come from stubs/server/data.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Index {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getIndexAD".equals(name)) {
			JSONArray out = new JSONArray();
			JSONArray banners = s.refList("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.optJSONObject(i);
				out.put(Http.obj("id", b.optString("id"), "title", b.optString("title"), "img",
						Store.url(b.optString("img")), "type", b.optString("type"), "cid", b.optString("cid")));
			}
			return Http.list(out);
		}
		if ("getIndexADdetails".equals(name) || "getIndexNewsdetails".equals(name)) {
			String id = r.get("cid").length() > 0 ? r.get("cid") : r.get("id");
			JSONObject v = Views.item(s, id, s.viewer(r));
			if (v == null) {
				v = Views.item(s, r.get("id"), s.viewer(r));
			}
			if (v == null) {
				throw Http.fail("该信息已不存在");
			}
			return Http.data(v);
		}
		if ("getIndexNews".equals(name)) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : s.sales) {
				if (!c.optBoolean("deleted") && c.optInt("flag") == 1) {
					items.add(news(s, c, "1", "在售"));
				}
			}
			for (JSONObject f : s.finds) {
				if (!f.optBoolean("deleted") && f.optInt("flag") == 1) {
					items.add(news(s, f, f.optString("dataTypes"), "在寻"));
				}
			}
			Collections.sort(items, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("id"), a.optLong("id"));
				}
			});
			JSONArray out = new JSONArray();
			for (int i = 0; i < items.size() && i < 10; i++) {
				out.put(items.get(i));
			}
			JSONArray ref = s.refList("news");
			for (int i = 0; i < ref.length(); i++) {
				out.put(ref.optJSONObject(i));
			}
			return Http.list(out);
		}
		if ("getCheckversion".equals(name)) {
			JSONObject v = s.ref.optJSONObject("version");
			if (v == null || compare(r.get("version"), v.optString("versionName")) >= 0) {
				return Http.obj("c", 0, "d", "当前已是最新版本");
			}
			return Http.obj("c", v.optBoolean("force") ? 2 : 1, "d", v.optString("notes"), "upgrade",
					v.optString("upgrade"), "versionCode", v.optString("versionCode"), "versionName",
					v.optString("versionName"));
		}
		if ("getPlayguide".equals(name)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray guides = s.refList("playguide");
			for (int i = 0; i < guides.length(); i++) {
				rows.add(guides.optJSONObject(i));
			}
			return Http.list(Http.page(rows, r));
		}
		return null;
	}

	static JSONObject news(Store s, JSONObject o, String type, String verb) {
		JSONObject u = s.user(o.optString("userID"));
		String phone = u == null ? "" : Store.phone(u);
		if (phone.length() >= 7) {
			phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
		}
		String car = o.optString("carSeries").contains(o.optString("carBrand")) ? o.optString("carSeries")
				: o.optString("carBrand") + o.optString("carSeries");
		return Http.obj("id", o.optString("id"), "type", type, "title", phone + " " + verb + " " + car);
	}

	/** The page a banner of type 4 opens in the WebView (http 7778, GET). */
	static String page(Store s, Http.Req r) {
		JSONArray banners = s.refList("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.optJSONObject(i);
			if (b.optString("id").equals(r.get("id")) || b.optString("cid").equals(r.get("cid"))) {
				return "<html><head><meta charset=\"utf-8\"><title>" + b.optString("title") + "</title></head><body>"
						+ b.optString("html") + "</body></html>";
			}
		}
		return null;
	}

	/** Compares dotted version names numerically: "1.0.10" is after "1.0.9". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.replaceAll("\\D", ""));
		} catch (Exception e) {
			return 0;
		}
	}
}
