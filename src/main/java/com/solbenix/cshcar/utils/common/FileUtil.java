/*
 * Storage counts as usable only in the MEDIA_MOUNTED state, so a read-only mount counts as
 * unavailable.
 */
package com.solbenix.cshcar.utils.common;

import android.os.Environment;

public class FileUtil {

	/** SD 卡是否可用 */
	public static boolean isSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
