/*
 * Stand-in for the banner library's OnItemClickListener: told the index of the clicked page in
 * the data given to ConvenientBanner.setPages.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
	void onItemClick(int position);
}
