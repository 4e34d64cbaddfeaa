/*
 * Lets a logged-in user change their password using three fields: the old password, the new one
 * and its confirmation. Init wires the left button to close the screen and the right one to
 * validate and upload. ChangePWS checks the inputs in order, then posts the MD5 hashes of the old
 * and new passwords with the user ID, the app version and a signature built from the shared
 * g_user. The server's "c" code chooses between three outcomes: a delayed logout on success, an
 * immediate re-login on 401, or an error message.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	RelativeLayout nav1;

	TextView btnleft;
	TextView tvTitle;
	Button btnRight;

	RelativeLayout n1;
	TextView line41;
	View line42;

	EditText etUserPass1, etUserPass2, etUserPass3;

	Activity self;

	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		SysApplication.getInstance().addActivity(this);

		self = this;

		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		line41 = (TextView) findViewById(R.id.line41);
		line42 = findViewById(R.id.line42);

		etUserPass1 = (EditText) findViewById(R.id.etUserPass1);
		etUserPass2 = (EditText) findViewById(R.id.etUserPass2);
		etUserPass3 = (EditText) findViewById(R.id.etUserPass3);

		Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 初始化
	public void Init() {

		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				self.finish();

			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The spinner is shown before validation; each failed check in ChangePWS
					// replaces it with an error status instead of dismissing it.
					mSVProgressHUD.show();
					closekb(etUserPass1);
					closekb(etUserPass2);
					closekb(etUserPass3);
					ChangePWS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 定义了修改密码的方法
	public void ChangePWS() throws Exception {

		// Checks run in a fixed order and only the first failure is reported; emptiness and the
		// match test use trimmed text, so input made only of spaces counts as empty.
		if ("".equals(etUserPass1.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("请输入原密码");
		} else if ("".equals(etUserPass2.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("请输入新密码");
		} else if ("".equals(etUserPass3.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("请输入确认密码");
		} else if (!etUserPass2.getText().toString().trim().equals(etUserPass3.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("两次密码不匹配，请重新输入");
		} else {

			String version = AppUtils.getVersionName(self);
			// The mcode signature is the MD5 of "userid=<id>&token=<token>" read from g_user, so
			// both keys must exist there or getString throws before any request is sent.
			String code = "userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
			String md5code = MD5.getMD5(code);

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

			RequestParams params = new RequestParams();

			// The untrimmed text is what gets hashed, so leading or trailing spaces ignored by the
			// checks above become part of the passwords sent.
			String userPass3 = etUserPass3.getText().toString();

			String oldPwd = etUserPass1.getText().toString();

			// The confirmation field supplies the new password; after trimming it equals the
			// new-password field.
			params.put("userPass", MD5.getMD5(userPass3));
			params.put("oldpwd", MD5.getMD5(oldPwd));
			params.put("userID", g_user.getString("userID"));

			params.add("version", version);
			params.add("mcode", md5code);

			client.post("https://if.appserver.example:7777/csi/auth/postUpdatePwd.shtml", params,
					new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					try {
						String string;
						string = new String(responseBody);
						JSONObject json = new JSONObject(string);
						String c = json.getString("c");

						if ("1".equals(c)) {

							mSVProgressHUD.showSuccessWithStatus(json.getString("d").toString());

							// The one-second delay keeps the success status visible before the
							// session is cleared: User.Config is deleted, g_user is nulled, every
							// tracked activity is popped and the login screen opens.
							Handler handler = new Handler();
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// start actvity
									Intent intent = new Intent();
									intent.setClass(self, LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user = null;
									ActivityManager.popAll();
									self.finish();
								}
							};
							handler.postDelayed(runnable, 1000);

						} else {

							String ms = json.get("d").toString();
							// On 401 the same logout steps run at once, with no delay and without
							// finishing this activity directly.
							if (c.equals("401")) {
								mSVProgressHUD.showErrorWithStatus(ms + ",请重新登录！",
										SVProgressHUD.SVProgressHUDMaskType.Clear);
								Intent intent = new Intent(self, LoginActivity.class);
								startActivity(intent);
								deleteFile("User.Config");
								g_user = null;
								ActivityManager.popAll();
							} else {
								mSVProgressHUD.showErrorWithStatus(ms, SVProgressHUD.SVProgressHUDMaskType.Clear);
							}

						}
					} catch (Exception e) {
						// A body that is not JSON or lacks "c" or "d" only hides the spinner, with
						// no message.
						mSVProgressHUD.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					mSVProgressHUD.dismiss();
				}

				@Override
				public void onRetry(int retryNo) {
				}

			});

		}
	}

}
