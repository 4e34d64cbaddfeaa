/*
 * Binds a list of JSON objects, one per car offer, to rows of listview_ss_item. getView reuses a
 * row view and its cached ViewHolder when one is passed back, then fills each widget from the
 * item's JSON keys. A missing key throws, and the catch stops filling that row. The list is held
 * by reference, so the owner's changes appear after notifyDataSetChanged. Detail-button clicks are
 * forwarded to the OnItemOptListener that the owner sets.
 */
package com.solbenix.cshcar.ss;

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

public class SSAdapter extends BaseAdapter {
	// 定义Context
	Context ctx;
	// 声明LayoutInflater
	private LayoutInflater inflater;
	// 列表数据
	List<JSONObject> datalist;
	private OnItemOptListener mOnItemOptListener;

	/**
	 * The given list is stored, not copied, and must be non-null because getCount calls size on
	 * it.
	 */
	public SSAdapter(Context c, List<JSONObject> data) {
		ctx = c;
		inflater = LayoutInflater.from(c);
		this.datalist = data;
	}

	// 获取数据条数
	public int getCount() {
		return datalist.size();
	}

	// 获取指定位置的数据
	public Object getItem(int position) {
		return datalist.get(position);
	}

	// 获取条目ID
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes when earlier items are removed.
		return position;
	}
	
	/**
	 * Removes the item without notifying the view; the caller must call notifyDataSetChanged
	 * afterwards, unlike with removeIndex.
	 */
	public void remove(int position){
		datalist.remove(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached in a ViewHolder tag; later binds then skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_ss_item, null);
			holder = new ViewHolder();
			holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);	
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);		
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);			
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);		
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.carCount = (Button) convertView.findViewById(R.id.carCount);
			holder.favorableinfo = (Button) convertView
					.findViewById(R.id.favorableinfo);
			holder.btn_detail = (Button) convertView
					.findViewById(R.id.btn_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {		
			final JSONObject map = datalist.get(position);
			
			// The placeholder is set first so a recycled row does not keep showing the previous
			// item's image while ImageLoader fetches the new one.
			holder.iv1.setImageResource(R.drawable.photo_no_data);
			String uri = map.getString("img");
			ImageLoader.getInstance().displayImage(uri,
					holder.iv1, ImageLoderLogic.remote_options);
			holder.tv3.setText(map.getString("carCategory"));
			// Both prices are converted by BaseActivity.ToWan and given the same suffix. Only the
			// official price is drawn struck through.
			holder.tv2.setText(BaseActivity.ToWan(map
					.getString("officialPrice")) + "万");
			holder.tv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv1.setText(BaseActivity.ToWan(map
					.getString("specialPrice")) + "万");
			// Address shows only when both parts are present; otherwise the text is cleared.
			if(!map.isNull("addressSupply") && !map.isNull("sellAddress")){
				holder.tv_address.setText(map.getString("addressSupply")+"/"+map.getString("sellAddress"));
			} else {
				holder.tv_address.setText("");
			}

			// The badge shows only when carCount is exactly 1. Zero, any other number, or a null
			// or absent key hides it; for example, carCount 3 hides it.
			if (!map.isNull("carCount")) {

				if (map.getInt("carCount") == 0) {
					holder.carCount.setVisibility(View.GONE);
				} else if (map.getInt("carCount") == 1) {
					holder.carCount.setVisibility(View.VISIBLE);
					holder.carCount.setText("限" + map.getInt("carCount")
							+ "台");
				} else {
					holder.carCount.setVisibility(View.GONE);
				}
			} else {
				holder.carCount.setVisibility(View.GONE);
			}

			// When favorableinfo is null, the button is hidden.
			if (!map.isNull("favorableinfo")) {
				// An empty string hides the button in the same way as a null value.
				if (map.getString("favorableinfo").equals("")) {
					holder.favorableinfo.setVisibility(View.GONE);
				} else {
					holder.favorableinfo.setVisibility(View.VISIBLE);
					holder.favorableinfo
							.setText(map.getString("favorableinfo"));
				}
			} else {
				holder.favorableinfo.setVisibility(View.GONE);
			}
			// A fresh listener is set on each bind and captures this row's map, so a recycled view
			// reports the item it currently shows.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If no listener has been set, detail clicks are ignored.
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
	
	class ViewHolder {
		RelativeLayout rl1;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		ImageView iv1;
		TextView tv_address;

		Button carCount, favorableinfo, btn_detail;
	}
	
	public  synchronized  List<JSONObject>  getAllDatas()
	   {
	       return datalist;      
	   }
	 
	   /**
	    * Unlike remove, this also refreshes the view through notifyObservers. An index outside the
	    * list throws from List.remove.
	    */
	   public synchronized void removeIndex(int index) {
	       this.getAllDatas().remove(index);
	       notifyObservers();
	   }
	 
	   public void notifyObservers() {
	       this.notifyDataSetChanged();
	  }
	   
	   
	/**
	 * Only onItemClick is called by this adapter; the other two callbacks are left for
	 * implementers.
	 */
	public interface OnItemOptListener {
		void onItemClick(JSONObject map);

		void onLongClick(JSONObject map);

		void onClick(JSONObject map);

	}

	public void setOnItemOptListener(OnItemOptListener onItemOptListener) {
		this.mOnItemOptListener = onItemOptListener;
	}
	
}
