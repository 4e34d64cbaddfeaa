/*
 * Renders order rows from a list of JSONObjects. getView inflates a row layout once, caches its
 * views in a ViewHolder tag and reuses them for recycled rows. It then fills a party label, a
 * status label, the price, the car text and the deposit from the row's JSON. The party label
 * depends on cartype, and the status label on the pair of cartype and status. The adapter holds
 * the caller's list itself, so remove and clearDatas change that list and don't notify the view.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class OrderdAdapter extends BaseAdapter {
	boolean isLogin;
	private LayoutInflater inflater;
	Context ctx;
	List<JSONObject> datalist;
	/**
	 * Stores the given list reference directly; changes made by the caller show up on the next
	 * getView.
	 */
	public OrderdAdapter(Context context,List<JSONObject> data,boolean isLo) {
		super();
		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);
		this.datalist=data;
		this.isLogin=isLo;
	}
	public int getCount() {
		return datalist.size();
	}
	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when items are removed.
		return position;
	}
	/**
	 * Removes by index only; the caller has to call notifyDataSetChanged afterwards.
	 */
	public void remove(int pos){
		datalist.remove(pos);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new view is inflated only when there is nothing to recycle; otherwise the holder is
		// read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_user=(ImageView)convertView.findViewById(R.id.iv_user);
			viewHolder.tvstatus=(TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_car_status=(TextView) convertView.findViewById(R.id.tv_car_status);
			viewHolder.tvcarBrand=(TextView) convertView.findViewById(R.id.tvcarBrand);
			viewHolder.tvcarCategory=(TextView) convertView.findViewById(R.id.tvcarCategory);
			viewHolder.tv_final_price=(TextView)convertView.findViewById(R.id.tv_final_price);
			viewHolder.tv_deposit_guarantee=(TextView)convertView.findViewById(R.id.tv_deposit_guarantee);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing key throws a JSONException that is caught here. Fields set before that key
		// show this row's data, and later fields keep the recycled view's text.
		try{
			
			JSONObject map = datalist.get(position);
			String url=map.getString("userHeadUrl");
			String name=map.getString("userName");
			String status=map.getString("status");
			ImageLoader.getInstance().displayImage(url,viewHolder.iv_user, ImageLoderLogic.remote_options);
			String car_type=map.getString("cartype");
			// Only cartype "0" and "1" set the label; any other value leaves the recycled text in
			// place.
			if(car_type.equals("0")){
				viewHolder.tvstatus.setText("卖家: ");
			}else if(car_type.equals("1")){
				viewHolder.tvstatus.setText("买家: ");
			}
			viewHolder.tv_name.setText(name);
			// Each cartype has its own text for status codes 0 to 6, -1, -2 and 9; an unlisted
			// status leaves the previous text unchanged.
			if(car_type.equals("0")){
				if(status.equals("0")){
					viewHolder.tv_car_status.setText("待支付尾款");
				}else if(status.equals("1")){
					viewHolder.tv_car_status.setText("等待卖家收款");
				}else if(status.equals("2")){
					viewHolder.tv_car_status.setText("等待卖家发货");
				}else if(status.equals("3")){
					viewHolder.tv_car_status.setText("待收货");
				}else if(status.equals("4")){
					viewHolder.tv_car_status.setText("等待卖家发票");
				}else if(status.equals("5")){
					viewHolder.tv_car_status.setText("待收票");
				}else if(status.equals("6")){
					viewHolder.tv_car_status.setText("交易成功");
				}else if(status.equals("-1")){
					viewHolder.tv_car_status.setText("交易取消");
				}else if(status.equals("-2")){
					viewHolder.tv_car_status.setText("交易冻结");
				}else if(status.equals("9")){
					viewHolder.tv_car_status.setText("交易完成");
				}
			}else if(car_type.equals("1")){
				if(status.equals("0")){
					viewHolder.tv_car_status.setText("等待买家付款");
				}else if(status.equals("1")){
					viewHolder.tv_car_status.setText("请确认收款");
				}else if(status.equals("2")){
					viewHolder.tv_car_status.setText("待发货");
				}else if(status.equals("3")){
					viewHolder.tv_car_status.setText("等待买家收货");
				}else if(status.equals("4")){
					viewHolder.tv_car_status.setText("待发票");
				}else if(status.equals("5")){
					viewHolder.tv_car_status.setText("等待买家收票");
				}
				else if(status.equals("6")){
					viewHolder.tv_car_status.setText("交易成功");
				}else if(status.equals("-1")){
					viewHolder.tv_car_status.setText("交易取消");
				}else if(status.equals("-2")){
					viewHolder.tv_car_status.setText("交易冻结");
				}else if(status.equals("9")){
					viewHolder.tv_car_status.setText("交易完成");
				}
			}
			Object totalAmount=map.get("totalAmount");
			// ToWan converts the total amount before it is placed into the "%s万" template.
			viewHolder.tv_final_price.setText(String.format("成交价: %s万", BaseActivity.ToWan(totalAmount.toString())));
			Object carBrand=map.get("carBrand");
			Object carSeries=map.get("carSeries");
			String _carBrand=carBrand.toString();
			String _carSeries=carSeries.toString();
			// When the brand text doesn't contain the series, only the series is shown. For
			// example, brand "Foo" with series "Foo Bar" shows "Foo Bar", while series "Foo" shows
			// "Foo Foo".
			if(_carBrand.indexOf(_carSeries) == -1 ){
				viewHolder.tvcarBrand.setText(_carSeries);
			}else{
				viewHolder.tvcarBrand.setText(_carBrand + " " +_carSeries);
			}
			Object carCategory=map.get("carCategory");//车类型(例：2011款 1.4T CC试钜版)
			String outColor=map.get("outColor").toString();
			String innerColor=map.get("innerColor").toString();
			// Produces text such as "category (outer | inner )", with a space before the closing
			// parenthesis.
			viewHolder.tvcarCategory.setText(carCategory.toString() + " (" + outColor + " | " + innerColor + " )");
			String depositGuarantee=map.getString("earnestMoney");
			viewHolder.tv_deposit_guarantee.setText(String.format("担保定金: %s元", depositGuarantee));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}
	class ViewHolder {
		TextView tvstatus;
		ImageView iv_user;
		TextView tv_name;
		TextView tv_car_status;
		TextView tvcarBrand;
		TextView tvcarCategory;
		TextView tv_final_price;
		TextView tv_deposit_guarantee;
	}
	/**
     * 获得数据
     */
    public synchronized List<JSONObject> getAllDatas() {

        // Returns the live list, not a copy.
        return datalist;
    }
 // 清空数据
    public void clearDatas() {
    // Clears the shared list in place when it exists; the view is not notified.
    if(getAllDatas()!=null){
    	getAllDatas().clear();
    	}
    }	
}
