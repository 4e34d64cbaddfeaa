/*
 * Stand-in for the pull-to-refresh library's PullToRefreshScrollView (no registry serves it as a
 * jar). Wraps a real ScrollView (getRefreshableView); the child given in XML is moved into it and
 * stays in the view tree.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}
}
