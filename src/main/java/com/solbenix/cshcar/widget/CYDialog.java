package com.solbenix.cshcar.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbenix.cshcar.R;

import java.text.DecimalFormat;

/**
 * 自定义Dialog（单按钮、双按钮、进度条）
 */
public class CYDialog extends DialogFragment implements View.OnClickListener {

	private DecimalFormat df = new DecimalFormat("0.00");

	private TextView tv_title; // 标题
	private TextView tv_subTitle; // 副标题
	private TextView tv_message; // 内容

	private TextView tv_progress;
	private TextView tv_per;
	private TextView tv_max;

	private ProgressBar pb_progress;

	private Button btn_left; // 左边按钮
	private Button btn_center; // 中心按钮
	private Button btn_right; // 右边按钮
	private Button btn_one; // 单独按钮

	private LinearLayout ll_top;
	private LinearLayout ll_content;
	private LinearLayout ll_bottom;

	private String mTitle; // 标题
	private String mSubTitle; // 副标题
	private String mMessage; // 内容

	private String mLeftBtnText; // 左边按钮文字
	private String mRightBtnText; // 右边按钮文字
	private String mOneBtnText; // 单独按钮

	private int mShowType = 0;

	private int mMaxProgress;

	private OnBtnClickListener mLeftBtnClickListener; // 左边按钮点击Listener
	private OnBtnClickListener mRightBtnClickListener; // 右边按钮点击Listener
	private OnBtnClickListener mCenterBtnClickListener; // 中间按钮点击Listener
	private OnBtnClickListener mOneBtnClickListener; // 单独按钮点击Listener

	private int mGravity;

	private int mMessageLeftIconResId = -1;

