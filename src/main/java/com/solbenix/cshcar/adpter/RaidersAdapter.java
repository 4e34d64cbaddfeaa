package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbenix.cshcar.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Play-guide articles; each row shows the article title (the screen opens its url on a tap).
 */
public class RaidersAdapter extends BaseAdapter {

	Context ctx;
	private LayoutInflater inflater;
	List<JSONObject> datalist;

	public RaidersAdapter(Context context, List<JSONObject> data) {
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
			convertView = inflater.inflate(R.layout.item_raiders_list, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_raiders_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject map = datalist.get(position);
		holder.tvTitle.setText(map.optString("title"));
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
