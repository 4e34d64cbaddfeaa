/*
 * Collects a phone number and an SMS verification code, either for registration or, when the
 * intent's ACTION extra is "0", for password recovery; that mode picks the title, whether the
 * agreement row shows, and which server endpoints are used. The resend button runs its checks and
 * a confirmation dialog before getCode sends an MD5-signed GET; a reply whose "c" is "1" reaches
 * the handler as message 1 and starts the 60-second countdown. The next button checks the code and
 * agreement box, then verCode posts the check and, on success, message 2 opens
 * InputPasswordActivity. isVrfCodeGetting and code_timer together decide when another code may be
 * requested.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.SearchEditText;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:输入手机号页面
 */
public class InputPhoneActivity extends BaseActivity {
	Timer timer = new Timer();
	EditText etCode;
	ImageView iv1;
	SearchEditText etPhone;
	Button nextBtn;
	Button btnReget;
	TextView btnleft;
	TextView tvTitle;
	SVProgressHUD mSVProgressHUD;
	Activity self;
	/**
	 * Mode read from the intent: "0" means password recovery, and any other value, including null,
	 * means registration. It is forwarded unchanged to InputPasswordActivity.
	 */
	String ACTION;
	private PushAgent mPushAgent;
	private TextView tv_agreement;
	private RelativeLayout rl_agreement;
	private ImageView checkBox;
	RelativeLayout rl_main;
	/**
	 * Sixty-second countdown built in initTimer. Handler message 1 starts it, a server rejection
	 * cancels it, and it drives the resend button's label.
	 */
	private CountDownTimer code_timer;
	/**
	 * True from the moment a code request is sent until it fails, is rejected or the countdown
	 * finishes. While it is true, the confirm dialog does not call getCode.
	 */
	private boolean isVrfCodeGetting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_phone);
		self = this;
		SysApplication.getInstance().addActivity(this);
		mPushAgent = PushAgent.getInstance(this);
		if(mPushAgent.isEnabled()){
			mPushAgent.enable();
		}

		// Cleared on every creation, so onResume finishes this screen only if the flag is raised
		// after it was built.
		regCancel = false;

		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		iv1 = (ImageView) findViewById(R.id.iv1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etPhone = (SearchEditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		nextBtn = (Button) findViewById(R.id.next_btn);
		btnReget = (Button) findViewById(R.id.btnReget);
		rl_agreement = (RelativeLayout) findViewById(R.id.rl_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		checkBox = (ImageView) this.findViewById(R.id.check_box);
		// The box starts unticked, and its selected state is the only record of consent that
		// nextBtn checks.
		checkBox.setSelected(false);
		mSVProgressHUD = initHUD(self);
		initTimer();

		ACTION = getIntent().getStringExtra("ACTION");
		if ("0".equals(ACTION)) {
			// Recovery needs no agreement, so the box is ticked while hidden, which lets nextBtn's
			// agreement check pass.
			checkBox.setSelected(true);
			rl_agreement.setVisibility(View.GONE);
			tvTitle.setText("找回密码");
		} else {
			rl_agreement.setVisibility(View.VISIBLE);
			tvTitle.setText("注册");
		}

		btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertView("提示", "是否放弃？", null, new String[] { "取消", "确定" },
						null, self, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								// Index 1 is the second button, "确定", so only confirming abandons
								// the screen.
								if (position == 1) {
									self.finish();
								}
							}

						}).show();
			}
		});
		tv_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WebActivity.class);
				intent.putExtra("TITLE", "");
				intent.putExtra("URL",
						"http://agreement.dealerapp.example/agreement/register_agreement.html");
				startActivity(intent);
			}

		});
		btnReget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closekb(etCode);
				// A positive vCodeTimer refuses the request before the phone number is even
				// validated, showing the 120 s interval message.
				if (vCodeTimer > 0) {
					new AlertView("提示", "两次获取验证码的间隔在(120s)", null,
							new String[] { "确定" }, null, self,
							AlertView.Style.Alert, null).show();
				} else if (!isMobileNumber(etPhone.getText().toString().trim())) {
					new AlertView("提示", "请输入正确的手机号码", null,
							new String[] { "确定" }, null, self,
							AlertView.Style.Alert, null).show();
				} else {
					new AlertView("提示", "我们将发送验证码短信息至："
							+ etPhone.getText().toString(), null, new String[] {
							"取消", "确定" }, null, self, AlertView.Style.Alert,
							new OnItemClickListener() {
								@Override
								public void onItemClick(Object o, int position) {
									// While isVrfCodeGetting is true, confirming does nothing, so
									// a second tap during a pending request or a running countdown
									// sends no duplicate SMS.
									if (position == 1 && !isVrfCodeGetting) {
										getCode();
									}
								}
							}).show();
				}
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closekb(etCode);
				// Checks run in order: an empty code after trimming first, then the agreement box.
				// Only when both pass is the code sent to the server.
				if ("".equals(etCode.getText().toString().trim())) {
					new AlertView("提示", "请输入短信验证码", null,
							new String[] { "确定" }, null, self,
							AlertView.Style.Alert, null).show();
				} else if (!checkBox.isSelected()) {
					new AlertView("提示", "请阅读《车商红用户协议》", null,
							new String[] { "确定" }, null, self,
							AlertView.Style.Alert, null).show();
				} else {
					verCode();
				}
			}
		});

		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closekb(etCode);
				checkBox.setSelected(!checkBox.isSelected());
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes the activity on any return to the foreground while regCancel is true.
		if (regCancel) {
			self.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 计时
				code_timer.start();
				mSVProgressHUD.dismiss();
				isVrfCodeGetting = true;
				// This label lasts only until the countdown's first onTick replaces it with the
				// seconds-remaining text.
				btnReget.setText(String.valueOf(InputPhoneActivity.vCodeTimer)
						+ "s");
				break;
			case 2:
				// Phone and code are read from the fields at this moment and passed to the
				// password screen together with the mode.
				Intent intent = new Intent(self, InputPasswordActivity.class);
				intent.putExtra("ACTION", ACTION);
				intent.putExtra("UserRegPhone", etPhone.getText().toString());
				intent.putExtra("CODE", etCode.getText().toString());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	public void getCode() {
		String phone = etPhone.getText().toString();
		String mLocalVersionName = AppUtils.getVersionName(self);
		// The signature covers the raw phone and version before URL encoding. For example, phone
		// 13800000000 and version 2.1 hash the string "phone=13800000000&version=2.1".
		String md5code = MD5.getMD5("phone=" + phone + "&version="
				+ mLocalVersionName);
		String url = null;
		if ("0".equals(ACTION)) {// 忘记密码
			url = "https://api.dealerapp.example:7777/csi/auth/getForgetcode.shtml";
		} else {
			url = "https://api.dealerapp.example:7777/csi/auth/getRegcode.shtml";
		}
		mSVProgressHUD.showWithStatus("请稍后");
		btnReget.setBackgroundResource(R.drawable.code_btn_bg);
		// Marks a request as in flight before it is sent, so the confirm dialog cannot start a
		// second one. The button keeps the code_btn_bg background until a failure path restores
		// splash_button_bg.
		isVrfCodeGetting = true;
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		try {
			params.add("phone",
					java.net.URLEncoder.encode(phone, "utf-8").toString());
			params.add("version", java.net.URLEncoder.encode(
					mLocalVersionName, "utf-8").toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add("mcode", md5code);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = new String(arg2);
					final JSONObject json = new JSONObject(result);
					String c = json.getString("c");
					// Replies are JSON: "c" is "1" on success, and "d" carries the payload or an
					// error text. Success reaches the handler 300 ms later as message 1, with "d"
					// as its object, which the handler never reads.
					if ("1".equals(c)) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									handler.sendMessage(handler.obtainMessage(
											1, json.getString("d").toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, 300);
					} else {
						// On rejection, the server's message is shown and the countdown and button
						// are reset, so the user may ask again.
						String d = json.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d,
								SVProgressHUDMaskType.Clear);
						code_timer.cancel();
						isVrfCodeGetting = false;
						btnReget.setText("重新获取验证码");
						btnReget.setBackgroundResource(R.drawable.splash_button_bg);
					}
				} catch (Exception e) {
					mSVProgressHUD.showErrorWithStatus("服务器忙，请稍后再试");
					isVrfCodeGetting = false;
					btnReget.setBackgroundResource(R.drawable.splash_button_bg);
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A network or HTTP failure unlocks the button the same way, without changing its
				// label.
				mSVProgressHUD.showErrorWithStatus("服务器忙，请稍后再试");
				isVrfCodeGetting = false;
				btnReget.setBackgroundResource(R.drawable.splash_button_bg);
			}
		});
	}

	/**
	 * 验证验证码
	 */
	public void verCode() {
		String phone = etPhone.getText().toString();
		String version = AppUtils.getVersionName(self);
		// Only the hash of phone and code is sent; the entered code itself is not among the
		// request parameters.
		String md5code = MD5.getMD5("phone=" + phone + "&code="
				+ etCode.getText().toString());
		String url = null;
		if ("0".equals(ACTION)) {// 忘记密码
			url = "https://api.dealerapp.example:7777/csi/auth/postCheckForgetcode.shtml";
		} else {
			url = "https://api.dealerapp.example:7777/csi/auth/postCheckRegcode.shtml";
		}
		mSVProgressHUD.showWithStatus("请稍后");
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("version", version);
		params.add("mcode", md5code);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = new String(arg2);
					final JSONObject json = new JSONObject(result);
					String c = json.getString("c");
					// Success opens the password screen through handler message 2 after 100 ms.
					if ("1".equals(c)) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									handler.sendMessage(handler.obtainMessage(
											2, ""));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 100);
					} else {
						// A rejected code also cancels the countdown and re-enables the resend
						// button, so a fresh code can be requested at once.
						String d = json.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d,
								SVProgressHUDMaskType.Clear);
						code_timer.cancel();
						isVrfCodeGetting = false;
						btnReget.setText("重新获取验证码");
						btnReget.setBackgroundResource(R.drawable.splash_button_bg);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Here only the error is shown; the countdown and isVrfCodeGetting stay as they
				// were.
				mSVProgressHUD.showErrorWithStatus("服务器忙，请稍后再试");
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});

	}

	/**
	 * 每秒发送一次计时消息
	 */
	public void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(1));
			}
		}, 1000, 1000);
	}

	/**
	 * 初始化定时器
	 */
	private void initTimer() {
		// Keeps the soft keyboard hidden when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs for 60000 ms in total, ticking every 1000 ms.
		code_timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the remaining time; for example, 59400 ms shows 59
				// followed by the suffix.
				btnReget.setText(String.valueOf(millisUntilFinished / 1000)
						+ "秒后重新获取");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the resend lock is lifted and the button's label and
				// background are restored.
				isVrfCodeGetting = false;
				btnReget.setText("重新获取验证码");
				btnReget.setBackgroundResource(R.drawable.splash_button_bg);
			}
		};
	}
}
