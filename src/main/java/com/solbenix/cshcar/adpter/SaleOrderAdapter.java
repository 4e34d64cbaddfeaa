/*
 * Binds JSON order records to list rows that show a fixed user icon, a role label, a status text,
 * the deal price, car brand and series, category with colours, and the guarantee deposit.
 * tv_status is fixed at construction and chooses between "0", which gives the seller label and
 * status texts, and "1", which gives the buyer label and sets no status text. Views are cached in
 * a ViewHolder kept in each row's tag. The caller's list is shared by reference, and no click
 * handling is set.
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

public class SaleOrderAdapter extends BaseAdapter{

	Context ctx;
	/**
	 * Compared with "0" and "1" on every bind; a null value makes equals throw, which the catch
	 * swallows, so the row is left unbound.
	 */
	String tv_status;
	boolean isLogin;
	private LayoutInflater inflater;
	List<JSONObject>  datalist; 

	public SaleOrderAdapter(Context context,List<JSONObject> data,boolean isLogin,String tv_status) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		this.datalist = data;
		this.isLogin = isLogin;
		this.tv_status = tv_status;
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
    
    public void remove(int position){
    	datalist.remove(position);
    }
    
    
    @Override    
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// Inflate and look up child views only for new rows; recycled rows reuse the holder in
    	// their tag.
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.listview_order_item, null);
    		holder = new ViewHolder();
    		holder.iv_user =(ImageView) convertView.findViewById(R.id.iv_user);
    		holder.tvstatus =(TextView) convertView.findViewById(R.id.tv_type);
    		holder.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
    		holder.tv_car_status =(TextView) convertView.findViewById(R.id.tv_car_status);
    		holder.tvcarBrand =(TextView) convertView.findViewById(R.id.tvcarBrand);
    		holder.tvcarCategory =(TextView) convertView.findViewById(R.id.tvcarCategory);
    		holder.tv_final_price =(TextView) convertView.findViewById(R.id.tv_final_price);
    		holder.tv_deposit_guarantee =(TextView) convertView.findViewById(R.id.tv_deposit_guarantee);
    		
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	try {
    		final JSONObject map =this.datalist.get(position);
    		// Status is read as a string, so a missing key gives "", which matches no status code.
    		String status ="";
    		if (!map.isNull("status")) {
    			status = map.getString("status");
    		}
    		
    		
    		ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_user,holder.iv_user,ImageLoderLogic.remote_options);
    		
    		if (tv_status.equals("0")) {
    			holder.tvstatus.setText("卖家: ");
    		}else if(tv_status.equals("1")){
    			holder.tvstatus.setText("买家: ");
    		}
    		// Every row shows this same literal name.
    		holder.tv_name.setText("示例商户");
    		
    		// Status text is set only when tv_status is "0"; otherwise the view keeps its layout
    		// or recycled text.
    		if (tv_status.equals("0")) {
    			if (status.equals("0")) {
    				holder.tv_car_status.setText("待支付尾款");
				} else if (status.equals("1")) {
					holder.tv_car_status.setText("等待卖家确认收款");
				} else if (status.equals("2")) {
					holder.tv_car_status.setText("等待卖家发货");
				} else if (status.equals("3")) {
					holder.tv_car_status.setText("待收货");
				} else if (status.equals("4")) {
					holder.tv_car_status.setText("等待卖家发票");
				} else if (status.equals("5")) {
					holder.tv_car_status.setText("待收票");
				} else if (status.equals("6")) {
					holder.tv_car_status.setText("交易成功");
				}else if (status.equals("-1")) {
					holder.tv_car_status.setText("交易取消");
				}else if (status.equals("-2")) {
					holder.tv_car_status.setText("交易冻结");
				}
    		}
    		
    		if (!map.isNull("totalAmount")) {
				// get().toString() accepts the amount as a JSON number or a string before it goes
				// through ToWan.
				String totalAmount= map.get("totalAmount").toString();
				
				holder.tv_final_price.setText(String.format("成交价: %s万",BaseActivity.ToWan(totalAmount)));
			}else {
				holder.tv_final_price.setText(String.format("成交价: %s万",null));
			}
    		
    		String _carBrand ="";
    		if (!map.isNull("carBrand")) {
    			_carBrand = map.get("carBrand").toString();
    		}
    		
    		String _carSeries ="";
    		if (!map.isNull("carSeries")) {
    			_carSeries = map.get("carSeries").toString();
    		}
    		// Shows the series alone unless the brand string contains it; for example, brand
    		// "Audi" and series "A6L" give indexOf -1, so the text is "A6L". An empty series is
    		// found at index 0, giving the brand followed by a space.
    		if (_carBrand.indexOf(_carSeries)==-1) {
    			holder.tvcarBrand.setText(_carSeries);
			} else {
				holder.tvcarBrand.setText(_carBrand+" "+_carSeries);
			}
    		
    		
    		String _carCategory ="";
    		if (!map.isNull("carCategory")) {
    			_carCategory = map.get("carCategory").toString();
    		}
    		String outColor ="";
    		if (!map.isNull("outColor")) {
    			outColor = map.getString("outColor").toString();
    		}
    		String innerColor ="";
    		if (!map.isNull("innerColor")) {
    			innerColor = map.getString("innerColor").toString();
    		}
    		
    		// Missing parts become empty strings; for example, "2.0T", "White" and "Black" give
    		// "2.0T (White | Black )".
    		holder.tvcarCategory.setText(_carCategory+" ("+outColor+" | "+innerColor+" )");
    		
    		// The deposit is shown exactly as stored, followed by 元, and a missing value shows 0.
    		if (!map.isNull("earnestMoney")) {
    			String earnestMoney= map.getString("earnestMoney");
    			
    			holder.tv_deposit_guarantee.setText(String.format("担保定金: %s元", earnestMoney));
			}else {
				holder.tv_deposit_guarantee.setText(String.format("担保定金: %s元", 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	return convertView;
    }
    
	class ViewHolder{
		ImageView iv_user;
		TextView tvstatus, tv_name,tv_car_status,tvcarBrand,tvcarCategory,tv_final_price,tv_deposit_guarantee;
	}
    
	
	/**
	 * Returns the live list itself, not a copy.
	 */
	public synchronized List<JSONObject> getAllDatas() {
		return datalist;
	}
	
	/**
	 * Empties the caller's list in place and does not refresh the view.
	 */
	public void clearDatas(){
		if(getAllDatas() != null){
			getAllDatas().clear();
		}
	}
	
}
