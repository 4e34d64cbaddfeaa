/*
 * Shows the user's points total and a list of point records. onCreate binds the views and wires
 * the buttons. The back button closes the screen, and the right button opens WebActivity with a
 * fixed title and rules URL. It then calls CheckInAndList once. On a "1" reply, that call writes
 * the total into tvScore and appends one map per record to dataList, the list behind the
 * SimpleAdapter. Any other reply shows the server's "d" message.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPointsActivity extends BaseActivity  {
     
	TextView btnleft,tvTitle;
	RelativeLayout nav1,nav2;
	Button btnRight;
	SVProgressHUD  mSVProgressHUD; 
	Activity self;
	ImageView ivBottom;
	SimpleAdapter Adapter;
	
	 /**
	  * Each map uses the keys "titile", "dec" and "icon", matching the from-array given to the
	  * SimpleAdapter below.
	  */
	 public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.my_points);
	        SysApplication.getInstance().addActivity(this);		
			self=this;
			mSVProgressHUD=initHUD(self);
		 
			 nav1 = (RelativeLayout) findViewById(R.id.nav1);
			 btnleft = (TextView) findViewById(R.id.btn_left);
			 tvTitle = (TextView) findViewById(R.id.tvTitle);
			 btnRight = (Button) findViewById(R.id.btnRight);
 
			 nav2 = (RelativeLayout) findViewById(R.id.nav2);
			 tvScore = (TextView) findViewById(R.id.tvScore);
			 listView1 = (ListView) findViewById(R.id.listView1);
			 ivBottom = (ImageView) findViewById(R.id.ivBottom);
	 
			 btnleft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						self.finish();			
					}
				});
			 
			 btnRight.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(self, WebActivity.class);
						intent.putExtra("TITLE", "积分规则");
						intent.putExtra("URL", "http://agreement.carservice.example/agreement/points_agremment.html");
						startActivity(intent);
					}});
				
			 // Keys map by position to tv_title, tv_dec and iv_icon.
			 Adapter = new SimpleAdapter(self, dataList, R.layout.listview_mypoint_item,
						new String[] { "titile", "dec", "icon" }, new int[] {
								R.id.tv_title, R.id.tv_dec, R.id.iv_icon });
			 listView1.setAdapter(Adapter);
			 
 
			 try {
					
					CheckInAndList();
				} catch (Exception e) {
					e.printStackTrace();
				} 
	    }

	    
	    /**
	     * Assigned in onCreate before any request can reach them.
	     */
	    TextView tvScore; 
		ListView listView1;

	 
	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	       
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	       
	    }
	 

	    
	    
	    
		public void CheckInAndList() throws Exception
		{
			
			 AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			// 设置请求参数
			RequestParams params = new RequestParams();
			 // A single request for page 1 of size 50, so at most 50 records are listed and no
			 // more pages are fetched.
			 params.add("pageNumber", "1");
			 params.add("pageSize", "50");
			 params.add("userID",g_user.getString("id"));
			 params.add("token", g_user.getString("token"));
			 
			  // "ret" is always sent as "1".
			  params.add("ret", "1");
			 
			// 通过AsyncHttpClient对象获得请求链接, 调用post方法
			 
			client.post("https://i.carservice.example/index.php?api=json&c=points&a=checkInAndList", params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					//解析响应的数据

					try {
						
						String rs = new String (responseBody) ;
						JSONObject json = new JSONObject(rs);

						
						String c = json.getString("c");
						if ("1".equals(c)) {
							// "d" holds the record array and "s" the points total shown in
							// tvScore.
							JSONArray Array = json.getJSONArray("d");
							String s = json.getString("s");
  
					        tvScore.setText( s+" 积分") ;
					        
							for (int i = 0; i < Array.length(); i++) {
								  Map<String, Object> m1 = new HashMap<String, Object>();
								  JSONObject jsonobject = Array.getJSONObject(i);
								
									// Title is the remark, then " +", then the points; a remark
									// "Bonus" with point 5 gives "Bonus +5".
									m1.put("titile",  jsonobject.getString("remark")+" +"+jsonobject.getString("point") );
									// Only a midnight time of "00:00:00" is removed, leaving the
									// date and a trailing space; any other time is kept.
									m1.put("dec", jsonobject.get("createDate").toString().replace("00:00:00", ""));
									// Every row gets icon 0.
									m1.put("icon", 0);
									dataList.add(m1);
								
							}
							 // Notified once after all rows are appended, not per row.
							 Adapter.notifyDataSetChanged();
							 
						}else {
							
							String d = json.get("d").toString();
							mSVProgressHUD.showErrorWithStatus(d,SVProgressHUD.SVProgressHUDMaskType.Clear);  
						}
					} catch (Exception e) {

					} 
				}
 
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}

				@Override
				public void onRetry(int retryNo) {
				}
				
			});
			
			
			
		}
	    
	}
