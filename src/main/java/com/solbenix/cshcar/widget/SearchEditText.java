/*
 * Swaps the right compound drawable between the clear icon and the drawable the layout set there.
 * Text changes and focus changes both decide the icon from focus and length. A tap released over
 * the icon clears the text, and the watcher then hides the icon again.
 */
package com.solbenix.cshcar.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空内容
 */
public class SearchEditText extends EditText {

	private Drawable mClearDrawable;
	/** The right drawable from the layout, shown while the clear icon is hidden. */
	private Drawable mRightDrawable;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Read once at construction, so a right drawable set later is not restored when the icon
		// hides. Index 2 is the right side, in the order left, top, right, bottom.
		mRightDrawable = getCompoundDrawables()[2];
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = getLineHeight();
		// setCompoundDrawables uses each drawable's own bounds, so without this the clear icon
		// would have no size; it is sized to one line of text.
		mClearDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The focus check keeps the icon hidden when code sets the text while the field is
				// not focused.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The comparison by identity means a tap clears only while the clear icon is actually
		// shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable) {
			// The hit zone runs from the inner edge of the right padding back by the icon width.
			// With width 300, right padding 10 and an icon 40 wide, x from 250 to 290 clears.
			int left = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
				setText("");
				// Returning true consumes the tap, so the EditText does not also move the cursor.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : mRightDrawable;
		// The drawables are set again only when the right one changes, which avoids a needless
		// relayout.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
