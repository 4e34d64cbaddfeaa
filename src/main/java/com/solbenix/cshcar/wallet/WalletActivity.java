/*
 * Wallet home screen: shows the user's available and frozen amounts and opens the recharge,
 * withdrawal, bound-card, payment-password, about-page and record-list screens. onCreate binds the
 * views and calls Init, which only attaches listeners. The figures are loaded by wallet(), which
 * runs on every onResume and on each pull-to-refresh, so coming back from a child screen re-reads
 * the server values. wallet() posts the user ID, app version and a token hash, then stores the
 * parsed data in the inherited g_wallet. A 401 reply sends the user back to login and drops the
 * saved session.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity{

	/**
	 * Holds this activity so the anonymous listeners and the HTTP callback can use it as a
	 * Context.
	 */
	Activity self;
	RelativeLayout nav1;
	TextView btnleft,tvTitle;
	Button btnRight;
	PullToRefreshScrollView pull_refresh_scrollview;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout n1,n2,nlr;
	View line42,line43,line44,line45;
	ImageView iv1,iv2;
	Button btnFreeze;
	TextView tvBalance,tvFreeze;
	RelativeLayout rl_recharge,rl_withdraw,rl_binding_card,rl_payment_password,rl_about_purse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		n1 = (RelativeLayout) findViewById(R.id.n1);
		line42 = findViewById(R.id.line42);
		n2 = (RelativeLayout) findViewById(R.id.n2);
		iv1 = (ImageView) findViewById(R.id.iv1);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		iv2 = (ImageView) findViewById(R.id.iv2);
		tvFreeze = (TextView) findViewById(R.id.tvFreeze);
		btnFreeze = (Button)findViewById(R.id.btnFreeze);
		line43 = findViewById(R.id.line43);
		line44 = findViewById(R.id.line44);
		line45 = findViewById(R.id.line45);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		rl_withdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
		rl_binding_card = (RelativeLayout) findViewById(R.id.rl_binding_card);
		rl_payment_password = (RelativeLayout) findViewById(R.id.rl_payment_password);
		rl_about_purse = (RelativeLayout) findViewById(R.id.rl_about_purse);
		Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// payCancel is reset on every return to the screen, as Init also does at creation.
		payCancel = false;
		// Any exception thrown before the request is sent, such as while reading g_user, is only
		// printed, so the screen keeps its previous figures.
		try {
			wallet();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void Init(){
		payCancel = false;
		Point pSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(pSize);
		int w = pSize.x;
		int bw = w / 3;

		// Opens the record list with dt "3"; the freeze button below passes "4", the same codes
		// WalletAdapter renders as consumption and freeze entries.
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WalletListActivity.class);
				intent.putExtra("dt", "3");
				startActivity(intent);
			}
		});
		// Only pulling down from the top is enabled, and each pull re-runs wallet().
		pull_refresh_scrollview.setMode(Mode.PULL_FROM_START);
		pull_refresh_scrollview
		.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				try {
					wallet();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		btnleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});
		btnFreeze.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WalletListActivity.class);
				intent.putExtra("dt", "4");
				startActivity(intent);
			}
		});

		rl_withdraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WalletOutActivity.class);
				startActivity(intent);

			}
		});

		rl_recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WalletInActivity.class);
				startActivity(intent);
			}
		});
		rl_binding_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WalletCardActivity.class);
				startActivity(intent);
			}
		});
		rl_about_purse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WebActivity.class);
				intent.putExtra("TITLE", "关于钱包");
				intent.putExtra("URL", "http://agreement.wallet-service.example/agreement/wallet_agreement.html");
				startActivity(intent);
			}
		});
		rl_payment_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,WalletSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	//获取钱包信息
	public void wallet() throws Exception {
		String version= AppUtils.getVersionName(self);
		// mcode is the MD5 of the text "userid=<id>&token=<token>", so the hash input must keep
		// this exact form, lowercase key included, even though the posted parameter is named
		// userID.
		String mcode=MD5.getMD5("userid="+g_user.getString("userID")+"&token="+g_user.getString("token"));
		// false keeps the library's default socket factory; 80 and 443 are the ports it registers
		// for http and https.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", mcode);
		client.post("https://api.wallet-service.example:7777/csi/money/getWallet.shtml",
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {}
			@Override
			public void onRetry(int retryNo) {}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body is decoded with the platform default charset.
					String cstr = new String(responseBody);
					JSONObject result = new JSONObject(cstr);
					String c = result.getString("c");
					// c is the status code: "1" means success, "401" a rejected session, and
					// anything else an error whose text is in d.
					if ("1".equals(c)) {
						mSVProgressHUD.dismiss();
						// data arrives as a JSON string, so it is parsed a second time; if it is
						// missing, getString throws and control lands in the catch below.
						JSONObject da = new JSONObject(result.getString("data"));
						// Kept in the inherited g_wallet as the latest wallet snapshot.
						g_wallet = da;
						// Available and frozen amounts are both formatted by DecFormat2 and
						// suffixed with 元 (yuan).
						tvBalance.setText(DecFormat2(da.getString("available")) + "元");
						tvFreeze.setText(DecFormat2(da.getString("freeze")) + "元");
						pull_refresh_scrollview.onRefreshComplete();
					} else {
						String d = result.get("d").toString();
						// On 401 the login screen is started first, then the saved User.Config
						// file is deleted, g_user is cleared and the tracked activities are
						// popped.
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
					// A malformed body or a missing field only hides the HUD; no message is shown.
					mSVProgressHUD.dismiss();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a transport or HTTP error the HUD is hidden and the pull-to-refresh spinner
				// is stopped, so the gesture can be repeated.
				mSVProgressHUD.dismiss();
				pull_refresh_scrollview.onRefreshComplete();
			}
		});
	}



}
