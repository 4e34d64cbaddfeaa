/*
 * Shows one image from a file path, zoomable in a PhotoView, and the finish button returns it to
 * the calling screen as a one-element ImgLocalItem list. initParam reads the path, the caller's
 * class name and the verified/code pair. initData loads the image through ImageCompress and shows
 * a progress bar until loading succeeds or fails. initEvent wires up the back button, the finish
 * button and tap handling. The tap listener set in initEvent goes on the attacher created in
 * initView; once loading completes, a new attacher replaces it, and its tap listener fades the
 * title bar in and out.
 */
package com.solbenix.cshcar.widget.imgpicker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.photoview.PhotoView;
import com.solbenix.cshcar.widget.imgpicker.photoview.PhotoViewAttacher;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;

import java.util.ArrayList;

/**
 * 看大图
 *
 */
public class ImgOneZoomActivity extends BaseActionBtnActivity {
    private PhotoView photoView;
    private PhotoViewAttacher mAttacher;
    private ProgressBar pbLoading;
    private static final String TAG = ImgOneZoomActivity.class.getSimpleName();

    private String mCallingActivity = "";
    private String mImagePath = "";

    /**
     * Any value above zero makes the finish button pick the extra key from code instead of using
     * the generic image list.
     */
    private int verified = 0;
    /**1,身份正面证照，2，身份反面，3，手持，4，营业执照*/
    private int code = 1;

    @Override
    public int getMainLayout() {
        return R.layout.activity_img_one_zoom;
    }

    @Override
    public void initView() {
        super.initView();
        btnOpt.setText("完成");
        photoView = (PhotoView) findViewById(R.id.photoView);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        mAttacher = new PhotoViewAttacher(photoView);
    }


    @Override
    public void initParam() {
        super.initParam();
        Intent intent = getIntent();
        if (intent != null) {

            verified = intent.getIntExtra("verified",0);
            code = intent.getIntExtra("code",code);
            mImagePath = intent.getStringExtra("extra_img_path_string");
            mCallingActivity = intent.getStringExtra("extra_pre_class_string");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The listener hides the progress bar on both failure and success, so it never stays on
        // screen after a load ends.
        ImageCompress.getInstance(this).displayBmp(photoView,mImagePath,
                false, new ImageCompress.ImgLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, ImageView view) {
                Log.d(TAG, TAG + "==>initData开始加载:" + imageUri);
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView view, Exception e) {
                pbLoading.setVisibility(View.GONE);
                Log.d(TAG, TAG + "==>initData加载失败:" + imageUri + "," + e.toString());
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                pbLoading.setVisibility(View.GONE);
                Log.d(TAG, TAG + "==>initData加载完成:" + imageUri);
                // A fresh attacher is made once the bitmap is shown; update() then makes it pick
                // up the new image in the view.
                mAttacher = new PhotoViewAttacher(photoView);
                //加载完成后重新绑定点击事件，点击切换标题栏的显示
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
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
                mAttacher.update();
            }
        });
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
                // The item is built by hand because the image does not come from an album: dateAdd
                // is the current time in whole seconds (1234567 ms gives "1234"), and both paths
                // point to the same file.
                ImgLocalItem imgItem = new ImgLocalItem();
                imgItem.imageId = "2147483647";
                imgItem.dateAdd = (System.currentTimeMillis() / 1000) + "";
                imgItem.isSelected = true;
                imgItem.thumbnailPath = mImagePath;
                imgItem.sourcePath = mImagePath;
                list.add(imgItem);

                Intent intent = new Intent();
                // As on the multi-image screen, the caller is restarted by class name with
                // CLEAR_TOP and SINGLE_TOP set instead of returning through setResult.
                intent.setClassName(ImgOneZoomActivity.this, mCallingActivity);

                // Codes 1 to 6 each use their own key plus a matching "code" extra; with verified
                // above zero and any other code, the list is not attached.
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
                ImgOneZoomActivity.this.startActivity(intent);
                finish();
            }
        });

        // This listener belongs to the attacher from initView, so it only handles taps until
        // loading completes and the attacher is replaced.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (titleBar.getVisibility() == View.GONE) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
                mAttacher.update();
            }
        });
    }
}
