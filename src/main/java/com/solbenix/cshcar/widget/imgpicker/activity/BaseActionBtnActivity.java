/*
 * Abstract activity base that wraps a subclass's content layout in a title bar with left, title
 * and right-button views. onCreate sets the shared layout and then calls initView, initParam,
 * initData and initEvent in that order, so overrides that touch the title fields must call super
 * first. Unlike BaseActionActivity, it has no initFeature hook, does not initialize the image
 * loader, and types the right button as a TextView.
 */
package com.solbenix.cshcar.widget.imgpicker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbenix.cshcar.R;

/**
 * 
 * 无菜单栏 ActionBar 带按钮
 *
 */
public abstract class BaseActionBtnActivity extends FragmentActivity {

	protected TextView tvTitle;
	protected TextView tvLeft;

	protected TextView btnOpt;
	private LinearLayout llMain;
	
	private View mMainView;
	protected View titleBar;
	protected Animation alphaInAnimation,alphaOutAnimation;
	public abstract int getMainLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_action_btn);
		initView();
		initParam();
		initData();
		initEvent();
	}
	
	public void initView() {
		titleBar = findViewById(R.id.title_bar);
		tvLeft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnOpt = (TextView) findViewById(R.id.btn_right);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		// Inflated without a parent, so the MATCH_PARENT params passed to addView decide its size.
		mMainView = LayoutInflater.from(this).inflate(getMainLayout(), null);
		llMain.addView(mMainView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		btnOpt.setVisibility(View.VISIBLE);
	}
	
	public void initParam(){
		
	}
	
	public void initData(){
		// tvTitle starts as the activity's title; setPageTitle can replace it later.
		tvTitle.setText(getTitle().toString());
		alphaInAnimation = new AlphaAnimation(0.5F, 1.0F);
		alphaInAnimation.setDuration(500);
		alphaOutAnimation = new AlphaAnimation(1.0F, 0.5F);
		alphaOutAnimation.setDuration(500);
	}
	public void initEvent(){
		
	}
	/**
	 * 获取页面标题
	 * 
	 * @return
	 */
	public String getPageTitle() {

		return tvTitle.getText().toString();
	}

	/**
	 * 设置页面标题
	 * 
	 * @param strTitle
	 */
	public void setPageTitle(String strTitle) {

		tvTitle.setText(strTitle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showToast(String msg){
		
	}
	
}
