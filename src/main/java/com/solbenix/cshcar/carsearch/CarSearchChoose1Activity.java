/*
 * Opens a car search flow by listing every CarBrand row, sorted by lowercase py, with an
 * alphabetic side bar. Rows are loaded into string maps on a background thread and shown once
 * message 1 reaches the main-thread handler. Tapping a brand copies its name, input flag and
 * numeric id into the activity's Car_ fields. It then opens CarSearchChoose2Activity with the
 * bardID and the class name to return to. Both header buttons reopen that class name with
 * CLEAR_TOP and SINGLE_TOP and finish this screen.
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
import com.solbenix.cshcar.carchoose.Car1ListAdapter;
import com.talromex.contact.view.QuickAlphabeticBar;
import com.talromex.contact.view.SlidingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSearchChoose1Activity extends BaseActivity{

	//头布局
	Button btnRight;
	TextView btnleft;
	TextView tvTitle;
	RelativeLayout nav1;
	RelativeLayout car_choose1_list_view;
	Activity self;
	SVProgressHUD mSVProgressHUD;
	/**
	 * One map per brand row keyed by column name. A list position is a row position because the
	 * adapter is built from this list.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	SlidingLinearLayout slidingview;
	ListView contact_list;
	QuickAlphabeticBar fast_scroller;
	TextView fast_position;
	Car1ListAdapter adapter;
	/**
	 * Class name of the screen to return to. It is forwarded unchanged to the next step so the
	 * whole chain returns to the same place.
	 */
	private String mCallingActivity = "";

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

		
		Init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (Car_done) {
		}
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
				ActivityManager.pop(self);

				Intent intent = new Intent();
				intent.setClassName(self, mCallingActivity);
				// With CLEAR_TOP and SINGLE_TOP, if the target is already in the task, the
				// activities above it are finished. The target then receives the intent in
				// onNewIntent instead of being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				self.finish();
			}
		});
		
		//下一步
		btnRight.setOnClickListener(new View.OnClickListener() {
			// Does exactly what the back button does: reopens the calling class and finishes this
			// screen.
			@Override
			public void onClick(View v) {
				ActivityManager.pop(self);

				Intent intent = new Intent();
				intent.setClassName(self, mCallingActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				self.finish();
			}
		});

		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityManager.pop(self); //返回的时候remove当前页面
				
				// Values are the strings read from the cursor. A column that held NULL leaves a
				// null value, and toString on it throws.
				Map<String, String> map = list.get(position);
				Intent intent = new Intent(self, CarSearchChoose2Activity.class);
				Car_bardName = map.get("bardName").toString();
				Car_inputCar = map.get("isInput").toString();
				// Throws NumberFormatException if bardID is not a decimal integer, before the next
				// screen is started.
				bardID_ = Integer.parseInt(map.get("bardID").toString());
				intent.putExtra("bardID", map.get("bardID").toString());

				intent.putExtra("extra_pre_class_string", mCallingActivity);
				// Unlike the header buttons, this path does not finish this screen after starting
				// the next one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		Thread thread = new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase sdb = db.getReadableDatabase();
				Cursor cursor = sdb
						.rawQuery(
								"SELECT id, image, bardName, bardID, py, isInput FROM CarBrand ORDER BY LOWER(py) ASC",
								new String[] {});
				while (cursor.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", cursor.getString(cursor.getColumnIndex("id")));
					map.put("image",cursor.getString(cursor.getColumnIndex("image")));
					map.put("bardName",cursor.getString(cursor.getColumnIndex("bardName")));
					map.put("bardID",cursor.getString(cursor.getColumnIndex("bardID")));
					map.put("py",cursor.getString(cursor.getColumnIndex("py")));
					map.put("isInput",cursor.getString(cursor.getColumnIndex("isInput")));
					list.add(map);
				}
				sdb.close();
				// Posts to the main thread only after all rows are in list, so the adapter never
				// sees a half-filled list.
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
				// The adapter also gets the side bar so it can drive letter positions.
				adapter = new Car1ListAdapter(self, list, fast_scroller);
				contact_list.setAdapter(adapter);

				fast_scroller.init(CarSearchChoose1Activity.this);
				fast_scroller.setListView(contact_list);
				fast_scroller.setHight(fast_scroller.getHeight());
				fast_scroller.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

}
