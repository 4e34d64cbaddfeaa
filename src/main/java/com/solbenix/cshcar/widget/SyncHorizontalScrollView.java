package com.solbenix.cshcar.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 可横向滑动的标签栏。After setSomeParam, a tapped tab is scrolled to the middle of the bar, so
 * the tabs beside it come into view.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param nav     the bar that holds this view
	 * @param context the screen
	 */
	public void setSomeParam(View nav, Activity context) {
		// Without a ViewGroup child there are no tabs to hook.
		if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
			return;
		}
		// The tabs are the children of the single child (the RadioGroup). A click listener on each
		// tab leaves the group's own check listener to the screen.
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// A RadioButton still checks itself on a click, so this listener only adds the
			// scrolling.
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: tab left 400, width 120, bar width 360 give 400 + 60 - 180 = 280.
					// smoothScrollTo clamps the value, so end tabs stop at the edge.
					smoothScrollTo(v.getLeft() + v.getWidth() / 2 - getWidth() / 2, 0);
				}
			});
		}
	}
}
