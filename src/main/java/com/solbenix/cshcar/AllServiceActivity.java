/*
 * Shows the service menu: each button opens one feature screen, and the back text closes this
 * screen. Special sale and logistics open for anyone. Car sales, car find, financial and player
 * help first pass the login gate and then the real-name gate of BaseActivity. A guest is sent to
 * login and an unverified user gets the verification alert instead of the screen.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.bs.BSAddActivity;
import com.solbenix.cshcar.cs.CSAddActivity;
import com.solbenix.cshcar.financial.MyAdvancesActivity;
import com.solbenix.cshcar.logistics.LogisticsQueryActivity;
import com.solbenix.cshcar.ss.SSCarActivity;

/**
 * 全部服务: the services of the home page, each opening the same screen as its home tile, behind
 * the same checks.
 */
public class AllServiceActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners below can reach the activity, since this inside them is the
	 * listener.
	 */
	Activity self;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btn_tmh, btn_car_sales, btn_car_find, btn_logistics, btn_financial, btn_play_raiders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_service);
		SysApplication.getInstance().addActivity(this);
		self = this;

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btn_tmh = (Button) findViewById(R.id.btn_tmh);
		btn_car_sales = (Button) findViewById(R.id.btn_car_sales);
		btn_car_find = (Button) findViewById(R.id.btn_car_find);
		btn_logistics = (Button) findViewById(R.id.btn_logistics);
		btn_financial = (Button) findViewById(R.id.btn_financial);
		btn_play_raiders = (Button) findViewById(R.id.btn_play_raiders);

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		// 特卖会
		btn_tmh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No gate here, so a guest reaches the special sale directly.
				startActivity(new Intent(self, SSCarActivity.class));
			}
		});
		// 车销售
		btn_car_sales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order matters: with && a guest is sent to the login screen by checkAuthorize
				// and checkAuthStatus never runs, so no verification alert is stacked on top of
				// it. A logged-in user whose authStatus is not "1" sees the alert and stays on
				// this menu.
				if (checkAuthorize(self) && checkAuthStatus(self)) {
					startActivity(new Intent(self, CSAddActivity.class));
				}
			}
		});
		// 车发现
		btn_car_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAuthorize(self) && checkAuthStatus(self)) {
					startActivity(new Intent(self, BSAddActivity.class));
				}
			}
		});
		// 物流互助
		btn_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens without any gate, like the special sale.
				startActivity(new Intent(self, LogisticsQueryActivity.class));
			}
		});
		// 车金融互助
		btn_financial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAuthorize(self) && checkAuthStatus(self)) {
					startActivity(new Intent(self, MyAdvancesActivity.class));
				}
			}
		});
		// 车玩家互助
		btn_play_raiders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAuthorize(self) && checkAuthStatus(self)) {
					startActivity(new Intent(self, RaidersActivity.class));
				}
			}
		});
	}
}
