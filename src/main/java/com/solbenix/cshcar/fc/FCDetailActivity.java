/*
 * Shows one car-finding listing that arrives as a JSON string in the intent extra "car", reloads
 * it from the server and fills the views from the returned object. onCreate binds the views and
 * calls Init, which wires the click handlers and starts getCarInfo. On success that request
 * replaces car, records the owner's ID in c_userID and calls showInfo. The top-right menu depends
 * on whether the signed-in user owns the listing: owners get status, edit, delete and refresh
 * actions sent through postFind3byupdate, and others get collect, call and report actions. The
 * shared preference flag detail_is_refresh makes onResume reload the listing, and onDestroy clears
 * it.
 */
package com.solbenix.cshcar.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.RectangleView;
import com.solbenix.cshcar.ReportActivity;
import com.solbenix.cshcar.ShowUserInfoActivityNew;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.utils.common.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are views bound once in onCreate; only car and c_userID hold listing state, which
 * the click handlers and showInfo read.
 */
public class FCDetailActivity extends BaseActivity {

	SVProgressHUD mSVProgressHUD;
	Activity self;
	TextView btnleft;
	TextView tvTitle;
	LinearLayout btnRight;	
	RelativeLayout n1;
	RelativeLayout nUser;
	RelativeLayout nav1;
	View line41;
	View line42;
	
	RelativeLayout rl_layout;//报价列表
	RectangleView userHead;
	TextView userName;
	TextView userAddress;
	TextView userCredibility;
	RatingBar room_ratingbar;
	ImageView icon_check;
	ImageView icon_vip;
	ImageView icon_4s;	
	RelativeLayout item1;//查看报价商家信息
	RelativeLayout n3;
	TextView tvNo;
	TextView tvstatus;
	RelativeLayout n4;
	TextView tvhas;
	TextView tvcount;
	RelativeLayout n5;
	TextView tvCarTitle;
	TextView tvCar_type;
	RelativeLayout n6;
	TextView tv4;
	TextView tv5;
	RelativeLayout n7;
	TextView tv6;
	RelativeLayout n8;
	TextView tv7;
	RelativeLayout n9;
	TextView tv8;
	RelativeLayout n10;
	TextView tv_status;
	Button et9;
	TextView tv_unread_num;
	ImageView iv1;
	RelativeLayout n13;
	TextView tv13;
	RelativeLayout n11;
	TextView tv10;//交车地址
	RelativeLayout n12;
	TextView tv11;//车辆描述
	LinearLayout nBottom;

