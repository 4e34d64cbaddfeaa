/*
 * Loads the signed-in user's wallet record each time this screen resumes and lets the user set or
 * change a six-digit numeric wallet password through a chain of dialogs. Clicking item1 opens an
 * old-password dialog, which is skipped when the wallet's "hasPwd" is "0". Next comes changePwd
 * for the new password, then changePwd2 to confirm it, and finally walletPWD posts it.
 * walletProcess fills the shared g_wallet that the click handler and walletPWD read. The
 * oldPassword and NewPassword fields carry entries from one dialog to the next.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the wallet password; each step's dialog is built on demand and kept in a field so its
 * own listener can dismiss it.
 */
public class WalletSettingActivity extends BaseActivity {
	RelativeLayout nav1;
	TextView btnleft, tvTitle;
	Button btnRight;
	View line42;
	RelativeLayout rlitem1;
	Button item1;
	/**
	 * Activity reference used inside the anonymous listeners, where "this" would mean the listener
	 * instead.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;
	/**
	 * Each field is overwritten whenever its step opens, so it always refers to the most recently
	 * built dialog of that step.
	 */
	AlertView alert1 = null;
	AlertView alert2 = null;
	AlertView alert3 = null;

	/**
	 * Holds the first new-password entry so the confirmation step can compare against it and
	 * walletPWD can send it.
	 */
	String NewPassword = "";
	String oldPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_setting);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		line42 = findViewById(R.id.line42);

		rlitem1 = (RelativeLayout) findViewById(R.id.rlitem1);
		item1 = (Button) findViewById(R.id.item1);

		Init();
	}

	/**
	 * Reloads the wallet on every resume so g_wallet is current before the user clicks item1. Any
	 * exception thrown while building the request is only printed.
	 */
	protected void onResume() {
		super.onResume();
		try {
			walletProcess();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	public void Init() {
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();

			}
		});
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// When hasPwd is "0" there is no old password to ask for, so the flow jumps
					// straight to the new-password step. If the key is missing, the JSONException
					// is printed and the old-password dialog is shown instead.
					String passWord = g_wallet.getString("hasPwd");
					if ("0".equals(passWord)) {
						changePwd();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A fresh password view and dialog are inflated on every click, so no input from a
				// previous attempt survives.
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form_password, null);
				GridPasswordView gpPassword = (GridPasswordView) extView
						.findViewById(R.id.gpPassword);

				gpPassword.setPasswordType(PasswordType.NUMBER);
				gpPassword
						.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

							@Override
							public void onTextChanged(String psw) {
								// This callback runs on every digit change. Acting only at exactly
								// six characters makes the step advance as soon as the sixth digit
								// is typed, without a confirm button.
								if (psw.length() == 6) {
									try {
										Get_MD5_32_low(psw);
										g_wallet.getString("hasPwd");

										oldPassword = psw;
										alert1.dismiss();
										// The next step's dialog opens one second after this one
										// is dismissed.
										Handler handler = new Handler();
										handler.postDelayed(
												new Runnable() {

													@Override
													public void run() {
														changePwd();
													}
												}, 1000);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onInputFinish(String psw) {

							}
						});

				// Only a cancel button is offered and the item listener does nothing, so
				// cancelling simply abandons the flow.
				alert1 = new AlertView("请输入密码", "请输入原密码", "取消", null, null, self,
						AlertView.Style.Alert, new OnItemClickListener() {

							@Override
							public void onItemClick(Object o, int position) {

							}
						});
				alert1.setMarginBottom(130);
				alert1.addExtView(extView);
				alert1.show();
			}
		});
	}

	/**
	 * First new-password step: stores the six digits in NewPassword and opens the confirmation
	 * step one second later.
	 */
	public void changePwd() {
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(
				R.layout.alertext_form_password, null);
		GridPasswordView gpPassword = (GridPasswordView) extView
				.findViewById(R.id.gpPassword);

		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {
					NewPassword = psw;
					alert2.dismiss();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							changePwd2();
						}
					}, 1000);
				}
			}

			@Override
			public void onInputFinish(String psw) {

			}
		});

		alert2 = new AlertView("请输入密码 STEP 1", "请输入新密码", "取消", null, null, self,
				AlertView.Style.Alert, new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {

					}
				});
		alert2.setMarginBottom(130);
		alert2.addExtView(extView);
		alert2.show();
	}

	/**
	 * Confirmation step. For example, a first entry of 123456 followed by 123465 shows a mismatch
	 * error and sends nothing; the user has to click item1 again to restart from the beginning.
	 */
	public void changePwd2() {
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(
				R.layout.alertext_form_password, null);
		GridPasswordView gpPassword = (GridPasswordView) extView
				.findViewById(R.id.gpPassword);

		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {
					alert3.dismiss();
					if (!psw.equals(NewPassword)) {
						mSVProgressHUD.showErrorWithStatus("两次输入的密码不一致，请从新输入");
					} else {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									// The soft keyboard is hidden before the request starts.
									hideInputMode();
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

		alert3 = new AlertView("请输入密码 STEP 2", "请再次输入新密码", "取消", null, null,
				self, AlertView.Style.Alert, new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {

					}
				});
		alert3.setMarginBottom(130);
		alert3.addExtView(extView);
		alert3.show();
	}

	/**
	 * Posts the password change. The mcode value is the MD5 of "userid=<id>&token=<token>" built
	 * from g_user, so for user 42 with token abc the hashed text is "userid=42&token=abc".
	 */
	public void walletPWD() throws Exception {
		String version = AppUtils.getVersionName(self);
		String mCode = MD5.getMD5("userid=" + g_user.getString("userID")
				+ "&token=" + g_user.getString("token"));
		// The HUD stays up until a response or failure arrives.
		mSVProgressHUD.show();
		// The loopj constructor arguments leave NoHttpResponseException handling off and use ports
		// 80 and 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// With no existing password, password1 is sent empty; otherwise it carries the hashed old
		// entry. password2 always carries the hashed new entry.
		if (g_wallet.getString("hasPwd").equals("0")) {
			params.put("password1", "");
		} else {
			params.put("password1", Get_MD5_32_low(oldPassword));
		}

		params.put("password2", Get_MD5_32_low(NewPassword));
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", mCode);

		client.post(
				"https://api.carservice.example:7777/csi/personal/PostWalletPasswd.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String resultString = new String(response);
							JSONObject dataJson = new JSONObject(resultString);
							// Field "c" selects the outcome: "1" is success, "401" forces a new
							// login, and any other value shows the message in "d".
							String c = dataJson.getString("c");
							if ("1".equals(c)) {
								g_user.put("hasPwd", "1");
								mSVProgressHUD.dismiss();
								String d = dataJson.getString("d");
								mSVProgressHUD.showSuccessWithStatus(d);
								// After the success message, the screen closes itself one second
								// later.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										self.finish();
									}
								}, 1000);
							} else {
								String d = dataJson.get("d").toString();
								// On 401 the code opens the login screen, deletes the stored
								// "User.Config" file, clears g_user and pops all tracked
								// activities.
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

					// On network or HTTP failure the HUD is dismissed silently.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						mSVProgressHUD.dismiss();
					}
				});
	}

	/**
	 * Fetches the wallet record with the same userID, version and mcode parameters as walletPWD,
	 * but without showing a progress HUD first.
	 */
	public void walletProcess() throws Exception {
		String version = AppUtils.getVersionName(self);
		String mCode = MD5.getMD5("userid=" + g_user.getString("userID")
				+ "&token=" + g_user.getString("token"));

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();

		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", mCode);

		client.post("https://api.carservice.example:7777/csi/money/getWallet.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String resultString = new String(response);
							JSONObject dataJson = new JSONObject(resultString);
							String c = dataJson.getString("c");
							// On success the "data" string is parsed and replaces g_wallet, which
							// the click handler and walletPWD read later.
							if ("1".equals(c)) {
								JSONObject o = new JSONObject(
										dataJson.getString("data"));
								g_wallet = o;

								try {
									String passWord = g_wallet
											.getString("hasPwd");
									// An empty hasPwd value prompts the user to set a wallet
									// password first.
									if ("".equals(passWord))
										mSVProgressHUD.showInfoWithStatus("请先设置钱包密码！");
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								String d = dataJson.get("d").toString();
								// Handles 401 the same way walletPWD does: it forces a new login
								// and clears the stored user.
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
							// Parse errors only dismiss the HUD, leaving g_wallet as it was.
							mSVProgressHUD.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// Failure leaves g_wallet unchanged and shows no message.
						mSVProgressHUD.dismiss();
					}
				});
	}
}
