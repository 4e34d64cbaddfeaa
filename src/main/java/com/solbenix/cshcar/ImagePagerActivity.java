/*
 * Reads the URL list and start index from the intent and hands the URLs to a pager adapter whose
 * item tap finishes the activity. A "current of total" label is kept in step with the selected
 * page.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solbenix.cshcar.adpter.YueImgPagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen viewer of the images in the extra "image_urls", opened at page "image_index".
 * A tap on a loaded image closes it.
 */
public class ImagePagerActivity extends BaseActivity {

	Activity self;
	ViewPager vp_images;
	TextView tv_picIndex;
	ArrayList<String> mImgUrlDatas;
	YueImgPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		SysApplication.getInstance().addActivity(this);
		self = this;

		vp_images = (ViewPager) findViewById(R.id.vp_images);
		tv_picIndex = (TextView) findViewById(R.id.tv_picIndex);

		mImgUrlDatas = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);

		mAdapter = new YueImgPagerAdapter(self, mImgUrlDatas);
		mAdapter.setOnClickListener(new YueImgPagerAdapter.ItemClickListener() {
			@Override
			public void itemClick() {
				self.finish();
			}
		});
		vp_images.setAdapter(mAdapter);
		vp_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePager(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The label is set by hand after moving to the start page, and from getCurrentItem rather
		// than index, because ViewPager limits the item to its page range: an index of 7 with 5
		// images passes 5 of 5 to the label.
		vp_images.setCurrentItem(index);
		updatePager(vp_images.getCurrentItem());
	}

	private void updatePager(int position) {
		// Pages count from 0, the label from 1.
		tv_picIndex.setText(getString(R.string.viewpager_indicator, position + 1, mAdapter.getCount()));
	}
}
