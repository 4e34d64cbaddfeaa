package com.solbenix.cshcar.carchoose;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;

import java.util.List;
import java.util.Map;

/**
 * Models of one series (keys id, py, categoryName, earnestMoney, officialQuote, innerColor,
 * categoryID, serieId, outColor): the model name and its guide price in 万.
 */
public class Car3ListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, String>> list;

    public Car3ListAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car3_list, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_car3_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_car3_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);

        holder.name.setText(map.get("categoryName"));
        // officialQuote is in yuan, e.g. "125000" or "125000.0"
        String quote = map.get("officialQuote");
        if (TextUtils.isEmpty(quote)) {
            holder.price.setText("");
        } else {
            holder.price.setText(context.getString(R.string.car3_guide_price, BaseActivity.ToWan(quote)));
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView price;
    }
}
