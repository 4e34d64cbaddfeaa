/*
 * Backs a ViewPager that shows one remotely loaded image per page, taken from a list of image
 * URIs. instantiateItem inflates a page layout and hands its ImageView to the shared ImageLoader.
 * It passes a listener that shows the page's progress bar while the image loads and hides it when
 * loading completes or fails, then adds the page to the container. destroyItem clears the bitmap
 * and removes the page. Taps on a loaded image go to the ItemClickListener set through
 * setOnClickListener.
 */
package com.solbenix.cshcar.adpter;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class YueImgPagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so changes to the caller's list show only after
	 * notifyDataSetChanged.
	 */
	private List<String> mDatas;

	private final static String TAG = YueImgPagerAdapter.class.getSimpleName();

	ItemClickListener itemListener;

	public YueImgPagerAdapter(Context c, List<String> list) {
		mContext = c;
		mDatas = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so identity
		// comparison matches a page to its view.
		return view == object;
	};

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final String imgUri = mDatas.get(position);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent; container.addView below attaches it.
		View imageLayout = inflater.inflate(R.layout.yue_viewpager_img_item,
				null);

		final ImageView photoView = (ImageView) imageLayout
				.findViewById(R.id.iv_goodsImg);
		final ProgressBar pbLoading = (ProgressBar) imageLayout
				.findViewById(R.id.pbLoading);

		ImageLoader.getInstance().displayImage(imgUri, photoView, ImageLoderLogic.remote_options,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				pbLoading.setVisibility(View.GONE);
				// The tap handler is attached only after a successful load, so a page whose image
				// failed never reports taps. itemListener is read at tap time, so a listener set
				// after pages exist still gets the click.
				photoView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (itemListener != null) {
							itemListener.itemClick();
						}		
					}
				});
				Log.d(TAG, TAG + "==>instantiateItem" + "加载完成:" + imageUri
						+ "," + imageUri);

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				String message = null;
				// Picks a log message by failure type; any type not listed leaves message null,
				// and it is logged that way.
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "流错误异常";
					break;
				case DECODING_ERROR:
					message = "解码信息";
					break;
				case NETWORK_DENIED:
					message = "网络连接";
					break;
				case OUT_OF_MEMORY:
					message = "内存溢出";
					break;
				case UNKNOWN:
					message = "未知信息";
					break;
				}
				pbLoading.setVisibility(View.GONE);
				Log.d(TAG, TAG + "==>instantiateItem" + "加载失败:" + imageUri + ","
						+ message);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				Log.d(TAG, TAG + "==>instantiateItem" + "开始加载:" + imageUri);
				pbLoading.setVisibility(View.VISIBLE);

			}
		});
		container.addView(imageLayout);

		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		ImageView mImg = (ImageView) view.findViewById(R.id.iv_goodsImg);
		// Drops the bitmap from the discarded page before the page leaves the container.
		mImg.setImageBitmap(null);
		container.removeView(view);
		System.gc();
	}

	public interface ItemClickListener {
		void itemClick();
	}
	
	public void setOnClickListener(
			ItemClickListener itemListener) {
		// Sets the adapter's own ItemClickListener, not a View click listener.
		this.itemListener = itemListener;
	}
}
