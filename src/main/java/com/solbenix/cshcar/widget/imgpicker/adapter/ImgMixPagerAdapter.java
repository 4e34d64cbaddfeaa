/*
 * Pages through a mix of local and network pictures full size, one page per ImgMixItem.
 * isLocalImage chooses the loader. Local items go through ImageCompress with the item's path.
 * Network items go through the universal image loader, after their thumbnail URL is rewritten to
 * the full-size one. Both branches show the progress bar while loading and hide it on success or
 * failure. On success they wrap the PhotoView in a PhotoViewAttacher whose taps reach
 * OnItemTabListener. The page key is the inflated root view, which destroyItem later clears and
 * removes.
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
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.solbenix.cshcar.widget.imgpicker.photoview.PhotoView;
import com.solbenix.cshcar.widget.imgpicker.photoview.PhotoViewAttacher;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * ViewPager本地与网络图片混合适配器
 */
public class ImgMixPagerAdapter extends PagerAdapter {
    private static final String TAG = ImgMixPagerAdapter.class.getSimpleName();

    private Context mContext;
    private List<ImgMixItem> mDatas;

    public ImgMixPagerAdapter(Context context, List<ImgMixItem> datas) {
        mContext = context;
        mDatas = datas;
    }


    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the root view itself as the page key.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImgMixItem imgMixItem = mDatas.get(position);
        // The same imageUrl field holds a file path for local items and a URL for network ones.
        String imagePath = imgMixItem.imageUrl;
        View root = LayoutInflater.from(mContext).inflate(R.layout.viewpager_img_zoom_item, null);
        final PhotoView photoView = (PhotoView) root.findViewById(R.id.photoView);
        final ProgressBar pbLoading = (ProgressBar) root.findViewById(R.id.pbLoading);

        //isLocalImage=0是本地图片，否则不是
        if (imgMixItem.isLocalImage==0){
            // Only the value 0 means a local file. Any other value, including 1, takes the network
            // branch.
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
                    // Unlike ImgLocalPagerAdapter, this branch does not call setImageBitmap
                    // itself. The view shows whatever displayBmp placed in photoView.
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
        }else {
            //网络图片，缩略图地址换成原图地址
            ImageLoader.getInstance().displayImage(imagePath.replace("GoodsThumb","GoodsPic")
                    , photoView, ImageLoderLogic.options, new SimpleImageLoadingListener() {

                        // In the network branch every "GoodsThumb" in the URL is replaced by
                        // "GoodsPic". For example, ".../GoodsThumb/a.jpg" loads as
                        // ".../GoodsPic/a.jpg", and a URL without that text is used unchanged. On
                        // cancel only the superclass runs, so the progress bar keeps whatever
                        // visibility it had.
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The image loader puts the bitmap into photoView itself, so only the
                            // attacher and tap forwarding are set up here.
                            super.onLoadingComplete(imageUri, view, bitmap);
                            pbLoading.setVisibility(View.GONE);
                            Log.d(TAG, TAG + "==>instantiateItem加载完成:" + imageUri + "," + imageUri);
                            // Shared with the local branch and overwritten by whichever page
                            // finishes last. Each tap listener captures its own photoView.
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


                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // Turns the failure type into a label used only in the log line below.
                            // The page is left without a retry.
                            String eStr = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    eStr = "流错误异常";
                                    break;
                                case DECODING_ERROR:
                                    eStr = "解码信息";
                                    break;
                                case NETWORK_DENIED:
                                    eStr = "网络连接";
                                    break;
                                case OUT_OF_MEMORY:
                                    eStr = "内存溢出";
                                    break;
                                case UNKNOWN:
                                    eStr = "未知信息";
                                    break;
                            }
                            pbLoading.setVisibility(View.GONE);
                            Log.d(TAG, TAG + "==>instantiateItem加载失败:" + imageUri + "," + eStr);

                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            Log.d(TAG, TAG + "==>instantiateItem开始加载:" + imageUri);
                            // Shown at start and hidden on both success and failure, so a failed
                            // load does not leave the spinner running.
                            pbLoading.setVisibility(View.VISIBLE);
                        }

                    }
            );

        }


        // The page is added at once, and the image arrives later through the callbacks above.
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
        // Drops the bitmap reference before removing the view. System.gc is only a request.
        photoView.setImageBitmap(null);
        container.removeView(view);
        System.gc();
    }

    /**
     * May be null; both branches check it before forwarding a tap.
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
