/*
 * Fetches car entries page by page from the car query endpoint and shows them in a pull-to-refresh
 * list. Results are narrowed either by a keyword typed into a search field added as a list header,
 * or by a filter JSON returned from FCSearchActivity. Every load path first sets fspageNumber,
 * fsList, fsKeyWord and fsfindArray, then calls searchDataWithFS, whose response handler appends
 * rows to fsList and refreshes the adapter. Tapping a row opens a detail screen chosen by the
 * row's dataTypes, and the right title button opens a popup for adding entries.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.UIBaseFragment;
import com.solbenix.cshcar.bs.BSAddActivity;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.fc.FCAddActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FCSearchActivity;
import com.solbenix.cshcar.fc.FSAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSearchFragment extends UIBaseFragment {

	/**
	 * Host activity captured in init; used as the Context for intents, the HUD, the search field
	 * and the adapter.
	 */
	Activity self;

	private Button				btnleft3;
	private TextView			tvTitle3;
	private Button				btnRight4;
	private PullToRefreshListView lv_fs;
	private RelativeLayout		lrPop;
	private View				viewbg;
	private Button				btnFC;
	private Button				btnBS;

	SVProgressHUD				mSVProgressHUD;
	/**
	 * One-based page sent as pageNumber. Pull-up raises it before the request, and a failed
	 * request or an empty page lowers it again, never below 1.
	 */
	int							fspageNumber	= 1;
	/**
	 * Rows accumulated across pages. Each load that starts over clears it first, while pull-up
	 * appends to it.
	 */
	List<JSONObject>			fsList			= new ArrayList<JSONObject>();
	/**
	 * Filter JSON from FCSearchActivity, or null for a keyword search. While it is non-null the
	 * keyword is not sent.
	 */
	String						fsfindArray		= null;
	/**
	 * Kept so that pull-up pages continue the same keyword search.
	 */
	String						fsKeyWord		= "";
	FSAdapter					fsAdapter;
	/** Set when a load has just been started, so the next onResume does not reload over it. */
	boolean						skipResumeLoad	= false;

	@Override
	public void onResume() {
		super.onResume();
		if (skipResumeLoad) {
			skipResumeLoad = false;
			return;
		}
		// Starts over with no keyword and no filter, so any filtered or keyword list is replaced
		// by the unfiltered first page, for example after returning from FCAddActivity or
		// BSAddActivity.
		try {
			fspageNumber = 1;
			fsList.clear();
			fsAdapter.notifyDataSetChanged();
			fsfindArray = null;
			fsKeyWord = "";
			searchDataWithFS(fsKeyWord, fsfindArray);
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
		return R.layout.fragment_car_search;
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);
		self = getActivity();
		mSVProgressHUD = BaseActivity.initHUD(self);
		try {
			// The first load happens here. The onResume that follows skips its own reload, so
			// page 1 is requested only once.
			skipResumeLoad = true;
			searchDataWithFS("", null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void initView() {
		super.initView();
		btnleft3 = getViewById(R.id.btnleft3);
		tvTitle3 = getViewById(R.id.tvTitle3);
		btnRight4 = getViewById(R.id.btnRight4);
		lv_fs = getViewById(R.id.lv_fs);
		lrPop = getViewById(R.id.lrPop);
		viewbg = getViewById(R.id.viewbg);
		btnFC = getViewById(R.id.btnFC);
		btnBS = getViewById(R.id.btnBS);
	}

	@Override
	public void initEvent() {
		super.initEvent();

		btnleft3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, FCSearchActivity.class);
				// Request code 5. onActivityResult acts on result code 5 and reads the filter from
				// the "fa" extra.
				startActivityForResult(intent, 5);
			}
		});

		btnRight4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup with the two add buttons appears only when checkAuthorize returns
				// true.
				if (checkAuthorize(self)) {
					lrPop.setVisibility(View.VISIBLE);
				}
			}
		});

		btnFC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lrPop.setVisibility(View.GONE);
				Intent intent = new Intent(self, FCAddActivity.class);
				startActivity(intent);
			}
		});

		btnBS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lrPop.setVisibility(View.GONE);
				Intent intent = new Intent(self, BSAddActivity.class);
				startActivity(intent);
			}
		});

		// Tapping the dimmed background closes the popup without opening anything.
		viewbg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lrPop.setVisibility(View.GONE);
			}
		});

		// BOTH enables pull-down, which starts over unfiltered, and pull-up, which fetches the
		// next page of the current query.
		lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
		lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.notifyDataSetChanged();
					fsfindArray = null;
					fsKeyWord = "";
					searchDataWithFS(fsKeyWord, fsfindArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request. A pull-up from page 2 asks for 3, and if that page
				// fails or is empty the handlers bring it back to 2.
				fspageNumber++;
				try {
					searchDataWithFS(fsKeyWord, fsfindArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// two header views precede the data rows
				final JSONObject car = fsList.get(position - 2);
				try {
					// A missing dataTypes key throws, and the catch leaves the tap with no effect.
					// Value "3" opens BSDetailActivity; any other value opens FCDetailActivity,
					// and the row travels as JSON text in the "car" extra.
					String dataTypes = car.getString("dataTypes");
					if ("3".equals(dataTypes)) {
						Intent intent = new Intent(self, BSDetailActivity.class);
						intent.putExtra("car", car.toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(self, FCDetailActivity.class);
						intent.putExtra("car", car.toString());
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		ListView lvfs = lv_fs.getRefreshableView();
		final EditText fsSearchBar = new EditText(self);
		fsSearchBar.setTextSize(12);
		fsSearchBar.setHint("  可按品牌、车型搜索");
		fsSearchBar.setSingleLine();
		Drawable drawable = getResources().getDrawable(R.drawable.icon_search);
		// setCompoundDrawables draws with the bounds already set on the drawable, so without this
		// the icon would have zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		fsSearchBar.setCompoundDrawables(drawable, null, null, null);
		fsSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		fsSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search clears any filter, so keyword and filter never narrow the same request.
				// The list restarts at page 1 with the typed text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					fsfindArray = null;
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.notifyDataSetChanged();
					try {
						fsKeyWord = fsSearchBar.getText().toString();
						searchDataWithFS(fsKeyWord, fsfindArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		// Added before setAdapter, which ListView requires on older Android versions.
		lvfs.addHeaderView(fsSearchBar);

		fsAdapter = new FSAdapter(self, fsList, checkLogin());
		lv_fs.setAdapter(fsAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 記錄目前searchDataWithFS帶入的參數.
		if (resultCode == 5) {
			// Only the result code is checked, not requestCode. Any other result, such as a
			// cancel, falls through to onResume's unfiltered reload.
			try {
				fspageNumber = 1;
				fsList.clear();
				fsAdapter.notifyDataSetChanged();
				// Filter JSON text. searchDataWithFS reads six keys from it and throws
				// JSONException if any is missing.
				fsfindArray = data.getExtras().getString("fa");
				fsKeyWord = "";
				// Without this, the onResume that follows the result would clear the filter and
				// start a second, unfiltered load.
				skipResumeLoad = true;
				searchDataWithFS(fsKeyWord, fsfindArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void searchDataWithFS(String keyword, String findArrayJSON) throws JSONException {

		// A new client is built for each call, with HTTP port 80 and HTTPS port 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		final RequestParams params = new RequestParams();
		// Credentials are sent only when BaseActivity.g_user is set. A user object lacking
		// userName, id or token throws JSONException to the caller.
		if (BaseActivity.g_user != null) {
			params.put("userName", BaseActivity.g_user.getString("userName"));
			params.put("userID", BaseActivity.g_user.getString("id"));
			params.put("token", BaseActivity.g_user.getString("token"));
		}
		// With no filter, only the keyword is sent. Otherwise queryType findCar and six filter
		// values, each converted with toString, are sent in its place.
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
			params.put("quoteStatus", jsonObject.get("quoteStatus").toString());
		}

		// pageNumber is read at send time, so callers must set fspageNumber before calling.
		params.put("dataTypes", "5");
		params.put("pageNumber", fspageNumber);

		String url = "https://api.example/index.php?api=json&c=car&a=query";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// 錯誤處理.
				lv_fs.onRefreshComplete();
				// Undoes the pull-up increment, clamped so that a failed page-1 load stays at 1.
				fspageNumber -= 1;
				if (fspageNumber <= 0) {
					fspageNumber = 1;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Stops the refresh indicator before parsing, so it also stops when the body is
				// not valid JSON.
				lv_fs.onRefreshComplete();
				try {
					// Decoded with the platform default charset.
					String includeJSON = new String(response);
					JSONObject jsonObject = new JSONObject(includeJSON);
					// A c of "1" means the rows are in d as a JSON array. Any other c shows d as
					// an error message.
					String c = jsonObject.getString("c");
					if ("1".equals(c)) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("d"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data = jsonArray.getJSONObject(i);
							fsList.add(data);
						}

						// Rows are appended before this check, so only a non-empty page notifies
						// the adapter. An empty page after a pull-up from 3 to 4 sets the page
						// back to 3, and the next pull-up asks for 4 again.
						if (jsonArray.length() == 0) {
							// no more pages: step back to the last page that had data
							fspageNumber -= 1;
							if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
							// 沒資料
							mSVProgressHUD.showInfoWithStatus("没有数据了");
							return;
						} else {
							fsAdapter.notifyDataSetChanged();
						}
					} else {
						// 错误，提示即可
						String d = jsonObject.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
				} catch (Exception e) {
					// Parse errors, including a missing c or d, are only logged, and the list
					// keeps any rows appended before the error.
					e.printStackTrace();
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
