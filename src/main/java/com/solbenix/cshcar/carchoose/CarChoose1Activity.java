/*
 * Shows the first step of a car picker: a list of car brands read from the local CarBrand table,
 * with a QuickAlphabeticBar beside it for jumping through the list. Init attaches the click
 * handlers and starts a background thread that fills list and then posts message 1 to mHandler,
 * which builds Car1ListAdapter on the main thread and sets up the scroller. Tapping a brand stores
 * its name and isInput value in inherited Car_ fields and opens CarChoose2Activity with that
 * brand's bardID. When the user comes back here and Car_done is true, the activity returns result
 * code 3 and closes.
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
import com.talromex.contact.view.QuickAlphabeticBar;
import com.talromex.contact.view.SlidingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarChoose1Activity extends BaseActivity {
    RelativeLayout car_choose1_list_view;
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;
    SlidingLinearLayout slidingview;
    ListView contact_list;
    QuickAlphabeticBar fast_scroller;
    TextView fast_position;
    Car1ListAdapter adapter;
    /**
     * Only the loader thread fills this list; afterwards the adapter and the click handler read
     * it. Each row is a map keyed by the CarBrand column names.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    Activity self;
    SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_choose1);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        car_choose1_list_view = (RelativeLayout) findViewById(R.id.car_choose1_list_view);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        slidingview = (SlidingLinearLayout) findViewById(R.id.slidingview);
        contact_list = (ListView) findViewById(R.id.contact_list);
        fast_scroller = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        fast_position = (TextView) findViewById(R.id.fast_position);

        // The right button is hidden and Init gives it no listener on this screen.
        btnRight.setVisibility(View.GONE);

        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to this screen. CarChoose3Activity sets Car_done after a
        // trim tap, and CarChoose5Activity sets it after valid input, so the brand list then
        // closes instead of staying on the stack.
        if (Car_done == true) {
            Intent intent = new Intent();
            setResult(3, intent);
            /**
             *ｒｅｓｕｌｔ－３要告诉启动它的Ａｃｔｉｖｉｔｙ
             */
            self.finish();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void Init() {
        reSetCarData();
        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                self.finish();
            }
        });

        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped row's position, and it indexes list directly because the
                // adapter is built over this same list. If a column was NULL in the database, the
                // map holds null and toString here throws NullPointerException.
                Map<String, String> map = list.get(arg2);
                Intent intent = new Intent(self, CarChoose2Activity.class);
                // Only bardID travels as an intent extra; the brand name and isInput are kept in
                // inherited fields instead.
                Car_bardName = map.get("bardName").toString();
                Car_inputCar = map.get("isInput").toString();
                intent.putExtra("bardID", map.get("bardID").toString());
                startActivity(intent);
            }
        });

        // The query runs off the main thread. This thread touches no views and hands control back
        // only through mHandler.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase sdb = db.getReadableDatabase();
                // LOWER(py) makes the sort ignore case. For example, rows with py "bmw" and "Audi"
                // come out with Audi first.
                Cursor cursor = sdb
                        .rawQuery(
                                "SELECT id, image, bardName, bardID, py, isInput FROM CarBrand ORDER BY LOWER(py) ASC",
                                new String[]{});


                // Every column is read with getString, so numeric columns such as id arrive as
                // their text form.
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    map.put("image", cursor.getString(cursor.getColumnIndex("image")));
                    map.put("bardName", cursor.getString(cursor.getColumnIndex("bardName")));
                    map.put("bardID", cursor.getString(cursor.getColumnIndex("bardID")));
                    map.put("py", cursor.getString(cursor.getColumnIndex("py")));
                    map.put("isInput", cursor.getString(cursor.getColumnIndex("isInput")));
                    list.add(map);
                }
                sdb.close();
                // Message 1 is the only what value the handler acts on, and it signals that list
                // is complete.
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }
        });
        thread.start();
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. Field
     * initialisers run on the main thread here, so handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter is created only after loading has finished, so it never sees
                    // list while the thread is still adding rows.
                    adapter = new Car1ListAdapter(self, list, fast_scroller);
                    contact_list.setAdapter(adapter);

                    fast_scroller.init(CarChoose1Activity.this);
                    fast_scroller.setListView(contact_list);
                    // getHeight returns 0 if the bar has not been laid out yet, and in that case 0
                    // is the value passed on.
                    fast_scroller.setHight(fast_scroller.getHeight());
                    fast_scroller.setVisibility(View.VISIBLE);

                    break;

                default:
                    break;
            }
        }
    };

}
