/*
 * Lets the user pick up to five car brands from the local CarBrand table and hands the picked
 * brands back to the caller. A background thread reads every brand sorted by lowercase py and
 * marks those whose id matches the beans passed in the "Model" extra. It then posts message 1, and
 * the main-thread handler builds the adapter and the alphabetic side bar. Row taps toggle
 * selection while numb keeps the count. The right button returns the selected beans as "result"
 * with result code 9, and the left button finishes without setting a result.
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
import com.solbenix.cshcar.adpter.MainBrandsSelectAdapter;
import com.solbenix.cshcar.bean.CarSelectBean;
import com.solbenix.cshcar.utils.StringUtil;
import com.talromex.contact.view.QuickAlphabeticBar;
import com.talromex.contact.view.SlidingLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainBrandsSelectActivity extends BaseActivity {
	//头布局
    Button btnRight;
    TextView btnleft;
    TextView tvTitle;
    RelativeLayout nav1;
    RelativeLayout car_choose1_list_view;
    Activity self;
    SVProgressHUD mSVProgressHUD;
    /**
     * Brand rows in query order, filled by the loader thread before message 1 is sent. The adapter
     * is built from this same list, so a list position is also a row position.
     */
    List<CarSelectBean> list = new ArrayList<CarSelectBean>();
    SlidingLinearLayout slidingview;
    ListView contact_list;
    QuickAlphabeticBar fast_scroller;
    TextView fast_position;
    MainBrandsSelectAdapter adapter;
    /**
     * The initializer is replaced in onCreate by the "Model" extra, which is null when that extra
     * is absent.
     */
    private List<CarSelectBean> select_goodslist = new ArrayList<CarSelectBean>();
    private List<CarSelectBean> infolist = new ArrayList<CarSelectBean>();
    private String mCallingActivity = "";
    /**
     * Count of currently selected brands, checked against the limit of five. It is seeded from the
     * incoming list size, so brands already chosen count toward the limit.
     */
    int numb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_brand_select);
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

        // The cast needs the extra to have been sent as an ArrayList, or it throws
        // ClassCastException. If the extra is missing, the guard below leaves numb at 0.
        select_goodslist = (ArrayList<CarSelectBean>) getIntent().getSerializableExtra("Model");//获取到当前页面数据
        if (!StringUtil.listIsNullOrEmpty(select_goodslist)) {
            numb = select_goodslist.size();
        }

        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void Init() {
        mCallingActivity = this.getIntent().getStringExtra("extra_pre_class_string");
        //返回按钮
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                self.finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infolist is a field, so it is emptied first; otherwise a second tap would append
                // the same selected beans again.
                if (infolist.size() != 0) {
                    infolist.clear();
                }
                // adapter is only assigned once the loader thread posts message 1, so a tap before
                // the list appears is ignored.
                if (adapter == null) {
                    return;
                }
                // Reads the selection from the adapter's data rather than from select_goodslist,
                // so only flags currently set on rows are returned.
                ArrayList<CarSelectBean> goodsInfos = (ArrayList<CarSelectBean>) adapter.getAllDatas();


                for (CarSelectBean goodsInfo : goodsInfos) {
                    if (goodsInfo.isSelected()) {
                        infolist.add(goodsInfo);
                    }
                }

                Intent intent = new Intent();
                // infolist is an ArrayList, which is Serializable, so the cast holds.
                intent.putExtra("result", (Serializable) infolist);
                // Result code 9 is used instead of RESULT_OK, so the caller must compare against
                // 9.
                setResult(9, intent);
                self.finish();

            }
        });

        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with numb at 5, tapping a selected row clears it and drops numb to 4.
                // Tapping an unselected row instead leaves everything unchanged and shows the
                // limit message.
                CarSelectBean map = list.get(position);
                boolean state = map.isSelected();
                if (state) {
                    list.get(position).setSelected(false);
                    numb--;
                } else {
                    if (numb < 5) {
                        list.get(position).setSelected(true);
                        numb++;
                    } else {
                        mSVProgressHUD.showErrorWithStatus("只能选择5个品牌");
                    }
                }
                ArrayList<CarSelectBean> goodsInfos = (ArrayList<CarSelectBean>) adapter.getAllDatas();

                if (select_goodslist.size() != 0) {
                    Set<CarSelectBean> uniqueGoods = new HashSet<CarSelectBean>();
                    uniqueGoods.addAll(select_goodslist);
                    ArrayList<CarSelectBean> infoList = new ArrayList<CarSelectBean>();
                    for (CarSelectBean info : uniqueGoods) {
                        infoList.add(info);
                        select_goodslist.addAll(infoList);
                    }
                }
                // Appends every row whose flag is set at this moment to select_goodslist.
                for (CarSelectBean goodsInfo : goodsInfos) {
                    if (goodsInfo.isSelected()) {
                        select_goodslist.add(goodsInfo);
                    }
                }
                // Redraws the rows so the toggled selection state shows at once.
                adapter.notifyDataSetChanged();
            }

        });

        Thread thread = new Thread(new Runnable() {
            public void run() {
                SQLiteDatabase sdb = db.getReadableDatabase();
                // Ordering by LOWER(py) groups rows by initial regardless of letter case.
                Cursor cursor = sdb
                        .rawQuery(
                                "SELECT id, image, bardName, bardID, py, isInput FROM CarBrand ORDER BY LOWER(py) ASC",
                                new String[]{});
                while (cursor.moveToNext()) {
                    CarSelectBean map = new CarSelectBean();
                    map.setId(cursor.getString(cursor.getColumnIndex("id")));
                    map.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    map.setBardName(cursor.getString(cursor.getColumnIndex("bardName")));
                    map.setBardID(cursor.getString(cursor.getColumnIndex("bardID")));
                    map.setPy(cursor.getString(cursor.getColumnIndex("py")));
                    map.setIsInput(cursor.getString(cursor.getColumnIndex("isInput")));
                    // Every row starts unselected; preselection is applied after all rows are
                    // read.
                    map.setSelected(false);
                    list.add(map);
                }

                sdb.close();

                // Each incoming bean is matched against every row by id string, so n incoming
                // beans cost n full passes over the list. A null id on an incoming bean throws
                // here.
                if (!StringUtil.listIsNullOrEmpty(select_goodslist)) {
                    for (CarSelectBean goodsInfo : select_goodslist) {
                        for (int i = 0; i < list.size(); i++) {
                            if (goodsInfo.getId().equals(list.get(i).getId())) {
                                list.get(i).setSelected(true);
                            }
                        }
                    }
                }
                // Views may only be touched on the main thread, so the thread hands off to
                // mHandler. The handler is created during activity construction on the main
                // thread, so its messages run there.
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }
        });
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter = new MainBrandsSelectAdapter(self, list,
                            fast_scroller);
                    contact_list.setAdapter(adapter);

                    fast_scroller.init(MainBrandsSelectActivity.this);
                    fast_scroller.setListView(contact_list);
                    // getHeight returns 0 if the bar has not been laid out yet when this message
                    // arrives.
                    fast_scroller.setHight(fast_scroller.getHeight());
                    fast_scroller.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };
}
