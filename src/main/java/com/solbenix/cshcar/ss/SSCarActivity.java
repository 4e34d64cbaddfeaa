/*
 * Shows a paged pull-to-refresh list of car offers and opens a detail screen for a tapped row.
 * dataList is shared with SSAdapter: getList appends each page's items to it and notifies the
 * adapter. Pulling down clears the list and resets pageNumber to 1; pulling up increments
 * pageNumber before the request. An empty page, a server error code, or a network failure steps
 * pageNumber back, so the next pull-up asks for the same page again.
 */
package com.solbenix.cshcar.ss;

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
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SSCarActivity extends BaseActivity {

	TextView btnleft, tvTitle;
	Button btnRight;
	SVProgressHUD mSVProgressHUD;
	Activity self;
	/**
	 * Passed to SSAdapter by reference, so every change here needs notifyDataSetChanged on
	 * Adapter.
	 */
	public List<JSONObject> dataList = new ArrayList<JSONObject>();
	/**
	 * The one-based index of the last page requested, used both for pageindex and for the MD5
	 * input.
	 */
	int pageNumber = 1;
	// ListView显示
	PullToRefreshListView lv;
	SSAdapter Adapter;
	RelativeLayout nav1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sscar);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		lv = (PullToRefreshListView) findViewById(R.id.lv);

		// Init runs after the views are looked up, because it attaches listeners to them and
		// issues the first request.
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

		// BOTH enables both gestures: pull-down reloads from page 1 and pull-up fetches the next
		// page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The list stays empty from here until the reply arrives.
				pageNumber = 1;
				dataList.clear();
				Adapter.notifyDataSetChanged();
				try {
					getList();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; the response handlers undo this when the page is
				// empty or the request fails.
				pageNumber++;
				try {
					getList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉头部，位置需减1
				JSONObject map = dataList.get(position - 1);
				Intent Intent = new Intent(self, SSCarDetailActivity.class);
				// The whole item is passed under "car" as a JSON string, the same way the
				// adapter's detail button does it.
				Intent.putExtra("car", map.toString());
				startActivity(Intent);
			}
		});

		// Adapter is set before the first getList, and the refresh listener reads it only when a
		// pull occurs, so by then it is non-null.
		Adapter = new SSAdapter(self, dataList);
		lv.setAdapter(Adapter);
		Adapter.setOnItemOptListener(new SSAdapter.OnItemOptListener() {

			@Override
			public void onLongClick(JSONObject map) {

			}

			@Override
			public void onItemClick(JSONObject map) {				
				try {
					Intent Intent = new Intent(self, SSCarDetailActivity.class);
					Intent.putExtra("car", map.toString());
					startActivity(Intent);
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}

			@Override
			public void onClick(JSONObject map) {

			}
		});

		// The first page loads as soon as the screen is built; any exception is printed and the
		// list stays empty.
		try {
			getList();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getList() throws Exception {
		mSVProgressHUD.showWithStatus("加载中");
		String version = AppUtils.getVersionName(self);
		// Only pageindex and version are signed, in this fixed form, for example
		// pageindex=2&version=<versionName>.
		String md5code = MD5.getMD5("pageindex=" + pageNumber + "&version="
				+ version);
		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		RequestParams params = new RequestParams();
		// Without a logged-in user an empty userID is sent. A g_user without userID makes
		// getString throw out of getList.
		if (g_user == null) {
			params.put("userID", "");
		} else {
			params.put("userID", g_user.getString("userID"));
		}
		params.put("expirationTime", getDate());
		params.put("pageindex", pageNumber);
		params.put("pagepernum", "20");
		params.put("version", version);
		params.add("mcode", md5code);
		client.post("https://api.autoshop.example:7777/csi/tmh/getTmhlist.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// The indicators are stopped first so they end even if the parsing
							// below throws.
							mSVProgressHUD.dismiss();
							lv.onRefreshComplete();
							String strres = new String(responseBody);
							JSONObject res = new JSONObject(strres);
							String c = res.getString("c");
							if ("1".equals(c)) {
								JSONArray javas1 = new JSONArray(
										res.getString("list"));
								for (int i = 0; i < javas1.length(); i++) {
									JSONObject map = javas1.getJSONObject(i);
									
									dataList.add(map);
								}
								// 如果结果为0，刷新到最后一页，页数减1
								if (javas1.length() == 0) {
									// For example, pulling up from page 3 requests 4; an empty
									// reply sets it back to 3. The clamp keeps an empty first page
									// at 1.
									pageNumber--;
									if (pageNumber <= 0)
										pageNumber = 1;
								} else {
									// The list is refreshed when items arrive; a reload redraws
									// the cleared list before its request.
									Adapter.notifyDataSetChanged();
								}

							} else {
								// A code other than 1 shows the server's message from "d".
								if (pageNumber > 1)
									pageNumber--;
								mSVProgressHUD.showErrorWithStatus(res
										.getString("d"));
							}

						} catch (Exception ex) {
							// A parse error only closes the HUD and leaves pageNumber and the list
							// unchanged.
							mSVProgressHUD.dismiss();
						}

					}

					@Override
					public void onRetry(int retryNo) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Network failure stops the indicators and steps pageNumber back
						// after a failed pull-up.
						if (pageNumber > 1)
							pageNumber--;
						mSVProgressHUD.dismiss();
						lv.onRefreshComplete();
					}
				});
	}

}
