/*
 * Adapter for a list of colour names: each string of the list becomes one row of item_color_list,
 * its text shown as it is.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbenix.cshcar.adpter.BaseListAdapter;
import com.solbenix.cshcar.adpter.ViewHolder;

import java.util.List;

/**
 * 颜色列表：每行一个颜色名称
 */
public class ColorAdapter extends BaseListAdapter<String> {

	public ColorAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_color_list;
	}

	@Override
	public View getIView(int position, View convertView, ViewGroup parent) {
		TextView tvName = ViewHolder.get(convertView, R.id.tv_color_name);
		// The string at this position is the whole row content; no formatting is added.
		tvName.setText(getItem(position));
		return convertView;
	}
}
