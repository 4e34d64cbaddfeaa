/*
 * Shows a car listing or an existing order, lets the user place a new order, and moves an existing
 * order through its statuses. onCreate binds the views and calls Init, which wires the listeners
 * and then picks a data source. A new order renders the "car" extra through showInfo. In edit mode
 * the code parses "userOrder" and getCarInfo fetches fresh data, then calls showInfo. The shared
 * JSONObject car feeds every request, and the btn1 label set in showInfo decides which confirm
 * code updateProcess sends. Placing an order can first run a wallet-password setup (changePwd,
 * changePwd2, walletPWD) before userOrderaAdd, which may continue into inputPWD or into payType
 * and pay. Every server reply carries a "c" code and a "d" message, and "401" sends the user back
 * to login.
 */
package com.solbenix.cshcar.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.AreaDataUnit;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.EvaluationActivity;
import com.solbenix.cshcar.ImagePagerActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.PhotoBrowserActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.adpter.MyGridAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.financial.AdvancesActivity;
import com.solbenix.cshcar.ss.SSCarOrderActivity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletInActivity;
import com.solbenix.cshcar.widget.MyGridView;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.solbenix.cshcar.widget.popwindow.PayPopupWindow;
import com.zcw.togglebutton.ToggleButton;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSOrderActivity extends BaseActivity {
	/**
	 * The activity itself, used as the Context for dialogs, pickers and intents created inside
	 * anonymous listeners, where "this" would refer to the listener.
	 */
	Activity self;
	RelativeLayout nav1,n1,n2,n3,n4,n5,n6,n7,n8,n9,n10,n11,n12,n13,n14,n15,n16,n17,n18,n111,n222,n333;
	LinearLayout n23,nbottom;
	RelativeLayout n19,n20,n21,n22;
	SVProgressHUD mSVProgressHUD;
	TextView btnleft, tvTitle;
	Button btnRight;
	TextView tvExpirationDate,tvCarStatus,tvCar_type,
	tvOutColor,tvInnerColor,tvTakeDays,tvExpirationDate2,tvNakedCarPrice,tvHaveAccessories,tvAccessoriesMoney,
	tvAccessoriesDescription,tvSellAddress, tvCarTitle, tt, tvNo;
	TextView tvorderID,tvcarCount,tvtotalAmount, tvhas,tvcount;
	Button etCarCount,etEarnestMoney,etTakeTime ;
	EditText etRemarkAccessories,etRemark;
	ToggleButton tb_apply;
	 RelativeLayout rl_money;
	TextView  tvaccessoriesMoney;
	String  Images;
	Button btnPic,btn1,btn2,btn3,btn4,btn_get_car;
	View view_line,view_line2;
	/**
	 * Labels for the pickup-method sheet. userOrderaAdd maps these exact labels back to
	 * ownExtraction codes (index 0 to "3", index 1 to "1", index 2 to "2") and showInfo maps codes
	 * back to labels, so any change to the text must be made in all three places.
	 */
	String[] get_car = { "诚达物流", "自提", "卖家发货" };
	/**
	 * The listing or order being shown. It stays null until Init parses an intent extra,
	 * getCarInfo replaces it whole, and userOrderaAdd adds "orderID" to it after a successful
	 * order.
	 */
	JSONObject car = null;
	List<String> networkImages = new ArrayList<String>();
	ImageView[] img = new ImageView[8];
	/**
	 * True when an existing order is opened. It selects which extra Init parses, how showInfo lays
	 * out the buttons, and which branch btn1's listener runs.
	 */
	boolean isEdit = false;
	CheckBox cbAgreeAgreement;
	TextView tv_car_address,tv_official_price,tv_price_quotes,tv_final_price;
	MyGridView gvGoodsImg;
	private View deliver;
	 /**
	  * Created on first use in payType and reused on later calls.
	  */
	 private PayPopupWindow payWindow;
	/**
	 * Password dialog for placing an order. It is kept in a field so the password listener, which
	 * is created before the dialog, can dismiss it.
	 */
	AlertView alert1 = null;
	private MyGridAdapter mAdapter;
	String payOffline = "0";
	/**
	 * Image items backing mAdapter. showInfo appends one entry per URL in "imagesList" and
	 * itemClick reads the full list.
	 */
	private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();
	private String type="0";
	/**
	 * alert2 and alert3 are the first and second entry of a new wallet password, and alert4 is the
	 * re-entry prompt shown when the server answers with c "2". Each is a field so its own
	 * password listener can dismiss it.
	 */
	AlertView alert2 = null,alert3 = null,alert4 = null;
	/**
	 * Raw six-digit password from changePwd. changePwd2 compares the second entry against it, and
	 * walletPWD hashes it both for the password request and for the order placed after it.
	 */
	String NewPassword = "";
	String oldPassword = "";
	/**
	 * Whole-number "officialPrice" parsed in showInfo. The rl_money handler multiplies it by the
	 * car count and 0.8 to get the amount passed to AdvancesActivity.
	 */
	int specialPrice = 0;
	/**
	 * Value returned by AdvancesActivity under request code 11. It is sent as "amount" in
	 * userOrderaAdd and stays empty if that screen never returned a result.
	 */
	String result = "";
	/**
	 * Per-car deposit parsed from "earnestMoney". The count dialog multiplies it by the entered
	 * count to refresh the deposit label.
	 */
	int earnestMoney = 0;
	/**
	 * Dialog shown after a successful order. payType dismisses it, so payType assumes this dialog
	 * has already been created.
	 */
	AlertView alert = null;
	AlertView payAView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csorder);
		SysApplication.getInstance().addActivity(this);
		self = this;
		
		mSVProgressHUD = initHUD(self);
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		tt = (TextView) findViewById(R.id.tt);

		n2 = (RelativeLayout) findViewById(R.id.n2);
		n3 = (RelativeLayout) findViewById(R.id.n3);
		tvExpirationDate = (TextView) findViewById(R.id.tv1);

		n4 = (RelativeLayout) findViewById(R.id.n4);
		tvCarStatus = (TextView) findViewById(R.id.tv2);

		n5 = (RelativeLayout) findViewById(R.id.n5);
		tvCarTitle = (TextView) findViewById(R.id.tvCarTitle);

		tvCar_type = (TextView) findViewById(R.id.tvCar_type);

		n6 = (RelativeLayout) findViewById(R.id.n6);
		tvOutColor = (TextView) findViewById(R.id.tv4);
		tvInnerColor = (TextView) findViewById(R.id.tv5);

		n7 = (RelativeLayout) findViewById(R.id.n7);
		tvTakeDays = (TextView) findViewById(R.id.tv6);

		n8 = (RelativeLayout) findViewById(R.id.n8);
		tvExpirationDate2 = (TextView) findViewById(R.id.tv7);

		n9 = (RelativeLayout) findViewById(R.id.n9);
		tvNakedCarPrice = (TextView) findViewById(R.id.tv8);

		n10 = (RelativeLayout) findViewById(R.id.n10);
		tvHaveAccessories = (TextView) findViewById(R.id.tv9);

		n19 = (RelativeLayout) findViewById(R.id.n19);
		tvAccessoriesMoney = (TextView) findViewById(R.id.tv19);

		n20 = (RelativeLayout) findViewById(R.id.n20);
		tvAccessoriesDescription = (TextView) findViewById(R.id.tv20);

		n21 = (RelativeLayout) findViewById(R.id.n21);
		tvSellAddress = (TextView) findViewById(R.id.tv21);

		n22 = (RelativeLayout) findViewById(R.id.n22);
		etRemarkAccessories = (EditText) findViewById(R.id.tv22);

		n23 = (LinearLayout) findViewById(R.id.n23);
		btnPic = (Button) findViewById(R.id.btnPic);

		n11 = (RelativeLayout) findViewById(R.id.n11);

		n12 = (RelativeLayout) findViewById(R.id.n12);
		etCarCount = (Button) findViewById(R.id.et1);

		n13 = (RelativeLayout) findViewById(R.id.n13);
		etEarnestMoney = (Button) findViewById(R.id.et2);

		n14 = (RelativeLayout) findViewById(R.id.n14);
		btn_get_car = (Button) findViewById(R.id.btn_get_car);
		tb_apply = (ToggleButton) findViewById(R.id.tb_apply);
		rl_money = (RelativeLayout) findViewById(R.id.rl_money);
		tvaccessoriesMoney = (TextView) findViewById(R.id.tvaccessoriesMoney);

		n15 = (RelativeLayout) findViewById(R.id.n15);
		tv_car_address = (TextView) findViewById(R.id.tv_car_address);

		n16 = (RelativeLayout) findViewById(R.id.n16);
		etTakeTime = (Button) findViewById(R.id.et4);

		n17 = (RelativeLayout) findViewById(R.id.n17);
		etRemark = (EditText) findViewById(R.id.et5);

		n18 = (RelativeLayout) findViewById(R.id.n18);
		cbAgreeAgreement = (CheckBox) findViewById(R.id.cb3);
		btn2 = (Button) findViewById(R.id.btn2);
		
	 	nbottom = (LinearLayout)findViewById(R.id.nbottom);
		btn1 = (Button)findViewById(R.id.btn1);
		view_line = findViewById(R.id.view_line);
		btn3 = (Button)findViewById(R.id.btn3);
		view_line2 = findViewById(R.id.view_line2);
		btn4 = (Button)findViewById(R.id.btn4);
		tvNo = (TextView) findViewById(R.id.tvNo);
		n111 = (RelativeLayout)findViewById(R.id.n111);
		tvorderID = (TextView) findViewById(R.id.tvorderID);
		n222 = (RelativeLayout)findViewById(R.id.n222);
		tvcarCount = (TextView) findViewById(R.id.tvcarCount);
		n333 = (RelativeLayout)findViewById(R.id.n333);
		tvtotalAmount = (TextView) findViewById(R.id.tvtotalAmount);
		
		tvhas= (TextView)findViewById(R.id.tvhas);
		tvcount= (TextView)findViewById(R.id.tvcount);
		
		tv_official_price = (TextView) findViewById(R.id.tv_official_price);
		tv_price_quotes = (TextView) findViewById(R.id.tv_price_quotes);
		tv_final_price= (TextView) findViewById(R.id.tv_final_price);
		gvGoodsImg = (MyGridView)findViewById(R.id.gvGoodsImg);
		
		// The adapter is attached before Init, because showInfo may already add to mDatas and call
		// notifyDataSetChanged on it.
		mAdapter = new MyGridAdapter(this, mDatas);
		gvGoodsImg.setAdapter(mAdapter);
		Init();
		// Tints btn1 from the agreement checkbox's starting state. The checkbox listener and
		// showInfo apply the same rule later, so keep the three in step.
		if (cbAgreeAgreement.isChecked() == false) {
			btn1.setBackgroundColor(getResources().getColor(R.color.color_less_black));
		} else {
			btn1.setBackgroundColor(getResources().getColor(R.color.btn_bg));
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			if (requestCode == 11) {
				try{
					result = data.getExtras().getString("result"); 
					// ToWan formats the returned amount for the "万元" label, while result keeps the
					// raw string for the request.
					tvaccessoriesMoney.setText(String.format("¥%s 万元", ToWan(data.getExtras().getString("result"))));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Wires every listener and then loads data. The load step runs last so showInfo can set button
	 * states over the defaults without being overwritten.
	 */
	public void Init() {
		deliver = findViewById(R.id.deliver);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WebActivity.class);
				intent.putExtra("TITLE", "安全保障");
				intent.putExtra("URL", "http://agreement.dealer.example/agreement/security_agremment.html");
				startActivity(intent);
			}
		});
		
		// Opens a numeric-input dialog seeded with the current count. Position 0 is the submit
		// button, and an empty entry is ignored. The keyboard is closed whichever button is
		// pressed.
		etCarCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView.findViewById(R.id.etText);
		     	etText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		     	etText.setText(etCarCount.getText().toString()+"");
				AlertView alert = new AlertView("提示", "请输入订购数量", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){

							@Override
							public void onItemClick(Object o, int position) {
								
								if(position == 0 && !"".equals(etText.getText().toString())) {
									etCarCount.setText(etText.getText());
									// Recomputes the deposit label from the per-car deposit, for
									// example earnestMoney 5000 and count 3 give "15000元".
									etEarnestMoney.setText((earnestMoney*Integer.parseInt(etText.getText().toString()))+"元");
								}
								closekb(etText);
							}	
				});
				
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});
		
		btn_get_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position -1 is treated as a dismissal and leaves the label unchanged. Any other
				// position indexes get_car directly, so the sheet items and the array must stay in
				// the same order.
				AlertView alert = new AlertView("请选择提车方式", null, "取消", null, get_car, self, AlertView.Style.ActionSheet, new OnItemClickListener(){

							@Override
							public void onItemClick(Object o, int position) {
								if(position != -1){
									btn_get_car.setText(get_car[position]);
								}
							}
	
				});
				alert.show();
			}
		});
		
		// Turning the advance on forces the first pickup option, locks the pickup picker and shows
		// the advance-amount row. Turning it off hides the row and unlocks the picker, but the
		// forced label stays until the user picks again.
		tb_apply.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					btn_get_car.setText("诚达物流");
					btn_get_car.setEnabled(false);
					rl_money.setVisibility(View.VISIBLE);
				} else {
					rl_money.setVisibility(View.GONE);
					btn_get_car.setEnabled(true);
				}
			}
		});
		
		rl_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Needs a numeric count in etCarCount, because parseInt runs on its text. For
				// example, specialPrice 200000 and count 2 give 200000*2*0.8 = 320000.0, passed as
				// the string "320000.0" under "Model".
				Intent intent = new Intent(self, AdvancesActivity.class);
				String countText = etCarCount.getText().toString();
				int num = Integer.parseInt(countText.toString());
				Double total = specialPrice*num*0.8;
				// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing AdvancesActivity
				// instance, if one is in the stack. The result comes back through onActivityResult
				// with request code 11.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Model", total+"");
				intent.putExtra("extra_pre_class_string", SSCarOrderActivity.class.getName());
	
				startActivityForResult(intent, 11);
			}
		});
		
		tv_car_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When any AreaManager list is null, the picker is filled from AreaDataUnit's
				// three option lists, and otherwise from AreaManager's lists. Both branches build
				// the label from AreaManager's lists, indexed by the three selected positions and
				// joined with spaces.
				if((AreaManager.getProvince() == null)||(AreaManager.getCity() == null)||(AreaManager.getArea() == null)) {
					OptionsPickerView pvOptions =new OptionsPickerView<String>(self);
					pvOptions.setPicker(AreaDataUnit.options1Items, AreaDataUnit.options2Items, AreaDataUnit.options3Items,true);
					pvOptions.setTitle("选择上牌地址");
					pvOptions.setCyclic(false,false,false);
					pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
						
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							String tx = AreaManager.getProvince().get(options1)
									+ " "+ AreaManager.getCity().get(options1).get(option2)
									+ " "+ AreaManager.getArea().get(options1).get(option2).get(options3);
							tv_car_address.setText(tx);
						}
					});
					pvOptions.show();
				} else{
					OptionsPickerView pvOptions =new OptionsPickerView<String>(self);
					pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), AreaManager.getArea(),true);
					pvOptions.setTitle("选择上牌地址");
					pvOptions.setCyclic(false,false,false);
					pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
						
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							String tx = AreaManager.getProvince().get(options1)
									+ " "+ AreaManager.getCity().get(options1).get(option2)
									+ " "+ AreaManager.getArea().get(options1).get(option2).get(options3);
							tv_car_address.setText(tx);
						}
					});
					pvOptions.show();
				}
			}
		});
		
		etTakeTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The date picker opens on today's date, and the chosen date is stored as text via
				// dateToStr, which btn1 later checks for emptiness.
				TimePickerView pvTime = new TimePickerView(self, TimePickerView.Type.YEAR_MONTH_DAY);
				pvTime.setTime(new Date());
				pvTime.setCyclic(false);
				// 能否点击外部取消
				pvTime.setCancelable(true);
				// 滚轮回调
				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date) {
						etTakeTime.setText(dateToStr(date));
					}
				});
				pvTime.show();
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WebActivity.class);
				intent.putExtra("TITLE", "诚达订购协议");
				intent.putExtra("URL", "http://agreement.dealer.example/agreement/order_agreement.html");
				startActivity(intent);
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Dials the number in car's "userConnectPhone". A missing key or a null car is
					// caught and only logged.
					MakeCall(car.getString("userConnectPhone"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends on the order status. Statuses "6" and "9" open
				// EvaluationActivity with the order id under the key "oderId", "1" and "2" cancel
				// through postCancelOrder, and "-2" dials a fixed service number. Any other status
				// does nothing. showInfo makes btn4 non-clickable once the order is rated.
				try {
					String status = car.getString("status");
					if("9".equals(status)){
						Intent intent = new Intent(self, EvaluationActivity.class);
						intent.putExtra("oderId", car.getString("orderID"));
						startActivity(intent);
					}
					if("6".equals(status)){
						Intent intent = new Intent(self, EvaluationActivity.class);
						intent.putExtra("oderId", car.getString("orderID"));
						startActivity(intent);
					}
					if("1".equals(status)){
						try {
							postCancelOrder();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if("2".equals(status)){
						try {
							postCancelOrder();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if("-2".equals(status)){
						MakeCall("4000000000");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		btn1.setOnClickListener(new View.OnClickListener() {

			// btn1 has two modes. In edit mode it asks for confirmation and then calls
			// updateProcess. Otherwise it checks the new-order form and runs the wallet-password
			// flow before userOrderaAdd.
			@Override
			public void onClick(View v) {
				if (isEdit) {
						try {
					String status = car.getString("status");
					// Status "0" offers a sheet whose only item is offline payment. The
					// confirmation dialog is posted 500 ms after that item is chosen, not shown
					// inside the sheet's callback.
					if("0".equals(status)){
						final AlertView alertView = new AlertView("支付方式", null, "取消", null, new String[]{"线下支付"}, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o,int position) {
								if(position==0){
									new Handler().postDelayed(new Runnable(){    
								        public void run() {
											new AlertView("提示", "确定线下支付吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
														@Override
														public void onItemClick(Object o, int position) {
															if(position == 0) {
																try {
																	updateProcess();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}	
											}).show();
								       }    
								    }, 500);
								}
							}
						});
						alertView.show();
					}
					// Each of statuses "1" through "5" and "-1" shows one confirmation and then
					// calls updateProcess. The confirm code sent depends on btn1's current label,
					// not on status, so showInfo's label for a status decides the step.
					if("1".equals(status)){
						String title="这是【线下支付】支付的订单，是否确认收款！\n确定要收款吗？";
							new AlertView("提示", title, "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
									@Override
									public void onItemClick(Object o, int position) {
										if(position == 0) {
											try {
												updateProcess();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}	
							}).show();
						
					}
					if("2".equals(status)){
						String title="这是【线下支付】支付的订单，请确认收到款项再发货！\n确定要发货吗？";
						new AlertView("提示",title, "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
								@Override
								public void onItemClick(Object o, int position) {
									if(position == 0) {
										try {
											updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}	
						}).show();
					}
					if("3".equals(status)){
						new AlertView("提示", "确定收货吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
								@Override
								public void onItemClick(Object o, int position) {
									if(position == 0) {
										try {
											updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}	
						}).show();
					}
					if("4".equals(status)){
						new AlertView("提示", "确定发送发票吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
								@Override
								public void onItemClick(Object o, int position) {
									if(position == 0) {
										try {
											updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}	
						}).show();
					}
					if("5".equals(status)){
						new AlertView("提示", "确定收票吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
								@Override
								public void onItemClick(Object o, int position) {
									if(position == 0) {
										try {
										updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}	
						}).show();
					}
					if("-1".equals(status)){
						new AlertView("提示", "确定删除订单吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
								@Override
								public void onItemClick(Object o, int position) {
									if(position == 0) {
										try {
											updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}	
						}).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
					
				} else {
					// Drops rapid repeated taps so one order is not submitted twice.
					if (Utils.isFastDoubleClick()) {
						return;
					}
					if (cbAgreeAgreement.isChecked() == false) {
						mSVProgressHUD.showErrorWithStatus("请先同意诚达协议");
					} else {
						// Checks run in this order and stop at the first failure: agreement
						// ticked, count present, count at least 1, plate address chosen, pickup
						// date chosen.
						if ("".equals(etCarCount.getText().toString().trim())) {
							mSVProgressHUD.showErrorWithStatus("请输入订购数量");
						} else if (Integer.parseInt(etCarCount.getText().toString().trim()) < 1) {
							mSVProgressHUD.showErrorWithStatus("订购数量不能小于1");
						} else if ("".equals(tv_car_address.getText().toString().trim())) {
							mSVProgressHUD.showErrorWithStatus("请输入上牌地址");
						} else if ("".equals(etTakeTime.getText().toString().trim())) {
							mSVProgressHUD.showErrorWithStatus("输入提车时间");
						} else {
							try {
								// A "hasPwd" of "0" means the user has no wallet password yet. The
								// setup dialogs open instead, and walletPWD places the order once
								// setup succeeds. If reading "hasPwd" throws, the error is logged
								// and the normal password dialog follows.
								String passWord = g_user.getString("hasPwd");
								if ("0".equals(passWord)) {
										new Handler().postDelayed(new Runnable(){    
												public void run() {
														changePwd();
												   }    
												}, 500);
									return ;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
						    GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
						    gpPassword.setPasswordType(PasswordType.NUMBER);
						    gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
				                @Override
				                public void onTextChanged(String psw){
				                    // Submission starts on the sixth digit, without a button. The
				                    // digits are hashed with Get_MD5_32_low, alert1 is closed, and
				                    // the order is posted one second later. alert1 is assigned
				                    // below, before the dialog is shown, so it is set by the time
				                    // any digit arrives.
				                    if (psw.length() == 6) {
				                    	hideInputMode();
				                    	final String old_password = Get_MD5_32_low(psw);
				                    	alert1.dismiss();
				                    	new Handler().postDelayed(new Runnable(){    
					       		        	public void run() {
					       		        		try {
						       						userOrderaAdd(old_password);
						   		        		} catch (Exception e) {
						   		        			e.printStackTrace();
						   		        		}
				       		        		}    
				       		        	}, 1000);
				                    }
				                }
				                @Override
				                public void onInputFinish(String psw) {
				                    
				                }
				            });
							
						    // The dialog has only its cancel button, and its item listener does
						    // nothing because the password view drives submission.
						    alert1 = new AlertView("请输入钱包支付密码", "请输入密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
								@Override
								public void onItemClick(Object o, int position) {
								}	
							});
						    alert1.setMarginBottom(130);
							alert1.addExtView(extView);
							alert1.show();
							
						}
					}
				}
			}
		});
		
		btnPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the photo browser with the comma-joined image URLs that showInfo builds,
				// but only when that string is not empty.
				if(!"".equals(Images)) {
					Intent i = new Intent(self, PhotoBrowserActivity.class);
					i.putExtra("IL", Images);
					startActivity(i);
				}
			}
		});
		// A new order renders the "car" extra straight away. Edit mode parses "userOrder" only for
		// its "id" and leaves rendering to getCarInfo's response. A parse failure is logged and
		// the screen stays at its layout defaults.
		if (isEdit == false) {
			try {
				car = new JSONObject(getIntent().getStringExtra("car"));
				showInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				car = new JSONObject(getIntent().getStringExtra("userOrder"));
			 	getCarInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Keeps btn1's tint in step with the agreement box. The tint is visual only, and the click
		// handler checks the box again itself.
		cbAgreeAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cbAgreeAgreement.isChecked() == false) {
					btn1.setBackgroundColor(getResources().getColor(R.color.color_less_black));
				} else {
					btn1.setBackgroundColor(getResources().getColor(R.color.btn_bg));
				}
			}
		});
		
		//设置item点击监听事件
		gvGoodsImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							itemClick(self,mDatas, position);
						}
					});
	}
	/**
	 * Collects every image URL in list order and opens ImagePagerActivity at the tapped position,
	 * so the pager and the grid share indexes.
	 */
	private void itemClick(Context mContext,List<ImgMixItem> forumImgArr,
			int position) {
		ArrayList<String> mImgUrlDatas = new ArrayList<String>();
		for (ImgMixItem item : forumImgArr) {
			mImgUrlDatas.add(item.getImageUrl());
		}
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", mImgUrlDatas);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	/**
	 * Runs in two independent try blocks. The first sets buttons and read-only fields for edit
	 * mode, or the self-purchase check for a new order. The second fills the listing fields common
	 * to both. A JSONException in the first block skips the rest of that block but not the second.
	 */
	public void showInfo() {
		try {
			isEdit = getIntent().getBooleanExtra("isEdit", false);
			
			// Stays empty when the listing has no "userID", so the self-purchase check below can
			// only match when the listing names its owner.
			String car_userID = "";
			if (!car.isNull("userID")) {
				car_userID = car.getString("userID");
			}
			String cartype = getIntent().getStringExtra("cartype");
			
			// An existing order was already agreed to, so the box is ticked and btn1 tinted
			// active.
			if (isEdit) {
				cbAgreeAgreement.setChecked(true);
				if (cbAgreeAgreement.isChecked() == false) {
					btn1.setBackgroundColor(getResources().getColor(R.color.color_less_black));
				} else {
					btn1.setBackgroundColor(getResources().getColor(R.color.btn_bg));
				}

				
				String status = car.getString("status");
				String israte = "";
				if (!car.isNull("israte")) {
					israte = car.getString("israte");
				}
				// "cartype" from the intent selects the label set. "0" shows the side that pays,
				// receives goods and receives invoices while waiting on the seller, and "1" shows
				// the side that confirms payment, ships and sends invoices. The label chosen here
				// is what updateProcess later turns into a confirm code.
				if(cartype.equals("0")){
					if("0".equals(status)){
						// Status "0" on the paying side: pressing btn1 leads to the
						// offline-payment sheet, and the "支付尾款" label maps to confirm code "1".
						btn1.setText("支付尾款");
					}
					if("1".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("等待卖家确认收款");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
					}
					if("2".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("等待卖家发货");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
					}
					if("3".equals(status)){
						// Status "3" on the receiving side gives "确认收货", which updateProcess sends
						// as confirm code "4".
						btn1.setText("确认收货");
						btn1.setVisibility(View.VISIBLE);
						view_line.setVisibility(View.VISIBLE);
						view_line2.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
					}
					if("4".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("等待卖家发票");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
					}
					if("5".equals(status)){
						btn1.setEnabled(true);
						btn1.setText("确认收票");
						btn1.setVisibility(View.VISIBLE);
						view_line.setVisibility(View.VISIBLE);
						view_line2.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
					}
					if("6".equals(status)){
						btn1.setEnabled(true);
						btn1.setText("交易成功");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.VISIBLE);
						
						// An "israte" of "1" marks the order as already rated: btn4 shows the
						// rated text and stops reacting to taps.
						if("1".equals(israte)) {
							btn4.setText("已评价");
							btn4.setClickable(false);
						} else {
							btn4.setText("评价");
							view_line2.setVisibility(View.VISIBLE);
							btn4.setVisibility(View.VISIBLE);
							btn4.setClickable(true);
						}
					}
					if("-1".equals(status)){
						btn1.setEnabled(true);
						btn1.setText("删除订单");
						btn1.setVisibility(View.VISIBLE);
						view_line.setVisibility(View.VISIBLE);
						view_line2.setVisibility(View.GONE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.GONE);
						btn4.setText("删除订单");
					}
					if("-2".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("交易冻结");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.VISIBLE);
						btn4.setText("联系客服");
					}
					if("9".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("交易成功");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.VISIBLE);
						
						if("1".equals(israte)) {
							btn4.setText("已评价");
							btn4.setClickable(false);
						} else {
							btn4.setText("评价");
							view_line2.setVisibility(View.VISIBLE);
							btn4.setVisibility(View.VISIBLE);
							btn4.setClickable(true);
						}
					}
				} else if(cartype.equals("1")){
					if("0".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("等待买家付款");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						btn3.setText("联系买家");
					}
					if("1".equals(status)){
						btn1.setEnabled(true);
						// Seller side, status "1": the label "确认收款" maps to confirm code "2".
						btn1.setText("确认收款");
						btn3.setText("联系买家");
					}
					if("2".equals(status)){
						btn1.setEnabled(true);
						// Seller side, status "2": the label "发货" maps to confirm code "3".
						btn1.setText("发货");
						btn3.setText("联系买家");
					}
					if("3".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("等待收货");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
						btn3.setText("联系买家");
					}
					if("4".equals(status)){
						btn1.setEnabled(true);
						// Seller side, status "4": the label "发送发票" maps to confirm code "5".
						btn1.setText("发送发票");
						view_line2.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
						btn3.setText("联系买家");
					}
					if("5".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("等待卖家收票");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.GONE);
						btn4.setVisibility(View.GONE);
						btn3.setText("联系买家");
					}
					if("6".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("交易成功");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.GONE);
						if("1".equals(israte)) {
							btn4.setText("已评价");
							btn4.setClickable(false);
						} else {
							btn4.setText("评价");
							view_line2.setVisibility(View.VISIBLE);
							btn4.setVisibility(View.VISIBLE);
							btn4.setClickable(true);
						}
						btn3.setText("联系买家");
					}
					if("-1".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("删除订单");
						btn1.setVisibility(View.VISIBLE);
						view_line.setVisibility(View.VISIBLE);
						view_line2.setVisibility(View.GONE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.GONE);
						btn4.setText("删除订单");
						btn3.setText("联系买家");
					}
					if("-2".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("交易冻结");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.VISIBLE);
						btn4.setText("联系客服");
						btn3.setText("联系买家");
					}
					if("9".equals(status)){
						btn1.setEnabled(false);
						btn1.setText("交易成功");
						btn1.setVisibility(View.GONE);
						view_line.setVisibility(View.GONE);
						view_line2.setVisibility(View.VISIBLE);
						btn3.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.VISIBLE);
						
						btn4.setText("评价");
						btn3.setText("联系买家");
					}
				}
				
				// Fills the order summary rows, then loads each form control from the order and
				// disables it, so an existing order is shown read-only.
				tvorderID.setText(car.getString("orderID"));
				tvcarCount.setText(car.getString("carCount")+ "辆");
				tvtotalAmount.setText(car.getString("totalAmount")+ "元");
				
				etCarCount.setText(car.getString("carCount"));
				etCarCount.setEnabled(false);
				etEarnestMoney.setText(car.getString("earnestMoney") + "元");
				earnestMoney = Integer.parseInt(car.getString("earnestMoney"));
				etEarnestMoney.setEnabled(false);
				String ownExtraction = "";
				if (!car.isNull("ownExtraction")) {
					ownExtraction = car.getString("ownExtraction");
				}
				// Pickup codes map to labels: "1" self pickup, "2" seller ships, "3" the logistics
				// option. Any other value, or a missing one, leaves the layout's default text.
				if(ownExtraction.equals("1")){
					btn_get_car.setText("自提");
				}else if(ownExtraction.equals("2")){
					btn_get_car.setText("卖家发货");
				}
				if(ownExtraction.equals("3")){
					btn_get_car.setText("诚达物流");
				}
				btn_get_car.setEnabled(false);
				// An "isAdvances" of 0 shows the toggle off and hides the amount row, and any
				// other integer shows it on. When the key is missing, the toggle keeps its
				// default.
				if (!car.isNull("isAdvances")) {
					
					if (car.getInt("isAdvances") == 0) {
						tb_apply.setToggleOff(false);
						rl_money.setVisibility(View.GONE);
					} else {
						tb_apply.setToggleOn(true);
						rl_money.setVisibility(View.VISIBLE);
					}
					
				}
				// Locks the toggle and the amount row so an existing order's advance cannot be
				// changed from this screen.
				tb_apply.setClickable(false);
				rl_money.setEnabled(false);
				if (!car.isNull("amount")) {
					tvaccessoriesMoney.setText(String.format("¥%s 万元", ToWan(car.getString("amount"))));
				}
				tv_car_address.setText(car.getString("sellAddress"));
				tv_car_address.setEnabled(false);
				etTakeTime.setText(car.getString("takeTime"));
				etTakeTime.setEnabled(false);;
				etRemark.setText(car.getString("remark"));
				etRemark.setEnabled(false);;

			} else {
				// A new order has no order id, count or total yet, so those rows and the secondary
				// buttons are hidden.
				n111.setVisibility(View.GONE);
				n222.setVisibility(View.GONE);
				n333.setVisibility(View.GONE);
				
				view_line.setVisibility(View.GONE);
				view_line2.setVisibility(View.GONE);
				btn3.setVisibility(View.GONE);
				btn4.setVisibility(View.GONE);
				
				String userID = g_user.getString("userID");
				// The listing belongs to the logged-in user, so btn1 is disabled and a notice
				// explains why.
				if (userID.equals(car_userID)) {
					btn1.setEnabled(false);
					AlertView alert = new AlertView("提示", "不允许自购买", null, null, new String[] { "确定" }, self, AlertView.Style.Alert, new OnItemClickListener() {

										@Override
										public void onItemClick(Object o, int position) {
										}
									});
					alert.show();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			// The server time string is parsed with strToDate and printed again with dateToStr, so
			// both expiration labels use this screen's date format.
			if (!car.isNull("expirationTime")) {
				tvExpirationDate.setText(dateToStr(strToDate(car.getString("expirationTime"))));
			}
			if (!car.isNull("carNumber")) {
				tvNo.setText("编号：" + car.getString("carNumber"));
			}
			if (!car.isNull("carStatus")) {
				tvCarStatus.setText(car.getString("carStatus"));
			}
			if ((!car.isNull("carBrand"))&&(! car.isNull("carSeries"))) {
				
				// When isHave returns true for brand and series, only the series is shown.
				// Otherwise the two are concatenated without a separator.
				if(isHave(car.getString("carBrand"), car.getString("carSeries"))) {
					tvCarTitle.setText(car.getString("carSeries"));
				}else{
					tvCarTitle.setText(car.getString("carBrand")+ car.getString("carSeries"));
				}
				
			}
			if (!car.isNull("carCategory")) {
				tvCar_type.setText(car.getString("carCategory"));
			}
			if (!car.isNull("outColor")) {
				tvOutColor.setText("外观：" + car.getString("outColor"));
			}
			if (!car.isNull("innerColor")) {
				tvInnerColor.setText("内饰：" + car.getString("innerColor"));
			}
			if (!car.isNull("takeTime")) {
				tvTakeDays.setText(car.getString("takeTime") + "天");
			}
			if (!car.isNull("haveSaleCarNumber")) {
				tvhas.setText("可订购数：" + car.getString("haveSaleCarNumber"));
			}
			if (!car.isNull("carCount")) {
				tvcount.setText("总数量：" + car.getString("carCount"));
			}
			if (!car.isNull("expirationTime")) {
				tvExpirationDate2.setText(dateToStr(strToDate(car.getString("expirationTime"))));
			}
			if (!car.isNull("nakedCarPrice")) {
				tvNakedCarPrice.setText(String.format("¥%s 万", ToWan(car.getString("nakedCarPrice"))));
			}
			if (!car.isNull("officialPrice")) {
				tv_official_price.setText(String.format("¥%s 万", ToWan(car.getString("officialPrice"))));
				// Parsed as an int, so the value needs a whole-number string. The rl_money amount
				// is based on it.
				specialPrice = Integer.parseInt(car.getString("officialPrice"));
			}
			String favorableMoney = "0";
			if (!car.isNull("favorableMoney")) {
				favorableMoney = car.getString("favorableMoney");
			}
			
			String favorableIsDown = "0";
			if (!car.isNull("favorableIsDown")) {
				favorableIsDown = car.getString("favorableIsDown");
			}
			// A "favorableIsDown" of "0" treats favorableMoney as a markup, and anything else as a
			// discount. The same flag picks addition or subtraction for the final price below.
			if ("0".equals(favorableIsDown)) {
				tv_price_quotes.setText(String.format("加价：¥%s万", ToWan(favorableMoney)));
			} else {
				tv_price_quotes.setText(String.format("优惠：¥%s万", ToWan(favorableMoney)));
			}
			
			if("0".equals(favorableIsDown)){
			    float gf = Float.parseFloat(car.getString("officialPrice"));
			    float favorable = Float.parseFloat(favorableMoney);
			    // Markup case: officialPrice 200000 and favorableMoney 5000 give 205000.0, which
			    // goes to ToWan as the string "205000.0".
			    float deal_pric = gf+favorable;
				tv_final_price.setText(String.format("¥%s 万", ToWan(String.valueOf(deal_pric))));
			}else{
			    float gf = Float.parseFloat(car.getString("officialPrice"));
			    float favorable = Float.parseFloat(favorableMoney);
			    // Discount case: officialPrice 200000 and favorableMoney 5000 give 195000.0. A
			    // missing "officialPrice" makes getString throw, which skips the rest of this
			    // block.
			    float deal_pric = gf-favorable;
				tv_final_price.setText(String.format("¥%s 万", ToWan(String.valueOf(deal_pric))));
			}
			
			String haveAccessories = "";
			if (!car.isNull("haveAccessories")) {
				haveAccessories = car.getString("haveAccessories");
			}
			
			// Only an explicit "0" hides the accessory rows. A missing value leaves the string
			// empty, which counts as having accessories.
			if ("0".equals(haveAccessories)) {
				tvHaveAccessories.setText("否");
				n19.setVisibility(View.GONE);
				n20.setVisibility(View.GONE);
			} else {
				tvHaveAccessories.setText("是");
				n19.setVisibility(View.VISIBLE);
				n20.setVisibility(View.VISIBLE);
			}
			
			String ownExtraction = "";
			if (!car.isNull("ownExtraction")) {
				ownExtraction = car.getString("ownExtraction");
			}
			if (!car.isNull("isAdvances")) {
				
				if (car.getInt("isAdvances") == 0) {
					tb_apply.setToggleOff(false);
					rl_money.setVisibility(View.GONE);
				} else {
					tb_apply.setToggleOn(true);
					rl_money.setVisibility(View.VISIBLE);
				}
			}
			
			if (!car.isNull("amount")) {
				tvaccessoriesMoney.setText(String.format("¥%s 万元", ToWan(car.getString("amount"))));
			}
			
			// These getString calls require their keys. The first missing key throws and leaves
			// the remaining fields and the image list unfilled.
			tvAccessoriesMoney.setText(String.format("¥%s 万", ToWan(car.getString("accessoriesMoney"))));
			tvAccessoriesDescription.setText(car.getString("accessoriesDescrption"));
			tvSellAddress.setText(car.getString("sellAddress"));
			etRemarkAccessories.setText(car.getString("remark"));
			etEarnestMoney.setText(car.getString("earnestMoney") + "元");
			earnestMoney = Integer.parseInt(car.getString("earnestMoney"));
			
			// Builds Images as a comma-joined list, for example ["a","b"] gives "a,b". Each URL is
			// also appended to mDatas; existing items are kept, not cleared, and the adapter is
			// notified after each add.
			JSONArray imgArray = car.getJSONArray("imagesList");
			Images = "";
			for (int i = 0; i < imgArray.length(); i++) {
				ImgMixItem item = new ImgMixItem();
				item.setImageUrl(imgArray.get(i).toString());
				Images += (i == 0 ? "" : ",") + imgArray.get(i).toString();
				mDatas.add(item);
				mAdapter.notifyDataSetChanged();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts a new order together with the hashed wallet password. The result decides the next
	 * step. Code "1" stores the returned order id and offers payment. Code "2" asks for the
	 * password again through inputPWD. Any other code shows a recharge offer, a logout, or the
	 * server's message. The HUD shown here is dismissed on every path.
	 */
	public void userOrderaAdd(String mpwd) throws Exception {
		this.mSVProgressHUD.show();
		
		String version = AppUtils.getVersionName(self);
		// The request signature is the MD5 of "id=<listing id>&token=<user token>", sent as
		// "mcode". Unlike the other requests in this class, which sign the user id, this one signs
		// the listing id.
		String md5Code = MD5.getMD5("id=" + car.getString("id") + "&token="+ g_user.getString("token"));
		// The client is built with the library's no-response workaround off and ports 80 and 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("id"));
		params.put("carCount", etCarCount.getText().toString());
		// Turns the pickup label back into its code. A label that matches none of the three keeps
		// the default "1".
		String ownExtraction = "1";
		if("自提".equals(btn_get_car.getText().toString())){
			ownExtraction = "1";
		}else if("卖家发货".equals(btn_get_car.getText().toString())){
			ownExtraction = "2";
		}else if("诚达物流".equals(btn_get_car.getText().toString())){
			ownExtraction = "3";
		}
		// The advance flag follows the toggle, and "amount" carries whatever AdvancesActivity
		// returned, which is empty if it was never used.
		params.put("isAdvances", tb_apply.isOn()?"1":"0");
		params.put("amount", result);
		
		params.put("ownExtraction",ownExtraction);
	
		// The address uses the platform default charset for URL encoding and the remark uses UTF-8
		// explicitly.
		params.put("sellAddress", URLEncoder.encode(tv_car_address.getText().toString()));
		params.put("takeTime", etTakeTime.getText().toString());
		params.put("mpwd", mpwd);
		params.put("remark", URLEncoder.encode(etRemark.getText().toString(), "utf-8"));
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post("https://if.dealer.example:7777/csi/sales/postBuycarbympwd.shtml", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					final String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					if("1".equals(c)) {
						final String d = json.get("d").toString();
						final String orderid = json.get("orderid").toString();
						// The new order id is stored in car because payType, pay, updateProcess
						// and CSDetailActivity all read "orderID" from it.
						car.put("orderID", orderid);
						mSVProgressHUD.dismiss();
						new Handler().postDelayed(new Runnable(){    
				    	public void run() {
		    				// The dialog opens 500 ms after the HUD is dismissed. The confirm
		    				// button (position 0) goes to payType. Position -1, handled elsewhere
		    				// in this class as the dismiss case, opens CSDetailActivity with the
		    				// order and closes this screen.
		    				alert = new AlertView("提示", d, "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener(){
										@Override
										public void onItemClick(Object o, int position) {
											if(position == -1) {
												Intent intent = new Intent(self, CSDetailActivity.class);
												intent.putExtra("car", car.toString());
												startActivity(intent);
												self.finish();
											} 
												if(position == 0) {
																payType();
														}
										}	
								});
		    				alert.show();
					   }    
					}, 500);
						
					} else if ("2".equals(c)) {
						final String d = json.get("d").toString();
						mSVProgressHUD.dismiss();
						new Handler().postDelayed(new Runnable(){    
				    	public void run() {
				    		// Code "2" carries a server message that becomes the prompt of the
				    		// re-entry dialog, and the next six digits trigger a fresh
				    		// userOrderaAdd.
				    		inputPWD(d);
					   }    
					}, 1000);
						
					}
					else {
						final String d = json.get("d").toString();
						try {
								mSVProgressHUD.dismiss();
								// A message containing "请充值" offers the wallet top-up screen. This
								// check comes before the 401 check, so a logout reply with that
								// text would show the top-up offer instead.
								if(d.contains("请充值")){
										new Handler().postDelayed(new Runnable(){    
								        public void run() {
												AlertView alert = new AlertView("提示", d, "取消", null, new String[]{"去充值"}, self, AlertView.Style.Alert, new OnItemClickListener(){
															@Override
															public void onItemClick(Object o, int position) {
																if(position == 0) {
																	Intent intent = new Intent(self, WalletInActivity.class);
																	startActivity(intent);
																}
															}	
												});
												alert.show();
											   }    
									}, 300);
									
								} else if (c.equals("401")) {
									// Logout path: shows the message, opens LoginActivity, deletes
									// the "User.Config" file, clears g_user and pops the tracked
									// activities through ActivityManager. The same sequence
									// appears in every request handler here.
									mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
									Intent intent = new Intent(self, LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user = null;
									ActivityManager.popAll();
								} else {
									mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
								}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					// A reply that is not valid JSON or lacks "c" only dismisses the HUD, with no
					// message to the user.
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {}
		});
	}
	/**
	 * Sends the next step for the order in car's "orderID". The confirm code comes from btn1's
	 * label: 支付尾款 gives 1, 确认收款 2, 发货 3, 确认收货 4, 发送发票 5, 确认收票 6, and 删除订单 -1. Any other label
	 * sends no confirm. On success the server message is shown and the screen closes 500 ms later.
	 */
	public void updateProcess() throws Exception {
		String version = AppUtils.getVersionName(self);
		// Signed as the MD5 of "userid=<user id>&token=<token>". getCarInfo, walletPWD and
		// postCancelOrder build the same signature.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")					
				+ "&token=" + g_user.getString("token"));
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("orderID"));
		params.put("type", "1");
		// The label is the only link between the on-screen step and the code sent. Callers such as
		// pay set it before calling.
		String text = btn1.getText().toString();
		if("支付尾款".equals(text)){
			params.put("confirm", "1");
		}else if("确认收款".equals(text)){
			params.put("confirm", "2");
		}else if("发货".equals(text)){
			params.put("confirm", "3");
		}else if("确认收货".equals(text)){
			params.put("confirm", "4");
		}else if("确认收票".equals(text)){
			params.put("confirm", "6");
		}else if("发送发票".equals(text)){
			params.put("confirm", "5");
		}else if("删除订单".equals(text)){
			params.put("confirm", "-1");
		}
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post("https://if.dealer.example:7777/csi/order/postOrderConfirm.shtml", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					final String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					if ("1".equals(c)) {
						final String  d = json.get("d").toString();
		    			mSVProgressHUD.showSuccessWithStatus(d);
		    			new Handler().postDelayed(new Runnable(){    
				        	public void run() {
				        			self.finish();
								   }    
								}, 500);
		    			
					} else {
						final String d = json.get("d").toString();
						
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	/**
	 * Loads the full order by car's "id" with a GET request. On c "1" it replaces car with the
	 * "data" object and renders it through showInfo. Any other code, a parse error or a network
	 * failure is ignored, so the screen keeps its layout defaults.
	 */
	public void getCarInfo() throws Exception {

		String version = AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")					
				+ "&token=" + g_user.getString("token"));
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		
		if(g_user!=null) {
			params.put("userID", g_user.getString("userID"));
		} else {
			params.put("userID", "");
		}
		params.put("id", car.getString("id"));
		params.put("version", version);
		params.add("mcode", md5Code);

		client.get("https://if.dealer.example:7777/csi/order/GetOrderinfobysales.shtml", params,new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {
								try {
									final String text = new String(response);
									JSONObject json = new JSONObject(text);
									String c = json.getString("c");
									if ("1".equals(c)) {
											JSONObject orderInfo = new JSONObject(json.getString("data"));
											car = orderInfo;
											showInfo();
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] errorResponse,
									Throwable e) {
							}

							@Override
							public void onRetry(int retryNo) {
							}
						});
	}
	/**
	 * Dismisses the order-result dialog stored in alert, then shows the payment popup anchored at
	 * the bottom of the deliver view. Its pay action runs pay.
	 */
	private void payType() {
		alert.dismiss();
		if (payWindow == null) {
			payWindow = new PayPopupWindow(self);
		}
		payWindow.setPay(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay();
			}
		});
		payWindow.showPopupWindow(deliver,Gravity.BOTTOM);		
	}
	/**
	 * Closes the popup and asks once more. On confirm, btn1's label is set to the payment label so
	 * updateProcess sends confirm code "1" for the new order id.
	 */
	private void pay() {
		payWindow.dismiss();
		new AlertView("提示", "确定线下支付吗？", "取消", null,
				new String[]{"确定"}, self, AlertView.Style.Alert,
				new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								btn1.setText("支付尾款");
								updateProcess();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}).show();
	}
	
	
	/**
	 * First step of wallet-password setup. The sixth digit is stored raw in NewPassword, the
	 * dialog closes, and changePwd2 opens one second later.
	 */
	public void changePwd() {
			ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
		    GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
		    gpPassword.setPasswordType(PasswordType.NUMBER);
		    gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                @Override
                public void onTextChanged(String psw){
                	 if(psw.length()==6){
	                	NewPassword = psw;
	                	alert2.dismiss();
	                	new Handler().postDelayed(new Runnable(){    
	       		        	public void run() {
	       		        		changePwd2();
			       		     }    
	       		        },1000);
                    }
                }
                @Override
                public void onInputFinish(String psw) {
                    
                }
            });
			
		     alert2 = new AlertView("您还没设置钱包密码", "请设置钱包密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
				@Override
				public void onItemClick(Object o, int position) {
				}	
			});
		     alert2.setMarginBottom(130);
		     alert2.addExtView(extView);
		     alert2.show();
	}
		
	
	/**
	 * Second entry of the new password. A mismatch shows an error and ends the flow, so the user
	 * starts again from btn1. A match calls walletPWD one second later.
	 */
	public void changePwd2() {		
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
	    GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
	    gpPassword.setPasswordType(PasswordType.NUMBER);
	    gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(final String psw){
            	if(psw.length()==6){
	                alert3.dismiss();
            	hideInputMode();
	                // The comparison uses the raw digits, and hashing happens only when the
	                // password is sent.
	                if(!psw.equals(NewPassword)){
	                	mSVProgressHUD.showErrorWithStatus("两次输入的密码不一致，请从新输入");
	                } else {
	                	new Handler().postDelayed(new Runnable(){    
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
                
            }
        });
		
	    alert3 = new AlertView("请再次设置钱包密码", "请再次输入新密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
			@Override
			public void onItemClick(Object o, int position) {
			}			
		});
	  
	    alert3.setMarginBottom(130);
	    alert3.addExtView(extView);
	    alert3.show();

	}
	/**
	 * Stores the new wallet password as "password2", with oldPassword hashed as "password1". On c
	 * "1" it sets "hasPwd" to "1" in the in-memory user, so later btn1 taps skip setup, then
	 * places the order one second later with the new password's hash.
	 */
	public void walletPWD() throws Exception {
		String version = AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")
				+ "&token=" + g_user.getString("token"));
		mSVProgressHUD.show();

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("password1", Get_MD5_32_low(oldPassword));
		params.put("password2", Get_MD5_32_low(NewPassword));
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", md5Code);

		client.post("https://if.dealer.example:7777/csi/personal/PostWalletPasswd.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							final String text = new String(response);
							JSONObject json = new JSONObject(text);
							String c = json.getString("c");
							if ("1".equals(c)) {
								mSVProgressHUD.dismiss();
								// getString is called only for its check: if "d" is missing it
								// throws, the catch dismisses the HUD, and the order is not
								// placed.
								json.getString("d");
								g_user.put("hasPwd", "1");
								
								new Handler().postDelayed(new Runnable(){    
						       		        	public void run() {
						       		           try {
						       		        	   userOrderaAdd(Get_MD5_32_low(NewPassword));
										} catch (Exception e) {
											e.printStackTrace();
										}
						       		    }    
						       		        },1000);
							} else {
								final String d = json.get("d").toString();
								if (c.equals("401")) {
									mSVProgressHUD.showErrorWithStatus(d
											+ ",请重新登录！",
											SVProgressHUD.SVProgressHUDMaskType.Clear);
									Intent intent = new Intent(self,
											LoginActivity.class);
									startActivity(intent);
									deleteFile("User.Config");
									g_user = null;
									ActivityManager.popAll();
								} else {
									mSVProgressHUD.showErrorWithStatus(d,
											SVProgressHUD.SVProgressHUDMaskType.Clear);
								}
							}
						} catch (Exception e) {
							mSVProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						mSVProgressHUD.dismiss();
					}

					@Override
					public void onRetry(int retryNo) {
					}
				});
	}
	
	/**
	 * Re-asks for the wallet password using the server message d as the prompt. Six digits are
	 * hashed and sent through userOrderaAdd one second later. The cycle repeats for as long as the
	 * server answers with c "2".
	 */
	public void inputPWD(String d) {
			ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
		    GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
		    gpPassword.setPasswordType(PasswordType.NUMBER);
		    gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                @Override
                public void onTextChanged(String psw){
                    if (psw.length() == 6) {
                    	try {
		                    final String old_password = Get_MD5_32_low(psw);
		                    hideInputMode();
		                    alert4.dismiss();
		                    new Handler().postDelayed(new Runnable(){    
				        		public void run() {
				        			try {
										userOrderaAdd(old_password);
									} catch (Exception e) {
										e.printStackTrace();
									}
				        	    }    
				        	}, 1000);
                    	} catch(Exception e) {
                    		e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onInputFinish(String psw) {
                    
                }
            });
			
		    alert4 = new AlertView("请输入钱包支付密码", d, "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
				@Override
				public void onItemClick(Object o, int position) {
				}	
			});
		    alert4.setMarginBottom(130);
		    alert4.addExtView(extView);
		    alert4.show();
	}	
	/**********************取消订单*************************/
	public void postCancelOrder()  throws Exception {
		String version = AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")					
				+ "&token=" + g_user.getString("token"));
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		
		params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("orderID"));
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post("https://if.dealer.example:7777/csi/order/postCancelOrder.shtml", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					final String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					if ("1".equals(c)) {
		    			mSVProgressHUD.dismiss();
		    			String d = json.getString("d");
		    			mSVProgressHUD.showSuccessWithStatus(d);
		    			// The one-second delay lets the success message stay on screen before the
		    			// activity finishes.
		    			new Handler().postDelayed(new Runnable(){    
				        	public void run() {
				        		finish();
								   }    
								}, 1000);
					} else {
						final String d = json.get("d").toString();
						
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
