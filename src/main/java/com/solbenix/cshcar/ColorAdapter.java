package com.solbenix.cshcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 颜色列表：每行一个颜色名称
 */
public class ColorAdapter extends BaseAdapter {

	Context ctx;
	private LayoutInflater inflater;
	List<String> datalist;

	public ColorAdapter(Context context, List<String> data) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		this.datalist = data;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_color_list, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_color_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(datalist.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
