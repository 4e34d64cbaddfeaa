/*
 * Binds a list of JSON listing records to ListView rows, one record per row. getView reuses row
 * views through a ViewHolder kept as the view's tag, reads each field with a default when the key
 * is missing or null, and fills in the image, title, countdown, price, location and quote or
 * bidding status. The adapter keeps the caller's list by reference, so its removals and clears
 * change that same list. Of the shown methods, only removeIndex and notifyObservers refresh the
 * ListView.
 */
package com.solbenix.cshcar.fc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FSAdapter extends BaseAdapter
{
    /**
     * The same list object given to the constructor, so changes made by the caller or by this
     * adapter are seen by both.
     */
    List<JSONObject> datalist;
    boolean isLogin;
    Context ctx;
    private LayoutInflater inflater;

    public FSAdapter(Context context, List<JSONObject> data, boolean isLogin)
    {
        ctx = context;
        inflater = LayoutInflater.from(context);
        this.datalist = data;
        this.isLogin = isLogin;
    }

    @Override
    public int getCount()
    {

        return datalist.size();
    }

    @Override
    public Object getItem(int position)
    {

        return datalist.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row's position serves as its id, so ids move whenever an earlier row is removed.
        return position;
    }

    /**
     * Removes the item without refreshing the view. Call notifyObservers afterwards, or use
     * removeIndex.
     */
    public void remove(int position)
    {
        datalist.remove(position);
    }

    class ViewHolder
    {
        RelativeLayout rl1;
        ImageView iv1;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        ImageView icon_check;
        ImageView icon_vip;
        ImageView icon_4s;
        ImageView icon_guan;

        TextView tv4;
        TextView tv5;
        TextView tv6;
        TextView tv66;
        TextView tv7;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Inflates a new row only when no recycled view is given. Every branch below sets the
        // holder's views explicitly so that values from a recycled row don't carry over.
        if (convertView == null)
        {
            //根据自定义的Item布局加载布局
            convertView = inflater.inflate(R.layout.listview_fs_item, null);
            holder = new ViewHolder();
            holder.rl1 = (RelativeLayout)convertView.findViewById(R.id.rl1);
            holder.iv1 = (ImageView)convertView.findViewById(R.id.iv1);
            holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView)convertView.findViewById(R.id.tv3);
            holder.icon_check = (ImageView)convertView.findViewById(R.id.icon_check);
            holder.icon_vip = (ImageView)convertView.findViewById(R.id.icon_vip);
            holder.icon_4s = (ImageView)convertView.findViewById(R.id.icon_4s);
            holder.icon_guan = (ImageView)convertView.findViewById(R.id.icon_guan);
            holder.tv4 = (TextView)convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView)convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView)convertView.findViewById(R.id.tv6);
            holder.tv66 = (TextView)convertView.findViewById(R.id.tv66);
            holder.tv7 = (TextView)convertView.findViewById(R.id.tv7);

            convertView.setTag(holder); //绑定ViewHolder对象
        }
        else
        {
            holder = (ViewHolder)convertView.getTag(); //取出ViewHolder对象
        }

        try
        {
            JSONObject map = datalist.get(position);

            // Defaults cover missing or null keys. An empty brand and series give an empty title,
            // and no price shows as "0万".
            String coverImage = "";
            String carBrand = "";
            String carSeries = "";
            String carCategory = "";
            String createDate = "";//发布时间
            String expirationTime = "";//到期时间
            String userIsVip = "";
            String userIsAuthenticate = "";
            String officialPrice = "";
            String sellAddress = "";
            int quoteUserNumbers = 0;//报价人数
            int quotePassedNumbers = 0;//通过报价数数量
            int salesStatus = -1;
            String dataTypes = "";//竞价
            String earnestMoney = "";//订金

            if (!map.isNull("coverImage"))
                coverImage = map.get("coverImage").toString();
            if (!map.isNull("carBrand"))
                carBrand = map.get("carBrand").toString();
            if (!map.isNull("carSeries"))
                carSeries = map.get("carSeries").toString();

            if (!map.isNull("carCategory"))
                carCategory = map.get("carCategory").toString();

            if (!map.isNull("createDate"))
                createDate = map.get("createDate").toString();

            if (!map.isNull("expirationTime"))
                expirationTime = map.get("expirationTime").toString();

            if (!map.isNull("userIsVip"))
                userIsVip = map.get("userIsVip").toString();

            if (!map.isNull("userIsAuthenticate"))
                userIsAuthenticate = map.get("userIsAuthenticate").toString();

            if (!map.isNull("officialPrice"))
                officialPrice = map.get("officialPrice").toString();

            if (!map.isNull("sellAddress"))
                sellAddress = map.get("sellAddress").toString();

            // getInt throws when the value can't be read as a number. The outer catch then logs
            // it, and the rest of the row keeps whatever the recycled view last showed.
            if (!map.isNull("quoteUserNumbers"))
                quoteUserNumbers = map.getInt("quoteUserNumbers");

            // An empty string is skipped, leaving -1. A non-numeric string makes parseInt throw,
            // and the outer catch handles it as above.
            if (!map.isNull("salesStatus") && !StringUtil.empty(map.get("salesStatus").toString()))
                salesStatus = Integer.parseInt(map.get("salesStatus").toString());

            if (!map.isNull("dataTypes"))
                dataTypes = map.get("dataTypes").toString();

            // The deposit amount shown in bidding rows is read from the "freezingamount" key.
            if (!map.isNull("freezingamount"))
                earnestMoney = map.get("freezingamount").toString();

            if (!map.isNull("quotePassedNumbers"))
                quotePassedNumbers = map.getInt("quotePassedNumbers");

            //设置图片
            String uri = coverImage;

            ImageLoader.getInstance().displayImage(uri, holder.iv1, ImageLoderLogic.remote_options);

            //brand
            // If the brand and series share any substring of length 1 or more (ignoring case),
            // only the series is shown. This avoids repeats such as brand "Audi" with series "Audi
            // A4".
            if (isHave(carBrand, carSeries))
            {
                holder.tv1.setText(carSeries);
            }
            else
            {
                holder.tv1.setText(carBrand + carSeries);
            }

            // A flag of 0 shows the delisted text. Any other value, including a missing one (-1),
            // shows the countdown to expirationTime.
            int flag = -1;
            if (!map.isNull("flag"))
                flag = map.getInt("flag");

            if (flag == 0)
            {
                holder.tv2.setText("已下架");
            }
            else
            {
                holder.tv2.setText(String.format("倒计时：%s", BaseActivity.Countdown(BaseActivity.getNow(),
                        expirationTime)));
            }

            holder.tv3.setText(carCategory);

            //是否认证和v
            if ("1".equals(userIsAuthenticate))
            {
                holder.icon_check.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.icon_check.setVisibility(View.GONE);
            }

            if ("1".equals(userIsVip))
            {
                holder.icon_vip.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.icon_vip.setVisibility(View.GONE);
            }

            if (!StringUtil.empty(officialPrice))
            {
                holder.tv4.setText(BaseActivity.ToWan(officialPrice) + "万");
            }
            else
            {
                holder.tv4.setText("0万");
            }

            try
            {
                // Takes the second space-separated token of the address, so "A B" shows "卖B". With
                // fewer than two tokens, indexing throws and only "卖" is shown.
                String[] arr = sellAddress.split(" ");
                holder.tv5.setText("卖" + arr[1]);
            }
            catch (Exception e)
            {
                holder.tv5.setText("卖");
            }

            //竞价 3
            if ("3".equals(dataTypes))
            {
                holder.tv6.setText(String.format("已冻结订金%s元", earnestMoney));
                holder.tv6.setBackgroundResource(R.drawable.icon_green_bg);

                if (quoteUserNumbers == 0)
                {
                    holder.tv7.setText("待竞价");
                    holder.tv7.setTextColor(BaseActivity.Hex2RGB("ef5a52"));
                }
                if (quoteUserNumbers > 0)
                {
                    holder.tv7.setText("竞价中");
                    holder.tv7.setTextColor(BaseActivity.Hex2RGB("4ace5a"));
                }
                // Checked last, so it overrides the count-based status. With 4 bidders and
                // salesStatus 2, the row shows "已成交", not "竞价中".
                if (salesStatus == 2)
                {
                    holder.tv7.setText("已成交");
                    holder.tv7.setTextColor(BaseActivity.Hex2RGB("7bc6f7"));
                }

                holder.tv66.setVisibility(View.VISIBLE);
                holder.tv66.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
            }
            else
            {
                holder.tv66.setVisibility(View.GONE);
                if (quoteUserNumbers != 0)
                {
                    holder.tv6.setBackgroundResource(R.drawable.icon_red_bg);
                    holder.tv6.setText(String.format("共%s条报价 已通过%s条", String.valueOf(quoteUserNumbers),
                            quotePassedNumbers));
                    holder.tv7.setText("");
                }
                else
                {
                    holder.tv6.setText("");
                    holder.tv6.setBackgroundResource(R.drawable.icon_blank);
                    holder.tv7.setText("");
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    //获取所有数据
    public synchronized List<JSONObject> getAllDatas()
    {
        return datalist;
    }

    //删除所有
    public void clearDatas()
    {
        if (getAllDatas() != null)
        {
            getAllDatas().clear();
        }
    }

    public synchronized void removeIndex(int index)
    {
        getAllDatas().remove(index);
        notifyObservers();
    }

    public void notifyObservers()
    {
        notifyDataSetChanged();
    }

    /**
     * Since i stops before the last index and j before the length, the last character of strs is
     * never tested. Any shorter match is found first at j = i + 1, so the result is true exactly
     * when one of the other characters of strs appears in s, ignoring case. "Audi" against "A4" is
     * true at "a". "BMW" against "X5" tests only "b", "bm" and "m", so it is false. A strs shorter
     * than two characters always gives false.
     */
    public boolean isHave(String strs, String s)
    {
        for (int i = 0; i < strs.length() - 1; i++)
        {
            for (int j = i + 1; j < strs.length(); j++)
            {
                String check = s.toLowerCase();
                String temp = strs.toLowerCase().substring(i, j);
                if (check.contains(temp))
                {
                    return true;
                }
            }
        }
        return false;
    }

}
