/*
 * Abstract activity base that places a subclass's content layout inside a shared title-bar screen.
 * onCreate runs initFeature, sets the shared layout, and then calls initView, initParam, initData
 * and initEvent in that order. Subclasses override these hooks and call super wherever they use
 * the title-bar fields. initView finds the title views, inflates getMainLayout() into the llMain
 * container at full size and initializes the universal image loader. initData copies the activity
 * title into tvTitle and builds two half-second fade animations for subclasses to use.
 */
package com.solbenix.cshcar.widget.imgpicker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 
 * 无菜单栏 ActionBar改变实现标题栏的基类
 *
 */
public abstract class BaseActionActivity extends FragmentActivity {

	protected TextView tvTitle;
	protected TextView tvLeft;
	protected RelativeLayout titleBar;
	protected Button btnOpt;
	private LinearLayout llMain;
	
	private View mMainView;
	protected Animation alphaInAnimation,alphaOutAnimation;
	
	public abstract int getMainLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, which is the point where an activity can still request
		// window features.
		initFeature();
		setContentView(R.layout.activity_base_action);
		initView();
		initParam();
		initData();
		initEvent();
	}
	
	public void initFeature(){
	}
	
	public void initView(){
		titleBar = (RelativeLayout) findViewById(R.id.title_Bar);
		tvLeft=(TextView) findViewById(R.id.tvLeft);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		btnOpt=(Button) findViewById(R.id.btnOpt);
    	btnOpt.setVisibility(View.VISIBLE);
		llMain=(LinearLayout) findViewById(R.id.llMain);
		// Inflated with no parent, so the root view's own layout params are dropped in favour of
		// the MATCH_PARENT params added on the next line.
		mMainView=LayoutInflater.from(this).inflate(getMainLayout(), null);
        llMain.addView(mMainView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getBaseContext()));
	}
	
	public void initParam(){
		
	}
	
	public void initData(){
		// Needs initView to have run first, because tvTitle is null until then.
		tvTitle.setText(getTitle().toString());
		// Fades between half and full opacity; neither animation is started here.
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
	
}
