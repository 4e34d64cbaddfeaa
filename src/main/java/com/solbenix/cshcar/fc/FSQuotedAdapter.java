/*
 * Builds one list row per quote JSON object, showing the quoting user's avatar, name, badges, star
 * rating, countdown and price change. getView reads each field with an isNull guard into a string
 * default, then styles the row by its position: row 0 gets a bottom margin, row 1 shows the "报价列表"
 * header, and every later row hides the header views. The adapter holds the caller's list
 * directly, so remove and the list view work on the same data. Any exception while filling a row
 * is printed, and the partly filled row is still returned.
 */
package com.solbenix.cshcar.fc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.RectangleView;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 发车-报价用户列表适配器
 *
 */
public class FSQuotedAdapter extends BaseAdapter {
	/**
	 * Only used to read colour resources for the header in row 1.
	 */
	Context ctx;
	private LayoutInflater inflater;
	// 给listview绑定数据
	List<JSONObject> datalist;

	// 构造方法
	public FSQuotedAdapter(Context c, List<JSONObject> data) {
		ctx = c;
		inflater = LayoutInflater.from(c);
		// Keeps the caller's list reference rather than a copy, so changes made elsewhere show up
		// on the next redraw after notifyDataSetChanged.
		datalist = data;
	}

	// 获取数据总条数
	@Override
	public int getCount() {
		// A null list passed to the constructor throws here on the first layout pass.
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after remove and are not tied to a particular
		// quote.
		return position;
	}

