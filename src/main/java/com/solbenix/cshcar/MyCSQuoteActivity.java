/*
 * Shows the signed-in user's own quotes as a paged list with pull-to-refresh and two levels of
 * filter. The top radio group (bun or bun2) picks the endpoint, getMyPricelist3 or
 * getMyPricelist2. The head group (rb_all through rb_over) picks the quoteStatus code sent with
 * it. Selection changes and pulls call searchDataWithFS, which posts the user ID, status, page and
 * an MD5 check value, then appends the returned rows to fsList behind QuotedAdapter. Handlers
 * share state only through the buttons' selected flags and fspageNumber. Tapping a row opens one
 * of two detail screens, depending on the top selection.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.bs.BSQuotedAddActivity;
import com.solbenix.cshcar.fc.FCQuotedDetailActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List state lives in fields of the Activity, not in the adapter, so every handler below reads and
 * resets the same fsList and fspageNumber.
 */
public class MyCSQuoteActivity extends BaseActivity {

	/**
	 * Created once in onCreate; each request shows it, and both response callbacks dismiss it.
	 */
	SVProgressHUD mSVProgressHUD;
	Activity self;
	QuotedAdapter fsAdapter;
	/**
	 * One-based page index sent as pageindex. Tab changes, rb_all and pull-down reset it to 1;
	 * pull-up increments it; an empty response steps it back.
	 */
	int fspageNumber = 1;
	/**
	 * Passed to QuotedAdapter at construction. Responses append to it and then notify the adapter,
	 * and row clicks index into it.
	 */
	List<JSONObject> fsList = new ArrayList<JSONObject>();
	String fsfindArray = null;
	String fsKeyWord = "";
	RelativeLayout nav1;
	TextView btnleft, tvTitle;
	Button btnRight;
	PullToRefreshListView lv_fs;
	RadioGroup radioGroup;
	/**
	 * Their selected flags, not their checked state, record which list type is active: bun selects
	 * getMyPricelist3 and bun2 selects getMyPricelist2.
	 */
	RadioButton bun, bun2;
	private RadioGroup rg_head;
	private RadioButton rb_all;
	private RadioButton rb_successful;
	private RadioButton rb_auction;
	private RadioButton rb_quote;
	private RadioButton rb_cance;
	private RadioButton rb_over;
	/**
	 * Shown only when the first page comes back empty and nothing is listed.
	 */
	private RelativeLayout ll_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_csquote);

		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		initView();
		initEvent();
		// initView has just marked bun selected, so the first load always goes to getMyPricelist3
		// with status 0.
		if (bun.isSelected()) {
			try {
				searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Both setSelected and setChecked are applied because the handlers decide endpoint and status
	 * from isSelected(). These calls run before initEvent attaches any listener, so none of them
	 * triggers a request.
	 */
	private void initView() {
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		lv_fs = (PullToRefreshListView) findViewById(R.id.lv);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_test);
		// Checking before the listener exists means onCreate's explicit search is the only initial
		// request.
		radioGroup.check(R.id.radio_button_test_001);
		bun = (RadioButton) findViewById(R.id.radio_button_test_001);
		bun2 = (RadioButton) findViewById(R.id.radio_button_test_003);
		bun.setSelected(true);
		bun2.setSelected(false);
		// 头部
		rg_head = (RadioGroup) findViewById(R.id.rg_head);
		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_successful = (RadioButton) findViewById(R.id.rb_successful);
		rb_auction = (RadioButton) findViewById(R.id.rb_auction);
		rb_quote = (RadioButton) findViewById(R.id.rb_quote);
		rb_cance = (RadioButton) findViewById(R.id.rb_cance);
		rb_over = (RadioButton) findViewById(R.id.rb_over);
		ll_data = (RelativeLayout) findViewById(R.id.ll_data);
		rb_all.setSelected(true);
		rb_successful.setSelected(false);
		rb_auction.setSelected(false);
		rb_quote.setSelected(false);
		rb_cance.setSelected(false);
		rb_over.setSelected(false);
		((RadioButton) findViewById(R.id.rb_all)).setChecked(true);
		((RadioButton) findViewById(R.id.rb_successful)).setChecked(false);
		((RadioButton) findViewById(R.id.rb_auction)).setChecked(false);
		((RadioButton) findViewById(R.id.rb_auction)).setChecked(false);
		((RadioButton) findViewById(R.id.rb_quote)).setChecked(false);
		((RadioButton) findViewById(R.id.rb_cance)).setChecked(false);
		((RadioButton) findViewById(R.id.rb_over)).setChecked(false);
		// Built once. Later loads mutate fsList and call notifyDataSetChanged rather than
		// replacing the adapter.
		fsAdapter = new QuotedAdapter(self, fsList, checkLogin());
		lv_fs.setAdapter(fsAdapter);
	}

	private void initEvent() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching list type resets paging and the list, moves the head filter
						// back to rb_all, and reloads status 0 from the matching endpoint.
						switch (checkedId) {
						case R.id.radio_button_test_001:// 二手车
							bun.setSelected(true);
							bun2.setSelected(false);
							// Only the filters that map to a status for the chosen endpoint stay
							// visible: rb_successful and rb_auction for bun, rb_quote for bun2.
							rb_successful.setVisibility(View.VISIBLE);
							rb_auction.setVisibility(View.VISIBLE);
							rb_quote.setVisibility(View.GONE);
							try {

								fspageNumber = 1;
								fsfindArray = null;
								fsKeyWord = "";
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								rb_all.setSelected(true);
								// setChecked here can fire the rg_head listener with rb_all. That
								// case fetches only when rb_all is physically pressed, so no
								// second request is sent.
								rb_all.setChecked(true);
								rb_successful.setSelected(false);
								rb_auction.setSelected(false);
								rb_quote.setSelected(false);
								rb_cance.setSelected(false);
								rb_over.setSelected(false);
								searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml",
										"0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						case R.id.radio_button_test_003:// 融车
							bun2.setSelected(true);
							bun.setSelected(false);
							rb_successful.setVisibility(View.GONE);
							rb_auction.setVisibility(View.GONE);
							rb_quote.setVisibility(View.VISIBLE);
							try {

								fspageNumber = 1;
								fsfindArray = null;
								fsKeyWord = "";
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								// In this branch the request goes out before the head flags are
								// reset. The response callback runs only after this handler
								// returns, so onSuccess sees the final flags.
								searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml",
										"0");
								rb_all.setSelected(true);
								rb_all.setChecked(true);
								rb_successful.setSelected(false);
								rb_auction.setSelected(false);
								rb_quote.setSelected(false);
								rb_cance.setSelected(false);
								rb_over.setSelected(false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
					}
				});
		rg_head.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case leaves exactly one head flag selected. The pull handlers read that
				// flag later to repeat the same status.
				switch (checkedId) {
				case R.id.rb_all:

					rb_all.setSelected(true);// 全部
					rb_successful.setSelected(false);// 成交
					rb_auction.setSelected(false);// 拍车
					rb_quote.setSelected(false);// 报价
					rb_cance.setSelected(false);// 取消订单
					rb_over.setSelected(false);// 过期
					// The isPressed check limits this reload to a real tap, which skips the
					// programmatic rb_all.setChecked calls made by the type switch.
					if (rb_all.isPressed()) {
						if (bun.isSelected()) {
							try {

								fspageNumber = 1;
								fsfindArray = null;
								fsKeyWord = "";
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml",
										"0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {

								fspageNumber = 1;
								fsfindArray = null;
								fsKeyWord = "";
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml",
										"0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
					break;

				case R.id.rb_successful:
					rb_all.setSelected(false);// 全部
					rb_successful.setSelected(true);// 成交
					rb_auction.setSelected(false);// 拍车
					rb_quote.setSelected(false);// 报价
					rb_cance.setSelected(false);// 取消订单
					rb_over.setSelected(false);// 过期
					// Status 1 is requested only for bun. Under bun2 this button is hidden, so the
					// case only updates the flags.
					if (bun.isSelected()) {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				case R.id.rb_auction:
					rb_all.setSelected(false);// 全部
					rb_successful.setSelected(false);// 成交
					rb_auction.setSelected(true);// 拍车
					rb_quote.setSelected(false);// 报价
					rb_cance.setSelected(false);// 取消订单
					rb_over.setSelected(false);// 过期
					if (bun.isSelected()) {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				case R.id.rb_quote:

					rb_all.setSelected(false);// 全部
					rb_successful.setSelected(false);// 成交
					rb_auction.setSelected(false);// 拍车
					rb_quote.setSelected(true);// 报价
					rb_cance.setSelected(false);// 取消订单
					rb_over.setSelected(false);// 过期
					// rb_quote maps to status 1 on getMyPricelist2 and fetches only while bun2 is
					// selected.
					if (bun2.isSelected()) {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				case R.id.rb_cance:
					rb_all.setSelected(false);// 全部
					rb_successful.setSelected(false);// 成交
					rb_auction.setSelected(false);// 拍车
					rb_quote.setSelected(false);// 报价
					rb_cance.setSelected(true);// 取消订单
					rb_over.setSelected(false);// 过期
					// The same filter maps to different codes per endpoint. rb_cance sends 3 to
					// getMyPricelist3 and 2 to getMyPricelist2.
					if (bun.isSelected()) {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "3");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case R.id.rb_over:
					rb_all.setSelected(false);// 全部
					rb_successful.setSelected(false);// 成交
					rb_auction.setSelected(false);// 拍车
					rb_quote.setSelected(false);// 报价
					rb_cance.setSelected(false);// 取消订单
					rb_over.setSelected(true);// 过期
					// rb_over sends 4 to getMyPricelist3 and 3 to getMyPricelist2.
					if (bun.isSelected()) {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "4");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "3");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					break;
				}
			}
		});
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});

		// BOTH enables pull-down for reload and pull-up for the next page, handled by the two
		// callbacks below.
		lv_fs.setMode(PullToRefreshBase.Mode.BOTH);

		lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				try {
					// Pull-down starts again from page 1 with an empty list, then rebuilds the
					// status from the selected flags.
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.notifyDataSetChanged();
					fsfindArray = null;
					fsKeyWord = "";
					// This chain repeats the status mapping used by the head listener. For
					// example, bun plus rb_auction sends status 2 to getMyPricelist3.
					if (bun.isSelected()) {// 二手车
						if (rb_all.isSelected()) {// 全部
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "0");
						} else if (rb_successful.isSelected()) {// 成功
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "1");
						} else if (rb_auction.isSelected()) {// 求拍
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "2");
						} else if (rb_cance.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "3");
						} else if (rb_over.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "4");
						}
					} else {// 融车
						if (rb_all.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "0");
						} else if (rb_quote.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "1");
						} else if (rb_cance.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "2");
						} else if (rb_over.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "3");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. If that page comes back empty,
				// onSuccess steps it back, so page 2 loaded, then pull-up to 3, then empty,
				// returns to 2.
				fspageNumber++;
				try {
					if (bun.isSelected()) {// 二手车
						if (rb_all.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "0");
						} else if (rb_successful.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "1");
						} else if (rb_auction.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "2");
						} else if (rb_cance.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "3");
						} else if (rb_over.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist3.shtml", "4");
						}
					} else {
						if (rb_all.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "0");
						} else if (rb_quote.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "1");
						} else if (rb_cance.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "2");
						} else if (rb_over.isSelected()) {
							searchDataWithFS("https://if.quoteservice.example:7777/csi/personal/getMyPricelist2.shtml", "3");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position runs one ahead of the fsList index, so position 1 opens
				// fsList.get(0).
				JSONObject car = fsList.get(arg2 - 1);
				if (bun.isSelected()) {
					try {
						Intent intent = new Intent(self,
								BSQuotedAddActivity.class);
						// bun rows open for editing under key "q" with isEdit true. Other rows go
						// to the detail screen under key "car".
						intent.putExtra("q", car.toString());
						intent.putExtra("isEdit", true);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						Intent intent = new Intent(self,
								FCQuotedDetailActivity.class);
						intent.putExtra("car", car.toString());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts one page request for the given endpoint and status. Results are appended to fsList;
	 * the caller clears fsList first when a fresh list is wanted. JSONException comes from reading
	 * g_user fields.
	 */
	public void searchDataWithFS(String serverUrl, String status)
			throws JSONException {
		String version = AppUtils.getVersionName(self);
		// Without a user no request is made. The refresh indicator is still completed so a pull
		// gesture does not stay spinning.
		if (g_user == null) {
			lv_fs.onRefreshComplete();
			return;
		}
		// This reads g_user, which the check above guarantees is set.
		String values = "userid=" + g_user.getString("userID") + "&"
				+ "token=" + g_user.getString("token");
		// The mcode value is the MD5 of the string "userid=<id>&token=<token>". The token itself
		// is not among the posted params.
		String md5 = MD5.getMD5(values);
		mSVProgressHUD.showWithStatus("加载中");
		// A new client is built for each call, with plain and TLS ports 80 and 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		} else {
			params.put("userID", g_user.getString("userID"));
		}
		params.put("quoteStatus", status);
		// Pages are 20 rows each, numbered from fspageNumber.
		params.put("pageindex", fspageNumber);
		params.put("pagepernum", "20");
		params.put("version", version);
		params.add("mcode", md5);
		client.post(serverUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismissing and completing the refresh before parsing means a malformed body
				// still clears the HUD and the pull indicator.
				mSVProgressHUD.dismiss();
				lv_fs.onRefreshComplete();
				try {
					String data = new String(responseBody);
					JSONObject dt = new JSONObject(data);
					String c = dt.getString("c");
					// The "c" code "1" means success. The "list" field is read as a string and
					// then parsed as a JSON array.
					if ("1".equals(c)) {
						JSONArray arr = new JSONArray(dt.getString("list"));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// The tag comes from the top selection at the time the response
							// arrives: "0" while bun is selected, otherwise "1".
							if (bun.isSelected()) {
								obj.put("cartype", "0");
							} else {
								obj.put("cartype", "1");
							}
							fsList.add(obj);
						}
						// An empty page undoes the pull-up increment, with a floor of 1.
						if (arr.length() == 0) {
							fspageNumber--;
							if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
							// An empty list on page 1 clears the adapter and shows the ll_data
							// placeholder.
							if (fspageNumber == 1
									&& StringUtil.listIsNullOrEmpty(fsList)) {
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								ll_data.setVisibility(View.VISIBLE);
							}
						} else {
							// Any returned rows hide the placeholder again.
							ll_data.setVisibility(View.GONE);
							fsAdapter.notifyDataSetChanged();
						}
					} else {
						String d = dt.get("d").toString();
						// Code 401 shows the "d" message, opens LoginActivity, deletes
						// User.Config, clears g_user and calls ActivityManager.popAll. Any other
						// non-"1" code only shows "d".
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							// With g_user null, any later searchDataWithFS call returns at the
							// null check without a request.
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d,
									SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure only closes the HUD and the pull indicator. fsList and
				// fspageNumber keep whatever the caller set before the request.
				mSVProgressHUD.dismiss();
				lv_fs.onRefreshComplete();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}

}
