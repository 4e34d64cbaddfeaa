/*
 * Shows one message: onCreate reads the string extras title, createDate and dec from the starting
 * Intent into three text views, registers the screen with SysApplication and makes the back button
 * close it.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 消息详情: the title, date and text of one message from NewsActivity.
 */
public class NewsDetailActivity extends BaseActivity {

	Activity self;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	TextView tv_title;
	TextView tv_date;
	TextView tv_dec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		// Before adding this screen, addActivity also drops any entries that are already finishing
		// or destroyed.
		SysApplication.getInstance().addActivity(this);
		// Kept so the click listener below can reach the activity, since this inside the listener
		// means the listener.
		self = this;

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_dec = (TextView) findViewById(R.id.tv_dec);

		Intent iData = getIntent();
		tv_title.setText(iData.getStringExtra("title"));
		tv_date.setText(iData.getStringExtra("createDate"));
		tv_dec.setText(iData.getStringExtra("dec"));

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
	}
}
