/*
 * Brand picker rows read from string maps: the constructor records the first row index of each
 * letter and passes that map to the alphabet bar, and getIView fills a recycled row through
 * ViewHolder with the heading, brand name and logo.
 */
package com.solbenix.cshcar.carchoose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.adpter.BaseListAdapter;
import com.solbenix.cshcar.adpter.ViewHolder;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talromex.contact.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brands sorted by pinyin (keys id, image, bardName, bardID, py, isInput). The first row of each
 * letter shows the letter above it, and the alphabet bar gets the position of each letter's first
 * row.
 */
public class Car1ListAdapter extends BaseListAdapter<Map<String, String>> {
    /**
     * Filled only in the constructor, so later changes to the list are not reflected here.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    public Car1ListAdapter(Context context, List<Map<String, String>> list, QuickAlphabeticBar alpha) {
        super(context, list);
        for (int i = 0; i < list.size(); i++) {
            String letter = QuickAlphabeticBar.getAlpha(list.get(i).get("py"));
            // Only the first row of each letter is kept, so rows sharing a letter must be
            // adjacent; letters A, A, B give A→0, B→2.
            if (!alphaIndexer.containsKey(letter)) {
                alphaIndexer.put(letter, i);
            }
        }
        alpha.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_car1_list;
    }

    @Override
    public View getIView(int position, View convertView, ViewGroup parent) {
        TextView alpha = ViewHolder.get(convertView, R.id.tv_car1_alpha);
        ImageView logo = ViewHolder.get(convertView, R.id.iv_car1_logo);
        TextView name = ViewHolder.get(convertView, R.id.tv_car1_name);
        Map<String, String> map = getItem(position);

        String letter = QuickAlphabeticBar.getAlpha(map.get("py"));
        // The previous row's letter decides the heading: for rows A, A, B it shows on rows 0 and 2
        // and is hidden on row 1.
        String previous = position > 0 ? QuickAlphabeticBar.getAlpha(getItem(position - 1).get("py")) : "";
        // Both branches set visibility, since a reused row may keep the old state.
        if (letter.equals(previous)) {
            alpha.setVisibility(View.GONE);
        } else {
            alpha.setVisibility(View.VISIBLE);
            alpha.setText(letter);
        }
        name.setText(map.get("bardName"));
        ImageLoader.getInstance().displayImage(map.get("image"), logo, ImageLoderLogic.options);
        return convertView;
    }
}