	public CYDialog() {
		super();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reports the maximum in bytes; the label shows it in megabytes with two decimals, so
			// 5242880 gives "/5.00M". A non-positive max, or no progress layout yet, is ignored
			// and leaves mMaxProgress unchanged.
			case 1:
				int max = msg.arg1;
				if (pb_progress != null && max > 0) {
					pb_progress.setMax(max);
					tv_max.setText("/"
							+ df.format((max * 1.0) / 1024.0 / 1024.0) + "M");
					mMaxProgress = max;
				}
				break;
			// Progress is shown as megabytes plus a whole percent of mMaxProgress; with max
			// 5242880 and progress 2621440 the views read "2.50" and "50%". If no positive max
			// arrived first, the division is by zero and the percent text is not a real number.
			case 2:
				int progress = msg.arg1;
				// Zero or negative progress is dropped, so the bar never steps back to its start
				// through this path.
				if (pb_progress != null && progress > 0) {
					pb_progress.setProgress(progress);
					tv_progress.setText(df.format((progress * 1.0) / 1024.0
							/ 1024.0));
					tv_per.setText(((int) (progress * 1.0 / mMaxProgress * 100))
							+ "%");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 一个按钮Dialog
	 * 
	 * @param title
	 *            标题
	 * @param oneBtnText
	 *            单独按钮文字
	 * @param onOneBtnClickListener
	 *            点击Listener
	 */
	public CYDialog(String title, String oneBtnText,
			OnBtnClickListener onOneBtnClickListener) {
		super();
		mTitle = title;
		mOneBtnText = oneBtnText;
		mOneBtnClickListener = onOneBtnClickListener;
		mShowType = 1;
	}

	/**
	 * 两个按钮Dialog
	 * 
	 * @param message
	 *            内容
	 * @param leftBtnText
	 *            左边按钮
	 * @param onLeftBtnClickListener
	 *            左边按钮事件
	 * @param rightBtnText
	 *            右边按钮
	 * @param onRightBtnClickListener
	 *            右边按钮事件
	 */
	public CYDialog(String message, String leftBtnText,
			OnBtnClickListener onLeftBtnClickListener, String rightBtnText,
			OnBtnClickListener onRightBtnClickListener,
			int messageLeftIconResId) {
		super();
		mMessage = message;
		mLeftBtnText = leftBtnText;
		mLeftBtnClickListener = onLeftBtnClickListener;
		mRightBtnText = rightBtnText;
		mRightBtnClickListener = onRightBtnClickListener;
		mMessageLeftIconResId = messageLeftIconResId;
		mShowType = 2;
	}

	/**
	 * 两个按钮Dialog
	 * 
	 * @param message
	 *            内容
	 * @param leftBtnText
	 *            左边按钮
	 * @param onLeftBtnClickListener
	 *            左边按钮事件
	 * @param rightBtnText
	 *            右边按钮
	 * @param onRightBtnClickListener
	 *            右边按钮事件
	 */
	public CYDialog(String message, String leftBtnText,
			OnBtnClickListener onLeftBtnClickListener, String rightBtnText,
			OnBtnClickListener onRightBtnClickListener) {
		this(message, leftBtnText, onLeftBtnClickListener, rightBtnText,
				onRightBtnClickListener, -1);
	}

	/**
	 * 一个按钮Dialog
	 * 
	 * @param title
	 *            标题
	 * @param subTitle
	 *            副标题
	 * @param message
	 *            内容
	 * @param oneBtnText
	 *            单独按钮文字
	 * @param onOneBtnClickListener
	 *            单独按钮点击事件
	 */
	public CYDialog(String title, String subTitle, String message,
			String oneBtnText, OnBtnClickListener onOneBtnClickListener) {
		super();
		mTitle = title;
		mSubTitle = subTitle;
		mMessage = message;
		mOneBtnText = oneBtnText;
		mOneBtnClickListener = onOneBtnClickListener;
		mShowType = 4;
	}

	/**
	 * 两个按钮Dialog
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param leftBtnText
	 *            左键文本
	 * @param onLeftBtnClickListener
	 *            左键点击事件
	 * @param rightBtnText
	 *            右键文本
	 * @param onRightBtnClickListener
	 *            右键点击事件
	 */
	public CYDialog(String title, String subTitle, String message,
			String leftBtnText, OnBtnClickListener onLeftBtnClickListener,
			String rightBtnText, OnBtnClickListener onRightBtnClickListener) {
		super();
		mTitle = title;
		mSubTitle = subTitle;
		mMessage = message;
		mLeftBtnText = leftBtnText;
		mLeftBtnClickListener = onLeftBtnClickListener;
		mRightBtnText = rightBtnText;
		mRightBtnClickListener = onRightBtnClickListener;
		mShowType = 3;
	}

	/**
	 * 两个按钮Dialog
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param leftBtnText
	 *            左键文本
	 * @param onLeftBtnClickListener
	 *            左键点击事件
	 * @param rightBtnText
	 *            右键文本
	 * @param onRightBtnClickListener
	 *            右键点击事件
	 */
	public CYDialog(String title, String subTitle, String message,
			String leftBtnText, OnBtnClickListener onLeftBtnClickListener,
			String rightBtnText, OnBtnClickListener onRightBtnClickListener,
			int gravity) {
		super();
		mTitle = title;
		mSubTitle = subTitle;
		mMessage = message;
		mLeftBtnText = leftBtnText;
		mLeftBtnClickListener = onLeftBtnClickListener;
		mRightBtnText = rightBtnText;
		mRightBtnClickListener = onRightBtnClickListener;
		mGravity = gravity;
		mShowType = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (rotation, restored process) through the no-argument
		// constructor: its texts and listeners are gone, so it closes instead of showing empty.
		if (mShowType == 0) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_cy_dialog, container,
				false);
		initView(view);
		initEvent();
		// The constructors only store values; views exist only after inflation, so the chosen
		// setters run here. mShowType is set by the constructor used: 1 title, progress and one
		// button; 2 message, icon and two buttons; 3 title, subtitle, message and two buttons; 4
		// the same with one button; 5 like 3 plus message gravity. With the no-argument
		// constructor it is 0, nothing is filled in and onCreate has already dismissed it.
		if (mShowType == 1) { // 一个按钮
			setTitle(mTitle).setProgressBar().setOneBtnText(mOneBtnText);
		} else if (mShowType == 2) { // 两个按钮
			setMessage(mMessage).setLeftBtnText(mLeftBtnText)
					.setRightBtnText(mRightBtnText)
					.setMessageIcon(mMessageLeftIconResId);
		} else if (mShowType == 3) { // 两个按钮共同组成
			setTitle(mTitle).setSubTitle(mSubTitle).setMessage(mMessage)
					.setLeftBtnText(mLeftBtnText).setRightBtnText(mRightBtnText);
		} else if (mShowType == 4) {
			setTitle(mTitle).setSubTitle(mSubTitle).setMessage(mMessage)
					.setOneBtnText(mOneBtnText);
		} else if (mShowType == 5) {
			setTitle(mTitle).setSubTitle(mSubTitle).setMessage(mMessage)
					.setLeftBtnText(mLeftBtnText).setRightBtnText(mRightBtnText)
					.setMessageGravity(mGravity);
		}
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog window gets no title bar and a transparent background, so only the inflated
		// layout is visible. Back closes it, but touching outside does not.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogwWindow = dialog.getWindow();
		dialogwWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// When a fragment with this tag is already added, it is hidden and shown again instead of
		// being added a second time, so repeated calls do not stack copies of the dialog.
		Fragment fragment = manager.findFragmentByTag(tag);
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragment != null && fragment.isAdded()) {
			transaction.hide(fragment).show(fragment)
					.commitAllowingStateLoss();
		} else {
			super.show(manager, tag);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_subTitle = (TextView) view.findViewById(R.id.tv_subTitle);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_center = (Button) view.findViewById(R.id.btn_center);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		btn_one = (Button) view.findViewById(R.id.btn_one);
		ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
	}

	/**
	 * 添加Listener
	 */
	private void initEvent() {
		btn_left.setOnClickListener(this);
		btn_center.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_one.setOnClickListener(this);
	}

	private boolean backOnDismiss = false;

	/**
	 * 设置消息对齐方式
	 * 
	 * @param gravity
	 */
	private void setMessageGravity(int gravity) {
		tv_message.setGravity(gravity);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so every button closes it even when no
		// listener is set.
		this.dismiss();
		switch (v.getId()) {
		case R.id.btn_left:
			if (mLeftBtnClickListener != null) {
				mLeftBtnClickListener.onClick();
			}
			break;
		case R.id.btn_right:
			if (mRightBtnClickListener != null) {
				mRightBtnClickListener.onClick();
			}
			break;
		case R.id.btn_center:
			if (mCenterBtnClickListener != null) {
				mCenterBtnClickListener.onClick();
			}
			break;
		case R.id.btn_one:
			if (mOneBtnClickListener != null) {
				mOneBtnClickListener.onClick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setTitle(String title) {
		// An empty or null title hides only the title view. The top bar is made visible here and
		// never hidden again, and the subtitle setter follows the same rule. The same pattern
		// holds for message, content and bottom bar.
		if (!TextUtils.isEmpty(title)) {
			ll_top.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置副标题
	 * 
	 * @param subTitle
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setSubTitle(String subTitle) {
		if (!TextUtils.isEmpty(subTitle)) {
			ll_top.setVisibility(View.VISIBLE);
			tv_subTitle.setVisibility(View.VISIBLE);
			tv_subTitle.setText(subTitle);
		} else {
			tv_subTitle.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置消息
	 * 
	 * @param message
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			ll_content.setVisibility(View.VISIBLE);
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(message);
		} else {
			tv_message.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置消息图标
	 * 
	 * @param resId
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setMessageIcon(int resId) {
		// A negative id clears the icon; -1 is the default meaning no icon. setCompoundDrawables
		// needs explicit bounds, which are set to the drawable's minimum size.
		if (resId < 0) {
			tv_message.setCompoundDrawables(null, null, null, null);
		} else {
			// getActivity() must be non-null, so this may only be called while the fragment is
			// attached.
			Drawable img = getActivity().getResources().getDrawable(resId);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			tv_message.setCompoundDrawables(img, null, null, null);
		}
		return this;
	}

	/**
	 * 设置进度条view
	 * 
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setProgressBar() {
		return setProgressBar(R.layout.layout_progressbar);
	}

	/**
	 * 设置进度条view
	 * 
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setProgressBar(int resource) {
		// Any view already in the content area is removed, so the progress layout takes the place
		// of the message area and does not sit beside it. The layout must contain pb_progress,
		// tv_per, tv_max and tv_progress, because the handler writes to all four.
		View v = LayoutInflater.from(getActivity()).inflate(resource, null);
		pb_progress = (ProgressBar) v.findViewById(R.id.pb_progress);
		tv_per = (TextView) v.findViewById(R.id.tv_per);
		tv_max = (TextView) v.findViewById(R.id.tv_max);
		tv_progress = (TextView) v.findViewById(R.id.tv_progress);

		if (ll_content.getChildCount() > 0) {
			ll_content.removeAllViews();
		}
		ll_content.setVisibility(View.VISIBLE);
		ll_content.addView(v);
		return this;
	}

	/**
	 * 设置最大值
	 * 
	 * @param max
	 * @return
	 */
	public CYDialog setMax(int max) {
		// Values go through the handler so callers on any thread can report them and the views
		// change on the thread that owns the handler. Messages sent before setProgressBar ran are
		// dropped because pb_progress is still null.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = max;
		handler.sendMessage(msg);
		return this;
	}

	/**
	 * 设置progress
	 * 
	 * @return
	 */
	public CYDialog setProgress(int progress) {
		// Send setMax before the first setProgress, because the percent is computed against the
		// last accepted maximum.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = progress;
		handler.sendMessage(msg);
		return this;
	}

	/**
	 * 设置内容view
	 * 
	 * @param v
	 *            view
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setContentView(View v) {
		// Replaces whatever was in the content area, including the message and progress views.
		if (ll_content.getChildCount() > 0) {
			ll_content.removeAllViews();
		}
		ll_content.setVisibility(View.VISIBLE);
		ll_content.addView(v);
		return this;
	}

	/**
	 * 设置内容view
	 * 
	 * @param v
	 *            view
	 * @param params
	 *            view params
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setContentView(View v, LinearLayout.LayoutParams params) {
		if (ll_content.getChildCount() > 0) {
			ll_content.removeAllViews();
		}
		ll_content.setVisibility(View.VISIBLE);
		ll_content.addView(v, params);
		return this;
	}

	/**
	 * 设置左键文本
	 * 
	 * @param text
	 *            文本
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setLeftBtnText(String text) {
		if (!TextUtils.isEmpty(text)) {
			ll_bottom.setVisibility(View.VISIBLE);
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setText(text);
		} else {
			btn_left.setVisibility(View.GONE);
		}

		return this;

	}

	/**
	 * 设置右键文本
	 * 
	 * @param text
	 *            文本
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setRightBtnText(String text) {
		if (!TextUtils.isEmpty(text)) {
			ll_bottom.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setText(text);
		} else {
			btn_right.setVisibility(View.GONE);
		}

		return this;
	}

	/**
	 * 设置单独按钮文本
	 * 
	 * @param text
	 *            文本
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setOneBtnText(String text) {
		if (!TextUtils.isEmpty(text)) {
			ll_bottom.setVisibility(View.VISIBLE);
			btn_one.setVisibility(View.VISIBLE);
			btn_one.setText(text);
		} else {
			btn_one.setVisibility(View.GONE);
		}

		return this;
	}

	/**
	 * 设置中心按钮文本
	 * 
	 * @param text
	 *            文本
	 * @return An instance of {@link CYDialog}
	 */
	public CYDialog setCenterBtnText(String text) {
		if (!TextUtils.isEmpty(text)) {
			ll_bottom.setVisibility(View.VISIBLE);
			btn_center.setVisibility(View.VISIBLE);
			btn_center.setText(text);
		} else {
			btn_center.setVisibility(View.GONE);
		}
		return this;
	}

	public void setDismissBack(boolean flag) {
		backOnDismiss = flag;
	}

	/**
	 * 按钮点击事件Listener
	 */
	public interface OnBtnClickListener {
		public void onClick();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
