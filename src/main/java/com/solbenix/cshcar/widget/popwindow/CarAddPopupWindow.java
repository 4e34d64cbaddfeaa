/*
 * Shows a full-screen popup holding two text buttons, btnFC and btnBS, from the dialog_car_add
 * layout, dropped below an anchor view. The constructor inflates the layout once and wires both
 * buttons to this object. showPopupWindow then wraps that same container in a new PopupWindow on
 * every call. A click on either button goes to the listener stored by setWxCircle or setWxLink,
 * and the window is then dismissed.
 */
package com.solbenix.cshcar.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.R;

/**
 * 弹出新增车辆选择框
 * 
 */
public class CarAddPopupWindow implements View.OnClickListener{
	private PopupWindow mPopupWindow;
	private RelativeLayout mContainer;

	private Context mContext;
	private RelativeLayout pop_parent;
	private TextView tv_fc;
	private TextView tv_bc;


	private View.OnClickListener fcListener;
	private View.OnClickListener bcListener;
	
	public CarAddPopupWindow(Context mContext) {
		this.mContext = mContext;
		initView();
		initEvent();
	}
	private void initView() {
		mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_car_add, null);
		tv_fc = (TextView) mContainer.findViewById(R.id.btnFC);
		tv_bc = (TextView) mContainer.findViewById(R.id.btnBS);
	}
	private void initEvent() {
		tv_fc.setOnClickListener(this);
		tv_bc.setOnClickListener(this);
	}
	public void showPopupWindow(View parent) {
		// 点击弹框内容区域以外时关闭弹窗
				mContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						LinearLayout llpop = (LinearLayout) mContainer.findViewById(R.id.llpop);
						int height = llpop.getTop();
						int y = (int) event.getY();
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (y < height || y > llpop.getBottom()) {

								mPopupWindow.dismiss();
							}
						}
						return true;
					}
				});

		mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		// 点击空白处时候，隐藏掉弹出窗口
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// 设置透明度
		mPopupWindow.getBackground().setAlpha(100);

		// 进出动画
		mPopupWindow.setAnimationStyle(R.style.AppBaseTheme);

		mPopupWindow.update();
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {

				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				// 计算水平坐标值
				int xpos = wm.getDefaultDisplay().getWidth() / 2
						- mPopupWindow.getWidth() / 2;

				mPopupWindow.showAsDropDown(parent,xpos,0);

			}
		}
	}
	public void setWxCircle(View.OnClickListener listener) {
		this.fcListener = listener;
	}

	public void setWxLink(View.OnClickListener listener) {
		this.bcListener = listener;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFC:
			// With no listener set, the tap does nothing and the window stays open.
			if (fcListener != null) {
				fcListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.btnBS:

			if (bcListener != null) {
				bcListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		}
	}
}
