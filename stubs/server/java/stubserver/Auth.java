/*
 * Part of the stand-in for the app's backend server (see StubServer.java): /csi/auth/ -
 * SMS codes (generated here and logged instead of sent), registration, login, logout and the
 * login password. Passwords are kept as lowercase MD5; login accepts the password plain or as MD5.
 */
package stubserver;

import org.json.JSONObject;

class Auth {

	static JSONObject handle(Store s, String name, Http.Req r) {
		if ("getRegcode".equals(name)) {
			return sendCode(s, r.enc("phone"), "reg");
		}
		if ("getForgetcode".equals(name)) {
			return sendCode(s, r.enc("phone"), "forget");
		}
		if ("postCheckRegcode".equals(name)) {
			return checkCode(s, r, "reg");
		}
		if ("postCheckForgetcode".equals(name)) {
			return checkCode(s, r, "forget");
		}
		if ("postReg".equals(name)) {
			return register(s, r);
		}
		if ("postResetPwd".equals(name)) {
			return reset(s, r);
		}
		if ("postLogin".equals(name)) {
			return login(s, r);
		}
		if ("postUpdatePwd".equals(name)) {
			JSONObject u = s.me(r);
			if (!Store.sameHash(u.optString("pass"), r.get("oldpwd"))) {
				throw Http.fail("原密码错误");
			}
			if (r.get("userPass").length() == 0) {
				throw Http.fail("请输入新密码");
			}
			Store.put(u, "pass", r.get("userPass").toLowerCase());
			Store.put(u, "token", "");
			return Http.ok("密码修改成功，请重新登录");
		}
		if ("getExit".equals(name)) {
			JSONObject u = s.me(r);
			Store.put(u, "token", "");
			return Http.ok("退出成功");
		}
		return null;
	}

	static JSONObject sendCode(Store s, String phone, String purpose) {
		if (!phone.matches("1\\d{10}")) {
			throw Http.fail("请输入正确的手机号码");
		}
		boolean known = s.user(phone) != null;
		if ("reg".equals(purpose) && known) {
			throw Http.fail("该手机号已注册");
		}
		if ("forget".equals(purpose) && !known) {
			throw Http.fail("该手机号未注册");
		}
		String code = String.format("%06d", s.random.nextInt(1000000));
		s.codes.put(phone, new String[] { code, purpose, String.valueOf(System.currentTimeMillis()) });
		s.checked.remove(purpose + ":" + phone);
		System.out.println("[stub-server] SMS code for " + phone + " (" + purpose + "): " + code);
		return Http.ok("验证码已发送");
	}

	/** The code the user typed travels only inside mcode = MD5("phone=<p>&code=<code>"). */
	static boolean codeMatches(Store s, String phone, String purpose, String mcode, String format) {
		String[] c = s.codes.get(phone);
		if (c == null || !purpose.equals(c[1])
				|| System.currentTimeMillis() - Long.parseLong(c[2]) > 30 * 60 * 1000L) {
			return false;
		}
		return Store.sameHash(Store.md5(String.format(format, c[0])), mcode);
	}

	static JSONObject checkCode(Store s, Http.Req r, String purpose) {
		String phone = r.get("phone");
		if (!codeMatches(s, phone, purpose, r.get("mcode"), "phone=" + phone + "&code=%s")) {
			throw Http.fail("验证码错误");
		}
		s.checked.add(purpose + ":" + phone);
		return Http.ok("验证成功");
	}

