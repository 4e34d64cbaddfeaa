/*
 * Collects bank-card payout details and submits them to the same wallet action that the Alipay
 * screen uses. Init locks et4 to the profile's userName and wires the submit button, which
 * validates all four fields in order before addPayinfo runs. addPayinfo joins the fields into one
 * colon-separated string and posts it with an empty Alipay value and the user's credentials. If
 * the reply's "c" is "1", it stores the returned object in the inherited g_wallet, sets payCancel
 * and closes the screen after one second.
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

public class WalletCardBankActivity extends BaseActivity {

	RelativeLayout nav1, n1;
	TextView tvTitle, line41, btnleft;
	View line42;
	Button btnRight;
	EditText et1, et2, et3, et4;

	Activity self;
	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_card_bank);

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
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);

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

		// 取出个人资料中的真实姓名
		et4.setEnabled(false);
		try {
			// If the userName key is missing, this throws and leaves et4 empty. The submit check
			// then reports the missing profile.
			et4.setText(g_user.getString("userName"));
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
				// Only the three editable fields need the keyboard closed, because et4 is
				// disabled.
				closekb(et1);
				closekb(et2);
				closekb(et3);

				// Checks stop at the first failure, in this order: bank name, card number present,
				// card number accepted by the inherited checkBankCard, branch name, then the
				// profile name in et4.
				if ("".equals(et1.getText().toString().trim()))
					mSVProgressHUD.showErrorWithStatus("请输入银行名称");
				else if ("".equals(et2.getText().toString().trim()))
					mSVProgressHUD.showErrorWithStatus("请输入银行卡账号");
				else if (!checkBankCard(et2.getText().toString()))
					mSVProgressHUD.showErrorWithStatus("请输入正确的银行卡账号");
				else if ("".equals(et3.getText().toString().trim()))
					mSVProgressHUD.showErrorWithStatus("请输入所在支行名称");
				else if ("".equals(et4.getText().toString().trim()))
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
		// Field order is bank name, card number, branch, real name, for example
		// "BankA:6222:Main:Name". WalletCardActivity splits this on ":" and reads parts 0, 1 and
		// 2.
		String bankCard = et1.getText().toString() + ":" + et2.getText().toString() + ":" + et3.getText().toString() + ":" + et4.getText().toString();
		mSVProgressHUD.show();
		// This loopj client constructor leaves the no-response workaround off and uses port 80 for
		// HTTP and port 443 for HTTPS.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();

		// bankCard carries the joined string and Alipay is sent empty. The Alipay screen sends the
		// reverse to the same action.
		params.put("bankCard", bankCard);
		params.put("Alipay", "");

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
			// entered fields stay for another try.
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
					// On success "d" is a JSON object encoded as a string and is parsed again.
					// Otherwise "d" is shown as the error text, with a Clear mask.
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
