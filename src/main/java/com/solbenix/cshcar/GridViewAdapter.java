package com.solbenix.cshcar;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Special-sale cars of the home page: picture, model, special price and the struck-through
 * official price, both in 万. It holds the caller's list, so changes show after
 * notifyDataSetChanged.
 */
public class GridViewAdapter extends BaseAdapter {

	Context ctx;
	private LayoutInflater inflater;
	List<JSONObject> datalist;

	public GridViewAdapter(Context context, List<JSONObject> data) {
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
			convertView = inflater.inflate(R.layout.item_ss_grid, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_ss_grid_img);
			holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_ss_grid_category);
			holder.tvSpecial = (TextView) convertView.findViewById(R.id.tv_ss_grid_special);
			holder.tvOfficial = (TextView) convertView.findViewById(R.id.tv_ss_grid_official);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject map = datalist.get(position);
			holder.ivImg.setImageResource(R.drawable.photo_no_data);
			ImageLoader.getInstance().displayImage(map.getString("img"), holder.ivImg,
					ImageLoderLogic.remote_options);
			holder.tvCategory.setText(map.getString("carCategory"));
			holder.tvSpecial.setText(BaseActivity.ToWan(map.getString("specialPrice")) + "万");
			holder.tvOfficial.setText(BaseActivity.ToWan(map.getString("officialPrice")) + "万");
			holder.tvOfficial.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivImg;
		TextView tvCategory, tvSpecial, tvOfficial;
	}
}
