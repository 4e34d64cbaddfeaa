/*
 * Screen for submitting a new vehicle transport request. onCreate binds the views and calls Init,
 * which wires the origin and destination pickers, two mutually exclusive checkboxes, the remark
 * dialog, the car selection screen and the submit button. The chosen car comes back through
 * inherited Car_* fields, which onActivityResult displays. LogisticsAdd then posts those fields
 * together with the form texts and the logged-in user's values from g_user. The server's reply
 * leads either to a success message followed by closing the screen, or to an error message.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.utils.AreaManager;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogisticsAddActivity extends BaseActivity {

	TextView btnleft, tvTitle, tvremark;
	RelativeLayout nav1, n1, n2, n3, n4, n5, n6, n33;
	ImageView iv1;
	CheckBox cb1, cb2;
	Button btnRight, btn1, btn2, item1, item2, item3, item33;
	SVProgressHUD mSVProgressHUD;
	OptionsPickerView pvOptions;
	TextView tv1, tv2, tv3, tv33, tv4, tv5, tv7, tv8;

	Activity self;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_add);
		SysApplication.getInstance().addActivity(this);
		self = this;
		// The HUD is created before Init, so the submit handler always has one to show.
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		n2 = (RelativeLayout) findViewById(R.id.n2);
		iv1 = (ImageView) findViewById(R.id.iv1);
		tv1 = (TextView) findViewById(R.id.tv1);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		tv2 = (TextView) findViewById(R.id.tv2);
		n3 = (RelativeLayout) findViewById(R.id.n3);

		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		item1 = (Button) findViewById(R.id.item1);

		n4 = (RelativeLayout) findViewById(R.id.n4);
		tv5 = (TextView) findViewById(R.id.tv5);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		cb2 = (CheckBox) findViewById(R.id.cb2);

		n33 = (RelativeLayout) findViewById(R.id.n33);
		tv33 = (TextView) findViewById(R.id.tv33);
		tvremark = (TextView) findViewById(R.id.tvremark);
		item33 = (Button) findViewById(R.id.item33);

		n5 = (RelativeLayout) findViewById(R.id.n5);
		tv7 = (TextView) findViewById(R.id.tv7);
		item2 = (Button) findViewById(R.id.item2);

		n6 = (RelativeLayout) findViewById(R.id.n6);
		tv8 = (TextView) findViewById(R.id.tv8);
		item3 = (Button) findViewById(R.id.item3);

		// Init runs last because every listener it sets up dereferences the views looked up above.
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
		// This checks resultCode, not requestCode, against 3. The car fields are inherited from
		// BaseActivity and must already hold the chosen car when this runs. The official quote
		// passes through ToWan before it is displayed.
		if (resultCode == 3) {
			String officialQuote = ToWan(Car_officialQuote);
			tv4.setText(Car_bardName + " " + Car_seriesName + "\n"
					+ Car_categoryName + "\n指导价：" + officialQuote + "（万元）");
		}
	}

	public void Init() {
		btnleft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				self.finish();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(self, LogisticsListActivity.class);
				startActivity(intent);
			}
		});
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new picker is built on every click and replaces the shared pvOptions field, so
				// the origin and destination pickers never share selection state.
				pvOptions = new OptionsPickerView<String>(self);
				// true links the second column to the first, so the cities offered depend on the
				// chosen province.
				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("选择始发地");
				pvOptions.setCyclic(false, false, false);

				// 监听确定选择按钮
				pvOptions
						.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int options1,
									int options2, int options3) {
								// 返回的分别是三个级别的选中位置
								String area = AreaManager.getCity()
										.get(options1).get(options2);
								// The city is looked up by province index options1 and city index
								// options2. options3 is ignored because only two columns are set.
								// Only the city name reaches tv1, which LogisticsAdd sends as
								// fromCity.
								tv1.setText(area);
							}
						});
				pvOptions.show();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pvOptions = new OptionsPickerView<String>(self);
				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("选择目的地");
				pvOptions.setCyclic(false, false, false);

				// 监听确定选择按钮
				pvOptions
						.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int options1,
									int options2, int options3) {
								// 返回的分别是三个级别的选中位置
								String area = AreaManager.getCity()
										.get(options1).get(options2);
								// Destination city; LogisticsAdd sends tv2 as toCity.
								tv2.setText(area);
							}
						});
				pvOptions.show();
			}
		});
		cb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Together with the cb2 listener this makes the boxes behave like radio buttons.
				// Tapping an already checked box keeps it checked, so once either is chosen
				// exactly one stays checked.
				cb1.setChecked(true);
				cb2.setChecked(false);
			}
		});
		cb2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cb1.setChecked(false);
				cb2.setChecked(true);
			}
		});

		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(self, CarChoose1Activity.class);
				// Request code 3; onActivityResult reacts to result code 3.
				startActivityForResult(intent, 3);

			}
		});
		item2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Exceptions while building the request, such as a key missing from g_user,
					// are only printed, and nothing is posted.
					LogisticsAdd();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		item33.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);
				// The dialog is prefilled with the current remark so that editing keeps the
				// earlier text.
				etText.setText(tvremark.getText().toString());

				AlertView alert = new AlertView("提示", "请输入留言", "取消", null,
						new String[] { "提交" }, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {// 点击事件回调方法
								// Position 0 is the single extra button, and only it copies the
								// text into tvremark, which LogisticsAdd submits trimmed. The
								// keyboard is closed whatever the choice.
								if (position == 0) {

									tvremark.setText(etText.getText());
								}
								closekb(etText);
							}
						});

				alert.setMarginBottom(130); // 提示框上下距边框的距离
				alert.addExtView(extView);
				alert.show();

			}
		});
		item3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials a fixed service number through the inherited MakeCall.
				MakeCall("4000000000");
			}
		});

	}

	public void LogisticsAdd() throws Exception {
		mSVProgressHUD.show();
		// false keeps the default SSL socket factory; 80 and 443 are the HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();

		params.put("factoryName", Car_factoryName);
		// getString throws JSONException if the stored user lacks a key, which stops LogisticsAdd
		// before the post.
		params.put("userAddress", g_user.getString("address"));
		params.put("carSeries", Car_seriesName);
		params.put("carCategory", Car_categoryName);

		String premiumsType = "0";
		// premiumsType is "1" only when cb2 is checked. Both boxes unchecked also yields "0".
		if (cb2.isChecked())
			premiumsType = "1";
		params.put("remark", tvremark.getText().toString().trim());
		params.put("premiumsType", premiumsType);
		params.put("contactPhone", g_user.getString("contactPhone"));
		params.put("officialPrice", Car_officialQuote);
		params.put("toCity", tv2.getText().toString());
		params.put("fromCity", tv1.getText().toString());
		params.put("carBrand", Car_bardName);
		// Every request orders exactly one car and sends empty interior and exterior colours.
		params.put("carCount", "1");
		params.put("innerColor", "");
		params.put("outColor", "");

		params.put("userName", g_user.getString("userName"));
		params.put("userID", g_user.getString("id"));
		params.put("token", g_user.getString("token"));

		// The reply is a JSON object with a code c and data d, and c equal to "1" means the order
		// was accepted.
		client.post("https://api.carlogistics.example/index.php?api=json&c=logistics&a=add", params,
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
							String str = new String(response);
							JSONObject obj = new JSONObject(str);
							String c = obj.getString("c");
							if ("1".equals(c)) {
								mSVProgressHUD
										.showSuccessWithStatus("提交成功，我们将安排物流专员与您联系");
								// Waits 1000 ms so the success message stays visible before the
								// screen closes.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										self.finish();
									}
								}, 1000);
							} else {
								// On any other code, d holds the message shown as the error.
								String d = obj.get("d").toString();
								mSVProgressHUD.showErrorWithStatus(d,
										SVProgressHUD.SVProgressHUDMaskType.Clear);
							}
						} catch (Exception e) {
							// A reply that is not valid JSON, or that lacks c or d, only hides the
							// HUD, with no message.
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable error) {
						// Network and HTTP errors likewise only hide the HUD.
						mSVProgressHUD.dismiss();
					}
				});

	}

}
