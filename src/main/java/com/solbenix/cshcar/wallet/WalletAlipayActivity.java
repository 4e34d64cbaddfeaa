/*
 * Alipay recharge screen: the user enters an amount, which must be present and at least 100, then
 * walletAlipay() asks the server for an order string and hands it to the Alipay SDK. The SDK pay
 * call blocks, so it runs on a new thread and reports back through mHandler on the main thread.
 * There a 9000 result status means success and closes the screen after a second, while other
 * statuses show the SDK's memo. Server replies use the same c/d format as WalletActivity, with 401
 * sending the user to login.
 */
package com.solbenix.cshcar.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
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

public class WalletAlipayActivity extends BaseActivity {

	Activity self;
	RelativeLayout nav1, rl1;
	TextView btnleft, tvTitle, tv_title, tv1;
	Button btnRight,item1;
	EditText etAmount;
	SVProgressHUD mSVProgressHUD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_alipay);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		etAmount = (EditText) findViewById(R.id.etAmount);
		tv1 = (TextView) findViewById(R.id.tv1);
		item1 = (Button) findViewById(R.id.item1);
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
	
	public void Init() {
		btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});
		item1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closekb(etAmount);
				// Blank input and amounts below 100 only show a message, e.g. "99.9" is rejected
				// and "100" proceeds. Non-numeric text makes Double.valueOf throw, and the empty
				// catch swallows that, so nothing is shown.
				try {
					if("".equals(etAmount.getText().toString().trim())){
						mSVProgressHUD.showErrorWithStatus("请输入充值金额");
					}else{
						Double d = Double.valueOf(etAmount.getText().toString().trim());
						if(d < 100){
							mSVProgressHUD.showErrorWithStatus("最少充值金额为100元");
						}else{
							walletAlipay();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void walletAlipay() throws Exception {
		String version= AppUtils.getVersionName(self);
		String mcode=MD5.getMD5("userid="+g_user.getString("userID")+"&token="+g_user.getString("token"));
		// The HUD is hidden by onFailure or the catch path; on success it stays until the pay
		// result replaces it with a status message.
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// The trimmed text is sent as total, the same string that passed validation, not the
		// parsed Double.
		params.put("total", etAmount.getText().toString().trim());
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", mcode);
		client.post("https://api.wallet-service.example:7777/csi/alipay/postAlipay.shtml",
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {}
			@Override
			public void onRetry(int retryNo) {}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String cstr = new String(responseBody);
					JSONObject result = new JSONObject(cstr);
					String c = result.getString("c");
					if ("1".equals(c)) {
						// data holds the order string for the Alipay SDK and is passed unchanged
						// to PayTask.
						final String orderString = result.getString("data");
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(self);
								String result = alipay.pay(orderString, true);
								// The raw result string goes to the main-thread Handler, since the
								// UI must not be touched from this worker thread.
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else {
						String d = result.get("d").toString();
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d+","+"请重新登录！", SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self,LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						}else{
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] headers,
					byte[] responseBody, Throwable error) {
				mSVProgressHUD.dismiss();
			}
		});
	}
	
	/**
	 * Message code that tags pay-thread results for mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Built on the main thread with no Looper argument, so it binds to the main Looper and
	 * handleMessage runs on the UI thread; the lint suppression covers the implicit activity
	 * reference this anonymous subclass holds.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the SDK's result string; only resultStatus and memo are used
				// here.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					mSVProgressHUD.showSuccessWithStatus("充值成功");
					// finish is delayed 1000 ms so the success message stays visible for a moment.
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	self.finish();
					    }
					 },1000);
				} else {
					mSVProgressHUD.showInfoWithStatus(payResult.getMemo());
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	
	
}
