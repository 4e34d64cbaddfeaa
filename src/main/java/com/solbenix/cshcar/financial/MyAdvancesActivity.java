/*
 * Shows the signed-in user's advances as a paged pull-to-refresh list, and a row tap opens a
 * detail screen for that entry. onCreate builds the views, wires the listeners and loads page one.
 * Pulling down resets pageNumber to 1 and empties dataList before reloading; pulling up increments
 * pageNumber and appends the next page. logisticsList posts the page request, signed with an MD5
 * of the user id and token. Its async handler appends rows, steps pageNumber back when a page is
 * empty or fails, and sends a 401 code to login; dataList is shared with the adapter, so each
 * change to it needs notifyDataSetChanged.
 */
package com.solbenix.cshcar.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.MyAdvancesAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdvancesActivity extends BaseActivity {

	private TextView btnleft;
	private RelativeLayout ll_data;

	Activity self;
	MyAdvancesAdapter Adapter;
	/**
	 * Shared by reference with the adapter built in initView. Rows are appended only in the
	 * response handler, and clear() runs only on a pull-down refresh or an empty first page.
	 */
	public List<JSONObject> dataList = new ArrayList<JSONObject>();
	PullToRefreshListView lv;
	SVProgressHUD mSVProgressHUD;
	/**
	 * One-based page index sent as pageindex. A pull-up moves it forward before the request, and
	 * it moves back when that page is empty or fails, so the next pull-up asks for the same page
	 * again.
	 */
	int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advances_list);
		SysApplication.getInstance().addActivity(this);

		self = this;
		mSVProgressHUD = initHUD(self);
		initView();
		initEntve();
	}

	private void initView() {
		btnleft = (TextView) findViewById(R.id.btn_left);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		ll_data = (RelativeLayout) findViewById(R.id.ll_data);
		// dataList is handed to the adapter before the first load, so rows added later appear once
		// notifyDataSetChanged runs.
		Adapter = new MyAdvancesAdapter(self, dataList, checkLogin());
		lv.setAdapter(Adapter);
		// 初始化数据
		try {
			logisticsList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initEntve() {
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		// BOTH enables the header pull for refresh and the footer pull for the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				pageNumber = 1;
				// The list is cleared before the request is sent, so a refresh that fails leaves
				// the list empty rather than showing the old rows.
				dataList.clear();
				Adapter.notifyDataSetChanged();
				try {
					logisticsList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				pageNumber++;
				// pageNumber has already been advanced here; the response handler undoes it if
				// this page is empty or the request fails.
				try {
					logisticsList();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the pull-to-refresh header occupies position 0
				try {
					// Because of the header, arg2 - 1 is the dataList index: position 3 maps to
					// dataList.get(2). An out-of-range position throws and is caught below.
					JSONObject json = dataList.get(arg2 - 1);
					Intent intent = new Intent(self, AdvancesDetailActivity.class);
					intent.putExtra("orderid", json.get("orderid").toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The adapter's detail button reports its row here. Only onItemClick acts, opening the
		// same detail screen as a row tap.
		Adapter.setOnItemOptListener(new MyAdvancesAdapter.OnItemOptListener() {

			@Override
			public void onLongClick(JSONObject map) {

			}

			@Override
			public void onItemClick(JSONObject map) {
				try {
					Intent intent = new Intent(self, AdvancesDetailActivity.class);
					intent.putExtra("orderid", map.get("orderid").toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onClick(JSONObject map) {

			}
		});
	}

	// ========================获取服务信息列表=======================

	/**
	 * 获取服务信息列表
	 * 
	 */

	@SuppressWarnings("deprecation")
	public void logisticsList() throws Exception {
		String version = AppUtils.getVersionName(self);
		// The signature source is userid=<id>&token=<token>. Only its MD5 is sent as mcode; the
		// token itself is not among the request parameters.
		String join = "userid=" + g_user.getString("userID") + "&token="
				+ g_user.getString("token");
		final String mcode = MD5.getMD5(join);

		mSVProgressHUD.showWithStatus("加载中");
		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		RequestParams params = new RequestParams();
		// Pages hold 20 rows each, and pageindex carries the current pageNumber.
		params.put("pagepernum", "20");
		params.put("pageindex", pageNumber);
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.put("mcode", mcode);

		client.post("https://api.example:7777/csi/advances/getAdvanceslist.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// called when response HTTP status is "200 OK"
						try {
							mSVProgressHUD.dismiss();
							// Runs before parsing, so the pull indicator stops even if the body
							// turns out not to be valid JSON.
							lv.onRefreshComplete();
							String result = new String(responseBody);

							JSONObject obj = new JSONObject(result);

							String c = obj.getString("c");
							// A code of "1" means success; any other code carries its message in
							// d.
							if ("1".equals(c)) {
								JSONArray list = new JSONArray(obj.getString("list"));
								for (int i = 0; i < list.length(); i++) {
									JSONObject map = list.getJSONObject(i);
									dataList.add(map);
								}
								// On an empty page, pageNumber steps back but never below 1: a
								// pull-up from 3 to 4 with no rows sets it back to 3. The
								// empty-state view ll_data is shown only when it is back on page 1
								// and StringUtil reports dataList empty.
								if (list.length() == 0) {
									pageNumber--;
									if (pageNumber <= 0)
										pageNumber = 1;
									if (pageNumber == 1
											&& StringUtil.listIsNullOrEmpty(dataList)) {
										dataList.clear();
										Adapter.clearDatas();
										Adapter.notifyDataSetChanged();
										ll_data.setVisibility(View.VISIBLE);
									}
								} else {

									// Any non-empty page hides the empty-state view.
									ll_data.setVisibility(View.GONE);
								}
								Adapter.notifyDataSetChanged();
							} else {
								String d = obj.get("d").toString();
								// A 401 code is handled as an ended session: after the message,
								// the login screen is started, then the stored User.Config file
								// and the in-memory g_user are discarded.
								if (c.equals("401")) {
									mSVProgressHUD
											.showErrorWithStatus(
													d + ",请重新登录！",
													SVProgressHUD.SVProgressHUDMaskType.Clear);
									Intent intent = new Intent(self, LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user = null;
									ActivityManager.popAll();
								} else
									mSVProgressHUD.showErrorWithStatus(d,
											SVProgressHUD.SVProgressHUDMaskType.Clear);
							}
						} catch (Exception e) {
							// Any parse error hides the HUD and steps the page back; the list is
							// left as it was and no message is shown.
							mSVProgressHUD.dismiss();
							if (pageNumber > 1)
								pageNumber--;
						}
					}

					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// called when the request fails
						mSVProgressHUD.dismiss();
						// Mirrors the success path: the pull indicator stops, and the page advance
						// is undone so the same page is requested again; page 1 is never stepped
						// below.
						lv.onRefreshComplete();
						if (pageNumber > 1)
							pageNumber--;
					}

				});

	}

}
