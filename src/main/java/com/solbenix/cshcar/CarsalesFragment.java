/*
 * Fetches car entries page by page from the car query endpoint, always with dataTypes 1, and shows
 * them in a pull-to-refresh list. Results are narrowed by a keyword from a search field added as a
 * list header, or by a filter JSON returned from CSSearchActivity. Each load path sets
 * cspageNumber, csList, csKeyWord and csfindArray, then calls searchDataWithCS, whose handler
 * appends rows and refreshes csAdapter. Rows open CSDetailActivity, and the right title button
 * opens CSAddActivity when checkAuthorize allows.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.UIBaseFragment;
import com.solbenix.cshcar.cs.CSAdapter;
import com.solbenix.cshcar.cs.CSAddActivity;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CSSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsalesFragment extends UIBaseFragment {

	Activity	self;

	private Button	btnleft2;
	private TextView tvTitle2;
	private Button	btnRight3;

	private PullToRefreshListView lv_cs;
	SVProgressHUD mSVProgressHUD;

	/**
	 * One-based page sent as pageNumber. It is lowered again, never below 1, when a request fails
	 * or a page comes back empty.
	 */
	int			cspageNumber	= 1;
	List<JSONObject>	csList			= new ArrayList<JSONObject>();
	/**
	 * Filter JSON from CSSearchActivity, or null for a keyword search. Kept so that pull-up and
	 * resume continue the same filter.
	 */
	String				csfindArray		= null;
	String				csKeyWord		= "";
	CSAdapter			csAdapter;
	/**
	 * Set by init and onActivityResult after they start a load, so the onResume that follows does
	 * not clear the list and request page 1 again.
	 */
	boolean				csSkipResume	= false;

	@Override
	public void onResume() {
		super.onResume();
		if (csSkipResume) {
			csSkipResume = false;
			return;
		}
		try {
			cspageNumber = 1;
			// Unlike a pull-down, this resets the page but leaves csfindArray and csKeyWord as
			// they were. The request sends the current keyword and filter.
			csList.clear();
			csAdapter.notifyDataSetChanged();
			searchDataWithCS(csKeyWord, csfindArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getMainLyaoutId() {
		return R.layout.fragment_car_sales;
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		self = getActivity();
		mSVProgressHUD = BaseActivity.initHUD(self);
		try {
			// The HUD shown here is dismissed when a response has "c" equal to "1" or the request
			// fails. An error code leaves it up until showErrorWithStatus replaces it.
			csSkipResume = true;
			mSVProgressHUD.show();
			searchDataWithCS("", null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void initView() {
		super.initView();
		btnleft2 = getViewById(R.id.btnleft2);
		tvTitle2 = getViewById(R.id.tvTitle2);
		btnRight3 = getViewById(R.id.btnRight3);
		lv_cs = getViewById(R.id.lv_cs);

		// onResume and the response handlers use lv_cs and csAdapter, and both are set in this
		// method.
		lv_cs.setMode(PullToRefreshBase.Mode.BOTH);
		lv_cs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Clears both keyword and filter, so a pull-down always returns to the
					// unfiltered first page.
					cspageNumber = 1;
					csList.clear();
					csAdapter.notifyDataSetChanged();
					csfindArray = null;
					csKeyWord = "";
					searchDataWithCS(csKeyWord, csfindArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request. If the page comes back empty or the request
				// fails, the increment is taken back.
				cspageNumber++;
				try {
					searchDataWithCS(csKeyWord, csfindArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		lv_cs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// two header views precede the data rows
				final JSONObject car = csList.get(position - 2);
				// Every row opens CSDetailActivity with its JSON text in the "car" extra, whatever
				// its dataTypes.
				Intent intent = new Intent(self, CSDetailActivity.class); // 點進去詳細顯示
				intent.putExtra("car", car.toString());
				startActivity(intent);
			}
		});

		ListView lvcs = lv_cs.getRefreshableView();
		final EditText csSearchBar = new EditText(self);
		csSearchBar.setTextSize(12);
		csSearchBar.setHint("  可按品牌、车型搜索");
		csSearchBar.setSingleLine();
		Drawable drawable = getResources().getDrawable(R.drawable.icon_search);
		// Bounds must be set because setCompoundDrawables uses them as they are; unset bounds give
		// an invisible icon.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		csSearchBar.setCompoundDrawables(drawable, null, null, null);
		csSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		csSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search drops any filter and restarts at page 1 with the typed text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					csfindArray = null;
					cspageNumber = 1;
					csList.clear();
					csAdapter.notifyDataSetChanged();
					try {
						csKeyWord = csSearchBar.getText().toString();
						searchDataWithCS(csKeyWord, csfindArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returning false leaves the action unconsumed for the editor's default handling.
				return false;
			}
		});
		// Added before setAdapter, as ListView requires on older Android versions.
		lvcs.addHeaderView(csSearchBar);

		csAdapter = new CSAdapter(self, csList, checkLogin());
		lv_cs.setAdapter(csAdapter);
	}

	@Override
	public void initEvent() {
		super.initEvent();

		btnleft2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CSSearchActivity.class);
				// Request code 4. onActivityResult acts on result code 4 and reads the filter from
				// "fa".
				startActivityForResult(intent, 4);
			}
		});

		btnRight3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without authorization nothing opens.
				if (checkAuthorize(getActivity())) {
					Intent intent = new Intent(getActivity(), CSAddActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 記錄目前searchdata帶入的參數.
		if (resultCode == 4) {
			// requestCode is not checked. Any other result, such as a cancel, falls through to
			// onResume, which reloads page 1 with the unchanged keyword and filter.
			try {
				cspageNumber = 1;
				csList.clear();
				csAdapter.notifyDataSetChanged();
				csfindArray = data.getExtras().getString("fa");
				// Without this, the following onResume would clear the list and send a second
				// page-1 request, and both responses would be appended.
				csSkipResume = true;
				csKeyWord = "";
				searchDataWithCS(csKeyWord, csfindArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void searchDataWithCS(String keyword, String findArrayJSON) throws JSONException {

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		final RequestParams params = new RequestParams();
		if (BaseActivity.g_user != null) {
			params.put("userName", BaseActivity.g_user.getString("userName"));
			params.put("userID", BaseActivity.g_user.getString("id"));
			params.put("token", BaseActivity.g_user.getString("token"));
		}
		// Keyword and filter are exclusive. The filter sends five fields read with get(), each of
		// which throws if its key is absent.
		if (findArrayJSON == null) {
			params.put("keyword", keyword);
		} else {
			JSONObject jsonObject = new JSONObject(findArrayJSON);
			params.put("queryType", "findCar");
			params.put("carBrand", jsonObject.get("carBrand").toString());
			params.put("carSeries", jsonObject.get("carSeries").toString());
			params.put("carCategory", jsonObject.get("carCategory").toString());
			params.put("userAddress", jsonObject.get("userAddress").toString());
			params.put("carStatus", jsonObject.get("carStatus").toString());
		}
		params.put("dataTypes", "1");
		params.put("pageNumber", cspageNumber);

		String url = "https://api.example/index.php?api=json&c=car&a=query";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// 錯誤處理.
				lv_cs.onRefreshComplete();
				// Dismisses the HUD shown by init. The page decrement then undoes a pull-up,
				// clamped to 1.
				mSVProgressHUD.dismiss();
				cspageNumber -= 1;
				if (cspageNumber <= 0) {
					cspageNumber = 1;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Stops the refresh indicator before parsing, so it also stops when the body is
				// not valid JSON.
				lv_cs.onRefreshComplete();
				try {
					String includeJSON = new String(response);
					JSONObject jsonObject = new JSONObject(includeJSON);
					String c = jsonObject.getString("c");
					if ("1".equals(c)) {
						// Dismissed only when c is "1". The else branch replaces the HUD with the
						// error text instead.
						mSVProgressHUD.dismiss();
						JSONArray jsonArray = new JSONArray(jsonObject.getString("d"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data = jsonArray.getJSONObject(i);
							csList.add(data);
						}

						// Rows are appended before this check, so only a non-empty page notifies
						// the adapter. An empty page after a pull-up from 2 to 3 sets the page
						// back to 2.
						if (jsonArray.length() == 0) {
							// no more pages: step back to the last page that had data
							cspageNumber -= 1;
							if (cspageNumber <= 0) {
								cspageNumber = 1;
							}
							// 沒資料
							mSVProgressHUD.showInfoWithStatus("没有数据了");
							return;
						} else {
							csAdapter.notifyDataSetChanged();
						}
					} else {
						// 错误，提示即可
						String d = jsonObject.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
				} catch (Exception e) {
					// Parse errors, including a missing c or d, are only logged. Rows already
					// appended stay in the list, and the HUD from init may stay up.
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
