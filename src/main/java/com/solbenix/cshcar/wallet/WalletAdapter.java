/*
 * Renders one wallet record per list row. SimpleAdapter binds the mapped columns first, then
 * getView overwrites tv1 with a multi-line summary and tvStatus with a coloured status label. The
 * text layout depends on dataTypes (1 withdrawal, 2 recharge, 3 consumption, 4 freeze), and the
 * label depends on status 0, 1 or 2 within that type.
 */
package com.solbenix.cshcar.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solbenix.cshcar.R;

import java.util.List;
import java.util.Map;

public class WalletAdapter extends SimpleAdapter{

	public WalletAdapter(Context context,
			List<Map<String, Object>> data/* 这里是Map型的数组,List,ArrayList均可 */,
			int resource/* 你定义的ListItem布局Id */, String[] from/* 这个String数组每个元素指明了Map中的一个key值 */,
			int[] to/* 这个int数组每个元素指向每个ListItemView里的一个控件id */) {
		super(context, data, resource, from, to);
		this.datalist = data;
	}
	/**
	 * The same list given to the superclass, kept so getView can read the raw map at a position.
	 */
	List<Map<String, Object>> datalist;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

		// Every map must hold non-null values for all eight keys read below, because each is
		// converted with toString; a missing key throws a NullPointerException while the row is
		// drawn.
		Map<String, Object> item = datalist.get(position);
		String status = item.get("status").toString();
		String createDate = item.get("createDate").toString();
		String orderID =item.get("orderID").toString();
		String dataTypes = item.get("dataTypes").toString();
		String total = item.get("total").toString();
		String remark = item.get("remark").toString();
		String imageList = item.get("imageList").toString();
		String source = item.get("source").toString();
		// source only labels recharge rows: "0" is bank transfer, "1" is Alipay, and any other
		// value leaves the label empty.
		String source_str = "";
		if("0".equals(source)){
			source_str = "银行转账";
		}else if("1".equals(source)){
			source_str = "支付宝";
		}

		// Defaults for codes outside the handled ones: an unknown dataTypes leaves the text empty,
		// and an unknown status leaves an empty label in blue.
		String msg = "";
		String status_str = "";
		int color = Color.BLUE;
		if ("1".equals(dataTypes)) {
			// 提现
			msg = String.format("订单号：%s\n金　额：%s元\n日　期：%s\n说　明：%s",
					orderID, total, createDate, remark);
			// status 0:正在处理 1:已到账
			if ("0".equals(status)) {
				status_str = "正在处理";
				color=Color.DKGRAY;
			}
			if ("1".equals(status)) {
				status_str = "已到账";
				color=Color.BLUE;
			}
			if ("2".equals(status)) {
				status_str = "已取消";
				color=Color.RED;
			}
		}
		if ("2".equals(dataTypes)) {
			// 充值
			if("".equals(remark)){
				remark = source_str;
			}
			msg = String.format("订单号：%s\n金　额：%s元\n日　期：%s\n方　式：%s",
					orderID, total, createDate, remark);
			if ("0".equals(status)) {
				status_str = "正在处理";
				color=Color.DKGRAY;
			}
			if ("1".equals(status)) {
				status_str = "充值完成";
				color=Color.BLUE;
			}
			if ("2".equals(status)) {
				status_str = "已取消";
				color=Color.RED;
			}

		}
		if ("3".equals(dataTypes)) {
			// 消費
			msg = String.format("回执号：%s\n金　额：%s元\n日　期：%s\n说　明：%s",
					orderID, total, createDate, remark);
			if ("0".equals(status)) {
				status_str = "正在处理";
				color=Color.DKGRAY;
			}
			if ("1".equals(status)) {
				status_str = "已消费";
				color=Color.BLUE;
			}
			if ("2".equals(status)) {
				status_str = "已返还";
				color=Color.RED;
			}
		}
		if ("4".equals(dataTypes)) {
			// 冻结
			msg = String.format("回执号：%s\n金　额：%s元\n日　期：%s\n说　明：%s",
					orderID, total, createDate, remark);
			if ("0".equals(status)) {
				status_str = "正在处理";
				color=Color.DKGRAY;
			}
			if ("1".equals(status)) {
				status_str = "已冻结";
				color=Color.BLUE;
			}
			if ("2".equals(status)) {
				// Unfrozen entries use cyan, where status 2 in the other types uses red.
				status_str = "已解冻";
				color=Color.CYAN;
			}
		}
		tv1.setText(msg);
		tvStatus.setText(status_str);
		tvStatus.setTextColor(color);
		return view;

	}
}
