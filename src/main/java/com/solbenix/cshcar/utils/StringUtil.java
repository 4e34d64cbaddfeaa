/*
 * Null-tolerant checks: the emptiness tests count null as empty, while isMobiles returns false for
 * null.
 */
package com.solbenix.cshcar.utils;

import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	/** null 或 "" */
	public static boolean empty(String str) {
		// Only a length of zero counts, so a string of one space is not empty.
		return str == null || str.length() == 0;
	}

	public static boolean listIsNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean objectIsNull(Object obj) {
		return obj == null;
	}

	/** true 表示没有可用的 JSON (null 或没有任何键) */
	public static boolean jsonObject(JSONObject json) {
		return json == null || json.length() == 0;
	}

	/** 手机号码: 1 开头的 11 位数字 */
	public static boolean isMobiles(String mobiles) {
		// Pattern.matches has to match the whole string: a 1, then a digit from 3 to 9, then nine
		// more digits. A number starting with 12 fails.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
