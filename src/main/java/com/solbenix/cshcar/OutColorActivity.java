/*
 * A picker for a car's exterior colour. The list always starts with two fixed entries. It then
 * holds either the built-in colour names or the colours stored in the local CarCategory table for
 * the current series. Tapping a row saves the choice in BaseActivity.Car_outColor and opens
 * InColorActivity. When Color_done is set on return, onResume sends back result 6 and closes.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 描述： 车辆外观颜色
 */
public class OutColorActivity extends BaseActivity {
	Activity self;
	
	RelativeLayout nav1;	
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	PullToRefreshListView lv;
	List<String> datalist = new ArrayList<String>();
	
	ColorAdapter adapter;
	
	String[] dataArray = new String[]{"白色","黑色","棕色","银色","灰色","红色","蓝色","绿色","金色","紫色","铜色","橙色","黄色"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_color);
		SysApplication.getInstance().addActivity(this);
		self=this;
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		lv=(PullToRefreshListView)findViewById(R.id.lv);
		lv.setMode(PullToRefreshBase.Mode.DISABLED);
		// Reset so that returning here doesn't close the screen before a colour is finished.
		BaseActivity.Color_done=false;
		datalist.add("自定义颜色");
		datalist.add("色全");
		// An empty series id together with Car_innerColor "1" skips the database and uses the
		// built-in names.
		if("".equals(BaseActivity.Car_seriesID) && "1".equals(BaseActivity.Car_innerColor)){
			DefaultColorList();
		}else{
			SQLiteDatabase sdb = db.getReadableDatabase();
			// Only the first matching row is read; its outColor column holds a JSON array of
			// objects that each have an "outColor" field.
			Cursor cursor = sdb.rawQuery("SELECT outColor FROM CarCategory WHERE serieId=?",
					new String[] { String.valueOf(BaseActivity.Car_seriesID) });
			if (cursor.moveToNext()) {
				try{
					String outColor = cursor.getString(cursor.getColumnIndex("outColor"));
					JSONArray colorlist=new JSONArray(outColor);
					for (int i = 0; i < colorlist.length(); i++) {
						JSONObject o=colorlist.getJSONObject(i);
						datalist.add(o.getString("outColor"));
					}
				}catch(Exception e){
					e.printStackTrace();
					// On a parse error the built-in names are appended after any colours that were
					// already added.
					DefaultColorList();
				}
			}else{
				DefaultColorList();
			}
			sdb.close();
		}
		adapter=new ColorAdapter(self,datalist);
		lv.setAdapter(adapter);
		lv.getRefreshableView().setDivider(null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
					// The offset of one skips the pull-to-refresh header row at position 0.
					BaseActivity.Car_outColor=datalist.get(position-1);
					Intent intent = new Intent(self, InColorActivity.class);
					startActivity(intent);
			}
		});

		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OutColorActivity.this.self.finish();
			}
		});
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(BaseActivity.Color_done){
			Intent intent = new Intent();      
	        setResult(6, intent);
	        OutColorActivity.this.self.finish();
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	public void DefaultColorList(){
		// Appends all 13 built-in colour names after the existing entries.
		for (int i = 0; i <dataArray.length; i++) {
			String str =dataArray[i];
			datalist.add(str);
		}
	}
}
