/*
 * Shows a pull-to-refresh, paged list of the quotes for one car, whose JSON comes in the intent
 * extra "car". FCQuotedList posts a signed request for page pageNumber, 20 items per page, and
 * appends each item of the response "list" to the shared list behind FSQuotedAdapter. Pulling down
 * resets to page 1 and clears the list; pulling up advances the page, and an empty, rejected or
 * failed page rolls the counter back. A code of "401" logs the user out and opens the login
 * screen. Tapping a row opens FCQuotedDetailActivity only for the user who searched for the car or
 * the one who quoted.
 */
package com.solbenix.cshcar.fc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class FCQuotedListActivity extends BaseActivity {

	Activity self;
	SVProgressHUD mSVProgressHUD;

	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	TextView line1;
	PullToRefreshListView lv;
	/**
	 * The 1-based page last requested. Pulling up raises it before the request, and the callbacks
	 * lower it again when that page brings nothing.
	 */
	int pageNumber = 1;
	
	JSONObject car;

	FSQuotedAdapter adapter;
	/**
	 * Shared with the adapter; the callbacks append to it in place and then call
	 * notifyDataSetChanged.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fcquoted_list);

		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		line1 = (TextView) findViewById(R.id.line1);

		lv = (PullToRefreshListView) findViewById(R.id.lv);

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
		
		// BOTH turns on the pull-down and pull-up gestures, routed to the two listener methods
		// below.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				try {
					// The list is cleared and the adapter notified before the request, so old rows
					// vanish even if the request fails.
					pageNumber = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					FCQuotedList();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: on page 2 a pull-up requests page 3; if page 3 is empty, the success
				// callback sets the counter back to 2, so the next pull-up asks for page 3 again.
				pageNumber++;
				try {
					FCQuotedList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		// The adapter must exist before the first FCQuotedList call below, because the success
		// callback calls notifyDataSetChanged on it.
		adapter = new FSQuotedAdapter(self, list);

		lv.setAdapter(adapter);
		
		try {
			car = new JSONObject(getIntent().getStringExtra("car"));

			FCQuotedList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				if (list.size() >= 2) {
					// Positions are offset by one for the header row that the pull-to-refresh list
					// puts ahead of the data rows.
					JSONObject car = list.get(arg2 - 1);
					try {
						String userID = g_user.getString("userID");
						String searchCarUserId = car.getString("searchCarUserId");
						String quoteUserId = car.getString("quoteUserId");
						//如果等于查询车辆的用户或是报价的用户
						if (userID.equals(searchCarUserId)||userID.equals(quoteUserId)) {
							Intent intent = new Intent(self,
									FCQuotedDetailActivity.class);
							intent.putExtra("car", car.toString());
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					JSONObject car = list.get(arg2 - 1);
					try {
						String userID = g_user.getString("userID");
						String searchCarUserId = car.getString("searchCarUserId");
						String quoteUserId = car.getString("quoteUserId");
						//如果等于查询车辆的用户或是报价的用户
						if (userID.equals(searchCarUserId)||userID.equals(quoteUserId)) {
							Intent intent = new Intent(self,
									FCQuotedDetailActivity.class);
							intent.putExtra("car", car.toString());
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void FCQuotedList() throws JSONException {
		String version = AppUtils.getVersionName(self);

		// Signed the same way as in FCQuotedDetailActivity: the MD5 of "userid=<userID>&id=<car
		// id>&token=<token>".
		String md5c = "userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&token="
				+ g_user.getString("token");
		String mcode = MD5.getMD5(md5c);

		
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		}else{
			params.put("userID", "");
		}
		params.put("id", car.getString("id"));
		params.put("pageindex", pageNumber);
		params.put("pagepernum", "20");
		params.put("version", version);
		params.add("mcode", mcode);
		client.post("https://api.example:7777/csi/find/getPricelist2.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stops the refresh indicator on every response, success or error code
						// alike.
						lv.onRefreshComplete();//恢复
						try {
							String result = new String(responseBody);
							JSONObject object = new JSONObject(result);
							String c = object.getString("c");
							if ("1".equals(c)) {

								JSONArray array = new JSONArray(object
										.getString("list"));
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									list.add(obj);
								}
								// An empty page undoes the increment, clamped to 1: an empty first
								// page goes 1 → 0 → 1. The adapter is notified only when rows were
								// added.
								if (array.length() == 0) {
									pageNumber--;
									if (pageNumber <= 0) {
										pageNumber = 1;
									}
								} else {
									adapter.notifyDataSetChanged();
								}

							} else {
								// A rejected request also undoes the page step, but never goes
								// below 1.
								if (pageNumber > 1) {
									pageNumber--;
								}
								String d = object.get("d").toString();
								// On "401" the HUD shows the server text with a re-login prompt.
								// The code then starts LoginActivity, deletes "User.Config", nulls
								// g_user and pops every activity through ActivityManager.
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
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A transport failure stops the indicator and rolls the page back just as
						// a rejected request does.
						lv.onRefreshComplete();//恢复
						if (pageNumber > 1) {
							pageNumber--;
						}
					}

					@Override
					public void onRetry(int retryNo) {

					}
				});
	}
}
