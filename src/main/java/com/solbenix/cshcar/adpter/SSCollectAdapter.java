/*
 * Binds JSON sale-item records to list rows that show an image, category, struck-through official
 * price, special price, supply/sell address, a car-count badge and an offer badge. Views are
 * cached in a ViewHolder kept in each row's tag. The list is the caller's, shared by reference.
 * removeIndex removes an item and refreshes the view, but remove does not refresh. A tap on a
 * row's detail button passes that row's JSON to the registered listener.
 */
package com.solbenix.cshcar.adpter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SSCollectAdapter extends BaseAdapter{

	Context ctx;
	private LayoutInflater inflater;
	/**
	 * The caller's list, shared by reference and indexed directly by the adapter methods.
	 */
	List<JSONObject>  datalist; 

	public SSCollectAdapter(Context context,List<JSONObject> data) {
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
    
    /**
     * Removes without refreshing; use removeIndex to remove and redraw together.
     */
    public void remove(int position){
    	datalist.remove(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// Inflate and look up child views only for new rows; a recycled row gets its holder back
    	// from its tag.
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.listview_ss_collect_item, null);
    		holder = new ViewHolder();
    		holder.rl1 =(RelativeLayout) convertView.findViewById(R.id.rl1);
    		holder.tv1 =(TextView) convertView.findViewById(R.id.tv1);
    		holder.iv1 =(ImageView) convertView.findViewById(R.id.iv1);
    		holder.tv2 =(TextView) convertView.findViewById(R.id.tv2);
    		holder.tv3 =(TextView) convertView.findViewById(R.id.tv3);
    		holder.tv_address =(TextView) convertView.findViewById(R.id.tv_address);
    		holder.carCount =(Button) convertView.findViewById(R.id.carCount);
    		holder.favorableinfo =(Button) convertView.findViewById(R.id.favorableinfo);
    		holder.btn_detail =(Button)convertView.findViewById(R.id.btn_detail);
    		
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	// The keys img, carCategory, officialPrice and specialPrice are read with no isNull check,
    	// so a missing one throws and is caught below, leaving the remaining views of that row
    	// with the recycled row's values.
    	try {
    		final JSONObject map =this.datalist.get(position);
    		
    		// Setting the placeholder first stops a recycled row from showing the previous item's
    		// photo while the new one loads.
    		holder.iv1.setImageResource(R.drawable.photo_no_data);
    		String uri = map.getString("img");
			ImageLoader.getInstance().displayImage(uri,holder.iv1,ImageLoderLogic.remote_options);
			
			holder.tv3.setText(map.getString("carCategory"));//车型
			holder.tv2.setText(String.format("%s万", BaseActivity.ToWan(map.getString("officialPrice"))));//官方价
			// setFlags replaces the paint's whole flag set with the strike-through flag alone.
			holder.tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
			holder.tv1.setText(String.format("%s万", BaseActivity.ToWan(map.getString("specialPrice"))));
			
			if (!map.isNull("addressSupply")&&!map.isNull("sellAddress")) {
				holder.tv_address.setText(map.getString("addressSupply")+"/"+map.getString("sellAddress"));
			}
			
			if (!map.isNull("carCount")) {
				// A count of 0 hides the badge; for example, 5 shows "限5台".
				if (map.getInt("carCount")==0) {
					holder.carCount.setVisibility(View.GONE);
				} else {
					holder.carCount.setVisibility(View.VISIBLE);
					holder.carCount.setText("限"+map.getInt("carCount")+"台");
				}
			}  
			if (!map.isNull("favorableinfo")) {
				// An empty string hides the offer badge, and a missing key leaves it as it was.
				if (map.getString("favorableinfo").equals("")) {
					holder.favorableinfo.setVisibility(View.GONE);
				} else {
					holder.favorableinfo.setVisibility(View.VISIBLE);
					holder.favorableinfo.setText(map.getString("favorableinfo"));
				}
			}
			
			
			
			// The listener captures this position's JSON object and is replaced on each bind.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemOptListener != null) {
						mOnItemOptListener.onItemClick(map);
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	return convertView;
    }
    
	class ViewHolder{
		ImageView iv1;
		RelativeLayout rl1;
		TextView tv1, tv2,tv3,tv_address;
		Button carCount,favorableinfo;
		Button btn_detail;
	}
    
	
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}
	
	/**
	 * Removes the item and redraws. Synchronized on the adapter, the same lock getAllDatas takes.
	 */
	public synchronized void removeIndex(int index) {
		getAllDatas().remove(index);
		notifyObservers();
	}

	/**
	 * Only forwards to notifyDataSetChanged.
	 */
	public void notifyObservers() {
		notifyDataSetChanged();
	}
	
	/**
	 * This adapter only ever calls onItemClick.
	 */
	public static interface OnItemOptListener {
		public void onItemClick(JSONObject item);

		public void onLongClick(JSONObject item);

		public void onClick(JSONObject item);
	}

	private OnItemOptListener mOnItemOptListener;

	public void setOnItemOptListener(OnItemOptListener onItemOptListener) {
		mOnItemOptListener = onItemOptListener;
	}
}
