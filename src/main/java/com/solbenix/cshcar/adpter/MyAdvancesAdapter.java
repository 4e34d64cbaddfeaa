/*
 * Feeds a list view with one row per JSON advance record, showing order type, car series and
 * count, brand and colour, creation date, status and the two amounts. Views are looked up once per
 * inflated row and kept in a ViewHolder stored as the row's tag. The adapter holds the caller's
 * list by reference, so remove, clearDatas and outside edits all change what it shows. Neither
 * remove nor clearDatas calls notifyDataSetChanged, so callers must do that. A tap on a row's
 * detail button passes that row's JSON object to the listener set through setOnItemOptListener.
 */
package com.solbenix.cshcar.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;

import java.util.List;

import org.json.JSONObject;

public class MyAdvancesAdapter extends BaseAdapter{

	Context ctx;
	private LayoutInflater inflater;
	/**
	 * The caller's list, shared by reference; getCount, getItem and getView all index straight
	 * into it.
	 */
	List<JSONObject>  datalist; 
	boolean isLogin;

	public MyAdvancesAdapter(Context context,List<JSONObject> data,boolean isLogin) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		this.datalist = data;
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
        // The id is simply the position, so ids shift when earlier items are removed.
        return position;
    }
    
    /**
     * Removes from the shared list without refreshing the view; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position){
    	datalist.remove(position);
    }
    
    @Override    
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// Inflate and look up child views only for a new row; a recycled row reuses the holder
    	// kept in its tag, so every bind below must overwrite whatever the previous item left.
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_advances_item, null);
    		holder = new ViewHolder();
    		
    		holder.tv_form_city =(TextView) convertView.findViewById(R.id.tv_form_city);
    		holder.tvCarTitle =(TextView) convertView.findViewById(R.id.tv_to_city);
    		holder.tv_car_status =(TextView) convertView.findViewById(R.id.tv_car_status);
    		holder.tvcarBrand =(TextView) convertView.findViewById(R.id.tvcarBrand);
    		holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
    		holder.tv_final_price =(TextView) convertView.findViewById(R.id.tv_final_price);
    		holder.btn_detail =(Button)convertView.findViewById(R.id.btn_detail);
    		
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	// A missing or mistyped field makes getInt or getString throw, which the catch below
    	// swallows, so the rest of that row keeps its earlier values.
    	try {
    		final JSONObject map =this.datalist.get(position);
    		// Only orderType 0, 1 and 2 have labels; any other value leaves the label untouched.
    		if(!map.isNull("orderType")){
    			if (map.getInt("orderType")==0) {
    				holder.tv_form_city.setText("【特卖会订单】");
				}else if (map.getInt("orderType")==1) {
					holder.tv_form_city.setText("【普通订单】");
			    }else if (map.getInt("orderType")==2) {
				    holder.tv_form_city.setText("【竞价订单】");
			    }
    		}
    		
    		if (!map.isNull("carSeries")&&!map.isNull("carNum")) {
    			// For example, carSeries "A6L" and carNum 3 give "A6L 3台".
    			holder.tvCarTitle.setText(map.getString("carSeries")+" "+map.getInt("carNum")+"台");
			}
    		// All four keys must be present, even though carCategory is not shown.
    		if (!map.isNull("carBrand")&&!map.isNull("carSeries")&&!map.isNull("carCategory")&&!map.isNull("outColor")) {
    			// When isHave finds brand and series share a character, only series and colour are
    			// shown; otherwise brand and series are joined with no space.
    			if (isHave(map.getString("carBrand"), map.getString("carSeries"))) {
    				holder.tvcarBrand.setText(map.getString("carSeries")+"|"+map.getString("outColor"));
				} else {
					holder.tvcarBrand.setText(map.getString("carBrand")+map.getString("carSeries")+"|"+map.getString("outColor"));
				}
    			
			}
    		if (!map.isNull("createDate")) {
    			holder.tv_time.setText(map.getString("createDate"));
    		}
    		// A missing status counts as 0 and shows the 未受理 label.
    		int status = 0;
    		if (!map.isNull("status")) {
    			status = map.getInt("status");
    		}    	
    		
    		if (status==-1) {//已取消
				holder.tv_car_status.setText("已取消");
				holder.tv_car_status.setTextColor(BaseActivity.Hex2RGB("cc41acff"));
			}else if (status==0) {
				holder.tv_car_status.setText("未受理");
			}else if (status==1) {
				holder.tv_car_status.setText("已受理");
				holder.tv_car_status.setTextColor(BaseActivity.Hex2RGB("cc41acff"));
			}else if (status==2) {
				holder.tv_car_status.setText("已垫款");
				holder.tv_car_status.setTextColor(BaseActivity.Hex2RGB("cc41acff"));
			}else if (status==3) {
				holder.tv_car_status.setText("已结束");
				holder.tv_car_status.setTextColor(BaseActivity.Hex2RGB("cc41acff"));
			}
    		
    		// Both amounts must be present; each is passed through BaseActivity.ToWan before being
    		// formatted.
    		if (!map.isNull("totalAdvances")&&!map.isNull("advances")) {
        		String advances = map.getString("advances");
        		
        		holder.tv_final_price.setText("总价: "+String.format("¥%s 万",BaseActivity.ToWan(map.getString("totalAdvances")))+"  "
        		+"申请垫款   "+String.format("¥%s 万", BaseActivity.ToWan(advances)));
    		}
    		
    		// A new listener is set on every bind and captures this position's JSON object, so a
    		// recycled row reports its current item.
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
		TextView tv_car_status,tvcarBrand,tv_final_price,tv_time,tv_form_city,tvCarTitle;
		Button btn_detail;
	}
    
	
	/**
	 * Returns the live list itself, not a copy.
	 */
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}
	
	/**
	 * Empties the caller's list in place and does not notify the view.
	 */
	public void clearDatas(){
		if(getAllDatas() != null){
			getAllDatas().clear();
		}
	}
	
	/**
	 * Compares every substring of the first length-1 characters of strs with s, ignoring case;
	 * because single characters are included, it returns true as soon as any such character occurs
	 * in s. For example, strs "Audi" and s "A6L" give "a" at i=0, j=1, which "a6l" contains, so
	 * the result is true. A strs of length 0 or 1 never enters the loop and gives false.
	 */
	public boolean isHave(String strs, String s){
        for(int i = 0; i < strs.length()-1; i++){
            for (int j=i+1;j<strs.length();j++){
                if(s.toLowerCase().contains(strs.toLowerCase().substring(i, j))){
                    return true;
                }
            }
        }

        return false;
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

	/**
	 * Passing null turns off detail-button callbacks.
	 */
	public void setOnItemOptListener(OnItemOptListener onItemOptListener) {
		mOnItemOptListener = onItemOptListener;
	}
}
