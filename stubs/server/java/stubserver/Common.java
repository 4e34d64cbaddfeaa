/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/common/ - a
 * dealer's public page (profile, car sources, requests, the ratings others gave), and the photo
 * uploads (http 7778). An upload is multipart with any number of file parts; each file is kept
 * under a 32-hex guid and served on port 8888 as upload/<guid>.jpg. postUploadPersonalimg takes
 * the guids the app made ("guids", comma-separated, one per file in order). The answer's
 * "result" is the comma-separated guid list, which the app then sends as guids/headguid.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Common {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getBusinessinfo".equals(name)) {
			JSONObject seller = s.user(r.get("id"));
			if (seller == null) {
				throw Http.fail("该商家不存在");
			}
			JSONObject v = Personal.info(s, seller);
			v.remove("hasPwd");
			Store.put(v, "userName", Store.name(seller));
			Store.put(v, "contactPhone", Store.phone(seller));
			return Http.data(v);
		}
		if ("getSaleslistbyuserID".equals(name) || "getFindlistbyuserID".equals(name)) {
			JSONObject seller = s.user(r.get("ID"));
			JSONObject viewer = s.viewer(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			boolean sales = "getSaleslistbyuserID".equals(name);
			for (JSONObject c : sales ? s.sales : s.finds) {
				if (seller != null && seller.optString("userID").equals(c.optString("userID")) && !c.optBoolean("deleted")
						&& c.optInt("flag") == 1 && !Store.expired(c)) {
					rows.add(sales ? Views.sales(s, c) : Views.find(s, c, viewer));
				}
			}
			return Http.list(Http.page(rows, r));
		}
		if ("getCommentlistbyuserID".equals(name)) {
			JSONObject seller = s.user(r.get("ID"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.comments) {
				if (seller == null || !seller.optString("userID").equals(c.optString("to"))) {
					continue;
				}
				JSONObject from = s.user(c.optString("from"));
				JSONObject o = Store.byId(s.orders, c.optString("orderId"));
				JSONObject v = o == null ? new JSONObject() : Views.order(s, o, from);
				rows.add(Http.obj("userHeadUrl", Store.url(from.optString("userHead")), "userName", Store.name(from),
						"rate", c.optInt("rate"), "comment", c.optString("comment"), "carBrand", v.optString("carBrand"),
						"carSeries", v.optString("carSeries"), "outColor", v.optString("outColor"), "createDate",
						c.optString("createDate")));
			}
			return Http.list(Http.page(rows, r));
		}
		if ("postUploadCarimg".equals(name) || "postUploadPersonalimg".equals(name)) {
			if (r.get("userID").length() > 0 && s.viewer(r) == null) {
				throw Http.expired();
			}
			if (r.files.isEmpty()) {
				throw Http.fail("没有收到文件");
			}
			String[] given = r.get("guids").split(",");
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < r.files.size(); i++) {
				String g = "postUploadPersonalimg".equals(name) && i < given.length && given[i].trim().length() > 0
						? given[i].trim() : Store.guid();
				s.images.put(Store.uploadPath(g), r.files.get(i));
				result.append(i > 0 ? "," : "").append(g);
			}
			return Http.obj("c", "1", "d", "上传成功", "result", result.toString());
		}
		return null;
	}
}
