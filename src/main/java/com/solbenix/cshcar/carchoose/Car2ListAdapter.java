package com.solbenix.cshcar.carchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Series of one brand as a flat list grouped by factory (keys id, image, seriesName, seriesID, py,
 * factoryName). The first row of each factory shows the factory name above it.
 */
public class Car2ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, String>> list;

    public Car2ListAdapter(Context context, List<Map<String, String>> list) {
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
            convertView = inflater.inflate(R.layout.item_car2_list, null);
            holder = new ViewHolder();
            holder.factory = (TextView) convertView.findViewById(R.id.tv_car2_factory);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_car2_logo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_car2_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);

        String factoryName = String.valueOf(map.get("factoryName"));
        if (position > 0 && factoryName.equals(String.valueOf(list.get(position - 1).get("factoryName")))) {
            holder.factory.setVisibility(View.GONE);
        } else {
            holder.factory.setVisibility(View.VISIBLE);
            holder.factory.setText(map.get("factoryName"));
        }
        holder.name.setText(map.get("seriesName"));
        ImageLoader.getInstance().displayImage(map.get("image"), holder.logo, ImageLoderLogic.options);
        return convertView;
    }

    class ViewHolder {
        TextView factory;
        ImageView logo;
        TextView name;
    }
}
