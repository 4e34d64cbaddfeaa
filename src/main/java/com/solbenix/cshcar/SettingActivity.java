/*
 * Settings screen that wires each row to an action. onCreate binds every view, then Init attaches
 * listeners: back, password change, about page, a common-problems web page, a timed clear-cache
 * message and a confirmed logout. Init also switches both toggles on. Logout goes through an
 * AlertView confirmation into exit, which posts the user id, app version and a hash; on status 1
 * it disables push, calls ActivityManager.popAll and logout, then finishes. setPrivacy posts the
 * user's name, id and token to another endpoint and, on status 1, replaces g_user with the
 * returned object and saves it.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.umeng.message.PushAgent;
import com.zcw.togglebutton.ToggleButton;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Application Setting.
 */
public class SettingActivity extends BaseActivity {
	Activity self;
	RelativeLayout nav1;
	TextView btnleft, tvTitle, line41;
	View line42;
	Button btnRight;
	ToggleButton item3, item4;
	SVProgressHUD mSVProgressHUD;
	boolean isFirst = true;
	RelativeLayout n1, rlitem1, rlitem2, rlitem3, rlitem4, rlitem5, rlitem6,
	rlitem7, rl_common_problem, rel_about_us, rl_password_set, rel_clear_cache;
	Button item7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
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
		rlitem1 = (RelativeLayout) findViewById(R.id.rlitem1);
		rlitem2 = (RelativeLayout) findViewById(R.id.rlitem2);
		rl_password_set = (RelativeLayout) findViewById(R.id.rl_password_set);

		rlitem3 = (RelativeLayout) findViewById(R.id.rlitem3);
		item3 = (ToggleButton) findViewById(R.id.item3);
		rlitem4 = (RelativeLayout) findViewById(R.id.rlitem4);
		item4 = (ToggleButton) findViewById(R.id.item4);
		rlitem5 = (RelativeLayout) findViewById(R.id.rlitem5);
		rel_clear_cache = (RelativeLayout) findViewById(R.id.rel_clear_cache);
		rlitem6 = (RelativeLayout) findViewById(R.id.rlitem6);
		rlitem7 = (RelativeLayout) findViewById(R.id.rlitem7);
		item7 = (Button) findViewById(R.id.exitLogin);// 退出登录
		rel_about_us = (RelativeLayout) findViewById(R.id.rel_about_us);//关于我们
		rl_common_problem = (RelativeLayout) findViewById(R.id.rl_common_problem);
		// Init must come after the lookups above, since each listener it attaches dereferences one
		// of these fields.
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

	public void Init() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		rl_password_set.setOnClickListener(new View.OnClickListener() {//密码设置
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		rel_clear_cache.setOnClickListener(new View.OnClickListener() {//清理缓存
			@Override
			public void onClick(View v) {
				// This handler only shows a waiting status and, 2 * 1000 = 2000 ms later, replaces
				// it with a completion status.
				mSVProgressHUD.showWithStatus(
						"请稍后");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							mSVProgressHUD.showSuccessWithStatus("清除完成");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 2 * 1000);
			}
		});

		item7.setOnClickListener(new View.OnClickListener() {//退出登录按钮
			@Override
			public void onClick(View v) {
				// The arguments are title, message, cancel label, a null destructive list, one
				// other button, context, style and listener; position 0 in the listener is that
				// single other button.
				AlertView alert = new AlertView("退出登录", "退出后将清除所有本地用户数据",
						"取消", null, new String[] { "退出登录" }, self,
						AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Only the confirm button calls exit; exceptions from building the
						// request, such as a missing userID or token in g_user, are printed.
						if (position == 0) {
							try {
								exit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				alert.show();
			}
		});

		try {
			// Both toggles are switched on each time Init runs; if g_user lacks isPrivacy the
			// exception is printed and Init still goes on to attach the listeners below.
			item3.toggleOn();
			item4.toggleOn();
			String isPrivacy = g_user.getString("isPrivacy");
			if ("1".equals(isPrivacy)) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		rl_common_problem.setOnClickListener(new View.OnClickListener() {//连接到常见问题界面
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(self, WebActivity.class);
				// The title comes from a string resource and the URL is fixed in code.
				intent.putExtra("TITLE", getString(R.string.common_problem));
				intent.putExtra("URL",
						"http://agreement.service.example/agreement/problem_agremment.html");
				startActivity(intent);
			}
		});
		rel_about_us.setOnClickListener(new View.OnClickListener() {//连接关于我们的页面

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, AboutActivity.class);
				startActivity(intent);
			}
		});
	}

	public void setPrivacy() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// Unlike exit, this request sends the user name and raw token, with no version or mcode,
		// and shows no progress HUD.
		params.put("userName", g_user.getString("userName"));// 用户名
		params.put("userID", g_user.getString("id"));
		params.put("token", g_user.getString("token"));
		client.post("https://i.service.example/index.php?api=json&c=users&a=setPrivacy", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String temp = new String(responseBody);
							JSONObject res = new JSONObject(temp);
							String c = res.getString("c");
							// On status 1, d carries the updated user object; it replaces g_user
							// and is written through SaveData under User.Config, the same name a
							// 401 deletes.
							if ("1".equals(c)) {
								g_user = res.getJSONObject("d");
								SaveData("User.Config", g_user.toString());
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 请求失败
					}

					@Override
					public void onRetry(final int retryNo) {
						// 请求重试
					}
				});

	}

	public void exit() throws Exception {
		String userID = g_user.getString("userID");
		String version = AppUtils.getVersionName(self);
		// mcode hashes userid=<userID>&token=<token>, the same form the report request uses; the
		// token itself is not posted.
		String s1 = "userid=" + userID + "&token=" + g_user.getString("token");
		String md5code = MD5.getMD5(s1);
		mSVProgressHUD.showWithStatus("请稍后");
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("version", version);
		params.add("mcode", md5code);
		client.post("https://if.service.example:7777/csi/auth/getExit.shtml",
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {

					String temp = new String(responseBody);
					JSONObject res = new JSONObject(temp);
					String c = res.getString("c");
					// The HUD is removed before branching, so the success path leaves nothing on
					// screen and each error path shows its own message.
					mSVProgressHUD.dismiss();
					if ("1".equals(c)) {
						// 关闭友盟推送
						PushAgent mPushAgent = PushAgent.getInstance(self);
						// On success, push is disabled first, then the activity stack is popped,
						// logout is called with this activity and the screen is finished.
						mPushAgent.disable();
						ActivityManager.popAll();
						logout(self);
						self.finish();
					} else {
						String d = res.get("d").toString();
						// 401 follows the same re-login steps: error with the server's d,
						// LoginActivity, deleting User.Config, clearing g_user and calling popAll.
						if (c.equals("401")) {
							mSVProgressHUD
							.showErrorWithStatus(
									d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(
									self,
									LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD
							.showErrorWithStatus(
									d,
									SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// A reply that is not JSON or lacks c or d gets the same busy message as a
					// network failure below.
					mSVProgressHUD.dismiss();
					mSVProgressHUD
					.showErrorWithStatus("服务器忙，请稍后再试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// 请求失败
				mSVProgressHUD.dismiss();
				mSVProgressHUD
				.showErrorWithStatus("服务器忙，请稍后再试");
			}

			@Override
			public void onRetry(final int retryNo) {
				// 请求重试
			}
		});
	}
}
