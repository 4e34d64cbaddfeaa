/*
 * Shows the car series of one brand, the second step of the search flow, and passes the tapped
 * series on to CarSearchChoose3Activity. A background thread finds every CarFactory row with the
 * incoming bardID. For each factory it queries CarSeries, producing one flat list in factory order
 * with each series tagged by its factory name. Tapping a series copies its factory name, series
 * name and series id into the activity's Car_ fields and clears Car_categoryName. The right button
 * reopens the calling class and clears the category and series names, while the back button
 * reopens it without clearing them.
 */
package com.solbenix.cshcar.carsearch;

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
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.carchoose.Car2ListAdapter;
import com.talromex.contact.view.SlidingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSearchChoose2Activity extends BaseActivity{

	//头布局
	Button btnRight;
	TextView btnleft;
	TextView tvTitle;
	RelativeLayout nav1;
	RelativeLayout car_choose2_list_view;
	Activity self;
	SVProgressHUD mSVProgressHUD;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	SlidingLinearLayout slidingview;
	ListView contact_list;
	Car2ListAdapter adapter;
    /**
     * Brand id from the previous step, kept as a string and used only as a query argument.
     */
    String bardID;
	private String mCallingActivity = "";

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
		bardID = this.getIntent().getStringExtra("bardID");
		mCallingActivity = this.getIntent().getStringExtra("extra_pre_class_string");
		//返回按钮
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityManager.pop(self);

				Intent intent = new Intent();
				intent.setClassName(self, mCallingActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				self.finish();
			}
		});
		//下一步
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.pop(self);

				Intent intent = new Intent();
				intent.setClassName(self, mCallingActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				// These are cleared after startActivity but before finish, so the calling screen
				// gets its new intent while this screen is still open.
				Car_categoryName = "";
				Car_seriesName = "";
				self.finish();
			}
		});

		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = list.get(position);
				
				// The factory name was copied into each series map by the loader, so it is
				// available here without another query.
				Car_factoryName = map.get("factoryName").toString();
				Car_seriesName = map.get("seriesName").toString();
				Car_seriesID = map.get("seriesID").toString();
				Car_categoryName = "";
				// Throws NumberFormatException if seriesID is not a decimal integer, before pop
				// and before the next screen starts.
				seriesID_ = Integer.parseInt(map.get("seriesID"));
				ActivityManager.pop(self); //返回的时候remove当前页面
				
				Intent intent = new Intent(self, CarSearchChoose3Activity.class);
				intent.putExtra("seriesID", map.get("seriesID").toString());
				intent.putExtra("extra_pre_class_string", mCallingActivity);
				startActivity(intent);
		
			}
		});
		
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase sdb = db.getReadableDatabase();
				// A second handle runs the inner series query while the outer factory cursor is
				// still being read.
				SQLiteDatabase sdb2 = db.getReadableDatabase();

				// If the extra was absent, String.valueOf(null) gives the text "null". No factory
				// matches it, and the list stays empty.
				Cursor cursor = sdb.rawQuery("SELECT id,bardID,factoryName FROM CarFactory WHERE bardID = ?",new String[] {String.valueOf(bardID)});
				while (cursor.moveToNext()) { 
					String factoryName = cursor.getString(cursor.getColumnIndex("factoryName"));
					String factoryId = cursor.getString(cursor.getColumnIndex("id"));
					// One series query runs per factory row. For example, a brand with three
					// factories costs four queries in total.
					Cursor cursor2 = sdb2.rawQuery("SELECT id,py,seriesName,factoryId,seriesID,image FROM CarSeries WHERE factoryId = ?",new String[] {String.valueOf(factoryId)});
					while (cursor2.moveToNext()) { 
						Map<String, String> map = new HashMap<String, String>(); 
						map.put("id", cursor2.getString(cursor2.getColumnIndex("id")));
						map.put("image",cursor2.getString(cursor2.getColumnIndex("image")));
						map.put("seriesName",cursor2.getString(cursor2.getColumnIndex("seriesName")));
						map.put("seriesID",cursor2.getString(cursor2.getColumnIndex("seriesID")));
						map.put("py",cursor2.getString(cursor2.getColumnIndex("py")));
						map.put("factoryName",factoryName);
						list.add(map);
					}
				}
				// The inner handle is closed first, then the outer one, only after both loops are
				// done.
				sdb2.close();
				sdb.close();
				// Sent once after all factories are walked, so the adapter is built from the
				// complete list.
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
				// This step has no alphabetic bar, so the adapter takes only the context and the
				// list.
				adapter = new Car2ListAdapter(self, list);
				contact_list.setAdapter(adapter);
				break;
			}
		}

	};
	
	
}
