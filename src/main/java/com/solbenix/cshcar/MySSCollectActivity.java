/*
 * Shows the signed-in user's saved listings in a pull-to-refresh list, fetched 20 per page, and
 * lets the user open a listing in SSCarDetailActivity or delete it from the saved list. onCreate
 * sets up the list, then loads page 1. Pulling down resets fspageNumber to 1, empties both lists
 * and reloads. Pulling up advances the page and appends the results. fsList holds each row's JSON
 * and idList holds that row's "id" at the same index, so one tapped position finds both.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.adpter.SSCollectAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.ss.SSCarDetailActivity;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySSCollectActivity extends BaseActivity {
	SVProgressHUD mSVProgressHUD;
	Activity self;

	RelativeLayout nav1;
	TextView btnleft;
	Button btnRight;
	TextView tvTitle;

	PullToRefreshListView lv_fs;
	PullToRefreshListView lv;

	SSCollectAdapter fsAdapter;

	/**
	 * 1-based page number sent as pageindex; the response handlers in searchDataWithFS keep it at
	 * 1 or more.
	 */
	int fspageNumber = 1;

	/**
	 * Shared with fsAdapter, which is built over this same list, so appending here and then
	 * calling notifyDataSetChanged updates the rows on screen.
	 */
	List<JSONObject> fsList = new ArrayList<JSONObject>();

	/**
	 * Parallel to fsList: entry i is the "id" field of fsList entry i, and it is the collect ID
	 * passed to delCollect.
	 */
	List<String> idList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sscollect);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);

		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		lv_fs = (PullToRefreshListView) findViewById(R.id.lv);

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
		lv_fs.getRefreshableView().setDivider(null);
		lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 列表下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {

					// Both lists are cleared and the adapter is notified before the request, so
					// the two lists stay index-aligned and the view shows no rows until page 1
					// arrives.
					fspageNumber = 1;
					fsList.clear();
					idList.clear();
					fsAdapter.notifyDataSetChanged();
					searchDataWithFS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 列表上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request; if the response is empty or the request
				// fails, searchDataWithFS steps it back.
				fspageNumber++;
				try {
					searchDataWithFS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 列表带刷新头部，位置需减一
				final int idx = position - 1;
				// Action sheet option 0 opens details and option 1 deletes; any other index the
				// sheet reports falls through both branches.
				String[] ss = { "查看详情", "删除收藏" };
				new AlertView("相关操作", null, "取消", null, ss, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object object, int i) {
						if (i == 0) {
							// 查看详情
							JSONObject car = fsList.get(idx);
							try {
								Intent intent = new Intent(self, SSCarDetailActivity.class);
								// The whole row JSON goes to the detail screen as a string under
								// "car"; no separate ID is passed.
								intent.putExtra("car", car.toString());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (i == 1) {
							String collectID = idList.get(idx);
							try {
								delCollect(collectID, idx);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
			}
		});

		fsAdapter = new SSCollectAdapter(self, fsList);
		lv_fs.setAdapter(fsAdapter);
		// Taps reported by the adapter's own callback open the same detail screen as action sheet
		// option 0; the click and long-click callbacks are left empty.
		fsAdapter.setOnItemOptListener(new SSCollectAdapter.OnItemOptListener() {
			@Override
			public void onClick(JSONObject map) {

			}

			@Override
			public void onItemClick(JSONObject map) {
				try {
					// 查看详情
					Intent intent = new Intent(self, SSCarDetailActivity.class);
					intent.putExtra("car", map.toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLongClick(JSONObject map) {

			}
		});
		try {
			searchDataWithFS();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 删除收藏
	 * 
	 * @param CollectID
	 * @throws Exception
	 */
	public void delCollect(String CollectID, final int idx) throws Exception{
		String version = AppUtils.getVersionName(this.self);
		// mcode is the MD5 of "userid=<userID>&id=<collect id>&token=<token>"; the token is not
		// sent as a parameter, only this digest.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&id=" + CollectID + "&token=" + g_user.getString("token"));
		mSVProgressHUD.show();
		// The arguments are the library's fixNoHttpResponseException flag and the HTTP and HTTPS
		// ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams rp = new RequestParams();
		rp.add("id", CollectID);
		rp.add("userID", g_user.getString("userID"));
		rp.put("version", version);
		rp.add("mcode", md5Code);
		client.post("https://api.carservice.example:7777/csi/favourite/delFavourite.shtml", rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mSVProgressHUD.dismiss();
				try {
					String res = new String(responseBody);
					JSONObject map = new JSONObject(res);
					String c = map.getString("c");
					// Field "c" is compared as a string: "1" is success, "401" means the session
					// was rejected, and any other code shows "d" as the error message.
					if ("1".equals(c)) {
						mSVProgressHUD.showSuccessWithStatus(map.getString("d"));
						// The row is removed one second later, after the success message has been
						// shown. Removing idx from idList as well keeps its later entries at the
						// same indexes as the adapter's rows.
						new Handler().postDelayed(new Runnable() {
							public void run() {
									fsAdapter.removeIndex(idx);
									idList.remove(idx);
							}
						}, 1000);
					} else {
						Object obj = map.get("d");
						String msg = obj.toString();

						// On a rejected session this screen starts LoginActivity, deletes the
						// stored User.Config file and sets g_user to null, so the old token is
						// dropped.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(msg + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							self.deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network or HTTP failure only the HUD is hidden; the row stays and no
				// message is shown.
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {

			}
		});
	}


	public void searchDataWithFS() throws JSONException {
		String version = AppUtils.getVersionName(this.self);
		// The digest covers userid and token only; the paging fields are not part of it.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams rp = new RequestParams();
		if (g_user != null) {
			rp.put("userID", g_user.getString("userID"));
		}
		// pageindex carries the current fspageNumber; pagepernum fixes the page size at 20.
		rp.put("pageindex", fspageNumber);
		rp.put("pagepernum", "20");
		rp.put("version", version);
		rp.add("mcode", md5Code);
		client.post("https://api.carservice.example:7777/csi/favourite/getTmhfavourite.shtml", rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mSVProgressHUD.dismiss();
				// Called before parsing, so the pull header resets even when the page is empty or
				// the body fails to parse.
				lv_fs.onRefreshComplete();
				try {
					String res = new String(responseBody);
					JSONObject map = new JSONObject(res);
					String c = map.getString("c");
					if ("1".equals(c)) {
						JSONArray array = new JSONArray(map.getString("list"));
						// Rows are appended, never replaced; only a pull-down clears both lists
						// first.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							fsList.add(obj);
							idList.add(array.getJSONObject(i).getString("id"));
						}
						// An empty page steps the counter back so the next pull-up asks for the
						// same page again. Example: a pull-up to page 3 that returns nothing sets
						// fspageNumber to 2, and the next pull-up requests 3 again. An empty page
						// 1 drops to 0 and is clamped back to 1.
						if (array.length() == 0) {
							fspageNumber--;
							if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
						} else {
							fsAdapter.notifyDataSetChanged();
						}
					} else {
						Object obj = map.get("d");
						String msg = obj.toString();

						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(msg + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							self.deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mSVProgressHUD.dismiss();
				lv_fs.onRefreshComplete();
				// Undoes the pull-up increment but never goes below 1; a failed page-1 load leaves
				// it at 1.
				if (fspageNumber > 1) {
					fspageNumber--;
				}
			}

			@Override
			public void onRetry(int retryNo) {

			}
		});
	}

}
