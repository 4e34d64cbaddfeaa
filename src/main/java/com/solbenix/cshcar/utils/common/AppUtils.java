/*
 * Looks up this app's own package info by its package name. FileUpload sends the value as the
 * version field of each upload.
 */
package com.solbenix.cshcar.utils.common;

import android.content.Context;

public class AppUtils {

	/** 已安装的版本名 (versionName); "" 如果读不到 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
