package com.solbenix.cshcar.carchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.R;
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
public class Car1ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, String>> list;
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    public Car1ListAdapter(Context context, List<Map<String, String>> list, QuickAlphabeticBar alpha) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        for (int i = 0; i < list.size(); i++) {
            String letter = QuickAlphabeticBar.getAlpha(list.get(i).get("py"));
            if (!alphaIndexer.containsKey(letter)) {
                alphaIndexer.put(letter, i);
            }
        }
        alpha.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car1_list, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.tv_car1_alpha);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_car1_logo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_car1_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);

        String letter = QuickAlphabeticBar.getAlpha(map.get("py"));
        String previous = position > 0 ? QuickAlphabeticBar.getAlpha(list.get(position - 1).get("py")) : "";
        if (letter.equals(previous)) {
            holder.alpha.setVisibility(View.GONE);
        } else {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(letter);
        }
        holder.name.setText(map.get("bardName"));
        ImageLoader.getInstance().displayImage(map.get("image"), holder.logo, ImageLoderLogic.options);
        return convertView;
    }

    class ViewHolder {
        TextView alpha;
        ImageView logo;
        TextView name;
    }
}
