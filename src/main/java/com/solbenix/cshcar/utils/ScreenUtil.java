/*
 * Converts dp to px using the display density and rounds up at .5 or more; for example, 3 dp at
 * density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.solbenix.cshcar.utils;

import android.content.Context;

public class ScreenUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
