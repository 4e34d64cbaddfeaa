/*
 * Shows two fixed inspection places in a list plus a text field for any other place. A tapped row
 * and a non-blank typed entry both end in select, so the caller gets the same kind of result
 * either way. The back control in the nav bar only finishes the screen and sets no result.
 */
package com.solbenix.cshcar.logistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;

/**
 * 查验地点: picks the place where the car is inspected, from a short list or typed in, and returns
 * it to LogisticsAddActivity as the String extra "result". Going back returns nothing.
 */
public class VehicleSelectActivity extends BaseActivity {

	Activity self;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	ListView lv;
	EditText etPlace;
	Button btn_submit;

	/**
	 * The list adapter is built on this array, so a row position is always a valid index into it
	 * and the row order matches the array order.
	 */
	String[] places = new String[] { "发车地验车", "收车地验车" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_select);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lv = (ListView) findViewById(R.id.lv);
		etPlace = (EditText) findViewById(R.id.etPlace);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		lv.setAdapter(new ArrayAdapter<String>(self, android.R.layout.simple_list_item_1, places));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes from the adapter made from places, so it always lies between
				// 0 and places.length - 1.
				select(places[position]);
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closekb(etPlace);
				// Trimming makes input of only spaces count as empty, so it shows the error and
				// the screen stays open.
				String place = etPlace.getText().toString().trim();
				if ("".equals(place)) {
					mSVProgressHUD.showErrorWithStatus("请输入查验地点");
				} else {
					select(place);
				}
			}
		});
	}

	/**
	 * setResult has to run before finish so the caller receives RESULT_OK and the text; both ways
	 * of choosing a place go through here.
	 */
	private void select(String place) {
		Intent data = new Intent();
		data.putExtra("result", place);
		setResult(RESULT_OK, data);
		self.finish();
	}
}
