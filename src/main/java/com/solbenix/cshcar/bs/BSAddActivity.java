/*
 * An Android form screen for posting a request to buy a car. The user picks the model, colours,
 * plate and pickup regions, a discount or markup given as money or points, and further options
 * from action sheets and input dialogs. The right button validates the form and then asks for a
 * six-digit wallet password. If the account has none yet, it first runs a two-entry set-password
 * flow and posts the new password to the server. CarAdd then sends every field plus the MD5-hashed
 * password, and it reacts to the response code: finish on success, ask for the password again,
 * offer a top-up, or force a new login.
 */
package com.solbenix.cshcar.bs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.OutColorActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletInActivity;
import com.zcw.togglebutton.ToggleButton;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The form state lives partly in the widgets' text, which is read back when posting, and partly in
 * the fields below. Car selection comes from the shared Car_ fields (series, category, colours,
 * guide price), which this class reads and writes but does not declare.
 */
public class BSAddActivity extends BaseActivity {

	RadioGroup radioGroup, radioGroup2;
	RadioButton rb_fa1, rb_fa2;
	RadioButton rb_fy1, rb_fy2;

	AlertView alert1, alert2, alert, alert3, alert4;

	/**
	 * Chosen by the first radio group (rb_fa2 gives 1, rb_fa1 gives 0). It drives the labels built
	 * in change(), and only the value 1 triggers the 50% caps checked on submit.
	 */
	int favorableIsDown = 1;// 优惠1 加价0
	/**
	 * Decides which of favorableMoney or favorableDot the etfavorableMoney dialog edits, which one
	 * submit requires, and which input type the dialog uses.
	 */
	int favorableType = 0;//优惠方式 0金额 1点数
	/**
	 * Both values are kept as typed strings, and an empty string means nothing was entered yet.
	 * Switching favorableType keeps each value separately, and CarAdd sends both.
	 */
	String favorableMoney = "";
	String favorableDot = "";

	Button etfavorableMoney;

	// 当前定义为蓝色
	final String IS_SELECT = "588bcc";

	// 当前定义为灰色
	final String NO_SELECT = "999999";

	/**
	 * Deposit shown in tvearnestMoney. It is recomputed from the guide price when a model comes
	 * back from the chooser, and it can be edited through btnEdit with a 2000 floor.
	 */
	String earnestMoney = "2000";

	/**
	 * Option lists for the ActionSheet pickers, where the sheet's position indexes straight into
	 * the array. In takeTime and ownExtraction, index 3 opens a free-input dialog instead of
	 * copying the label.
	 */
	String[] expectationMarket = { "3个月以内", "6个月以内", "1年以内", "库存（1-3）年",
			"不限" };
	String[] takeTime = { "1-3天", "3-7天", "7-15天", "自定义时间" };
	String[] ownExtraction = { "100公里", "300公里", "500公里", "自定义公里" };
	String[] needCertification = { "匹配成功后需要", "匹配成功后不需要", "不限" };
	String[] needBills = { "店车店票", "只店票", "只店车", "不限" };
	String[] categoryBills = { "普票", "增票", "不限" };
	String[] sendBillsTime = { "随车", "后寄（3-7）天", "后寄（15天以内）", "后寄15天以上","不限" };
	/**
	 * Before posting, CarAdd strips the "天" and "小时" suffixes, so "12小时" is sent as "12" and "7天"
	 * as "7".
	 */
	String[] validityTime = { "12小时", "1天", "3天", "7天" };

	ToggleButton tvremoteLogistics;

	RelativeLayout nav1, n1, n222, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11,
			n12, n13, n14, n15, n16, n17, n18, n19, n20,n21, nLine2;

	TextView btnleft, tvTitle, tvcarSeries, tvselColor, tvsellAddress,
			tvdestination, tvfavorableIsDown, tvfavorableType, tvexpectationMarket,
			tvtakeTime, tvownExtraction, tvvalidityTime, tv_guidance;

	CheckBox cbPool;

	Button btnEdit, btnpool;

	TextView  tvearnestMoney,// 意向金
			tvneedCertification,
			tvneedBills,//发票要求
			tvcategoryBills,//发票种类
			tvsendBillsTime,//寄票时间
			tvremark//备注
					;

	Button btnRight;

	/**
	 * Holds the activity as a Context for the many anonymous listeners and delayed runnables
	 * below.
	 */
	Activity self;

	SVProgressHUD mSVProgressHUD;

	/**
	 * Keeps the first entry of a new wallet password between changePwd and changePwd2. walletPWD
	 * hashes it, and CarAdd later reuses it.
	 */
	String NewPassword = "";
	String oldPassword = "";

