/*
 * Collects the details of a vehicle shipping order and posts it to the server. onCreate reads a
 * JSON quote passed in the Intent and shows its fee, route, vehicle and price, then attaches one
 * click handler per field. Most fields are edited in a shared AlertView text dialog; the start
 * date uses a date picker, and the inspection place comes from VehicleSelectActivity through
 * onActivityResult. The fields officialPrice, fees and totalprice are shared: initView sets them,
 * the quantity dialog recomputes totalprice from them, and LogisticsAdd sends it. The submit
 * handler checks required fields and the agreement box before LogisticsAdd builds and posts the
 * request.
 */
package com.solbenix.cshcar.logistics;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePickerView.Type;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsAddActivity extends BaseActivity
{
	/**
	 * Holds this activity so the anonymous listeners below can use it as a Context and call finish
	 * on it.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD; 
	OptionsPickerView pvOptions;
	private TextView btnleft,tv_from_city,tv_to_city,tvcarSeries,tv_guidance,tv_money;
	private TextView tv_car_quantity,tv_car_total_price,tv_start_time ,tv_get_address,tv_name,tv_phone;
	private TextView tv_receive_name,tv_receive_phone,tv_identification_number,tv_vehicle_inspection_place,tv_remark;
	private CheckBox cb;
	private Button iv_btn,btnRight,btn_web,btn_submit;
	
	/**
	 * Kept as a string so the quantity dialog can re-parse it; it stays empty unless the quote has
	 * an officialPrice.
	 */
	String officialPrice="";//指导价
	/**
	 * Either an integer string or the marker "暂无", which means no estimate and is left out of
	 * every total.
	 */
	String fees="";//费用估算
	/**
	 * Total in the quote's units: (guide price + fee) × quantity, or the guide price alone when
	 * the fee is "暂无".
	 */
	int totalprice=0; //总计
    /**
     * Starts as an empty object so initView's isNull checks still work if the Intent has no "json"
     * extra or it fails to parse.
     */
    JSONObject json=new JSONObject(); 
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_add);   
		SysApplication.getInstance().addActivity(this);
		
		self = this;
		
		mSVProgressHUD = initHUD(self);
		try {
			// A missing extra or bad JSON is caught below, so the screen still opens with the
			// quote fields left blank.
			json=new JSONObject(getIntent().getStringExtra("json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView must run before initEntve, because the listeners are attached to the views it
		// looks up.
		initView();
		initEntve();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelling a started activity usually returns null data, so a cancelled pick changes
		// nothing.
		if (data != null)
		{
			// This check does not look at requestCode, so any result with code 3 refreshes the
			// vehicle text from the Car_ fields.
			if (resultCode==3)
			{
				String op = ToWan( Car_officialQuote );
				tvcarSeries.setText(Car_bardName + " " + Car_seriesName + "\n" + Car_categoryName);				
				tv_guidance.setText( op + "（万元）");
			}
			// Request code 10 matches the startActivityForResult call in the inspection-place
			// handler; the chosen place comes back as the "result" extra.
			if (requestCode==10) {
			try {
				String	result = data.getStringExtra("result");
			tv_vehicle_inspection_place.setText(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			}
		}
	}
	
	private void initView(){
		btnleft = (TextView) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btnRight);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_from_city = (TextView) findViewById(R.id.tv_from_city);
		iv_btn = (Button) findViewById(R.id.iv_btn);
		tv_to_city = (TextView) findViewById(R.id.tv_to_city);
		tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);
		
		tv_car_quantity = (TextView) findViewById(R.id.tv_car_quantity);
		tv_car_total_price = (TextView) findViewById(R.id.tv_car_total_price);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_get_address = (TextView) findViewById(R.id.tv_get_address);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
		tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
		tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
		tv_identification_number = (TextView) findViewById(R.id.tv_identification_number);
		tv_vehicle_inspection_place = (TextView) findViewById(R.id.tv_vehicle_inspection_place);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		cb = (CheckBox) findViewById(R.id.cb3);	
		btn_web = (Button) findViewById(R.id.btn_web);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		// Each key is read only when present and not null, so a partial quote fills only the
		// fields it has.
		try {
			if (!(json.isNull("fee"))) {
				// The fee is stored before the price block below, which depends on it.
				fees=	json.getString("fee");//费用估算
				tv_money.setText(json.getString("fee"));
			}
			if (!(json.isNull("from"))) {
				tv_from_city.setText(json.getString("from"));
			}
			if (!(json.isNull("to"))) {
				tv_to_city.setText(json.getString("to"));
			}
			if (!(json.isNull("carCategory"))) {
				tvcarSeries.setText(json.getString("carCategory"));
			}
			if (!(json.isNull("officialPrice"))) {
				officialPrice = json.getString("officialPrice");//指导价
				// Both the price and a fee other than "暂无" must be integer strings, because they
				// go through Integer.parseInt.
				int price=Integer.parseInt(officialPrice);
				if (!(fees.equals("暂无"))) {
					int fee=Integer.parseInt(fees);
				  	// For example, officialPrice "20" and fee "3" give 23. With fee "暂无" the total
				  	// is just 20.
				  	totalprice= price+fee;
				}else {
					totalprice=Integer.parseInt(officialPrice);
				}
				
				// At this point the quantity is taken as one; the quantity dialog scales the total
				// later.
				tv_car_total_price.setText(ToWan(String.valueOf(totalprice))+"（万元）");
				tv_guidance.setText( ToWan(officialPrice) + "（万元）");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Attaches every click handler. Most text fields open the same inflated alertext_form layout
	 * inside an AlertView, where button position 0 is "提交". Nothing is written back unless that
	 * button is pressed.
	 */
	@SuppressLint("InflateParams") public void initEntve()
	{
		btnleft.setOnClickListener(new OnClickListener()   
		{   
			public void onClick(View v)
			{  
				self.finish();
			}
		});
		btnRight.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				MakeCall("4000000000");
			}
		});
		 
		tv_car_quantity.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入数量（辆）";
				// Limits the input to the digits 0–9, so the parseInt calls below see no sign or
				// decimal point.
				etText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0 && etText.getText().length() > 0)
						{
							tv_car_quantity.setText(etText.getText() );
							// officialPrice must already hold an integer string from the quote, or
							// parseInt fails here.
							int price=Integer.parseInt(officialPrice);//指导价
							if (!(fees.equals("暂无"))) {
								int fee=Integer.parseInt(fees);
								// For example, price 20, fee 3 and quantity 2 give (20+3)×2 = 46.
								// The fee is multiplied per vehicle.
								totalprice= (price+fee)*Integer.parseInt(tv_car_quantity.getText().toString());
							}else {
								totalprice=Integer.parseInt(officialPrice)*Integer.parseInt(tv_car_quantity.getText().toString());
							}
							        tv_car_total_price.setText(ToWan(String.valueOf(totalprice))+"（万元）");
								}
					 

						// The keyboard is closed whether the dialog was submitted or cancelled.
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
	 		}
		});
	
		tv_start_time.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TimePickerView pvTime = new TimePickerView(self, Type.YEAR_MONTH_DAY);
				// The picker opens on today's date; the chosen date is shown through dateToStr and
				// later sent as "stime".
				pvTime.setTime(new Date());
				pvTime.setCyclic(false);
				pvTime.setCancelable(true);
				pvTime.setOnTimeSelectListener(new OnTimeSelectListener()
				{
					@Override
					public void onTimeSelect(Date date)
					{
						tv_start_time.setText(dateToStr(date));			
					}
				});
				pvTime.show();  
			}
		});
		
		tv_get_address.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入取车地址";
				// Pre-fills the dialog with the current value so that editing keeps what was typed
				// before.
				etText.setText(tv_get_address.getText().toString() );
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0)
						{
							tv_get_address.setText(etText.getText() ); 
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});
		tv_name.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入取车联系人";
				etText.setText(tv_name.getText().toString() );
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0)
						{
							tv_name.setText(etText.getText() ); 
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
				
			}
		});
		tv_phone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入取车联系人电话";
				// Digits only; this dialog also pre-fills the current number, unlike the receiver
				// phone dialog below.
				etText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				etText.setText(tv_phone.getText().toString() );
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						if (position == 0)
						{
							tv_phone.setText(etText.getText() );
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});
		tv_receive_name.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入收车人姓名";
				etText.setText(tv_receive_name.getText().toString() );
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0)
						{
							tv_receive_name.setText(etText.getText() );
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
				
			}
		});
		tv_receive_phone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入收车人电话";
				etText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				// No pre-fill here, so each time it opens the number is typed again from empty.
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0)
						{
							tv_receive_phone.setText(etText.getText() );
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});
		
		tv_identification_number.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				String title = "请输入收车人身份证号";
				// Here a numeric input type is used instead of a digit key listener, so the
				// keyboard layout is numeric.
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0)
						{
							tv_identification_number.setText(etText.getText() );
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
	 		}
		});
		tv_vehicle_inspection_place.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				Intent intent = new Intent(self, VehicleSelectActivity.class);
			    // The request code 10 sent below is what onActivityResult checks to put the chosen
			    // place into tv_vehicle_inspection_place.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivityForResult(intent, 10);
	 		}
		});
		
		tv_remark.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				AlertView alert = null;
				LayoutInflater inflater = LayoutInflater.from(self);
				final ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertext_form, null);
				 final EditText etText = (EditText) extView.findViewById(R.id.etText);
				// The remark is optional; submit does not check it.
				String title = "请输入备注信息(如随车物品名等)";
				alert = new AlertView("提示", title, "取消", null, new String[] { "提交" }, self, AlertView.Style.Alert, new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						//position 0 代表提交
						
						if (position == 0)
						{
							tv_remark.setText(etText.getText() );
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
	 		}
		});
		
		btn_web.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent;
				intent = new Intent(self, WebActivity.class);
				intent.putExtra("TITLE", "车商红物流协议");
				intent.putExtra("URL", "http://agreement.app.example/agreement/logistics_agremment.html");
				startActivity(intent); 
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A second tap in quick succession is ignored, so the order is not posted twice.
				if (Utils.isFastDoubleClick())
				{
					return;
				}
				
				//验证是否有相关内容尚未填写
				if( "".equals(tv_car_quantity.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入车辆数量");
					return;
				}
               					 				 
				// This is set by initView only when the quote has an officialPrice; otherwise it
				// stays empty and submission stops here.
				if( "".equals(tv_car_total_price.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入车辆总价");
					return;
				 }				 	
				if( "".equals(tv_start_time.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请选择起运日期");
					return;
				}

				if( "".equals(tv_get_address.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入取车地址");
					return;
				}
				if( "".equals(tv_name.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入起运地联系人");
					return;
				}
				if( "".equals(tv_phone.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入起运地联系人电话");
					return;
				}
				if( "".equals(tv_receive_name.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入收车人姓名");
					return;
				}
				if( "".equals(tv_receive_phone.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入收车人电话");
					return;
				}
				if( "".equals(tv_identification_number.getText().toString())  )				{
					mSVProgressHUD.showErrorWithStatus("请输入收车人身份证号");
					return;
				}
				
				// The agreement box is checked last, after all the text fields.
				if( !cb.isChecked()){
					mSVProgressHUD.showErrorWithStatus("请先接受协议");
					return;
				}
				
				try
				{
					
					// Exceptions thrown while building the request, such as a missing key in the
					// quote JSON, are caught below and only printed.
					LogisticsAdd();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				 
			}			 	       	
		});
		
		

	}

	/**
	 * Builds a form-encoded POST from the quote JSON and the screen fields, then handles the reply
	 * asynchronously. g_user must hold "userID" and "token". Any quote key read with getString
	 * that is missing throws JSONException out of this method.
	 */
	public void LogisticsAdd() throws Exception
	{
		
		mSVProgressHUD.showWithStatus("正在提交数据");
		String version = AppUtils.getVersionName(self);

		// The request signature is the MD5 of the string "userid=<id>&token=<token>", with the
		// values put in directly.
		String mcode = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		// Passes the ports 80 and 443 for HTTP and HTTPS.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
	    com.loopj.android.http.RequestParams params=new com.loopj.android.http.RequestParams();
		params.put("userID", g_user.getString("userID"));
		// Free-text values are URL-encoded as UTF-8 before being put in; numeric and phone fields
		// are sent as they are.
		params.put("carBrand", URLEncoder.encode(json.getString("carBrand"), "utf-8"));
		params.put("carSeries", URLEncoder.encode(json.getString("carSeries"), "utf-8"));
		params.put("carCategory", URLEncoder.encode(json.getString("carCategory"),"utf-8"));		
		params.put("num", tv_car_quantity.getText().toString());
		
		// Sends the total last computed by initView or the quantity dialog, not one read back from
		// the screen.
		params.put("totalprice", totalprice+"");
		// The "暂无" marker is never sent; the server gets an empty fee instead.
		if (json.getString("fee").equals("暂无")) {
			params.put("fee", "");
		}else {
			params.put("fee", json.getString("fee"));
		}
		params.put("feetype", json.getString("feetype"));
		params.put("stime", tv_start_time.getText().toString()); 
	 	
		params.put("from", URLEncoder.encode(json.getString("from"), "utf-8"));
		params.put("to", URLEncoder.encode(json.getString("to"),"utf-8"));

	  
		params.put("fromAddress", URLEncoder.encode(tv_get_address.getText().toString(), "utf-8"));
		params.put("fromName", URLEncoder.encode(tv_name.getText().toString(),"utf-8"));
		params.put("fromPhone", tv_phone.getText().toString());

		params.put("toName", URLEncoder.encode(tv_receive_name.getText().toString(), "utf-8"));
		params.put("toPhone", tv_receive_phone.getText().toString());
		params.put("card", tv_identification_number.getText().toString());
		//查验地点
		params.put("parts", URLEncoder.encode(tv_vehicle_inspection_place.getText().toString(),"utf-8"));
		params.put("remark", URLEncoder.encode(tv_remark.getText().toString(),"utf-8"));
		params.put("version", version);
		params.put("mcode", mcode);
		
		client.post("https://if.app.example:7777/csi/logistics/postOrder.shtml", params, new AsyncHttpResponseHandler()
	    {
			@Override
			public void onStart()
			{
	 
			}

			@Override
			public void onRetry(int retryNo) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] retString)
			{
				try
				{
					// The reply must be a JSON object with a code "c" and a message "d"; if
					// parsing or either key fails, the catch below only hides the HUD.
					String str = new String(retString);
					JSONObject json = new JSONObject(str);
					String c = json.getString("c");
					mSVProgressHUD.dismiss();
					// Code "1" means accepted: the message is shown and the screen closes after
					// 1000 ms, so the message stays visible for that time.
					if ("1".equals(c))
					{
						String d = json.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						new Handler().postDelayed(new Runnable()
						{					
							@Override
							public void run()
							{
								self.finish();														
							}
						}, 1000);
					}
					else
					{
						String d = json.get("d").toString();
						// Code 401 logs the user out: it opens LoginActivity, deletes the stored
						// "User.Config", clears g_user and pops every activity tracked by
						// ActivityManager.
						if( c.equals("401") ){
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);
							
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							
							ActivityManager.popAll();
						}
						else{
							// Any other code shows the server's message and keeps the form open,
							// so the user can change the fields and submit again.
							mSVProgressHUD.showErrorWithStatus(d,SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				}
				catch (Exception e)
				{
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] retString, Throwable error)
			{
				// A transport or HTTP failure hides the progress HUD without any message, and the
				// form stays as it was.
				mSVProgressHUD.dismiss();
			}
			
	    });
	}
}
