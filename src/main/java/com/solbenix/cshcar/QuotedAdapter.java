/*
 * Turns each JSONObject in a list into a row for a car quote or bid. getView reads each optional
 * field with an empty or zero default, then sets the image, the text and the badge icons. cartype
 * decides between the bid layout and the quote-count layout. The list is the caller's own list:
 * remove and clearDatas change it in place, and they do not call notifyDataSetChanged.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class QuotedAdapter extends BaseAdapter {
	/**
	 * The list is stored as given, not copied, so changes made by the caller or by this adapter
	 * are seen by both.
	 */
	List<JSONObject> datalist;
	private LayoutInflater inflater;
	Context ctx;
	boolean isLogin;
	public QuotedAdapter(Context context, List<JSONObject> data,boolean isLogin){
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
		// The id is the row position, so ids move after a remove.
		return position;
	}
	
	/**
	 * The ListView shows the removal only after the caller calls notifyDataSetChanged.
	 */
	public void remove(int position){
		datalist.remove(position);
		
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=null; 
        // A new row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed.
        view = inflater.inflate(R.layout.listview_quoted_item, null);
        
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl1);
        ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        ImageView icon_check = (ImageView) view.findViewById(R.id.icon_check);
        ImageView icon_vip = (ImageView) view.findViewById(R.id.icon_vip);
        ImageView icon_4s = (ImageView) view.findViewById(R.id.icon_4s);
        ImageView iconGuan = (ImageView) view.findViewById(R.id.icon_guan);
        TextView tv4 = (TextView) view.findViewById(R.id.tv4);
        TextView tv5 = (TextView) view.findViewById(R.id.tv5);
        TextView tv6 = (TextView) view.findViewById(R.id.tv6);
        TextView tv66 = (TextView) view.findViewById(R.id.tv66);
        TextView tv7 = (TextView) view.findViewById(R.id.tv7);
        
        try {
			JSONObject map = datalist.get(position);
			
			String image1Url ="";
			// isNull is true both for a missing key and for JSON null, and either case keeps the
			// default.
			if(!map.isNull("coverImage")){
				image1Url = map.get("coverImage").toString();
			}
			String carBrand ="";
			if(!map.isNull("carBrand")){
				carBrand = map.get("carBrand").toString();
			}
			String carSeries ="";
			if(!map.isNull("carSeries")){
				carSeries = map.get("carSeries").toString();
			}
			
			String carCategory ="";
			if(!map.isNull("carCategory")){
				carCategory = map.get("carCategory").toString();
			}
			String outColor ="";
			if(!map.isNull("outColor")){
				outColor = map.get("outColor").toString();
			}
			String innerColor ="";
			if(!map.isNull("innerColor")){
				innerColor = map.get("innerColor").toString();
			}
			
			String createDate ="";
			if(!map.isNull("createDate")){
				createDate = map.get("createDate").toString();
			}
			
			String expirationTime ="";
			if(!map.isNull("expirationTime")){
				expirationTime = map.get("expirationTime").toString();
			}
			String saleCarBusinessNature ="";
			if(!map.isNull("saleCarBusinessNature")){
				saleCarBusinessNature = map.get("saleCarBusinessNature").toString();
			}
			String userIsVip ="";
			if(!map.isNull("userIsVip")){
				userIsVip = map.get("userIsVip").toString();
			}
			
			
			String userIsAuthenticate ="";
			if(!map.isNull("userIsAuthenticate")){
				userIsAuthenticate = map.get("userIsAuthenticate").toString();
			}
			
			String officialPrice ="";
			if(!map.isNull("officialPrice")){
				officialPrice = map.get("officialPrice").toString();
			}
			
			String sellAddress ="";
			if(!map.isNull("sellAddress")){
				sellAddress = map.get("sellAddress").toString();
			}
			
			
			
			int quoteUserNumbers = 0;
			if(!map.isNull("quoteUserNumbers")){
				quoteUserNumbers = map.getInt("quoteUserNumbers");
			}
			
			// The default of -1.0 can never equal 2. The comparison with 2 unboxes the Double, so
			// the server values "2" and "2.0" both count as sold.
			Double salesStatus = -1.0;
			if(!map.isNull("salesStatus")){
				salesStatus = Double.valueOf(map.get("salesStatus").toString());
			}
			
			String dataTypes ="";
			if(!map.isNull("dataTypes")){
				dataTypes = map.get("dataTypes").toString();
			}
			
			String frozenAmount ="";
			if(!map.isNull("frozenAmount")){
				frozenAmount = map.get("frozenAmount").toString();
			}
			int quotePassedNumbers = 0;
			if(!map.isNull("quotePassedNumbers")){
				quotePassedNumbers = map.getInt("quotePassedNumbers");
			}

			// The placeholder is shown until ImageLoader replaces it with the remote image.
			iv1.setImageResource(R.drawable.photo_no_data);
			String uri=image1Url;
			ImageLoader.getInstance().displayImage(uri, iv1,ImageLoderLogic.remote_options);
			tv1.setText(carBrand+carSeries);
			String formatExpiredTime = "";
			// The countdown is based on "validityTime", not "expirationTime". If it is absent, an
			// empty string is passed to Countdown.
			if (!map.isNull("validityTime")) {
				formatExpiredTime = map.get("validityTime").toString();
			}
			String nowtime = BaseActivity.getNow();
			String dif = BaseActivity.Countdown(nowtime, formatExpiredTime);
			tv2.setText(String.format("倒计时：%s", dif));
			tv3.setText(carCategory+" | "+outColor);
			
			//是否认证
			if("1".equals(userIsAuthenticate)){
				icon_check.setVisibility(View.VISIBLE);
			}
			else{
				icon_check.setVisibility(View.GONE);
			}
			//是否VIP
			if("1".equals(userIsVip)){
				icon_vip.setVisibility(View.VISIBLE);
			}
			else{
				icon_vip.setVisibility(View.GONE);
			}
			//是否4s
			if (saleCarBusinessNature != null && saleCarBusinessNature.toLowerCase().contains("4s")) {
				icon_4s.setVisibility(View.VISIBLE);
			} else {
				icon_4s.setVisibility(View.GONE);
			}


			
			tv4.setText(BaseActivity.ToWan(officialPrice) + "万");

			try {
				// The address is split on single spaces and the second token follows "卖", so "广东
				// 深圳" shows "卖深圳". An address with no space throws ArrayIndexOutOfBoundsException,
				// and the row then shows just "卖".
				String[] arr = sellAddress.split(" ");
				tv5.setText("卖" + arr[1]);
			} catch (Exception e1) {
				tv5.setText("卖");
			}


		    
				// If "cartype" is missing, getString throws. The outer catch then leaves tv6, tv66
				// and tv7 as they were in the layout.
				String car_type = map.getString("cartype");

				// In the "0" branch each later if overrides the earlier ones. For example, 3
				// bidders with salesStatus 2 shows "已成交", not "竞价中".
				if ("0".equals(car_type)) {
					String newStr = String.format("已冻结订金%s元",
							frozenAmount);
					tv6.setText(newStr);
					tv6.setBackgroundResource(R.drawable.icon_green_bg);
					if (quoteUserNumbers == 0) {
						tv7.setText("待竞价");
						tv7.setTextColor(BaseActivity.Hex2RGB("ef5a52"));
					}
					if (quoteUserNumbers > 0) {
						tv7.setText("竞价中");
						tv7.setTextColor(BaseActivity.Hex2RGB("4ace5a"));
					}
					if (salesStatus == 2) {
						tv7.setText("已成交");
						tv7.setTextColor(BaseActivity.Hex2RGB("7bc6f7"));
					}
					tv66.setVisibility(View.VISIBLE);
					tv66.setText(String.format("已有%s人参与竞价",
							String.valueOf(quoteUserNumbers)));
				} else {
					tv66.setVisibility(View.GONE);
					// With 5 quotes of which 2 passed, the text reads "共5条报价 已通过2条". With no
					// quotes, the badge is cleared and gets a blank background.
					if (quoteUserNumbers != 0) {
						tv6.setBackgroundResource(R.drawable.icon_green_bg);
						String newStr = String.format("共%s条报价 已通过%s条",
								String.valueOf(quoteUserNumbers),
								quotePassedNumbers);
						tv6.setText(newStr);
						tv7.setText("");
					}else{
						tv6.setText("");
						tv6.setBackgroundResource(R.drawable.icon_blank);
						tv7.setText("");
					}
				}

		} catch (Exception e) {
			// Errors are only logged, and the row is returned with whatever fields were set before
			// the failure.
			e.printStackTrace();
		}  
        	      
        return view;
	}
	
	/**
	 * The method returns the live list, not a copy.
	 */
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}
	public void clearDatas() {
		if (getAllDatas() != null) {
			getAllDatas().clear();
		}
	}

}
