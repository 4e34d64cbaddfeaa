/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (no registry serves it as a jar).
 * Written from the app's callers: a vertical LinearLayout holding a status line, the real
 * scrolling view (getRefreshableView) and a second status line. A drag down while the inner view
 * is at its top (or up while it is at its bottom) by more than 60 dp calls the refresh
 * listener on release, as far as the Mode allows; onRefreshComplete ends the refreshing state.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far a drag must go, in dp, for its release to start a refresh. */
	private static final int PULL_DISTANCE_DP = 60;

	private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

	protected final T mRefreshableView;
	private final TextView tvStart, tvEnd;
	private final int touchSlop;
	private final float pullDistance;
	/**
	 * The ptrMode attribute from XML is ignored here, unlike the library, so the mode changes only
	 * through setMode.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private float downY;
	private int dragging = NONE;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

		tvStart = statusLine(context, "正在刷新...");
		mRefreshableView = createRefreshableView(context);
		tvEnd = statusLine(context, "正在加载...");
		super.addView(tvStart, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(tvEnd, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Children given from XML go into the inner view, as it is the one that scrolls. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		tvStart.setVisibility(GONE);
		tvEnd.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = NONE;
			break;
		}
		return dragging != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = NONE;
			return mode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (dragging == NONE) {
				startDragIfPulled(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging != NONE && Math.abs(event.getY() - downY) >= pullDistance) {
				startRefresh(dragging);
			}
			dragging = NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = NONE;
			return true;
		}
		return false;
	}

	/**
	 * Unlike the library, no header follows the finger while dragging; a status line shows only
	 * once a refresh starts.
	 */
	private void startDragIfPulled(float y) {
		if (refreshing) {
			return;
		}
		float dy = y - downY;
		if (dy > touchSlop && mode.showsStart() && !mRefreshableView.canScrollVertically(-1)) {
			dragging = FROM_START;
		} else if (dy < -touchSlop && mode.showsEnd() && !mRefreshableView.canScrollVertically(1)) {
			dragging = FROM_END;
		}
	}

	private void startRefresh(int from) {
		refreshing = true;
		if (from == FROM_START) {
			tvStart.setVisibility(VISIBLE);
		} else {
			tvEnd.setVisibility(VISIBLE);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (from == FROM_START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private static TextView statusLine(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		return tv;
	}
}
