/*
 * Shows a full-screen share sheet from the dialog_share layout at the bottom centre of the
 * parent's window, with seven share icons and a cancel button. The constructor inflates the layout
 * once, looks up each view and registers this object as their click listener. showPopupWindow
 * wraps that container in a new PopupWindow on every call. Callers supply one handler per target
 * through the set methods. onClick routes each icon by view id to its handler and then dismisses
 * the window.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solbenix.cshcar.R;

public class SharePopupWindow implements View.OnClickListener{
	private PopupWindow mPopupWindow;
	private RelativeLayout mContainer;
	private ImageView iv_sms;
	private ImageView iv_qq_friends;
	private ImageView iv_qq_qzone;
	private ImageView iv_wxfriend;
	private ImageView iv_wxcircle;
	private ImageView iv_sina;
	private ImageView iv_copylink;
	private Button btn_cancle;
	private Context mContext;
	private RelativeLayout pop_parent;

	/**
	 * Each handler stays null until its setter is called, and a null handler leaves its icon
	 * inert.
	 */
	private OnClickListener smsListener;
	private OnClickListener qqFriendsListener;
	private OnClickListener qqQzoneListener;
	private OnClickListener wxFriendListener;
	private OnClickListener wxcircleListener;
	private OnClickListener sinaListener;
	private OnClickListener wxLinkListener;
	private OnClickListener copyLinkListener;
	public SharePopupWindow(Context mContext) {
		this.mContext = mContext;
		initView();
		initEvent();
	}
	private void initView() {
		mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_share, null);
		iv_sms = (ImageView) mContainer.findViewById(R.id.iv_sms);
		iv_qq_friends = (ImageView) mContainer.findViewById(R.id.iv_qq_friends);
		iv_qq_qzone = (ImageView) mContainer.findViewById(R.id.iv_qq_qzone);
		iv_wxfriend = (ImageView) mContainer.findViewById(R.id.iv_wxfriend);
		iv_wxcircle =  (ImageView) mContainer.findViewById(R.id.iv_wxcircle);
		iv_sina =  (ImageView) mContainer.findViewById(R.id.iv_sina);
		iv_copylink =  (ImageView) mContainer.findViewById(R.id.iv_copylink);

		// btn_cancle is the only one of these views that is not an ImageView; all eight are looked
		// up in the same inflated container.
		btn_cancle  = (Button) mContainer.findViewById(R.id.btn_cancle);
	}
	private void initEvent() {
		iv_sms.setOnClickListener(this);
		iv_qq_friends.setOnClickListener(this);
		iv_qq_qzone.setOnClickListener(this);
		iv_wxfriend.setOnClickListener(this);
		iv_wxcircle.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		iv_copylink.setOnClickListener(this);

		btn_cancle.setOnClickListener(this);
	}
	/**
	 * @param parent
	 *        弹窗依附的视图
	 * @param grivate
	 *        内容的对齐方式，为 0 时不修改
	 */
	public void showPopupWindow(View parent,int grivate) {
		// A fresh PopupWindow is built on each call, so mPopupWindow refers to the latest one and
		// onClick dismisses only that one.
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
				// Gravity 0 leaves the layout's own gravity in place; any other value, such as
				// Gravity.CENTER, repositions the content within the full-screen container.
				if (grivate != 0) {
					mContainer.setGravity(grivate);
				}
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}

	}
	public void setSms(OnClickListener listener) {
		this.smsListener = listener;
	}
	public void setQQFriends(OnClickListener listener) {
		this.qqFriendsListener = listener;
	}
	
	public void setQQQzone(OnClickListener listener) {
		this.qqQzoneListener = listener;
	}
	public void setWxCircle(OnClickListener listener) {
		this.wxcircleListener = listener;
	}
	public void setWxLink(OnClickListener listener) {
		this.wxLinkListener = listener;
	}
	public void setSina(OnClickListener listener) {
		this.sinaListener = listener;
	}
	public void setWxFriend(OnClickListener listener) {
		this.wxFriendListener = listener;
	}
	/**
	 * Stores the handler for the iv_copylink icon.
	 */
	public void setCopyLine(OnClickListener listener) {
		this.copyLinkListener = listener;
	}

	/**
	 * Every branch dismisses through mPopupWindow, which is assigned only in showPopupWindow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			// Cancel closes the sheet without calling any handler.
			mPopupWindow.dismiss();
			break;
		case R.id.iv_sms:
			if(smsListener!=null){
				// The handler runs before the dismiss, so it receives the tapped icon view while
				// the sheet is still open.
				smsListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_qq_friends:
			if(qqFriendsListener!=null){
				qqFriendsListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_qq_qzone:
			if(qqQzoneListener!=null){
				qqQzoneListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_wxfriend:
			if(wxFriendListener!=null){
				wxFriendListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_wxcircle:
			if(wxcircleListener!=null){
				wxcircleListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_sina:
			if(sinaListener!=null){
				sinaListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_copylink:
			if(copyLinkListener!=null){
				copyLinkListener.onClick(v);
				mPopupWindow.dismiss();
			}
			break;
		}
	}
}
