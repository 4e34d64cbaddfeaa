/*
 * Binds a list of JSON order records to rows showing route, status, vehicle category, age and fee,
 * and forwards detail-button taps to a registered OnItemOptListener. The adapter keeps the
 * caller's list object itself. Changes made through remove, clearDatas or the caller's own
 * reference therefore all alter what the list shows after notifyDataSetChanged. getView reuses row
 * views through the ViewHolder tag and reads each field only when it is present and not null.
 */
package com.solbenix.cshcar.logistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;

import java.util.List;

import org.json.JSONObject;

public class LogisticsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in, not a copy.
     */
    List<JSONObject> datalist;
    boolean isLogin;
    Context ctx;
    private OnItemOptListener mOnItemOptListener;

    public LogisticsAdapter(Context context, List<JSONObject> data, boolean Login) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.datalist = data;
        this.isLogin = Login;
    }

    public int getCount() {
        return datalist.size();
    }

    public Object getItem(int position) {
        return datalist.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift when earlier rows are removed.
        return position;
    }

    /**
     * Only changes the backing list; the view updates after notifyDataSetChanged.
     */
    public void remove(int position) {
        datalist.remove(position);
    }

    class ViewHolder {

        TextView tv_form_city;
        TextView tv_to_city;
        TextView tv_car_status;
        TextView tvcarBrand;
        TextView tv_time;
        TextView tv_final_price;
        Button btn_detail;

    }

    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the time field keeps the text of the row it last showed when
        // createDate is null.
        ViewHolder holder = null;
        // A new row inflates the layout and caches its views in a ViewHolder tag, while a recycled
        // row reuses the cached views. A field that is not set for a record keeps the previous
        // record's value.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_logistics_item, null);
            holder = new ViewHolder();
            holder.tv_form_city = (TextView) convertView.findViewById(R.id.tv_form_city);
            holder.tv_to_city = (TextView) convertView.findViewById(R.id.tv_to_city);
            holder.tv_car_status = (TextView) convertView.findViewById(R.id.tv_car_status);

            holder.tvcarBrand = (TextView) convertView.findViewById(R.id.tvcarBrand);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_final_price = (TextView) convertView.findViewById(R.id.tv_final_price);
            holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        try {
            final JSONObject map = datalist.get(position);

            if (!map.isNull("from"))
                holder.tv_form_city.setText(map.getString("from"));
            else
                holder.tv_form_city.setText("");
            if (!map.isNull("to"))
                holder.tv_to_city.setText(map.getString("to"));
            else
                holder.tv_to_city.setText("");


            // A missing status counts as 0, shown as 未受理.
            int status = 0;
            if (!map.isNull("status"))
                status = map.getInt("status");

            if (status == -1) {
                holder.tv_car_status.setText("已取消");
                holder.tv_car_status
                        .setTextColor(BaseActivity.Hex2RGB("cc41acff"));
            } else if (status == 0) {
                holder.tv_car_status.setText("未受理");
            } else if (status == 1) {
                holder.tv_car_status.setText("已受理");
                holder.tv_car_status
                        .setTextColor(BaseActivity.Hex2RGB("cc41acff"));
            }

            String carBrand="";
            if (!map.isNull("carBrand"))
                carBrand=map.get("carBrand").toString();

            String carSeries="";
            if (!map.isNull("carSeries"))
                carSeries=map.get("carSeries").toString();


            String carCategory="";
            if (!map.isNull("carCategory"))
                carCategory=map.get("carCategory").toString();

            holder.tvcarBrand.setText(carCategory);

            // The time text is BaseActivity.compare_date applied to the current time and
            // createDate.
            if (!map.isNull("createDate"))
                holder.tv_time.setText(BaseActivity.compare_date(
                        BaseActivity.getNow(), map.getString("createDate")));

            // The fee text needs both fee and feetype. feetype 1 labels it 全额保费 and any other
            // value 基础保费, so fee 300 with feetype 1 shows "总费用: 300(全额保费)".
            if (!map.isNull("fee") && !map.isNull("feetype")){

                int feetype=map.getInt("feetype");
                String fee="基础保费";
               if (feetype==1){
                   fee="全额保费";
               }
                holder.tv_final_price.setText("总费用: "+map.getInt("fee")+"("+fee+")");
            } else {
                holder.tv_final_price.setText("");
            }


            // A new listener is set on each bind and captures this row's record, so a recycled
            // button reports the right item. Taps do nothing until setOnItemOptListener has been
            // called.
            holder.btn_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnItemOptListener != null)
                        mOnItemOptListener.onItemClick(map);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * This adapter only ever invokes onItemClick.
     */
    public interface OnItemOptListener {
        public void onClick(JSONObject map);

        void onItemClick(JSONObject map);


        void onLongClick(JSONObject map);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public synchronized List<JSONObject> getAllDatas() {
        return datalist;
    }

    public void clearDatas() {
        if (getAllDatas() != null)
            getAllDatas().clear();
    }

    /**
     * Tests, case-insensitively, whether s contains any substring of strs that starts at index i
     * and ends before index j. For strs "abc" it tests "a", "ab" and "b", so s "xB" returns true.
     * A strs of length 0 or 1 always gives false.
     */
    public boolean isHave(String strs, String s) {
        for (int i = 0; i < strs.length() - 1; i++) {
            for (int j = i + 1; j < strs.length(); j++) {
                if (s.toLowerCase().contains(
                        strs.toLowerCase().substring(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces any earlier listener; passing null turns button taps off.
     */
    public void setOnItemOptListener(OnItemOptListener onItemOptListener) {
        this.mOnItemOptListener = onItemOptListener;
    }
}
