/*
 * Shows a paged list of the user's messages loaded from the server, with pull-to-refresh. onCreate
 * wires the views and the pull and tap listeners, binds the adapter to dataList, then loads page 1
 * through getNews. getNews posts the current pageNumber, and its response handler appends rows to
 * dataList and refreshes the list. Pulling down restarts at page 1 with an empty list, and pulling
 * up asks for the next page. An empty page or a failed request steps pageNumber back, so a later
 * pull-up asks for the same page again.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {
	
	Activity self;
	SVProgressHUD mSVProgressHUD;
	
	RelativeLayout nav1;	
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	private RelativeLayout ll_data;

	PullToRefreshListView lv_news;
	/**
	 * Backing list of the SimpleAdapter, shared with the response handler; each map uses the keys
	 * title, dec, d and icon from the adapter's from-array.
	 */
	public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	SimpleAdapter Adapter;
	/**
	 * One-based page index read by getNews; it is moved before a request and rolled back
	 * afterwards, but never below 1.
	 */
	int pageNumber  = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		SysApplication.getInstance().addActivity(this);
		self=this;
		mSVProgressHUD = initHUD(self);
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		
		lv_news = (PullToRefreshListView)findViewById(R.id.lv_news);
		ll_data = (RelativeLayout)findViewById(R.id.ll_data);
		
		btnleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber = 1;
				// Cleared before the request because onSuccess only appends to dataList.
				dataList.clear();
				Adapter.notifyDataSetChanged();
				try {
					getNews();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before getNews, which reads pageNumber; for example, page 2 becomes 3,
				// and an empty or failed response returns it to 2.
				pageNumber +=1;
				try {
					getNews();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The list's positions run one ahead of the dataList index because the
				// pull-to-refresh header sits at position 0.
				Map<String, Object> dataitem = dataList.get(position - 1);
				  Intent intent = new Intent(self,NewsDetailActivity.class);
				  intent.putExtra("title",dataitem.get("title").toString());
				  intent.putExtra("dec",dataitem.get("dec").toString());
				  // The creation date is stored under the key "d".
				  intent.putExtra("createDate",dataitem.get("d").toString());
				  startActivity(intent);
			}
		});
		// Keys and view ids pair up by index; "icon" holds a drawable resource id, which
		// SimpleAdapter sets on the image view.
		Adapter = new SimpleAdapter(self, dataList, R.layout.listview_news_item,
				new String[] { "title", "dec" ,"d","icon"},
				new int[] { R.id.tv_title, R.id.tv_dec, R.id.tv_date,R.id.iv_icon });
		lv_news.setAdapter(Adapter);
		try {
			getNews();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	public void getNews() throws Exception {
		String c_version = AppUtils.getVersionName(self);
		
		//调用接口//////////////////////
		String to_MD5 = "userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
		String mcode = MD5.getMD5(to_MD5);
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); 
		RequestParams params = new RequestParams();
		params.add("pageindex", String.valueOf(pageNumber));
		// Page size is fixed at 20 rows.
		params.put("pagepernum", "20");
		params.add("userID", g_user.getString("userID"));
		params.put("version", c_version);
		params.add("mcode", mcode);
		// The response is handled on the main thread. On a network error onFailure stops the
		// refresh spinner and steps the page number back.
		client.post("https://api.autotrade.example:7777/csi/personal/getMyMessage.shtml", params, new AsyncHttpResponseHandler(){
			
			@Override
			    public void onStart() {
			    }

			    @Override
			    public void onRetry(int retryNo) {
			    }

			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			    	// The spinner is stopped before parsing so it also stops when the body cannot
			    	// be parsed.
			    	lv_news.onRefreshComplete();
					try {
						mSVProgressHUD.dismiss();
						String backStr = new String(response);
						JSONObject json = new JSONObject(backStr);
						String result = json.getString("c");
						// A "c" value of "1" means success, and "list" holds a JSON array encoded
						// as a string.
						if ("1".equals(result)) {
							JSONArray list = new JSONArray(json.getString("list"));
							 for (int i = 0; i < list.length(); i++) {
								 JSONObject lve=list.getJSONObject(i);
								 Map<String, Object> map = new HashMap<String, Object>();
								 map.put("title",lve.getString("title"));
								 map.put("dec",lve.getString("content"));
								 map.put("d",lve.getString("createDate"));
								 // An item whose userID is "0" gets icon_gg; every other item gets
								 // icon_tz.
								 if("0".equals(lve.getString("userID"))){
									 map.put("icon",R.drawable.icon_gg);
								 }else{
									 map.put("icon",R.drawable.icon_tz);
								 }
								 dataList.add(map);
							 }

				        	// An empty page undoes the increment; for example, pageNumber 3 goes
				        	// back to 2. The empty-data view is shown only when page 1 came back
				        	// empty and no rows are held.
				        	if(list.length()==0){
		        				pageNumber = pageNumber - 1;
		        				if(pageNumber<=0){
		        					pageNumber=1;
		        				}
		        				if(pageNumber==1 && StringUtil.listIsNullOrEmpty(dataList)){
		        					dataList.clear();
		        					Adapter.notifyDataSetChanged();
		        					ll_data.setVisibility(View.VISIBLE);
		        				}
		        			}else{
		        				ll_data.setVisibility(View.GONE);
		        			}
				            Adapter.notifyDataSetChanged();
						}else{
							// For any other code, "d" carries the message to show.
							String message = json.get("d").toString();
	        				// For code "401", the app opens the login screen, deletes the saved
	        				// user config, clears g_user and pops every activity on the stack.
	        				if(result.equals("401")){
	        					mSVProgressHUD.showErrorWithStatus(message+",请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);
	        					Intent intent = new Intent(self, LoginActivity.class);
	        					startActivity(intent);
	        					deleteFile("User.Config");
	        					g_user=null;
	        					ActivityManager.popAll();
	        				}else{
	        					mSVProgressHUD.showErrorWithStatus(message,SVProgressHUD.SVProgressHUDMaskType.Clear);	
	        				}   
		        			
						}
					} catch (Exception e) {
						mSVProgressHUD.dismiss();
					}
			    }

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				lv_news.onRefreshComplete();
				pageNumber = pageNumber - 1;
				if(pageNumber<=0){
					pageNumber=1;
				}
				mSVProgressHUD.showErrorWithStatus("网络连接失败",SVProgressHUD.SVProgressHUDMaskType.Clear);
			}}
		);
	}
}
