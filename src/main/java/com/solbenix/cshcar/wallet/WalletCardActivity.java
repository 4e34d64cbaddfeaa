/*
 * Shows the user's saved payout account and opens the screens that set one. onCreate binds the
 * views, then Init wires the buttons and reads the inherited g_wallet object once to choose which
 * of the n1, n2 and n3 panels is visible and to fill its text. Init runs only from onCreate, so
 * the panels are not rebuilt when the user returns here; onResume closes this screen instead when
 * payCancel is true.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;

import org.json.JSONException;

public class WalletCardActivity extends BaseActivity {

	RelativeLayout nav1, n1, n2, n3;
	TextView tvTitle, btnleft;
	Button btnRight, item3, item4;
	ImageButton item1, item2;
	TextView tv1;

	Activity self;
	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_card);

		// 讲当前activity加入到数组
		SysApplication.getInstance().addActivity(this);

		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		item1 = (ImageButton) findViewById(R.id.item1);
		item2 = (ImageButton) findViewById(R.id.item2);
		tv1 = (TextView) findViewById(R.id.tv1);
		n2 = (RelativeLayout) findViewById(R.id.n2);
		item3 = (Button) findViewById(R.id.item3);
		n3 = (RelativeLayout) findViewById(R.id.n3);
		item4 = (Button) findViewById(R.id.item4);

		Init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The card-entry screens assign payCancel = true when the server accepts a submission.
		if (payCancel) {
			this.self.finish();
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
				Intent intent = new Intent(self, WalletCardBankActivity.class);
				startActivity(intent);
			}
		});

		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, WalletCardAlipayActivity.class);
				startActivity(intent);
			}
		});

		// getString throws JSONException when a key is missing. Any panel changes made before the
		// throw stay, and the remaining steps are skipped.
		try {
			if (g_wallet != null) {
				String bankCard = g_wallet.getString("bankCard");
				String Alipay = g_wallet.getString("Alipay");
				// A value of "0" is treated like an empty one and leaves the panels as the layout
				// set them. The bank screen stores the value colon-separated, so
				// "BankA:6222:Main:Name" splits to t[0]="BankA", t[1]="6222", t[2]="Main" and
				// shows "BankA Main" above "6222".
				if (!"".equals(bankCard) && !bankCard.equals("0")) {
					n2.setVisibility(View.VISIBLE);
					n3.setVisibility(View.GONE);
					n1.setVisibility(View.GONE);
					String[] t = bankCard.split(":");
					item3.setText(t[0] + " " + t[2] + "\n" + t[1]);
				}
				// This check runs after the bank card, so when both values are set the Alipay
				// panel wins: n2 is hidden again and n3 is shown. A value of "acct:user" shows
				// "acct" above "user".
				if (!"".equals(Alipay)) {
					n2.setVisibility(View.GONE);
					n3.setVisibility(View.VISIBLE);
					n1.setVisibility(View.GONE);
					String[] t = Alipay.split(":");
					item4.setText(t[0] + "\n" + t[1]);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

}
