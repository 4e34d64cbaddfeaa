/*
 * Binds each car JSONObject to a grid cell: picture through the shared image loader, model name,
 * and both prices converted from 元 to 万 by BaseActivity.ToWan.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.adpter.BaseListAdapter;
import com.solbenix.cshcar.adpter.ViewHolder;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Special-sale cars of the home page: picture, model, special price and the struck-through
 * official price, both in 万. It holds the caller's list, so changes show after
 * notifyDataSetChanged.
 */
public class GridViewAdapter extends BaseListAdapter<JSONObject> {

	public GridViewAdapter(Context context, List<JSONObject> data) {
		super(context, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_ss_grid;
	}

	@Override
	public View getIView(int position, View convertView, ViewGroup parent) {
		ImageView ivImg = ViewHolder.get(convertView, R.id.iv_ss_grid_img);
		TextView tvCategory = ViewHolder.get(convertView, R.id.tv_ss_grid_category);
		TextView tvSpecial = ViewHolder.get(convertView, R.id.tv_ss_grid_special);
		TextView tvOfficial = ViewHolder.get(convertView, R.id.tv_ss_grid_official);
		// A missing key makes getString throw; the catch keeps the views set before it and leaves
		// the rest as they were.
		try {
			JSONObject map = getItem(position);
			// The placeholder goes in first so a recycled cell does not keep the previous car's
			// picture while the new one loads.
			ivImg.setImageResource(R.drawable.photo_no_data);
			ImageLoader.getInstance().displayImage(map.getString("img"), ivImg,
					ImageLoderLogic.remote_options);
			tvCategory.setText(map.getString("carCategory"));
			// specialPrice "258000" shows as "25.8万"; a price that is not a number shows as "0万".
			tvSpecial.setText(BaseActivity.ToWan(map.getString("specialPrice")) + "万");
			tvOfficial.setText(BaseActivity.ToWan(map.getString("officialPrice")) + "万");
			tvOfficial.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
