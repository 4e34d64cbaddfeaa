/*
 * Shows a pull-to-refresh list of quote records fetched page by page from the quote query
 * endpoint, filtered by the logged-in user as car searcher. onCreate wires the views and
 * listeners, attaches a QuotedAdapter over the shared fsList and loads page 1. searchDataWithFS
 * posts the current fspageNumber, and its handlers append results to fsList and step the page back
 * when nothing new arrives. Pulling down restarts at page 1 with an empty list, pulling up asks
 * for the next page, and tapping a row opens BSQuotedAddActivity in edit mode with that record.
 */
package com.solbenix.cshcar;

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
import com.solbenix.cshcar.bs.BSQuotedAddActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBSQuoteActivity extends BaseActivity {
	Activity self;

	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	PullToRefreshListView lv_fs;
	QuotedAdapter fsAdapter;
	/**
	 * 1-based page sent to the server; the response handlers keep it at 1 or higher.
	 */
	int fspageNumber = 1;
	/**
	 * Rows loaded so far, in server order; the adapter reads this same list, so changes must be
	 * followed by notifyDataSetChanged.
	 */
	List<JSONObject> fsList = new ArrayList<JSONObject>();
	String fsfindArray = null;
	String fsKeyWord = "";
	SVProgressHUD mSVProgressHUD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bsquote);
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

		lv_fs.setMode(PullToRefreshBase.Mode.BOTH);

		lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {

					// Reset and clear before the request so the reply for page 1 replaces the old
					// rows instead of being appended after them.
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.notifyDataSetChanged();
					fsfindArray = null;
					fsKeyWord = "";
					searchDataWithFS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Page is advanced before the request; the handlers step it back if the page
				// comes back empty or the load fails.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the pull-to-refresh header
				JSONObject q = fsList.get(position - 1);
				try {
					Intent intent = new Intent(self, BSQuotedAddActivity.class);
					// Both the nested car object and the whole record travel as JSON strings; if
					// the record has no "car" object the exception is caught and no screen opens.
					intent.putExtra("car", q.getJSONObject("car").toString());
					intent.putExtra("q", q.toString());
					intent.putExtra("isEdit", true);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The adapter must exist before the first search, because the success handler calls
		// notifyDataSetChanged on it.
		fsAdapter = new QuotedAdapter(self, fsList, checkLogin());
		lv_fs.setAdapter(fsAdapter);

		try {
			searchDataWithFS();
		} catch (JSONException e) {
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

	public void searchDataWithFS() throws JSONException {
		mSVProgressHUD.showWithStatus("加载中");
		AsyncHttpClient client2 = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// Without a logged-in user the request still goes out, carrying only the data type and
		// page number.
		if (g_user != null) {
			params.put("userName", g_user.getString("userName"));
			params.put("userID", g_user.getString("id"));
			params.put("token", g_user.getString("token"));
			params.put("searchCarUserId", g_user.getString("id"));
		}

		params.put("dataType", "1");

		params.put("pageNumber", fspageNumber);

		client2.post("https://api.quotes.example/index.php?api=json&c=quote&a=myquery",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The HUD and the refresh spinner are stopped before parsing, so they
						// close even if the body is not valid JSON.
						mSVProgressHUD.dismiss();
						lv_fs.onRefreshComplete();
						try {
							String json = new String(responseBody);

							JSONObject jObj = new JSONObject(json);
							String c = jObj.getString("c");
							// A "c" value of "1" means "d" holds a JSON array of records; any
							// other value means "d" holds a message to show.
							if ("1".equals(c)) {
								JSONArray jArray = new JSONArray(
										jObj.getString("d"));

								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jo = jArray.getJSONObject(i);
									fsList.add(jo);
								}

								// An empty page undoes the pull-up increment, so pulling up again
								// asks for the same page; for example page 3 stays 3, and a first
								// load that returns nothing goes 1, 0, back to 1.
								if (jArray.length() == 0) {
									fspageNumber--;
									if (fspageNumber <= 0) {
										fspageNumber = 1;
									}
									mSVProgressHUD.showInfoWithStatus("没有数据了");

									return;
								}
								fsAdapter.notifyDataSetChanged();
							} else {
								String d = jObj.get("d").toString();
								// Steps the page back only when above 1, so a failed first load
								// stays on page 1.
								if (fspageNumber > 1) { fspageNumber--; }
								mSVProgressHUD
										.showErrorWithStatus(
												d,
												SVProgressHUD.SVProgressHUDMaskType.Clear);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable error) {
						// Same rollback as the error branch, so the failed page is asked for again
						// on the next pull-up.
						if (fspageNumber > 1) { fspageNumber--; }
						mSVProgressHUD.dismiss();
						lv_fs.onRefreshComplete();
					}

					@Override
					public void onRetry(int retryNo) {
					}

				});
	}
}
