package com.solbenix.cshcar.widget.cycleviewpager;

import android.content.Context;
import android.widget.ImageView;

import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 创建轮播图的ImageView
 */
public class ViewFactory {

	/**
	 * An ImageView that fills its page and loads the picture at url.
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		// Fills the page and cuts off the overflow, with no empty bars.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Loading is asynchronous. The view is returned at once and the picture appears later.
		ImageLoader.getInstance().displayImage(url, imageView, ImageLoderLogic.remote_options);
		return imageView;
	}
}
