/*
 * Shows the user's saved favourite car listings in a pull-to-refresh list, 20 per page, and lets
 * the user open a listing or remove it from favourites. searchDataWithCS appends each page's rows
 * to csList for CSAdapter, and each row's favourite id to idList at the same index, so the two
 * lists line up row for row. Tapping a row opens an action sheet. Its delete choice calls
 * delCollect with that id and index, and on success the row and its id are dropped after one
 * second. A 401 code from either request clears the stored session and sends the user to log in.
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
import com.solbenix.cshcar.cs.CSAdapter;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCSCollectActivity extends BaseActivity {
	RelativeLayout nav1;
	Activity self;
	Button btnRight;
	TextView btnleft, tvTitle;
	PullToRefreshListView lv_cs,lv;
	SVProgressHUD mSVProgressHUD;
	CSAdapter csAdapter;

	
	
	/**
	 * Page index sent as pageindex. It is raised before a pull-up and lowered again when a page
	 * comes back empty or the request fails.
	 */
	int cspageNumber = 1;
    List<JSONObject> csList = new ArrayList<JSONObject>();
    /**
     * Favourite ids in the same order as csList; index i in both lists refers to the same row,
     * which delCollect relies on when it removes entries.
     */
    List<String> idList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cscollect);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = this.initHUD(self);
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		lv_cs = (PullToRefreshListView) findViewById(R.id.lv);

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCSCollectActivity.this.self.finish();
			}
		});
		
		
		
		lv_cs.setMode(PullToRefreshBase.Mode.BOTH);
		// Removes the divider lines between rows of the inner ListView.
		lv_cs.getRefreshableView().setDivider(null);
		 lv_cs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {                     
						cspageNumber = 1;                     // 因为是下拉所以高从开始显示（最新数据）
						csList.clear();                         // 刷新之前先清空列表
						// idList is cleared together with csList so the indexes still match after
						// the reload.
						idList.clear();
						csAdapter.notifyDataSetChanged();
						searchDataWithCS();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Raised before the request; searchDataWithCS lowers it on an empty page or a
					// failure.
					cspageNumber++;
	                try {
						searchDataWithCS();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	        	
	        });
		
	        lv_cs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					String[] ss={"查看详情","删除收藏"};
					// List position 1 is index 0 in csList and idList. The index is kept as final
					// for the dialog callback, whose own position parameter shadows this one.
					final int idx = position-1;
	    			// The order of these buttons fixes the indexes tested below: 0 opens the
	    			// details and 1 deletes the favourite.
	    			new AlertView("相关操作", null, "取消", null,ss,self, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
	    				    @Override
	    				    public void onItemClick(Object o, int position) {
	    						if (position == 0) {
									JSONObject car = csList.get(idx);
									// The detail screen gets the row's JSON text without the
									// isEdit extra.
									Intent intent = new Intent(self, CSDetailActivity.class);
									intent.putExtra("car", car.toString());
									startActivity(intent);
								}
								if (position == 1) {
									// The favourite id, not the car row, identifies what the
									// server deletes.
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
        
        csAdapter = new CSAdapter(self, csList, checkLogin());
        lv_cs.setAdapter(csAdapter);
        
        try {
			searchDataWithCS();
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
    
    /**
     * Deletes one favourite by its id and, once the server answers with code 1, removes row idx
     * from both the adapter and idList. The mcode here hashes userid, the favourite id and token
     * in that order, so it differs from the hash the list request sends.
     */
    public void delCollect(final String CollectID, final int idx) throws Exception {

        String version = AppUtils.getVersionName(self);
        String userkey = "userid="+g_user.getString("userID")+"&id="+CollectID+"&token="+g_user.getString("token");
        String md5Code = MD5.getMD5(userkey);

        // The HUD is dismissed in both onSuccess and onFailure.
        mSVProgressHUD.show();
        // http client
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.add("id", CollectID);
        params.add("userID", g_user.getString("userID"));
        params.put("version", version);
        params.add("mcode", md5Code);


        client.post("https://api.dealer.example:7777/csi/favourite/delFavourite.shtml", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    	mSVProgressHUD.dismiss();
                        try {
                            String htmlStr = new String(response);
                            JSONObject html = new JSONObject(htmlStr);

                            String c = html.getString("c");
                            if ("1".equals(c)) {
                                String d = html.getString("d");
                                mSVProgressHUD.showSuccessWithStatus(d);
                                // The removal waits 1000 ms on a Handler, while the success
                                // message is on screen.
                                new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// idList goes with the adapter's rows, so later indexes keep their ids.
										csAdapter.removeIndex(idx);
										idList.remove(idx);
									}
								}, 1000);
                            } else {
                            	String d = html.get("d").toString();
                        		// On 401 the login screen is started, User.Config is deleted, the
                        		// global user is cleared and ActivityManager.popAll is called.
                        		if (c.equals("401")) {
                        			mSVProgressHUD.showErrorWithStatus(d+",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        			Intent intent = new Intent(self, LoginActivity.class);
                        			startActivity(intent);
                        			deleteFile("User.Config");
                    				BaseActivity.g_user = null;
                    				ActivityManager.popAll();
                        		} else {
                        			mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                        		}
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    	// A failure only hides the HUD; no row is removed.
                    	mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

	
	
	
	
	
	
	  /**
     * 获取收藏列表的报价信息
     *
     * @throws org.json.JSONException
     */
    public void searchDataWithCS() throws JSONException {
       
    	String version = AppUtils.getVersionName(self);
		// mcode is the MD5 of userid=<id>&token=<token>, the same form the owner's list uses.
		String userkey = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
        String md5Code = MD5.getMD5(userkey);
        
        // 开启旋转的圆圈
        mSVProgressHUD.show();
        // http client
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        // The page size is fixed at 20; pageindex is the current cspageNumber.
        params.put("pageindex", cspageNumber);
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode", md5Code);
        
        client.post("https://api.dealer.example:7777/csi/favourite/getSalesFavorite.shtml", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	 // 停止旋转的圆圈
            	mSVProgressHUD.dismiss();
                // Ends the pull animation on success; onFailure does the same, so the list stops
                // refreshing either way.
                lv_cs.onRefreshComplete();
                try {
                    String htmlStr = new String(response);
                    JSONObject html = new JSONObject(htmlStr);
                    String c = html.getString("c");
                    if ("1".equals(c)) {
                        // list is read as text and parsed again, which accepts either a nested
                        // array or a string holding one.
                        JSONArray jGroupArray = new JSONArray(html.getString("list"));
                        for (int i = 0; i < jGroupArray.length(); ++i) {
                            JSONObject object = jGroupArray.getJSONObject(i);
                            csList.add(object);
                            // The id is read from the same array element as the row, so idList
                            // grows in step with csList.
                            idList.add(jGroupArray.getJSONObject(i).getString("id"));
                        }
                        // Example: a pull-up from page 1 asks for page 2; an empty reply sets the
                        // counter back to 1. No message is shown for an empty page here.
                        if (jGroupArray.length() == 0) {
                            cspageNumber--;
                            if (cspageNumber <= 0) {
                                cspageNumber = 1;
                            }
                        } else {
                            csAdapter.notifyDataSetChanged();
                        }
                    } else {
                    	String d = html.get("d").toString();
                		// 401 clears the session and returns to login, just as delCollect does.
                		if (c.equals("401")) {
                			mSVProgressHUD.showErrorWithStatus(d+",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                			Intent intent = new Intent(self, LoginActivity.class);
                			startActivity(intent);
                			deleteFile("User.Config");
            				BaseActivity.g_user = null;
            				ActivityManager.popAll();
                		} else {
                			mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                		}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            	mSVProgressHUD.dismiss();
                lv_cs.onRefreshComplete();
                // Lowering the counter only while it is above 1 keeps it at a minimum of 1, the
                // same floor as the empty-page clamp.
                if (cspageNumber > 1) {
                    cspageNumber--;
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });
    }

}
