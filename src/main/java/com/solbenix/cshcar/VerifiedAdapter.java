/*
 * Binds each row of a list of verification records from a list of maps. SimpleAdapter fills the
 * from/to views first, then getView adds up to eight remote thumbnails, a pass or fail badge, the
 * feedback text and createDate. Rows are recycled, so each thumbnail slot is cleared and its
 * pending ImageLoader task cancelled before the new row's images are requested.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Custom SimpleAdapter
 */
public class VerifiedAdapter extends SimpleAdapter {

	List<Map<String, Object>> datalist;
	
	public VerifiedAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.datalist = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		
		ImageView[] icon  = new ImageView[8];
		
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.rl1);
		ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
		TextView titleView = (TextView)view.findViewById(R.id.tv_title); 
		TextView tv_date = (TextView)view.findViewById(R.id.tv_date); 
		
		icon[0] = (ImageView)view.findViewById(R.id.icon1);
		icon[1] = (ImageView)view.findViewById(R.id.icon2);
		icon[2] = (ImageView)view.findViewById(R.id.icon3);
		icon[3] = (ImageView)view.findViewById(R.id.icon4);
		icon[4] = (ImageView)view.findViewById(R.id.icon5);
		icon[5] = (ImageView)view.findViewById(R.id.icon6);
		icon[6] = (ImageView)view.findViewById(R.id.icon7);
		icon[7] = (ImageView)view.findViewById(R.id.icon8);
		
		TextView title2View = (TextView)view.findViewById(R.id.tv_title2); 
		TextView tv_feedback = (TextView)view.findViewById(R.id.tv_feedback); 
		ImageView iv1 = (ImageView)view.findViewById(R.id.iv1);
		View line1 = view.findViewById(R.id.line1);
		
		// Each map needs non-null imageList, status, feedback and createDate entries, because
		// toString is called on each one.
		Map<String, Object> map = datalist.get(position);
		String imageList = map.get("imageList").toString();
		String status = map.get("status").toString();
		String feedback = map.get("feedback").toString();
		String createDate = map.get("createDate").toString();
		
		if("".equals(feedback)){
			feedback = "无";
		}
		
		// A recycled view may still be loading or showing another row's images, and those could
		// otherwise land in this row.
		for(int i=0;i<icon.length;i++){
			ImageLoader.getInstance().cancelDisplayTask(icon[i]);
			icon[i].setImageDrawable(null);
		}
		
		if(!"".equals(imageList)){
			// Example: "a.jpg\r\nb.jpg" splits into "a.jpg\r" and "b.jpg". Once the carriage
			// return is removed, each name is appended to a fixed host prefix and loaded into
			// slots 0 and 1, while slots 2 to 7 stay empty.
			String[] imglist = imageList.split("\n");
			for(int i=0;i<imglist.length;i++){
				ImageLoader.getInstance().displayImage("http://i.autoapp.example:8888/"+imglist[i].replace("\r", ""),icon[i]);
			}		
		}
		
		// Only the exact string "1" shows the pass badge. Anything else, including an empty
		// string, shows fail.
		if("1".equals(status)){
			iv1.setImageResource(R.drawable.verified_pass);
		}else{
			iv1.setImageResource(R.drawable.verified_fail);
		}
		
		tv_feedback.setText(feedback);
		tv_date.setText(createDate);
		return view;
	}

}
