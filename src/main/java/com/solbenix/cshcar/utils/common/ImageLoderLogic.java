/*
 * Holds shared Universal Image Loader display settings and sets up the global loader. Three static
 * option sets pair one placeholder each for loading, empty URIs and failures with memory and disk
 * caching and EXIF-aware rotation. A factory method builds a fourth set with exact scaling,
 * RGB_565 bitmaps and a fade-in. initImageLoader must run before any of these options are used
 * with ImageLoader.getInstance(), since it configures that singleton.
 */
package com.solbenix.cshcar.utils.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.GlobalConstants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoderLogic {

	/**
	 * Loading shows the empty photo, while a missing URI and a failed load both show the bad-image
	 * background.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo).resetViewBeforeLoading(false)
			.showImageForEmptyUri(R.drawable.bad_img_bg).showImageOnFail(R.drawable.bad_img_bg).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.build();
	/**
	 * Same caching as options, but one placeholder covers loading, empty URI and failure.
	 */
	public static DisplayImageOptions	remote_options		= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_no_data)
																	.resetViewBeforeLoading(false)
																	.showImageForEmptyUri(R.drawable.photo_no_data).showImageOnFail(R.drawable.photo_no_data).cacheInMemory(true)
																	.cacheOnDisk(true).considerExifParams(true)
																	.build();
	/**
	 * For head pictures, the default head icon stands in during loading and on an empty URI or a
	 * failure.
	 */
	public static DisplayImageOptions	head_options		= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_headpic)
																	.resetViewBeforeLoading(false)
																	.showImageForEmptyUri(R.drawable.icon_default_headpic).showImageOnFail(R.drawable.icon_default_headpic)
																	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																	.build();

	/**
	 * 得到默认的头像
	 */
	public static DisplayImageOptions getDefHeadOptions() {
		// Built fresh on each call. EXACTLY scales the image down to the target size, and RGB_565
		// uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory for opaque
		// images.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)) // 渐显,值为显示时间
				.build();
		return options;
	}

	/**
	 * imageloader 初始化
	 */
	public static void initImageLoader(Context context) {
		// The disk cache built below writes its files into this directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, GlobalConstants.CACHE_PATH_IMAGELOADER);
		// Loader threads run two steps below normal priority. Only one size per URI is kept in
		// memory, and LIFO loads the most recently requested image first. MD5 of the URI gives
		// each cached file a fixed-length name, and 50 * 1024 * 1024 is 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);

	}
}
