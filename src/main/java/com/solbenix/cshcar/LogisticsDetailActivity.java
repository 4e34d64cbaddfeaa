/*
 * Shows one transport order fetched from the server. Init reads an order id or order number from
 * the intent and calls logistics. When the screen was opened with the push flag, Init first
 * reloads the saved user into g_user. logistics posts the lookup with the user's credentials and,
 * on a success code, hands the reply's d text to showinfo. showinfo parses that text as a JSON
 * object and fills in the summary, the status label and colour, the remark and the feedback.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogisticsDetailActivity extends BaseActivity {

	View line1;
	TextView btnleft, tvTitle, tvremark, tvrt1, tvrt2, tvfeedback, tvStatus;
	RelativeLayout nav1, n1, rl1, rl2, rl3;

	SVProgressHUD mSVProgressHUD;

	Activity self;
	TextView tv1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_detail);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		tv1 = (TextView) findViewById(R.id.tv1);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		line1 = findViewById(R.id.line1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		tvrt1 = (TextView) findViewById(R.id.tvrt1);
		tvremark = (TextView) findViewById(R.id.tvremark);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		tvrt2 = (TextView) findViewById(R.id.tvrt2);
		tvfeedback = (TextView) findViewById(R.id.tvfeedback);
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
		btnleft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				self.finish();
			}
		});

		// A push launch rebuilds g_user from the stored User.Config text, because the lookup below
		// needs its credentials. If reading or parsing that text fails, finish is called.
		boolean push = getIntent().getBooleanExtra("push", false);
		if (push) {
			try {
				g_user = new JSONObject((String) ReadData("User.Config"));
			} catch (Exception e2) {
				finish();
			}
		}

		try {
			// getExtras returns null when the intent carries no extras. That exception, and any
			// thrown by logistics, is swallowed, and the screen stays empty.
			String logcID = getIntent().getExtras().getString("logcID", "");
			String logcNumber = getIntent().getExtras().getString("logcNumber",
					"");
			// Either key is enough, so the request runs unless both are empty, and both values are
			// sent as they are.
			if (!"".equals(logcID) || !"".equals(logcNumber)) {
				logistics(logcID, logcNumber);
			}

		} catch (Exception e) {
		}
	}

	public void showinfo(String info) {
		try {
			JSONObject map = new JSONObject(info);

			// Uses the same codes and colours as LogisticsAdapter: "1" to "4" pick a label and
			// colour, and anything else keeps the default label in blue. A missing key jumps to
			// the catch and leaves the remaining views unset.
			String status = map.get("status").toString();
			String createDate = map.get("createDate").toString();
			String orderID = map.get("orderID").toString();
			String carSeries = map.get("carSeries").toString();
			String carCategory = map.get("carCategory").toString();
			String premiumsType = map.get("premiumsType").toString();
			String toCity = map.get("toCity").toString();
			String fromCity = map.get("fromCity").toString();
			String carCount = map.get("carCount").toString();
			String totalPrice = map.get("totalPrice").toString();

			int color = Color.BLUE;

			String st = "未受理";
			String text = String.format(
					"订单号：%s\n车　辆：%s%s X %s\n运　送：%s-%s\n总费用：%s(%s)\n日　期：%s",
					orderID, carSeries, carCategory, carCount, fromCity,
					toCity, totalPrice, premiumsType, createDate);
			if ("1".equals(status)) {
				st = "完成";
				color = Color.BLUE;
			}
			if ("2".equals(status)) {
				st = "取消";
				color = Color.RED;
			}
			if ("3".equals(status)) {
				st = "沟通中";
				color = Color.GREEN;
			}
			if ("4".equals(status)) {
				st = "在途运输";
				color = Color.LTGRAY;
			}
			tv1.setText(text);
			tvStatus.setText(st);
			tvStatus.setTextColor(color);

			// Remark and feedback are set last, so a reply without feedback still shows the
			// summary, the status and the remark.
			tvremark.setText(map.getString("remark"));
			tvfeedback.setText(map.getString("feedback"));

		} catch (Exception e) {
		}

	}

	public void logistics(String logcID, String logcNumber) throws Exception {
		// The loading HUD stays up until the reply arrives or the request fails.
		mSVProgressHUD.showWithStatus("加载中");
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();

		params.put("id", logcID);
		params.put("orderID", logcNumber);

		params.put("userName", g_user.getString("userName"));
		params.put("userID", g_user.getString("id"));
		params.put("token", g_user.getString("token"));

		client.post("https://api.carlogistics.example/index.php?api=json&c=logistics&a=show", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							// The HUD is dismissed first, so an error message below replaces the
							// loading indicator.
							mSVProgressHUD.dismiss();
							String str = new String(response);
							JSONObject obj = new JSONObject(str);
							String c = obj.getString("c");
							if ("1".equals(c)) {
								// getString returns d as text, and showinfo parses it again as a
								// JSON object.
								String d = obj.getString("d");
								showinfo(d);

							} else {
								mSVProgressHUD.showErrorWithStatus(obj
										.getString("d"));
							}
						} catch (Exception e) {
							// Unparseable replies only hide the HUD; onFailure below does the same
							// for network and HTTP errors.
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable error) {
						mSVProgressHUD.dismiss();
					}
				});

	}
}
