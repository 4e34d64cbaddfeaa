/*
 * Stand-in for the banner library's ConvenientBanner (no registry serves it as a jar).
 * Written from the app's callers: a FrameLayout holding a support-v4 ViewPager (its child 0)
 * whose pages come from the holders, and a row of indicator images (child 1). Page changes and
 * clicks are reported with the index in the data given to setPages. It loops round by default;
 * after setCanLoop(false) paging stops at the last page.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

	/** With looping on, the pager holds this many rounds of the pages and starts in the middle. */
	private static final int LOOP_ROUNDS = 300;

	private final ViewPager viewPager;
	private final LinearLayout indicatorRow;
	private final ArrayList<ImageView> indicators = new ArrayList<ImageView>();
	private CBViewHolderCreator<?> holderCreator;
	private List<T> datas = new ArrayList<T>();
	private int[] indicatorIds;
	private boolean canLoop = true;
	private OnItemClickListener onItemClickListener;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorRow = new LinearLayout(context);
		indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(indicatorRow, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int real = realPosition(position);
				showIndicator(real);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(real);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<?> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas;
		resetPager(0);
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
		return this;
	}

	/** Takes the images for a page that is not shown and for the shown one, in that order. */
	public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
		indicatorIds = pageIndicatorIds;
		indicatorRow.removeAllViews();
		indicators.clear();
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < datas.size(); i++) {
			ImageView iv = new ImageView(getContext());
			iv.setPadding(pad, pad, pad, pad);
			indicatorRow.addView(iv);
			indicators.add(iv);
		}
		showIndicator(realPosition(viewPager.getCurrentItem()));
		return this;
	}

	public ConvenientBanner<T> setCanLoop(boolean canLoop) {
		int real = realPosition(viewPager.getCurrentItem());
		this.canLoop = canLoop;
		resetPager(real);
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
		return this;
	}

	private boolean looping() {
		return canLoop && datas.size() > 1;
	}

	private int realPosition(int position) {
		return datas.isEmpty() ? 0 : position % datas.size();
	}

	private void resetPager(int realPage) {
		viewPager.setAdapter(new BannerAdapter());
		int start = looping() ? datas.size() * (LOOP_ROUNDS / 2) + realPage : realPage;
		viewPager.setCurrentItem(start, false);
	}

	private void showIndicator(int real) {
		if (indicatorIds == null) {
			return;
		}
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setImageResource(i == real ? indicatorIds[1] : indicatorIds[0]);
		}
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return looping() ? datas.size() * LOOP_ROUNDS : datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int real = realPosition(position);
			@SuppressWarnings("unchecked")
			Holder<T> holder = (Holder<T>) holderCreator.createHolder();
			View page = holder.createView(getContext());
			holder.UpdateUI(getContext(), real, datas.get(real));
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(real);
					}
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
