/*
 * Shows a menu of four entries about bidding, quotes, buying and selling cars; each button opens
 * its own activity, and the back text closes the screen. onCreate registers the activity with the
 * application, builds a progress HUD and looks up every view before calling Init. That order
 * matters, because Init needs btnleft and item1 to item4 already bound.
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

public class BSListActivity extends BaseActivity {

	TextView btnleft, tvTitle;
	Button btnRight,item1,item2,item3,item4;
	RelativeLayout nav1, n1,rlitem1,rlitem2,rlitem3,rlitem4;
	ImageView icon_bs_1,icon_bs_2,icon_bs_3,icon_bs_4; 

	/**
	 * Kept so the anonymous click listeners can start activities from this screen and finish it.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslist);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		// The nav bar, rows and icons are looked up, but only btnleft and the four buttons get
		// behaviour here.
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		n1 = (RelativeLayout) findViewById(R.id.n1);
		rlitem1 = (RelativeLayout) findViewById(R.id.rlitem1);
		icon_bs_1 = (ImageView) findViewById(R.id.icon_bs_1);
		item1 = (Button) findViewById(R.id.item1);
		
		rlitem2 = (RelativeLayout) findViewById(R.id.rlitem2);
		icon_bs_2 = (ImageView) findViewById(R.id.icon_bs_2);
		item2 = (Button) findViewById(R.id.item2);
		
		rlitem3 = (RelativeLayout) findViewById(R.id.rlitem3);
		icon_bs_3 = (ImageView) findViewById(R.id.icon_bs_3);
		item3 = (Button) findViewById(R.id.item3);
		
		rlitem4 = (RelativeLayout) findViewById(R.id.rlitem4);
		icon_bs_4 = (ImageView) findViewById(R.id.icon_bs_4);
		item4 = (Button) findViewById(R.id.item4);
		
		Init();
	}

	/**
	 * Only forwards to the superclass; nothing is refreshed when the screen returns.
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
	 * Each call attaches new listeners, replacing the ones set before.
	 */
	public void Init() {
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				self.finish();
			}
		});
		//我的竞价
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyBSActivity.class);
				startActivity(intent);
			}
		});
		//我的报价 
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyBSQuoteActivity.class);
				startActivity(intent);
			}
		});
		//我的买车
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyBSBuyActivity.class);
				startActivity(intent);
			}
		});
		//我的卖车
		item4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyBSSellActivity.class);
				startActivity(intent);
			}
		});
	}
}
