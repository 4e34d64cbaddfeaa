/*
 * Collects the details of a car inquiry (model, colors, plate region, stock status, quote purpose,
 * validity, phone-hiding flag, remark) and posts it to the server. onCreate binds the views and
 * then calls Init, which gives each row a picker, an input dialog or a child activity. The car and
 * color screens report back only through result codes 3 and 6, and their values are then read from
 * Car_* fields inherited from BaseActivity, not from the returned Intent. The right button checks
 * those fields and the address in a fixed order and then calls CarAdd. On success, CarAdd sets the
 * fc_is_refresh flag and closes the screen one second later.
 */
package com.solbenix.cshcar.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.OutColorActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.zcw.togglebutton.ToggleButton;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class FCAddActivity extends BaseActivity {

	/**
	 * Holds this activity so the anonymous listeners below can pass it as a Context.
	 */
	Activity self;

	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;

	RelativeLayout n1;

	RelativeLayout n2;
	RelativeLayout n3;
	TextView tvcarSeries;

	RelativeLayout n4;
	TextView tvselColor;

	RelativeLayout n5;
	TextView tvsellAddress;

	RelativeLayout n10;

	RelativeLayout n11;
	TextView tvStatus;

	RelativeLayout n12;
	TextView tvtakeTime;

	RelativeLayout n13;
	TextView tvexpTime;

	RelativeLayout n16;
	ToggleButton tvhaveAccessories;

	TextView tv_guidance;

	RelativeLayout n18;
	TextView tvaccessoriesDescrption;

	RelativeLayout n19;
	TextView tvremark;

	RelativeLayout n21;

	SVProgressHUD mSVProgressHUD;

	/**
	 * CarAdd sends carStatus "1" only when the label equals the first entry; any other text,
	 * including an untouched label, sends "0".
	 */
	String[] Status = { "现货", "期货" };
	/**
	 * CarAdd strips the 天 suffix, so choosing "30天" sends validityTime "30".
	 */
	String[] expTime = { "1天", "3天", "7天", "30天" };
	/**
	 * Picking entry i sets quoteStatus to i+1, so the second entry sends "2".
	 */
	String[] takeTime = { "客户问车，说个行情", "准户比价，拿出诚意" };
	/**
	 * Sent as is when the quote-purpose row is never picked.
	 */
	String quoteStatus = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fcadd);
		SysApplication.getInstance().addActivity(this);
		self = this;
		// Created before Init because every listener and CarAdd show messages through it.
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		n2 = (RelativeLayout) findViewById(R.id.n2);
		n3 = (RelativeLayout) findViewById(R.id.n3);
		tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
		n4 = (RelativeLayout) findViewById(R.id.n4);
		tvselColor = (TextView) findViewById(R.id.tvselColor);
		n5 = (RelativeLayout) findViewById(R.id.n5);
		tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
		n10 = (RelativeLayout) findViewById(R.id.n10);
		n11 = (RelativeLayout) findViewById(R.id.n11);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		n12 = (RelativeLayout) findViewById(R.id.n12);
		tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
		n13 = (RelativeLayout) findViewById(R.id.n13);
		tvexpTime = (TextView) findViewById(R.id.tvexpTime);
		n16 = (RelativeLayout) findViewById(R.id.n16);
		tvhaveAccessories = (ToggleButton) findViewById(R.id.tvhaveAccessories);
		n18 = (RelativeLayout) findViewById(R.id.n18);
		tvaccessoriesDescrption = (TextView) findViewById(R.id.tvaccessoriesDescrption);
		n19 = (RelativeLayout) findViewById(R.id.n19);
		tvremark = (TextView) findViewById(R.id.tvremark);

		// 官方指导价
		n21 = (RelativeLayout) findViewById(R.id.n21);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);

		// Must run after all the findViewById calls above, since the listeners attach to these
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
		// Only resultCode is tested and the data Intent is ignored; car details come from the
		// inherited Car_* fields that the chooser flow fills.
		if (resultCode == 3) {
			// The color label is cleared in both branches, so changing the car always forces the
			// color to be picked again.
			if ("".equals(Car_seriesName)) {
				tvcarSeries.setText("");
				tvselColor.setText("");
			} else {
				String officialQuote = ToWan(Car_officialQuote);
				tvcarSeries.setText(Car_seriesName + " " + Car_categoryName);
				tv_guidance.setText(officialQuote + "（万元）");
				tvselColor.setText("");

				// Car_officialQuote must be integer text here or parseInt throws. A quote of 0
				// enables the guidance label so the user can type a price; any other value locks
				// it.
				int quote = Integer.parseInt(Car_officialQuote);
				if (quote == 0)
					tv_guidance.setEnabled(true);
				else
					tv_guidance.setEnabled(false);
			}
		}
		// The label is stored as "outer/inner"; CarAdd later splits it on "/".
		if (resultCode == 6) {
			if ("".equals(Car_outColor)) {
				tvselColor.setText("");
			} else {
				tvselColor.setText(Car_outColor + "/" + Car_innerColor);
			}
		}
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
				// Either authorization check failing returns silently, before the double-click
				// guard.
				if (!(checkAuthorize(self) && checkAuthStatus(self))) {
					return;
				}
				try {
					// Taps that Utils reports as fast double clicks are dropped without any
					// message.
					if (!Utils.isFastDoubleClick()) {
						// Rules are checked in order and only the first failure is shown. For
						// example, a quote of "1500" passes the empty check but fails the 2000
						// minimum. Exceptions, such as parseInt on bad text or errors thrown by
						// CarAdd, are only printed.
						if ("".equals(Car_seriesName)) {
							mSVProgressHUD.showErrorWithStatus("请先选择车型");
						} else if ("".equals(Car_categoryName)) {
							mSVProgressHUD.showErrorWithStatus("请填写具体车型");
						} else if ("".equals(Car_outColor)) {
							mSVProgressHUD.showErrorWithStatus("请先选择外观／内饰");
						} else if ("".equals(Car_officialQuote)) {
							mSVProgressHUD.showErrorWithStatus("请输入指导价");
						} else if (Integer.parseInt(Car_officialQuote) < 2000) {
							mSVProgressHUD.showErrorWithStatus("指导价不能小于2000");
						} else if ("".equals(tvsellAddress.getText().toString())) {
							mSVProgressHUD.showErrorWithStatus("请输选择上牌地址");
						} else {
							CarAdd();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		tvcarSeries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CarChoose1Activity.class);
				startActivityForResult(intent, 3);
			}
		});

		tvselColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Colors can only be chosen once a series ID exists.
				if ("".equals(Car_seriesID)) {
					mSVProgressHUD.showErrorWithStatus("请先选择车型");
					return;
				}

				Intent intent = new Intent(self, OutColorActivity.class);
				startActivityForResult(intent, 6);
			}
		});

		tv_guidance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入指导价(元)";
				// Restricting input to digits keeps Car_officialQuote parseable by the
				// minimum-price check in the submit handler.
				etText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

				AlertView alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Position 0 is the single 提交 button; any other position leaves the quote
						// unchanged, and the keyboard is closed either way.
						if (position == 0) {
							Car_officialQuote = etText.getText().toString();
							// The raw yuan text is stored, while the label shows the ToWan form of
							// the same text.
							tv_guidance.setText(String.format("¥%s 万元", ToWan(etText.getText().toString())));
						}
						closekb(etText);
					}

				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();

			}
		});

		tvsellAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionsPickerView pvOptions = new OptionsPickerView<String>(self);
				// The city list is indexed by province first, so the second wheel depends on the
				// first; the third wheel is unused.
				pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
				pvOptions.setTitle("上牌地址");
				pvOptions.setCyclic(false, false, false);
				pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// With options1=0 and option2=2, the text is province 0's name, a space,
						// then the third city of province 0.
						String area = AreaManager.getProvince().get(options1) + " " + AreaManager.getCity().get(options1).get(option2);
						tvsellAddress.setText(area);
					}
				});
				pvOptions.show();
			}
		});

		n11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertView("请选择", null, "取消", null, Status, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// -1 is skipped; any other position indexes Status directly.
						if (position != -1)
							tvStatus.setText(Status[position]);
					}
				}).show();
			}

		});

		n12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new AlertView("请选择", null, "取消", null, takeTime, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != -1) {
							// Stored 1-based, so the first entry gives "1", matching the default.
							quoteStatus = String.valueOf((position + 1));
							tvtakeTime.setText(takeTime[position]);
						}
					}
				}).show();
			}

		});

		n13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertView("请选择", null, "取消", null, expTime, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Only the label changes; CarAdd parses the number back out of this text.
						if (position != -1)
							tvexpTime.setText(expTime[position]);
					}
				}).show();
			}

		});

		tvaccessoriesDescrption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String cnt = tvaccessoriesDescrption.getText().toString();
				// The dialog is pre-filled so editing continues from the current description.
				etText.setText(cnt);
				AlertView alert = new AlertView("提示", "请输入配置描述", "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							// Only the label is updated; CarAdd does not send this field.
							tvaccessoriesDescrption.setText(etText.getText());
						}
						closekb(etText);
					}

				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		tvremark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String cnt = tvremark.getText().toString();
				// Pre-filled with the current remark so it can be edited rather than retyped.
				etText.setText(cnt);
				AlertView alert = new AlertView("提示", "请输入备注", "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							// This label is sent as remark without URL encoding.
							tvremark.setText(etText.getText());
						}
						closekb(etText);
					}

				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

	}

	// 发布询价

	public void CarAdd() throws Exception {
		// Runs only after the submit checks, which ensure a series, a category, a color label
		// containing "/" and an address.
		String AppVersion = AppUtils.getVersionName(self);
		// mcode is the MD5 of "userid=<id>&token=<token>" taken from g_user.
		String Msign = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		String tv_Status = "";
		if (tvStatus.getText().toString().equals("现货"))
			tv_Status = "1";
		else
			tv_Status = "0";
		mSVProgressHUD.show();
		// Uses ports 80 and 443 with the library's default SSL handling, since the first flag is
		// false.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		// Brand, series, category and address are URL-encoded as UTF-8 before being added; colors,
		// status, remark and version are not.
		params.put("carBrand", URLEncoder.encode(Car_bardName, "utf-8"));
		params.put("carSeries", URLEncoder.encode(Car_seriesName, "utf-8"));
		params.put("carCategory", URLEncoder.encode(Car_categoryName, "utf-8"));
		// An "outer/inner" label gives outColor=C[0] and innerColor=C[1].
		String[] C = tvselColor.getText().toString().split("/");
		params.put("outColor", C[0]);
		params.put("innerColor", C[1]);
		params.put("sellAddress", URLEncoder.encode(tvsellAddress.getText().toString(), "utf-8"));
		params.put("carStatus", tv_Status);
		params.put("quoteStatus", quoteStatus);
		// Both 天 and 小时 are removed, so "7天" becomes "7"; an untouched label sends an empty
		// string.
		params.put("validityTime", tvexpTime.getText().toString().replace("天", "").replace("小时", ""));
		// The toggle in row n16 decides whether the phone number is hidden: "1" when on, "0" when
		// off.
		params.put("hidePhoneNumber", tvhaveAccessories.isOn() ? "1" : "0");
		params.put("remark", tvremark.getText().toString());
		params.put("version", AppVersion);
		// mcode goes in with add rather than put, alongside the other fields.
		params.add("mcode", Msign);
		client.post("https://api.example:7777/csi/find/postFind2.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					String str = new String(responseBody);
					JSONObject json = new JSONObject(str);
					String c = json.getString("c");
					// Code "1" means success; the message in d is shown, and the one-second delay
					// keeps it visible before the screen closes.
					if ("1".equals(c)) {
						String d = json.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						int time = 1000;
						Handler handler = new Handler();
						// 延迟执行,退出本页面
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Setting this preference before finishing signals that the
								// inquiry list should be reloaded.
								SpConfig.getInstance().putBool("fc_is_refresh", true);
								self.finish();
							}
						}, time);
					} else {
						String d = json.get("d").toString();
						// Code 401 shows the message, opens login, deletes User.Config, nulls
						// g_user and pops every tracked activity.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}

				} catch (Exception ex) {
					// A body that is not JSON, or lacks c or d, only dismisses the HUD without a
					// message.
					mSVProgressHUD.dismiss();
				}

			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error) {

				// Network or HTTP failures also dismiss the HUD without a message, so the user can
				// submit again.
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}

		});

	}

}
