package com.solbenix.cshcar.utils;

import android.os.Environment;

/**
 * 缓存目录 (在外部存储上).
 */
public class GlobalConstants {

	/** 应用在外部存储上的根目录 */
	private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cshcar/";

	/** 压缩后待上传的图片 */
	public static final String CACHE_GOODSTEMP_IMGAGE = APP_DIR + "temp/";

	/** 相册中拍的照片 */
	public static final String CACHE_GOODSCACHE_IMGAGE = APP_DIR + "cache/";

	/** 图片加载缓存, relative to the storage root (for StorageUtils.getOwnCacheDirectory) */
	public static final String CACHE_PATH_IMAGELOADER = "cshcar/imageloader";
}
