/*
 * Series rows for one brand: getIView fills each recycled row through ViewHolder and shows the
 * factory heading only when the factory name differs from the row above, so the rows of one
 * factory must be adjacent.
 */
package com.solbenix.cshcar.carchoose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.adpter.BaseListAdapter;
import com.solbenix.cshcar.adpter.ViewHolder;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Series of one brand as a flat list grouped by factory (keys id, image, seriesName, seriesID, py,
 * factoryName). The first row of each factory shows the factory name above it.
 */
public class Car2ListAdapter extends BaseListAdapter<Map<String, String>> {

    public Car2ListAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_car2_list;
    }

    @Override
    public View getIView(int position, View convertView, ViewGroup parent) {
        TextView factory = ViewHolder.get(convertView, R.id.tv_car2_factory);
        ImageView logo = ViewHolder.get(convertView, R.id.iv_car2_logo);
        TextView name = ViewHolder.get(convertView, R.id.tv_car2_name);
        Map<String, String> map = getItem(position);

        // String.valueOf turns a missing name into "null", so the comparison never throws; two
        // adjacent rows that both lack the name count as one group.
        String factoryName = String.valueOf(map.get("factoryName"));
        // position > 0 is tested first, so row 0 never reads position −1 and always shows its
        // heading.
        if (position > 0 && factoryName.equals(String.valueOf(getItem(position - 1).get("factoryName")))) {
            factory.setVisibility(View.GONE);
        } else {
            factory.setVisibility(View.VISIBLE);
            // The heading shows the raw map value, not the string used for the comparison.
            factory.setText(map.get("factoryName"));
        }
        name.setText(map.get("seriesName"));
        ImageLoader.getInstance().displayImage(map.get("image"), logo, ImageLoderLogic.options);
        return convertView;
    }
}
