/*
 * Shows one car-finding request passed in as JSON, reloads its full record from the server each
 * time the screen resumes, and lets the user change its terms and send them back. onResume parses
 * the "car" intent extra and calls getCarInfo. On success, getCarInfo replaces the car field and
 * calls showInfo, which sets which bottom actions are visible, which fields can be edited, and
 * what every field shows. Init wires the pickers and input dialogs, which write straight into the
 * TextViews or into the favorable* fields. CarEdit reads those same views and fields back into a
 * POST. The favorableIsDown/favorableType pair is shared state: change() uses it for labels, the
 * favorable-money dialog uses it to choose an input mode, and CarEdit submits it.
 */
package com.solbenix.cshcar.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.bs.BSQuotedAddActivity;
import com.solbenix.cshcar.bs.BSQuotedListActivity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletInActivity;
import com.zcw.togglebutton.ToggleButton;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Uses g_user, initHUD, checkAuthorize, checkAuthStatus, MakeCall, closekb, isHave, ToWan,
 * Hex2RGB, Countdown and getNow without qualifying them, so they come from BaseActivity or its
 * ancestors.
 */
public class BSDetailEditActivity extends BaseActivity {
	/**
	 * One HUD is shared by getCarInfo and CarEdit. Each shows it before posting, and their
	 * response handlers dismiss it or replace it with a status message.
	 */
	SVProgressHUD mSVProgressHUD;
	/**
	 * Holds the activity so the anonymous listeners below can use it as a Context and call
	 * finish(); inside those listeners `this` is the listener itself.
	 */
	Activity self;
	RelativeLayout nLine2;
	RelativeLayout nav1;
	Button btnRight;
	TextView btnleft,tvTitle,tv_guidance,tv_number;
	CheckBox cbPool;
	Button btnpool;

	/**
	 * Value views that showInfo fills from the loaded record and CarEdit later reads back as
	 * request parameters, so whatever text they display is what gets submitted.
	 */
	TextView tvcarSeries, tvearnestMoney, tvselColor, tvsalesStatus,
			tvsellAddress, tvexpectationMarket, tvownExtraction, tvneedBills,
			tvsendBillsTime, tvdestination, tvexpirationTime, tvfavorableType,
			tvfavorableIsDown,tvtakeTime,tvcategoryBills,tvneedCertification,tv_quotes,tv_quoted_list;
	/**
	 * etfavorableMoney is a Button that opens an input dialog. Its text is only for display, such
	 * as the formatted amount set by showInfo; the raw value is kept in favorableMoney or
	 * favorableDot.
	 */
	Button etfavorableMoney,btnEdit;
	
	/**
	 * CarEdit sends this toggle as "1" when on and "0" when off; showInfo sets it from the
	 * record's remoteLogistics.
	 */
	ToggleButton tvremoteLogistics;

	/**
	 * Checking rb_fa1 sets favorableIsDown to 0 and checking rb_fa2 sets it to 1; change() then
	 * labels the choice as markup (加价) or discount (优惠).
	 */
	RadioGroup radioGroup;
	RadioButton rb_fa1,rb_fa2;
	/**
	 * Checking rb_fy1 sets favorableType to 0, meaning an amount in yuan; checking rb_fy2 sets it
	 * to 1, meaning points in percent. The favorable-money dialog switches its input mode on this
	 * value.
	 */
	RadioGroup radioGroup2;
	RadioButton rb_fy1,rb_fy2;
	/**可操作 优惠方式 */
	int favorableIsDown = 1;
	/**优惠类型 */
	int favorableType = 0;
	

	RelativeLayout n1,n2,n3,n4,n5,n6,n7,n8,n9,n10,n11,n12,n13,n14,n15,n16,n17,n18,n19,n20,n21,n222;
	LinearLayout nBottom;
	/**
	 * Bottom action buttons. showInfo shows or hides them depending on whether the current user
	 * posted the request, whether it has been quoted, and whether it has been traded.
	 */
	LinearLayout btn1, btn2, btn3, btn4, btn5, btn6;
	LinearLayout btn7, btn8, btn9, btn10, btn11;
	final String IS_SELECT = "588bcc";
	final String NO_SELECT = "999999";
	
	/**
	 * earnestMoney starts at "2000", the same value as the minimum the deposit dialog accepts.
	 * oldmoney takes the last value typed in the favorable dialog, or the previous favorableMoney
	 * just before showInfo overwrites it.
	 */
	String earnestMoney="2000",oldmoney="";
	/**
	 * Raw amount as typed or as loaded. CarEdit sends both favorableMoney and favorableDot
	 * whatever favorableType is, so the one not in use keeps its last value.
	 */
	String favorableMoney ="";
	String favorableDot ="";
	/**
	 * Options for the ActionSheet pickers. The chosen string is written into its TextView
	 * unchanged, and CarEdit sends that text as the parameter.
	 */
	String[] expectationMarket = { "3个月以内", "6个月以内", "1年以内", "库存（1-3）年", "不限" };
	/**
	 * Index 3 is the custom entry. Its handler does not write this string; it opens a numeric
	 * dialog and stores the number typed followed by "天".
	 */
	String[] takeTime = { "1-3天", "3-7天","7-15天" ,"自定义时间" };
	/**
	 * Index 3 is the custom entry. Its handler opens a numeric dialog and stores the typed value
	 * followed by "公里", e.g. 250 becomes "250公里".
	 */
	String[] ownExtraction = { "100公里", "300公里", "500公里" ,"自定义公里"};
	String[] needCertification = { "匹配成功后需要", "匹配成功后不需要", "不限" };
	String[] needBills = { "店车店票", "只店票", "只店车", "不限" };
	String[] categoryBills = { "普票", "增票", "不限" };
	String[] sendBillsTime = { "随车", "后寄（3-7）天", "后寄（15天以内）", "后寄15天以上",
			"不限" };
	/**
	 * CarEdit strips 天 and 小时 from the selected text before sending it, so "12小时" is sent as "12"
	 * and "7天" as "7".
	 */
	String[] validityTime = { "12小时", "1天", "3天", "7天" };
	
