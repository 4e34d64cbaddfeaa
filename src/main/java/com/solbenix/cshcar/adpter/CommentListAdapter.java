/*
 * Binds comment JSON objects to list rows that show the commenter's avatar, name, a star rating,
 * the comment text, a car description and the time. getView recycles rows through a ViewHolder tag
 * and treats each null or missing key as empty or zero. It builds the car line by using isHave to
 * test whether the brand shares text with the series. The constructor's list is held by reference,
 * and remove and clearDatas change it without notifying the view.
 */
package com.solbenix.cshcar.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 评论Adapter
 */
public class CommentListAdapter extends BaseAdapter {
	
	Context ctx;

	private LayoutInflater inflater;
	List<JSONObject> datalist;
	boolean isLogin;

	public CommentListAdapter(Context context, List<JSONObject> data, boolean isLogin) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		datalist = data;
		this.isLogin = isLogin;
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
	
	/**
	 * Removes the item from the shared list without a change notification. An index outside
	 * 0..size-1 throws IndexOutOfBoundsException.
	 */
	public void remove(int position)
	{
		datalist.remove(position);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_commment_list, null);
			holder = new ViewHolder();
			holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.room_ratingbar = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tvcarBrand = (TextView) convertView.findViewById(R.id.tv_car_brand);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {	
			JSONObject map = datalist.get(position);
			String userHeadUrl = "";
			if (!map.isNull("userHeadUrl")) {
				userHeadUrl = map.getString("userHeadUrl");
			}
			String name = "";
			if (!map.isNull("userName")) {
				name = map.getString("userName");
			}		
			
			ImageLoader.getInstance().displayImage(userHeadUrl, holder.iv_user, ImageLoderLogic.remote_options);
			holder.tv_name.setText(name);
			
			// A missing rate stays 0, so the bar shows no stars. A present but non-numeric rate
			// makes getInt throw, and the catch below then skips the fields that follow.
			int rate = 0;
			if (!map.isNull("rate")) {
				rate = map.getInt("rate");
			}
			
			holder.room_ratingbar.setNumStars(5);
			// rate is halved onto a five-star bar that moves in half-star steps. For example, rate
			// 7 becomes 7.0f / 2 = 3.5 stars.
			holder.room_ratingbar.setRating(Float.parseFloat(String.valueOf(rate)) / 2);
			holder.room_ratingbar.setStepSize((float) 0.5);
			
			// With no comment or createDate the field is cleared, so a recycled row shows no earlier text.
			if (!map.isNull("comment")) {
				holder.tv_comment.setText(map.getString("comment"));
			} else {
				holder.tv_comment.setText("");
			}
		
			String carBrand = "";
			if (!map.isNull("carBrand")) {
				carBrand = map.get("carBrand").toString();
			} 
			
			String carSeries = "";
			if (!map.isNull("carSeries")) {
				carSeries = map.get("carSeries").toString();
			} 
			
			String outColor = "";
			if (!map.isNull("outColor")) {
				outColor = map.getString("outColor");
			}
			
			// When isHave finds brand text inside the series, only the series is shown. For
			// example, brand "BMW" and series "BMW X5" give "BMW X5 | White". Otherwise brand and
			// series are joined with no space.
			if (isHave(carBrand, carSeries)) {
				holder.tvcarBrand.setText(carSeries + " | " + outColor);
			} else {
				holder.tvcarBrand.setText(carBrand + carSeries + " | " + outColor);
			}
			
			if (!map.isNull("createDate")) {
				holder.tv_time.setText(map.getString("createDate"));
			} else {
				holder.tv_time.setText("");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}


	public void clearDatas() {
		if (getAllDatas() != null)
			getAllDatas().clear();
	}

	class ViewHolder {
		ImageView iv_user;
		TextView tv_name; 
		TextView tv_comment;  
		RatingBar room_ratingbar;		
		TextView tv_time;  
		TextView tvcarBrand;
	}
	
	/**
	 * Returns true as soon as s contains, ignoring case, a substring of strs that ends before its
	 * last character. Because single characters are tried, this is the same as any of the first
	 * length-1 characters of strs appearing in s. For "BMW" it tries "b", "bm" and then "m". An
	 * empty or one-character strs returns false.
	 */
	public boolean isHave(String strs, String s) {

		for (int i = 0; i < strs.length() -1; i++) {
			for (int j = i + 1; j < strs.length(); j++) {
				if (s.toLowerCase().contains(strs.toLowerCase().substring(i, j))) {
					return true;
				}
			}
		}
		return false;
	}
}
