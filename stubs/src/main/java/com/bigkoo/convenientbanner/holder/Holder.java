/*
 * Stand-in for the banner library's page holder: ConvenientBanner asks it for a page's view
 * (createView) and then has it show that page's data (UpdateUI).
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
