/*
 * Builds its view tree in code: a ViewPager filling a FrameLayout, with a row of dots laid over
 * it. setData may come before or after onCreateView, and whichever comes second calls bindData,
 * which rebuilds the dots, sets a new adapter and jumps to the first real page. The page listener
 * turns pager positions into item indexes for the dots and for clicks. It also records the drag
 * state and release time that the wheel runnable reads before advancing.
 */
package com.solbenix.cshcar.widget.cycleviewpager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbenix.cshcar.bean.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现可循环、可轮播的viewpager（首页广告）
 * <p>
 * In cycle mode the views are [last, item0..itemN-1, first]: the pager starts on page 1 and jumps
 * without animation from page 0 to N and from N+1 to 1, so it seems endless. The listener gets
 * the pager position, which in cycle mode is the item index plus 1. With the wheel on, the next
 * page is shown every {@link #setTime(int)} ms, unless the user touched the pager meanwhile.
 */
public class CycleViewPager extends Fragment {

	/**
	 * Holds the pages in pager order, including the two copies in cycle mode. infos holds only the
	 * items, so in that mode an item's index is its pager position minus 1.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<RecommendInfo> infos = new ArrayList<RecommendInfo>();
	private ImageCycleViewListener mImageCycleViewListener;

	private FrameLayout viewPagerFragmentLayout;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;

	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * True from the start of a drag until the scroll settles or comes to rest; while it is true
	 * the wheel skips its tick.
	 */
	private boolean isScrolling = false;
	private boolean indicatorCenter = false;
	private int time = 5000;
	/**
	 * The pager position of the real page shown. In cycle mode the listener maps the copy
	 * positions 0 and N+1 to real positions, so it is never left on a copy.
	 */
	private int currentPosition = 0;
	/**
	 * The time the pager last came to rest, which the wheel compares against.
	 */
	private long releaseTime = 0;

	private CycleViewPagerHandler handler;

	/**
	 * Posts itself again after each run, but only while the activity is alive, the wheel is on and
	 * the view exists. Once any of these fails, it stops for good until setWheel posts it again.
	 */
	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (getActivity() != null && !getActivity().isFinishing() && isWheel && viewPager != null) {
				long now = System.currentTimeMillis();
				// 检测上一次滑动时间与本次之间是否有触击(手滑动)操作，有的话等待下次轮播
				if (!isScrolling && now - releaseTime > time - 500 && imageViews.size() > 1) {
					// In cycle mode with 3 items there are 5 views: from position 3 the next is 4,
					// the copy of the first item. onPageSelected maps that to 1, and the idle
					// state then jumps there. Without cycle mode the last page wraps to 0 with an
					// animated scroll back.
					int next = (currentPosition + 1) % imageViews.size();
					viewPager.setCurrentItem(next, true);
				}
				handler.postDelayed(runnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPagerFragmentLayout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPagerFragmentLayout.addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = dip2px(8);
		indicatorLayout.setPadding(padding, padding, padding, padding);
		// The gravity is read here, so setIndicatorCenter called before the view is created still
		// takes effect.
		viewPagerFragmentLayout.addView(indicatorLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				indicatorGravity()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// max is the last pager index; in cycle mode positions 0 and max are the copies.
				// With 3 items, max is 4: selecting 0 gives currentPosition 3 and dot 2, and
				// selecting 4 gives currentPosition 1 and dot 0.
				int max = imageViews.size() - 1;
				int position = arg0;
				currentPosition = arg0;
				if (isCycle) {
					if (arg0 == 0) {
						currentPosition = max - 1;
					} else if (arg0 == max) {
						currentPosition = 1;
					}
					position = currentPosition - 1;
				}
				setIndicator(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The early return keeps isScrolling true through the drag; only the settling and
				// idle states reach the reset below.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
					return;
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					releaseTime = System.currentTimeMillis();
					// 从首尾的复制页跳到对应的真实页
					if (viewPager.getCurrentItem() != currentPosition) {
						viewPager.setCurrentItem(currentPosition, false);
					}
				}
				isScrolling = false;
			}
		});

		// Data given before the view existed is bound here.
		if (!imageViews.isEmpty()) {
			bindData();
		}
		return viewPagerFragmentLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the callbacks stops the wheel from running against views that are about to be
		// set to null. The handler itself is kept, so a later setWheel reuses it.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		viewPager = null;
		indicatorLayout = null;
		viewPagerFragmentLayout = null;
	}

	/**
	 * 设置数据
	 *
	 * @param views    the page views; in cycle mode with a copy of the last item first and a copy
	 *                 of the first item last
	 * @param list     the items, without copies
	 * @param listener click on a page
	 */
	public void setData(List<ImageView> views, List<RecommendInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		// The pages are copied into this fragment's own list, while infos keeps a reference to the
		// caller's list.
		imageViews.clear();
		if (views != null) {
			imageViews.addAll(views);
		}
		if (viewPager != null && !imageViews.isEmpty()) {
			bindData();
		}
	}

	private void bindData() {
		// In cycle mode the two copies get no dot. Math.max guards a list with fewer than 2 views.
		int count = isCycle ? imageViews.size() - 2 : imageViews.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[Math.max(count, 0)];
		for (int i = 0; i < indicators.length; i++) {
			ImageView dot = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(8), dip2px(8));
			lp.leftMargin = dip2px(3);
			lp.rightMargin = dip2px(3);
			indicatorLayout.addView(dot, lp);
			indicators[i] = dot;
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// Cycle mode starts on position 1, the first real item, and the first dot is lit to match.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(0);
	}

	private void setIndicator(int selectedPosition) {
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			// Each call creates a new oval for every dot: white for the selected one, translucent
			// grey for the others.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selectedPosition ? Color.WHITE : Color.parseColor("#80888888"));
			indicators[i].setImageDrawable(dot);
		}
	}

	/**
	 * 是否循环，在setData之前调用
	 */
	public void setCycle(boolean isCycle) {
		// bindData, the page listener and click handling all read this flag. Changing it after
		// setData leaves the dot count and the page mapping out of step with the page list.
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 是否轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// The handler is created only here, and the runnable is posted only from here, so it
		// always exists when the runnable runs.
		if (handler == null) {
			handler = new CycleViewPagerHandler(getActivity());
		}
		// Removing any pending run first keeps repeated calls from queuing two runnables, which
		// would advance twice as often.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/**
	 * 轮播间隔（毫秒）
	 */
	public void setTime(int time) {
		// A run already posted keeps its old delay; the new interval applies from the next post
		// and also to the rest threshold.
		this.time = time;
	}

	/**
	 * 圆点指示器居中显示（默认在右下角）
	 */
	public void setIndicatorCenter() {
		// If the view already exists its gravity changes now; otherwise onCreateView picks up the
		// flag.
		indicatorCenter = true;
		if (indicatorLayout != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
			lp.gravity = indicatorGravity();
			indicatorLayout.setLayoutParams(lp);
		}
	}

	private int indicatorGravity() {
		// Without setIndicatorCenter the dots sit at the bottom right.
		return Gravity.BOTTOM | (indicatorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
	}

	private int dip2px(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 页面适配器：返回对应的view
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the page lets instantiateItem add the same ImageView again later, since a
			// view can have only one parent.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The stored ImageView itself is the page object, which is why isViewFromObject
			// compares by identity.
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click uses currentPosition rather than this page's position. In
						// cycle mode it subtracts 1 to index infos, which has no copies.
						int index = isCycle ? currentPosition - 1 : currentPosition;
						mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}

	/**
	 * 轮播控件的监听事件
	 */
	public static interface ImageCycleViewListener {

		/**
		 * 单击图片事件
		 *
		 * @param info      the item shown
		 * @param position  the pager position (in cycle mode the item index plus 1)
		 * @param imageView the page
		 */
		public void onImageClick(RecommendInfo info, int position, View imageView);
	}
}
