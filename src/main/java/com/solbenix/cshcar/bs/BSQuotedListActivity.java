/*
 * Shows a paged pull-to-refresh list of quotes for one car, which arrives as JSON in the intent
 * extra "car". Init wires the back button and the refresh and item-click listeners, attaches the
 * adapter to the shared list, and starts the first load. FCQuotedList posts the page request, and
 * its callback appends rows, adjusts pageNumber and handles error codes. Tapping a quote opens the
 * edit screen only when the current user took part in that quote.
 */
package com.solbenix.cshcar.bs;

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
import com.solbenix.cshcar.fc.FSQuotedAdapter;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSQuotedListActivity extends BaseActivity {
	

	Activity self;
	JSONObject car;
	Button btnRight;
	TextView btnleft, tvTitle,line1;
	RelativeLayout nav1;
	SVProgressHUD mSVProgressHUD;
	/**
	 * 1-based page sent as pageindex. Pull-up moves it forward before the request; it moves back
	 * when that page is empty or the request fails.
	 */
	int pageNumber = 1;
	PullToRefreshListView lv;
	FSQuotedAdapter Adapter;
	List<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsquoted_list);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		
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

		// Both pull-down and pull-up are enabled here, so onPullUpToRefresh loads further pages.
		lv.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置事件侦听器
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Resets to page 1 and empties the rows before fetching, so the reply replaces
					// the old rows instead of adding to them.
					pageNumber = 1;
					list.clear();
					Adapter.notifyDataSetChanged();
					FCQuotedList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber += 1;
				try {
					FCQuotedList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Subtracts one for the header row the refresh list places at position 0.
					JSONObject q = list.get(position - 1);

					String userID = g_user.getString("userID");
					// Only the user who searched for the car or the one who quoted may edit the
					// quote; taps by anyone else do nothing.
					if (userID.equals(q.getString("searchCarUserId")) || userID.equals(q.getString("quoteUserId"))) {
						Intent intent = new Intent(self, BSQuotedAddActivity.class);
						intent.putExtra("q", q.toString());
						intent.putExtra("isEdit", true);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Created before the first load, so the response callback and the pull-down handler have
		// an adapter to notify.
		Adapter = new FSQuotedAdapter(self, list);
		lv.setAdapter(Adapter);

		try {
			// If the car extra is not valid JSON, the exception is caught here and no page is
			// requested.
			car = new JSONObject(getIntent().getStringExtra("car"));
			 FCQuotedList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 报价列表
	public void FCQuotedList() throws JSONException {
		String version = AppUtils.getVersionName(self);
		// Hashes the string "userid=…&id=…&token=…" with MD5.getMD5 and sends the result as mcode.
		String mCode = MD5.getMD5("userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&token="
				+ g_user.getString("token"));
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (g_user != null)
			params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("id"));
		params.put("pageindex", pageNumber);
		params.put("pagepernum", "20");
		params.put("version", version);
		params.add("mcode", mCode);
		client.post("https://api.carquote.example:7777/csi/find/getPricelist3.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				
				// Stops the refresh indicator before parsing, so it stops even if the reply cannot
				// be read.
				lv.onRefreshComplete();
				try {
					String textMsg = new String(response);
					JSONObject json = new JSONObject(textMsg);
					String c = json.getString("c");
					if ("1".equals(c)) {
						// The list field holds the array as a string, so it is read with getString
						// and then parsed a second time.
						JSONArray array = new JSONArray(json.getString("list"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							list.add(obj);
						}
						// An empty page undoes the pull-up step, with a floor of 1. Pulling up
						// from page 3 requests 4; an empty reply sets it back to 3, so the next
						// pull-up asks for 4 again.
						if (array.length() == 0) {
							pageNumber = pageNumber - 1;
							if (pageNumber <= 0) {
								pageNumber = 1;
							}
						} else {
							Adapter.notifyDataSetChanged();
						}
					} else {
						if (pageNumber > 1) {
							pageNumber--;
						}
						String d = json.get("d").toString();
						// Code 401 ends the session: the app opens login, deletes User.Config,
						// clears g_user and closes activities through ActivityManager.popAll.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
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
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				
				lv.onRefreshComplete();
				// Undoes the pull-up step so the same page is requested next time; page 1 stays at
				// 1.
				if (pageNumber > 1) {
					pageNumber--;
				}
			}
		});
	}

}
