/*
 * Shows a paged list of comments for the item whose "id" comes in the launching Intent, 20 entries
 * per page, in a pull-to-refresh list. onCreate builds the views and listeners, then fetches page
 * 1. Pulling down clears the list and reloads from page 1, and pulling up asks for the next page.
 * Every fetch goes through getCommentlistbyuserID, whose callbacks append rows to fsList, notify
 * the adapter and roll fspageNumber back when a page brings nothing, so the next pull-up retries
 * that page.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.adpter.CommentListAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

	TextView tvTitle, btnleft;
	PullToRefreshListView lv;
	LinearLayout btnRight;
	CommentListAdapter fsAdapter;
	Activity self;
	RelativeLayout nav1;
	SVProgressHUD mSVProgressHUD;
	/**
	 * One-based page number sent as pageindex; the callbacks below keep it at 1 or above.
	 */
	int fspageNumber = 1;

	// 没有内容是显示的布局
	private RelativeLayout ll_data;
	/**
	 * Rows in server order, passed to the adapter at creation and appended to on each successful
	 * page.
	 */
	List<JSONObject> fsList = new ArrayList<JSONObject>();

	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		SysApplication.getInstance().addActivity(this);

		self = this;
		mSVProgressHUD = initHUD(self);

		initView();
		initEvent();
		// Read before the first request, which sends it as the ID parameter.
		id = getIntent().getStringExtra("id");
		try {
			getCommentlistbyuserID();
		} catch (Exception e) {
			e.printStackTrace();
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

	private void initView() {
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		ll_data = (RelativeLayout) findViewById(R.id.ll_data);

		fsAdapter = new CommentListAdapter(self, fsList,checkLogin());
		lv.setAdapter(fsAdapter);
	}

	private void initEvent() {
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Emptying the list before the reload keeps page 1 rows from being added twice.
				fsList.clear();
				fsAdapter.notifyDataSetChanged();
				fspageNumber = 1;
				try {
					getCommentlistbyuserID();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request; the callbacks lower it again if the page fails or
				// comes back empty.
				fspageNumber++;
				try {
					getCommentlistbyuserID();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 评论列表
	private void getCommentlistbyuserID() throws JSONException {

		String version = AppUtils.getVersionName(self);
		// The mcode signature is the MD5 of "userid=<id>&token=<token>" from g_user.
		String code = "userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
		String mcode = MD5.getMD5(code);
		mSVProgressHUD.showWithStatus("加载中");
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

		RequestParams params = new RequestParams();
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		} else {
			params.put("userID", "");
		}
		params.put("ID", id);
		params.put("pageindex", fspageNumber);
		params.put("pagepernum", "20");
		
		params.put("version", version);
		params.add("mcode", mcode);

		client.post("https://if.appserver.example:7777/csi/common/getCommentlistbyuserID.shtml", params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The spinner and pull indicator are stopped before parsing, so a parse error
				// cannot leave them running.
				mSVProgressHUD.dismiss();
				lv.onRefreshComplete();
				try {
					String string = new String(responseBody);
					JSONObject json = new JSONObject(string);
					String c = json.getString("c");

					if ("1".equals(c)) {
						JSONArray array = new JSONArray(json.getString("list"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							fsList.add(jsonObject);
						}

						// An empty page undoes the increment: if page 3 is empty, fspageNumber
						// drops to 2 and the next pull-up asks for 3 again. On a first load, 1
						// drops to 0 and is clamped back to 1, and since fsList is still empty,
						// the empty-state layout becomes visible.
						if (array.length() == 0) {
							fspageNumber--;
							if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
							if (fspageNumber == 1 && StringUtil.listIsNullOrEmpty(fsList)) {
								// 没有内容 则显示提示
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								ll_data.setVisibility(View.VISIBLE);
							}
						} else {
							ll_data.setVisibility(View.GONE);
							fsAdapter.notifyDataSetChanged();
						}
					} else {

						// Any code other than "1" also rolls the page back; 401 additionally
						// clears the session and opens the login screen.
						fspageNumber--;
						if (fspageNumber <= 0) {
							fspageNumber = 1;
						}
						String ms = json.get("d").toString();
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(ms + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(ms, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
						// Rows already shown stay after an error; the empty-state layout appears
						// only if nothing was loaded.
						if (StringUtil.listIsNullOrEmpty(fsList)) {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							ll_data.setVisibility(View.VISIBLE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mSVProgressHUD.dismiss();
				lv.onRefreshComplete();
				// A failed request gets the same rollback, clamped at 1, and leaves the list as it
				// was.
				fspageNumber--;
				if (fspageNumber <= 0) {
					fspageNumber = 1;
				}
			}

			@Override
			public void onRetry(int retryNo) {

			}
		});

	}

}
