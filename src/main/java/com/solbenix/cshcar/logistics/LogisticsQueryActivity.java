/*
 * Collects the inputs for a vehicle logistics price quote and posts them to the server. Two
 * pickers fill the origin and destination labels, and the car chooser returns through
 * onActivityResult to fill the car labels. Two checkboxes pick the fee type. The submit handler
 * then calls LogisticsQuery, which reads those labels, the inherited Car_ fields and g_user. A
 * success code passes the returned data object on to LogisticsAddActivity, and a 401 code logs the
 * user out.
 */
package com.solbenix.cshcar.logistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流询价
 * 
 */
public class LogisticsQueryActivity extends BaseActivity {

	Activity self;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight, iv1, item1, item2, item3, item33;
	Button btn_submit;
	LinearLayout ll_waybill;// 订单跟踪

	TextView btn1, btn2, tv3, tv4, tv5, tv7, tv8, tv_guidance;

	OptionsPickerView pvOptions;
	/**
	 * onCreate does not copy these into btn1 and btn2, so until a picker or the swap runs, the
	 * labels show whatever the layout holds.
	 */
	String from = "北京市", to = "深圳市";
	/**
	 * Only cb2 is read, when building feetype.
	 */
	CheckBox cb1, cb2;
	RelativeLayout n3, n6, n33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_query);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		iv1 = (Button) findViewById(R.id.iv1);
		ll_waybill = (LinearLayout) findViewById(R.id.ll_waybill);
		btn1 = (TextView) findViewById(R.id.tv1);
		btn2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tvcarSeries);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);

		item1 = (Button) findViewById(R.id.item1);
		tv5 = (TextView) findViewById(R.id.tv5);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		n3 = (RelativeLayout) findViewById(R.id.n3);
		n33 = (RelativeLayout) findViewById(R.id.n33);
		tv7 = (TextView) findViewById(R.id.tv7);
		item2 = (Button) findViewById(R.id.item2);

		n6 = (RelativeLayout) findViewById(R.id.n6);
		tv8 = (TextView) findViewById(R.id.tv8);
		item3 = (Button) findViewById(R.id.item3);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		// Must run after every findViewById above, because Init registers listeners on these
		// fields.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This checks the result code, not the request code. The car text comes from inherited
		// Car_ fields, and data is never read.
		if (resultCode == 3) {
			String officialQuote = ToWan(Car_officialQuote);
			tv4.setText(Car_bardName + " " + Car_seriesName + "\n" + Car_categoryName);
			// Filling tv4 is what lets the submit check at the empty-label test pass.
			tv_guidance.setText(officialQuote + "（万元）");
		}
	}

	/**
	 * 初始化
	 */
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
				MakeCall("4001234567");
			}
		});
		ll_waybill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks short-circuit, so checkAuthStatus runs only after checkAuthorize
				// passes.
				if (checkAuthorize(self) && checkAuthStatus(self)) {
					Intent intent = new Intent(self, LogisticsListActivity.class);
					startActivity(intent);
				}
			}
		});
		// 起始地互换
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The swap exchanges from and to, and the labels show them again. The request
				// reads the label text.
				String start = from;
				from = to;
				to = start;
				btn1.setText(from);
				btn2.setText(to);
			}
		});
		// 选择始发地
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on each tap and replaces any earlier one held in
				// pvOptions.
				pvOptions = new OptionsPickerView(self);
				// The true flag links the city column to the selected province.
				pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
				pvOptions.setTitle("选择始发地");
				pvOptions.setCyclic(false, false, false);
				pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// 返回的分别是三个级别的选中位置
						// 选中的城市
						String address = AreaManager.getCity().get(options1).get(option2);
						from = address;
						btn1.setText(address);
					}
				});
				pvOptions.show();
			}
		});
		// 选择目的地
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pvOptions = new OptionsPickerView(self);
				pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
				pvOptions.setTitle("选择目的地");
				pvOptions.setCyclic(false, false, false);
				pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// 返回的分别是三个级别的选中位置

						String address = AreaManager.getCity().get(options1).get(option2);

						to = address;
						btn2.setText(address);
					}
				});
				pvOptions.show();
			}
		});
		// 点击cb1
		cb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-checks the tapped box even when the tap has just unchecked it, so the pair
				// acts like a radio group. If neither box is ever tapped, their layout states
				// decide feetype.
				cb1.setChecked(true);
				cb2.setChecked(false);
			}
		});
		// 点击cb2
		cb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb1.setChecked(false);
				cb2.setChecked(true);
			}
		});

		n3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CarChoose1Activity.class);
				// Request code 3. onActivityResult checks only the result code.
				startActivityForResult(intent, 3);
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAuthorize(self) && checkAuthStatus(self)) {
					try {
						// tv4 is filled only by onActivityResult, so an empty label means no car
						// has been chosen yet. Exceptions from LogisticsQuery, such as g_user
						// lacking userID or token, are only printed.
						if ("".equals(tv4.getText().toString())) {
							mSVProgressHUD.showErrorWithStatus("请先选择车型");
						} else {
							LogisticsQuery();
						}
					} catch (Exception e) {
						e.printStackTrace();
				}
				}
			}
		});
	}

	/**
	 * 执行物流询价
	 * @throws Exception
	 */
	public void LogisticsQuery() throws Exception {
		String version = AppUtils.getVersionName(self);
		// The token is not sent itself. Only the MD5 digest of this exact userid=…&token=… string
		// goes out, as mcode.
		String code = "userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
		String mcode = MD5.getMD5(code);
		// The HUD appears only after the user fields were read, so a throw above leaves nothing to
		// dismiss.
		mSVProgressHUD.showWithStatus("加载中");
		// false turns off the library's NoHttpResponseException workaround. 80 and 443 are the
		// HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));// 用户ID
		// Label text is URL-encoded as UTF-8 before being put into the params.
		params.put("from", URLEncoder.encode(btn1.getText().toString(), "utf-8"));// 出发地
		params.put("to", URLEncoder.encode(btn2.getText().toString(), "utf-8"));// 目的地
		params.put("carBrand", Car_bardName);// 汽车品牌
		params.put("carSeries", Car_seriesName);// 汽车系列
		params.put("carCategory", Car_categoryName);// 汽车型号
		// "1" when cb2 is checked, otherwise "0", including when neither box is checked.
		String feetype = "0";
		if (cb2.isChecked()) {
			feetype = "1";
		}
		params.put("feetype", feetype);// 保费类型
		params.put("version", version);
		params.put("mcode", mcode);
		client.post("https://api.carservice.example:7777/csi/logistics/getPricesearch.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String response = new String(responseBody);
					// The reply carries a code in c and, on failure, a message in d.
					final JSONObject json = new JSONObject(response);
					String c = json.getString("c");
					// Dismissed before branching, so every branch starts with no HUD showing.
					mSVProgressHUD.dismiss();
					if ("1".equals(c)) {
						// Waits 1000 ms, then passes the data object as a string extra named json.
						// If data is missing, a JSONException is printed and nothing opens.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									Intent intent = new Intent(self, LogisticsAddActivity.class);
									intent.putExtra("json", json.getJSONObject("data").toString());
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, 1000);
					} else {
						// 异常，服务器返回的异常
						String d = json.get("d").toString();
						if (c.equals("401")) {// 未验证
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							// Order: open login, delete the saved User.Config, clear g_user, then
							// popAll closes the activities that ActivityManager tracks.
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// Parse errors, or a missing c or d, only dismiss the HUD and show no message.
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network failures also only dismiss the HUD, leaving the user on this screen with
				// no message.
				mSVProgressHUD.dismiss();
			}
		});
	}

}
