/*
 * Loads guide entries from the server and shows them in a list, with an empty-state view when
 * nothing comes back. onCreate binds the views, attaches the back and row listeners, then calls
 * getPlayguide. Its success callback appends each returned JSON object to dataList and posts
 * message 1 to mHandler, which wraps dataList in a RaidersAdapter. dataList is the shared state:
 * the callback fills it, the adapter reads it, and a row tap reads the entry at that position to
 * open WebActivity with its title and url.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.adpter.RaidersAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RaidersActivity extends BaseActivity {
	SVProgressHUD mSVProgressHUD;
	TextView btnleft, tvTitle;
	RelativeLayout nav1;
	Button btnRight;
	Activity self;
	ListView lv;
	RaidersAdapter adapter;
	private RelativeLayout ll_data;
	/**
	 * Only appended to, never cleared here, so list positions map one-to-one to indices in this
	 * list.
	 */
	public List<JSONObject> dataList = new ArrayList<JSONObject>();
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter = new RaidersAdapter(self, dataList);
				lv.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raiders);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		initView();
		initEntve();
		// getPlayguide declares Exception, for example a JSONException when g_user has no userID
		// entry; it is only printed here.
		try {
			getPlayguide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		lv = (ListView) findViewById(R.id.lv);
		ll_data = (RelativeLayout) findViewById(R.id.ll_data);

	}

	public void initEntve() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position indexes dataList directly; an entry lacking title or url makes
					// getString throw, which is printed, and no page opens.
					JSONObject item = dataList.get(position);
					Intent intent = new Intent(self, WebActivity.class);
					intent.putExtra("TITLE", item.getString("title"));
					intent.putExtra("URL", item.getString("url"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	private void getPlayguide() throws Exception {
		String version = AppUtils.getVersionName(self);
		String s1 = "version=" + version;
		// mcode is the MD5 of the text version=<versionName>; for version 2.1 the hashed string is
		// version=2.1, sent alongside the raw version.
		String md5code = MD5.getMD5(s1);
		mSVProgressHUD.showWithStatus("加载中");
		// The arguments are the library's fixNoHttpResponseException flag, the HTTP port and the
		// HTTPS port.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.put("mcode", md5code);
		client.post("https://if.service.example:7777/csi/index/getPlayguide.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// 开始执行前

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							mSVProgressHUD.dismiss();
							String temp = new String(responseBody);
							JSONObject res = new JSONObject(temp);
							String c = res.getString("c");
							// The reply's c field is a status code: 1 means list holds the
							// entries, read as text and parsed into a JSONArray; any other value
							// means d holds a message.
							if ("1".equals(c)) {
								JSONArray list = new JSONArray(res
										.getString("list"));
								for (int i = 0; i < list.length(); i++) {
									JSONObject json = list.getJSONObject(i);
									dataList.add(json);
								}
								// With 3 returned entries ll_data is hidden; with 0 returned it is
								// shown only if dataList is still empty, so an empty reply after
								// earlier rows leaves its visibility unchanged.
								if (list.length() == 0) {
									if (StringUtil.listIsNullOrEmpty(dataList)) {
										ll_data.setVisibility(View.VISIBLE);
									}
								} else {
									ll_data.setVisibility(View.GONE);
								}
								// list to handler
								mHandler.sendMessage(mHandler
										.obtainMessage(1));
								adapter.notifyDataSetChanged();
							} else {
								String d = res.get("d").toString();
								// Status 401 sends the user back to login: the error is shown,
								// LoginActivity started, User.Config deleted, g_user cleared and
								// ActivityManager.popAll called.
								if (c.equals("401")) {
									mSVProgressHUD
											.showErrorWithStatus(
													d + ",请重新登录！",
													SVProgressHUD
															.SVProgressHUDMaskType.Clear);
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
							// A body that is not JSON or lacks c, list or d ends here with no
							// message shown.
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 请求失败
						mSVProgressHUD.dismiss();
					}

					@Override
					public void onRetry(final int retryNo) {
						// 请求重试
					}
				});

	}

}
