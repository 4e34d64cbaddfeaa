/*
 * Shows the local images of one album as swipeable full-size pages, where the user can tick or
 * untick each page and then send the ticked images back to the calling screen. initParam reads the
 * album name, the pick limit, the count already picked, the start page, the preview flag and the
 * verified/code pair from the intent. initData then either builds a synthetic album (a preview of
 * ticked items, or every image) or relies on a named one from ImgFetcher, and loadData copies that
 * album's images into mDatas, the list the pager adapter was built with. The select toggle and the
 * finish button both work on mDatas and on mSelectedItemCount, which mImageNum caps. initEvent
 * uses mAdapter, so initData must run before it.
 */
package com.solbenix.cshcar.widget.imgpicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.widget.imgpicker.HackyViewPager;
import com.solbenix.cshcar.widget.imgpicker.adapter.ImgLocalPagerAdapter;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgBucket;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.util.ImgFetcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 看大图
 *
 */
public class ImgListZoomActivity extends BaseActionBtnActivity {

    /**
     * Bundle key under which the pager's lock flag is kept across recreation of the activity.
     */
    private static final String ISLOCKED_ARG = "isLocked";

    private HackyViewPager vpImages;
    private LinearLayout llBottom;
    private LinearLayout llSelect;
    private ImageView ivSelect;
    private ImgLocalPagerAdapter mAdapter;

    private static final String TAG = ImgListZoomActivity.class.getSimpleName();

    private String mCallingActivity = "";

    /**
     * Any value above zero makes the finish button route the result by code into a per-document
     * extra instead of the generic image list.
     */
    private int verified = 0;
    /**1,身份正面证照，2，身份反面，3，手持，4，营业执照*/
    private int code = 1;

    private List<ImgBucket> mBuckets = new ArrayList<ImgBucket>();//所有需要的数据
    /**
     * The adapter is constructed with this same list object, so loadData fills it in place and
     * then notifies the adapter; assigning a new list here would leave the pager showing the old
     * one.
     */
    private List<ImgLocalItem> mDatas = new ArrayList<ImgLocalItem>();//已经适配的数据
    private List<ImgLocalItem> allImages = new ArrayList<ImgLocalItem>();//所有图片
    private ImgFetcher mHelper;
    private String mCurrentBucketName = "所有相册";//选择从选择图片的界面过来需要指定相册名
    /**
     * Defaults to 1 and keeps that value when the caller sends no limit.
     */
    private int mImageNum = 1;//选择图片的总数量，判断不超出指定数量
    private int mSelectedItemCount = 0;//选择的图片总数量
    private int mCurrentPosition = 0;//当前显示图片的位置
    private int mItemCount = 0;//当前相册一共有的图片的数量

