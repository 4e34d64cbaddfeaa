/*
 * Shows the signed-in user's own car listings in a pull-to-refresh list and lets the user act on
 * each one: change its state, edit, delete or refresh it. The list is loaded from a remote service
 * 20 rows per page. searchDataWithFS appends each page to fsList, which CSAdapter displays. A
 * pull-down, or onResume when the shared my_cs_is_refresh preference is set, first resets paging
 * to page 1 and clears the list; a pull-up asks for the next page. A long press opens an action
 * sheet whose choices call postSalesbyupdate with a type code, and on success that method either
 * removes the row or reloads from page 1 after a one-second delay.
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
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.cs.CSAdapter;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CsDetailEditActivity;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCSActivity extends BaseActivity {
	RelativeLayout nav1;
	Activity self;
	Button btnRight;
	TextView btnleft, tvTitle;
	PullToRefreshListView lv_fs;
	SVProgressHUD mSVProgressHUD;
	
	/**
	 * Page index sent as pageindex. It starts at 1 and is raised before a pull-up load. It is
	 * lowered back, never below 1, when that load returns no rows, returns an error code or fails,
	 * so the same page is asked for again next time.
	 */
	int fspageNumber = 1;
    /**
     * Rows shown by fsAdapter, in the order the server sent them; each page is appended, and the
     * list is cleared only when paging is reset to page 1.
     */
    List<JSONObject> fsList = new ArrayList<JSONObject>();
    String fsfindArray = null;
    String fsKeyWord = "";
    
	CSAdapter fsAdapter;
	/**
	 * Holds the my_cs_is_refresh preference as read in onResume; it is separate from the flag
	 * parameter of postSalesbyupdate.
	 */
	boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cs);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = this.initHUD(self);
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		lv_fs = (PullToRefreshListView) findViewById(R.id.lv);

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCSActivity.this.self.finish();
			}
		});
		
		
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
        lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {                     
					fspageNumber = 1;                     // 因为是下拉所以高从开始显示（最新数据）
					fsList.clear();                         // 刷新之前先清空列表
					// Notifying right after the clear stops the adapter from drawing rows that are
					// gone while the reload is in flight.
					fsAdapter.notifyDataSetChanged();
					fsfindArray = null;
					fsKeyWord = "";
					searchDataWithFS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request; searchDataWithFS lowers it again if this page comes
				// back empty or the request fails.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list position 1 as fsList index 0, skipping one leading row
				// ahead of the data.
				JSONObject car = fsList.get(position-1);
				Intent intent = new Intent(self, CSDetailActivity.class);
				// The row travels as its JSON text, and the detail screen is opened with isEdit
				// true.
				intent.putExtra("car", car.toString());
				intent.putExtra("isEdit", true);
				startActivity(intent);
			}
		});
		// The long-press listener is set on the inner ListView that getRefreshableView returns.
		lv_fs.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final JSONObject car = fsList.get(position-1);
				// The first action's label depends on the row's flag: 1 gives one label and any
				// other number gives the other. A missing or null flag leaves the label empty.
				String str = "";
				try {
					if (!car.isNull("flag")) {
			        	if (car.getInt("flag") == 1) {
			        		str = "下架";
			        	} else {
			        		str = "上架";
			        	}
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				 // The order of these buttons fixes the positions tested below: 0 changes state, 1
				 // edits, 2 deletes and 3 refreshes.
				 new AlertView("相关操作", null, "取消", null, new String[]{str, "编辑", "删除", "刷新"}, self, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
					    @Override
					    public void onItemClick(Object o, int position) {
							if (position == 0) {
								try {
									
									// flag is read again here instead of reusing the label choice.
									// If flag is missing this throws, the exception is only
									// printed, and no request is sent.
									int flag = car.getInt("flag");
									// flag 1 sends type 1 and any other value sends type 2.
									// Position -1 means no row is removed locally, and true
									// reloads the list from page 1 afterwards.
									if (flag == 1) {
										String cId = car.getString("id");
										postSalesbyupdate(cId, "1", -1, true);//下架
									} else {
										String cId = car.getString("id");
										postSalesbyupdate(cId, "2", -1, true);//上架
									}
									
									
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (position == 1) {
					    		Intent intent = new Intent(self, CsDetailEditActivity.class);
								intent.putExtra("car", car.toString());
								intent.putExtra("isEdit", true);
								startActivity(intent);
							}
							if (position == 2) {
								// The index is looked up from the row object, because this
								// callback's own position parameter shadows the long-pressed row's
								// position.
								int pos = fsList.indexOf(car);
								try {
									String cId = car.getString("id");
									// Delete is the only action that passes a real index and
									// false, so its row is dropped in place without a reload.
									postSalesbyupdate(cId, "4", pos, false); //删除
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (position == 3) {
								try {
									String cId = car.getString("id");
									postSalesbyupdate(cId, "3", -1, true); //刷新
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					    }
					}).show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the detail screen.
				return true;
			}
		});
		

		
		// The adapter shares fsList, so later adds and clears appear once notifyDataSetChanged is
		// called.
		fsAdapter = new CSAdapter(self, fsList, checkLogin());
		lv_fs.setAdapter(fsAdapter);
		
		try {
			// Initial load of page 1.
			searchDataWithFS();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads only when the shared preference my_cs_is_refresh is true; onDestroy
		// sets it back to false.
		flag = SpConfig.getInstance().getBool("my_cs_is_refresh");
		if (flag) {
			try {                     
				fspageNumber = 1;                     // 因为是下拉所以高从开始显示（最新数据）
				fsList.clear();                         // 刷新之前先清空列表
				fsAdapter.notifyDataSetChanged();
				fsfindArray = null;
				fsKeyWord = "";
				searchDataWithFS();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the preference so a later instance of this screen does not reload on resume
		// because of an old true value.
		SpConfig.getInstance().putBool("my_cs_is_refresh", false);
	}
	
	
	
	
	
	
	
	/**
     * 获取我的车商列表的报价信息
     *
     * @throws org.json.JSONException
     */
    public void searchDataWithFS() throws JSONException {
    	String version = AppUtils.getVersionName(self);
		// mcode is the MD5 of userid=<id>&token=<token> and is sent together with the plain user
		// id.
		String userkey = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
        String md5Code = MD5.getMD5(userkey);
        
        // The HUD is shown before the request and dismissed in both onSuccess and onFailure.
        mSVProgressHUD.showWithStatus("加载中");
        // http client
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        // The page size is fixed at 20; pageindex is the current fspageNumber.
        params.put("pageindex", fspageNumber);
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode", md5Code);
        
        client.post("https://api.dealer.example:7777/csi/personal/getSalesCarList.shtml", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            	mSVProgressHUD.dismiss();
            	// Both outcomes end the pull animation first, so the list stops refreshing
            	// whatever the server replies.
            	lv_fs.onRefreshComplete();
                try {
                    String htmlStr = new String(response);
                    JSONObject html = new JSONObject(htmlStr);
                    // The reply is a JSON object whose c field holds the status as a string. 1
                    // means success with the rows in list, 401 ends the session, and other codes
                    // carry a message in d.
                    String c = html.getString("c");
                    if ("1".equals(c)) {
                        // list is read as text and parsed again, which works whether the server
                        // sends a nested array or a string holding one.
                        JSONArray jGroupArray = new JSONArray(html.getString("list"));
                        for (int i = 0; i < jGroupArray.length(); ++i) {
                            JSONObject object = jGroupArray.getJSONObject(i);
                            fsList.add(object);
                        }
                        // Example: a pull-up from page 2 asks for page 3. An empty reply sets the
                        // counter back to 2 and shows the no-more-data message, so the next
                        // pull-up asks for page 3 again.
                        if (jGroupArray.length() == 0) {
                        	fspageNumber--;
                        	if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
                        	mSVProgressHUD.showInfoWithStatus("没有数据了");
                        } else {
                            fsAdapter.notifyDataSetChanged();
                        }
                    } else {
                    	// An error code rolls the page back the same way, clamped to 1.
                    	fspageNumber--;
                    	if (fspageNumber <= 0) {
                    		fspageNumber = 1;
                    	}
                    	String d = html.get("d").toString();
                		// On 401 the login screen is started, the saved User.Config file is
                		// deleted, the global user is cleared and ActivityManager.popAll is
                		// called.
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
            	lv_fs.onRefreshComplete();
            	// A network failure rolls the page back the same way, clamped to 1.
            	fspageNumber--;
            	if (fspageNumber <= 0) {
            		fspageNumber = 1;
            	}
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    
    
    
    /**
     * Sends one action for carid with a type code. Types 1 and 2 are the two state changes chosen
     * by the row's flag, 3 refreshes the listing and 4 deletes it. position is the fsList index to
     * drop after success, or -1 for none; flag true reloads from page 1 after success.
     */
    public void postSalesbyupdate(String carid, String type, final int position, final boolean flag) throws Exception {

		String version = AppUtils.getVersionName(self);
		String userkey = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
        String md5Code = MD5.getMD5(userkey);

        mSVProgressHUD.showWithStatus("加载中");
        // http client
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        params.put("carid", carid);
        params.put("type", type);
        params.put("version", version);
        params.add("mcode", md5Code);


        client.post("https://api.dealer.example:7777/csi/sales/postSalesbyupdate.shtml", params,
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
                                String d = html.get("d").toString();
                                mSVProgressHUD.showSuccessWithStatus(d);
                                // The row change waits 1000 ms on a Handler, while the success
                                // message is on screen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    	if (position!=-1) {
                                    		// Removal goes through the adapter, using the index
                                    		// taken when the menu was opened.
                                    		fsAdapter.removeIndex(position);
										}
                                        
                                        if (flag) {
											try {                     
												// Same reset as pull-down: page 1, empty list, then
												// a fresh load.
												fspageNumber = 1;                     // 因为是下拉所以高从开始显示（最新数据）
												fsList.clear();                         // 刷新之前先清空列表
												fsAdapter.notifyDataSetChanged();
												fsfindArray = null;
												fsKeyWord = "";
												searchDataWithFS();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
                                    }
                                }, 1000);
                            } else {
                            	String d = html.get("d").toString();
                        		// 401 clears the session and returns to login exactly as the list
                        		// request does.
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
                    	// A failed request only hides the HUD; the list and the page counter are
                    	// left as they were.
                    	mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }
}
