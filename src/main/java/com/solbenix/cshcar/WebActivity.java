package com.solbenix.cshcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the page of the extra "URL" under a title bar with the extra "TITLE".
 */
public class WebActivity extends BaseActivity {

	Activity self;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Registers this screen with SysApplication, like the other screens.
		SysApplication.getInstance().addActivity(this);
		self = this;

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.webView);

		// A missing TITLE extra gives null, which leaves the title bar empty.
		tvTitle.setText(getIntent().getStringExtra("TITLE"));

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen directly; the page's own history is not stepped back first.
				self.finish();
			}
		});

		// Links on the page open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Loaded after the client is set, so redirects of the first load already stay inside this
		// view.
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
