/*
 * Binds a list of auction-order JSON objects to ListView rows, reusing each row's child views
 * through a ViewHolder stored as the row's tag. getView reads each optional key as empty when it
 * is null or absent, and picks the status text from both cartype and status, so the same status
 * code reads differently for the seller and the buyer. The list given to the constructor is held
 * by reference: remove and clearDatas change it in place and do not call notifyDataSetChanged, so
 * callers must do that themselves.
 */
package com.solbenix.cshcar.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 竞拍订单列表的Adapter
 */
public class AuctionOrderAdapter extends BaseAdapter {
	
	Context ctx;

	private LayoutInflater inflater;
	List<JSONObject> datalist;
	boolean isLogin;

	public AuctionOrderAdapter(Context context, List<JSONObject> data, boolean isLogin) {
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
	 * Removes the item from the shared list without notifying the view. An index outside 0..size-1
	 * throws IndexOutOfBoundsException.
	 */
	public void remove(int position)
	{
		datalist.remove(position);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// child views are cached in a holder. Later calls then skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_order_item, null);
			holder = new ViewHolder();
			holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
			holder.tvstatus = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_car_status = (TextView) convertView.findViewById(R.id.tv_car_status);
			holder.tvcarBrand = (TextView) convertView.findViewById(R.id.tvcarBrand);
			holder.tvcarCategory = (TextView) convertView.findViewById(R.id.tvcarCategory);
			holder.tv_final_price = (TextView) convertView.findViewById(R.id.tv_final_price);
			holder.tv_deposit_guarantee = (TextView) convertView.findViewById(R.id.tv_deposit_guarantee);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception raised while binding, such as a missing cartype key, is caught and
		// printed. The row is still returned, with only the fields set before the failure updated.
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
			String status = "";
			if (!map.isNull("status")) {
				status = map.getString("status");
			}
			
			ImageLoader.getInstance().displayImage(userHeadUrl, holder.iv_user, ImageLoderLogic.remote_options);
			// Unlike the optional keys above, cartype is read with getString, which throws when
			// the key is absent. A value other than "0" or "1" leaves both the role label and the
			// status text as they were.
			String car_type = map.getString("cartype");
			//0：卖家、1：买家
			if(car_type.equals("0")){
				holder.tvstatus.setText("卖家: ");
			}else if(car_type.equals("1")){
				holder.tvstatus.setText("买家: ");
			}
			
			holder.tv_name.setText(name);
			
			//0:待支付尾款  1：等待卖家确认收款 2：等待卖家发货 3：待收货（等买家收货） 4:等待发票 5:待收票 6:交易成功 -1：交易取消  -2:交易冻结
			if (car_type.equals("0")){//卖家
				// The status code is looked up within the branch for the row's cartype. For
				// example, status "1" shows one prompt on a cartype "0" row and a different prompt
				// on a cartype "1" row.
				if (status.equals("0"))
					holder.tv_car_status.setText("待支付尾款");
				if (status.equals("1"))
					holder.tv_car_status.setText("等待卖家确认收款");
				else if (status.equals("2"))
					holder.tv_car_status.setText("等待卖家发货");
				else if (status.equals("3"))
					holder.tv_car_status.setText("待收货");
				else if (status.equals("4"))
					holder.tv_car_status.setText("等待卖家发票");
				else if (status.equals("5"))
					holder.tv_car_status.setText("待收票");
				else if (status.equals("6"))
					holder.tv_car_status.setText("交易成功");
				else if (status.equals("-1"))
					holder.tv_car_status.setText("交易取消");
				else if (status.equals("-2"))
					holder.tv_car_status.setText("交易冻结");
			}else if (car_type.equals("1")){//买家
				
				if (status.equals("0"))
					holder.tv_car_status.setText("等待买家付款");
				else if (status.equals("1"))
					holder.tv_car_status.setText("请确认收款");
				else if (status.equals("2"))
					holder.tv_car_status.setText("待发货");
				else if (status.equals("3"))
					holder.tv_car_status.setText("等待买家收货");
				else if (status.equals("4"))
					holder.tv_car_status.setText("待发票");
				else if (status.equals("5"))
					holder.tv_car_status.setText("等待买家收票");
				else if (status.equals("6"))
					holder.tv_car_status.setText("交易成功");
				else if (status.equals("-1"))
					holder.tv_car_status.setText("交易取消");				
				else if (status.equals("-2"))
					holder.tv_car_status.setText("交易冻结");
			}	
			// totalAmount is read with get().toString(), so both numeric and string JSON values
			// work. The value goes through BaseActivity.ToWan before it is formatted into the
			// price label.
			if (!map.isNull("totalAmount")) {
				String totalAmount = map.get("totalAmount").toString();
				holder.tv_final_price.setText(String.format("成交价: %s万", BaseActivity.ToWan(totalAmount)));
			} else {
				holder.tv_final_price.setText(String.format("成交价: %s万", null));
			}
			
			String _carBrand = "";
			if (!map.isNull("carBrand")) {
				_carBrand = map.get("carBrand").toString();
			} 
			
			String _carSeries = "";
			if (!map.isNull("carSeries")) {
				_carSeries = map.get("carSeries").toString();
			} 
			
			// If the series is not found inside the brand, only the series is shown. For example,
			// brand "Audi" with series "A4" gives "A4". An empty series is always found at index
			// 0, so brand "Audi" with no series shows "Audi ".
			if (_carBrand.indexOf(_carSeries) == -1) {
				holder.tvcarBrand.setText(_carSeries);
			} else {
				holder.tvcarBrand.setText(_carBrand + " " + _carSeries);
			}
			
			String _carCategory = "";
			if (!map.isNull("carCategory")) {
				_carCategory = map.get("carCategory").toString();
			}
			String outColor = "";
			if (!map.isNull("outColor")) {
				outColor = map.getString("outColor").toString();
			}
			String innerColor = "";
			if (!map.isNull("innerColor")) {
				innerColor = map.getString("innerColor").toString();
			}
			// The category is followed by both colours in parentheses. For example, "SUV", "White"
			// and "Black" give "SUV (White | Black )"; a missing part becomes empty inside the
			// same frame.
			holder.tvcarCategory
					.setText(_carCategory + " (" + outColor + " | " + innerColor + " )");
			
			// With no deposit the text is cleared.
			if (!map.isNull("earnestMoney")) {
				// getString coerces a numeric earnestMoney to its string form before it is placed
				// in the deposit label.
				String earnestMoney = map.getString("earnestMoney");
				holder.tv_deposit_guarantee.setText(String.format("担保定金: %s元", earnestMoney));
			} else {
				holder.tv_deposit_guarantee.setText("");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Returns the adapter's live list. Changes made through it appear in the rows after the next
	 * notifyDataSetChanged.
	 */
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}


	/**
	 * Empties the list in place, which also empties the caller's list, and sends no change
	 * notification.
	 */
	public void clearDatas() {
		if (getAllDatas() != null)
			getAllDatas().clear();
	}

	/**
	 * Holds the row's child views, found once when the row is inflated. getView refills them on
	 * every call.
	 */
	class ViewHolder {
		ImageView iv_user;
		TextView tv_car_status; 
		TextView tv_final_price;  
		TextView tvcarBrand;
		TextView tv_name;
		TextView tv_deposit_guarantee;
		TextView tvcarCategory;
		TextView tvstatus;		
	}
}
