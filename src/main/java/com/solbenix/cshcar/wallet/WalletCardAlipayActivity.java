/*
 * Collects an Alipay payout account and submits it to the wallet endpoint. Init fills the locked
 * et1 with userAccount from the inherited g_user and wires the submit button. That button
 * validates et2 and et1 before it calls addPayinfo. addPayinfo posts the entry with an empty
 * bankCard and the user's credentials. If the reply's "c" is "1", it replaces the inherited
 * g_wallet with the returned object, sets payCancel and closes the screen after one second;
 * otherwise it shows the server's message.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletCardAlipayActivity extends BaseActivity {

	RelativeLayout nav1, n1;
	TextView tvTitle, line41, btnleft;
	View line42;
	Button btnRight;
	EditText et1, et2;

	Activity self;
	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_card_alipay);

		// 讲当前activity加入到数组
		SysApplication.getInstance().addActivity(this);

		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		line41 = (TextView) findViewById(R.id.line41);
		line42 = findViewById(R.id.line42);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);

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
		// et1 is read-only. Its profile value is sent as the second half of the stored Alipay
		// string.
		et1.setEnabled(false);
		try {
			et1.setText(g_user.getString("userAccount"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard for both fields before any HUD message appears.
				closekb(et1);
				closekb(et2);

				String Alipay = et2.getText().toString().trim();

				// Checks run in order and stop at the first failure: an empty account, then an
				// account that passes neither the mobile-number check nor the email check, then an
				// empty profile account in et1.
				if ("".equals(et2.getText().toString().trim()))
					mSVProgressHUD.showErrorWithStatus("请输入支付宝账号");
				else if (!isMobileNO(Alipay) && !isEmail(Alipay))
					mSVProgressHUD.showErrorWithStatus("请输入正确的支付宝账号");
				else if ("".equals(et1.getText().toString().trim()))
					mSVProgressHUD.showErrorWithStatus("请先填写个人资料");
				else {
					try {
						addPayinfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public void addPayinfo() throws Exception {
		// The stored form is "<et2>:<et1>". WalletCardActivity later splits it on ":" and shows
		// the two parts on separate lines.
		String Alipay = et2.getText().toString() + ":" + et1.getText().toString();

		mSVProgressHUD.show();
		// This loopj client constructor leaves the no-response workaround off and uses port 80 for
		// HTTP and port 443 for HTTPS.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();

		// bankCard is sent empty here. The bank screen posts to the same action with the two
		// fields reversed.
		params.put("bankCard", "");
		params.put("Alipay", Alipay);

		params.put("userName", g_user.getString("userName"));
		params.put("userID", g_user.getString("userID"));
		params.put("token", g_user.getString("token"));

		client.post("https://api.walletapp.example/index.php?api=json&c=wallet&a=addBank", params, new AsyncHttpResponseHandler() {
			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onStart() {
			}

			// A network or HTTP failure only dismisses the spinner. No message is shown, and the
			// screen stays open for another try.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String t = new String(response);
					JSONObject data = new JSONObject(t);

					String c = data.getString("c");
					// On success the "d" field holds a JSON object encoded as a string; otherwise
					// it holds the error text that is shown below.
					if ("1".equals(c)) {

						// 正确返回数据
						JSONObject data1 = new JSONObject(data.getString("d"));
						g_wallet = data1;
						mSVProgressHUD.showSuccessWithStatus("提交成功，请等待信息审核");
						payCancel = true;
						// The success HUD stays visible for 1000 ms before finish runs.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								self.finish();
							}
						}, 1000);

					} else {
						// 返回错误代码
						String d = data.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
				} catch (Exception err) {
					mSVProgressHUD.dismiss();
				}
			}
		});
	}

}
