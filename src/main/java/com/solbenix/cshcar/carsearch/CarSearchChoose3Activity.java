/*
 * Shows the car categories of one series and hands the chosen one back to the screen that opened
 * it. Init reads the series id and the caller's class name from the intent, wires the two
 * title-bar buttons and the list, then starts a worker thread that queries the local CarCategory
 * table into list. When the thread finishes it posts message 1, and mHandler binds list to a
 * Car3ListAdapter on the UI thread. Tapping a row writes that row's name and official quote to
 * Car_categoryName and Car_officialQuote, clears both colour fields and sets Car_done. It then
 * brings the caller back to the front and finishes.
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
import com.solbenix.cshcar.carchoose.Car3ListAdapter;
import com.solbenix.cshcar.utils.StringUtil;
import com.talromex.contact.view.SlidingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are filled in onCreate and Init; list is written only by the loading thread and read only
 * after message 1 reaches mHandler.
 */
public class CarSearchChoose3Activity extends BaseActivity{

	RelativeLayout car_choose3_list_view;
	Car3ListAdapter adapter;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	SlidingLinearLayout slidingview;
	ListView contact_list;
	String seriesID;
	/**
	 * One map per CarCategory row, keyed by column name; it starts empty, so taps before loading
	 * ends find no rows to pick.
	 */
	List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**
	 * Replaced in Init by the "extra_pre_class_string" extra, which is null if the intent lacks
	 * it; all three exits pass it to setClassName.
	 */
	private String mCallingActivity = "";
	SVProgressHUD mSVProgressHUD;
	/**
	 * Points to this activity so the anonymous listeners and the handler can use it, where a bare
	 * this would mean the inner object.
	 */
	Activity self;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.car_choose3);  
        SysApplication.getInstance().addActivity(this);
        self=this;
        
        mSVProgressHUD = initHUD(self);
        
        // Every view must be looked up here before Init runs, because Init attaches listeners to
        // btnleft, btnRight and contact_list.
        car_choose3_list_view =(RelativeLayout)findViewById(R.id.car_choose3_list_view);
        nav1 = (RelativeLayout)findViewById(R.id.nav1);
        btnleft = (TextView)findViewById(R.id.btn_left);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnRight = (Button)findViewById(R.id.btnRight);
        slidingview =(SlidingLinearLayout)findViewById(R.id.slidingview);
		contact_list =(ListView)findViewById(R.id.contact_list);
		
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
    public void Init(){
    	// If StringUtil.empty says the extra is blank, seriesID_ is turned into text with
    	// String.valueOf, so that value drives the query instead of the intent.
    	if(StringUtil.empty(getIntent().getStringExtra("seriesID"))){
    		this.seriesID = String.valueOf(seriesID_);
    	}else{
    		this.seriesID = getIntent().getStringExtra("seriesID");
    	}
    	
    	mCallingActivity = getIntent().getStringExtra("extra_pre_class_string"); //获取到调用者
    	btnleft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// CLEAR_TOP with SINGLE_TOP finishes any activities above an existing caller
				// instance in the task and delivers the intent to that instance, rather than
				// stacking a new copy.
				ActivityManager.pop(self);
				Intent intent = new Intent();
		        intent.setClassName(self,mCallingActivity);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        startActivity(intent);
		        self.finish();
			}
    	});
    	btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivityManager.pop(self);
				Intent intent = new Intent();
		        intent.setClassName(self,mCallingActivity);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        startActivity(intent);
		        // Unlike the left button, this one also blanks Car_categoryName, so the caller
		        // gets no category back.
		        Car_categoryName = "";
		        self.finish();
			}
    	});
    	contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, and it matches list because the adapter is built
				// over this same list.
				Map<String,String> map = list.get(arg2);
				Car_categoryName = map.get("categoryName").toString();
				Car_officialQuote = map.get("officialQuote").toString();
				// Any pick resets both colour choices to empty strings and sets Car_done to true,
				// whatever the row held.
				Car_outColor = "";
				Car_innerColor = "";
				Car_done = true;
				ActivityManager.pop(self);
				Intent intent = new Intent();
		        intent.setClassName(self,mCallingActivity);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        startActivity(intent);
				self.finish();
			}
    		
    	});
    	// The query runs off the UI thread, and the list is handed to the adapter only after the
    	// loop ends.
    	Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				 SQLiteDatabase sdb = db.getReadableDatabase();
				 String Sql= "SELECT id, categoryName, earnestMoney, officialQuote,innerColor,py,categoryID,serieId,outColor FROM CarCategory WHERE serieId = ?";
			     // The ? placeholder is bound to seriesID, so the id is passed as a parameter and
			     // not pasted into the SQL text.
			     Cursor cursor = sdb.rawQuery(Sql, new String[]{CarSearchChoose3Activity.this.seriesID});  
			     
			     while (cursor.moveToNext()) {
			    	 Map<String,String> map = new HashMap<String,String>(); 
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
			     // Sent only after every row is in list and the database is closed, so
			     // handleMessage sees the finished list.
			     mHandler.sendMessage(mHandler.obtainMessage(1));
			}
    	});
    	thread.start();
		
    }
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					// Called once per load, with the whole list at that point.
					adapter = new Car3ListAdapter(self, list);
					contact_list.setAdapter(adapter);//listview加载数据
					break;
			}
		}
    };
    
    
}
