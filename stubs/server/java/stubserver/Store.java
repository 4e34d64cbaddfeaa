/*
 * Part of the stand-in for the app's backend server (see StubServer.java): everything the server
 * keeps, in memory, plus the read-only reference data loaded from stubs/server/data.json.
 * Records are JSON objects; every record has a unique "id" from one counter, so an id names one
 * thing whatever list it is in. The server's own rules on money live here: freezing a deposit,
 * releasing it, paying it over, and the wallet records that each move leaves.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {

	/** Image host the new API puts in front of stored image paths. */
	static final String IMG = "http://img.carapp.example:8888/";

	long seq;
	final List<JSONObject> users = new ArrayList<JSONObject>();
	final List<JSONObject> sales = new ArrayList<JSONObject>();
	final List<JSONObject> finds = new ArrayList<JSONObject>();
	final List<JSONObject> quotes = new ArrayList<JSONObject>();
	final List<JSONObject> tmh = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<JSONObject> wallet = new ArrayList<JSONObject>();
	final List<JSONObject> favourites = new ArrayList<JSONObject>();
	final List<JSONObject> messages = new ArrayList<JSONObject>();
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final List<JSONObject> logistics = new ArrayList<JSONObject>();
	final List<JSONObject> advances = new ArrayList<JSONObject>();
	final List<JSONObject> points = new ArrayList<JSONObject>();
	final List<JSONObject> verifications = new ArrayList<JSONObject>();
	/** Image bytes by path ("upload/<guid>.jpg", "ref/..."), served on port 8888. */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Last SMS code per phone: {code, purpose ("reg"/"forget"), time}. */
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** Phones whose SMS code was checked, per purpose ("reg:138..."). */
	final Set<String> checked = new HashSet<String>();
	/** The reference data file. */
	JSONObject ref = new JSONObject();

	final Random random = new Random();

	// ---- ids, dates, hashes

	String nextId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static long parse(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static String day() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String later(long hours) {
		return format(System.currentTimeMillis() + hours * 3600000L);
	}

	static boolean expired(JSONObject o) {
		String e = o.optString("expirationTime");
		return e.length() > 0 && parse(e) < System.currentTimeMillis();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Two hex digests alike in any letter case, also when one lost its leading zeros. */
	static boolean sameHash(String a, String b) {
		String x = a.toLowerCase().replaceFirst("^0+", ""), y = b.toLowerCase().replaceFirst("^0+", "");
		return a.length() > 0 && b.length() > 0 && x.equals(y);
	}

	static String guid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** Whole yuan as an integer string: "125000.0" becomes "125000". */
	static String yuan(String v) {
		try {
			return String.valueOf(Math.round(Double.parseDouble(v)));
		} catch (Exception e) {
			return "0";
		}
	}

	// ---- lookups

	static JSONObject byId(List<JSONObject> list, String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		for (JSONObject o : list) {
			if (id.equals(o.optString("id"))) {
				return o;
			}
		}
		return null;
	}

	/** A user by userID, id or account (phone). */
	JSONObject user(String any) {
		if (any == null || any.length() == 0) {
			return null;
		}
		for (JSONObject u : users) {
			if (any.equals(u.optString("userID")) || any.equals(u.optString("id"))
					|| any.equals(u.optString("userAccount"))) {
				return u;
			}
		}
		return null;
	}

	/** New API: the logged-in user named by the "userID" parameter, or a 401 answer. */
	JSONObject me(Http.Req r) {
		JSONObject u = user(r.get("userID"));
		if (u == null || u.optString("token").length() == 0 || !r.get("userID").equals(u.optString("userID"))) {
			throw Http.expired();
		}
		return u;
	}

	/** New API on a public call: the logged-in viewer, or null for a guest. */
	JSONObject viewer(Http.Req r) {
		JSONObject u = user(r.get("userID"));
		return u != null && u.optString("token").length() > 0 ? u : null;
	}

	/** Old API: userID (g_user "id", on some calls g_user "userID") and token of a session. */
	JSONObject oldMe(Http.Req r) {
		JSONObject u = user(r.get("userID"));
		if (u == null || u.optString("token").length() == 0 || !u.optString("token").equals(r.get("token"))) {
			throw Http.fail("请先登录");
		}
		return u;
	}

	static String name(JSONObject u) {
		String n = u.optString("userName");
		return n.length() > 0 ? n : u.optString("userAccount");
	}

	static String phone(JSONObject u) {
		String p = u.optString("contactPhone");
		return p.length() > 0 ? p : u.optString("userAccount");
	}

	static String url(String path) {
		return path == null || path.length() == 0 ? "" : IMG + path;
	}

	static String uploadPath(String guid) {
		return guid.length() == 0 ? "" : "upload/" + guid + ".jpg";
	}

	/** Paths of the uploads named by a comma-separated guid list. */
	JSONArray paths(String guids) {
		JSONArray out = new JSONArray();
		for (String g : guids.split(",")) {
			g = g.trim();
			if (g.length() > 0) {
				out.put(uploadPath(g));
			}
		}
		return out;
	}

	/** Average rating (0-10) others gave this user; 0 without ratings. */
	double credibility(JSONObject u) {
		int n = 0;
		double sum = 0;
		for (JSONObject c : comments) {
			if (u.optString("userID").equals(c.optString("to"))) {
				n++;
				sum += c.optInt("rate");
			}
		}
		return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
	}

	// ---- messages

	void notify(String userID, String title, String content) {
		if (userID == null || userID.length() == 0) {
			return;
		}
		messages.add(0, Http.obj("id", nextId(), "userID", userID, "title", title, "content", content,
				"createDate", now()));
	}

	// ---- wallet

	static double available(JSONObject u) {
		return u.optDouble("available", 0);
	}

	static double frozen(JSONObject u) {
		return u.optDouble("freeze", 0);
	}

	void setMoney(JSONObject u, double available, double freeze) {
		put(u, "available", Math.round(available * 100) / 100.0);
		put(u, "freeze", Math.round(freeze * 100) / 100.0);
	}

	JSONObject record(JSONObject u, String dt, double total, String remark, String status, String ref) {
		String id = nextId();
		JSONObject w = Http.obj("id", id, "userID", u.optString("userID"), "dt", dt,
				"orderID", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id, "total", money(total),
				"createDate", now(), "remark", remark, "status", status, "ref", ref, "imageList", "");
		wallet.add(0, w);
		return w;
	}

	/** The wallet password check of every "...bympwd" call: c "2" when it is wrong. */
	static void checkPay(JSONObject u, String mpwd) {
		String pwd = u.optString("walletPwd");
		if (pwd.length() == 0) {
			throw Http.fail("您还没设置钱包密码");
		}
		if (!sameHash(pwd, mpwd)) {
			throw Http.code("2", "钱包密码错误，请重新输入");
		}
	}

	/** Moves a deposit from available to frozen; a short balance answers "...请充值". */
	void freeze(JSONObject u, double amount, String ref, String remark) {
		if (available(u) < amount) {
			throw Http.fail("可用余额不足" + money(amount) + "元，请充值");
		}
		setMoney(u, available(u) - amount, frozen(u) + amount);
		record(u, "4", amount, remark, "1", ref);
	}

	/** Whether the wallet record w is a deposit still frozen for ref. */
	static boolean held(JSONObject w, String ref) {
		return "4".equals(w.optString("dt")) && "1".equals(w.optString("status")) && ref.equals(w.optString("ref"));
	}

	/** Gives back every deposit of this user frozen for ref. */
	void release(JSONObject u, String ref) {
		if (u == null) {
			return;
		}
		for (JSONObject w : wallet) {
			if (held(w, ref) && u.optString("userID").equals(w.optString("userID"))) {
				double t = w.optDouble("total", 0);
				setMoney(u, available(u) + t, frozen(u) - t);
				put(w, "status", "2");
			}
		}
	}

	/** Pays the deposits of this user frozen for ref over to payee (null: the platform). */
	void payOver(JSONObject u, String ref, JSONObject payee, String remark) {
		for (JSONObject w : new ArrayList<JSONObject>(wallet)) {
			if (held(w, ref) && u.optString("userID").equals(w.optString("userID"))) {
				double t = w.optDouble("total", 0);
				setMoney(u, available(u), frozen(u) - t);
				put(w, "status", "2");
				record(u, "3", t, remark, "1", ref);
				if (payee != null) {
					setMoney(payee, available(payee) + t, frozen(payee));
					record(payee, "3", t, "订单收款：" + remark, "1", ref);
				}
			}
		}
	}

	// ---- favourites

	void dropFavourites(String target) {
		for (Iterator<JSONObject> it = favourites.iterator(); it.hasNext();) {
			if (target.equals(it.next().optString("target"))) {
				it.remove();
			}
		}
	}

	// ---- reference data

	void load(File file) throws Exception {
		ref = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONObject imgs = ref.optJSONObject("images");
		if (imgs != null) {
			Iterator<String> keys = imgs.keys();
			while (keys.hasNext()) {
				String path = keys.next();
				images.put(path, png(imgs.getString(path)));
			}
		}
		JSONArray cars = ref.optJSONArray("tmh");
		for (int i = 0; cars != null && i < cars.length(); i++) {
			JSONObject c = new JSONObject(cars.getJSONObject(i).toString());
			int days = c.optInt("validDays", 30);
			c.remove("validDays");
			put(c, "createDate", now());
			put(c, "expirationTime", later(days * 24L));
			put(c, "sold", 0);
			tmh.add(c);
		}
		seq = Math.max(seq, ref.optLong("firstId", 10000));
	}

	JSONArray refList(String key) {
		JSONArray a = ref.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** The package of a released app version: a zip (as an APK is) holding its version name. */
	static byte[] apk(String versionName) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
			zip.write(versionName.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small one-colour PNG ("#rrggbb"), so that reference images are real pictures. */
	static byte[] png(String colour) throws Exception {
		int w = 120, h = 80;
		int rgb = Integer.parseInt(colour.replace("#", ""), 16);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
