/*
 * Base for fragments that build their screen through a layout id plus init, initView and initEvent
 * hooks. onCreate records the class name, host activity and resources. onCreateView inflates
 * getMainLyaoutId into contentView, then calls init with the host activity's intent, then
 * initView, then initEvent, so subclasses find views before wiring listeners. It also offers typed
 * view lookup, visibility helpers, empty display hooks for subclasses to override, and a static
 * retry listener.
 */
package com.solbenix.cshcar.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbenix.cshcar.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * UI基类
 * 
 */
public abstract class UIBaseFragment extends BaseFragment {

	protected View contentView;
	/**
	 * Static, so it points at whichever fragment most recently created its view; a retry goes to
	 * that fragment only.
	 */
	public static OnRetryListener retryListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		mContext = getActivity();
		mResources = getResources();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Not attached to container, because the returned view is added by the fragment framework.
		contentView = inflater.inflate(getMainLyaoutId(), container, false);
		init(getActivity().getIntent());
		initView();
		// Replaced on every onCreateView, which redirects retries to this instance's onRetryClick.
		retryListener = new UIBaseFragment.OnRetryListener() {
            @Override public void onRetryClick() {
                UIBaseFragment.this.onRetryClick();
            }
        };
		initEvent();
		return contentView;
	}
	
	protected void onRetryClick() {

    }

	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int id) {

		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the caller assigns it.
		return (T) contentView.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(View parentView, int id) {

		return (T) parentView.findViewById(id);
	}

	/** 显示对应的视图 */
	protected void showFragmentView() {
		if (contentView.getVisibility() != View.VISIBLE) {
			contentView.setVisibility(View.VISIBLE);
		}
	}


	/** 隐藏对应的视图 */
	protected void hideFragmentView() {
		if (contentView.getVisibility() != View.GONE) {
			contentView.setVisibility(View.GONE);
		}
	}


	/** 显示进度条视图 */
	protected void showLoadView() {


	}

	/** 显示内容视图 */
	protected void showContentView() {


	}

	/** 隐藏内容视图 */
	protected void hideContentView() {


	}

	/** 显示没有数据视图 */
	protected void showDefView() {

	}

	/** 隐藏没有数据视图 */
	protected void hideDefView() {

	}

	/** 显示对话框 **/
	protected void showDialog(String message) {
	}

	/** 关闭对话框 **/
	protected void dismissDialog() {
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public interface OnRetryListener {
		void onRetryClick();
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
