/*
 * Shows one seller's profile header and two paged lists of that seller's items, side by side in a
 * swipeable pager. Init reads the seller ID from the intent and builds both pull-to-refresh lists.
 * It wires the tab, collect, call and comment controls, then starts three asynchronous POST
 * requests: the profile, the "CS" list and the "FS" list. Each list has a page counter and a
 * backing list that are shared by its refresh listener and its response handlers. Those handlers
 * append rows and step the counter back when a page is empty or fails. A cursor under the tabs
 * follows the pager's scroll. A 401 code from any of the three requests clears the stored login
 * and opens the login screen.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.cs.CSAdapter;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FSAdapter;
import com.solbenix.cshcar.utils.FastBlurUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowUserInfoActivityNew extends BaseActivity {

	/**
	 * The activity itself, kept so anonymous listeners and response handlers can use it as the
	 * Context and call finish on it.
	 */
	Activity self;
	TextView tvTitle, btnleft, btnCS, btnFS;
	Button btnRight, btn1;

	TextView userName, userAddress, userCredibility;
	CircularImage userHead;
	ImageView icon_4s;
	ImageView icon_check;
	ImageView icon_vip;
	ImageView shop_logo;

	RelativeLayout nav1, n1, n2, nBottom;
	LinearLayout line_phone, ll_collect, ll_comment;
	ViewPager vp;

	// 车商
	PullToRefreshListView lv_cs;
	CSAdapter csAdapter;
	List<JSONObject> csList;
	/**
	 * One-based page index sent as pageindex. A pull-up raises it before the request, and the
	 * response handlers lower it again when nothing new arrives, never below 1.
	 */
	int cspageNumber = 1;
	// 发布
	PullToRefreshListView lv_fs;
	FSAdapter fsAdapter;
	List<JSONObject> fsList;
	/**
	 * Same rules as cspageNumber, applied to the FS list and its requests.
	 */
	int fspageNumber = 1;
	/**
	 * Page order in the pager: index 0 is lv_cs and index 1 is lv_fs. The tab buttons, changeState
	 * and the cursor math all assume this order.
	 */
	List<View> views;
	ViewPagerAdapter vpAdapter;

	/**
	 * Filled from the "SID" extra in Init. It is sent as the id in all three requests and used as
	 * the target of every collect action.
	 */
	String SellerID = "";
	/**
	 * Replaced by the profile response's "data" object. Until that arrives, the phone and comment
	 * handlers' getString calls throw JSONException, which they catch and print.
	 */
	JSONObject object = new JSONObject();

	SVProgressHUD mSVProgressHUD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_user_info_new);
		SysApplication.getInstance().addActivity(this);
		csList = new ArrayList<JSONObject>();
		fsList = new ArrayList<JSONObject>();

		self = this;
		// The HUD must exist before Init runs, because Init's error path and the initial load both
		// use it.
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		n2 = (RelativeLayout) findViewById(R.id.n2);

		shop_logo = (ImageView) findViewById(R.id.shop_logo);
		userHead = (CircularImage) findViewById(R.id.userHead);
		userName = (TextView) findViewById(R.id.userName);
		userAddress = (TextView) findViewById(R.id.userAddress);
		userCredibility = (TextView) findViewById(R.id.userCredibility);
		icon_check = (ImageView) findViewById(R.id.icon_check);
		icon_vip = (ImageView) findViewById(R.id.icon_vip);
		icon_4s = (ImageView) findViewById(R.id.icon_4s);

		btnCS = (TextView) findViewById(R.id.btnCS);
		btnFS = (TextView) findViewById(R.id.btnFS);
        vPager=(ViewPager) findViewById(R.id.vPager);
		nBottom = (RelativeLayout) findViewById(R.id.nBottom);
		btn1 = (Button) findViewById(R.id.btn1);

		line_phone = (LinearLayout) findViewById(R.id.line_phone);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        // InitImageView must run before Init. Init installs the page listener, which reads cursor
        // and screenWidth on every scroll.
        InitImageView();
		Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
    private ImageView cursor;
    //移动动画相关
    private int offset = 0;//标尺初始位置
    private int currIndex = 0;//当前页下标
    private int bmpW;//标尺宽度
    private int screenWidth;
    /**
     * Same view as vp; Init looks up the same id again for vp.
     */
    ViewPager vPager;
    /**
     * Sizes the tab cursor to half the screen width, one tab's width. On a 1080-pixel-wide display
     * the cursor is 540 pixels wide.
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dpMetrics=new DisplayMetrics();
       getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth =dpMetrics.widthPixels;
        //动态设置标尺宽度
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) cursor.getLayoutParams();
        lp.width=screenWidth/2;
        cursor.setLayoutParams(lp);
    }
	/**
	 * Builds both list pages and the pager, attaches all click handlers, and then starts the first
	 * load. If the intent has no extras, getExtras returns null and the lookup throws. The error
	 * is shown and the method returns before any list or listener is set up.
	 */
	public void Init() {

		try {
			SellerID = getIntent().getExtras().getString("SID");
		}
		catch(Exception e) {
			e.printStackTrace();
			mSVProgressHUD.showErrorWithStatus("出现错误");
			return;
		}

		lv_cs = new PullToRefreshListView(self);
		// BOTH turns on pull-down (reload from page 1) and pull-up (load the next page).
		lv_cs.setMode(PullToRefreshBase.Mode.BOTH);
		lv_cs.getRefreshableView().setDivider(null);
		lv_cs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					// Going back to page 1 and clearing the list before the request means the new
					// results are not appended to stale rows. The adapter is notified right after
					// the clear, so the emptied list is shown even if no page comes back.
					cspageNumber = 1;
					csList.clear();
					csAdapter.notifyDataSetChanged();
					searchDataWithCS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the request so that it asks for the next page. The
				// response handlers undo this if the page comes back empty or the request fails.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is read as one ahead of the list index, so position 1 opens
				// csList entry 0.
				JSONObject car = csList.get(position - 1);
				Intent intent = new Intent(self, CSDetailActivity.class);
				intent.putExtra("car", car.toString());
				startActivity(intent);
			}
		});
        // csList is handed to the adapter, and the response handlers append to csList and then
        // notify this adapter.
        csAdapter = new CSAdapter(self, csList, checkLogin());
		lv_cs.setAdapter(csAdapter);

		lv_fs = new PullToRefreshListView(self);
		lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
		lv_fs.getRefreshableView().setDivider(null);
		lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.notifyDataSetChanged();
					searchDataWithFS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject car = fsList.get(position - 1);
				try {
					String dataTypes = car.getString("dataTypes");
					// A "dataTypes" value of "3" opens BSDetailActivity; any other value opens
					// FCDetailActivity. A missing key throws JSONException, which is caught, so no
					// screen opens.
					if ("3".equals(dataTypes)) {
						Intent intent = new Intent(self,
								BSDetailActivity.class);
						intent.putExtra("car", car.toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(self,
								FCDetailActivity.class);
						intent.putExtra("car", car.toString());
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
        fsAdapter = new FSAdapter(self, fsList, checkLogin());
		lv_fs.setAdapter(fsAdapter);
        views = new ArrayList<View>();
        views.add(lv_cs);
        views.add(lv_fs);
        vpAdapter = new ViewPagerAdapter(views);
        vp= (ViewPager)findViewById(R.id.vPager);
        vp.setAdapter(vpAdapter);
		vp.setCurrentItem(0);
        // onPageScrolled reads currIndex, which onPageSelected updates, so the listener keeps the
        // cursor and the tab colours in step with the pages.
        vp.setOnPageChangeListener(new MyOnPageChangeListener());
		btnCS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(0);
			}
		});
		btnFS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
			}
		});
		// 标题栏
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The title button, the bottom button and ll_collect all make this same call,
					// with type "3" and the seller ID.
					addCollect(self, "3", SellerID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 底部栏
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					addCollect(self, "3", SellerID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		line_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MakeCall(object.getString("contactPhone"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ll_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到评论列表
				try {
					Intent intent = new Intent(self, CommentListActivity.class);
					intent.putExtra("id", object.getString("userID"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ll_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					addCollect(self, "3", SellerID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The HUD shown here is dismissed only by the profile request's success or failure
		// handler. The two list requests run at the same time, and their responses can arrive in
		// any order, because each one touches only its own list and counter.
		try {
			mSVProgressHUD.show();
			getSellerInfo();
			searchDataWithCS();
			searchDataWithFS();
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

	// 滑动改变 title 状态
	private void changeState(int id) {
		// Page 0 turns the CS tab red and the FS tab black; any other page does the reverse.
		if (id == 0) {
			btnCS.setTextColor(getResources().getColor(R.color.color_red));
			btnFS.setTextColor(getResources().getColor(R.color.black));
		} else {
			btnFS.setTextColor(getResources().getColor(R.color.color_red));
			btnCS.setTextColor(getResources().getColor(R.color.black));
		}
	}

	
	/**
	 * Kept as a field so the background thread can read it. It stays empty when "userHeadUrl" is
	 * null or missing, and that picks the bundled default picture for the blurred background.
	 */
	String imageUri = "";
	/**
	 * Fills the header from the profile object. isNull is true for both a missing key and a JSON
	 * null, so each guarded field is simply left as it was in either case. An exception thrown
	 * partway stops the remaining fields from being set.
	 */
	public void showSellerInfo(JSONObject Seller) throws JSONException {		
		if (!Seller.isNull("userHeadUrl")) {
			imageUri = Seller.getString("userHeadUrl");
		}
		ImageLoader.getInstance().displayImage(imageUri, userHead);

        // With no URL, the default picture is decoded and blurred right here on the UI thread.
        // Otherwise the image is fetched and blurred on a new thread, and only the final view
        // update is posted back to the UI thread.
        if(imageUri.equals(""))
        {
            final int scaleRatio = 4;
            Bitmap srcBmp = BitmapFactory.decodeResource(
                    getResources(),R.drawable.icon_default_headpic
            );
            Bitmap bmp = FastBlurUtil.toBlur(srcBmp,scaleRatio);
            shop_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            shop_logo.setImageBitmap(bmp);
        }
        else {
            //模糊处理头像作为背景
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int scaleRatio = 4;
                    final Bitmap bmp = FastBlurUtil.GetUrlBitmap(imageUri, scaleRatio);
                    // The ImageView may be touched only on the UI thread, so the blurred bitmap is
                    // handed back through runOnUIThread.
                    JeepSaleApplication.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            shop_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            shop_logo.setImageBitmap(bmp);
                        }
                    });
                }
            }).start();
        }
		if (!Seller.isNull("userName")) {
			userName.setText(Seller.getString("userName"));
		}
		if (!Seller.isNull("businessName")) {
			// "position" is read without a null check. If it is missing, the JSONException leaves
			// this method, and the badge icons below keep their earlier visibility.
			userAddress.setText(Seller.getString("businessName") + " | "
					+ Seller.getString("position"));
		}

		String businessNature = "";
		if (!Seller.isNull("businessNature")) {
			businessNature = Seller.getString("businessNature");
		}
		// A substring test: any businessNature containing "4S" shows the icon, and an empty or
		// missing value hides it.
		if (businessNature.contains("4S")) {
			icon_4s.setVisibility(View.VISIBLE);
		} else {
			icon_4s.setVisibility(View.GONE);
		}

		String isVip = "";
		if (!Seller.isNull("isVip")) {
			isVip = Seller.getString("isVip");
		}
		// Only the exact string "1" shows the VIP icon; any other value, or a missing key, hides
		// it.
		if (!"1".equals(isVip)) {
			icon_vip.setVisibility(View.GONE);
		} else {
			icon_vip.setVisibility(View.VISIBLE);
		}

		String isCheck = "";
		if (!Seller.isNull("authStatus")) {
			isCheck = Seller.getString("authStatus");
		}
		// Same rule as the VIP icon, applied to "authStatus".
		if (!"1".equals(isCheck)) {
			icon_check.setVisibility(View.GONE);
		} else {
			icon_check.setVisibility(View.VISIBLE);
		}

	}

	// 根据ID获取车商信息
	public void getSellerInfo() throws Exception {
		String version = AppUtils.getVersionName(self);
		String strRaw = "userid=" + g_user.getString("userID") + "&token="
				+ g_user.getString("token");
		String mcode = MD5.getMD5(strRaw);
		// In the library's constructor these arguments are fixNoHttpResponseException off, HTTP
		// port 80 and HTTPS port 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.add("id", SellerID);
		params.add("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", mcode);
		client.post(
				"https://if.dealerapp.example:7777/csi/common/getBusinessinfo.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Dismissed before parsing, so the HUD closes even when the body fails to
						// parse.
						mSVProgressHUD.dismiss();
						try {
							String result = new String(responseBody);
							JSONObject jo = new JSONObject(result);
							String ret = jo.getString("c");
							if ("1".equals(ret)) {
								// Stored in the field so the call and comment handlers can read
								// contactPhone and userID later.
								object = jo.getJSONObject("data");
								showSellerInfo(object);
							} else {
								String obj = jo.get("d").toString();
								// On 401 the login screen is started first, then the saved
								// "User.Config" file is deleted, g_user is cleared and the
								// activity stack is popped.
								if (ret.equals("401")) {
									mSVProgressHUD.showErrorWithStatus(
											obj + "," + "请重新登录！",
											SVProgressHUD.SVProgressHUDMaskType.Clear);
									Intent intent = new Intent(self,
											LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user = null;
									ActivityManager.popAll();
									return;
								} else {
									mSVProgressHUD
											.showErrorWithStatus(
													obj,
													SVProgressHUD.SVProgressHUDMaskType.Clear);
									return;
								}
							}
							return;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mSVProgressHUD.dismiss();
					}
				});

	}
	
	
	
	// 查找数据
		public void searchDataWithCS() throws JSONException {
			String version = AppUtils.getVersionName(self);
			String strRaw = "userid=" + g_user.getString("userID") + "&token="
					+ g_user.getString("token");
			String mcode = MD5.getMD5(strRaw);
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			RequestParams params = new RequestParams();
			if (g_user != null) {
				params.put("userID", g_user.getString("userID"));
			}
			params.put("ID", SellerID);
			params.put("pageindex", cspageNumber);
			params.put("pagepernum", "20");
			params.put("version", version);
			params.add("mcode", mcode);

			client.post(
					"https://if.dealerapp.example:7777/csi/common/getSaleslistbyuserID.shtml",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Called first so the pull indicator stops whatever the outcome.
							lv_cs.onRefreshComplete();
							try {
								String result = new String(responseBody);
								JSONObject jo = new JSONObject(result);
								String ret = jo.getString("c");
								if ("1".equals(ret)) {
									JSONArray jArray = new JSONArray(jo
											.getString("list"));
									
									// Rows are added in server order after any rows already in
									// csList.
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject object = jArray.getJSONObject(i);
										csList.add(object);
									}
									// An empty page puts the counter back. For example, a pull-up
									// from page 3 asks for page 4, and an empty reply returns it
									// to 3 so the next pull-up asks for 4 again. On the first
									// load, page 1 drops to 0 and is clamped back to 1.
									if (jArray.length() == 0) {
										cspageNumber--;
										if (cspageNumber <= 0) {
											cspageNumber = 1;
										}
									} else {
										csAdapter.notifyDataSetChanged();
									}

								} else {
									// A non-success code also puts the counter back, before any
									// message is shown.
									cspageNumber--;
									if (cspageNumber <= 0) {
										cspageNumber = 1;
									}
									String obj = jo.get("d").toString();
									if (ret.equals("401")) {
										mSVProgressHUD.showErrorWithStatus(
												obj + "," + "请重新登录！",
												SVProgressHUD.SVProgressHUDMaskType.Clear);
										Intent intent = new Intent(self,
												LoginActivity.class);
										startActivity(intent);
										deleteFile("User.Config");
										g_user = null;
										ActivityManager.popAll();
										return;
									} else {
										mSVProgressHUD
												.showErrorWithStatus(
														obj,
														SVProgressHUD.SVProgressHUDMaskType.Clear);
										return;
									}
								}
								return;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onRetry(int retryNo) {
							// called when request is retried
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A transport failure also puts the counter back, so a retry asks for
							// the same page again.
							lv_cs.onRefreshComplete();
							cspageNumber--;
							if (cspageNumber <= 0) {
								cspageNumber = 1;
							}
						}
					});
		}

		/**
		 * Works the same way as searchDataWithCS, but with the FS endpoint, fspageNumber, fsList,
		 * fsAdapter and lv_fs.
		 */
		public void searchDataWithFS() throws JSONException {
			String version = AppUtils.getVersionName(self);
			String strRaw = "userid=" + g_user.getString("userID") + "&token="
					+ g_user.getString("token");
			String mcode = MD5.getMD5(strRaw);
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			RequestParams params = new RequestParams();
			if (g_user != null) {
				params.put("userID", g_user.getString("userID"));
			}
			params.put("ID", SellerID);
			params.put("pageindex", fspageNumber);
			params.put("pagepernum", "20");
			params.put("version", version);
			params.add("mcode", mcode);
			client.post(
					"https://if.dealerapp.example:7777/csi/common/getFindlistbyuserID.shtml",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							lv_fs.onRefreshComplete();
							try {
								String result = new String(responseBody);
								JSONObject jo = new JSONObject(result);
								String ret = jo.getString("c");
								if ("1".equals(ret)) {
									JSONArray jArray = new JSONArray(jo
											.getString("list"));
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject object = jArray
												.getJSONObject(i);
										fsList.add(object);
									}
									// Same rollback as the CS list: an empty page returns
									// fspageNumber to its previous value, never below 1.
									if (jArray.length() == 0) {
										fspageNumber--;
										if (fspageNumber <= 0) {
											fspageNumber = 1;
										}
									} else {
										fsAdapter.notifyDataSetChanged();
									}

								} else {
									fspageNumber--;
									if (fspageNumber <= 0) {
										fspageNumber = 1;
									}
									String obj = jo.get("d").toString();
									if (ret.equals("401")) {
										mSVProgressHUD.showErrorWithStatus(
												obj + "," + "请重新登录！",
												SVProgressHUD.SVProgressHUDMaskType.Clear);
										Intent intent = new Intent(self,
												LoginActivity.class);
										startActivity(intent);
										deleteFile("User.Config");
										g_user = null;
										ActivityManager.popAll();
										return;
									} else {
										mSVProgressHUD
												.showErrorWithStatus(
														obj,
														SVProgressHUD.SVProgressHUDMaskType.Clear);
										return;
									}
								}
								return;
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}

						@Override
						public void onRetry(int retryNo) {
							// called when request is retried
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							lv_fs.onRefreshComplete();
							fspageNumber--;
							if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
						}
					});
		}
		/**
		 * Crops the bitmap to a square and masks it with a rounded rectangle. A tall image keeps
		 * its top square. A wide image keeps its centred square: for 300x200, clip is 50, the
		 * source is (50,0,250,200) and the output is 200x200. The corner radius is half the side
		 * minus 5, using integer division, so 95 for a 200 side.
		 */
		public Bitmap toRoundBitmap(Bitmap bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			if (width <= height) {
				roundPx = width / 2 - 5;
				left = 0;
				top = 0;
				right = width;
				bottom = width;
				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2 - 5;
				float clip = (width - height) / 2;
				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;
				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}

			Bitmap output = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			final Rect dst = new Rect((int) dst_left, (int) dst_top,
					(int) dst_right, (int) dst_bottom);
			// The mask is inset 15 pixels at the top and left and 20 at the right and bottom. For
			// a 200-pixel side it spans 15 to 180.
			final RectF rectF = new RectF(dst_left + 15, dst_top + 15,
					dst_right - 20, dst_bottom - 20);

			paint.setAntiAlias(true);
			// Clears the new bitmap to fully transparent, so pixels outside the mask stay
			// transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps the source bitmap's pixels only where the grey mask was drawn, which
			// cuts the rounded shape out of the photo.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
			return output;
		}
		 /**
	     * ViewPager 监听器
	     */
	    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

	        int one = offset *2 +bmpW;
	        int two = one *2;
	        @Override
	        public void onPageSelected(int page) {
	        	// Recolours the tabs and records the page, which onPageScrolled uses to tell which
	        	// way the drag is going.
	        	changeState(page);
	            currIndex = page;
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {

	        }


	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) cursor.getLayoutParams();
				Log.e("offset:", positionOffset +"");
				// Dragging from page 0 toward page 1 moves the cursor right by the fraction
				// scrolled. On a 1080-pixel screen with offset 0.5, the leftMargin is 0.5*540 + 0
				// = 270.
				if(currIndex==0&&position==0)//从lv_cs到lv_fs
				{
					lp.leftMargin=(int)(positionOffset* ((screenWidth*1.0)/2)+currIndex*(screenWidth/2));
				}
				else if (currIndex==1&&position==0)
				{
					// Dragging from page 1 back toward page 0 also reports position 0, so the
					// margin is computed back from 540. With offset 0.5 it is -(0.5)*540 + 540 =
					// 270, with offset 0 it is 0, and with offset 1 it is 540. For any other
					// combination the margin is left unchanged, but the params are still set
					// again.
					lp.leftMargin=(int)(-(1-positionOffset)* ((screenWidth*1.0)/2)+currIndex*(screenWidth/2));
				}
				cursor.setLayoutParams(lp);
	        }
	    }
}
