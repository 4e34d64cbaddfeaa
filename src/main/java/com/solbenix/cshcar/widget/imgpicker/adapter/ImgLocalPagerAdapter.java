/*
 * Pages through local pictures full size, one ViewPager page per ImgLocalItem. Each page inflates
 * the zoom layout and loads the item's sourcePath through ImageCompress, showing the progress bar
 * until loading ends. On success it wraps the PhotoView in a PhotoViewAttacher whose taps are
 * forwarded to OnItemTabListener. The page key is the inflated root view itself, and destroyItem
 * clears its bitmap before removing it.
 */
package com.solbenix.cshcar.widget.imgpicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.photoview.PhotoView;
import com.solbenix.cshcar.widget.imgpicker.photoview.PhotoViewAttacher;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;

import java.util.List;

/**
 * ViewPager本地图片适配器
 */
public class ImgLocalPagerAdapter extends PagerAdapter {
    private static final String TAG = ImgLocalPagerAdapter.class.getSimpleName();

    private Context mContext;
    private List<ImgLocalItem> mDatas;

    public ImgLocalPagerAdapter(Context context, List<ImgLocalItem> datas) {
        mContext = context;
        mDatas = datas;
    }


    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the root view as the page key, so identity is the match.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the full source path, not the thumbnail the grid prefers.
        String imagePath = mDatas.get(position).sourcePath;
        View root = LayoutInflater.from(mContext).inflate(R.layout.viewpager_img_zoom_item, null);

        final PhotoView photoView = (PhotoView) root.findViewById(R.id.photoView);
        final ProgressBar pbLoading = (ProgressBar) root.findViewById(R.id.pbLoading);

        ImageCompress.getInstance(mContext).displayBmp(photoView, imagePath, false, new ImageCompress.ImgLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, ImageView mImageView) {
                Log.d(TAG, TAG + "==>instantiateItem开始加载:" + imageUri);
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView mImageView, Exception e) {
                pbLoading.setVisibility(View.GONE);
                Log.d(TAG, TAG + "==>instantiateItem加载失败:" + imageUri + "," + e.toString());
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView mImageView, Bitmap bitmap) {
                pbLoading.setVisibility(View.GONE);
                Log.d(TAG, TAG + "==>instantiateItem加载完成:" + imageUri);
                // The bitmap is set before the attacher is created, so the attacher starts with
                // the loaded image in the view.
                photoView.setImageBitmap(bitmap);
                // Shared field overwritten by each page that finishes loading. Each tap listener
                // instead captures its own photoView.
                mAttacher = new PhotoViewAttacher(photoView);
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                      @Override
                                      public void onPhotoTap(View view, float x, float y) {
                                          if (mOnItemTabListener != null) {
                                              mOnItemTabListener.onItemTab(photoView, x, y);
                                          }
                                      }
                                  }
                );
                mAttacher.update();
            }
        });

        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
        // Drops the page's bitmap reference before the view leaves the container; System.gc only
        // requests a collection.
        photoView.setImageBitmap(null);
        container.removeView(view);
        System.gc();
    }

    /**
     * May be null; every tap checks before calling it.
     */
    private OnItemTabListener mOnItemTabListener;

    public void setOnItemTabListener(OnItemTabListener onItemTabListener) {
        mOnItemTabListener = onItemTabListener;
    }

    private PhotoViewAttacher mAttacher;

    public interface OnItemTabListener {
        void onItemTab(View view, float x, float y);
    }
}