    private boolean mIsPreview = false;//是否从预览进来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the lock flag saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            vpImages.setLocked(isLocked);
        }
    }

    /**
     * 保存ViewPager的锁定状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is written only when the pager field is set, so a state save before initView
        // stores nothing.
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, vpImages.isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    private boolean isViewPagerActive() {
        return (vpImages != null && vpImages instanceof HackyViewPager);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_img_list_zoom;
    }

    @Override
    public void initView() {
        super.initView();
        btnOpt.setText("完成");
        btnOpt.setEnabled(false);
        vpImages = (HackyViewPager)findViewById(R.id.vpImages);
        llBottom = (LinearLayout)findViewById(R.id.llBottom);
        llSelect = (LinearLayout)findViewById(R.id.llSelect);
        ivSelect = (ImageView)findViewById(R.id.ivSelect);
    }

    @Override
    public void initParam() {
        super.initParam();
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentBucketName = intent.getStringExtra("extra_bucket_name_string");
            mImageNum = intent.getIntExtra("extra_image_num_int", mImageNum);
            mSelectedItemCount = intent.getIntExtra("extra_has_selected_count_int", 0);
            mCurrentPosition = intent.getIntExtra("extra_img_position_int", 0);
            mIsPreview = intent.getBooleanExtra("extra_is_preview_boolean", false);
            mCallingActivity = intent.getStringExtra("extra_pre_class_string");
            /**
             * 添加证件类照片
             */
            verified = intent.getIntExtra("verified",0);
            code = intent.getIntExtra("code",code);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Runs before any data loads so the button already reflects the picked count passed in the
        // intent.
        setOkBtnStatus();

        mAdapter = new ImgLocalPagerAdapter(this,mDatas);
        vpImages.setAdapter(mAdapter);

        //属于从预览界面过来的直接展示传递过来的图片即可
        if (mIsPreview) mCurrentBucketName = "选中预览";
        else if (mCurrentBucketName.equals("")) mCurrentBucketName = "所有相册";
        // Fetches the album list and the full image list; the helpers below may add a synthetic
        // album at index 0, which loadData then finds first when it matches by name.
        mHelper = ImgFetcher.getInstance(this);
        mBuckets = mHelper.getImagesBucketList(false);
        allImages = mHelper.getAllImages();
        // Preview mode gathers the ticked items from every album, "所有相册" builds an album of all
        // images, and any other name must match an album returned by the fetcher.
        if (mIsPreview) setPreViewBuckets();
        else if (mCurrentBucketName.equals("所有相册")) setAllBuckets();

        loadData(mCurrentBucketName);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//把check改为true的都加入进去，返回去

                ArrayList<ImgLocalItem> list = new ArrayList<ImgLocalItem>();
                int selectedCount = 0;
                // Walks the pages in order and keeps ticked items until mImageNum have been taken;
                // with a limit of 3 and ticks on pages 1, 4, 6 and 9, only the first three are
                // returned.
                for (ImgLocalItem imgItem : mDatas) {
                    if (selectedCount == mImageNum) break;
                    if (imgItem.isSelected) {
                        selectedCount++;
                        list.add(imgItem);
                    }
                }
                Intent intent = new Intent();
                // The result goes out by starting the caller by class name with CLEAR_TOP and
                // SINGLE_TOP set, so an existing instance of it on the back stack is brought
                // forward and given this intent.
                intent.setClassName(ImgListZoomActivity.this, mCallingActivity);
                // Codes 1 to 6 each put the list under their own key together with a matching
                // "code" extra; with verified above zero and any other code, no image list is
                // attached.
                if (verified>0){
                    if (code==1) {
                        intent.putExtra("extra_img_id_card_front", list);
                        intent.putExtra("code",1);
                    }
                    if (code==2){
                        intent.putExtra("extra_img_id_card_negative",list);
                        intent.putExtra("code",2);
                    }
                    if (code==3){
                        intent.putExtra("extra_img_id_card_user",list);
                        intent.putExtra("code",3);
                    }
                    if (code==4){
                        intent.putExtra("extra_img_business_license",list);
                        intent.putExtra("code",4);
                    }
                    if (code==5){
                        intent.putExtra("extra_img_sell_field",list);
                        intent.putExtra("code",5);
                    }
                    if (code==6){
                        intent.putExtra("extra_img_sell_howroom",list);
                        intent.putExtra("code",6);
                    }
                }else {
                    intent.putExtra("extra_image_list", list);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        vpImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page's own flag drives the check icon, and mCurrentPosition is updated so
                // the select toggle acts on the page now visible.
                setSelectedTextViewStatus(mDatas.get(position).isSelected);
                mCurrentPosition = position;
                // The title uses a 1-based position: index 2 of 10 images shows "3/10".
                tvTitle.setText((mCurrentPosition + 1) + "/" + mItemCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mAdapter.setOnItemTabListener(new ImgLocalPagerAdapter.OnItemTabListener() {
            @Override
            public void onItemTab(View view, float x, float y) {
                // A tap on the image hides or shows the title bar and the bottom bar together; the
                // title bar's current visibility decides which.
                if (titleBar != null) {
                    if (titleBar.getVisibility() == View.VISIBLE) {
                        titleBar.startAnimation(alphaOutAnimation);
                        llBottom.setVisibility(View.GONE);
                        titleBar.setVisibility(View.GONE);
                    } else {
                        llBottom.startAnimation(alphaInAnimation);
                        titleBar.startAnimation(alphaInAnimation);
                        llBottom.setVisibility(View.VISIBLE);
                        titleBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        llSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = mDatas.get(mCurrentPosition).isSelected;
                if (isChecked) {
                    mSelectedItemCount--;
                    setSelectedTextViewStatus(false);
                } else {
                    // At the limit a new tick is refused: with a limit of 1 and one image already
                    // picked, the toast shows and the return skips the flag flip at the end.
                    if (mSelectedItemCount >= mImageNum) {
                        showToast("你最多只能选择" + mImageNum + "张照片");
                        return;
                    }
                    mSelectedItemCount++;
                    setSelectedTextViewStatus(true);
                }
                setOkBtnStatus();
                // The flag flips only after the count and icon have been updated from its old
                // value.
                mDatas.get(mCurrentPosition).isSelected = !mDatas.get(mCurrentPosition).isSelected;
            }
        });
    }

    private void setSelectedTextViewStatus(boolean isChecked) {
        if (isChecked) {
            ivSelect.setImageResource(R.drawable.checked);
        } else {
            ivSelect.setImageResource(R.drawable.un_check);
        }
    }

    private void setOkBtnStatus() {
        // Zero or fewer picks disables the button; otherwise it shows the count against the limit,
        // e.g. "完成(2/9)".
        if (mSelectedItemCount <= 0) {
            btnOpt.setText("完成");
            btnOpt.setEnabled(false);
        } else {
            btnOpt.setText("完成(" + mSelectedItemCount + "/" + mImageNum + ")");
            btnOpt.setEnabled(true);
        }
    }

    /**
     * Wraps every image in one album named after the current album name, marked as selected and
     * put at index 0.
     */
    private void setAllBuckets() {
        ImgBucket allBucket = new ImgBucket();
        allBucket.bucketName = mCurrentBucketName;
        allBucket.isSelected = true;
        allBucket.imageList.addAll(allImages);
        allBucket.count = allImages.size();
        mBuckets.add(0, allBucket);
    }

    /**
     * Scans the albums in order and collects ticked items until mSelectedItemCount have been
     * found; the album is added only when that count is reached, so if fewer items are ticked
     * overall, no preview album is added and loadData finds no album with that name.
     */
    private void setPreViewBuckets() {
        int selectedCount = 0;
        ImgBucket preViewBucket = new ImgBucket();
        preViewBucket.bucketName = mCurrentBucketName;
        preViewBucket.isSelected = true;
        // The count comes from the intent value, not from the number of items collected.
        preViewBucket.count = mSelectedItemCount;
        for (ImgBucket bucket : mBuckets) {
            for (ImgLocalItem imgItem : bucket.imageList) {
                if (imgItem.isSelected) {
                    selectedCount++;
                    preViewBucket.imageList.add(imgItem);
                }
                if (selectedCount == mSelectedItemCount) {
                    mBuckets.add(0, preViewBucket);
                    return;
                }
            }
        }
    }

    /**
     * Only the first album whose name matches is used, and the return stops the search even if
     * that album is too short for the start page, in which case mDatas stays empty.
     */
    private void loadData(String bucketName) {
        for (ImgBucket item : mBuckets) {
            if (item.bucketName.equals(bucketName)) {
                // The start page must exist: page index 5 needs at least 6 images.
                if (item.imageList != null && item.imageList.size() > mCurrentPosition) {
                    mDatas.addAll(item.imageList);
                    mAdapter.notifyDataSetChanged();
                    // The page is selected after the adapter has been notified so that the page
                    // exists when it is chosen.
                    vpImages.setCurrentItem(mCurrentPosition);
                    mItemCount = item.imageList.size();
                    tvTitle.setText((mCurrentPosition + 1) + "/" + mItemCount);
                    setSelectedTextViewStatus(item.imageList.get(mCurrentPosition).isSelected);
                }
                return;
            }
        }
    }
}