	/**
	 * Removes from the shared list only; the caller must call notifyDataSetChanged for the list
	 * view to drop the row.
	 */
	public void remove(int position) {
		datalist.remove(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = null;
		JSONObject map = null;
		// A fresh row is inflated on every call and convertView is never reused, so each row's
		// visibility and margin changes start from the layout defaults rather than from another
		// position's leftovers.
		rowview = inflater.inflate(R.layout.listview_fc_quoted_item,
				null);
		RelativeLayout line1 = (RelativeLayout)rowview.findViewById(R.id.line1);
		View view_line2 =  rowview.findViewById(R.id.view_line2);
		TextView tv_head =(TextView)rowview.findViewById(R.id.tv_head);
		RelativeLayout rl1 =(RelativeLayout)rowview.findViewById(R.id.rl1);
		
		TextView tvcreateDate = (TextView) rowview
				.findViewById(R.id.tvcreateDate);
		TextView tvformatExpiredTime = (TextView) rowview
				.findViewById(R.id.tvformatExpiredTime);
		View v4 = rowview.findViewById(R.id.line42);
		RectangleView userHead = (RectangleView) rowview
				.findViewById(R.id.userHead);
		TextView userName = (TextView) rowview.findViewById(R.id.userName);
		TextView userAddress = (TextView) rowview.findViewById(R.id.userAddress);
		TextView userCredibility = (TextView) rowview
				.findViewById(R.id.userCredibility);

		ImageView icon_check = (ImageView) rowview
				.findViewById(R.id.icon_check);
		ImageView icon_vip = (ImageView) rowview
				.findViewById(R.id.icon_vip);
		ImageView icon4s = (ImageView) rowview
				.findViewById(R.id.icon_4s);
		TextView tvfavorableMoney = (TextView) rowview
				.findViewById(R.id.tvfavorableMoney);
		RatingBar room_ratingbar = (RatingBar) rowview
				.findViewById(R.id.room_ratingbar);

		try {
			map = (JSONObject) datalist.get(position);

			String createDate = "";
			if (!map.isNull("createDate")) {
				createDate = map.get("createDate").toString();
			}

			String formatExpiredTime = "";
			if (!map.isNull("validityTime")) {
				formatExpiredTime = map.get("validityTime").toString();
			}

			String quoteUserHeadUrl = "";
			if (!map.isNull("userHeadUrl")) {
				quoteUserHeadUrl = map.get("userHeadUrl").toString();
			}

			String quoteUserName = "";
			if (!map.isNull("userName")) {
				quoteUserName = map.get("userName").toString();
			}

			String saleCarBusinessNature = "";
			if (!map.isNull("quoteUserBusinessNature")) {
				saleCarBusinessNature = map.get("quoteUserBusinessNature")
						.toString();
			}
			
			String userIsVip = "";
			if (!map.isNull("userIsVip")) {
				userIsVip = map.get("userIsVip")
						.toString();
			}
			
			String userIsAuthenticate = "";
			if (!map.isNull("userIsAuthenticate")) {
				userIsAuthenticate = map.get("userIsAuthenticate")
						.toString();
			}
			
			// Credibility defaults to "0" rather than "" so that parseFloat below gets a number
			// when the field is absent.
			String quoteUserCredibility = "0";
			if (!map.isNull("userCredibility")) {
				quoteUserCredibility = map.get("userCredibility")
						.toString();
			}

			String favorableIsDown = "";
			if (!map.isNull("favorableIsDown")) {
				// 0上涨，1下降
				favorableIsDown = map.get("favorableIsDown").toString();
			}

			String favorableType = "";
			if (!map.isNull("favorableType")) {
				favorableType = map.get("favorableType")
				// 0为人民币，1为点
						.toString();
			}

			// 金额
			String favorableMoney = "";
			if (!map.isNull("favorableMoney")) {
				favorableMoney = map.get("favorableMoney").toString();
			}

			// 点位
			String favorableDot = "";
			if (!map.isNull("favorableDot")) {
				favorableDot = map.get("favorableDot").toString();
			}

			// 设置样式
			if (position == 0){
				// Row 0 keeps its header views and only gets a 10-pixel bottom margin; row 1
				// recolours the divider and header text and sets the title; all other rows hide
				// the header block so it appears only once.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 10);
				rl1.setLayoutParams(lp);
				
			}else if (position == 1){
				view_line2.setBackgroundColor(ctx.getResources().getColor(R.color.color_view));
				tv_head.setText("报价列表");
				tv_head.setTextColor(ctx.getResources().getColor(R.color.color_view));
			}
			else{
				line1.setVisibility(View.GONE);
				view_line2.setVisibility(View.GONE);
				tv_head.setVisibility(View.GONE);
			}
			
			// The default picture is set first so the row shows something while the loader fetches
			// the URL, or when the URL is empty.
			userHead.setImageResource(R.drawable.icon_default_headpic);
			ImageLoader.getInstance().displayImage(quoteUserHeadUrl, userHead, ImageLoderLogic.head_options);
			tvcreateDate.setText(createDate);
			// A missing validityTime is shown as already expired; otherwise the text is whatever
			// BaseActivity.Countdown computes from the current time to that value.
			if ("".equals(formatExpiredTime))
				formatExpiredTime = "过期";
			else
				formatExpiredTime = "倒计时：" + BaseActivity.Countdown(BaseActivity.getNow(), formatExpiredTime);
			tvformatExpiredTime.setText(formatExpiredTime);
			userName.setText(quoteUserName);

			// Badges use INVISIBLE rather than GONE so they keep their space and the row layout
			// does not shift between users.
			if ("1".equals(userIsAuthenticate))
				icon_check.setVisibility(View.VISIBLE);
			else
				icon_check.setVisibility(View.INVISIBLE);
			
			if ("1".equals(userIsVip))
				icon_vip.setVisibility(View.VISIBLE);
			else
				icon_vip.setVisibility(View.INVISIBLE);
			
			// Matches "4s" anywhere in the business nature, ignoring case, so "4S店" shows the
			// icon; the null check never fails here because the value starts as "".
			if (saleCarBusinessNature != null && saleCarBusinessNature.toLowerCase().contains("4s"))
				icon4s.setVisibility(View.VISIBLE);
			else
				icon4s.setVisibility(View.INVISIBLE);

			room_ratingbar.setNumStars(5);
			// Credibility is halved onto five stars, so a score of 7 shows 3.5 stars, and a missing
			// one 0 stars; a non-numeric value throws here and the rest of the row, including the
			// price text, is left as the layout default.
			room_ratingbar.setRating(
					Float.parseFloat(quoteUserCredibility) / 2.0f);
			room_ratingbar.setStepSize(0.5f);

			String tvShow = "";
			// "隐藏报价" in favorableMoney is shown unchanged. Otherwise favorableIsDown "0" gives 上
			// and any other value, including a missing one, gives 下; favorableType "0" shows the
			// money in 元 and any other value shows the dot in 点. For example, isDown "0", type
			// "0", money "2000" gives "上2000元", and isDown "1", type "1", dot "1.5" gives "下1.5点".
			if ("隐藏报价".equals(favorableMoney)) {
				tvShow = favorableMoney;
			} else {
				if ("0".equals(favorableIsDown)) {
					if ("0".equals(favorableType))
						tvShow = String.format("上%s元", favorableMoney);
					else
						tvShow = String.format("上%s点", favorableDot);
				} else {
					if ("0".equals(favorableType))
						tvShow = String.format("下%s元", favorableMoney);
					else
						tvShow = String.format("下%s点", favorableDot);
				}
			}

			tvfavorableMoney.setText(tvShow);

		} catch (Exception e) {
			// The row is still returned, so a bad item shows whatever fields were set before the
			// failure.
			e.printStackTrace();
		}
		return rowview;
	}

	private String formatExpiredTime() {
		return null;
	}

}
