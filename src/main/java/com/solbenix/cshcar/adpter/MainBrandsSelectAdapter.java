/*
 * Binds CarSelectBean rows through ViewHolder-cached children; the letter index is computed once
 * in the constructor and handed to the alphabet bar, while each bind compares a row's letter with
 * the row before it.
 */
package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.bean.CarSelectBean;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talromex.contact.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;

/**
 * Brands sorted by pinyin, each with a check mark for isSelected. The first row of each letter
 * shows the letter above it, and the alphabet bar gets the position of each letter's first row.
 */
public class MainBrandsSelectAdapter extends BaseListAdapter<CarSelectBean> {

	/**
	 * Maps each letter to its first row index; it is filled only in the constructor and is not
	 * rebuilt when the list changes.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	public MainBrandsSelectAdapter(Context context, List<CarSelectBean> mMessages, QuickAlphabeticBar alpha) {
		super(context, mMessages);
		// The list must already be sorted so each letter's rows sit together; if rows 0 and 1 give
		// A and row 2 gives B, the map is A→0, B→2.
		for (int i = 0; i < this.mMessages.size(); i++) {
			String letter = QuickAlphabeticBar.getAlpha(this.mMessages.get(i).getPy());
			if (!alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_main_brand_select;
	}

	@Override
	public View getIView(int position, View convertView, ViewGroup parent) {
		CarSelectBean bean = mMessages.get(position);

		TextView tvAlpha = ViewHolder.get(convertView, R.id.tv_brand_alpha);
		ImageView ivLogo = ViewHolder.get(convertView, R.id.iv_brand_logo);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_brand_name);
		ImageView ivCheck = ViewHolder.get(convertView, R.id.iv_brand_check);

		String letter = QuickAlphabeticBar.getAlpha(bean.getPy());
		// Row 0 compares with "", so its letter heading is shown.
		String previous = position > 0 ? QuickAlphabeticBar.getAlpha(mMessages.get(position - 1).getPy()) : "";
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if (letter.equals(previous)) {
			tvAlpha.setVisibility(View.GONE);
		} else {
			tvAlpha.setVisibility(View.VISIBLE);
			tvAlpha.setText(letter);
		}
		tvName.setText(bean.getBardName());
		ImageLoader.getInstance().displayImage(bean.getImage(), ivLogo, ImageLoderLogic.options);
		ivCheck.setImageResource(bean.isSelected() ? R.drawable.checked : R.drawable.un_check);
		return convertView;
	}
}
