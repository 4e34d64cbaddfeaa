/*
 * Shows a menu of six management entries: order management, bidding management, sales orders, two
 * of the user's own listings and quotes. Each button starts its own activity, and the back text
 * closes the screen. onCreate registers the activity with the application, builds a progress HUD
 * and binds the views before calling Init. Init needs btnleft and item1 to item6 already found.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;

public class CSFCListActivity extends BaseActivity {

	TextView btnleft, tvTitle;
	Button btnRight,item1,item2,item3,item4,item5,item6;
	RelativeLayout nav1, n1,rlitem1,rlitem2,rlitem3,rlitem4,
				   rlitem5,rlitem6;
	ImageView self_icon_button_1,self_icon_button_2,self_icon_button_3,
			  self_icon_button_4,icon_csfc_3,icon_csfc_4;

	/**
	 * Lets the anonymous listeners use this activity as the Context for new intents and finish it.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csfclist);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		// The nav bar, rows and icons are bound, but only the back text and the six buttons act in
		// this class.
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		n1 = (RelativeLayout) findViewById(R.id.n1);
		
		
		rlitem1 = (RelativeLayout) findViewById(R.id.rlitem1);
		self_icon_button_1 = (ImageView) findViewById(R.id.self_icon_button_1);
		item1 = (Button) findViewById(R.id.item1);
		
		rlitem2 = (RelativeLayout) findViewById(R.id.rlitem2);
		self_icon_button_2 = (ImageView) findViewById(R.id.self_icon_button_2);
		item2 = (Button) findViewById(R.id.item2);
		
		rlitem3 = (RelativeLayout) findViewById(R.id.rlitem3);
		self_icon_button_3 = (ImageView) findViewById(R.id.self_icon_button_3);
		item3 = (Button) findViewById(R.id.item3);
		
		rlitem4 = (RelativeLayout) findViewById(R.id.rlitem4);
		self_icon_button_4 = (ImageView) findViewById(R.id.self_icon_button_4);
		item4 = (Button) findViewById(R.id.item4);
		
		// The fifth and sixth rows use icons named icon_csfc_3 and icon_csfc_4, unlike the
		// self_icon_button names of the first four.
		rlitem5 = (RelativeLayout) findViewById(R.id.rlitem5);
		icon_csfc_3 = (ImageView) findViewById(R.id.icon_csfc_3);
		item5 = (Button) findViewById(R.id.item5);
		
		rlitem6 = (RelativeLayout) findViewById(R.id.rlitem6);
		icon_csfc_4 = (ImageView) findViewById(R.id.icon_csfc_4);
		item6 = (Button) findViewById(R.id.item6);
		
		Init();
	}

	/**
	 * Both lifecycle overrides only call the superclass; the menu holds no state to save or
	 * reload.
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Sets one click listener per button; calling it again replaces them.
	 */
	public void Init() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				self.finish();
			}
		});
		//城商管理
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MySSOrderActivity.class);
				startActivity(intent);
			}
		});
		//竞价管理
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, PMyOrderActivity.class);
				startActivity(intent);
			}
		});
		//城商销售
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, PMySellOrderActivity.class);
				startActivity(intent);
			}
		});
		//我的城树
		item4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyCSActivity.class);
				startActivity(intent);
			}
		});
		//我的服厂 
		item5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyFCActivity.class);
				startActivity(intent);
			}
		});
		//我的报价 
		item6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyCSQuoteActivity.class);
				startActivity(intent);
			}
		});
	}
}
