/*
 * Shows the details of one quote for a car. The car JSON arrives in the intent extra "car". Its id
 * and the user's credentials go into a signed POST to the price-info endpoint. On a "c" of "1",
 * the returned "data" object replaces the shared field data, and message 100 is posted to the
 * handler, whose showInfo fills the views. The call buttons and the action sheet read data and car
 * when tapped, so they work only after those have been filled.
 */
package com.solbenix.cshcar.fc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.RectangleView;
import com.solbenix.cshcar.ReportActivity;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.utils.common.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FCQuotedDetailActivity extends BaseActivity {
	/**
	 * Kept so the anonymous listeners and callbacks below can pass the activity as a context.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;

	RelativeLayout nav1;
	TextView tvTitle;
	TextView btnleft;
	LinearLayout btnRight;

	/**
	 * Parsed in initView; its "id" keys the price request and the car bookmark, and its "userID"
	 * keys the merchant bookmark.
	 */
	JSONObject car;

	RectangleView userHead;
	TextView userName;
	ImageView icon_check;
	ImageView icon_vip;
	ImageView icon_4s;
	TextView userAddress;
	RatingBar room_ratingbar;
	TextView tvstatus;
	TextView tvCarTitle;
	TextView tvCar_type;
	TextView tv_status;
	TextView tv7;
	TextView tv_car_source_address;
	RadioGroup radioGroup;
	RadioButton rb_fa1, rb_fa2;
	RadioGroup radioGroup2;
	RadioButton rb_fy1, rb_fy2;

	TextView etfavorableMoney;
	TextView tv_guidance;
	TextView tv_bare_the_prices;
	TextView tv_cars_time;
	TextView tvexpTime;
	TextView tv_shipment;
	TextView tv_remark;
	LinearLayout btn1;
	LinearLayout btn2;

	JSONObject info = new JSONObject();

	/**
	 * Starts empty and is replaced as a whole by a successful response; until then getString on it
	 * throws JSONException, which the call buttons catch and print.
	 */
	JSONObject data = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fc_quoted_detail);

		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		// initView must run first: it assigns the view fields that initEvent dereferences, and it
		// also starts the network request.
		initView();
		initEvent();
	}

	private void initView() {
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		userHead = (RectangleView) findViewById(R.id.userHead);
		userName = (TextView) findViewById(R.id.userName);
		icon_check = (ImageView) findViewById(R.id.icon_check);
		icon_vip = (ImageView) findViewById(R.id.icon_vip);
		icon_4s = (ImageView) findViewById(R.id.icon_4s);
		userAddress = (TextView) findViewById(R.id.userAddress);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		tvstatus = (TextView) findViewById(R.id.tvstatus);
		tvCarTitle = (TextView) findViewById(R.id.tvCarTitle);
		tvCar_type = (TextView) findViewById(R.id.tvCar_type);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv_car_source_address = (TextView) findViewById(R.id.tv_car_source_address);
		// favorable
		etfavorableMoney = (TextView) findViewById(R.id.etfavorableMoney);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);
		tv_bare_the_prices = (TextView) findViewById(R.id.tv_bare_the_prices);
		tv_cars_time = (TextView) findViewById(R.id.tv5);
		tvexpTime = (TextView) findViewById(R.id.tvexpTime);
		tv_shipment = (TextView) findViewById(R.id.tv_shipment);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn2 = (LinearLayout) findViewById(R.id.btn2);
		radioGroup = (RadioGroup) findViewById(R.id.rb_title);
		rb_fa1 = (RadioButton) findViewById(R.id.rb_fa1);
		rb_fa2 = (RadioButton) findViewById(R.id.rb_fa2);

		radioGroup2 = (RadioGroup) findViewById(R.id.rb_title2);
		rb_fy1 = (RadioButton) findViewById(R.id.rb_fy1);
		rb_fy2 = (RadioButton) findViewById(R.id.rb_fy2);

		// Enables every direct child of both groups.
		enableRadioGroup(radioGroup);
		enableRadioGroup(radioGroup2);

		try {
			// A missing or malformed extra throws here; the catch leaves car null, and no request
			// is sent.
			car = new JSONObject(getIntent().getStringExtra("car"));
			FCQuotedList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The action-sheet items are matched by index 0 to 3 in onItemClick below.
				new AlertView("请选择", null, "取消", null, new String[] { "收藏车辆",
						"收藏商家", "客服核实", "举报" }, self, AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, final int position) {
								if (position == 0) {
									try {
										// Both the authorization check and the auth-status check
										// must pass; otherwise the tap does nothing more.
										if (!checkAuthorize(self)
												|| !checkAuthStatus(self))
											return;
										// Bookmark type "1" is keyed by the car record's id.
										addCollect(self, "1",
												car.getString("id"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								if (position == 1) {
									try {
										if (!checkAuthorize(self)
												|| !checkAuthStatus(self))
											return;
										// Bookmark type "3" is keyed by the car record's userID
										// rather than by its id.
										addCollect(self, "3",
												car.getString("userID"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (position == 2) {
									MakeCall("4000000000");
								}
								if (position == 3) {
									Intent intent = new Intent(self,
											ReportActivity.class);
									startActivity(intent);
								}
							}
						}).show();
			}
		});

		// btn1 and btn2 dial the same "userConnectPhone"; showInfo makes exactly one of them
		// visible when the data has a userName.
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MakeCall(data.getString("userConnectPhone").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MakeCall(data.getString("userConnectPhone").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The mcode sent with the request is the MD5 of "userid=<userID>&id=<car id>&token=<token>".
	 * For example, userID 12, id 34 and token t give "userid=12&id=34&token=t" before hashing.
	 */
	public void FCQuotedList() throws JSONException {
		String version = AppUtils.getVersionName(self);
		String md5c = "userid=" + g_user.getString("userID") + "&id="
				+ car.getString("id") + "&token="
				+ g_user.getString("token");
		String mcode = MD5.getMD5(md5c);

		// In the loopj constructor these arguments mean: no SSL socket-factory fix, HTTP port 80,
		// HTTPS port 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		}
		params.put("id", car.getString("id"));
		params.put("version", version);
		params.add("mcode", mcode);
		client.post("https://api.example:7777/csi/find/getPriceinfo2.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// The body is decoded with the platform's default charset.
							String result = new String(responseBody);
							JSONObject object = new JSONObject(result);
							String c = object.getString("c");

							// A "c" of "1" marks success; any other value puts the server's "d"
							// text in an error HUD.
							if ("1".equals(c)) {

								// getString yields JSON text whether "data" is a nested object or
								// a string holding JSON, so re-parsing it works in both cases.
								JSONObject d = new JSONObject(
										object.getString("data"));

								data = d;
								// Rendering goes through the handler's message 100 rather than
								// calling showInfo directly.
								handler.sendEmptyMessage(100);
							} else {
								String d = object.get("d").toString();
								mSVProgressHUD
										.showErrorWithStatus(
												d,
												SVProgressHUD.SVProgressHUDMaskType.Clear);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored, so the views keep their layout defaults.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onRetry(int retryNo) {

					}
				});
	}

	/**
	 * Copies fields from data into the views. Most fields are guarded by isNull, but carNumber,
	 * carBrand, carSeries and carCategory are read directly. The first exception of any kind ends
	 * the method through the empty catch, so every field after it stays unset.
	 */
	public void showInfo() {
		try {
			if (!data.isNull("userHeadUrl")) {

				ImageLoader.getInstance().displayImage(
						data.getString("userHeadUrl"), userHead,
						ImageLoderLogic.head_options);
			}
			// The name and the position are joined with one space: "A" and "B" give "A B". With no
			// position, only the name is shown.
			if (!data.isNull("userName") && !data.isNull("position")) {
				userName.setText(data.getString("userName") + " "
						+ data.getString("position"));
			} else if (!data.isNull("userName")) {
				userName.setText(data.getString("userName"));
			}
			if (!data.isNull("businessName"))
				userAddress.setText(data.getString("businessName"));

			String quoteUserBusinessNature = "";

			if (!data.isNull("quoteUserBusinessNature")) {
				quoteUserBusinessNature = data.getString("quoteUserBusinessNature");
			}
			String userIsVip = "";
			if (!data.isNull("userIsVip")) {
				userIsVip = data.getString("userIsVip");
			}
			String userIsAuthenticate = "";
			if (!data.isNull("userIsAuthenticate")) {
				userIsAuthenticate = data.getString("userIsAuthenticate");
			}
			// If the logged-in account equals the quote's userName, btn1 is shown; otherwise btn2
			// is shown. If userName is absent, both keep their current visibility.
			if (!data.isNull("userName")) {
				if (g_user.getString("userAccount").equals(
						data.getString("userName"))) {
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.GONE);
				} else {
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.VISIBLE);
				}
			}
			// 1 认证 2vip 3 4s
			if ("1".equals(userIsAuthenticate)) {
				icon_check.setVisibility(View.VISIBLE);
			} else {
				icon_check.setVisibility(View.GONE);
			}
			if ("1".equals(userIsVip)) {
				icon_vip.setVisibility(View.VISIBLE);
			} else {
				icon_vip.setVisibility(View.GONE);
			}
			// The match ignores case, so any value containing "4s" or "4S" shows the icon.
			if (quoteUserBusinessNature != null
					&& quoteUserBusinessNature.toLowerCase().contains("4s")) {
				icon_4s.setVisibility(View.VISIBLE);
			} else {
				icon_4s.setVisibility(View.GONE);
			}
			// 信誉星级
			if (!data.isNull("userCredibility")) {
				String credibility = data.getString("userCredibility");
				room_ratingbar.setNumStars(5);
				room_ratingbar.setRating(Float.parseFloat(credibility) / 2);
				room_ratingbar.setStepSize(0.5f);
			}

			tvstatus.setText(data.getString("carNumber"));
			// When isHave accepts the brand and series, only the series is shown; otherwise brand
			// and series are concatenated with no separator.
			if (isHave(data.getString("carBrand"), data.getString("carSeries"))) {
				tvCarTitle.setText(data.getString("carSeries"));
			} else {
				tvCarTitle.setText(data.getString("carBrand")
						+ data.getString("carSeries"));
			}
			tvCar_type.setText(data.getString("carCategory"));

			if (!data.isNull("quotePassedNumbers")) {

				// A count of "0" selects the first label; any other value selects the second.
				if (data.getString("quotePassedNumbers").equals("0"))
					tv_status.setText("待报价");
				else

					tv_status.setText("报价中");
			}
			if (!data.isNull("validityTime")) {
				tv7.setText("倒计时:"
						+ Countdown(getNow(), data.getString("validityTime")));

			}
			if (!data.isNull("destination")) {

				tv_car_source_address.setText(data.getString("destination"));
			}
			// A value of -1 stands for an absent key; it falls into the else branches below.
			int favorableIsDown = -1;
			if (!data.isNull("favorableIsDown")) {
				favorableIsDown = data.getInt("favorableIsDown");
			}
			int favorableType = -1;
			if (!data.isNull("favorableType")) {
				favorableType = data.getInt("favorableType");
			}
			String favorableMoney = "";
			if (!data.isNull("favorableMoney")) {
				favorableMoney = data.getString("favorableMoney");
			}
			if (!data.isNull("favorableDot")) {
				data.getString("favorableDot");
			}
			// These calls use View.setSelected, which changes the selected state of the buttons,
			// not the RadioGroup's checked item. With isDown 1: type 1 selects rb_fa2 and rb_fy2,
			// and any other type selects rb_fa1 and rb_fy1. With isDown not 1: type 1 selects
			// rb_fa1 and rb_fy2, and any other type selects only rb_fy1.
			if (favorableIsDown == 1) {
				if (favorableType == 1) {
					rb_fa1.setSelected(false);
					rb_fa2.setSelected(true);
					rb_fy2.setSelected(true);
				} else {
					rb_fa1.setSelected(true);
					rb_fa2.setSelected(false);
					rb_fy1.setSelected(true);
				}
			} else {

				if (favorableType == 1) {
					rb_fa1.setSelected(true);
					rb_fy1.setSelected(false);
					rb_fy2.setSelected(true);
				} else {
					rb_fa1.setSelected(false);
					rb_fy1.setSelected(true);
					rb_fy2.setSelected(false);
				}
			}
			etfavorableMoney.setText(favorableMoney);
			if (!data.isNull("officialPrice")) {
				tv_guidance.setText(data.getString("officialPrice"));
			}
			if (!data.isNull("quotePrice")) {
				tv_bare_the_prices.setText(data.getString("quotePrice"));
			}
			if (!data.isNull("takeTime")) {
				tv_cars_time.setText(data.getString("takeTime"));
			}
			if (!data.isNull("validityTime")) {
				tvexpTime.setText(data.getString("validityTime"));
			}
			if (!data.isNull("quoteFreightCost")) {
				tv_shipment.setText(data.getString("quoteFreightCost"));
			}
			if (!data.isNull("remark")) {
				tv_remark.setText(data.getString("remark"));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Only message 100 is handled; any other what value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 100:
				showInfo();
				break;
			}
		}
	};

	/**
	 * Enables each direct child of the group; nested descendants are not visited.
	 */
	public void enableRadioGroup(RadioGroup testRadioGroup) {
		int count = testRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = testRadioGroup.getChildAt(i);
			view.setEnabled(true);
		}

	}
}
