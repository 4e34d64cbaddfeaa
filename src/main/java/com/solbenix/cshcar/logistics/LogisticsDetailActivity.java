/*
 * Shows one logistics order's details and lets the user request a change to it. onCreate binds the
 * views, then initEntve wires the buttons and reads the "logcID" extra to start the load. The
 * load's reply is stored in the data field and rendered by showinfo. The change button reads the
 * order id back from that same field, so it only has a usable id once the load has succeeded. Both
 * requests sign with an MD5 of the user id and token, and a "401" code clears the saved login and
 * opens LoginActivity.
 */
package com.solbenix.cshcar.logistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogisticsDetailActivity extends BaseActivity {
	Activity self;
	SVProgressHUD mSVProgressHUD;
	TextView btnleft;
	private TextView tv_money;
	private TextView tv_from_city;
	private TextView tv_to_city;
	private TextView tvNo;
	private TextView tv_time;
	private TextView tv_stats;
	private TextView tv_feetype;
	private TextView tvcarSeries;
	private TextView tv_guidance;
	private TextView tv_car_quantity;
	private TextView tv_car_total_price;
	private TextView tv_start_time;
	private TextView tv_get_address;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_receive_name;
	private TextView tv_receive_phone;
	private TextView tv_identification_number;
	private TextView tv_vehicle_inspection_place;
	private TextView tv_remark;

	/**
	 * Starts as an empty object and is replaced by the parsed "data" of a successful load;
	 * getChangeorder reads its "id", which throws while the object is still empty.
	 */
	JSONObject data = new JSONObject();

	private LinearLayout btn1;
	private LinearLayout btn2;
	
	private Button iv_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initEntve attaches listeners to them.
		setContentView(R.layout.logistics_detail);
		self = this;
		mSVProgressHUD = initHUD(self);
		initView();
		initEntve();

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		btnleft = (TextView) findViewById(R.id.btn_left);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_from_city = (TextView) findViewById(R.id.tv_from_city);
		iv_btn = (Button) findViewById(R.id.iv_btn);
		tv_to_city = (TextView) findViewById(R.id.tv_to_city);
		tvNo = (TextView) findViewById(R.id.tvNo);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_stats = (TextView) findViewById(R.id.tv_stats);
		tv_feetype = (TextView) findViewById(R.id.tv_feetype);
		tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);
		tv_car_quantity = (TextView) findViewById(R.id.tv_car_quantity);
		tv_car_total_price = (TextView) findViewById(R.id.tv_car_total_price);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_get_address = (TextView) findViewById(R.id.tv_get_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
		tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
		tv_identification_number = (TextView) findViewById(R.id.tv_identification_number);
		tv_vehicle_inspection_place = (TextView) findViewById(R.id.tv_vehicle_inspection_place);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn2 = (LinearLayout) findViewById(R.id.btn2);

	}

	public void initEntve() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeCall("4001234567");
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getChangeorder shows the HUD before reading the order id, so if the order has
				// not loaded, the resulting exception lands here and the HUD must be dismissed.
				try {
					getChangeorder();
				} catch (Exception e) {
					mSVProgressHUD.dismiss();
					e.printStackTrace();
				}
			}
		});

		// A missing extras bundle, or a failure while building the request such as a null g_user,
		// is swallowed here and the screen stays as laid out. A missing "logcID" key falls back to
		// an empty id, and the request is still sent.
		try {
			String logcID = getIntent().getExtras().getString("logcID", "");
			logistics(logcID);
		} catch (Exception e) {
		}

	}

	/**
	 * Copies fields of the order JSON into the views. Absent or JSON-null keys leave the view as
	 * it was. Any exception, such as a non-numeric "fee" or "num", ends the method silently and
	 * leaves the later views unfilled.
	 */
	public void showinfo(JSONObject data) {
		try {
			if (!data.isNull("from")) {
				tv_from_city.setText(data.getString("from"));
			}
			if (!data.isNull("to")) {
				tv_to_city.setText(data.getString("to"));
			}
			if (!data.isNull("orderno")) {
				tvNo.setText("单号: " + data.getString("orderno"));
			}
			if (!data.isNull("createDate")) {
				tv_time.setText(data.getString("createDate"));
			}
			
			// A missing status counts as 0. Only -1, 0 and 1 set the label, and -1 and 1 also
			// recolor it; any other value leaves the label unchanged.
			int status = 0;
			if (!data.isNull("status")) {
				status = data.getInt("status");
			}
			if (status == -1) {
				tv_stats.setText("已取消");
				tv_stats.setTextColor(Hex2RGB("cc41acff"));
			} else if (status == 0) {
				tv_stats.setText("未受理");
			}else if (status == 1) {
				tv_stats.setText("已受理");
				tv_stats.setTextColor(Hex2RGB("cc41acff"));
			}
			if (!data.isNull("fee")) {
				tv_money.setText("￥" + data.getInt("fee"));
			}
			int feetype = 0;
			if (!data.isNull("feetype")) {
				// optInt yields 0 for a non-numeric value, so anything other than 1 shows the
				// basic premium label.
				feetype = data.optInt("feetype");
			}
			String feetypeStr = "基础保费";
			if (feetype == 1) {
				feetypeStr = "全额保费";
			}
			tv_feetype.setText(feetypeStr);

			String carBrand = "";
			if (!data.isNull("carBrand")) {
				carBrand = data.get("carBrand").toString();
			}
			String carSeries = "";
			if (!data.isNull("carSeries")) {
					carSeries = data.get("carSeries").toString();
			}
			String carCategory = "";
			if (!data.isNull("carCategory")) {
					carCategory = data.get("carCategory").toString();
			}
					
		    // When isHave returns true the brand is left out and only series plus category are
		    // shown. Otherwise all three are joined; for example, brand "A", series "B" and
		    // category "C" give "ABC".
		    if (isHave(carBrand,carSeries)) {
		    	tvcarSeries.setText(carSeries+carCategory);
			} else {
				tvcarSeries.setText(carBrand+carSeries+carCategory);
			}

			if (!data.isNull("officialPrice")) {
				tv_guidance.setText(ToWan(data.getString("officialPrice")) + "（万元）");
			}
			if (!data.isNull("num")) {
				tv_car_quantity.setText(data.getInt("num") + "台");
			}
			if (!data.isNull("totalPrice")) {
				tv_car_total_price.setText(ToWan(data.getString("totalPrice")) + "（万元）");
			}
			if (!data.isNull("stime")) {
				tv_start_time.setText(data.getString("stime"));
			}
			if (!data.isNull("fromAddress")) {
				tv_get_address.setText(data.getString("fromAddress"));
			}
			if (!data.isNull("fromName")) {
				tv_name.setText(data.getString("fromName"));
			}
			if (!data.isNull("fromPhone")) {
				tv_phone.setText(data.getString("fromPhone"));
			}
			if (!data.isNull("toName")) {
				tv_receive_name.setText(data.getString("toName"));
			}
			if (!data.isNull("toPhone")) {
				tv_receive_phone.setText(data.getString("toPhone"));
			}
			if (!data.isNull("card")) {
				tv_identification_number.setText(data.getString("card"));
			}
			
			if (!data.isNull("parts")) {
				tv_vehicle_inspection_place.setText(data.getString("parts"));
			}
			if (!data.isNull("remark")) {
				tv_remark.setText(data.getString("remark"));
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Posts the order id with the user id, app version and signature, then fills the screen from
	 * the reply. g_user is read before the HUD is shown, so a missing user throws to the caller
	 * with no HUD left up.
	 */
	public void logistics(String logcID) throws Exception {
		String versionNow = AppUtils.getVersionName(self);
		String md5 = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		mSVProgressHUD.showWithStatus("加载中");
		// false leaves the library's NoHttpResponseException workaround off; 80 and 443 are the
		// HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("id", logcID);
		params.put("userID", g_user.getString("userID"));
		params.put("version", versionNow);
		params.put("mcode", md5);
		client.post("https://api.service.example:7777/csi/logistics/getOrderinfo.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					mSVProgressHUD.dismiss();
					String str = new String(responseBody);
					JSONObject json = new JSONObject(str);
					String c = json.getString("c");
					// Code "1" means success. The "data" value is read as a string and parsed
					// again, which accepts either a nested object or JSON text.
					if ("1".equals(c)) {
						data = new JSONObject(json.getString("data"));
						showinfo(data);
					} else {
						// Any other code must carry a message "d"; if "d" is missing, get throws
						// and the catch only dismisses the HUD.
						String d = json.get("d").toString();
						// A "401" code ends the session: after showing the message, it opens
						// LoginActivity, deletes the saved "User.Config" file, clears the shared
						// g_user and calls ActivityManager.popAll.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							BaseActivity.g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statuCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure only clears the HUD, with no message shown.
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	/**
	 * Sends a change request for the loaded order with confirm set to "0". On success it shows "d"
	 * as a success message and closes the screen; error handling matches logistics.
	 */
	private void getChangeorder() throws Exception {
		String versionNow = AppUtils.getVersionName(self);
		String md5 = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("id", data.getString("id"));
		params.put("userID", g_user.getString("userID"));
		params.put("confirm", "0");
		params.put("version", versionNow);
		params.put("mcode", md5);
		client.post("https://api.service.example:7777/csi/logistics/getChangeorder.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					mSVProgressHUD.dismiss();
					String str = new String(responseBody);
					JSONObject json = new JSONObject(str);
					String c = json.getString("c");
					if ("1".equals(c)) {
						String d = json.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						// Delaying finish by 1000 ms keeps the success message visible for a
						// second before the activity closes.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								self.finish();
							}
						}, 1000);
					} else {
						String d = json.get("d").toString();
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							BaseActivity.g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statuCode, Header[] headers, byte[] responseBody, Throwable error) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}

}
