/*
 * Second picker step: for the brand whose bardID arrives as an intent extra, it lists every car
 * series of every factory of that brand. The background thread queries CarFactory by bardID. For
 * each factory it then queries CarSeries by that factory's id and tags each series row with the
 * factory name. Finally it posts message 1 so that mHandler sets Car2ListAdapter on the main
 * thread. Tapping a series stores its factory name, series name and series id in inherited Car_
 * fields and opens CarChoose3Activity with the seriesID.
 */
package com.solbenix.cshcar.carchoose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.talromex.contact.view.SlidingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarChoose2Activity extends BaseActivity {
    RelativeLayout car_choose2_list_view;
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;
    SlidingLinearLayout slidingview;
    ListView contact_list;
    Car2ListAdapter adapter;
    /**
     * Rows are grouped by factory, in the order the factory query returns them, with each
     * factory's series listed together.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    Activity self;
    SVProgressHUD mSVProgressHUD;

    String bardID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_choose2);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        car_choose2_list_view = (RelativeLayout) findViewById(R.id.car_choose2_list_view);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        slidingview = (SlidingLinearLayout) findViewById(R.id.slidingview);
        contact_list = (ListView) findViewById(R.id.contact_list);

        // The button is hidden, so the listener Init gives it, which opens CarChoose4Activity for
        // typing a series by hand, fires only if the button is made visible.
        btnRight.setVisibility(View.GONE);

        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no setResult call here; this screen just closes, and only CarChoose1Activity
        // reports a result code.
        if (Car_done == true) {
            self.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void Init() {
        // If the extra is missing, bardID is null. String.valueOf then binds the four-character
        // text "null", so the query matches no real id.
        bardID = getIntent().getStringExtra("bardID");

        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                self.finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, CarChoose4Activity.class);
                startActivity(intent);
            }
        });

        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Map<String, String> map = list.get(arg2);
                // All three values go into inherited fields, but only seriesID is also passed as
                // an extra.
                Car_factoryName = map.get("factoryName").toString();
                Car_seriesName = map.get("seriesName").toString();
                Car_seriesID = map.get("seriesID").toString();

                Intent intent = new Intent(self, CarChoose3Activity.class);
                intent.putExtra("seriesID", map.get("seriesID").toString());
                startActivity(intent);
            }
        });

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // sdb2 runs the inner per-factory query while the cursor from sdb is still being
                // iterated.
                SQLiteDatabase sdb = db.getReadableDatabase();
                SQLiteDatabase sdb2 = db.getReadableDatabase();
                Cursor cursor = sdb.rawQuery("SELECT id,bardID,factoryName FROM CarFactory WHERE bardID = ?", new String[]{String.valueOf(bardID)});
                while (cursor.moveToNext()) {
                    String factoryName = cursor.getString(cursor.getColumnIndex("factoryName"));
                    String factoryId = cursor.getString(cursor.getColumnIndex("id"));
                    // One CarSeries query runs per factory row. For example, a brand with 3
                    // factories costs 4 queries in total.
                    Cursor cursor2 = sdb2.rawQuery("SELECT id,py,seriesName,factoryId,seriesID,image FROM CarSeries WHERE factoryId = ?", new String[]{String.valueOf(factoryId)});
                    while (cursor2.moveToNext()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", cursor2.getString(cursor2.getColumnIndex("id")));
                        map.put("image", cursor2.getString(cursor2.getColumnIndex("image")));
                        map.put("seriesName", cursor2.getString(cursor2.getColumnIndex("seriesName")));
                        map.put("seriesID", cursor2.getString(cursor2.getColumnIndex("seriesID")));
                        map.put("py", cursor2.getString(cursor2.getColumnIndex("py")));
                        // The factory name is copied into each series row so that the click
                        // handler can read it without another lookup.
                        map.put("factoryName", factoryName);
                        list.add(map);
                    }
                }
                sdb2.close();
                sdb.close();
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }
        });
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // This runs only after both loops have finished, so the adapter receives the
                    // complete list.
                    adapter = new Car2ListAdapter(self, list);
                    contact_list.setAdapter(adapter);

                    break;

                default:
                    break;
            }
        }
    };
}
