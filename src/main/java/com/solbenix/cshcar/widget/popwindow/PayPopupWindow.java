/*
 * Shows a full-screen popup from the dialog_pay layout, anchored to the bottom centre of the
 * parent's window, with a pay area and a cancel button. The constructor inflates the layout once
 * and registers this object on both views. Each showPopupWindow call wraps that container in a new
 * PopupWindow. A tap on the pay area runs the listener stored by setPay and then dismisses, while
 * cancel only dismisses.
 */
package com.solbenix.cshcar.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solbenix.cshcar.R;

public class PayPopupWindow implements View.OnClickListener{
	private PopupWindow mPopupWindow;
	private RelativeLayout mContainer;
	private Context mContext;
	private RelativeLayout pop_parent;
	private LinearLayout ll_pay;
	private OnClickListener payListener;
	private Button btn_cancle;
	public PayPopupWindow(Context mContext) {
		this.mContext = mContext;
		initView();
		initEvent();
	}
	private void initView() {
		mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_pay, null);
		ll_pay = (LinearLayout) mContainer.findViewById(R.id.ll_pay);
		btn_cancle  = (Button) mContainer.findViewById(R.id.btn_cancle);
	}
	private void initEvent() {
		ll_pay.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}
	public void showPopupWindow(View parent,int grivate) {
		mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		// 点击空白处时候，隐藏掉弹出窗口
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// 设置透明度
		mPopupWindow.getBackground().setAlpha(100);
		// 进出动画
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.update();
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// A nonzero gravity is applied to the container to place its children inside the
				// full-screen window; 0 keeps whatever gravity the layout already has.
				if (grivate != 0) {
					mContainer.setGravity(grivate);
				}
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		}

	}
	public void setPay(OnClickListener listener) {
		this.payListener = listener;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pay:
			// If setPay was never called, a tap on the pay area neither runs anything nor closes
			// the window.
			if (payListener != null) {
				payListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.btn_cancle:
			mPopupWindow.dismiss();
			break;
		}
	}
	/**
	 * Does nothing when the window was never shown or is already closed, so it may be called at
	 * any time.
	 */
	public void dismiss(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
}
