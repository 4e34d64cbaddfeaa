/*
 * Shows one advance order's details, loaded from the server using the "orderid" extra. onCreate
 * binds the views and buttons before sending the request, so the response handler can fill them.
 * getAdvancesinfo posts the order id with the user id, app version and a hash of user id and
 * token, then passes the "data" object to showinfo on success. A 401 reply logs the user out, and
 * other error codes show the server's message. showinfo fills only the fields the response carries
 * and leaves the rest as laid out.
 */
package com.solbenix.cshcar.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *金融服务  垫款详情
 * 
 */
public class AdvancesDetailActivity extends BaseActivity {
	SVProgressHUD mSVProgressHUD;
	Activity self;
	private TextView btnleft;//左上角返回
	private Button btnRight;//右上角拨打电话
	
	private TextView tv_order_text;//订单类型
	private TextView tv_user_name;//负责人
	private TextView tv_car_name;//车商名称
	private TextView tv_user_phone;//手机号码
	private TextView tvcarSeries;//车型
	private TextView tv_guidance;//指导价
	private TextView tv_final_price;//成交价
	private TextView tv_car_num;//提车辆数
	private TextView tv_totalAdvances;//最高垫款金额
	private TextView tv_advances;//本次申请垫款
	private TextView tv_date;//申请日期
	private TextView tv_order_state;//订单状态
	private TextView tv_director;//审批专员
	private TextView tv_deal_time;//处理时间
	private TextView tv_deal_explanation;//处理说明
	/**
	 * Set from the intent after the views are bound; it is null when the extra is absent and is
	 * then sent that way.
	 */
	String orderid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advances_detail);
		 SysApplication.getInstance().addActivity(this);
		 self = this;
		 mSVProgressHUD = initHUD(self);
		 initView();
		 initEntve();
		 orderid=getIntent().getStringExtra("orderid");
		 try {
			// Exceptions thrown before the request starts, such as while reading the user fields,
			// are printed and the screen stays unfilled.
			getAdvancesinfo(orderid);//垫款详情明细
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		btnleft=(TextView) findViewById(R.id.btn_left);
		btnRight=(Button) findViewById(R.id.btnRight);
		tv_order_text=(TextView) findViewById(R.id.tv_order_text);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		tv_car_name=(TextView) findViewById(R.id.tv_car_name);
		tv_user_phone=(TextView) findViewById(R.id.tv_user_phone);
		tvcarSeries=(TextView) findViewById(R.id.tvcarSeries);
		tv_guidance=(TextView) findViewById(R.id.tv_guidance);
		tv_final_price=(TextView) findViewById(R.id.tv_final_price);
		tv_car_num=(TextView) findViewById(R.id.tv_car_num);
		tv_totalAdvances=(TextView) findViewById(R.id.tv_totalAdvances);
		tv_advances=(TextView) findViewById(R.id.tv_advances);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_order_state=(TextView) findViewById(R.id.tv_order_state);
		tv_director=(TextView) findViewById(R.id.tv_director);
		tv_deal_time=(TextView) findViewById(R.id.tv_deal_time);
		tv_deal_explanation=(TextView) findViewById(R.id.tv_deal_explanation);
		
	}
	public void initEntve() {
		//返回
		btnleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		//拨打客服
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Dials the fixed service number through BaseActivity's MakeCall.
				MakeCall("4000000000");
			}
		});
		
	}
	//详情
	public void getAdvancesinfo(String orderid) throws Exception {
	
		
		String version = AppUtils.getVersionName(self);
		String userID = g_user.getString("userID");
		String token = g_user.getString("token");
		// The token itself is not posted; only its MD5 inside mcode is, built together with the
		// same user id that is sent as a parameter.
		String mcode = MD5.getMD5("userid=" + userID + "&token="
		+ token);//验证
		// The HUD stays up until onSuccess or onFailure dismisses it.
		mSVProgressHUD.showWithStatus("加载中");
		// In this AsyncHttpClient constructor, false leaves the NoHttpResponseException workaround
		// off and 80 and 443 are the default ports; the URL below names its own port.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("userID", g_user.getString("userID"));
		
		params.put("version", version);
		params.put("mcode", mcode);
		// 调用post方法。
		client.post("https://if.carsales.example:7777/csi/advances/getAdvancesinfo.shtml",
		params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
				try {
					mSVProgressHUD.dismiss();
					String responsestring = new String(responseBody);
					JSONObject jsonobj = new JSONObject(responsestring);
					// "c" carries the status as text: "1" means success, "401" an expired login,
					// and anything else an error whose message is in "d".
					String c = jsonobj.getString("c");
					// 判断c的值
					if ("1".equals(c)) {
					
						// "data" is read as a string and parsed again, so it works whether it
						// arrives as a nested object or as a JSON-encoded string.
						JSONObject data = new JSONObject(jsonobj.getString("data"));
						showinfo(data);
					} else {
						
						String d = jsonobj.get("d").toString();
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							// Logout runs in this order: open the login screen, delete the saved
							// "User.Config", clear g_user, then pop all activities recorded by
							// ActivityManager.
							Intent comes = new Intent(self, LoginActivity.class);
							startActivity(comes);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d,
									SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// A malformed body or a missing "c" or "d" ends up here, and only the HUD is
					// closed, with no message shown.
					mSVProgressHUD.dismiss();
				}
						}
		
			@Override
			public void onFailure(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
				// Network and HTTP errors likewise just close the HUD.
				mSVProgressHUD.dismiss();
			}
		@Override
			public void onRetry(int retryNo) {
			}
		
		});
	}
	/**
	 * 信息表赋值
	 * @param info
	 */
	public void showinfo(JSONObject info) {
		// A single try covers every field, so the first value that fails to read, such as a
		// non-integer orderType, stops the remaining fields from being filled, with no message.
		try {
			// Each field is written only when present and non-null; orderType or state values
			// outside the listed cases leave the text as laid out.
			if (!info.isNull("orderType")) {
				int type = info.getInt("orderType");
				if (type == 0)
					tv_order_text.setText("特卖会订单");
				else if (type == 1)
					tv_order_text.setText("普通订单");
				else if (type == 2)
					tv_order_text.setText("竞价订单");
			}
			if (!info.isNull("salesername")) 
				tv_user_name.setText(info.getString("salesername"));
			if (!info.isNull("salesercompany")) 
				tv_car_name.setText(info.getString("salesercompany"));
			if (!info.isNull("salerphone")) 
				tv_user_phone.setText(info.getString("salerphone"));
			if (!info.isNull("carBrand") && !info.isNull("carSeries")
					&& !info.isNull("carCategory")) {
				// All three car keys must be non-null. When isHave reports true for the brand and
				// series, the brand is left out and only series plus category are shown.
				boolean isHave = isHave(info.getString("carBrand"), info.getString("carSeries"));
				if(isHave)
					tvcarSeries.setText(info.getString("carSeries")+info.getString("carCategory"));
				else
					tvcarSeries.setText(info.getString("carBrand")+info.getString("carSeries")+info.getString("carCategory"));
				}
			if (!info.isNull("officialPrice")) 
				tv_guidance.setText(String.format("¥%s 万", ToWan(info.getString("officialPrice"))));

			if (!info.isNull("transactionPrice")) {
				tv_final_price.setText(String.format("¥%s 万", ToWan(info.getString("transactionPrice"))));
			}
			// carNum is read with getInt, so a non-numeric value throws and ends the filling here.
			if (!info.isNull("carNum")) 
				tv_car_num.setText(info.getInt("carNum")+"台");
			if (!info.isNull("totalAdvances")) 
				tv_totalAdvances.setText(info.getString("totalAdvances"));
			if (!info.isNull("advances")) 
				tv_advances.setText(info.getString("advances"));
			if (!info.isNull("createDate")) 
				tv_date.setText(info.getString("createDate"));
			if (!info.isNull("state")) {
				int state = info.getInt("state");
				//-1取消  0未受理中 1受理中 2已垫款 3已结束
				if (state == -1)
					tv_order_state.setText("已取消");
				else if (state == 0)
					tv_order_state.setText("未受理");
				else if (state == 1)
					tv_order_state.setText("正在受理");
				else if (state == 2)
					tv_order_state.setText("已垫款");
				else if (state == 3)
					tv_order_state.setText("已结束");
			}
			if (!info.isNull("commissioner")) 
				tv_director.setText(info.getString("commissioner"));
			if (!info.isNull("dotime")) 
				tv_deal_time.setText(info.getString("dotime"));
			if (!info.isNull("doRemark")) 
				tv_deal_explanation.setText(info.getString("doRemark"));
		
		} catch (Exception e) {

		}
		
	}
}
