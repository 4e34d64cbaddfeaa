/*
 * Binds each logistics order map to a list row. SimpleAdapter first fills the row through its
 * from/to mapping, then getView overwrites the order summary and the status label and colour using
 * values read from the same map. The map list is kept here so that a row is read by its adapter
 * position.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class LogisticsAdapter extends SimpleAdapter {

	/**
	 * This is the same list handed to the superclass, so a position here indexes the same row the
	 * superclass bound.
	 */
	List<Map<String, Object>> datalist;

	public LogisticsAdapter(Context context,
			List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		datalist = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or recycles the row and applies the from/to binding. The two
		// texts set below replace whatever that binding put into them.
		View view = super.getView(position, convertView, parent);
		TextView tv1 = ((TextView) view.findViewById(R.id.tv1));
		TextView tvStatus = ((TextView) view.findViewById(R.id.tvStatus));

		Map<String, Object> map = datalist.get(position);
		// Every key read here must be present. A missing key makes get return null, and toString
		// then throws, which fails the whole row.
		String status = map.get("status").toString();
		String createDate= map.get("createDate").toString();
		String orderID= map.get("orderID").toString();
		String carSeries= map.get("carSeries").toString();
		String carCategory= map.get("carCategory").toString();
		String premiumsType= map.get("premiumsType").toString();
		String toCity= map.get("toCity").toString();
		String fromCity= map.get("fromCity").toString();
		String carCount= map.get("carCount").toString();
		String totalPrice= map.get("totalPrice").toString();

		int colors = Color.BLUE;
		String st = "未受理";		
		String text = String.format("订单号：%s\n车　辆：%s%s X %s\n运　送：%s-%s\n总费用：%s(%s)\n日　期：%s",orderID,carSeries,carCategory,carCount,fromCity,toCity,totalPrice,premiumsType,createDate);


		// Status codes "1" to "4" each set a label and a colour, so "2" shows the cancelled label
		// in red. Any other value, such as "0" or "", keeps the default label in blue.
		if ("1".equals(status)) {
			st = "完成";
			colors = Color.BLUE;
		}
		if ("2".equals(status)) {
			st = "取消";
			colors = Color.RED;
		}
		if ("3".equals(status)) {
			st = "沟通中";
			colors = Color.GREEN;
		}
		if ("4".equals(status)) {
			st = "在途运输";
			colors = Color.LTGRAY;
		}
		tv1.setText(text);
		tvStatus.setText(st);
		tvStatus.setTextColor(colors);
		return view;
	}

}
