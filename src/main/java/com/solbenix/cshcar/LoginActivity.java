/*
 * Logs a user in by phone and password, and leaves as soon as a user is held. A successful login
 * stores the returned user in g_user, the file User.Config and the json_user setting. It then
 * either returns to the screen below through leave or, when isEdit came in the intent, goes on to
 * UserInfoActivity. Register and forgot-password both open InputPhoneActivity, told apart by the
 * ACTION extra.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.DeviceInfo;
import com.solbenix.cshcar.utils.common.MD5;
import com.umeng.message.UmengRegistrar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description:登录页面
 */
public class LoginActivity extends BaseActivity {

	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	EditText etPhone;
	EditText etPassword;
	Button btnLogin;
	TextView tvRegister;
	TextView tvForget;
	SVProgressHUD mSVProgressHUD;
	Activity self;
	boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvForget = (TextView) findViewById(R.id.tv_forget);

		// Set by InputPasswordActivity after a registration whose user chose to complete the
		// profile: the login then goes on to UserInfoActivity.
		isEdit = getIntent().getBooleanExtra("isEdit", false);

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closekb(etPassword);
				// Empty or blank fields stop here with a message; anything else goes to the
				// server.
				if ("".equals(etPhone.getText().toString().trim())) {
					mSVProgressHUD.showErrorWithStatus("请输入手机号码");
				} else if ("".equals(etPassword.getText().toString().trim())) {
					mSVProgressHUD.showErrorWithStatus("请输入登录密码");
				} else {
					login();
				}
			}
		});

		// 注册
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, InputPhoneActivity.class);
				// "1" asks InputPhoneActivity for registration, "0" below for a password reset.
				intent.putExtra("ACTION", "1");
				startActivity(intent);
			}
		});

		// 忘记密码
		tvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, InputPhoneActivity.class);
				intent.putExtra("ACTION", "0");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The registration and password-reset flows end on a new login screen. Once the user has
		// logged in there, this older one has nothing left to do.
		if (g_user != null) {
			// This also runs on the first resume, so a user who is already logged in never stays
			// on this screen.
			leave();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes the login screen. The screen that sent the user here is shown again; when nothing is
	 * below (the callers close every screen after a 401), the home screen is started instead.
	 */
	private void leave() {
		if (isTaskRoot()) {
			// Started before finish so the task gains its new screen before this one goes.
			startActivity(new Intent(self, MainActivity.class));
		}
		self.finish();
	}

	/**
	 * 登录
	 */
	public void login() {
		mSVProgressHUD.showWithStatus("正在登录");
		final String phone = etPhone.getText().toString();
		// The server keeps the MD5 of the password: the reset and change calls send it that way.
		// Like those calls, the text is hashed as typed.
		String userPass = MD5.getMD5(etPassword.getText().toString());
		// Push registration id from the Umeng library, sent as deviceToken.
		String device_token = UmengRegistrar.getRegistrationId(this);
		DeviceInfo deviceInfo = new DeviceInfo();
		String mobitype = deviceInfo.getPhoneType();
		String mobios = Build.VERSION.SDK;
		String version = AppUtils.getVersionName(self);
		// mcode is the MD5 of "phone=<phone>&userpass=<hashed password>", built from the same
		// values sent in phone and userPass.
		String md5code = MD5.getMD5("phone=" + phone + "&userpass=" + userPass);

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("userPass", userPass);
		params.add("deviceToken", device_token);
		params.add("mobitype", mobitype);
		params.add("mobios", mobios);
		params.add("version", version);
		params.add("mcode", md5code);
		client.post("https://if.carapp.example:7777/csi/auth/postLogin.shtml", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String str = new String(response);
					JSONObject json = new JSONObject(str);
					String c = json.getString("c");
					// "1" is success; any other code puts the server's message d on the HUD and
					// the screen stays open for another try.
					if ("1".equals(c)) {
						mSVProgressHUD.dismiss();
						// data is read as text and parsed, which works whether the server sends it
						// as an object or as a JSON string.
						g_user = new JSONObject(json.getString("data"));
						// Saved twice, as a serialized String in User.Config and as the json_user
						// setting; logout in BaseActivity clears both.
						SaveData("User.Config", g_user.toString());
						SpConfig.getInstance().putString("json_user", g_user.toString());
						if (isEdit) {
							// 前往完善信息
							Intent intent = new Intent(self, UserInfoActivity.class);
							intent.putExtra("isEdit", true);
							intent.putExtra("UserRegPhone", phone);
							intent.putExtra("userID", g_user.getString("userID"));
							intent.putExtra("token", g_user.getString("token"));
							startActivity(intent);
							// finish without leave: UserInfoActivity is now on top, so no home
							// screen has to be started.
							self.finish();
						} else {
							leave();
						}
					} else {
						String d = json.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
				} catch (Exception e) {
					// A reply that is not the expected JSON only closes the HUD, with no message.
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// Network errors and non-success HTTP status codes end here with a generic busy
				// message.
				mSVProgressHUD.showErrorWithStatus("服务器忙，请稍后再试");
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
