/*
 * Backs a list of car listings held as JSONObjects and binds each one into a recycled row whose
 * views are cached in a ViewHolder. getView reads optional fields with empty-string defaults, then
 * fills the title, status or expiry text, category and colour, address, badges and price. The
 * discount amount is masked unless isLogin was true at construction. The list is shared by
 * reference with the caller, so changes made through remove, clearDatas or the caller's own list
 * only reach the screen once notifyDataSetChanged runs (removeIndex does this itself).
 */
package com.solbenix.cshcar.cs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CSAdapter extends BaseAdapter { 
	  
    /**
     * Kept by reference, not copied, so the caller and this adapter see the same list and must
     * agree on when it changes.
     */
    List<JSONObject> datalist;  
    Context ctx;
    private LayoutInflater inflater;
    /**
     * Read on every bind, so changing it only affects rows bound after the change.
     */
    public boolean isLogin = false;
    public CSAdapter(Context ctx,List<JSONObject> data,boolean islogin) {    
        this.ctx = ctx;  
        this.inflater = LayoutInflater.from(ctx);  
        this.datalist = data;
        this.isLogin = islogin;
    }  
      
    public int getCount() {  
        return datalist.size();  
    }  
  
  
    public Object getItem(int position) {  
        return datalist.get(position);
    }  
  
  
    /**
     * The id is just the row index, so ids shift when an earlier row is removed.
     */
    public long getItemId(int position) {  
        return position;  
    }  
    
	/**
	 * Does not notify the list view; call notifyObservers afterwards, or use removeIndex, which
	 * does both.
	 */
	public void remove(int position) {
		datalist.remove(position);
	}
    /**
     * Rows are recycled: a new layout is inflated and its views cached only when convertView is
     * null, otherwise the cached holder is reused, so every view that is set conditionally must be
     * set in both branches.
     */
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder = null; 
        if (convertView == null) {  
            //通过inflater获取item布局的View    
            convertView = inflater.inflate(R.layout.listview_cs_item, null);
            holder = new ViewHolder();  
            holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
            holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);    
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);  
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);  
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.icon_check = (ImageView) convertView.findViewById(R.id.icon_check);
            holder.icon_vip = (ImageView) convertView.findViewById(R.id.icon_vip);
            holder.icon_4s = (ImageView) convertView.findViewById(R.id.icon_4s);
            holder.tv_source_car_seat = (TextView) convertView.findViewById(R.id.tv_source_car_seat);
            holder.icon_guan = (ImageView) convertView.findViewById(R.id.icon_guan);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.icon_h = (ImageView) convertView.findViewById(R.id.icon_h);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            // Storing the holder as the tag is what lets the recycled branch below find the same
            // child views without another lookup.
            convertView.setTag(holder); 
        }else{  
            holder = (ViewHolder)convertView.getTag();  
        }     
        // Any JSON or formatting failure is caught at the end and the row is returned with
        // whatever was already set, possibly values left from a recycled item.
        try {
            JSONObject map = datalist.get(position);
        	String coverImage = "";
        	// Each optional key falls back to an empty string when it is absent or JSON null, so
        	// later concatenations never print "null".
        	if(!map.isNull("coverImage")){
        		coverImage = map.get("coverImage").toString();
        	}
        	String carBrand = "";
        	if(!map.isNull("carBrand")){
        		carBrand = map.get("carBrand").toString();
        	} 
        	String carSeries = "";
        	if(!map.isNull("carSeries")){
        		carSeries = map.get("carSeries").toString();
        	}
        	String carCategory = "";
        	if(!map.isNull("carCategory")){
        		carCategory = map.get("carCategory").toString();
        	}
        	String outColor = "";
        	if(!map.isNull("outColor")){
        		outColor = map.get("outColor").toString();
        	}
        	String createDate = "";
        	// The second line shows time relative to the expiration time, even though the variable
        	// is named createDate.
        	if(!map.isNull("expirationTime")){
        		createDate = map.get("expirationTime").toString();
        	}
        	String userIsVip = "";
        	if(!map.isNull("userIsVip")){
        		userIsVip = map.get("userIsVip").toString();
        	}
        	String userIsAuthenticate = "";
        	if(!map.isNull("userIsAuthenticate")){
        		userIsAuthenticate = map.get("userIsAuthenticate").toString();
        	}
        	String officialPrice = "";
        	if(!map.isNull("officialPrice")){
        		officialPrice = map.get("officialPrice").toString();
        	}
        	String favorableIsDown = "";
        	if(!map.isNull("favorableIsDown")){
        		favorableIsDown = map.get("favorableIsDown").toString();
        	}
        	String favorableMoney = "";
        	if(!map.isNull("favorableMoney")){
        		favorableMoney = map.get("favorableMoney").toString();
        	}
        	String addressSupply = "";
        	if(!map.isNull("addressSupply")){
        		addressSupply = map.getString("addressSupply");
        	}
        	holder.tv_source_car_seat.setText(addressSupply);
        	String uri = coverImage;
            ImageLoader.getInstance().displayImage(uri,  
            holder.iv1,  ImageLoderLogic.remote_options);  
        	// If brand and series share a fragment, only the series is shown; for example brand
        	// "Audi" and series "Audi A4" show "Audi A4" instead of "AudiAudi A4".
        	if(isHave(carBrand, carSeries)){
        		holder.tv1.setText(carSeries);
        	}else{
        		holder.tv1.setText(carBrand + carSeries);
        	}
        	// -1 stands for a missing flag and is treated like any non-zero value, so the expiry
        	// comparison is shown.
        	int flag = -1;
			if(!map.isNull("flag")){
				flag = map.getInt("flag");
			}
			if(flag == 0){
				// Flag 0 replaces the time text with a fixed label meaning the listing is off the
				// shelf.
				holder.tv2.setText("已下架");
			}else{
				holder.tv2.setText(BaseActivity.compare_date(BaseActivity.getNow(), createDate));
			}
			holder.tv3.setText(carCategory + " | " + outColor);
			// Badges are shown only for the exact string "1"; any other value, including an empty
			// one, hides them.
			if("1".equals(userIsAuthenticate)){
				holder.icon_check.setVisibility(View.VISIBLE);
			}else{
				holder.icon_check.setVisibility(View.GONE);
			}
			if("1".equals(userIsVip)){
				holder.icon_vip.setVisibility(View.VISIBLE);
			}else{
				holder.icon_vip.setVisibility(View.GONE);
			}
			// officialPrice is passed through ToWan and given the 万 unit (ten thousand).
			holder.tv4.setText(BaseActivity.ToWan(officialPrice) + "万");
			// Logged-out users get a fixed mask instead of the discount amount.
			if(!isLogin){
				holder.tv5.setText("******");
			}else{
				// "0" means the price goes up (up icon, 上, green); every other value, including
				// empty, is shown as a reduction (down icon, 下, red).
				if("0".equals(favorableIsDown)){
					holder.icon_h.setImageResource(R.drawable.icon_h_up);
					holder.tv5.setText("上" + BaseActivity.ToWan(favorableMoney) + "万");
					holder.tv5.setTextColor(BaseActivity.Hex2RGB("00ff00"));
				}else{
					holder.icon_h.setImageResource(R.drawable.icon_h_down);
					holder.tv5.setText("下" + BaseActivity.ToWan(favorableMoney) + "万");
					holder.tv5.setTextColor(BaseActivity.Hex2RGB("ff0000"));
				}
			}
			
        } catch (Exception e) {
			e.printStackTrace();
		}
          return convertView;  
    }  
    
	/**
	 * Returns the live list rather than a copy, so callers can change the adapter's data directly.
	 */
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}

	/**
	 * Clears the list but does not notify the view.
	 */
	public void clearDatas() {
		if (getAllDatas() != null)
			getAllDatas().clear();
	}

	/**
	 * Removes the row and then refreshes the list view, unlike remove.
	 */
	public synchronized void removeIndex(int index) {
		getAllDatas().remove(index);
		notifyObservers();
	}

	public void notifyObservers() {
		notifyDataSetChanged();
	}
	
    /**
     * Checks whether any substring of strs that starts before its last character and ends before
     * its last character appears in s, ignoring case. For strs "BMW" and s "bmw X5", "b" matches
     * at i=0, j=1 and the result is true. A strs shorter than two characters skips both loops and
     * returns false.
     */
    public boolean isHave(String strs,String s){  
	    for(int i = 0; i < strs.length()-1; i++){  
	        for(int j = i + 1; j < strs.length(); j++){  
	            //截取子串与母串进行比较  
	            if(s.toLowerCase().contains(strs.toLowerCase().substring(i, j))){
	            	return true;  
	            }
	        }  
	    }  
        return false;  
    }
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {  
		RelativeLayout rl1;
		ImageView iv1;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		ImageView icon_check;
		ImageView icon_vip;
		ImageView icon_4s;
		TextView tv_source_car_seat;
		ImageView icon_guan;
		TextView tv4;
		ImageView icon_h;
		TextView tv5;
	}  

	  
}
