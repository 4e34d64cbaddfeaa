package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbenix.cshcar.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Play-guide articles; each row shows the article title (the screen opens its url on a tap).
 */
public class RaidersAdapter extends BaseListAdapter<JSONObject> {

	/**
	 * Each item is one article object; only its title is read here.
	 */
	public RaidersAdapter(Context context, List<JSONObject> data) {
		super(context, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_raiders_list;
	}

	@Override
	public View getIView(int position, View convertView, ViewGroup parent) {
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_raiders_title);
		// optString gives "" when the article has no title, so the row then shows empty.
		tvTitle.setText(getItem(position).optString("title"));
		return convertView;
	}
}