	LinearLayout btn1;
	LinearLayout btn2;
	LinearLayout btn3;
	/**
	 * Current listing. It starts as the intent extra and getCarInfo replaces it as a whole with
	 * the server's data object, so keys found only in the extra are gone after a reload.
	 */
	JSONObject car = null;
	/**
	 * Owner ID from the last successful load. It stays empty until then, so a signed-in user with
	 * a non-empty ID cannot match it and sees the visitor menu.
	 */
	String c_userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fcdetail);
		SysApplication.getInstance().addActivity(this);

		self = this;

		// One HUD is shared by getCarInfo and postFind3byupdate; each of their callbacks either
		// dismisses it or switches it to a status message.
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) this.findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);
		
		n1 = (RelativeLayout) findViewById(R.id.n1);
		nUser = (RelativeLayout) findViewById(R.id.nUser);
		line41 = this.findViewById(R.id.line41);
		line42 = this.findViewById(R.id.line42);
		userHead = (RectangleView) findViewById(R.id.userHead);
		userName = (TextView) findViewById(R.id.userName);
		userAddress = (TextView) findViewById(R.id.userAddress);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		userCredibility = (TextView) findViewById(R.id.userCredibility);
		icon_check = (ImageView) findViewById(R.id.icon_check);
		icon_vip = (ImageView) findViewById(R.id.icon_vip);
		icon_4s = (ImageView) findViewById(R.id.icon_4s);	
		
		item1 = (RelativeLayout) findViewById(R.id.item1);
		n3 = (RelativeLayout) findViewById(R.id.n3);
		tvNo = (TextView) findViewById(R.id.tvNo);
		tvstatus = (TextView) findViewById(R.id.tvstatus);
		n4 = (RelativeLayout) findViewById(R.id.n4);
		tvhas = (TextView) findViewById(R.id.tvhas);
		tvcount = (TextView) findViewById(R.id.tvcount);
		n5 = (RelativeLayout) findViewById(R.id.n5);
		tvCarTitle = (TextView) findViewById(R.id.tvCarTitle);
		tvCar_type = (TextView) findViewById(R.id.tvCar_type);
		n6 = (RelativeLayout) findViewById(R.id.n6);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		n7 = (RelativeLayout) findViewById(R.id.n7);
		tv6 = (TextView) findViewById(R.id.tv6);
		n8 = (RelativeLayout) findViewById(R.id.n8);
		tv7 = (TextView) findViewById(R.id.tv7);
		n9 = (RelativeLayout) findViewById(R.id.n9);
		tv8 = (TextView) findViewById(R.id.tv8);
		n10 = (RelativeLayout) findViewById(R.id.n10);
		tv_status = (TextView) findViewById(R.id.tv_status);
		
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		
		et9 = (Button) findViewById(R.id.et9);
		tv_unread_num = (TextView) findViewById(R.id.tv_unread_num);
		iv1 = (ImageView) findViewById(R.id.iv1);
		n13 = (RelativeLayout) findViewById(R.id.n13);
		tv13 = (TextView) findViewById(R.id.tv13);
		n11 = (RelativeLayout) findViewById(R.id.n11);
		tv10 = (TextView) findViewById(R.id.tv10);
		n12 = (RelativeLayout) findViewById(R.id.n12);
		tv11 = (TextView) findViewById(R.id.tv11);
		nBottom = (LinearLayout) findViewById(R.id.nBottom);
		
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn2 = (LinearLayout) findViewById(R.id.btn2);
		btn3 = (LinearLayout) findViewById(R.id.btn3);

		// Must run after every view above is bound, because it attaches listeners to them and
		// starts the first load.
		Init();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// This is the only place the flag is read, and onDestroy resets it. Init has already
		// loaded once, so if the flag is set on the first resume, a second request is sent.
		if(SpConfig.getInstance().getBool("detail_is_refresh"))
		{
			try {
				// car is reset from the extra before the call because getCarInfo builds its
				// signature from car's id.
				car = new JSONObject(getIntent().getStringExtra("car"));	
				getCarInfo(car.getString("id"),"");	
			} catch (Exception e) {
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
		// Clearing the flag here means a later opening of this screen does not inherit a pending
		// reload.
		SpConfig.getInstance().putBool("detail_is_refresh", false);
	}

	public void Init() {
		btnleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A signed-out user gets null here and always falls through to the visitor
					// menu.
					String userID = g_user != null ? g_user.getString("userID") : null;
					
					if(userID != null && userID.equals(c_userID))
					{
						String temp="";
						
						try {
							// The first owner action's label follows flag: 1 gives 下架 and any
							// other value gives 上架. A null flag leaves the label empty.
							if (!car.isNull("flag")) {
								int flag = car.getInt("flag");
								
								if(flag==1)
								{
									temp="下架";
								}else
								{
									temp="上架";
								}
								
							}
						} catch (JSONException e) {				
							e.printStackTrace();
						}
						
						new AlertView("相关操作", null, "取消", null,
								new String[] { temp,"编辑",
										"删除","刷新"}, self,
								AlertView.Style.ActionSheet,
								new OnItemClickListener() {
									@Override
									public void onItemClick(Object o, int position) {									
										
										// Position 0 sends type "1" when flag is 1 and "2"
										// otherwise, matching the label chosen above. If flag is
										// missing, getInt throws, the catch prints it and nothing
										// is sent.
										if (position == 0) {
											try {
												int flag = car.getInt("flag");
												if(flag==1)
												{
													String cId = car.getString("id");
													postFind3byupdate(
															"https://api.service.example:7777/csi/find/postFind2byupdate.shtml",
															cId, "1");
												}else
												{
													String cId = car.getString("id");
													postFind3byupdate(
															"https://api.service.example:7777/csi/find/postFind2byupdate.shtml",
															cId, "2");
												}
												
											} catch (Exception e) {
												e.printStackTrace();
											}										
										}
										// The editor receives the current listing JSON with isEdit
										// true; nothing from it is read back here.
										if (position == 1) {
											Intent intent = new Intent(
													self,
													FCDetailEditActivity.class);
											intent.putExtra("car",
													car.toString());
											
											intent.putExtra("isEdit",
													true);
											
											startActivity(intent);
										}
										// Delete and refresh post to the same endpoint as the
										// status change and differ only in type: "4" for delete
										// and "3" for refresh. Every successful action closes this
										// screen.
										if (position == 2) {
											try {
												String cId = car.getString("id");
												postFind3byupdate(
														"https://api.service.example:7777/csi/find/postFind2byupdate.shtml",
														cId, "4");
											} catch (Exception e) {
												e.printStackTrace();
											}			
										}
										
										if (position == 3) {
											try {
												String cId = car.getString("id");
												postFind3byupdate(
														"https://api.service.example:7777/csi/find/postFind2byupdate.shtml",
														cId, "3");
											} catch (Exception e) {
												e.printStackTrace();
											}										
										}
									}
								}).show();
						
					}else
					{
					
					new AlertView("请选择", null, "取消", null,
							new String[] { "收藏车辆","收藏商家",
									"客服核实","举报"}, self,
							AlertView.Style.ActionSheet,
							new OnItemClickListener() {
								@Override
								public void onItemClick(Object o, int position) {
									if (position == 0) {
										try {
											// Each collect action stops silently if either check
											// fails; checkAuthStatus runs only when checkAuthorize
											// passes.
											if (!checkAuthorize(self) || !checkAuthStatus(self))
												return;
											
											addCollect(self,"2",
													car.getString("id"));
											
										} catch (JSONException e) {
											e.printStackTrace();
										}			
									}
									if (position == 1) {
										try {
											if (!checkAuthorize(self) || !checkAuthStatus(self))
												return;
											
											// Type "4" targets the seller, so the owner's userID
											// is sent instead of the car id.
											addCollect(self, "4", car.getString("userID"));
											
										} catch (JSONException e) {
											e.printStackTrace();
										}			
									}
									
									if (position == 2) {
										MakeCall("4000000000");
									}
									
									if (position == 3) {
										try {
											Intent intent = new Intent(
													self,
													ReportActivity.class);
											// ReportActivity receives type "2" and the car id.
											intent.putExtra("type",
													"2");
											intent.putExtra("id",
													car.getString("id").toString());
											startActivity(intent);
										} catch (JSONException e) {											
											e.printStackTrace();
										}			
									}									
								}
							}).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the quote form with the whole listing JSON. showInfo hides and disables
				// this button for the owner and when isQuoted is "1".
				if (!checkAuthorize(self) || !checkAuthStatus(self))
					return;

				Intent intent = new Intent(self, FCQuotedAddActivity.class);

				intent.putExtra("car", car.toString());

				startActivity(intent);
			}
		});

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkAuthorize(self) || !checkAuthStatus(self))
					return;

				// The call starts only after the user confirms. The number is read from car at
				// confirm time, so a reload that finishes in between is used.
				new AlertView("提示",
						"联系我时请说明是示例平台看到的", "取消", null,
						new String[] { "确定" }, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									try {
										MakeCall(car.getString("userConnectPhone"));

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).show();
			}
		});

		item1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkAuthorize(self) || !checkAuthStatus(self))
					return;

				try {
					Intent intent = new Intent(self,
							ShowUserInfoActivityNew.class);
					intent.putExtra("SID",
							car.getString("userID"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Unlike the other entries, the quote list opens without the authorization checks.
		rl_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(self,FCQuotedListActivity.class);
				intent.putExtra("car", car.toString());
				startActivity(intent);
			}
		});

		try {
			// First load. The extra must be a JSON object with an id; otherwise the exception is
			// printed and the views stay unfilled.
			car = new JSONObject(getIntent().getStringExtra("car"));	
			getCarInfo(car.getString("id"),"");	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies car into the views; in this class it is called from getCarInfo's success path. One
	 * catch around the whole body discards errors, so a bad or missing required value stops the
	 * filling there and later views keep their earlier text.
	 */
	public void showInfo() {

		try {
			
			// isEdit comes from the launching intent. When it is true, the whole bottom bar is
			// hidden and the button logic is skipped.
			boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
			if(isEdit){
				nBottom.setVisibility(View.GONE);
			}else{
				// The owner of the listing gets no action buttons.
				if (g_user != null
						&& car.getString("userID").equals(g_user.getString("userID"))) {
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn1.setEnabled(false);
					btn1.setBackgroundColor(Hex2RGB("CCCCCC"));
				} else {
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.GONE);
				}

				// This runs after the owner check and overrides it: isQuoted "1" shows btn3 and
				// hides btn1 even for the owner. A missing isQuoted key throws and ends showInfo
				// here.
				String isQuoted = car.getString("isQuoted");
				if ("1".equals(isQuoted)) {
					btn3.setVisibility(View.VISIBLE);
					btn1.setVisibility(View.GONE);
					btn1.setEnabled(false);
					btn1.setBackgroundColor(Hex2RGB("CCCCCC"));
				} else {
					btn3.setVisibility(View.GONE);
				}
			}
			// The default picture is set first so it shows while ImageLoader fetches userHeadUrl.
			// A missing userHeadUrl key throws and ends showInfo.
			userHead.setImageResource(R.drawable.icon_default_headpic);
			ImageLoader.getInstance().displayImage(
					car.getString("userHeadUrl"),
					userHead, ImageLoderLogic.head_options);
			
			if (!car.isNull("userName")) {
				userName.setText(car.getString("userName"));
			}
			if (!car.isNull("businessName")) {
				userAddress.setText(car.getString("businessName"));
			}
			
			// Missing or null keys become empty strings, so the "1".equals checks below hide those
			// badges.
			String saleCarBusinessNature="";
			if (!car.isNull("saleCarBusinessNature")) {
				saleCarBusinessNature=car.getString("saleCarBusinessNature");				
			}
			String userIsVip="";
			if (!car.isNull("userIsVip")) {
				userIsVip=car.getString("userIsVip");				
			}	
			String userIsAuthenticate="";
			if (!car.isNull("userIsAuthenticate")) {
				userIsAuthenticate=car.getString("userIsAuthenticate");				
			}
			if ("1".equals(userIsAuthenticate)) {
				icon_check.setVisibility(View.VISIBLE);	
			}else
			{
				icon_check.setVisibility(View.GONE);	
			}
			if ("1".equals(userIsVip)) {
				icon_vip.setVisibility(View.VISIBLE);	
			}else
			{
				icon_vip.setVisibility(View.GONE);	
			}	
			if(saleCarBusinessNature!=null)
			{
				// The match ignores case, so a value containing "4S" or "4s" anywhere shows the 4S
				// badge.
				if(saleCarBusinessNature.toLowerCase().contains("4s"))
				{
					icon_4s.setVisibility(View.VISIBLE);	
				}else
				{
					icon_4s.setVisibility(View.GONE);	
				}				
			}else
			{
				icon_4s.setVisibility(View.GONE);	
			}
			
			String credibility = "";
			if (!car.isNull("userCredibility")) {
				credibility = car
					.getString("userCredibility");
			}
			// Credibility is halved onto five stars; for example "7" gives 3.5 with step 0.5. A
			// non-numeric value throws NumberFormatException and ends showInfo.
			userCredibility.setText("信誉");
			room_ratingbar.setNumStars(5);
			// a missing credibility must not abort filling in the remaining fields
			if (!credibility.isEmpty()) {
				room_ratingbar.setRating(Float.parseFloat(credibility) / 2);
			}
			room_ratingbar.setStepSize((float)0.5);	
			
			if (!car.isNull("carNumber")) {
				tvNo.setText("编号："
						+ car.getString("carNumber"));
			}
			if (!car.isNull("carStatus")) {
				tvstatus.setText(car.getString("carStatus"));
			}
			if (!car.isNull("haveSaleCarNumber")) {
				tvhas.setText("可订购："
						+ car.getString("haveSaleCarNumber"));
			}
			if (!car.isNull("carCount")) {
				tvcount.setText("总数量："
						+ car.getString("carCount"));
			}
			// isHave chooses between the series alone and brand plus series. Both keys must be
			// present, otherwise the title keeps its previous text.
			if (!car.isNull("carBrand")
					&& !car.isNull("carSeries")) {
				if(isHave(car.getString("carBrand"),
						car.getString("carSeries")))
				{
					tvCarTitle.setText(car.getString("carSeries"));
				}else
				{
					tvCarTitle.setText(car
							.getString("carBrand")
							+ car.getString("carSeries"));
				}
			}
			if (!car.isNull("carCategory")) {
				tvCar_type.setText(car
						.getString("carCategory"));
			}
			if (!car.isNull("outColor")
					&& !car.isNull("innerColor")) {
				tv5.setText(car.getString("outColor")
						+ "/"
						+ car.getString("innerColor"));
			}

			if (!car.isNull("takeTime")) {
				tv6.setText(car.getString("takeTime")
						+ "天");
			}

			// get().toString() accepts both numeric and string values; Countdown receives the
			// value with getNow().
			if (!car.isNull("expirationTime")) {
				String expirationTime = car.get(
						"expirationTime").toString();
				tv7.setText("倒计时:"
						+ Countdown(getNow(),
								expirationTime));
			} else {
				tv7.setText("倒计时:");
			}
			
			// A missing price still overwrites the view, using ToWan("0").
			if (!car.isNull("officialPrice")) {
				tv8.setText(String
						.format("¥%s 万",
								ToWan(car.getString("officialPrice"))));
			} else {
				tv8.setText(String.format("¥%s 万",
						ToWan("0")));
			}
			if (!car.isNull("quotePassedNumbers")) {
				et9.setText(String.format("%s人报价通过",car.getString("quotePassedNumbers")));
			}
			// A pass count of "0" shows 待报价 in both status views. Any other value shows the count;
			// for example "3" gives 3人报价通过 in tv_unread_num.
			if (!car.isNull("quotePassedNumbers")) {
				if (car.getString("quotePassedNumbers").equals("0")) {
					tv_status.setText("待报价");
				} else {
					tv_status.setText("报价中");
				}
				if (car.getString("quotePassedNumbers").equals("0")) {
					tv_unread_num.setText("待报价");
				} else {
					tv_unread_num.setText(String.format("%s人报价通过",car.getString("quotePassedNumbers")));
				}
			}
			
			if(!car.isNull("quoteStatus"))
			{
				tv13
				.setText(getQuoteStatusStr(car.getString("quoteStatus")));
			}
			
			if (!car.isNull("sellAddress")) {
				tv10.setText(car.getString("sellAddress"));
			}
			if (!car.isNull("remark")) {
				tv11.setText(car.getString("remark"));
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * Posts id, userID (empty when signed out), version and an MD5 mcode of "id=<car
	 * id>&version=<version>". car must already hold a listing with an id, because the signature
	 * reads car, not the id parameter. Shows the HUD before sending.
	 */
	public void getCarInfo(String id,String carNumber) throws Exception {
		String version = AppUtils
				.getVersionName(self);
		String md5 = "id=" + car.getString("id") + "&version=" + version;
		String md5Code = MD5.getMD5(md5);
		mSVProgressHUD.show();
		// Arguments: no NoHttpResponseException workaround, HTTP port 80, HTTPS port 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		
		params.put("id", id);
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		}else
		{
			params.put("userID", "");
		}
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post("https://api.service.example:7777/csi/find/getFindinfobydatatype2.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							// The body is decoded with the platform default charset and must be a
							// JSON object with code c. "1" means success, and data is read as a
							// string and parsed again.
							String ret = new String(response);
							JSONObject o = new JSONObject(ret);
							String c = o.getString("c");
							if ("1".equals(c)) {
								mSVProgressHUD.dismiss();
								JSONObject jsonObj = new JSONObject(
										o.getString("data"));
								// car is replaced before showInfo, so showInfo and every later
								// click handler see the server's copy.
								car = jsonObj;

								c_userID = car.getString("userID");

								showInfo();
							} else {
								// For any other code, the HUD switches to the error text in d
								// instead of being dismissed.
								String d = o.get("d")
										.toString();
								mSVProgressHUD.showErrorWithStatus(
										d, SVProgressHUD.SVProgressHUDMaskType.Clear);
							}

						} catch (Exception e) {
							// Parse errors only dismiss the HUD, leaving the previous view
							// contents.
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// Network failures dismiss the HUD with no message.
						mSVProgressHUD.dismiss();
					}

					@Override
					public void onRetry(int retryNo) {
					}
				});
	}
	
	/**
	 * Sends one listing action, given by type, for carid to the URL passed as ip. It is signed
	 * with an MD5 of "userid=<id>&token=<token>", so g_user must be set with both fields.
	 */
	public void postFind3byupdate(String ip,String carid, String type)
			throws JSONException {
		String version = AppUtils
				.getVersionName(self);
		String md5 = "userid=" + g_user.getString("userID")
				+ "&token=" + g_user.getString("token");
		String md5Code = MD5.getMD5(md5);
		mSVProgressHUD.showWithStatus("加载中");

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
		client.post(ip, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {							
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				mSVProgressHUD.dismiss();
				try {
					String ret = new String(response);
					JSONObject o = new JSONObject(ret);
					String c = o.getString("c");					
					// On success, d shows for one second. Then my_fc_is_refresh is set and this
					// screen closes, so every successful action, refresh included, leaves the
					// detail page.
					if ("1".equals(c)) {
						String d = o.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								SpConfig.getInstance().putBool("my_fc_is_refresh", true);
								self.finish();
							}
						}, 1000);
						
					} else {
						String d = o.get("d").toString();
						// Code "401" is treated as a lost session: the login screen starts, then
						// the User.Config file is deleted, g_user is cleared and
						// ActivityManager.popAll is called.
						if(c.equals("401"))
						{
							mSVProgressHUD.showErrorWithStatus(
									d+",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self,
									LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;										
							ActivityManager.popAll();	
						}else
						{
							mSVProgressHUD.showErrorWithStatus(
									d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Network failures dismiss the HUD without a message, and the screen stays open.
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}

}
