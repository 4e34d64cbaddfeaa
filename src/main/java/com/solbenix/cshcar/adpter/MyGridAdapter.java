/*
 * Shows one ImgMixItem image per grid cell by loading its URL into the cell's image view through
 * Universal Image Loader. getLayoutId supplies the cell layout, and getIView binds each position.
 */
package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGridAdapter extends BaseListAdapter<ImgMixItem>{

	public MyGridAdapter(Context context, List<ImgMixItem> mMessages) {
		super(context, mMessages);
	}

	@Override
	public View getIView(int position, View convertView, ViewGroup parent) {
		ImgMixItem img = mMessages.get(position);

		ImageView imageview = ViewHolder.get(convertView, R.id.ivItem);

		// The tag holds the last URL requested for this view, so a recycled cell that already
		// shows the same URL skips a second displayImage call.
		Object tag = imageview.getTag();
		String url = img.getImageUrl();
		if (tag == null || !tag.toString().equals(url)) {
			ImageLoader.getInstance().displayImage(url, imageview,
					ImageLoderLogic.options);
			imageview.setTag(url);
		}

		return convertView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.grid_goods_image_item;
	}
}
