package com.solbenix.cshcar.carchoose;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.adpter.BaseListAdapter;
import com.solbenix.cshcar.adpter.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Models of one series (keys id, py, categoryName, earnestMoney, officialQuote, innerColor,
 * categoryID, serieId, outColor): the model name and its guide price in 万.
 */
public class Car3ListAdapter extends BaseListAdapter<Map<String, String>> {

    /**
     * Rows are shown in list order, with no grouping or headers.
     */
    public Car3ListAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_car3_list;
    }

    @Override
    public View getIView(int position, View convertView, ViewGroup parent) {
        TextView name = ViewHolder.get(convertView, R.id.tv_car3_name);
        TextView price = ViewHolder.get(convertView, R.id.tv_car3_price);
        Map<String, String> map = getItem(position);

        // Name and price are both set on every bind because rows are recycled.
        name.setText(map.get("categoryName"));
        // officialQuote is in yuan, e.g. "125000" or "125000.0"
        String quote = map.get("officialQuote");
        if (TextUtils.isEmpty(quote)) {
            // Cleared so that a recycled row does not keep the previous model's price.
            price.setText("");
        } else {
            price.setText(mContext.getString(R.string.car3_guide_price, BaseActivity.ToWan(quote)));
        }
        return convertView;
    }
}
