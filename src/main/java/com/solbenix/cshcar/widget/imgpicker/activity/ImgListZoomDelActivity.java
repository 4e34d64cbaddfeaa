/*
 * Pages through a list of images handed over by the caller and lets the user delete the visible
 * one, reporting the deleted items' imageIndex values back through setResult. mDatas is the same
 * list the adapter was built with. removeItemByPosition shrinks it, records the removed
 * imageIndex, resets the adapter and moves the current position back when needed. finish is
 * overridden to write the result first, so every path that finishes the activity returns the
 * deletion list.
 */
package com.solbenix.cshcar.widget.imgpicker.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.widget.imgpicker.HackyViewPager;
import com.solbenix.cshcar.widget.imgpicker.adapter.ImgMixPagerAdapter;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从其他界面进入该界面
 * 该界面只用于管理照片：删除管理以及查看
 * 所以不考虑相册等问题
 */
public class ImgListZoomDelActivity extends BaseActionActivity {

    private HackyViewPager vpImages;
    private ImgMixPagerAdapter mAdapter;

    private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();
    private int mCurrentPosition = 0;
    /**
     * Holds the imageIndex of each removed item in deletion order; it is sent back under
     * "delete_id_list_int".
     */
    private List<Integer> mDeletedImageIndex = new ArrayList<Integer>();//被删除图片的序号

    @Override
    public int getMainLayout() {
        return R.layout.activity_img_list_zoom_del;
    }

    @Override
    public void initView() {
        super.initView();
        btnOpt.setBackgroundResource(R.drawable.delete_img);
        btnOpt.setEnabled(false);
        vpImages = (HackyViewPager)findViewById(R.id.vpImages);
    }

    @Override
    public void initParam() {
        super.initParam();
        Intent intent = getIntent();
        if (intent != null) {
            // The adapter receives this same list object, so removals made here show up in the
            // pager.
            mDatas = (ArrayList<ImgMixItem>)intent.getSerializableExtra("extra_image_list");
            mCurrentPosition = intent.getIntExtra("extra_img_position_int", 0);
        }
    }

    @Override
    public void initData() {
        super.initData();
        mAdapter = new ImgMixPagerAdapter(this, mDatas);
        vpImages.setAdapter(mAdapter);
        // The delete button stays disabled when the list is missing or empty.
        if (mDatas != null && mDatas.size() > 0) {
            btnOpt.setEnabled(true);
            updateTitle();
            vpImages.setCurrentItem(mCurrentPosition);
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentPage();
                finish();
            }
        });
        btnOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItemByPosition(mCurrentPosition);
                // Deleting the last image closes the screen with the result already set.
                if (mDatas.size() == 0) {
                    finishCurrentPage();
                    finish();
                }
            }
        });
        mAdapter.setOnItemTabListener(new ImgMixPagerAdapter.OnItemTabListener() {
            @Override
            public void onItemTab(View view, float x, float y) {
                boolean isVisible = titleBar.getVisibility() == View.VISIBLE;
                if (isVisible) {
                    titleBar.startAnimation(alphaOutAnimation);
                    titleBar.setVisibility(View.GONE);
                } else {
                    titleBar.startAnimation(alphaInAnimation);
                    titleBar.setVisibility(View.VISIBLE);
                }
            }
        });
        vpImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void finishCurrentPage() {
        Intent intent = new Intent();
        // The list is cast to Serializable because that is the form the extra is stored in.
        intent.putExtra("delete_id_list_int", (Serializable)mDeletedImageIndex);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void finish() {
        finishCurrentPage();
        super.finish();
    }

    private void updateTitle() {
        tvTitle.setText((mCurrentPosition + 1) + "/" + mDatas.size());
    }

    private void removeItemByPosition(int position) {
        if (mDatas.size() != 0) {
            mDeletedImageIndex.add(mDatas.get(position).imageIndex);
            mDatas.remove(position);
            // Setting the adapter again makes the pager rebuild its pages from the shortened list.
            vpImages.setAdapter(mAdapter);
            // Stepping back keeps the index in range: deleting index 3 of 4 moves to index 2,
            // while deleting index 0 stays at 0, which now shows the former second image.
            if (position > 0) {
                mCurrentPosition--;
            }
            updateTitle();
            vpImages.setCurrentItem(mCurrentPosition);
        }
    }
}