	static JSONObject register(Store s, Http.Req r) {
		String phone = r.get("phone");
		String pass = r.get("userPass");
		if (!s.checked.contains("reg:" + phone) && !codeMatches(s, phone, "reg", r.get("mcode"),
				"phone=" + phone + "&userpass=" + pass + "&code=%s")) {
			throw Http.fail("验证码错误");
		}
		if (s.user(phone) != null) {
			throw Http.fail("该手机号已注册");
		}
		if (pass.length() < 6) {
			throw Http.fail("请输入6位以上的密码");
		}
		JSONObject u = Http.obj("id", s.nextId(), "userID", Store.guid(), "userAccount", phone,
				"pass", Store.md5(pass), "token", "", "createDate", Store.now());
		String[] empty = { "userName", "officePhone", "position", "businessName", "businessNature", "mainBrand",
				"province", "city", "area", "address", "qq", "weixin", "userHead", "identityCard", "card1", "card2",
				"card3", "businesslicenseguid", "front", "display", "walletPwd", "bankCard", "Alipay" };
		for (String k : empty) {
			Store.put(u, k, "");
		}
		Store.put(u, "contactPhone", phone);
		Store.put(u, "authStatus", "0");
		Store.put(u, "isVip", "0");
		Store.put(u, "isPrivacy", "0");
		Store.put(u, "score", 0);
		Store.put(u, "deviceToken", r.get("deviceToken"));
		Store.put(u, "mobitype", r.get("mobitype"));
		Store.put(u, "mobios", r.get("mobios"));
		s.setMoney(u, 0, 0);
		s.users.add(u);
		s.codes.remove(phone);
		s.checked.remove("reg:" + phone);
		return Http.ok("注册成功");
	}

	static JSONObject reset(Store s, Http.Req r) {
		String phone = r.get("phone");
		JSONObject u = s.user(phone);
		if (u == null) {
			throw Http.fail("该手机号未注册");
		}
		if (!s.checked.contains("forget:" + phone)
				&& !codeMatches(s, phone, "forget", r.get("mcode"), "phone=" + phone + "&code=%s")) {
			throw Http.fail("验证码错误");
		}
		Store.put(u, "pass", r.get("userPass").toLowerCase());
		Store.put(u, "token", "");
		s.codes.remove(phone);
		s.checked.remove("forget:" + phone);
		return Http.ok("密码重置成功");
	}

	/**
	 * Login: account in "phone" (or "userAccount"/"userName"), password in "userPass", plain or as
	 * MD5. Answers the user object in "data" with a new token.
	 */
	static JSONObject login(Store s, Http.Req r) {
		String account = r.get("phone");
		if (account.length() == 0) {
			account = r.get("userAccount");
		}
		if (account.length() == 0) {
			account = r.get("userName");
		}
		JSONObject u = null;
		for (JSONObject x : s.users) {
			if (account.equals(x.optString("userAccount"))) {
				u = x;
			}
		}
		if (u == null) {
			throw Http.fail("该手机号未注册");
		}
		String pass = r.get("userPass");
		if (pass.length() == 0) {
			pass = r.get("password");
		}
		String stored = u.optString("pass");
		if (!Store.sameHash(stored, pass) && !Store.sameHash(stored, Store.md5(pass))) {
			throw Http.fail("用户名或密码错误");
		}
		Store.put(u, "token", Store.guid());
		if (r.get("deviceToken").length() > 0) {
			Store.put(u, "deviceToken", r.get("deviceToken"));
		}
		return Http.obj("c", "1", "d", "登录成功", "data", session(s, u));
	}

	/** The user object the app keeps as g_user. */
	static JSONObject session(Store s, JSONObject u) {
		JSONObject v = new JSONObject();
		String[] keys = { "id", "userID", "token", "userAccount", "contactPhone", "address", "authStatus",
				"userHead", "score", "isPrivacy", "isVip", "businessName", "businessNature", "position",
				"province", "city", "area", "mainBrand", "officePhone", "qq", "weixin" };
		for (String k : keys) {
			Store.put(v, k, u.opt(k));
		}
		Store.put(v, "userName", u.optString("userName"));
		Store.put(v, "hasPwd", u.optString("walletPwd").length() > 0 ? "1" : "0");
		Store.put(v, "userHeadUrl", Store.url(u.optString("userHead")));
		Store.put(v, "credibility", s.credibility(u));
		return v;
	}
}
