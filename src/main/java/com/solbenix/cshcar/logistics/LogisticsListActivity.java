/*
 * Shows the user's logistics orders as a paged pull-to-refresh list and opens
 * LogisticsDetailActivity for the tapped order. logisticsList posts the current pageNumber and
 * appends each returned order to dataList, the list the adapter was built with, so every page adds
 * rows to the same list. Pulling down resets to page 1 and clears the list first. Pulling up
 * advances the page, and an empty, rejected or failed reply steps it back. Both a row tap and the
 * adapter's own item callback pass the order's "id" as the "logcID" extra.
 */
package com.solbenix.cshcar.logistics;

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
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsListActivity extends BaseActivity {
	Activity self;
    private RelativeLayout ll_data;
	SVProgressHUD mSVProgressHUD;
	PullToRefreshListView lv;
	LogisticsAdapter Adapter;
	public List<JSONObject> dataList = new ArrayList<JSONObject>();
	/**
	 * One-based page index sent as "pageindex". Pull-up only raises it, and every rollback in
	 * logisticsList stops at 1, so it stays at 1 or above.
	 */
	int pageNumber = 1;
	
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_list);
		SysApplication.getInstance().addActivity(this);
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
		nav1=(RelativeLayout)findViewById(R.id.nav1);
		btnleft=(TextView)findViewById(R.id.btn_left);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		btnRight=(Button)findViewById(R.id.btnRight);
		
        lv=(PullToRefreshListView)findViewById(R.id.lv);
        ll_data=(RelativeLayout)findViewById(R.id.ll_data);
		// The adapter receives dataList itself, so later additions and clears reach it once
		// notifyDataSetChanged is called.
		Adapter = new LogisticsAdapter(self, dataList, checkLogin());
		lv.setAdapter(Adapter);
		// The first page is requested here, before initEntve sets the refresh mode and listeners.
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
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeCall("4001234567");
			}
		});
		// BOTH enables pull-down refresh and pull-up loading of the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber = 1;
				// Clearing before the request keeps rows from earlier pages from staying above the
				// fresh page 1.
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
				// Moves ahead before the request; an empty or failed reply moves it back.
				pageNumber++;
				try {
					logisticsList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Position 0 is the pull-to-refresh header.
                    JSONObject map = dataList.get(arg2-1);
            		Intent intent = new Intent(self, LogisticsDetailActivity.class);
            		intent.putExtra("logcID", map.get("id").toString());
            		startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Rows reporting their own item click open the same detail screen; the adapter's
        // long-click and click callbacks do nothing.
        Adapter.setOnItemOptListener(new LogisticsAdapter.OnItemOptListener() {
            @Override
            public void onItemClick(JSONObject map) {
                try {
            		Intent intent = new Intent(self, LogisticsDetailActivity.class);
            		intent.putExtra("logcID", map.get("id").toString());
            		startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			@Override
			public void onLongClick(JSONObject map) {
			}
			@Override
			public void onClick(JSONObject map) {
			}
        });
	}

	public void logisticsList() throws Exception {
		String versionNow = AppUtils.getVersionName(self);
		String md5 = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		mSVProgressHUD.showWithStatus("加载中");
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// Requests 20 orders per page at the current pageNumber.
		params.put("pagepernum", "20");
		params.put("pageindex", pageNumber);
		params.put("userID", g_user.getString("userID"));
		params.put("version", versionNow);
		params.put("mcode", md5);
		client.post("https://api.service.example:7777/csi/logistics/getOrderlist.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					mSVProgressHUD.dismiss();
			        // The refresh indicator is stopped before the reply is parsed, and also in
			        // onFailure, so the list leaves its refreshing state on both paths.
			        lv.onRefreshComplete();
					String str = new String(responseBody);
					JSONObject json = new JSONObject(str);
					String c = json.getString("c");
					if ("1".equals(c)) {
						JSONArray jsonArr = new JSONArray(json.getString("list"));
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject element = jsonArr.getJSONObject(i);
							dataList.add(element);
						}
						// An empty page undoes the advance; for example, at page 4 an empty reply
						// sets it back to 3. On page 1 with no rows at all, the adapter is cleared
						// and the ll_data view is shown; any non-empty page hides that view again.
						if (jsonArr.length() == 0) {
							pageNumber --;
							if (pageNumber <= 0 ) pageNumber = 1;
							if (pageNumber == 1 && StringUtil.listIsNullOrEmpty(dataList)) {
								dataList.clear();
								Adapter.clearDatas();
								Adapter.notifyDataSetChanged();
					            ll_data.setVisibility(View.VISIBLE);
							}
						} else {
				            ll_data.setVisibility(View.GONE);
						}
						Adapter.notifyDataSetChanged();
					} else {
						// A rejected reply also undoes a pull-up advance without going below page
						// 1. A "401" code then ends the session by opening LoginActivity, deleting
						// "User.Config" and clearing g_user.
						if (pageNumber > 1) pageNumber--;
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
				// A failed request rolls the page back the same way, so the next pull-up asks for
				// that page again.
				if (pageNumber > 1) pageNumber--;
				mSVProgressHUD.dismiss();
		        lv.onRefreshComplete();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	
	
	
}
