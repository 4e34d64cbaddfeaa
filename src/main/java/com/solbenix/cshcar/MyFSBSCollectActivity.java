/*
 * Shows the user's saved favourites in a pull-to-refresh list, loaded 20 at a time from the
 * server, and lets each entry be opened in a detail screen or deleted. fsList and idList run in
 * parallel: each loaded entry is added to fsList and its "id" to idList at the same index.
 * Pull-down clears both lists and reloads page 1. Pull-up moves to the next page before
 * searchDataWithFS posts. Tapping a row opens an action sheet that either opens a detail screen or
 * calls delCollect. Both requests sign userid and token with MD5, and a "401" reply wipes the
 * stored login and opens the login screen.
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
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FSAdapter;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFSBSCollectActivity extends BaseActivity   {
	PullToRefreshListView lv;
	PullToRefreshListView lv_fs;

	
	SVProgressHUD  mSVProgressHUD; 

    TextView btnleft,tvTitle;
    Button btnRight;
    RelativeLayout nav1 ;
 
	Activity self;
    

	/**
	 * Page sent as "pageindex". It starts at 1 and pull-up raises it before the request. An empty
	 * page or a failed request rolls it back, so the next pull-up asks for the same page again.
	 */
	int fspageNumber =1;
	FSAdapter fsAdapter;
	/**
	 * Row objects backing FSAdapter. Index i here and in idList refer to the same favourite, which
	 * is how a tapped row finds the id to delete.
	 */
	List<JSONObject> fsList= new ArrayList<JSONObject>();
	List<String> idList= new ArrayList<String>();



	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.my_fsbscollect);
			SysApplication.getInstance().addActivity(this);	
			self=this;
			
		    mSVProgressHUD=initHUD(self);
			
			
			 nav1 = (RelativeLayout) findViewById(R.id.nav1);
			 btnleft = (TextView) findViewById(R.id.btn_left);
			 tvTitle = (TextView) findViewById(R.id.tvTitle);
			 btnRight = (Button) findViewById(R.id.btnRight);
			 lv_fs = (PullToRefreshListView ) findViewById(R.id.lv);
			  
			 btnleft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						self.finish();			
					}
				});
			
		
			 // BOTH enables pull-down, which reloads from page 1, and pull-up, which appends the
			 // next page.
			 lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
			 lv_fs.getRefreshableView().setDivider(null) ;
			 lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
					fspageNumber=1;
					fsList.clear();
					idList.clear();
					// The adapter is told the lists are empty before the request starts, so the
					// ListView does not keep showing rows that were just cleared.
					fsAdapter.notifyDataSetChanged();
					searchDataWithFS();
					
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					
					// Raised before the request; onFailure and the empty-page branch undo this.
					fspageNumber++;
					try {
						searchDataWithFS();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
			});
			 
			 
			 lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			        @Override
			        public void onItemClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
			        
			        	// the list view has a header row, so the data index is one less
			        	final int idx =position-1; 
			        		String[]  items= new    String[]{"查看详情","删除收藏"};
			        		// The callback's position is the index into items, which shadows the
			        		// row position; idx, captured above, still selects the row.
			        		AlertView mAlertView = new AlertView("相关操作", null, "取消", null,items ,self, AlertView.Style.ActionSheet, new OnItemClickListener() {
			        			@Override
			        			public void onItemClick(Object arg0, int position) {
			        				if (position==0) {
			        					JSONObject car = fsList.get(idx);
			        					
			        					try {
			        						String dataTypes = car.getString("dataTypes");
			        					// A "dataTypes" of "3" opens BSDetailActivity and any
			        					// other value opens FCDetailActivity. Either way the whole
			        					// row goes as a JSON string under "car". A missing
			        					// "dataTypes" throws, is caught, and nothing opens.
			        					if ("3".equals(dataTypes)) {
			        						Intent intent = new Intent(self, BSDetailActivity.class);
											intent.putExtra("car", car.toString());
											startActivity(intent);
										}else {
											Intent intent = new Intent(self, FCDetailActivity.class);
											intent.putExtra("car", car.toString());
											startActivity(intent);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
			        					
			        				}
			        				if (position==1) {
			        					// The favourite id is read from idList at the same index
			        					// as the row.
			        					String CollectID = idList.get(idx);
			        					
			        					try {
			        							//删除收藏
			        						 delCollect(CollectID,idx);
							       		 } catch (Exception e) {
							    			e.printStackTrace();
							    		} 
									}
									
								}
							});
							 mAlertView.show();
			        
			        }
			 });
			 // Created before the first search, so the success callback can notify it.
			 fsAdapter= new FSAdapter(self, fsList,checkLogin());
			 lv_fs.setAdapter(fsAdapter);

			 
			 
				try {
					searchDataWithFS();
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
	    }
	    
	
	 
		public void delCollect(String CollectID, final int idx) throws Exception{
			String versionName=AppUtils.getVersionName(self) ;

			// Signature input for mcode; the token itself is not posted. For example, userID 12,
			// id 34 and token abc give "userid=12&id=34&token=abc", whose MD5 is sent.
			String source = "userid="+g_user.getString("userID") +"&id="+CollectID +"&token="+g_user.getString("token") ; 

			
			String mcode = MD5.getMD5(source);
			mSVProgressHUD.show();
	 

			 
			 // 80 and 443 are the default ports for http and https; the URL's explicit port still
			 // applies.
			 AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); 
			 RequestParams params = new RequestParams();
			params.add("id", CollectID);	 
			params.add("userID", g_user.getString("userID"));	
			params.put("version",versionName);
			params.add("mcode", mcode);

			 
				String TEST_SERVER_URL ="https://if.carservice.example:7777/csi/favourite/delFavourite.shtml";
	 
				client.post(TEST_SERVER_URL, params, new AsyncHttpResponseHandler()
				{
				    @Override
				    public void onStart() {
				    	
				    }

				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				    	mSVProgressHUD.dismiss();
				        try {
				        	String rs = new String (responseBody) ;
							JSONObject json = new JSONObject(rs);
							String c = json.getString("c");
							// "c" equal to "1" means success, and "d" holds the message that is
							// shown.
							if ("1".equals(c)) {
								mSVProgressHUD.showSuccessWithStatus( json.getString("d") );  
								//刷新
								new Handler().postDelayed(new Runnable() {
									 @Override
									 public void run() { 
									fsAdapter.removeIndex(idx);
									idList.remove(idx);
									 }
								}, 1000);
								
								
							}else {
								
								String d = json.get("d").toString();
								// A "401" code shows the error, opens LoginActivity, deletes
								// "User.Config", clears g_user and pops all activities. The return
								// skips the generic error display.
								if (c.equals("401")) {
									mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);  
									Intent intent = new Intent(self, LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user=null	;
									ActivityManager.popAll();
									return;
								}
								mSVProgressHUD.showErrorWithStatus(d,SVProgressHUD.SVProgressHUDMaskType.Clear);  
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				       
				    }

				    @Override
				    public void onRetry(int retryNo) {
				        // called when request is retried
				    }

				    @Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				    	mSVProgressHUD.dismiss();
				    }
				});
			
	   
		}
 
 

		public void searchDataWithFS()  throws JSONException{
			
			String versionName=AppUtils.getVersionName(self) ;

			// The list request is signed without an id, as "userid=…&token=…".
			String source = "userid="+g_user.getString("userID") +"&token="+g_user.getString("token") ; 
			String mcode = MD5.getMD5(source);
			mSVProgressHUD.show();
	 

			 
			 AsyncHttpClient client = new AsyncHttpClient(false, 80, 443); 
			 RequestParams params = new RequestParams();
			 
			if(  g_user !=null){
			 params.put("userID",g_user.getString("userID"));
			}
			else{
				params.put("userID","");
			}
			
			params.put("pageindex",fspageNumber);
		 
			// Page size sent as the string "20".
			params.put("pagepernum", "20");
			
			params.put("version",versionName);
			params.add("mcode", mcode);
			 
				String TEST_SERVER_URL ="https://if.carservice.example:7777/csi/favourite/getFindFavorite.shtml";
	 
				client.post(TEST_SERVER_URL, params, new AsyncHttpResponseHandler()
				{
				    @Override
				    public void onStart() {

				    }

				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				    	mSVProgressHUD.dismiss();
				    	// Ends the pull indicator; onFailure does the same, so the list never
				    	// stays stuck refreshing.
				    	lv_fs.onRefreshComplete();
				        try {
				        	String rs = new String (responseBody) ;
							JSONObject json = new JSONObject(rs);
							
							String c = json.getString("c");
							if ("1".equals(c)) {
								
								// "list" is read as a string and parsed into an array. Each
								// element is appended to fsList and its "id" to idList.
								JSONArray Array1 = new JSONArray ( json.getString("list") );

								for (int i = 0; i < Array1.length() ; i++) {
										JSONObject object = Array1.getJSONObject(i);
										fsList.add(object);
										
										//收藏ID
										idList.add(Array1.getJSONObject(i).getString("id"));
 
										
								}
 
								// an empty page means there is no more data, so step back to the last page
								if (Array1.length() == 0 ){
									
									// For example, a pull-up to page 3 that returns nothing sets
									// the page back to 2, so the next pull-up asks for page 3
									// again. The page never drops below 1.
									fspageNumber=fspageNumber-1;
						 			if (fspageNumber <=0){
						 				fspageNumber=1;
						 			}
						 		
								} else {
									// The adapter is only notified when rows were added.
									fsAdapter.notifyDataSetChanged();
								}
								
							}else {
								
								String d = json.get("d").toString();
								if (c.equals("401")) {
									mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);  
									Intent intent = new Intent(self, LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user=null	;
									ActivityManager.popAll();
									return;
								}
								mSVProgressHUD.showErrorWithStatus(d,SVProgressHUD.SVProgressHUDMaskType.Clear);  
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				       
				    }

				    @Override
				    public void onRetry(int retryNo) {
				        // called when request is retried
				    }
				    
				    @Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				    	mSVProgressHUD.dismiss();
				    	lv_fs.onRefreshComplete();
				    	// Undoes the pull-up increment: a failed page 2 returns to 1, and a failed
				    	// page 1 stays at 1.
				    	if (fspageNumber > 1) {
				    		fspageNumber--;
				    	}

				    }
				});
			
	   
			
		}

   }