	/**
	 * Starts as the JSON from the intent extra in onResume. A successful getCarInfo replaces it
	 * with the server's record, which showInfo, the quote screens and CarEdit then read.
	 */
	JSONObject car = null;
	/**0：没有参与报价
			  1：参与了报价 */
	int isQuoteds = 0;
	/**
	 * Set from the loaded record's userID whenever getCarInfo succeeds.
	 */
	String c_userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bs_detail_edit);
		// Registers the activity with the application-wide list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);
		self = this;
		// Must be created before onResume, because getCarInfo calls mSVProgressHUD.show() right
		// away.
		mSVProgressHUD = this.initHUD(self);
		nav1  = (RelativeLayout)findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1  = (RelativeLayout)findViewById(R.id.n1);

		n222  = (RelativeLayout)findViewById(R.id.n222);
		
		n2  = (RelativeLayout)findViewById(R.id.n2);
		n3  = (RelativeLayout)findViewById(R.id.n3);
		tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
		n4  = (RelativeLayout)findViewById(R.id.n4);
		tvselColor = (TextView) findViewById(R.id.tvselColor);
		n5  = (RelativeLayout)findViewById(R.id.n5);
		tvsalesStatus = (TextView) findViewById(R.id.tvsalesStatus);
		tvexpirationTime = (TextView) findViewById(R.id.tvexpirationTime);
		tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
		n6  = (RelativeLayout)findViewById(R.id.n6);
		tvdestination = (TextView) findViewById(R.id.tvdestination);
		n7  = (RelativeLayout)findViewById(R.id.n7);
		n8  = (RelativeLayout)findViewById(R.id.n8);
		tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);
		n9  = (RelativeLayout)findViewById(R.id.n9);
		tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);
		etfavorableMoney = (Button) findViewById(R.id.etfavorableMoney);
		n10  = (RelativeLayout)findViewById(R.id.n10);
		tvexpectationMarket = (TextView) findViewById(R.id.tvexpectationMarket);
		n11  = (RelativeLayout)findViewById(R.id.n11);
		tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
		n12  = (RelativeLayout)findViewById(R.id.n12);
		tvownExtraction = (TextView) findViewById(R.id.tvownExtraction);
		n13  = (RelativeLayout)findViewById(R.id.n13);
		tvremoteLogistics = (ToggleButton) findViewById(R.id.tvremoteLogistics);
		n14  = (RelativeLayout)findViewById(R.id.n14);	
		// tvvalidityTime and tvremark are declared at the end of the class, but they are assigned
		// here like the other views and must be set before Init attaches their listeners.
		tvvalidityTime = (TextView) findViewById(R.id.tvvalidityTime);
		nLine2  = (RelativeLayout)findViewById(R.id.nLine2);
		cbPool  = (CheckBox)findViewById(R.id.cbPool);
		btnpool  = (Button)findViewById(R.id.btnpool);
		tvearnestMoney = (TextView) findViewById(R.id.tvearnestMoney);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		n15  = (RelativeLayout)findViewById(R.id.n15);
		n16  = (RelativeLayout)findViewById(R.id.n16);
		tvneedCertification = (TextView) findViewById(R.id.tvneedCertification);
		n17  = (RelativeLayout)findViewById(R.id.n17);
		tvneedBills = (TextView) findViewById(R.id.tvneedBills);
		n18  = (RelativeLayout)findViewById(R.id.n18);
		tvcategoryBills = (TextView) findViewById(R.id.tvcategoryBills);
		n19  = (RelativeLayout)findViewById(R.id.n19);
		tvsendBillsTime = (TextView) findViewById(R.id.tvsendBillsTime);
		n20  = (RelativeLayout)findViewById(R.id.n20);
		tvremark = (TextView) findViewById(R.id.tvremark);
		n21  = (RelativeLayout)findViewById(R.id.n21);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);
		
		radioGroup = (RadioGroup) findViewById(R.id.rb_title);
		rb_fa1 = (RadioButton) findViewById(R.id.rb_fa1);
		rb_fa2 = (RadioButton) findViewById(R.id.rb_fa2);
		
		radioGroup2 = (RadioGroup) findViewById(R.id.rb_title2);
		rb_fy1 = (RadioButton) findViewById(R.id.rb_fy1);
		rb_fy2 = (RadioButton) findViewById(R.id.rb_fy2);
		

		nBottom = (LinearLayout) findViewById(R.id.nBottom);
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn2 = (LinearLayout) findViewById(R.id.btn2);
		btn3 = (LinearLayout) findViewById(R.id.btn3);
		btn6 = (LinearLayout) findViewById(R.id.btn6);
		btn4 = (LinearLayout) findViewById(R.id.btn4);
		btn5 = (LinearLayout) findViewById(R.id.btn5);
		btn7 = (LinearLayout) findViewById(R.id.btn7);
		btn8 = (LinearLayout) findViewById(R.id.btn8);
		btn9 = (LinearLayout) findViewById(R.id.btn9);
		btn10 = (LinearLayout) findViewById(R.id.btn10);
		btn11 = (LinearLayout) findViewById(R.id.btn11);

		tv_quotes = (TextView) findViewById(R.id.tv_quotes);
		tv_quoted_list = (TextView) findViewById(R.id.tv_quoted_list);
		tv_number = (TextView) findViewById(R.id.tv_number);

		// Init runs after every findViewById above, since each listener it registers captures
		// these fields; calling it earlier would make the first setOnClickListener throw a
		// NullPointerException.
		Init();
	}

	@Override
	protected void onResume() {
		// The record is refetched on every resume, so coming back from the quote screens shows the
		// latest counts and status.
		super.onResume();
		try {
			// Parses the intent extra again on each resume, so car goes back to the originally
			// passed JSON until the fetch replaces it. A missing extra or missing "id" throws
			// here, and the exception is only printed, so no fetch happens.
			car = new JSONObject(getIntent().getStringExtra("car"));
			getCarInfo(car.getString("id"));
		} 
		catch (Exception e) 
		{
            e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Registers listeners only. Which of them actually respond depends on the enabled state that
	 * showInfo sets later.
	 */
	public void Init() {
		
		btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});

		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    try
			    {

					// The agreement checkbox must be ticked before CarEdit runs; otherwise an
					// error is shown and nothing is posted. Any exception thrown by CarEdit, such
					// as from a null g_user, is caught and printed below.
					if(!cbPool.isChecked())
					{
						mSVProgressHUD.showErrorWithStatus("请先接受协议");
						return;
					}
			    	CarEdit();
			    }catch (Exception e) {
			    	e.printStackTrace();
				}

			}
		});
		

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Both checks must pass; a false result from either returns at once without
				// opening the quote screen.
				if(!checkAuthorize(self)) return;
				if(!checkAuthStatus(self)) return;
				
				Intent intent = new Intent(self, BSQuotedAddActivity.class);
				// Passes the current car JSON, which is the server-loaded version once getCarInfo
				// has succeeded.
				intent.putExtra("car", car.toString());
				startActivity(intent);
			}
		});

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 1:已报价 0:未报价
				if(!checkAuthorize(self)) return;
				if(!checkAuthStatus(self)) return;
				
				// isQuoteds is set in showInfo from the record's isQuoted and defaults to 0, so
				// the contact action is refused until a loaded record says 1.
				if(isQuoteds==1)
				{
					new AlertView("提示",
							"联系我时请说明是示例平台看到的",
							"取消", null,
							new String[] {"确定" },
							self,
							AlertView.Style.Alert,
							new OnItemClickListener() {
								@Override
								public void onItemClick(Object arg0, int arg1) {
									// Index 0 is the only entry in the buttons array, "确定"; the
									// cancel choice never reaches MakeCall.
									if (arg1 == 0) {
										try {
											MakeCall(car.getString("userConnectPhone"));
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
							}).show();
				}
				else
				{
					mSVProgressHUD.showErrorWithStatus("只有参与报价才能联系买家");
				}
			}
		});
		
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Calls a fixed number through MakeCall, with no authorization checks, unlike
				// btn1, btn2 and btn5.
				MakeCall("4000000000");
			}
		});
		
		btn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!checkAuthorize(self)) return;
				if(!checkAuthStatus(self)) return;
				Intent intent = new Intent(self, BSQuotedListActivity.class);
				intent.putExtra("car", car.toString());
				startActivity(intent);
			}
		});
		
		tvsellAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Two-level province/city picker. The third index in the callback is ignored
				// because only two lists are supplied.
				OptionsPickerView pvOptions = new OptionsPickerView(self);
				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("上牌地址");
				pvOptions.setCyclic(false, false, false);
				pvOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int arg0, int arg1, int arg2) {
								String province = AreaManager.getProvince().get(arg0);
								// The city list is indexed first by province and then by city.
								// Picking the second city of the first province reads
								// getCity().get(0).get(1), and the text becomes "<province>
								// <city>" with a single space.
								String city = AreaManager.getCity().get(arg0).get(arg1);
								String areaName = province + " " + city;
								tvsellAddress.setText(areaName);
							}
						});
				pvOptions.show();
			}
		});

		tvdestination.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Same picker as sell address, but the result goes to destination. CarEdit
				// URL-encodes sellAddress and sends destination as plain text.
				OptionsPickerView pvOptions = new OptionsPickerView(self);
				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("接车地址");
				pvOptions.setCyclic(false, false, false);
				pvOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int arg0, int arg1, int arg2) {
								String province = AreaManager.getProvince().get(arg0);
								String city = AreaManager.getCity().get(arg0).get(arg1);
								String areaName = province + " " + city;
								tvdestination.setText(areaName);
							}
						});
				pvOptions.show();	
			}
		});
		

		// setSelected mirrors the checked state for drawables that depend on it; change() then
		// updates labels and the hint. favorableMoney and favorableDot are left unchanged.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_fa1:	 
					  rb_fa1.setSelected(true);
					  rb_fa2.setSelected(false);
					  favorableIsDown = 0;
					  change();
					break;
				case R.id.rb_fa2:
					  rb_fa1.setSelected(false);
					  rb_fa2.setSelected(true);
					  favorableIsDown = 1;
					  change();
					break;
				default:
					break;
				}
				
			}
		}); 
		
		
		// Switching between amount and points changes only labels and which stored field the
		// dialog edits; the other value stays in memory and is still sent.
		radioGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_fy1:	 
					  rb_fy1.setSelected(true);
					  rb_fy2.setSelected(false);
					  favorableType = 0;
					  change();
					break;
				case R.id.rb_fy2:
					  rb_fy1.setSelected(false);
					  rb_fy2.setSelected(true);
					  favorableType = 1;
					  change();
					break;
				default:
					break;
				}
				
			}
		});
		
		etfavorableMoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A fresh form is inflated on every click, so no state is carried between dialogs
				// except the fields it is prefilled from.
				final ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);		

				String title = "请输入价格（元）";
				
				// Type 0 allows integer yuan input, prefilled from favorableMoney. Type 1 allows
				// decimal points, prefilled from favorableDot, and changes the title.
				if(favorableType == 0)
				{
					etText.setInputType(InputType.TYPE_CLASS_NUMBER);
					etText.setText(favorableMoney);
				}else
				{
					title = "请输入点数（%）";
					etText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					etText.setText(favorableDot);
				}
				
				AlertView alert = new AlertView(
						"提示",
						title,
						"取消",
						null,
						new String[] { "提交" },
						self,
						AlertView.Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									// The button now shows the raw typed value, replacing the
									// formatted "¥…万" text that showInfo set. Only the field for
									// the current favorableType is updated.
									etfavorableMoney.setText(etText.getText());
									oldmoney = etText.getText().toString();
									if(favorableType == 0)
									{									  
									  favorableMoney = etText.getText().toString();
									}
									else
									{
									  favorableDot = etText.getText().toString();
									}
								}
								// Called for both submit and cancel, so the keyboard is dismissed
								// either way.
								closekb(etText);
							}
						}
				);
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});
		

		tvexpectationMarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						expectationMarket,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								// Skips position -1, which these ActionSheet handlers treat as the
								// cancel choice, and leaves the current text unchanged.
								if(position!=-1)
								{
								  tvexpectationMarket.setText(expectationMarket[position]);
								}
							}
						}).show();
			}
		});
		
		tvtakeTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						takeTime,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{
									if(position==3)
									{   
										// The numeric dialog is posted 500 ms later through a
										// Handler instead of being shown inside the ActionSheet
										// callback.
										new android.os.Handler().postDelayed(new Runnable(){
							                @Override
							                public void run() {
							                	
							                	final ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
												final EditText etText = (EditText) extView.findViewById(R.id.etText);		

												etText.setInputType(InputType.TYPE_CLASS_NUMBER);
												// Prefills with the current text minus "天". For
												// example, "10天" becomes "10"; a preset such as
												// "1-3天" becomes "1-3".
												etText.setText(tvtakeTime.getText().toString().replace("天", ""));
												
												AlertView alert = new AlertView(
														"提示",
														"请输入提车时间（天）",
														"取消",
														null,
														new String[] { "提交" },
														self,
														AlertView.Style.Alert,
														new OnItemClickListener() {
															public void onItemClick(Object o, int position) {
																if (position == 0) {
																	// Appends the unit to whatever was typed: 10 gives
																	// "10天", and an empty field gives just "天".
																	tvtakeTime.setText(etText.getText()+"天");
																}
																closekb(etText);
															}
														}
												);
												alert.setMarginBottom(130);
												alert.addExtView(extView);
												alert.show();
							                }
										}, 500);
									}
									else
									{
									  tvtakeTime.setText(takeTime[position]);
									}
								}
							}
						}).show();
			}
		});
		
		tvownExtraction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						ownExtraction,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{
									if(position==3)
									{   
										new android.os.Handler().postDelayed(new Runnable(){
							                @Override
							                public void run() {
							                	
							                	final ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
												final EditText etText = (EditText) extView.findViewById(R.id.etText);		

												etText.setInputType(InputType.TYPE_CLASS_NUMBER);
												// Prefill strips "公里", so "300公里" becomes "300"
												// before editing.
												etText.setText(tvownExtraction.getText().toString().replace("公里", ""));
												
												AlertView alert = new AlertView(
														"提示",
														"请输入自提距离（公里）",
														"取消",
														null,
														new String[] { "提交" },
														self,
														AlertView.Style.Alert,
														new OnItemClickListener() {
															public void onItemClick(Object o, int position) {
																if (position == 0) {
																	// Stores the typed distance with "公里" appended, and
																	// this text is what CarEdit sends as ownExtraction.
																	tvownExtraction.setText(etText.getText()+"公里");
																}
																closekb(etText);
															}
														}
												);
												alert.setMarginBottom(130);
												alert.addExtView(extView);
												alert.show();
											}
										}, 500);
									}
									else
									{
									  tvownExtraction.setText(ownExtraction[position]);
									}
								}
							}
						}).show();
			}
		});
		
		tvneedCertification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						needCertification,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{  
								   tvneedCertification.setText(needCertification[position]);
								}
							}
						}).show();
			}
		});
		
		tvneedBills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						needBills,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{
								  tvneedBills.setText(needBills[position]);
								}
							}
						}).show();
			}
		});
		
		tvcategoryBills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						categoryBills,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{
								  tvcategoryBills.setText(categoryBills[position]);
								}
							}
						}).show();
			}
		});

		tvsendBillsTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						sendBillsTime,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{
								  tvsendBillsTime.setText(sendBillsTime[position]);
								}
							}
						}).show();
			}
		});

		

		tvvalidityTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {			    
				new AlertView(
						"请选择",
						null,
						"取消",
						null,
						validityTime,
						self,
						AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if(position!=-1)
								{
								  // CarEdit keeps only the number from this text, e.g. "3天" is
								  // sent as "3".
								  tvvalidityTime.setText(validityTime[position]);
								}
							}
						}).show();
			}
		});
		
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);		

				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Prefilled from earnestMoney, which is "2000" until a valid value is accepted.
				etText.setText(earnestMoney);
				
				AlertView alert = new AlertView(
						"提示",
						"请输入订金",
						"取消",
						null,
						new String[] { "提交" },
						self,
						AlertView.Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								// The keyboard is closed before the result is checked, on both
								// submit and cancel.
								closekb(etText);
								if (position == 0) {
									Double douMoney;
									try {
										// Input that cannot be parsed, including an empty field,
										// becomes 0 and fails the minimum. For example, "1500"
										// shows the error and keeps the old value, while "2500" is
										// stored and shown as "2500元".
										douMoney = Double.valueOf(etText.getText().toString());
									} catch (NumberFormatException e) {
										douMoney = 0d;
									}
									if (douMoney<2000) {
										mSVProgressHUD.showErrorWithStatus("保证金不得低于2000元");
									}
									else
									{
										earnestMoney = etText.getText().toString();
										tvearnestMoney.setText(earnestMoney+"元");
									}
								}
							}
						}
				);
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		tvremark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);		

				// Prefilled with the current remark. No input type is set, so free text is
				// allowed.
				etText.setText(tvremark.getText().toString());
				
				AlertView alert = new AlertView(
						"提示",
						"请输入备注",
						"取消",
						null,
						new String[] { "提交" },
						self,
						AlertView.Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									tvremark.setText(etText.getText());
								}
								closekb(etText);
							}
						}
				);
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});		
		
		btnpool.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 				// Opens the agreement page in WebActivity, with the title and page address passed
 				// as the TITLE and URL extras.
 				Intent intent = new Intent(self, WebActivity.class);
 				intent.putExtra("TITLE", "竞价寻车协议");
 				intent.putExtra("URL", "http://agreement.app.example/agreement/ruledescription_agreement.html");
 				startActivity(intent); 					 							
 			}
         });	
	}

	
	/**
	 * Maps the four favorableIsDown/favorableType combinations to labels and a hint. Only the hint
	 * changes on etfavorableMoney; any text already on it stays.
	 */
	public void change()
	{
		if (favorableIsDown == 0)
		{
			if (favorableType==0) {
				tvfavorableIsDown.setText("加价");
				tvfavorableType.setText("加价价格");
				etfavorableMoney.setHint("请输入价格（元）");
			}
			else
			{ 
				tvfavorableIsDown.setText("加价");
				tvfavorableType.setText("加价点数");
				etfavorableMoney.setHint("请输入点数（%）");
			}
		}else
		{

			if(favorableType == 0)
			{
				tvfavorableIsDown.setText("优惠");
				tvfavorableType.setText("优惠价格");
				etfavorableMoney.setHint("请输入价格（元）");
			}
			else
			{
				tvfavorableIsDown.setText("优惠");
				tvfavorableType.setText("优惠点数");
				etfavorableMoney.setHint("请输入点数（%）");
			}
		}
	}
	

	public void showInfo() {
		try {
			
			boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
			// Defaults to 0 when sellStatus is absent; 2 is treated as the traded state throughout
			// this method.
			int salesStatus = 0;
			if (!car.isNull("sellStatus"))
				salesStatus = car.getInt("sellStatus");

			// Owner branch: runs only when someone is logged in and the record's userID matches
			// theirs. With no user, the else branch is used.
			if (g_user != null && car.getString("userID").equals(g_user.getString("userID"))) 
			{
				int quoteUserNumbers = 0;
				if (!car.isNull("quoteUserNumbers"))
					quoteUserNumbers = car.getInt("quoteUserNumbers");

				
				//1已报价  0  未报价
				int isQuoted =0;
				// isQuoteds is updated only when the record has isQuoted, so a record without it
				// keeps the value from an earlier load.
				if (!car.isNull("isQuoted"))
				{
				  isQuoted = car.getInt("isQuoted");
				  isQuoteds = car.getInt("isQuoted");
				}

				// For a traded record only btn10 and btn11 remain visible.
				if (salesStatus == 2)// 已交易
				{
					btn2.setVisibility(View.GONE);
					btn1.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn6.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
					btn7.setVisibility(View.GONE);
					btn8.setVisibility(View.GONE);
					btn9.setVisibility(View.GONE);
					btn10.setVisibility(View.VISIBLE);
					btn11.setVisibility(View.VISIBLE);
					tv_quotes.setText(String.format("已有%s人参与竞价",String.valueOf(quoteUserNumbers)));
				} 
				else 
				{
					if ("1".equals(isQuoted))//已参与报价 
					{
						btn6.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn1.setVisibility(View.GONE);
						btn3.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
						btn5.setVisibility(View.GONE);
						btn7.setVisibility(View.GONE);
						btn8.setVisibility(View.GONE);
						btn9.setVisibility(View.GONE);
						btn10.setVisibility(View.GONE);
						btn11.setVisibility(View.GONE);
					} 
					else
					{					
						// In this branch btn4 and btn5 are the only actions left visible.
						btn2.setVisibility(View.GONE);
						btn1.setVisibility(View.GONE);
						btn3.setVisibility(View.GONE);
						btn6.setVisibility(View.GONE);
						
						btn4.setVisibility(View.VISIBLE);
						btn5.setVisibility(View.VISIBLE);
						btn7.setVisibility(View.GONE);
						btn8.setVisibility(View.GONE);
						btn9.setVisibility(View.GONE);
						btn10.setVisibility(View.GONE);
						btn11.setVisibility(View.GONE);
						
					}
					
					tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
				}
			}
			else
			{
				int isQuoted =0;
				if (!car.isNull("isQuoted"))
				{
				  isQuoted = car.getInt("isQuoted");
				  isQuoteds = car.getInt("isQuoted");
				}
				
				int quoteUserNumbers = 0;
				if (!car.isNull("quoteUserNumbers"))
					quoteUserNumbers = car.getInt("quoteUserNumbers");

				// Non-owner view of a traded record: same visibility as for the owner, with only
				// btn10 and btn11 shown.
				if (salesStatus == 2) 
				{
					btn2.setVisibility(View.GONE);
					btn1.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn6.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
					btn7.setVisibility(View.GONE);
					btn8.setVisibility(View.GONE);
					btn9.setVisibility(View.GONE);
					btn10.setVisibility(View.VISIBLE);
					btn11.setVisibility(View.VISIBLE);
					tv_quotes.setText(String.format("已有%s人参与竞价",String.valueOf(quoteUserNumbers)));
				}
				else
				{
					// Only a quoted, not-traded record changes visibility here. Otherwise buttons
					// keep the layout defaults or the state from an earlier showInfo call.
					if (isQuoted == 1) 
					{
						btn6.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn1.setVisibility(View.GONE);
						btn3.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
						btn5.setVisibility(View.GONE);
						btn7.setVisibility(View.GONE);
						btn8.setVisibility(View.GONE);
						btn9.setVisibility(View.GONE);
						btn10.setVisibility(View.GONE);
						btn11.setVisibility(View.GONE);
					}
				}
			}

			if (!car.isNull("carNumber")) 
			{
			}
			
			if (!car.isNull("carBrand") && !car.isNull("carSeries")) 
			{
				
				// When isHave accepts the brand/series pair, the brand is left out and series plus
				// category is shown; otherwise brand, series and category are joined with no
				// separator.
				if(isHave(car.getString("carBrand"), car.getString("carSeries")))
		        {
					tvcarSeries.setText(car.getString("carSeries") + car.getString("carCategory"));
		        }
				else
				{
					tvcarSeries.setText(car.getString("carBrand"));
				  	tvcarSeries.setText(car.getString("carBrand") + car.getString("carSeries") + car.getString("carCategory"));
				}
			}
			
			if (!car.isNull("officialPrice")) 
			{
				// The guide price is converted by ToWan and shown in brackets with a ¥ sign and a
				// 万 suffix.
				tv_guidance.setText("("+String.format(
						"¥%s 万",
						ToWan(car.getString("officialPrice")))+")");
			}

			if (!car.isNull("carCategory")) 
			{
			}
			// Read again from the record because the earlier counts are local to the branches
			// above.
			int quoteUserNumbers = 0;
			if (!car.isNull("quoteUserNumbers"))
				quoteUserNumbers = car.getInt("quoteUserNumbers");
			tv_number.setText(String.format("已有%s人参与竞价",String.valueOf(quoteUserNumbers)));

			String strStatus = "";

			// These three ifs are independent and run in order, so the traded block last overrides
			// the others. With 0 quotes and sellStatus 2, the fields are first enabled and then
			// disabled, and the status ends as "已成交".
			if (quoteUserNumbers==0) {

				strStatus = "待竞价";
				tvsalesStatus.setTextColor(Hex2RGB("ef5a52"));
				
				// Enables the pickers and dialogs for a request nobody has quoted on yet.
				tvsellAddress.setEnabled(true);
				tvdestination.setEnabled(true);
				etfavorableMoney.setEnabled(true);
				
				tvexpectationMarket.setEnabled(true);
				tvtakeTime.setEnabled(true);
				tvownExtraction.setEnabled(true);
				tvneedCertification.setEnabled(true);
				tvneedBills.setEnabled(true);
				tvcategoryBills.setEnabled(true);
				
				tvvalidityTime.setEnabled(true);
				tvsendBillsTime.setEnabled(true);
				tvremark.setEnabled(true);
			}
			// With 3 quotes and sellStatus 0, the status is "竞价中". Every field is locked except
			// the validity time, which is set enabled below.
			if (quoteUserNumbers>0 && salesStatus!=2)
			{

				strStatus = "竞价中";
				tvsalesStatus.setTextColor(Hex2RGB("4ace5a"));
				
				tvsellAddress.setEnabled(false);
				tvdestination.setEnabled(false);
				
			    // Disables each radio button as well as making the group unfocusable, because the
			    // button children receive the taps.
			    disableRadioGroup(radioGroup);
				disableRadioGroup(radioGroup2);
				radioGroup.setFocusable(false);
				radioGroup2.setFocusable(false);
				
				etfavorableMoney.setEnabled(false);
				
				tvexpectationMarket.setEnabled(false);
				tvtakeTime.setEnabled(false);
				tvownExtraction.setEnabled(false);
				tvneedCertification.setEnabled(false);
				tvneedBills.setEnabled(false);
				tvcategoryBills.setEnabled(false);
				
				// Validity time is the only field left editable while bidding is under way.
				tvvalidityTime.setEnabled(true);
				tvsendBillsTime.setEnabled(false);
				tvremark.setEnabled(false);
			}
			if (salesStatus==2) 
			{

				strStatus = "已成交";
				tvsalesStatus.setTextColor(Hex2RGB("7bc6f7"));
				// Stops the title-bar submit button from receiving clicks, so CarEdit cannot be
				// triggered for a traded record.
				btnRight.setClickable(false);
				
				tvsellAddress.setEnabled(false);
				tvdestination.setEnabled(false);
				
			    disableRadioGroup(radioGroup);
				disableRadioGroup(radioGroup2);
				radioGroup.setFocusable(false);
				radioGroup2.setFocusable(false);
				
				etfavorableMoney.setEnabled(false);
				
				tvexpectationMarket.setEnabled(false);
				tvtakeTime.setEnabled(false);
				tvownExtraction.setEnabled(false);
				tvneedCertification.setEnabled(false);
				tvneedBills.setEnabled(false);
				tvcategoryBills.setEnabled(false);
				
				tvvalidityTime.setEnabled(false);
				tvsendBillsTime.setEnabled(false);
				tvremark.setEnabled(false);
			}

			tvsalesStatus.setText(strStatus);

			String expirationTime= "";
			// If present, the description is passed to Countdown with the current time, and the
			// result replaces the expiration text; an empty value leaves it as it was.
			if (!car.isNull("expirationTimeDesc")) {
				expirationTime = car.get("expirationTimeDesc").toString();
			}
			if (!StringUtil.empty(expirationTime)) {
				tvexpirationTime.setText(Countdown(getNow(), expirationTime));
			}
			
			if(!car.isNull("favorableIsDown"))
				favorableIsDown = car.getInt("favorableIsDown");
			
			if(!car.isNull("favorableType"))
				favorableType = car.getInt("favorableType");
					
			if(!car.isNull("favorableIsDown"))
				favorableIsDown = car.getInt("favorableIsDown");
			
			if(!car.isNull("favorableMoney"))
			{
				// Keeps the previous favorableMoney in oldmoney before it is replaced by the
				// loaded value.
				oldmoney = favorableMoney;
				favorableMoney = car.getString("favorableMoney");
			}
			
			if(!car.isNull("favorableDot"))
			{
			  favorableDot = car.getString("favorableDot");
			}
			
			// Radio state is restored with setSelected rather than check(), so the groups' checked
			// ids and the Init listeners are untouched, and the values just loaded are not
			// overwritten by listener code.
			if (favorableIsDown == 0)
			{
				if (favorableType==0) 
				{
					rb_fa1.setSelected(true);
					rb_fy1.setSelected(true);
					rb_fa2.setSelected(false);
					rb_fy2.setSelected(false);
					tvfavorableIsDown.setText("加价");
					tvfavorableType.setText("加价价格");
					// Shows the loaded amount through ToWan with a "加价" prefix. The raw value
					// stays in favorableMoney for the dialog and for CarEdit.
					etfavorableMoney.setText(String.format("加价：¥%s万",ToWan(favorableMoney)));
				}
				else
				{ 
					tvfavorableIsDown.setText("加价");
					tvfavorableType.setText("加价点数");
					rb_fa1.setSelected(true);
					rb_fy1.setSelected(false);
					rb_fa2.setSelected(false);
					rb_fy2.setSelected(true);
					// Points are shown as stored, with no unit conversion, after the "加价点数" label.
					etfavorableMoney.setText("加价点数：" + favorableDot );
				}
			}
			else
			{ 
				if(favorableType == 0)
				{
					tvfavorableIsDown.setText("优惠");
					tvfavorableType.setText("优惠价格");
					rb_fa1.setSelected(false);
					rb_fy1.setSelected(true);
					rb_fa2.setSelected(true);
					rb_fy2.setSelected(false);
					etfavorableMoney.setText(String.format("优惠：¥%s万", ToWan(favorableMoney)));
				}
				else
				{
					tvfavorableIsDown.setText("优惠");
					tvfavorableType.setText("优惠点数");
					rb_fa1.setSelected(false);
					rb_fy1.setSelected(false);
					rb_fa2.setSelected(true);
					rb_fy2.setSelected(true);
					etfavorableMoney.setText("优惠点数：" + favorableDot );
				}
			}

			if (!car.isNull("outColor") && !car.isNull("innerColor")) {
				tvselColor.setText(car.getString("outColor") + "/"
						+ car.getString("innerColor"));
			}

			if (!car.isNull("sellAddressDesc")) {
				tvsellAddress.setText(car.getString("sellAddressDesc"));
			}
			
			if (!car.isNull("destination")) {
				tvdestination.setText(car.getString("destination"));
			}
			if (!car.isNull("productionDateDesc")) {
				tvexpectationMarket.setText(car.getString("productionDateDesc"));
			}
			if (!car.isNull("takeTimeDesc")) {
				tvtakeTime.setText(car.getString("takeTimeDesc"));
			}	
			if (!car.isNull("ownExtraction")) {
				tvownExtraction.setText(car.getString("ownExtraction"));
			}	
			
			if (!car.isNull("remoteLogistics")) {
				String remoteLogistics =car.getString("remoteLogistics");
				// Only the string "1" turns the toggle on, and any other value turns it off; a
				// missing key leaves the toggle as it was.
				if("1".equals(remoteLogistics))
				{
					tvremoteLogistics.setToggleOn();
				}
				else
				{
					tvremoteLogistics.setToggleOff();
				}
			}
			
			if (!car.isNull("needCertificationDesc")) {
				tvneedCertification.setText(car.getString("needCertificationDesc"));
			}
			
			if (!car.isNull("needBillsDesc")) {
				tvneedBills.setText(car.getString("needBillsDesc"));
			}
			
			if (!car.isNull("categoryBillsDesc")) {
				tvcategoryBills.setText(car.getString("categoryBillsDesc"));
			}
			
			if (!car.isNull("sendBillsTimeDesc")) {
				tvsendBillsTime.setText(car.getString("sendBillsTimeDesc"));
			}
			// Any exception in this method is swallowed by the catch below, so a bad field stops
			// the update there and the later fields keep their old text.
			if (!car.isNull("remarkDesc")) {
				tvremark.setText(car.getString("remarkDesc"));
			}
			
		} 
		catch (Exception e) 
		{
		}
	}

	
	
	/**
	 * Fetches the full record for id, then on success replaces car, records c_userID and calls
	 * showInfo on the response thread that loopj delivers to.
	 */
	public void getCarInfo(String id) throws Exception {
		String _version = AppUtils.getVersionName(self);
		// The signature is the MD5 of "id=<car id>&version=<version name>". It reads the id from
		// car rather than from the parameter; in onResume both hold the same value.
		String _mcode = MD5.getMD5("id=" + car.getString("id")
				+ "&version=" + _version);

		mSVProgressHUD.show();
		// loopj client with fixNoHttpResponseException off and the default HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("id", id);
		// An empty userID is sent when nobody is logged in, so a guest gets the public view of the
		// record.
		if(g_user!=null)
		{
			params.put("userID", g_user.getString("userID"));
		}else
		{
		  params.put("userID", "");
		}
		
		params.put("version", _version);
		params.add("mcode", _mcode);

		client.post("https://if.app.example:7777/csi/find/getFindinfobydatatype3.shtml",params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onRetry(int retryNo) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] body) {
						mSVProgressHUD.dismiss();
						try {
							String result = new String(body);
							JSONObject jo = new JSONObject(result);

							String _c = jo.getString("c");

							// A "c" of "1" means success: "data" holds the record as a JSON string
							// and is parsed a second time. Any other code shows the "d" message.
							if ("1".equals(_c)) {
								JSONObject temp = new JSONObject(
										jo.getString("data"));
								car = temp;
								c_userID = car.getString("userID");
								showInfo();
							} else {
								String _d = jo.get("d").toString();
								mSVProgressHUD
								.showErrorWithStatus(_d);
							}
						} catch (Exception ex) {
							// A malformed response only dismisses the HUD, leaving the screen as
							// it was.
							mSVProgressHUD.dismiss();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A network failure dismisses the HUD with no message shown.
						mSVProgressHUD.dismiss();
					}
				});
	}
	 
	/**
	 * Precondition: g_user is non-null. If it is null, the first getString throws before the HUD
	 * is shown, and the btnRight handler catches the exception.
	 */
	public void CarEdit() throws Exception {
	
		String _version = AppUtils.getVersionName(self);
		// Unlike getCarInfo, this request is signed with the MD5 of
		// "userid=<userID>&token=<token>".
		String _mcode = MD5.getMD5("userid=" + g_user.getString("userID")
				+ "&token=" + g_user.getString("token"));

		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("carid", car.get("id"));
		// sellAddress is URL-encoded as UTF-8 before being added; the other text fields go in
		// exactly as displayed.
		params.put("sellAddress", URLEncoder.encode(tvsellAddress.getText().toString(),"utf-8"));
		params.put("destination", tvdestination.getText().toString());
		params.put("favorableIsDown", favorableIsDown);
		params.put("favorableType", favorableType);
		params.put("favorableMoney", favorableMoney);
		params.put("favorableDot", favorableDot);
		params.put("productionDate", tvexpectationMarket.getText().toString());
		params.put("takeTime", tvtakeTime.getText().toString());
		params.put("ownExtraction", tvownExtraction.getText().toString());
		params.put("remoteLogistics", tvremoteLogistics.isOn()?"1":"0");
		params.put("hidePhoneNumber", "");
		// Removes the unit words from the selected validity text, e.g. "1天" becomes "1" and "12小时"
		// becomes "12".
		params.put("validityTime", tvvalidityTime.getText().toString()
				.replace("天", "").replace("小时", ""));
		params.put("needCertification", tvneedCertification.getText().toString());
		params.put("needBills", tvneedBills.getText().toString());
		params.put("categoryBills", tvcategoryBills.getText().toString());
		params.put("sendBillsTime", tvsendBillsTime.getText().toString());
		params.put("remark", tvremark.getText().toString());

		params.put("version", _version);
		params.add("mcode", _mcode);

		client.post("https://if.app.example:7777/csi/find/postFind3byedit.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onRetry(int retryNo) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] body) {
						try {
							String result = new String(body);
							JSONObject jo = new JSONObject(result);

							final String _c = jo.getString("c");

							// On success the "d" message is shown, and after 1000 ms the shared
							// flag my_fc_is_refresh is set to true before the screen closes.
							if ("1".equals(_c)) {
								String _d = jo.get("d").toString();
								mSVProgressHUD.showSuccessWithStatus(_d);

								new android.os.Handler().postDelayed(
										new Runnable() {
											public void run() {


												SpConfig.getInstance().putBool("my_fc_is_refresh", true);
												self.finish();
												self.finish();
											}
										}, 1000);
							} else {
								final String _d = jo.get("d").toString();

								try 
								{
									mSVProgressHUD.dismiss();
									// A message containing "请充值" takes priority: after 300 ms an
									// alert offers to open WalletInActivity. This test comes
									// before the 401 check, so it wins even when c is "401".
									if (_d.contains("请充值")) {
										new android.os.Handler().postDelayed(
												new Runnable() {
													public void run() {

														AlertView alert = new AlertView(
																"提示",
																_d,
																"取消",
																null,
																new String[] { "去充值" },
																self,
																AlertView.Style.Alert,
																new OnItemClickListener() {
																	public void onItemClick(Object o, int position) {
																		if (position == 0) {
																			Intent intent = new Intent(self, WalletInActivity.class);
																			startActivity(intent);
																		}
																	}
																});
														alert.show();
													}
												}, 300);
									} else if (_c.equals("401")) {
										mSVProgressHUD
												.showErrorWithStatus(_d
														+ ",请重新登录！",
														SVProgressHUDMaskType.Clear);
										Intent intent = new Intent(self,
												LoginActivity.class);
										startActivity(intent);
										deleteFile("User.Config");
										g_user = null;
										ActivityManager.popAll();
									} else {
										mSVProgressHUD.showErrorWithStatus(
												_d, SVProgressHUDMaskType.Clear);
									}
								} catch (Exception ex) {
								}
							}

						} catch (Exception ex) {
							// An unparsable response only dismisses the HUD.
							mSVProgressHUD.dismiss();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On network failure the HUD is dismissed and nothing else happens, so the
						// screen stays open with the edits still in place.
						mSVProgressHUD.dismiss();
					}
				});
	}
	

	/**
	 * Disables each child view of the group in turn. The RadioGroup itself stays enabled, and the
	 * children stay disabled until enableRadioGroup is called.
	 */
	public void disableRadioGroup(RadioGroup testRadioGroup) {  
	    for (int i = 0; i < testRadioGroup.getChildCount(); i++) {  
	    	testRadioGroup.getChildAt(i).setEnabled(false);  
	    }  
	} 
	
	/**
	 * Counterpart of disableRadioGroup: sets every child of the group back to enabled.
	 */
	public void enableRadioGroup(RadioGroup testRadioGroup) {  
	    for (int i = 0; i < testRadioGroup.getChildCount(); i++) {  
	    	testRadioGroup.getChildAt(i).setEnabled(true);  
	    }  
	} 

	
	
	/**
	 * Assigned in onCreate along with the other views. tvvalidityTime is the one field showInfo
	 * leaves enabled while bidding is under way.
	 */
	TextView tvremark, tvvalidityTime; 
	
}
