/*
 * Drives an image grid that shows the picked images followed by an add button until the image
 * count reaches CustomConstants.EXTRA_IMAGE_MAX_NUM_INT. getCount adds one cell for the button
 * below that limit, and getView draws the button at the position equal to the image count and an
 * image everywhere else. Each cell's click is passed, with its position, to the registered
 * OnItemOptListener. Items whose getIsLocalImage is 0 are drawn through ImageCompress; all others
 * are drawn through ImageLoader.
 */
package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.widget.imgpicker.constant.CustomConstants;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsImageAdapter extends BaseAdapter {

	public static class ViewHolder {
		ImageView imageView;
		ImageView riadion;
		TextView tv_set;
		LinearLayout li_btn;
	}

	private List<ImgMixItem> datas;
	private Context context;
	private OnItemOptListener mOnItemOptListener;

	public GoodsImageAdapter(Context context, List<ImgMixItem> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives 1, which is only the add cell. Below the limit the count is size + 1,
		// so 4 images give 5 cells. At the limit the count is size and no add cell is shown.
		int size = 1;
		if (datas == null) {
			size = 1;
		} else if (datas.size() == CustomConstants.EXTRA_IMAGE_MAX_NUM_INT) {
			size = datas.size();
		} else {
			size = datas.size() + 1;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// At the limit, positions map one to one onto the list. Below it, position p returns
		// datas[p-1], and position 0 returns null.
		if (datas != null && datas.size() == CustomConstants.EXTRA_IMAGE_MAX_NUM_INT) {
			obj = datas.get(position);
		} else if (datas != null && (position - 1 >= 0) && (position <= datas.size())) {
			obj = datas.get(position - 1);
		}
		return obj;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_goods_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.ivItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The trailing add cell is the position equal to the list size. At the limit, the count
		// equals the size, so that position is never requested.
		if (isShowAddItemUrls(position)) {
			// 添加按钮
			viewHolder.imageView.setImageResource(R.drawable.upload_addpic_icon);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			ImgMixItem imageItem = datas.get(position);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imageItem.getIsLocalImage() == 0) {
				ImageCompress.getInstance(context).displayBmp(viewHolder.imageView,
						imageItem.getImageUrl(), true);
			} else {
				ImageLoader.getInstance().displayImage(imageItem.getImageUrl(),
						viewHolder.imageView, ImageLoderLogic.options);
			}
		}
		// The listener is read when the click happens, so one set after binding still receives
		// clicks. The add cell also reports its position, which equals the image count.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemOptListener != null) {
					mOnItemOptListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 描述：是否显示添加按钮.
	 *
	 * @param position
	 * @return
	 */
	private boolean isShowAddItemUrls(int position) {
		int size = datas == null ? 0 : datas.size();
		return position == size;
	}

	/**
	 * For each index, removes the first item whose getImageIndex matches. The break leaves the
	 * inner for-each right after remove, so the loop never advances over a list changed under it.
	 */
	public void deleteItemByGoodsIndexList(List<Integer> goodsIndexList) {
		boolean change = false;
		for (int goodsIndex : goodsIndexList) {
			for (ImgMixItem goodsItem : datas) {
				if (goodsItem != null) {
					if (goodsItem.getImageIndex() == goodsIndex) {
						datas.remove(goodsItem);
						change = true;
						break;
					}
				}
			}
		}
		// Null items are skipped, and the grid is refreshed only when at least one item was
		// removed.
		if (change) {
			notifyDataSetChanged();
		}
	}

	public void setOnItemOptListener(OnItemOptListener onItemOptListener) {
		this.mOnItemOptListener = onItemOptListener;
	}

	public interface OnItemOptListener {
		void onItemClick(int position);
	}

	/**
	 * Returns the held list itself, so edits through it need notifyDataSetChanged before the grid
	 * shows them.
	 */
	public List<ImgMixItem> getAllDatas() {
		return datas;
	}

}
