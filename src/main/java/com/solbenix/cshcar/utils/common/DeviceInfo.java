/*
 * An instance method that returns Build.MODEL, the device model name.
 */
package com.solbenix.cshcar.utils.common;

import android.os.Build;

public class DeviceInfo {

	/** 手机型号 */
	public String getPhoneType() {
		return Build.MODEL;
	}
}
