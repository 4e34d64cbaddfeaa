/*
 * Shows the wallet's options screen and opens the matching screen for each tapped item. onCreate
 * binds the views, then Init wires the navigation buttons and the three items. After that, the
 * user's account from the inherited g_user is shown in tv_phone when g_user is set. No request is
 * sent from this screen; item3 only copies a fixed string to the clipboard.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;

import org.json.JSONException;

public class WalletInActivity extends BaseActivity {

	RelativeLayout nav1, rl1, item1, item2;
	LinearLayout item3;
	TextView tvTitle, btnleft;
	Button btnRight;

	TextView tv_title, tv_title2, tv_title3, tv_phone;
	ImageView iv_icon, iv_icon2, iv_icon3;

	Activity self;
	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_in);

		// 讲当前activity加入到数组
		SysApplication.getInstance().addActivity(this);

		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);

		item1 = (RelativeLayout) findViewById(R.id.item1);
		iv_icon2 = (ImageView) findViewById(R.id.iv_icon2);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);

		item2 = (RelativeLayout) findViewById(R.id.item2);
		iv_icon3 = (ImageView) findViewById(R.id.iv_icon3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);

		item3 = (LinearLayout) findViewById(R.id.item3);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		Init();

		// This runs after Init, so the listeners are in place even when g_user is null or lacks
		// userAccount. In those cases tv_phone keeps its layout text.
		if (g_user != null) {
			try {
				tv_phone.setText(g_user.getString("userAccount").toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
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

	public void Init() {

		// Back only finishes the screen and returns no result to the caller.
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WalletListActivity.class);
				// "dt" is put as a String extra, so the receiving screen must read it with
				// getStringExtra, not an int getter.
				intent.putExtra("dt", "2");
				startActivity(intent);
			}
		});

		// item1 and item2 start their screens with no extras.
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WalletAlipayActivity.class);
				startActivity(intent);
			}
		});

		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WalletUploadActivity.class);
				startActivity(intent);
			}
		});

		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copied value is a fixed literal, not read from the user or the server. The
				// success message is shown right after copyToclipboard returns.
				String text="6200000000000000000";
				copyToclipboard(text, self);
				mSVProgressHUD.showSuccessWithStatus("已复制账号");
			}
		});

	}
}
