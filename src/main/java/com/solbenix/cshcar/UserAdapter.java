/*
 * ListView adapter that turns a list of JSON user records into rows showing avatar, name, address,
 * badges and a star rating. The list passed to the constructor is kept and used directly, so
 * getAllDatas, remove and clearDatas all act on the caller's list. Only removeIndex refreshes the
 * view; after remove or clearDatas the caller must call notifyObservers.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class UserAdapter extends BaseAdapter {

	Context ctx;
	private LayoutInflater inflater;// 视图容器
	
	List<JSONObject> datalist;
	public UserAdapter(Context context,  List<JSONObject>  data) {
		ctx = context;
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

	public void remove(int position){ //动态删除列表项目（ListView）
		datalist.remove(position);	
	}
	
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup){

		
		// A new row is inflated on every call, and convertView is ignored.
		View mView = inflater.inflate(R.layout.listview_user_item, null);
		
		RelativeLayout rl1 = (RelativeLayout)mView.findViewById(R.id.rl1);		
		RectangleView userHead = (RectangleView)mView.findViewById(R.id.userHead);
		
		TextView userName = (TextView)mView.findViewById(R.id.userName);
		TextView userAddress = (TextView)mView.findViewById(R.id.userAddress);
		TextView userCredibilityView = (TextView)mView.findViewById(R.id.userCredibility);
		RatingBar room_ratingbar = (RatingBar) mView.findViewById(R.id.room_ratingbar);
		
		ImageView icon_check = (ImageView)mView.findViewById(R.id.icon_check);
		ImageView icon_vip = (ImageView)mView.findViewById(R.id.icon_vip);
		ImageView icon4s = (ImageView)mView.findViewById(R.id.icon_4s);
		
		try 
	    {
	    	
	    	// "checkStatus" is the only key checked with isNull. Any other missing key throws
	    	// JSONException, which is caught below, and the row is returned with only the fields
	    	// set before that key.
	    	JSONObject map = datalist.get(i);
			
			String quoteUserHeadUrl = map.get("userHeadUrl").toString();
			String quoteUserName = map.get("userName").toString();	
			String saleCarBusinessNature = map.get("businessNature").toString();	
			String userIsVip = map.get("isVip").toString();	
			
			String userIsAuthenticate = "";
			if(!map.isNull("checkStatus"))
				userIsAuthenticate = map.get("checkStatus").toString();	
			String quoteUserCredibility = map.get("credibility").toString();
			String address = map.get("businessAddress").toString();	
			
			// The default head picture is set first, so it shows until ImageLoader finishes
			// loading the server image.
			userHead.setImageResource(R.drawable.icon_default_headpic);
	   	    String uri = "http://img.carapp.example:8888/"+quoteUserHeadUrl;
	   	    ImageLoader.getInstance().displayImage(uri, userHead);//显示图片
	   	    userName.setText(quoteUserName);
	   	    if("1".equals(userIsAuthenticate))
	   	    {
	    	  icon_check.setVisibility(View.VISIBLE);
	   	    }
	   	    else
	   	    {
	   	    	icon_check.setVisibility(View.GONE);
	   	    }
	   	    
	   	  if("1".equals(userIsVip))
	   	    {
	    	  icon_vip.setVisibility(View.VISIBLE);
	   	    }
	   	    else
	   	    {
	   	    	icon_vip.setVisibility(View.GONE);
	   	    }
	   	    
	   	  
	   	  // Matching is case-insensitive, so "4S store" and "4s" both show the 4S badge.
	   	  if(null != saleCarBusinessNature && saleCarBusinessNature.toLowerCase().contains("4s"))
	   	    {
	   	  	icon4s.setVisibility(View.VISIBLE);
	   	    }
	   	    else
	   	    {
	   	    	icon4s.setVisibility(View.GONE);
	   	    }
	   	    
	   	    userAddress.setText(address);
	   	    room_ratingbar.setNumStars(5);
	   	    // Credibility is on a 0–10 scale shown as 5 stars: "7" becomes 3.5 stars. The 0.5 step
	   	    // lets half stars show. A non-numeric value throws and is caught.
	   	    room_ratingbar.setRating(Float.parseFloat(quoteUserCredibility) / (float) 2);
	   	    room_ratingbar.setStepSize(0.5f);
	   	 
	   	    
	    } 
	    catch(Exception ex) 
	    { 
	    	ex.printStackTrace();
	    }
	
			
		return mView;
	}
	
	/**
	 * Returns the live list itself; changing it changes what the adapter shows.
	 */
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}

	public void clearDatas() {
		if (this.getAllDatas() != null)
			this.getAllDatas().clear();
	}

	public synchronized void removeIndex(int index) {
		this.getAllDatas().remove(index);
		// Refreshes the attached view right after the removal.
		this.notifyObservers();
	}

	public void notifyObservers() {
		notifyDataSetChanged();
	}


}
