/*
 * Sends a complaint about a record named by the id and type intent extras. The back button closes
 * the screen. The right button hides the keyboard and calls addComments, which turns four
 * checkboxes into 1/0 flags, adds the remark text and posts them with the user's id and a hash. A
 * reply status of 1 shows d as success and closes the screen a second later; 401 forces a new
 * login, and any other status shows d as an error.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class ReportActivity extends BaseActivity {
	RelativeLayout nav1;
	TextView btnleft, tvTitle;
	Button btnRight;
	Activity self;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout n2, n1, n3, n4, n5, n6, n7, n8;
	CheckBox cb1, cb2, cb3, cb4;
	EditText etComments;
	/**
	 * Both are replaced in onCreate by the intent extras, which are null when the launching intent
	 * does not carry them.
	 */
	String id = "", type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		n1 = (RelativeLayout) findViewById(R.id.n1);
		n2 = (RelativeLayout) findViewById(R.id.n2);
		n3 = (RelativeLayout) findViewById(R.id.n3);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		n4 = (RelativeLayout) findViewById(R.id.n4);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		n5 = (RelativeLayout) findViewById(R.id.n5);
		cb3 = (CheckBox) findViewById(R.id.cb3);
		n6 = (RelativeLayout) findViewById(R.id.n6);
		cb4 = (CheckBox) findViewById(R.id.cb4);
		n7 = (RelativeLayout) findViewById(R.id.n7);
		n8 = (RelativeLayout) findViewById(R.id.n8);
		etComments = (EditText) findViewById(R.id.etComments);
		// Init runs after every lookup above, since its listeners dereference btnleft, btnRight
		// and etComments.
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
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// closekb runs before the request is built; addComments throws, and the exception
				// is only printed, when g_user lacks userID or token.
				try {
					closekb(etComments);
					addComments();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void addComments() throws Exception {
		String version = AppUtils.getVersionName(self);
		// Here mcode hashes userid=<userID>&token=<token>, e.g. userid=7&token=abc; the token
		// itself is not posted as a parameter.
		String s1 = "userid=" + g_user.getString("userID") + "&token="
				+ g_user.getString("token");
		String md5code = MD5.getMD5(s1);
		String priceDesc, carDesc, sellCar, noAnswer;
		// Each checkbox becomes the string 1 when checked and 0 otherwise, so all four flags are
		// always sent; with only cb2 checked the request carries priceDesc 0, carDesc 1, sellCar
		// 0, noAnswer 0.
		if (cb1.isChecked()) {
			priceDesc = "1";
		} else {
			priceDesc = "0";
		}
		if (cb2.isChecked()) {
			carDesc = "1";
		} else {
			carDesc = "0";
		}
		if (cb3.isChecked()) {
			sellCar = "1";
		} else {
			sellCar = "0";
		}
		if (cb4.isChecked()) {
			noAnswer = "1";
		} else {
			noAnswer = "0";
		}
		// Shown without text; a handled reply replaces it with a status message, and a failed or
		// unparsable one removes it.
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("priceDesc", priceDesc);
		params.put("carDesc", carDesc);
		params.put("sellCar", sellCar);
		params.put("noAnswer", noAnswer);
		params.put("id", id);
		params.put("type", type);
		params.put("remark", etComments.getText().toString());
		params.put("version", version);
		params.add("mcode", md5code);
		client.post(
				"https://if.service.example:7777/csi/personal/complaintsInfo.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// 开始执行前

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// The reply's c field is the status code, and d is the message shown
							// in every branch below.
							String temp = new String(responseBody);
							JSONObject res = new JSONObject(temp);
							String c = res.getString("c");
							if ("1".equals(c)) {
								String d = res.get("d").toString();
								mSVProgressHUD.showSuccessWithStatus(d);
								// This Handler binds to the main looper the callback runs on and
								// finishes the activity after 1 * 1000 = 1000 ms, leaving the
								// success message on screen for that second.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										self.finish();
									}
								}, 1 * 1000);
							} else {
								String d = res.get("d").toString();
								// 401 clears the session: LoginActivity is started, User.Config
								// deleted, g_user set to null and ActivityManager.popAll called.
								if (c.equals("401")) {
									mSVProgressHUD
											.showErrorWithStatus(
													d + ",请重新登录！",
													SVProgressHUD.SVProgressHUDMaskType.Clear);
									Intent intent = new Intent(self,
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
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 请求失败
						mSVProgressHUD.dismiss();
					}

					@Override
					public void onRetry(final int retryNo) {
						// 请求重试

					}
				});
	}

}
