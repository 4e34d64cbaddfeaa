/*
 * Shows a car listing and lets the user order it, or, when the intent flag isEdit is true, shows
 * an existing order and offers the next action its status allows. Init parses the intent JSON into
 * car, wires every control and calls getCarInfo, whose response becomes Order and is drawn by
 * showInfo. Placing an order validates the form, collects a six-digit wallet password and posts it
 * through myOrderAdd; users without a password go first through changePwd, changePwd2 and
 * walletPWD. Order actions go through updateProcess, which derives its confirm code from btn1's
 * label, or through postCancelOrder. The fields car, Order, earnestMoney, specialPrice and result
 * carry state between these steps.
 */
package com.solbenix.cshcar.ss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.AlertView.Style;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener;
import com.jungly.gridpasswordview.PasswordType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.EvaluationActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.financial.AdvancesActivity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletInActivity;
import com.solbenix.cshcar.widget.popwindow.PayPopupWindow;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class SSCarOrderActivity extends BaseActivity {
	/**
	 * Activity reference that the anonymous listeners and dialogs below use as their context.
	 */
	Activity self;
	/**
	 * Shared progress and message display; each request shows it before sending, and its callbacks
	 * dismiss it or replace it with a status message.
	 */
	SVProgressHUD mSVProgressHUD;
	/**
	 * Payment popup, built on first use in payType and reused afterwards.
	 */
	private PayPopupWindow payWindow;
	/**
	 * Anchor view that the payment popup is shown against.
	 */
	private View deliver;

	// 导航栏
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	
	/**
	 * Row containers looked up in onCreate; showInfo hides n111, n222 and n333 for a new order and
	 * shows n18 for an existing one.
	 */
	RelativeLayout n1,n111,n222,n333,n2,n3,n4,n5,n6,n7,n8,n9,n10,n11,n12,n13,n14,n15,n16,n17,n18;
	/**
	 * btn1 is the main action, and its label also selects the confirm code in updateProcess; btn2
	 * opens the order agreement, btn3 places a call and btn4 acts on the car's status.
	 */
	Button btn1,btn2,btn3,btn4;
	//车辆详情
	TextView tv1,tv2,tv3,tt,tv4,tv5,tv6,tv7,tv8,tv9;
	/**
	 * Shows the car category from the listing or order JSON.
	 */
	TextView tvCar_type;
	/**
	 * Buttons used as form fields: et1 holds the order count, et2 the deposit text, et3 the
	 * address, et4 the pick-up date and et5 the remark; myOrderAdd reads their texts back when
	 * posting.
	 */
	Button et1,et2,et3,et4,et5;
	LinearLayout nbottom;
	/**
	 * Delivery-method label; myOrderAdd maps its text back to an ownExtraction code, so every
	 * label set on it must match the strings compared there.
	 */
	Button btn_get_car;
    /**
     * Financing switch; its on state is posted as isAdvances "1", and while on it locks the
     * delivery method and shows the advance row rl_money.
     */
    ToggleButton tb_apply;
    /**
     * Shows the advance amount after ToWan conversion, with a ten-thousand-yuan unit.
     */
    TextView tvaccessoriesMoney;
    RelativeLayout rl_money;
    /**
     * Order number, car count and total, filled only for an existing order.
     */
    TextView tvorderID,tvcarCount,tvtotalAmount;
    /**
     * Choices for the delivery-method sheet; in myOrderAdd the first entry maps to ownExtraction
     * "3" and the second to "1".
     */
    String[] get_car  = {"易达物流","自提"};
    
    /**
     * Agreement checkbox that must be ticked before a new order can be submitted.
     */
    CheckBox cb3;
    /**
     * Dividers whose visibility showInfo switches together with btn1 and btn4.
     */
    View view_line,view_line2;
	
	
	/**
	 * Listing or order JSON taken from the intent; its "id" identifies the record for getCarInfo
	 * and myOrderAdd, and its "status" drives btn4.
	 */
	JSONObject car = null;
	/**
	 * Order JSON returned by getCarInfo; its "status" drives btn1 and its "orderID" is posted by
	 * updateProcess and postCancelOrder. After a successful myOrderAdd it is replaced by an object
	 * holding only orderID.
	 */
	JSONObject Order = null;
	/**
	 * True when the screen shows an existing order; then every form field is read-only and btn1
	 * advances the order instead of creating one.
	 */
	boolean isEdit = false;
	
	/**
	 * Looks up every view before calling Init, because Init attaches listeners to them and its
	 * request may call showInfo, which writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sscar_order);
		// Registers the activity in the application-wide list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);
		// 初始化基本activity
		self = this;
		mSVProgressHUD = initHUD(self);
		
		// 支付弹窗的锚点视图
		deliver = findViewById(R.id.deliver);

		// 导航栏
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
	
		n1 =(RelativeLayout) findViewById(R.id.n1);
		tt =(TextView) findViewById(R.id.tt);
		n111 =(RelativeLayout) findViewById(R.id.n111);
		tvorderID =(TextView) findViewById(R.id.tvorderID);
		n222 =(RelativeLayout) findViewById(R.id.n222);
		tvcarCount =(TextView) findViewById(R.id.tvcarCount);
		n333 =(RelativeLayout) findViewById(R.id.n333);
		tvtotalAmount =(TextView) findViewById(R.id.tvtotalAmount);
		
		n2 =(RelativeLayout) findViewById(R.id.n2);
		n3 =(RelativeLayout) findViewById(R.id.n3);
		tv1 =(TextView) findViewById(R.id.tv1);
		n4 =(RelativeLayout) findViewById(R.id.n4);
		tv2 =(TextView) findViewById(R.id.tv2);
		n5 =(RelativeLayout) findViewById(R.id.n5);
		tv3 =(TextView) findViewById(R.id.tv3);
		tvCar_type =(TextView) findViewById(R.id.tvCar_type);
		n6 =(RelativeLayout) findViewById(R.id.n6);
		tv4 =(TextView) findViewById(R.id.tv4);
		tv5 =(TextView) findViewById(R.id.tv5);
		n7 =(RelativeLayout) findViewById(R.id.n7);
		tv6 =(TextView) findViewById(R.id.tv6);
		n8 =(RelativeLayout) findViewById(R.id.n8);
		tv7 =(TextView) findViewById(R.id.tv7);
		n9 =(RelativeLayout) findViewById(R.id.n9);
		tv8 =(TextView) findViewById(R.id.tv8);
		n10 =(RelativeLayout) findViewById(R.id.n10);
		tv9 =(TextView) findViewById(R.id.tv9);
		n11 =(RelativeLayout) findViewById(R.id.n11);
		n12 =(RelativeLayout) findViewById(R.id.n12);
		et1 =(Button) findViewById(R.id.et1);
		n13 =(RelativeLayout) findViewById(R.id.n13);
		et2 =(Button) findViewById(R.id.et2);
		n14 =(RelativeLayout) findViewById(R.id.n14);
		btn_get_car =(Button) findViewById(R.id.btn_get_car);
		tb_apply =(ToggleButton) findViewById(R.id.tb_apply);
        rl_money =(RelativeLayout) findViewById(R.id.rl_money);
        tvaccessoriesMoney =(TextView) findViewById(R.id.tvaccessoriesMoney);
		n15 =(RelativeLayout) findViewById(R.id.n15);
		et3 =(Button) findViewById(R.id.et3);
		n16 =(RelativeLayout) findViewById(R.id.n16);
		et4 =(Button) findViewById(R.id.et4);
		n17 =(RelativeLayout) findViewById(R.id.n17);
		et5 =(Button) findViewById(R.id.et5);
		n18 =(RelativeLayout) findViewById(R.id.n18);
		cb3 =(CheckBox) findViewById(R.id.cb3);
		btn2 =(Button) findViewById(R.id.btn2);
		
		nbottom =(LinearLayout) findViewById(R.id.bottom);
		btn1 =(Button) findViewById(R.id.btn1);
		view_line =findViewById(R.id.view_line);
		btn3 =(Button) findViewById(R.id.btn3);
		view_line2 =findViewById(R.id.view_line2);
		btn4 =(Button) findViewById(R.id.btn4);
		
		// Runs last so that every field used by the listeners and by showInfo is already bound.
		Init();
	}
    @Override
    protected void onResume(){
    	super.onResume();
    }
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Request code 11 is the one the rl_money handler passes to startActivityForResult; the result
	 * code is not checked, so any return that carries data is used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    /**
	     * 处理垫资页面返回的金额（在界面上显示）
	     */
	    if ( null != data && requestCode ==11) {
			try {
				 // Keeps the raw amount string, which myOrderAdd posts as "amount"; only the label
				 // shows the ToWan value. Any exception here, such as from a missing extra, is
				 // printed and leaves both unchanged.
				 result = data.getExtras().getString("result");
				 tvaccessoriesMoney.setText(String.format("¥%s 万元", ToWan(data.getExtras().getString("result"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
	    } 
	}
	
	/**
	 * Advance amount returned by AdvancesActivity; it stays empty when no advance was chosen and
	 * is posted as it is.
	 */
	String result = "";
	/**
	 * Deposit per car in whole units, parsed from the listing or the order; the count dialog
	 * multiplies it by the entered count.
	 */
	int earnestMoney = 0;
	/**
	 * Reads the intent, starts the info request and attaches every handler. The handlers are
	 * attached even when parsing or the request setup fails, because that exception is caught
	 * before them.
	 */
	public void Init(){

		 // 获取传入参数
    	isEdit = getIntent().getBooleanExtra("isEdit", false);
		// Both modes parse a JSON string extra, "car" for a new order and "userOrder" for an
		// existing one, into car, then fetch details by car's "id". A missing or malformed extra
		// throws here and skips the fetch, leaving the views as laid out.
		try {
			if (isEdit == false) {
				car = new JSONObject(getIntent().getStringExtra("car"));
				
				getCarInfo();//获取车辆详情
			}else{
				car = new JSONObject(getIntent().getStringExtra("userOrder"));
				getCarInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		// 返回事件
    	btnleft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				self.finish();
			}
		});
    	// 导航右键 
        btnRight.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) 
            {
        		// Opens the security terms page in WebActivity.
        		Intent intent = new Intent(self, WebActivity.class);
        		intent.putExtra("TITLE", "安全保障");
        		intent.putExtra("URL", "http://agreement.shop.example/agreement/security_agremment.html");
        		startActivity(intent);
            }
        });
        
        // 数量
        et1.setOnClickListener(new OnClickListener() {
			// Opens a number-only input dialog prefilled with the current count.
			public void onClick(View v) {
		        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
		        final EditText etText = (EditText) extView.findViewById(R.id.etText);
		        etText.setInputType(InputType.TYPE_CLASS_NUMBER);
		        etText.setText(et1.getText().toString());
				AlertView alert = new AlertView("提示", "请输入订购数量", "取消", null, new String[]{"提交"}, self, Style.Alert,
		                new OnItemClickListener() {
		                    @Override
		                    public void onItemClick(Object o,int position) {
		                    	// Position 0 is the single submit button; any other position,
		                    	// including cancel, leaves the count unchanged.
		                    	if (position == 0) {
		                    		et1.setText(etText.getText());

		                    		// The deposit shown is earnestMoney times the entered count.
		                    		// For example, 5000 × 3 displays "15000元". An empty entry
		                    		// makes parseInt throw, which is caught here and leaves et2 as it was.
		                    		try {
		                    			et2.setText(earnestMoney*Integer.parseInt(etText.getText().toString())+"元");
		                    		} catch (NumberFormatException e) {
		                    			e.printStackTrace();
		                    		}
		                    	}
		                    	// Hides the keyboard whichever button closed the dialog.
		                    	closekb(etText);
		                    }
		                });
				alert.setMarginBottom(130);
				//添加自定义布局文件，必须在show方法调用前添加
				alert.addExtView(extView);
				alert.show();
			}
		});
        
        // 提车方式
        btn_get_car.setOnClickListener(new OnClickListener() {
			// Shows the delivery choices from get_car as an action sheet.
			public void onClick(View v) {
				AlertView alert = new AlertView("请选择提车方式", null, "取消", null, get_car, self, Style.ActionSheet,
		                new OnItemClickListener() {
		                    @Override
		                    public void onItemClick(Object o,int position) {
		                    	// Position -1 is skipped, so only a listed choice changes the
		                    	// label.
		                    	if (position != -1) {
		                    		btn_get_car.setText(get_car[position]);
		                    	}
		                    }
		                });
				alert.show();
			}
		});
        
        // 是否申请融资
        tb_apply.setOnToggleChanged(new OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Financing forces the first delivery choice and locks the button; turning it off
				// unlocks the button but keeps the forced label.
				if(on){
					btn_get_car.setText("易达物流");
					btn_get_car.setEnabled(false);
					rl_money.setVisibility(View.VISIBLE);
				}else{
					rl_money.setVisibility(View.GONE);
					btn_get_car.setEnabled(true);
				}
			}
		});
        
        // 配件首付款
        rl_money.setOnClickListener(new OnClickListener() {
			// Requires a numeric count before opening the advance screen, since the advance base
			// depends on it.
			public void onClick(View v) {
        		Intent intent = new Intent(self, AdvancesActivity.class);
        		String cc = et1.getText().toString();
        		int tt;
        		try {
        			tt = Integer.parseInt(cc);
        		} catch (NumberFormatException e) {
        			// An empty or non-numeric count stops here with an error, and nothing is
        			// launched.
        			mSVProgressHUD.showErrorWithStatus("请输入订购数量");
        			return;
        		}
        		// The advance base is 80% of the special price times the ordered count. For
        		// example, a specialPrice of 200000 with a count of 2 gives 320000.0.
        		double m = specialPrice*tt*0.8;
        		// Reuses an existing AdvancesActivity in the task by clearing the activities above
        		// it, instead of stacking a new one.
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		// Passed as text; with the example above, the extra is "320000.0".
        		intent.putExtra("Model", String.valueOf(m));
        		// Tells AdvancesActivity which screen opened it.
        		intent.putExtra("extra_pre_class_string", SSCarOrderActivity.class.getName());
        		// The result comes back in onActivityResult under request code 11.
        		startActivityForResult(intent, 11);
			}
		});
        
        // 上牌地址
        et3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Three-level province, city and district picker fed by the AreaManager lists.
				OptionsPickerView pvOptions = new  OptionsPickerView<String>(self);
				pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), AreaManager.getArea(), true);
	            //设置标题
	            pvOptions.setTitle("选择接车地址");
	            //设置是否循环滚动
	            pvOptions.setCyclic(false, false, false);
	            //监听确定选择按钮
	            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

	                // Builds the label from the three indices: city lists are indexed by province
	                // and district lists by province and city. For example, indices 0, 1, 2 read
	                // province 0, its city 1 and that city's district 2, joined with spaces.
	                @Override
	                public void onOptionsSelect(int options1,int option2,int options3) {
	                    //返回的分别是三个级别的选中位置
	                    String tx = AreaManager.getProvince().get(options1)
	                            + " "
	                             + AreaManager.getCity().get(options1).get(option2)
	                             +" "
	                            + AreaManager.getArea().get(options1).get(option2).get(options3);
	                    et3.setText(tx);
	                }
	            });
	            //显示
	            pvOptions.show();
			}
		});
        
        // 提车时间
        et4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 // Date-only picker that starts at today; the chosen date is formatted by
				 // dateToStr into et4.
				 TimePickerView pvTime = new  TimePickerView(self,  TimePickerView.Type.YEAR_MONTH_DAY);
				   pvTime.setTime(new Date());
				   pvTime.setCyclic(false);
				   pvTime.setCancelable(true);
				   //时间选择后回调
				   pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					   
				      @Override
		              public void onTimeSelect(Date date) {
				          et4.setText(dateToStr(date));
				       }
				   });
				   //弹出时间选择器
				   pvTime.show();
			}
		});
        
        // 备注
        et5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // Free-text remark dialog allowing up to ten lines, prefilled with the current
		        // remark.
		        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
		        final EditText etText = (EditText) extView.findViewById(R.id.etText);
		        etText.setMaxLines(10);
		        etText.setText(et5.getText().toString());
				AlertView alert = new AlertView("提示", "请输入备注", "取消", null, new String[]{"提交"}, self, Style.Alert,
		                new OnItemClickListener() {
		                    @Override
		                    public void onItemClick(Object o,int position) {
		                    	// Only the submit button copies the text back; the keyboard closes
		                    	// either way.
		                    	if (position == 0) {
		                    		et5.setText(etText.getText());
		                    	}
		                    	closekb(etText);
		                    }
		                });
				alert.setMarginBottom(130);
				//添加自定义布局文件，必须在show方法调用前添加
				alert.addExtView(extView);
				alert.show();
			}
		});
        
        btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
        		// Opens the order agreement page that cb3 refers to.
        		Intent intent = new Intent(self, WebActivity.class);
        		intent.putExtra("TITLE", "易达订购协议");
        		intent.putExtra("URL", "http://agreement.shop.example/agreement/order_agreement.html");
        		startActivity(intent);
			}
		});
        
        btn3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Places a call to the service line through MakeCall.
				MakeCall("4000000000");
			}
		});
        
        btn4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reads the status from car, the intent JSON, not from Order. Status "9" or "6"
				// opens the rating screen with the order ID under the key "oderId", "1" or "2"
				// cancels the order, and "-2" calls the service line; other values do nothing.
				try {
					String status = car.getString("status");
					
					if ("9".equals(status)) {
						Intent intent = new Intent(self, EvaluationActivity.class);
						intent.putExtra("oderId", car.getString("orderID"));
						startActivity(intent);
					}
					
					if ("6".equals(status)) {
						Intent intent = new Intent(self, EvaluationActivity.class);
						intent.putExtra("oderId", car.getString("orderID"));
						startActivity(intent);
					}
					if ("1".equals(status)) {
						try {
							// postCancelOrder posts Order's orderID, so Order must already have
							// been loaded by getCarInfo.
							postCancelOrder();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if ("2".equals(status)) {
						try {
							postCancelOrder();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if ("-2".equals(status)) {
						MakeCall("4000000000");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
        
       
        btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Existing orders go through status-specific confirmations that end in
				// updateProcess; new orders go through the form checks and the wallet password.
				if (isEdit==true) {
					try {
						String status = Order.getString("status");
						// Status "0": a one-entry payment sheet whose entry calls updateProcess,
						// which sends confirm "1" because showInfo labelled btn1 for paying the
						// balance.
						if ("0".equals(status)) {
							AlertView alert = new AlertView("支付方式", null, "取消", null, new String[]{"线下支付"}, self, Style.ActionSheet,
					                new OnItemClickListener() {
					                    @Override
					                    public void onItemClick(Object o,int position) {
					                    	if(position==0){
					                    		try {
					                    			updateProcess();
												} catch (Exception e) {
													e.printStackTrace();
												}
					                    	}
					                    	if(position==1){
												Handler mHandler = new Handler();
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														AlertView alert = new AlertView("提示", "确定线下支付吗？", "取消", null, new String[]{"确定"}, self, Style.Alert,
												                new OnItemClickListener() {
												                    @Override
												                    public void onItemClick(Object o,int position) {
												                    	if (position == 0) {
												                    		try {
												                    			payOffline="1";
																				updateProcess();
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
										 	                   }
												                }});
												alert.show();
													}
												}, 500);
					                    	}
					                    }});
							alert.show();
						}
						// Status "-1": deletion, sent as confirm "-1" through btn1's label.
						if ("-1".equals(status)) {
							AlertView alert = new AlertView("提示", "确定删除订单吗？", "取消", null, new String[]{"确定"}, self, Style.Alert,
					                new OnItemClickListener() {
					                    @Override
					                    public void onItemClick(Object o,int position) {
					                    	if (position == 0) {
					                    		try {
					                    			updateProcess();
												} catch (Exception e) {
													e.printStackTrace();
												}
			 	                   }
					                }});
							alert.show();
		               }
						// Status "3": confirms receipt of the car, sent as confirm "4".
						if ("3".equals(status)) {
							AlertView alert = new AlertView("提示", "确定收货吗？", "取消", null, new String[]{"确定"}, self, Style.Alert,
					                new OnItemClickListener() {
					                    @Override
					                    public void onItemClick(Object o,int position) {
					                    	if (position == 0) {
					                    		try {
					                    			updateProcess();
												} catch (Exception e) {
													e.printStackTrace();
												}
			 	                   }
					                }});
							alert.show();
		               }
						// Status "5": confirms receipt of the invoice, sent as confirm "6".
						if ("5".equals(status)) {
							AlertView alert = new AlertView("提示", "确定收票？", "取消", null, new String[]{"确定"}, self, Style.Alert,
					                new OnItemClickListener() {
					                    @Override
					                    public void onItemClick(Object o,int position) {
					                    	if (position == 0) {
					                    		try {
					                    			updateProcess();
												} catch (Exception e) {
													e.printStackTrace();
												}
			 	                   }
					                }});
							alert.show();
		               }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					
					// Checks run in order: agreement, count, address, then pick-up time; the first
					// failure shows its message and stops. The remark is optional.
					if (!cb3.isChecked()) {
						mSVProgressHUD.showErrorWithStatus("请先同意易达协议");
						return;
					}
					
					if ("".equals(et1.getText().toString().trim())) {
						mSVProgressHUD.showErrorWithStatus("请输入订购数量");
						return;
					}
					
					if ("".equals(et3.getText().toString().trim())) {
						mSVProgressHUD.showErrorWithStatus("请输入上牌地址");
						return;
					}
					
					if ("".equals(et4.getText().toString().trim())) {
						mSVProgressHUD.showErrorWithStatus("输入提车时间");
						return;
					}
					
					try {
						// A user whose hasPwd is "0" must set a wallet password first; the setup
						// dialog opens after 500 ms, and once the password is set walletPWD places
						// the order itself. If the key is missing, the exception is printed and
						// the password dialog below is shown.
						String passWord = g_user.getString("hasPwd");
						if ("0".equals(passWord)) {
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									changePwd();
								}
							}, 500);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Six-digit numeric password dialog; the order is sent as soon as the sixth
					// digit is typed, so the dialog has no submit button.
					ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
					GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
					gpPassword.setPasswordType(PasswordType.NUMBER);
					gpPassword.setOnPasswordChangedListener(new OnPasswordChangedListener() {
						@Override
						public void onTextChanged(final String psw) {
							if (psw.length() == 6) {
								hideInputMode();

					        	// Only the Get_MD5_32_low hash of the digits is passed on to
					        	// myOrderAdd, never the digits themselves.
					        	final String old_password = Get_MD5_32_low(psw);
					        	
					        	
					        	// alert1 is assigned below before the dialog is shown, so it is
					        	// set by the time a digit can be typed.
					        	alert1.dismiss();
					        	Handler mHandler = new Handler();
								// Waits one second after closing the dialog, then calls myOrderAdd
								// with car's "id" and the hash.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
				/* 执行定时任务 */
										try {
											myOrderAdd(car.getString("id"),old_password);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);
							}
						}
						@Override
						public void onInputFinish(String psw) {}
					});
					// The listener is empty because submission happens on the sixth digit; cancel
					// only closes the dialog.
					alert1 = new AlertView("请输入钱包支付密码", "请输入钱包密码", "取消", null, null, self, Style.Alert, new OnItemClickListener() {
						@Override
						public void onItemClick(Object o,int position){
						}
					});
					alert1.setMarginBottom(130);
					//添加自定义布局文件，必须在show方法调用前添加
					alert1.addExtView(extView);
					alert1.show();
		}}});
	}
	/**
	 * This method fetches order info for car's "id" and, when c is "1", stores the data object in
	 * Order and calls showInfo. Any other code shows the server text d. The HUD is also dismissed
	 * on a parse error, on failure or on retry.
	 */
	public void getCarInfo() throws Exception{

    	// Shown here and dismissed only in the callbacks, including on parse errors.
    	mSVProgressHUD.show();
		String version = AppUtils.getVersionName(self);
		// The request signature mcode is the MD5 of "userid=<id>&token=<token>"; every request in
		// this class builds it the same way.
		String originStr = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
		String md5Code = MD5.getMD5(originStr);
		String url = "https://api.shop.example:7777/csi/order/GetOrderinfobytmh.shtml";
		// false leaves the library's no-response workaround off; 80 and 443 are the HTTP and HTTPS
		// ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if ( g_user != null) {
			params.put("userID", g_user.getString("userID"));
		}else{
			params.put("userID", "");
		}
		// car's "id" selects the record; in edit mode car holds the userOrder JSON.
		params.put("id", car.getString("id"));
		params.put("version", version);
		params.add("mcode", md5Code);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					if ("1".equals(c)) {
						mSVProgressHUD.dismiss();
						
						// data is read as text and parsed again, which accepts either a nested
						// object or a JSON-encoded string.
						JSONObject o = new JSONObject(json.getString("data"));
						Order=o;
						
						showInfo();
					}else{
						// Shows the server message d as an error; optString gives an empty text
						// when "d" is absent.
						mSVProgressHUD.showErrorWithStatus(json.optString("d"));
					}
				}catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
				mSVProgressHUD.dismiss();
			}
		});
    
	}
	
	/**
	 * Fills the screen in one of two modes. For an existing order it reads Order, sets btn1, btn4
	 * and the dividers from the status, copies the order values into the now read-only form and
	 * fills the car details. For a new order it hides the order summary and extra buttons and
	 * fills the car details and deposit from car. Both modes set specialPrice, which the advance
	 * handler uses.
	 */
	public void showInfo() {
		// 获取传入参数
    	isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit==true) {
			try { 
				// Falls back to the intent's userOrder when no server data was stored.
				if (Order==null) {
					Order = new JSONObject(getIntent().getStringExtra("userOrder"));
				}
				String status="";
				String israte="";
				// Absent or null keys leave status and israte empty, which matches no branch below
				// and keeps the layout's defaults.
				if (!Order.isNull("status")) {
					status = Order.getString("status");
				}
				if (!Order.isNull("israte")) {
					israte = Order.getString("israte");
				}
				
				// Each status sets btn1's label, and updateProcess maps the labels for "0", "3",
				// "5" and "-1" to confirm codes, so these texts and the ones compared there must
				// stay identical.
				if ("0".equals(status)) {
					btn1.setText("支付尾款");
				}
				if ("1".equals(status)) {
					btn1.setEnabled(false);
					btn1.setText("等待卖家确认收款");
					btn1.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
				}
				if ("2".equals(status)) {
					btn1.setEnabled(false);
					btn1.setText("等待卖家发货");
					btn1.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
				}
				if ("3".equals(status)) {
					btn1.setEnabled(true);
					btn1.setText("确认收货");
					btn1.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
					view_line2.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
				}
				if ("4".equals(status)) {
					btn1.setEnabled(false);
					btn1.setText("等待卖家发票");
					btn1.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
					view_line2.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
				}
				if ("5".equals(status)) {
					btn1.setEnabled(true);
					btn1.setText("确认收票");
					btn1.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
					view_line2.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
				}
				if ("6".equals(status)) {
					btn1.setEnabled(false);
					btn1.setText("交易成功");
					btn1.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
					view_line2.setVisibility(View.GONE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.GONE);
					// israte "1" marks the order as already rated. Any other value shows btn4.
					if ("1".equals(israte)) {
						btn4.setText("已评价");
						btn4.setClickable(false);
					}else{
						btn4.setText("评价");
						view_line2.setVisibility(View.VISIBLE);
						btn4.setVisibility(View.VISIBLE);
						btn4.setClickable(true);
					}
				}
				if ("-1".equals(status)) {
					btn1.setEnabled(true);
					btn1.setText("删除订单");
					btn1.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
					view_line2.setVisibility(View.GONE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.GONE);
					btn4.setText("删除订单");
				}
				// Status "-2" shows the contact label on btn4, whose handler calls the service
				// line when car's status is also "-2".
				if ("-2".equals(status)) {
					btn1.setEnabled(false);
					btn1.setText("交易冻结");
					btn1.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
					view_line2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.VISIBLE);
					btn4.setText("联系客服");
				}
				
				if (!Order.isNull("orderID")) {
					tvorderID.setText(Order.getString("orderID"));
				}
				if (!Order.isNull("carCount")) {
					tvcarCount.setText(Order.getString("carCount")+"辆");
				}
				if (!Order.isNull("totalAmount")) {
					tvtotalAmount.setText(Order.getString("totalAmount")+"元");
				}
				
				if (!Order.isNull("carCount")) {
					et1.setText(Order.getString("carCount"));
				}
				// Every form field is locked because an existing order cannot be edited on this
				// screen.
				et1.setEnabled(false);
				if (!Order.isNull("earnestMoney")) {
					// A non-integer earnestMoney throws NumberFormatException, which the
					// JSONException catch below does not handle, so it reaches the caller; from
					// getCarInfo it ends in that callback's catch, which dismisses the HUD.
					earnestMoney=Integer.parseInt(Order.getString("earnestMoney"));
					et2.setText(Order.getString("earnestMoney")+"元");
				}
				et2.setEnabled(false);
				
				String ownExtraction = "";
				if (!Order.isNull("ownExtraction")) {
					ownExtraction = Order.getString("ownExtraction");
				}
				// Codes "1", "2" and "3" map to the same labels that myOrderAdd converts back; any
				// other code keeps the layout's label.
				if (ownExtraction.equals("1")) {
					btn_get_car.setText("自提");
				}else if(ownExtraction.equals("2")){
					btn_get_car.setText("卖家发货");
	           }
				if (ownExtraction.equals("3")) {
					btn_get_car.setText("易达物流");
				}
				btn_get_car.setEnabled(false);
				n18.setVisibility(View.VISIBLE);
				
				// isAdvances 0 turns the switch off and hides the advance row; any other number
				// turns it on and shows the row. Both are then locked.
				if (!Order.isNull("isAdvances")) {
					if (Order.getInt("isAdvances")==0) {
						tb_apply.setToggleOff(false);
						rl_money.setVisibility(View.GONE);
					}else{
						tb_apply.setToggleOn(true);
						rl_money.setVisibility(View.VISIBLE);
					}
					
				}
				tb_apply.setClickable(false);
				rl_money.setEnabled(false);
				
				if (!Order.isNull("amount")) {
					tvaccessoriesMoney.setText(String.format("¥%s 万元", ToWan(Order.getString("amount"))));
				}
				if (!Order.isNull("sellAddress")) {
					et3.setText(Order.getString("sellAddress"));
				}
				et3.setEnabled(false);
				if (!Order.isNull("takeTime")) {
					et4.setText(Order.getString("takeTime"));
				}
				et4.setEnabled(false);
				if (!Order.isNull("remark")) {
					et5.setText(Order.getString("remark"));
				}
				et5.setEnabled(false);
				
				// 车辆详情
	    		if (!Order.isNull("expirationTime")) {
	    			// expirationTime is parsed by strToDate and reformatted by dateToStr, and
	    			// shown in both tv1 and tv7.
	    			tv1.setText(dateToStr(strToDate(Order.getString("expirationTime"))));
	    		}
	    		if (!Order.isNull("carNumber")) {
	    			tv2.setText(Order.getString("carNumber"));
	    		}
	    		if (!Order.isNull("carBrand") && !Order.isNull("carSeries")) {
	    			// isHave decides whether carSeries is shown alone or prefixed with carBrand.
	    			boolean isHave = isHave(Order.getString("carBrand"), Order.getString("carSeries"));
					if (isHave) {
						tv3.setText(Order.getString("carSeries"));
					}else {
						tv3.setText(Order.getString("carBrand")+Order.getString("carSeries"));
					}
				}
	    		if (!Order.isNull("carCategory")) {
	    			tvCar_type.setText(Order.getString("carCategory"));
	    		}
	    		if (!Order.isNull("outColor")) {
	    			tv4.setText("外观："+Order.getString("outColor"));
	    		}
	    		if (!Order.isNull("innerColor")) {
	    			tv5.setText("内饰："+Order.getString("innerColor"));
	    		}
	    		if (!Order.isNull("takeTime")) {
	    			// takeTime fills both et4 and tv6; tv6 adds a day suffix.
	    			tv6.setText(Order.getString("takeTime")+"天");
	    		}
	    		if (!Order.isNull("expirationTime")) {
	    			tv7.setText(dateToStr(strToDate(Order.getString("expirationTime"))));
	    		}else{
	    			tv7.setText("null");
	    		}
	    		if (!Order.isNull("officialPrice")) {
	    			tv8.setText(String.format("¥%s 万", ToWan(Order.getString("officialPrice"))));
	    		}else{
	    			tv8.setText(String.format("¥%s 万", 0));
	    		}
	    		if (!Order.isNull("specialPrice")) {
	    			tv9.setText(String.format("¥%s 万", ToWan(Order.getString("specialPrice"))));
	    			// Stored for the advance base in the rl_money handler; a non-integer price
	    			// throws NumberFormatException past this catch.
	    			specialPrice = Integer.parseInt(Order.getString("specialPrice"));
	    		}else{
	    			tv9.setText(String.format("¥%s 万", null));
	    		}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{

			// A new order has no order number, count or total yet, and no rating or cancel action,
			// so those rows and buttons are hidden.
			n111.setVisibility(View.GONE);
			n222.setVisibility(View.GONE);
			n333.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
			view_line2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			btn4.setVisibility(View.GONE);
			
		    try { 
		    	// car is normally set by Init; the intent is parsed again only if it is still
		    	// null.
		    	if (car==null) {
					car = new JSONObject(getIntent().getStringExtra("car"));
				}
		    	
		    	// 车辆详情
	    		if (!car.isNull("expirationTime")) {
	    			tv1.setText(dateToStr(strToDate(car.getString("expirationTime"))));
	    		}
	    		if (!car.isNull("carNumber")) {
	    			tv2.setText(car.getString("carNumber"));
	    		}
	    		if (!car.isNull("carBrand") && !car.isNull("carSeries")) {
	    			boolean isHave = isHave(car.getString("carBrand"), car.getString("carSeries"));
					if (isHave) {
						tv3.setText(car.getString("carSeries"));
					}else {
						tv3.setText(car.getString("carBrand")+car.getString("carSeries"));
					}
				}
	    		if (!car.isNull("carCategory")) {
	    			tvCar_type.setText(car.getString("carCategory"));
	    		}
	    		if (!car.isNull("outColor")) {
	    			tv4.setText("外观："+car.getString("outColor"));
	    		}
	    		if (!car.isNull("innerColor")) {
	    			tv5.setText("内饰："+car.getString("innerColor"));
	    		}
	    		if (!car.isNull("takeTime")) {
	    			tv6.setText(car.getString("takeTime")+"天");
	    		}
	    		if (!car.isNull("expirationTime")) {
	    			tv7.setText(dateToStr(strToDate(car.getString("expirationTime"))));
	    		}else{
	    			tv7.setText("null");
	    		}
	    		if (!car.isNull("officialPrice")) {
	    			tv8.setText(String.format("¥%s 万", ToWan(car.getString("officialPrice"))));
	    		}else{
	    			tv8.setText(String.format("¥%s 万", 0));
	    		}
	    		if (!car.isNull("specialPrice")) {
	    			tv9.setText(String.format("¥%s 万", ToWan(car.getString("specialPrice"))));
	    			specialPrice = Integer.parseInt(car.getString("specialPrice"));
	    		}else{
	    			tv9.setText(String.format("¥%s 万", null));
	    		}
	    		if (!car.isNull("earnestMoney")) {
	    			// Unlike the edit branch, the deposit is shown without a unit suffix; the
	    			// parsed value becomes earnestMoney for the count dialog.
	    			et2.setText(car.getString("earnestMoney"));
	    			earnestMoney = Integer.parseInt(car.getString("earnestMoney")) ;
	    		}
	    		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts a new order for record id, paid with the hashed wallet password mpwd, using the form's
	 * current values. Response code "1" offers payment, "2" asks for the password again, a message
	 * containing the recharge prompt offers a wallet top-up, and "401" sends the user to login.
	 */
	public void myOrderAdd(String id,String mpwd) throws Exception{

		String version = AppUtils.getVersionName(self);
		String originStr = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
		String md5Code = MD5.getMD5(originStr);
		String url = "https://api.shop.example:7777/csi/tmh/postBuytmhbympwd.shtml";
    	mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", id);
		// The count is sent as typed; the form checks only that it is not empty.
		params.put("carCount", et1.getText().toString());
		
		// Defaults to "1" when the label matches none of the three texts, so these texts must
		// match showInfo and get_car exactly.
		String ownExtraction = "1";
		if (btn_get_car.getText().toString().equals("自提")) {
			ownExtraction = "1";
		}else if(btn_get_car.getText().toString().equals("卖家发货")){
			ownExtraction = "2";
       }else if(btn_get_car.getText().toString().equals("易达物流")){
    		ownExtraction = "3";
       }
		// amount is result, which stays empty unless an advance was chosen on AdvancesActivity.
		params.put("isAdvances",tb_apply.isOn()?"1":"0");
		params.put("amount", result);
		
		params.put("ownExtraction", ownExtraction);
		// The address and remark are URL-encoded as UTF-8 before being added.
		params.put("sellAddress", URLEncoder.encode(et3.getText().toString(),"utf-8"));
		params.put("takeTime", et4.getText().toString());
		params.put("remark", URLEncoder.encode(et5.getText().toString(),"utf-8"));
		params.put("mpwd", mpwd);
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					// On success Order keeps only the new orderID, which updateProcess needs if
					// the user pays from the dialog.
					if ("1".equals(c)) {
						final String d = json.get("d").toString();
						final String orderid = json.get("orderid").toString();
						Order = new JSONObject();
						Order.put("orderID", orderid);
						mSVProgressHUD.dismiss();
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// alert is kept in the field because payType dismisses it.
								alert = new AlertView("提示", d, "取消", null, new String[]{"确定"}, self, Style.Alert,
								        new OnItemClickListener() {
								            @Override
								            public void onItemClick(Object o,int position) {
								            	// Position -1 opens the car detail screen with car,
								            	// or with Order if car is null, and closes this one;
								            	// position 0, the confirm button, opens the payment
								            	// popup.
								            	if (position == -1) {
													Intent intent = new Intent(self, SSCarDetailActivity.class);
													if (car==null) {
														intent.putExtra("car", Order.toString());
													}else{
														intent.putExtra("car", car.toString());
													}
													
													startActivity(intent);
													self.finish();
								     			}
								            	if (position == 0) {
													payType();
								     			}
								            }
								        });
								alert.show();
							}
						}, 500);
			            return;
					}
					// Code "2" reopens the password dialog with the server's message d after one
					// second; inputPWD resends through this method.
					if ("2".equals(c)) {
						final String d = json.get("d").toString();
						mSVProgressHUD.dismiss();
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								inputPWD(d);
							}
						}, 1000);
						return;
					}
					final String d = json.get("d").toString();
					try {
						mSVProgressHUD.dismiss();
						// A message containing the recharge prompt opens a dialog whose only
						// button leads to WalletInActivity.
						if(d.contains("请充值")){
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
								   AlertView alert = new AlertView("提示", d, "取消", null, new String[]{"去充值"},self, Style.Alert,
								           new OnItemClickListener() {
								               @Override
								               public void onItemClick(Object o,int position) {
								            	   if(position==0){
								            		   Intent intent = new Intent(self, WalletInActivity.class);
								            		   startActivity(intent);
								            	   }
								               }});
										alert.show();
									}
								}, 300);
						}else{
							mSVProgressHUD.showErrorWithStatus(d);

							// Code "401" also opens the login screen after the error is shown.
							if (c.equals("401")) {
								Intent intent = new Intent();
				        		intent.setClass(self,LoginActivity.class);
				        		startActivity(intent);
							}
						}
				}catch (Exception e) {
				}
					
				}catch (Exception e) {
				      // Any parse error, such as a missing "d" or "orderid", only dismisses the
				      // HUD.
				      mSVProgressHUD.dismiss();
			   }
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
	
			}
		});
    
	}
	
	/**
	 * Moves an existing order to its next step by posting Order's orderID with a confirm code read
	 * from btn1's label; Order must hold "orderID" before this is called.
	 */
	public void updateProcess() throws Exception {
		String version = AppUtils.getVersionName(self);
		String originStr = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
		String md5Code = MD5.getMD5(originStr);
		String url = "https://api.shop.example:7777/csi/order/postOrderConfirm.shtml";
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", Order.getString("orderID"));
		params.put("type", "0");
		String text = btn1.getText().toString();
		// Label mapping: paying the balance sends "1", receiving the car "4", deleting "-1" and
		// receiving the invoice "6". Any other label sends no confirm value.
		if ("支付尾款".equals(text)) {
			params.put("confirm", "1");
		}else if ("确认收货".equals(text)) {
			params.put("confirm", "4");
		}else if ("删除订单".equals(text)) {
			params.put("confirm", "-1");
		}else if ("确认收票".equals(text)) {
			params.put("confirm", "6");
		}
		
		
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					// Success shows d and closes the screen after 500 ms.
					if ("1".equals(c)) {
						String d = json.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								self.finish();
							}
						}, 500);
					}else{
						String d = json.get("d").toString();
						// Code "401" ends the session: it opens login, deletes the stored
						// User.Config file, clears g_user and pops every activity held by
						// ActivityManager.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUDMaskType.Clear);

							Intent intent = new Intent();
			        		intent.setClass(self,LoginActivity.class);
			        		startActivity(intent);
			        		deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						}else{
							mSVProgressHUD.showErrorWithStatus(d,SVProgressHUDMaskType.Clear);
						}
					}
				}catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
	
			}
		});
    
	}
	/**
	 * Closes the success dialog stored in alert, which must already exist, then shows the payment
	 * popup at the bottom of the deliver anchor; the popup's pay action runs pay.
	 */
	private void payType() {
		alert.dismiss();
		if (payWindow == null) {
			payWindow = new PayPopupWindow(self);
		}
		payWindow.setPay(new OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});
		payWindow.showPopupWindow(deliver, Gravity.BOTTOM);
	}
	/**
	 * Asks for confirmation of offline payment; on confirm it labels btn1 for the balance payment,
	 * so updateProcess sends confirm "1" for the order created by myOrderAdd.
	 */
	private void pay() {
		
		payWindow.dismiss();
		AlertView alert = new AlertView("提示", "确定线下支付吗？", "取消", null, new String[]{"确定"}, self, Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o,int position) {
                    	if(position==0){
                    		try {
                    			btn1.setText("支付尾款");
                    			updateProcess();
							} catch (Exception e) {
								e.printStackTrace();
							}
                    	}
                    }});
		alert.show();
		
		
	}
	
	
	
	
	
	/**
	 * Password dialog opened by the order button; its listener dismisses it through this field.
	 */
	AlertView alert1 = null;
	AlertView payAView = null;
	/**
	 * Success dialog from myOrderAdd, closed by payType.
	 */
	AlertView alert = null;
	String payOffline = "0";
	/**
	 * First step of setting a wallet password: six digits are kept in NewPassword, the dialog
	 * closes and changePwd2 opens one second later for confirmation.
	 */
	public void changePwd(){
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        
		GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new OnPasswordChangedListener() {
			
			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {

					NewPassword = psw;

		        	alert2.dismiss();
		        	Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
		/* 执行定时任务 */
							changePwd2();

						}
					}, 1000);


				}
				
			}
			
			@Override
			public void onInputFinish(String psw) {
				
			}
		});
		
		
		alert2 = new AlertView("您还没设置钱包密码", "请设置钱包密码", "取消", null, null, self, Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o,int position){
				
			}
		});
		alert2.setMarginBottom(130);
		//添加自定义布局文件，必须在show方法调用前添加
		alert2.addExtView(extView);
		alert2.show();
	}
	AlertView alert2 = null;
	AlertView alert3 = null;
	/**
	 * Second step: a matching entry calls walletPWD after one second; a mismatch shows an error
	 * and ends the flow, so the user starts again from the order button.
	 */
	public void changePwd2(){
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        
		GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new OnPasswordChangedListener() {
			
			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {
					hideInputMode();
					alert3.dismiss();
					
					if (psw.equals(NewPassword)) {
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									walletPWD();
								} catch (Exception e) {
									e.printStackTrace();
								}
			}
						}, 1000);
					}else{
						mSVProgressHUD.showErrorWithStatus("两次输入的密码不一致，请从新输入");
					}
				}
				
			}
			
			@Override
			public void onInputFinish(String psw) {
				
			}
		});
		
		alert3 = new AlertView("请再次设置钱包密码", "请再次输入钱包新密码", "取消", null, null, self, Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o,int position){
				
			}
		});
		alert3.setMarginBottom(130);
		//添加自定义布局文件，必须在show方法调用前添加
		alert3.addExtView(extView);
		alert3.show();
	}
	
	/**
	 * The new password as typed; walletPWD and the follow-up order send only its hash.
	 */
	String NewPassword = "";
	String oldPassword = "";
	/**
	 * Special price in whole units; the rl_money handler multiplies it by the count and by 0.8.
	 */
	int specialPrice = 0;
	/**
	 * Posts the new wallet password hash as password2. On success it marks g_user's hasPwd as "1"
	 * so later taps skip the setup, then after one second places the order with the same hash.
	 * Error codes are handled as in updateProcess.
	 */
	public void walletPWD() throws Exception{
		String version = AppUtils.getVersionName(self);
		String originStr = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
		String md5Code = MD5.getMD5(originStr);
		String url = "https://api.shop.example:7777/csi/personal/PostWalletPasswd.shtml";
    	mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("password1", Get_MD5_32_low(oldPassword));
		params.put("password2", Get_MD5_32_low(NewPassword));
		params.put("userID",g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
	
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					if ("1".equals(c)) {
						mSVProgressHUD.dismiss();
						json.getString("d");
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									g_user.put("hasPwd", "1");
									// Orders car's "id", the same record the password flow started
									// from, with the hash of the confirmed password.
									myOrderAdd(car.getString("id"), Get_MD5_32_low(NewPassword));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000);
						return;
					}
					
					String d = json.get("d").toString();
					if (c.equals("401")) {
						mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUDMaskType.Clear);

						Intent intent = new Intent();
		        		intent.setClass(self,LoginActivity.class);
		        		startActivity(intent);
		        		deleteFile("User.Config");
						g_user = null;
						ActivityManager.popAll();
					}else{
						mSVProgressHUD.showErrorWithStatus(d,SVProgressHUDMaskType.Clear);
					}
				}catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}
	
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}
	
			@Override
			public void onRetry(int retryNo) {
	
			}
		});
    
	}
	
	/**
	 * Asks again for the wallet password after myOrderAdd returns code "2", showing the server
	 * message d; the sixth digit hashes the entry, closes the dialog and resends the order after
	 * one second.
	 */
	public void inputPWD(String d){

		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
		GridPasswordView gpPassword = (GridPasswordView)extView.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {

					try {
						final String old_password = Get_MD5_32_low(psw);

						hideInputMode();
						alert4.dismiss();
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
		/* 执行定时任务 */
								try {
									myOrderAdd(car.getString("id"),old_password);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onInputFinish(String psw) {
				
			}
		});
		alert4 = new AlertView("请输入钱包支付密码", d, "取消", null, null, self, Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o,int position){
			}
		});
		alert4.setMarginBottom(130);
		//添加自定义布局文件，必须在show方法调用前添加
		alert4.addExtView(extView);
		alert4.show();
	}
	/**
	 * Assigned before the dialog is shown, so the listener in inputPWD can dismiss it.
	 */
	AlertView alert4 = null;
	/**
	 * Cancels the order in Order's "orderID"; success shows d and closes the screen after one
	 * second, "401" ends the session as in updateProcess, and other codes show d.
	 */
	public void postCancelOrder() throws Exception{
		String version = AppUtils.getVersionName(self);
		String originStr = "userid="+g_user.getString("userID")+"&token="+g_user.getString("token");
		String md5Code = MD5.getMD5(originStr);
		String url = "https://api.shop.example:7777/csi/order/postCancelOrder.shtml";
    	mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", Order.getString("orderID"));
		
		params.put("version", version);
		params.add("mcode", md5Code);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
	
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try{
					String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					if ("1".equals(c)) {
						mSVProgressHUD.dismiss();
						
						String d = json.getString("d");
						mSVProgressHUD.showSuccessWithStatus(d);
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
						return;
					}
					
					String d = json.get("d").toString();
					if (c.equals("401")) {
						mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUDMaskType.Clear);

						Intent intent = new Intent();
		        		intent.setClass(self,LoginActivity.class);
		        		startActivity(intent);
		        		deleteFile("User.Config");
						g_user = null;
						ActivityManager.popAll();
					}else{
						mSVProgressHUD.showErrorWithStatus(d,SVProgressHUDMaskType.Clear);
					}
				}catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}
	
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}
	
			@Override
			public void onRetry(int retryNo) {
	
			}
		});
    
	}
	
	
	
	
	
	
}