	// 构造
	public BSAddActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.bsadd);
		// Registers the screen with the application-wide activity list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
	     n222 = (RelativeLayout) findViewById(R.id.n222);
	     n2 = (RelativeLayout) findViewById(R.id.n2);

		n3 = (RelativeLayout) findViewById(R.id.n3);
		tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);

		n4 = (RelativeLayout) findViewById(R.id.n4);
		tvselColor = (TextView) findViewById(R.id.tvselColor);

		n5 = (RelativeLayout) findViewById(R.id.n5);
		tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);

		n6 = (RelativeLayout) findViewById(R.id.n6);
		tvdestination = (TextView) findViewById(R.id.tvdestination);

		n7 = (RelativeLayout) findViewById(R.id.n7);

		n8 = (RelativeLayout) findViewById(R.id.n8);
		tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);

		n9 = (RelativeLayout) findViewById(R.id.n9);
		tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);

		etfavorableMoney = (Button) findViewById(R.id.etfavorableMoney);

		n10 = (RelativeLayout) findViewById(R.id.n10);
		tvexpectationMarket = (TextView) findViewById(R.id.tvexpectationMarket);

		n11 = (RelativeLayout) findViewById(R.id.n11);
		tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);

		n12 = (RelativeLayout) findViewById(R.id.n12);
		tvownExtraction = (TextView) findViewById(R.id.tvownExtraction);

		n13 = (RelativeLayout) findViewById(R.id.n13);
		tvremoteLogistics = (ToggleButton) findViewById(R.id.tvremoteLogistics);

		n14 = (RelativeLayout) findViewById(R.id.n14);
		tvvalidityTime = (TextView) findViewById(R.id.tvvalidityTime);

		nLine2 = (RelativeLayout) findViewById(R.id.nLine2);
		cbPool = (CheckBox) findViewById(R.id.cbPool);
		btnpool = (Button) findViewById(R.id.btnpool);

		tvearnestMoney = (TextView) findViewById(R.id.tvearnestMoney);
		btnEdit = (Button) findViewById(R.id.btnEdit);

		n15 = (RelativeLayout) findViewById(R.id.n15);

		n16 = (RelativeLayout) findViewById(R.id.n16);
		tvneedCertification = (TextView) findViewById(R.id.tvneedCertification);

		n17 = (RelativeLayout) findViewById(R.id.n17);
		tvneedBills = (TextView) findViewById(R.id.tvneedBills);

		n18 = (RelativeLayout) findViewById(R.id.n18);
		tvcategoryBills = (TextView) findViewById(R.id.tvcategoryBills);

		n19 = (RelativeLayout) findViewById(R.id.n19);
		tvsendBillsTime = (TextView) findViewById(R.id.tvsendBillsTime);

		n20 = (RelativeLayout) findViewById(R.id.n20);
		tvremark = (TextView) findViewById(R.id.tvremark);

		n21= (RelativeLayout) findViewById(R.id.n21);
		tv_guidance= (TextView) findViewById(R.id.tv_guidance);

		// 优惠或加价radioGroup
		radioGroup = (RadioGroup) findViewById(R.id.rb_title);
		rb_fa1 = (RadioButton) findViewById(R.id.rb_fa1);
		rb_fa2 = (RadioButton) findViewById(R.id.rb_fa2);
		// The selected states are only visual markers, separate from the checked state. These two
		// match the default favorableIsDown of 1, which is the state rb_fa2 sets.
		rb_fa1.setSelected(false);
		rb_fa2.setSelected(true);

		// 优惠价或者优惠点radioGroup
		radioGroup2 = (RadioGroup) findViewById(R.id.rb_title2);
		rb_fy1 = (RadioButton) findViewById(R.id.rb_fy1);
		rb_fy2 = (RadioButton) findViewById(R.id.rb_fy2);
		// Matches the default favorableType of 0, which is the state rb_fy1 sets.
		rb_fy1.setSelected(true);
		rb_fy2.setSelected(false);

		// Init is called last because every listener it attaches refers to views assigned above.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选车型的返回
		if (resultCode == 3) {
			// An empty series name means nothing was chosen, so both the model and colour rows are
			// cleared.
			if ("".equals(Car_seriesName)) {
				tvcarSeries.setText("");
				tvselColor.setText("");
			} else {
				String officialQuote = ToWan(Car_officialQuote);
				tvcarSeries.setText(Car_seriesName + " " + Car_categoryName);
				// The colour row is reset whenever a new model arrives, so a new colour pick is
				// needed before submit passes its check for Car_outColor.
				tvselColor.setText("");
				tv_guidance.setText(officialQuote);
				
				
				// The guide-price row accepts taps only when the chooser supplied a price of 0, so
				// the user can then type one in.
				if (Integer.parseInt(Car_officialQuote)==0) 
					tv_guidance.setEnabled(true);
				else tv_guidance.setEnabled(false);

				
				// The quote is in yuan and is divided into units of ten thousand to pick the
				// deposit band. For example, 350000 gives 35.0, which falls in the 20–40 band, so
				// the deposit becomes 4000. A quote of 0 matches no band, and earnestMoney keeps
				// its previous value.
				double price=Double.valueOf(Car_officialQuote)/10000;
				
				if (price>0 && price<=20) earnestMoney="2000";
				if (price>20 && price<=40) earnestMoney="4000";
				if (price>40 && price<=60) earnestMoney="6000";
				if (price>60 && price<=80) earnestMoney="8000";
				if (price>80 && price<=100) earnestMoney="10000";
				if (price>100) earnestMoney="20000";

				tvearnestMoney.setText(earnestMoney+"元");
			}
		}

		if (resultCode == 6) {
			if ("".equals(Car_outColor)) {
				tvselColor.setText("");
			} else {
				tvselColor.setText(Car_outColor + "/" + Car_innerColor);
			}
		}
	}

	public void Init() {

		btnleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});

		// The same prompt text is reused by the colour row when no series has been picked.
		final String M = "请先选择车型";

		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			 {
				 // The base-class checks run before anything else, and the handler stops silently
				 // if either one returns false.
				 boolean b2 = checkAuthorize(self);
					if (!b2)
						return;
					
					boolean b1 = checkAuthStatus(self);
					if (!b1)
						return;
			    }

				try {
					// 快速重复点击无效
					if (!Utils.isFastDoubleClick()) {
						
						// The order of checks is: agreement accepted, amount or points filled in,
						// model, category, colour, guide price, then both regions. Each failure
						// shows one error and stops.
						if (!cbPool.isChecked()) {
							mSVProgressHUD.showErrorWithStatus("请先接受协议");
							return;
						}
					
						if (favorableType==0) {
							if ("".equals(favorableMoney)) {
								mSVProgressHUD.showErrorWithStatus("请先填写金额");
								return;
							}
							if (favorableIsDown==1) {
								double m1=Double.valueOf(favorableMoney);
								double m2=Double.valueOf(Car_officialQuote);
								// The cap applies only to discounts. For example, a guide price of
								// 200000 and a discount of 120000 give 0.6, which is rejected,
								// while a discount of 100000 gives exactly 0.5 and passes. Markups
								// have no cap.
								if (m1/m2>0.5) {
									mSVProgressHUD.showErrorWithStatus("优惠金额不能超过指导价的50％");
									return;
								}
							}
						}else
						{
							if ("".equals(favorableDot)) {
								mSVProgressHUD.showErrorWithStatus("请请先填写点数");
								return;
							}
							if (favorableIsDown==1) {
								// Points are compared as a plain percentage, so 50 passes and 50.5
								// is rejected, and again only in discount mode.
								if (Double.valueOf(favorableDot)>50) {
									mSVProgressHUD.showErrorWithStatus("优惠点数不能超过50％");
									return;
								}
							}
						}
						
					
						// This if/else chain reports only the first missing item and never reaches
						// the password step while any item is missing.
						if ("".equals(Car_seriesName)) {
							mSVProgressHUD.showErrorWithStatus("请先选择车型");
						} else if ("".equals(Car_categoryName)) {
							mSVProgressHUD.showErrorWithStatus("请填写具体车型");
						} else if ("".equals(Car_outColor)) {
							mSVProgressHUD.showErrorWithStatus("请先选择外观／内饰");
						} else {
							if ("".equals(Car_officialQuote)) {
								mSVProgressHUD.showErrorWithStatus("请输入指导价");
							}else
							if (Integer.parseInt(Car_officialQuote)<2000) {
								mSVProgressHUD.showErrorWithStatus("指导价不能小于2000");
							}	else
							if ("".equals(tvsellAddress.getText().toString())) {
								mSVProgressHUD.showErrorWithStatus("请输选择上牌地址");
							}else
							if ("".equals(tvdestination.getText().toString())) {
								mSVProgressHUD.showErrorWithStatus("请输入接车地址");
							}	
							else {
								 // A hasPwd value of "0" in the user data means no wallet password
								 // exists yet. That case goes to the two-step changePwd flow
								 // instead of the entry dialog.
								 String passWord = g_user.getString("hasPwd");
								 if      ("0".equals(passWord))
							    	 {
								   
									   // The dialog is delayed by 500 ms and opened from a fresh
									   // Handler.
									   new Handler().postDelayed(new Runnable() {    
											public void run() {    
																   
												changePwd();
											}    
									   }, 500);  
							    	 }
								 else {
										// A digit-grid password view is inflated and placed inside
										// an AlertView below. It is the only way this dialog
										// submits, because its only button is cancel and the item
										// callback is empty.
										ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
												.inflate(R.layout.alertext_form_password, null);
										GridPasswordView gpPassword = (GridPasswordView) extView
												.findViewById(R.id.gpPassword);
										gpPassword.setPasswordType(PasswordType.NUMBER);
										gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

											@Override	
											public void onTextChanged(String psw) {
												// Submission fires as soon as the sixth digit is
												// typed. The digits are hashed with Get_MD5_32_low,
												// so the raw code is never passed to CarAdd.
												if (psw.length() == 6) {
													hideInputMode();
													final String old_password = Get_MD5_32_low(psw);

													// alert1 is assigned further down, before show()
													// runs, so it already refers to this dialog by the
													// time the user can type.
													alert1.dismiss();

													// CarAdd runs one second after the dialog closes,
													// and an exception from it is only printed.
													new Handler().postDelayed(new Runnable() {
														public void run() {
															try {
																// 发布
																CarAdd(old_password);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}, 1000);

												}
											}

											@Override
											public void onInputFinish(String psw) {
												// 回调函数: 当输入完成时，触发

											}

										});

										alert1 = new AlertView("请输入钱包支付密码", "请输入密码", "取消", null, null,
												self, AlertView.Style.Alert, new OnItemClickListener() {
													@Override
													public void onItemClick(Object o, int position) {
														// 回调函数

													}
												});

										alert1.setMarginBottom(130);
										alert1.addExtView(extView);
										alert1.show();
								 
									 
								 }
							} 
						}		
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tvcarSeries.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CarChoose1Activity.class);
				// Opens the model chooser. Its result is recognised in onActivityResult by
				// resultCode 3.
				startActivityForResult(intent, 3);
			}
		});

		tvselColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A colour can be picked only after a series has been chosen, which is tracked
				// through Car_seriesID.
				if ("".equals(Car_seriesID)) {
					mSVProgressHUD.showErrorWithStatus(M);
				} else {
					Intent intent = new Intent(self, OutColorActivity.class);
					startActivityForResult(intent, 6);
				}
			}
		});
		
		
		
		//指导价
		tv_guidance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);
				String  title="请输入指导价(元)";
				
				// Restricts the typed guide price to digits, so only whole yuan can be entered.
				etText.setKeyListener(DigitsKeyListener
						.getInstance("0123456789"));
				
				AlertView alert = new AlertView("提示", title, "取消", null,
						new String[] { "提交" }, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								// Position 0 is the single "提交" button. Any other position leaves
								// the price unchanged.
								if (position == 0) {
									
									 // Stores the raw yuan string for validation and posting, and
									 // shows it converted by ToWan. The deposit band is not
									 // recalculated here.
									 Car_officialQuote= etText.getText().toString();
									 
								      tv_guidance.setText(String
										.format("¥%s 万元", ToWan(etText.getText().toString())));
								}
								
								// The keyboard is closed whether the dialog was submitted or
								// cancelled.
								closekb(etText);
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});
		
		
		
		
		tvsellAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OptionsPickerView pvOptions = new OptionsPickerView<String>(
						self);

				// Province and city lists are linked, so the city column follows the selected
				// province, and the third column is not used.
				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("上牌地址");
				pvOptions.setCyclic(false, false, false);

				pvOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// The stored text is "province city" joined by one space, and CarAdd sends
						// it exactly like that.
						String area = AreaManager.getProvince().get(options1) + " "
								+ AreaManager.getCity().get(options1).get(option2);
						tvsellAddress.setText(area);
					}
				});
				pvOptions.show();
			}
		});

		tvdestination.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OptionsPickerView pvOptions = new OptionsPickerView<String>(
						self);

				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("接车地址");
				pvOptions.setCyclic(false, false, false);

				pvOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						String area = AreaManager.getProvince().get(options1) + " "
								+ AreaManager.getCity().get(options1).get(option2);
						tvdestination.setText(area);
					}
				});
				pvOptions.show();
			}
		});

		// Each switch updates favorableIsDown and then calls change() to relabel the rows and the
		// input hint.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_fa1:
					rb_fa1.setSelected(true);
					rb_fa2.setSelected(false);
					favorableIsDown=0;
					change();
					break;
				case R.id.rb_fa2:
					rb_fa1.setSelected(false);
					rb_fa2.setSelected(true);
					favorableIsDown=1;
					change();
					break;
				}
			}
		});

		radioGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_fy1:
					rb_fy1.setSelected(true);
					rb_fy2.setSelected(false);
					favorableType=0;
					change();
					break;
				case R.id.rb_fy2:
					rb_fy1.setSelected(false);
					rb_fy2.setSelected(true);
				    favorableType=1;	
				    change();
					break;
				}
			}
		});

		etfavorableMoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// One button edits either the money amount or the points, depending on
				// favorableType, and the dialog is prefilled with the value stored for the current
				// type.
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);

				String  title="请输入价格（元）";
				
				
				if (favorableType==0) {
					etText.setInputType(InputType.TYPE_CLASS_NUMBER);
					etText.setText(favorableMoney);
				}else
				{
					  title="请输入点数（%）";
					  // Points may carry decimals, while money is limited to whole numbers.
					  etText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					  etText.setText(favorableDot);
				}

				AlertView alert = new AlertView("提示", title, "取消", null,
						new String[] { "提交" }, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									// The button text shows whatever was last submitted, but only
									// the field for the current favorableType is updated.
									etfavorableMoney.setText(etText.getText());
									if (favorableType==0)
									{
										favorableMoney = etText.getText().toString();
									}else
									{favorableDot= etText.getText().toString();}
								}
								closekb(etText);
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		tvexpectationMarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, expectationMarket, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								// A position of -1 is ignored, so cancelling the sheet keeps the
								// current text.
								if (position != -1) {
									tvexpectationMarket
											.setText(expectationMarket[position]);
								}
							}
						}).show();
			}
		});

		tvtakeTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, takeTime, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									// The custom entry opens its own dialog after a 500 ms delay,
									// once the action sheet has been dismissed.
									if (3 == position) {
										
													new Handler().postDelayed(new Runnable() {																				                                  
														public void run() {      
														    ViewGroup extView = (ViewGroup) LayoutInflater.from(self )
																			.inflate(R.layout.alertext_form, null);
															final EditText etText = (EditText) extView
																				.findViewById(R.id.etText);
															etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				                                            // The dialog is prefilled with the current text
				                                            // minus its unit, so "7天" becomes "7".
				                                            etText.setText(tvtakeTime.getText().toString().replace("天", ""));
					   
				                                            AlertView alert = new AlertView("提示", "请输入提车时间（天）", "取消", null,
																		new String[] { "提交" }, self, 
																		AlertView.Style.Alert,
																		new OnItemClickListener() {
																			@Override
																			public void onItemClick(Object o,
																					int position) {
																				if (position == 0) {
																					// The unit is appended again, so typing 10 shows
																					// "10天", which CarAdd sends as is.
																					tvtakeTime.setText(etText
																							.getText()
																							 +"天");
																				}
																				closekb(etText);
																			}
																		});
																alert.setMarginBottom(130);
																alert.addExtView(extView);
																alert.show();		                                          
														   }    
												        }, 500); 
										
									} else{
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
				new AlertView("请选择", null, "取消", null, ownExtraction, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									if (3 == position) {										
										new Handler().postDelayed(new Runnable() {																				                                  
											public void run() {   
												 ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
															.inflate(R.layout.alertext_form, null);
												 final EditText etText = (EditText) extView
																.findViewById(R.id.etText);
												etText.setInputType(InputType.TYPE_CLASS_NUMBER);
												// The same pattern as takeTime is used with the "公里"
												// unit, so "300公里" is prefilled as "300" and typing
												// 250 stores "250公里".
												etText.setText(tvownExtraction.getText().toString().replace("公里", ""));
												
												AlertView alert = new AlertView("提示", "请输入自提距离（公里）", "取消", null,
														new String[] { "提交" }, self,
														AlertView.Style.Alert,
														new OnItemClickListener() {
															@Override
															public void onItemClick(Object o,
																	int position) {
																if (position == 0) {
																	tvownExtraction.setText(etText
																				.getText() + "公里");
																}
																closekb(etText);
															}
														});
												alert.setMarginBottom(130);
												alert.addExtView(extView);
												alert.show();	
											}    
									    }, 500); 
									} else{
										tvownExtraction
												.setText(ownExtraction[position]);
									}
								}
							}
						}).show();
			}
		});

		tvneedCertification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, needCertification,
						self, AlertView.Style.ActionSheet,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									tvneedCertification
											.setText(needCertification[position]);
								}
							}
						}).show();
			}
		});

		tvneedBills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, needBills, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									tvneedBills.setText(needBills[position]);
								}
							}
						}).show();
			}
		});

		tvcategoryBills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, categoryBills, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									tvcategoryBills
											.setText(categoryBills[position]);
								}
							}
						}).show();
			}
		});

		tvsendBillsTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, sendBillsTime, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									tvsendBillsTime
											.setText(sendBillsTime[position]);
								}
							}
						}).show();
			}
		});

		tvvalidityTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, validityTime, self,
						AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									tvvalidityTime
											.setText(validityTime[position]);
								}
							}
						}).show();
			}
		});

		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);
				// The deposit dialog accepts digits only and is prefilled with the current
				// earnestMoney.
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				etText.setText(earnestMoney);

				AlertView alert = new AlertView("提示", "请输入订金", "取消", null,
						new String[] { "提交" }, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								closekb(etText);

								if (position == 0) {
									// An empty entry or one below 2000 shows an error and keeps
									// the old deposit. For example, 1500 is rejected and 3000 is
									// stored as "3000".
									if ("".equals(etText.getText().toString())
											|| Double.valueOf(etText.getText().toString()) < 2000)
									{mSVProgressHUD.showErrorWithStatus("保证金不得低于2000元");
									return;}
									
									earnestMoney = etText.getText().toString();
									tvearnestMoney.setText(earnestMoney+"元");
								}
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		tvremark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);

				// The remark dialog starts from the current remark, so editing it never loses
				// earlier text.
				etText.setText(tvremark.getText().toString());

				AlertView alert = new AlertView("提示", "请输入备注", "取消", null,
						new String[] { "提交" }, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {

								if (position == 0) {
									tvremark.setText(etText.getText());
								}

								closekb(etText);
							}
						});

				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});    
		 
		
		//竞价寻车协议
		btnpool.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				// Opens the agreement page in WebActivity, which receives the page title and
				// address through the TITLE and URL extras.
				Intent intent = new Intent(self, WebActivity.class);
				 intent.putExtra("TITLE", "竞价寻车协议");
				 intent.putExtra("URL", "http://agreement.carapp.example/agreement/ruledescription_agreement.html");
				
				 startActivity(intent);
			}
		});
	}

	
	/**
	 * Sets the two labels and the input hint from the four combinations of favorableIsDown and
	 * favorableType. It must be called after either value changes, because nothing else refreshes
	 * this text.
	 */
	public void change() {
		if (favorableIsDown==0) {
			if (favorableType==0) {
				tvfavorableIsDown.setText("加价");
				tvfavorableType.setText("加价价格");
				etfavorableMoney.setHint("请输入价格（元）");
			} else {
				tvfavorableIsDown.setText("加价");
				tvfavorableType.setText("加价点数");
				etfavorableMoney.setHint("请输入点数（%）");
			}
		} else {
			if (favorableType==0) {
				tvfavorableIsDown.setText("优惠");
				tvfavorableType.setText("优惠价格");
				etfavorableMoney.setHint("请输入价格（元）");
			} else {
				tvfavorableIsDown.setText("优惠");
				tvfavorableType.setText("优惠点数");
				etfavorableMoney.setHint("请输入点数（%）");
			}
		}
	}

	
	
	
	/**
	 * Posts the whole form with the hashed wallet password. mcode is the MD5 of the
	 * "userid=…&token=…" string built from the user data, and it is sent with each request. The
	 * progress HUD opened here is closed or replaced in every response branch.
	 */
	public void CarAdd(String mpwd) throws Exception {
		String version = AppUtils.getVersionName(self);

		String mcode = MD5.getMD5("userid="
				+ g_user.getString("userID") + "&token="
				+ g_user.getString("token"));

		mSVProgressHUD.show();

		// In this library's constructor, false keeps the default SSL socket factory, and 80 and
		// 443 are the HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("carBrand", Car_bardName);
		params.put("carSeries", Car_seriesName);
		params.put("carCategory", Car_categoryName);
		params.put("officialPrice", Car_officialQuote);

		// The colour row text has the form "outer/inner", as written in onActivityResult, and it
		// is split back into its two parts.
		String[] C = tvselColor.getText().toString().split("/");
		params.put("outColor", C[0]);
		params.put("innerColor", C[1]);

		// Only sellAddress is URL-encoded as UTF-8 before being handed to RequestParams, while
		// destination is passed as shown on screen.
		params.put("sellAddress",
				URLEncoder.encode(tvsellAddress.getText().toString(), "utf-8"));
		params.put("destination", tvdestination.getText().toString());
		params.put("favorableIsDown", favorableIsDown);
		params.put("favorableType", favorableType);
		params.put("favorableMoney", favorableMoney);
		params.put("favorableDot", favorableDot);
		params.put("productionDate", tvexpectationMarket.getText().toString());
		params.put("takeTime", tvtakeTime.getText().toString());
		params.put("ownExtraction", tvownExtraction.getText().toString());
		// The toggle state is sent as "1" when on and "0" when off.
		params.put("remoteLogistics", tvremoteLogistics.isOn() ? "1" : "0");
		params.put("hidePhoneNumber", "");
		params.put("validityTime", tvvalidityTime.getText().toString()
				.replace("天", "").replace("小时", ""));
		params.put("needCertification", tvneedCertification.getText().toString());
		params.put("needBills", tvneedBills.getText().toString());
		params.put("categoryBills", tvcategoryBills.getText().toString());
		params.put("sendBillsTime", tvsendBillsTime.getText().toString());
		params.put("remark", tvremark.getText().toString());
		params.put("mpwd", mpwd);
		params.put("version", version);
		params.add("mcode", mcode);

		client.post("https://if.carapp.example:7777/csi/find/postFind3bympwd.shtml",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							String text = new String(response);
							JSONObject json = new JSONObject(text);

							// The response field "c" selects the outcome. "1" is success. "2"
							// means the password must be entered again, with "d" as the prompt.
							// "401" sends the user to login. Any other code shows "d", and a
							// message containing "请充值" offers a wallet top-up instead.
							String c = json.getString("c");

							if ("1".equals(c)) {

								final String d = json.get("d").toString();

								mSVProgressHUD.showSuccessWithStatus(d);

								// A refresh flag is stored for the list screen. Finishing is
								// delayed by one second so the success HUD stays visible.
								new Handler().postDelayed(new Runnable() {
									public void run() {										
										
										//发布成功通知刷新求购列表
										SpConfig.getInstance().putBool("fc_is_refresh", true);
										self.finish();									
									}
								}, 1000);

							} 
							else if ("2".equals(c)) {
								
								final String d = json.get("d").toString();
								
								mSVProgressHUD.dismiss();
								
								// Re-prompts for the password through inputPWD, using the server's
								// message, one second after the HUD closes.
								new Handler().postDelayed(new Runnable() {
									public void run() {		
										   //输入密码
										 inputPWD(d);
									}
								}, 1000);
							}
							else {
								final String d = json.get("d").toString();
								try {
									mSVProgressHUD.dismiss();

									// For a top-up message, the dialog's single button at position
									// 0 opens WalletInActivity.
									if (d.contains("请充值")) {
										new Handler().postDelayed(new Runnable() {
											public void run() {
												AlertView alert = new AlertView("提示", d,
														"取消", null,
														new String[] { "去充值" },
														self,
														AlertView.Style.Alert,
														new OnItemClickListener() {
															@Override
															public void onItemClick(Object o,
																	int position) {
																if (position==0) {
																	
																	Intent intent = new Intent(self, WalletInActivity.class);
																	startActivity(intent);
																}
															}
														});
												alert.show();
											}
										}, 300);

									} else {
										// On 401 the saved user file is deleted, g_user is
										// cleared, and every tracked activity is popped after the
										// login screen is started.
										if (c.equals("401")) {
											mSVProgressHUD
													.showErrorWithStatus(
															d + ",请重新登录！",
															SVProgressHUDMaskType.Clear);
											Intent intent = new Intent(self,
													LoginActivity.class);
											startActivity(intent);
											deleteFile("User.Config");
											g_user = null;
											ActivityManager.popAll();
										} else
											mSVProgressHUD.showErrorWithStatus(
													d, SVProgressHUDMaskType.Clear);
									}
								} catch (Exception ee) {
								}
							}

						} catch (Exception e) {

							// Any parsing failure, such as a body that is not JSON or has no "c",
							// only closes the HUD and shows no message.
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						// Network or HTTP failures only close the HUD, so the user sees no error
						// and can press submit again.
						mSVProgressHUD.dismiss();
					}
				});

	}
	
	
	
    /**
     * A password prompt used after the server returns code 2, titled with the server's message.
     * Unlike the first prompt, it calls CarAdd straight after the sixth digit with no delay. It
     * replaces alert1, so its own listener dismisses this dialog.
     */
    public void inputPWD(String d) { 
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
				.inflate(R.layout.alertext_form_password, null);
		GridPasswordView gpPassword = (GridPasswordView) extView
				.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onTextChanged(String psw) {
						if (psw.length() == 6) {
							try {
		                        alert1.dismiss();
		                        final String old_password = Get_MD5_32_low(psw);
		                        hideInputMode();// 隐藏软键盘
		                        try {
									CarAdd(old_password);
								} catch (Exception e) {
									e.printStackTrace();
								}						

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onInputFinish(String psw) {
						// 回调函数: 当输入完成时，触发

					}

				});

		alert1 = new AlertView("请输入钱包支付密码", d, "取消", null,
				null, self, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// 回调函数

					}
				});
		alert1.setMarginBottom(130);
		alert1.addExtView(extView);
		alert1.show();
	
      }

	/**
	 * First step of setting a wallet password. The six digits are stored in NewPassword, and
	 * changePwd2 opens one second after this dialog closes.
	 */
	public void changePwd() {

		ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
				.inflate(R.layout.alertext_form_password, null);
		GridPasswordView gpPassword = (GridPasswordView) extView
				.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onTextChanged(String psw) {
						// 回调函数：在从文本输入管理器回调
						if (psw.length() == 6) {
							NewPassword = psw;
							alert2.dismiss();

							new Handler().postDelayed(new Runnable() {
								public void run() {

									changePwd2();

								}
							}, 1000);
						}
					}

					@Override
					public void onInputFinish(String psw) {
						// 回调函数: 当输入完成时，触发

					}

				});

		alert2 = new AlertView("您还没设置钱包密码", "请设置钱包密码", "取消", null, null, self,
				AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// 回调函数

					}
				});
		alert2.setMarginBottom(130);
		alert2.addExtView(extView);
		alert2.show();

	}

	// 第二次再次输入密码
	public void changePwd2() {

		ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
				.inflate(R.layout.alertext_form_password, null);

		GridPasswordView gpPassword = (GridPasswordView) extView
				.findViewById(R.id.gpPassword);

		gpPassword.setPasswordType(PasswordType.NUMBER);

		gpPassword
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onTextChanged(String psw) {
						// 回调函数：在从文本输入管理器回调
						if (psw.length() == 6) {

							alert3.dismiss();

							// 隐藏软键盘
							hideInputMode();

							if (!psw.equals(NewPassword)) {
								mSVProgressHUD
										.showErrorWithStatus("两次输入的密码不一致，请从新输入");
							} else {

								new Handler().postDelayed(new Runnable() {
									public void run() {
										try {
											walletPWD();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);
							}
						}
					}

					@Override
					public void onInputFinish(String psw) {
						// 回调函数: 当输入完成时，触发

					}

				});

		alert3 = new AlertView("请再次设置钱包密码", "请再次输入新密码", "取消", null, null, self,
				AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// 回调函数

					}
				});

		alert3.setMarginBottom(130);
		alert3.addExtView(extView);
		alert3.show();

	}

	/**
	 * Sends password1 and password2 as Get_MD5_32_low hashes of oldPassword and NewPassword,
	 * together with the user ID, version and mcode. On success it continues straight to CarAdd, so
	 * setting a password also posts the form.
	 */
	public void walletPWD() throws Exception {

		String version = AppUtils.getVersionName(self);

		String mcode = MD5.getMD5("userid="
				+ g_user.getString("userID") + "&token="
				+ g_user.getString("token"));
		mSVProgressHUD.show();

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("password1", Get_MD5_32_low(oldPassword));
		params.put("password2", Get_MD5_32_low(NewPassword));
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);

		params.add("mcode", mcode);

		client.post("https://if.carapp.example:7777/csi/personal/PostWalletPasswd.shtml",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {

							String text = new String(response);
							JSONObject json = new JSONObject(text);

							String c = json.getString("c");

							if ("1".equals(c)) {

								mSVProgressHUD.dismiss();

								json.getString("d");

								// Marking hasPwd as "1" in the in-memory user data means the next
								// submit goes to the password prompt instead of the set-password
								// flow.
								g_user.put("hasPwd", "1");

								new Handler().postDelayed(new Runnable() {
									public void run() {
										try {

											// The form is posted with the hash of the password
											// just set, so no extra prompt is needed.
											CarAdd(Get_MD5_32_low(NewPassword));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);

							} else {

								final String d = json.get("d").toString();

								// Handles code 401 the same way as CarAdd. Any other code shows
								// the server's "d" message, and the form is not posted.
								if (c.equals("401")) {
									mSVProgressHUD.showErrorWithStatus(d
											+ ",请重新登录！",
											SVProgressHUDMaskType.Clear);
									Intent intent = new Intent(self,
											LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user = null;
									ActivityManager.popAll();
								} else
									mSVProgressHUD.showErrorWithStatus(d,
											SVProgressHUDMaskType.Clear);
							}

						} catch (Exception e) {

							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable e) {
						mSVProgressHUD.dismiss();
					}
				});

	}
	
}
