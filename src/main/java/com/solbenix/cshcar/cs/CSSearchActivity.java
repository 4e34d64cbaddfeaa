/*
 * Search filter screen that collects brand, series, category, region and stock status and returns
 * them to the caller as a JSON string. Brand, series and category are chosen in separate chooser
 * activities that write into fields inherited from BaseActivity (Car_bardName, bardID_, seriesID_
 * and others). onResume copies those fields back into the labels each time this screen returns to
 * the front. Region and status are picked in place. Every label shows 不限 (unrestricted) until a
 * value is chosen, and the confirm button turns 不限 into empty strings before finishing with result
 * code 4.
 */
package com.solbenix.cshcar.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.carsearch.CarSearchChoose1Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose2Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose3Activity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSearchActivity extends  BaseActivity{

	/**
	 * Views for the nav bar and the six rows; each tvN shows the current choice and each itemN
	 * opens its picker or, for item6, confirms.
	 */
	RelativeLayout nav1;TextView btnleft;TextView tvTitle;Button btnRight;RelativeLayout n1;RelativeLayout rlitem1;TextView tv1;Button item1;RelativeLayout rlitem2;TextView tv2;Button item2;RelativeLayout rlitem3;TextView tv3;Button item3;RelativeLayout rlitem4;TextView tv4;Button item4;RelativeLayout rlitem5;TextView tv5;Button item5;RelativeLayout rlitem6;Button item6;
	
	Activity self;
	SVProgressHUD mSVProgressHUD;
    OptionsPickerView pvOptions;
    /**
     * Status options in display order; the confirm handler maps them back to the codes "0", "1"
     * and "2".
     */
    String[] Status = new String[]{"不限","现货","期货"};
    
	private String mCallingActivity = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.cssearch);
	    SysApplication.getInstance().addActivity(this);
	    self = this;
	    // The progress HUD is built from self, so self must be set first.
	    mSVProgressHUD = initHUD(self);
	    
	    
	    nav1 = (RelativeLayout) findViewById(R.id.nav1);btnleft = (TextView) findViewById(R.id.btn_left);tvTitle = (TextView) findViewById(R.id.tvTitle);btnRight = (Button) findViewById(R.id.btnRight);n1 = (RelativeLayout) findViewById(R.id.n1);rlitem1 = (RelativeLayout) findViewById(R.id.rlitem1);tv1 = (TextView) findViewById(R.id.tv1);item1 = (Button) findViewById(R.id.item1);rlitem2 = (RelativeLayout) findViewById(R.id.rlitem2);tv2 = (TextView) findViewById(R.id.tv2);item2 = (Button) findViewById(R.id.item2);rlitem3 = (RelativeLayout) findViewById(R.id.rlitem3);tv3 = (TextView) findViewById(R.id.tv3);item3 = (Button) findViewById(R.id.item3);rlitem4 = (RelativeLayout) findViewById(R.id.rlitem4);tv4 = (TextView) findViewById(R.id.tv4);item4 = (Button) findViewById(R.id.item4);rlitem5 = (RelativeLayout) findViewById(R.id.rlitem5);tv5 = (TextView) findViewById(R.id.tv5);item5 = (Button) findViewById(R.id.item5);rlitem6 = (RelativeLayout) findViewById(R.id.rlitem6);item6 = (Button) findViewById(R.id.item6);
	    
	    // Init attaches listeners to the views found above, so it must run after the lookups.
	    Init();
	    // The caller's class name is passed in the same extra key that this screen sends to the
	    // chooser activities.
	    mCallingActivity = getIntent().getStringExtra("extra_pre_class_string");
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after returning from a chooser, so the labels pick up whatever brand, series and
		// category the chooser stored in the shared fields.
		if (StringUtil.empty(Car_bardName)) {
			tv1.setText("不限");
		} else {
			tv1.setText(Car_bardName);
		}
		if (StringUtil.empty(Car_seriesName)) {
			tv2.setText("不限");
		} else {
			tv2.setText(Car_seriesName);  
		}
		if (StringUtil.empty(Car_categoryName)) {
			tv3.setText("不限");
		} else {
			tv3.setText(Car_categoryName);
		}
		
	
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void Init(){
		btnleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		// Clears the shared car selection first and then the labels, so the next onResume does not
		// restore the old brand, series or category.
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reSetCarData();
				ReSet();
			}
		});
		item1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CarSearchChoose1Activity.class);
            	// Tells the chooser which screen started it.
            	intent.putExtra("extra_pre_class_string", CSSearchActivity.class.getName());
            	
  	     	     startActivity(intent);	
			}
		});
		item2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A series can only be picked inside a brand, so with no brand id the brand
				// chooser opens instead.
				if (bardID_ <= 0) {
					Intent intent = new Intent(self, CarSearchChoose1Activity.class);
	            	intent.putExtra("extra_pre_class_string", CSSearchActivity.class.getName());
	  	     	    startActivity(intent);
	  	     	    
				} else {
					Intent intent = new Intent(self, CarSearchChoose2Activity.class);
	            	intent.putExtra("extra_pre_class_string", CSSearchActivity.class.getName());
					intent.putExtra("bardID", String.valueOf(bardID_));
	  	     	    startActivity(intent);	   
				}
			}
		});
		item3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chooses the step: no brand and no series opens the brand chooser, both set opens
				// the category chooser for the series, and a brand alone opens the series chooser.
				// A series without a brand matches no branch and nothing opens.
				if (bardID_ <= 0 & seriesID_ <= 0) {
					Intent intent = new Intent(self, CarSearchChoose1Activity.class);
	            	intent.putExtra("extra_pre_class_string", CSSearchActivity.class.getName());
	            	intent.putExtra("car_brands", 0);
	  	     	    startActivity(intent);	
	  	     	    
				} else if (bardID_ > 0 & seriesID_ > 0) {
					Intent intent = new Intent(self, CarSearchChoose3Activity.class);
	            	intent.putExtra("extra_pre_class_string", CSSearchActivity.class.getName());
					intent.putExtra("seriesID", String.valueOf(seriesID_));
					// CLEAR_TOP with SINGLE_TOP reuses an existing chooser instance in the back
					// stack instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	  	     	    startActivity(intent);
				} else if(bardID_ > 0) {
					Intent intent = new Intent(self, CarSearchChoose2Activity.class);
	            	intent.putExtra("extra_pre_class_string", CSSearchActivity.class.getName());
					intent.putExtra("bardID", String.valueOf(bardID_));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	  	     	    startActivity(intent);
				}
			}
		});
		item4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pvOptions = new OptionsPickerView<>(self);
		        // The city list is indexed by province, and the true argument links the second
		        // column to the first.
		        pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
		        pvOptions.setTitle("请选择");
		        pvOptions.setCyclic(false, false, false);
		        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
		            @Override
		            public void onOptionsSelect(int options1, int option2, int options3) {
		                // Both lookups use options1, so the city comes from the chosen province's
		                // list, for example province index 2 and city index 0 giving "province
		                // city".
		                String tx =  AreaManager.getProvince().get(options1)+ " "+AreaManager.getCity().get(options1).get(option2);
		                tv4.setText(tx);
		            }
		        });
		        pvOptions.show();
			}
		});
		item5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new AlertView("请选择", null, "取消", null, Status ,self, AlertView.Style.ActionSheet, new OnItemClickListener(){
	                 public void onItemClick(Object o,int position){
	                 // Position -1 is skipped, so tv5 keeps its previous value.
	                 if(position != -1){
	                	 tv5.setText(Status[position]);
	                 }
	             }
	             }).show();
			}
		});
		item6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					String carBrand = tv1.getText().toString();
					String carSeries = tv2.getText().toString();
					String carCategory = tv3.getText().toString();
					String userAddress = tv4.getText().toString();
					String carStatus = "";
					// A label that matches none of the three leaves carStatus empty.
					if(tv5.getText().toString().equals("不限")){
						carStatus = "0";
					}else if(tv5.getText().toString().equals("现货")){
						carStatus = "1";
					}else if(tv5.getText().toString().equals("期货")){
						carStatus = "2";
					}
					
					// 不限 becomes an empty string, so an unrestricted field is sent as "" rather
					// than as the label.
					if("不限".equals(carBrand)){carBrand = "";}
					if("不限".equals(carSeries)){carSeries = "";}
					if("不限".equals(carCategory)){carCategory = "";}
					if("不限".equals(userAddress)){userAddress = "";}
					if("不限".equals(carStatus)){carStatus = "";}
					
					json.put("carBrand", carBrand);
					json.put("carSeries", carSeries);
					json.put("carCategory", carCategory);
					json.put("userAddress", userAddress);
					json.put("carStatus", carStatus);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON is sent back even if a put failed, in which case it may be missing some
				// keys.
				Intent intent = new Intent();
                intent.putExtra("fa", json.toString());
                setResult(4,intent);    //resultCode为4，用于区分传回的是哪一个
                self.finish(); //结束当前activity
			}
		});
		// On first setup all labels are reset only when no brand is already held; otherwise
		// onResume fills brand, series and category.
		if (StringUtil.empty(Car_bardName)) {
			ReSet();
		}
	}
	
	/**
	 * Only resets the labels; the shared brand and series ids stay unchanged unless reSetCarData
	 * runs too.
	 */
	public void ReSet(){
		tv1.setText("不限");
		tv2.setText("不限");
		tv3.setText("不限");
		tv4.setText("不限");
		tv5.setText("不限");
	}
	

}
