package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solbenix.cshcar.cs.CSAddActivity;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Log in, register, recover and change the password, log out. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Tests may reuse this number because the server is reset before each test.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * A guest's tap on "我的" leads to the login screen; a wrong password shows the server's
	 * message; the right one keeps the user, which the next start of the app reads back.
	 */
	@Test
	public void loginFromTheGateKeepsTheUser() throws Exception {
		registerOnServer(PHONE, "abc123");
		MainActivity main = enterApp().get();
		tap(main, R.id.rgbtn4);
		LoginActivity login = follow(main, LoginActivity.class);
		submitLogin(login, PHONE, "abc1234");
		// waitHud skips the progress text, so this is the server's answer.
		assertEquals("用户名或密码错误", waitHud(login, "正在登录"));
		// A refused login keeps no user.
		assertNull(BaseActivity.g_user);

		// Only the password is retyped; the phone number stays in its field.
		type(login, R.id.etPassword, "abc123");
		tap(login, R.id.btn_login);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return BaseActivity.g_user != null;
			}
		});
		assertEquals(PHONE, BaseActivity.g_user.getString("userAccount"));
		// A successful login closes the login screen and starts the home screen.
		assertTrue(login.isFinishing());
		follow(login, MainActivity.class);

		// a later start of the app (a new process: nothing in memory) finds the user it kept
		BaseActivity.g_user = null;
		main = enterApp().get();
		tap(main, R.id.rgbtn4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home4).getVisibility());
		// No login screen was started, because the user was read back from what the app kept.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(PHONE, BaseActivity.g_user.getString("userAccount"));
	}

	/**
	 * Login rules: a guest's gated action opens the login screen; a session the server ended ("401")
	 * sends the user to it too and forgets the kept user.
	 */
	@Test
	public void gatesAndEndedSessionsLeadToLogin() throws Exception {
		MainActivity guest = enterApp().get();
		// A guest tapping a gated entry gets the login screen.
		tap(guest, R.id.ll_car_sales);
		assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());

		// A verified user reaches the form that stays closed to guests.
		user(PHONE, true);
		MainActivity main = enterApp().get();
		tap(main, R.id.ll_car_sales);
		assertEquals(CSAddActivity.class.getName(), next(main).getComponent().getClassName());
		// The server now answers this user's calls with "401".
		server.expireSession(PHONE);
		tap(main, R.id.rgbtn4);
		tap(main, R.id.rl_my_user);
		PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
		// The ended session shows this notice and then leads to the login screen.
		assertEquals("登录超时,请重新登录！", waitHud(info));
		assertEquals(LoginActivity.class.getName(), next(info).getComponent().getClassName());
		assertNull(BaseActivity.g_user);
		// User.Config is the file of the kept user; it must be gone after the session ends.
		assertFalse(Arrays.asList(info.fileList()).contains("User.Config"));
	}

	/**
	 * Register from the login screen: phone, SMS code and agreement, then the password; the
	 * success dialog's "立即登录" leads to the login and on to completing the profile.
	 */
	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		tap(login, R.id.tv_register);
		InputPhoneActivity phone = follow(login, InputPhoneActivity.class);
		assertEquals("注册", ((TextView) phone.findViewById(R.id.tv_title)).getText().toString());
		// The register form shows the agreement, so it is ticked here.
		InputPasswordActivity password = smsCode(phone, PHONE, true);
		assertEquals("设置密码", ((TextView) password.findViewById(R.id.tv_title)).getText().toString());
		setPassword(password, "pass1234", "pass1234");
		expectShown(password, "恭喜您,注册成功!");
		tap(password, "立即登录");
		login = follow(password, LoginActivity.class);
		submitLogin(login, PHONE, "pass1234");
		waitStarted(login);
		UserInfoActivity profile = follow(login, UserInfoActivity.class);
		// After registering, the profile screen opens for editing.
		assertTrue(profile.getIntent().getBooleanExtra("isEdit", false));
		assertEquals(PHONE, ((TextView) profile.findViewById(R.id.tvcontactPhone)).getText().toString());
		assertNotNull(BaseActivity.g_user);
	}

	/** Register rules: a bad phone number gets no code; two different passwords are not sent. */
	@Test
	public void registerRefusesBadPhoneAndMismatchedPasswords() throws Exception {
		InputPhoneActivity phone = start(InputPhoneActivity.class,
				new Intent().putExtra("ACTION", "1"));
		// Ten digits, one short, so the number is refused before any code is asked for.
		type(phone, R.id.etPhone, "1380000000");
		tap(phone, R.id.btnReget);
		assertTrue(texts(phone.getWindow().getDecorView()).contains("请输入正确的手机号码"));
		tap(phone, "确定");
		// The server sent no code for the refused number.
		assertNull(server.lastCode("1380000000"));

		InputPasswordActivity password = smsCode(phone, PHONE, true);
		setPassword(password, "pass1234", "pass4321");
		assertTrue(texts(password.getWindow().getDecorView()).contains("两次输入的密码不一致"));
		// Lets delayed steps run first, so a password sent late would already be on the server
		// when checked.
		later(2000);
		// The server's answer for a phone that was never registered.
		assertEquals("nobody was registered", "该手机号未注册",
				call("auth/postLogin", "phone", PHONE, "userPass", "pass1234").getString("d"));
	}

	/** "忘记密码": a code to the registered phone, a new password, then the login with it. */
	@Test
	public void recoverForgottenPasswordThenLogInWithTheNewOne() throws Exception {
		registerOnServer(PHONE, "abc123");
		LoginActivity login = start(LoginActivity.class);
		tap(login, R.id.tv_forget);
		InputPhoneActivity phone = follow(login, InputPhoneActivity.class);
		assertEquals("找回密码", ((TextView) phone.findViewById(R.id.tv_title)).getText().toString());
		// Recovery shows no agreement, so smsCode is called without ticking it.
		assertEquals(View.GONE, phone.findViewById(R.id.rl_agreement).getVisibility());
		InputPasswordActivity password = smsCode(phone, PHONE, false);
		assertEquals("快速找回密码", ((TextView) password.findViewById(R.id.tv_title)).getText().toString());
		setPassword(password, "newpass1", "newpass1");
		expectShown(password, "找回密码成功");
		assertTrue(texts(password.getWindow().getDecorView()).contains("请重新登录"));
		tap(password, "立即登录");
		login = follow(password, LoginActivity.class);
		// The old password no longer works after recovery.
		submitLogin(login, PHONE, "abc123");
		assertEquals("用户名或密码错误", waitHud(login, "正在登录"));
		type(login, R.id.etPassword, "newpass1");
		tap(login, R.id.btn_login);
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return BaseActivity.g_user != null;
			}
		});
	}

	/**
	 * 设置 → 修改登录密码: the change ends the session and leads to the login, where only the
	 * new password works. A wrong old password or a mismatched confirmation changes nothing.
	 */
	@Test
	public void changePasswordEndsSessionAndOnlyTheNewOneWorks() throws Exception {
		MainActivity main = myPage(PHONE, false).get();
		tap(main, R.id.btnRight5);
		SettingActivity setting = follow(main, SettingActivity.class);
		tap(setting, R.id.rl_password_set);
		ChangePasswordActivity change = follow(setting, ChangePasswordActivity.class);
		type(change, R.id.etUserPass1, "abc123");
		type(change, R.id.etUserPass2, "xyz789");
		type(change, R.id.etUserPass3, "xyz788");
		tap(change, R.id.btnRight);
		// A mismatched confirmation is refused on the screen itself; hud, not waitHud, reads it at
		// once.
		assertEquals("两次密码不匹配，请重新输入", hud(change));
		// The notice stays about a second; it must be gone so the next waitHud doesn't read it
		// again.
		later(1100);
		type(change, R.id.etUserPass1, "abc124");
		type(change, R.id.etUserPass3, "xyz789");
		tap(change, R.id.btnRight);
		// waitHud skips "" so it returns the server's message, not an empty HUD.
		assertEquals("原密码错误", waitHud(change, ""));
		later(1100);

		type(change, R.id.etUserPass1, "abc123");
		tap(change, R.id.btnRight);
		assertEquals("密码修改成功，请重新登录", waitHud(change, ""));
		later(1000);
		LoginActivity login = follow(change, LoginActivity.class);
		assertNull(BaseActivity.g_user);
		assertFalse(Arrays.asList(change.fileList()).contains("User.Config"));
		submitLogin(login, PHONE, "abc123");
		assertEquals("用户名或密码错误", waitHud(login, "正在登录"));
		// login waits for a user with this phone, so it only passes with the new password.
		login(PHONE, "xyz789");
	}

	/** 设置 → 退出登录: the kept user is gone, the server ends the session, gates ask to log in. */
	@Test
	public void logoutForgetsTheUser() throws Exception {
		MainActivity main = myPage(PHONE, false).get();
		// Read before logging out, since logout clears g_user.
		String userID = BaseActivity.g_user.getString("userID");
		tap(main, R.id.btnRight5);
		SettingActivity setting = follow(main, SettingActivity.class);
		tap(setting, R.id.exitLogin);
		assertTrue(texts(setting.getWindow().getDecorView()).contains("退出后将清除所有本地用户数据"));
		tap(setting, "退出登录");
		waitFor("the logout", new Callable<Boolean>() {
			public Boolean call() {
				return BaseActivity.g_user == null;
			}
		});
		follow(setting, LoginActivity.class);
		assertFalse(Arrays.asList(setting.fileList()).contains("User.Config"));
		// Logging out turns push messages off.
		assertFalse(PushAgent.getInstance(setting).isEnabled());
		JSONObject r = call("personal/getPersonalinfo", "userID", userID);
		// The server ended the session, so the old userID now gets "401".
		assertEquals("401", r.getString("c"));

		main = enterApp().get();
		tap(main, R.id.rgbtn4);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals(View.GONE, main.findViewById(R.id.home4).getVisibility());
	}

	// ---- steps

	/**
	 * On InputPhoneActivity: asks for the SMS code (confirming the number), reads it from the
	 * stand-in as the phone would show it, accepts the agreement where shown, and goes on.
	 */
	private InputPasswordActivity smsCode(InputPhoneActivity screen, final String phone, boolean agree)
			throws Exception {
		type(screen, R.id.etPhone, phone);
		tap(screen, R.id.btnReget);
		// The number is confirmed in a dialog before the code is sent.
		assertTrue(texts(screen.getWindow().getDecorView()).contains("我们将发送验证码短信息至：" + phone));
		tap(screen, "确定");
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCode(phone) != null;
			}
		});
		// Read only after waitFor, because the code is sent asynchronously.
		type(screen, R.id.etCode, server.lastCode(phone));
		if (agree) {
			tap(screen, R.id.check_box);
		}
		tap(screen, R.id.next_btn);
		// The code check answers asynchronously; the password screen starts only after it.
		waitStarted(screen);
		return follow(screen, InputPasswordActivity.class);
	}

	/** On InputPasswordActivity: the password and its confirmation, then 下一步. */
	private static void setPassword(InputPasswordActivity screen, String password, String again) throws Exception {
		type(screen, R.id.etPassword, password);
		type(screen, R.id.tv_confirm_password, again);
		tap(screen, R.id.next_btn);
	}
}
