/*
 * Final list step: shows the trims, stored as CarCategory rows, whose serieId equals the seriesID
 * extra. Loading follows the same pattern as the earlier steps: a background thread fills list,
 * and message 1 sets Car3ListAdapter on the main thread. Tapping a trim stores its categoryName
 * and officialQuote, clears the two colour fields, sets Car_done and finishes. CarChoose2Activity
 * then resumes and finishes, and CarChoose1Activity resumes, returns result 3 and finishes, so the
 * whole chain unwinds.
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

public class CarChoose3Activity extends BaseActivity {
    RelativeLayout car_choose3_list_view;
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;
    SlidingLinearLayout slidingview;
    ListView contact_list;
    Car3ListAdapter adapter;
    /**
     * Each row holds every selected CarCategory column, but the click handler reads only
     * categoryName and officialQuote.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    Activity self;
    SVProgressHUD mSVProgressHUD;

    String seriesID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_choose3);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        car_choose3_list_view = (RelativeLayout) findViewById(R.id.car_choose3_list_view);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        slidingview = (SlidingLinearLayout) findViewById(R.id.slidingview);
        contact_list = (ListView) findViewById(R.id.contact_list);

        // The button is hidden, so the listener Init gives it, which opens CarChoose5Activity for
        // manual entry, fires only if the button is made visible.
        btnRight.setVisibility(View.GONE);

        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Car_done is true when the user returns here after CarChoose5Activity has accepted a
        // model and price.
        if (Car_done == true) {
            self.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void Init() {
        // If the extra is missing, seriesID is null, and the query binds the text "null".
        seriesID = getIntent().getStringExtra("seriesID");

        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                self.finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, CarChoose5Activity.class);
                startActivity(intent);
            }
        });

        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Map<String, String> map = list.get(arg2);
                // As on the earlier screens, a NULL value in either column makes toString throw
                // NullPointerException.
                Car_categoryName = map.get("categoryName").toString();
                Car_officialQuote = map.get("officialQuote").toString();
                // Both colour fields are set to empty strings; the innerColor and outColor values
                // loaded into the row are not used here.
                Car_outColor = "";
                Car_innerColor = "";

                // Car_done must be set before finish. The earlier screens check it in onResume,
                // and that check is what makes them close in turn.
                Car_done = true;
                self.finish();
            }
        });

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase sdb = db.getReadableDatabase();
                // The filter column is spelled serieId, while the bound value comes from the
                // seriesID extra.
                Cursor cursor = sdb.rawQuery("SELECT id, categoryName, earnestMoney, officialQuote,innerColor,py,categoryID,serieId,outColor FROM CarCategory WHERE serieId = ?", new String[]{String.valueOf(seriesID)});
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    map.put("py", cursor.getString(cursor.getColumnIndex("py")));
                    map.put("categoryName", cursor.getString(cursor.getColumnIndex("categoryName")));
                    map.put("earnestMoney", cursor.getString(cursor.getColumnIndex("earnestMoney")));
                    map.put("officialQuote", cursor.getString(cursor.getColumnIndex("officialQuote")));
                    map.put("innerColor", cursor.getString(cursor.getColumnIndex("innerColor")));
                    map.put("categoryID", cursor.getString(cursor.getColumnIndex("categoryID")));
                    map.put("serieId", cursor.getString(cursor.getColumnIndex("serieId")));
                    map.put("outColor", cursor.getString(cursor.getColumnIndex("outColor")));
                    list.add(map);
                }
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
                    // The adapter is built only after the loader thread has added every row.
                    adapter = new Car3ListAdapter(self, list);
                    contact_list.setAdapter(adapter);

                    break;

                default:
                    break;
            }
        }
    };

}
