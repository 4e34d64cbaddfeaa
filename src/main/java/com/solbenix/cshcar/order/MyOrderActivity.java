/*
 * Shows a menu of three order categories, where each row opens its own order-list activity, plus a
 * back control that closes the screen. onCreate registers the activity with SysApplication and
 * creates the progress HUD. It then calls initView before initEvent, because initEvent attaches
 * listeners to the views that initView looks up; reversing the order would leave those fields
 * null.
 */
package com.solbenix.cshcar.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.MySSOrderActivity;
import com.solbenix.cshcar.PMyOrderActivity;
import com.solbenix.cshcar.PMySellOrderActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;

public class MyOrderActivity extends BaseActivity {
	
	TextView btnleft, tvTitle;
	Button btnRight;
	boolean isFirst = true;
	SVProgressHUD mSVProgressHUD;
	Activity self;
	RelativeLayout rl_discount_order,rl_auktion_order,rl_pt_order;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_order);
				
		SysApplication.getInstance().addActivity(this);
		// self keeps this activity so the anonymous listeners below can use it as the Intent
		// context and call finish on it.
		self = this;
		mSVProgressHUD = initHUD(MyOrderActivity.this.self);
		initView();
		initEvent();
		
	}
	private void initView() {

		// Each lookup casts to the widget type the layout must declare for that id; a different
		// type throws ClassCastException in onCreate.
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		// 特惠四S订单,拍卖订单，pt订单
		rl_discount_order = (RelativeLayout) findViewById(R.id.rl_discount_order);
		rl_auktion_order = (RelativeLayout) findViewById(R.id.rl_auktion_order);
		rl_pt_order = (RelativeLayout) findViewById(R.id.rl_pt_order);
		
		
	}
	
	private void initEvent() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this screen is closed, and control returns to whatever activity started it.
				self.finish();
			}
		});
		
		//特惠四S订单
		rl_discount_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row starts its target on top of this one without finishing it, so going
				// back returns to this menu.
				Intent Intent = new Intent(self, MySSOrderActivity.class);
				startActivity(Intent);
			}
		});
		
		//拍卖订单
		rl_auktion_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent Intent = new Intent(self, PMyOrderActivity.class);
				startActivity(Intent);
			}
		});
		
		//PT订单
		rl_pt_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent Intent = new Intent(self, PMySellOrderActivity.class);
				startActivity(Intent);
			}
		});
		
	}
	
}
