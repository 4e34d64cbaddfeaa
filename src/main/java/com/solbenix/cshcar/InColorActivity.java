/*
 * Shows a list of interior colour names for the current car series and passes the chosen one back
 * through inherited fields. Two fixed entries come first. After them come either the colours
 * stored as a JSON array in the CarCategory row for Car_seriesID, or the built-in names in
 * dataArray. Tapping a row stores its text in Car_innerColor, sets Color_done and closes the
 * screen; the back control closes it without touching either field.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InColorActivity extends BaseActivity {

    Activity self;
    RelativeLayout nav1;
    Button btnRight;
    TextView btnleft, tvTitle;
    PullToRefreshListView lv;
    ColorAdapter adapter;
    List<String> datalist = new ArrayList<String>();
    String[] dataArray = new String[]{ "白色", "黑色", "棕色", "银色", "灰色", "红色", "蓝色", "绿色", "金色", "紫色", "铜色", "橙色", "黄色"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_color);
        SysApplication.getInstance().addActivity(this);
        self = this;
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        lv.setMode(PullToRefreshBase.Mode.DISABLED);

        // Every path adds these two rows first, so loaded or default colours always start at
        // datalist index 2.
        datalist.add("自定义颜色");
        datalist.add("色全");       //与“自定义颜色”配套使用

        if (!"".equals(Car_seriesID) && !"1".equals(Car_innerColor)){  //如果传过来的是个空值 或为"1"则使用下面的默认颜色
            //直接从SQL中读取内饰颜色
            SQLiteDatabase sdb = db.getReadableDatabase();
            // Only the first matching row is read; if no row matches, the defaults are used
            // instead.
            Cursor c = sdb.rawQuery("SELECT innerColor FROM CarCategory WHERE serieId=?",
                    new String[] {String.valueOf(Car_seriesID)});
            if (c.moveToNext()) {
                try {
                    int num_color = c.getColumnIndex("innerColor");
                    String innerColor = c.getString(num_color);
                    // The column must hold a JSON array of objects that each have an innerColor
                    // string, such as [{"innerColor":"X"},{"innerColor":"Y"}], which adds X then Y
                    // after the fixed pair; an empty array adds nothing and no defaults.
                    JSONArray colorlist = new JSONArray(innerColor);
                    for (int i = 0; i < colorlist.length(); i++) {
                        JSONObject datao = colorlist.getJSONObject(i);
                        datalist.add(datao.getString("innerColor"));
                    }
                } catch (Exception e) {
                    // If parsing fails part-way, entries already added stay in the list and all
                    // default names are appended after them.
                    e.printStackTrace();
                    DefaultColorList();
                }
            }else {
                DefaultColorList();
            }

            sdb.close();
        }else {
            DefaultColorList();
        }

        adapter = new ColorAdapter(self, datalist);
        lv.setAdapter(adapter);
        lv.getRefreshableView().setDivider(null);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list reports positions one higher than datalist indexes, so tapping the
                // first row (position 1) picks datalist index 0, the custom-colour entry.
                Car_innerColor = datalist.get(position-1);
                Color_done = true;
                self.finish();
            }
        });

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Appends every dataArray name in order after whatever datalist already holds; it does not
     * clear the list first.
     */
    public void DefaultColorList(){
        for (int i = 0; i < dataArray.length; i++) {
            datalist.add(dataArray[i]);
        }
    }
}
