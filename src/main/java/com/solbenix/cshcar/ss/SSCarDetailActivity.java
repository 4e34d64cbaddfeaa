/*
 * Shows the details of one special-sale car: the "car" intent extra is parsed as JSON, its id is
 * posted to the server, and the returned data object fills the text views and the image pager. The
 * image URLs go into one list that is shared by the pager adapter and the full-screen viewer, so
 * the pager has nothing to show until the success handler fills that list and calls
 * notifyDataSetChanged. Init must run after the views are looked up in onCreate, because it wires
 * their listeners and starts the request. The menu, order and call buttons then act on car and
 * ordercar.
 */
package com.solbenix.cshcar.ss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.ImagePagerActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.ReportActivity;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.YueImgPagerAdapter;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.imgpicker.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSCarDetailActivity extends BaseActivity {
	
	/**
	 * Parsed from the intent extra in Init; only its id is read in this class, for the request,
	 * for favouriting and for reporting.
	 */
	JSONObject car;
	JSONObject ordercar;
	
	SVProgressHUD mSVProgressHUD;
	
	RelativeLayout nav1;
	LinearLayout btnRight;
	TextView btnleft;
	TextView tvTitle;
	RelativeLayout n1;
	RelativeLayout n2;
	RelativeLayout n3;
	TextView tv1;
	RelativeLayout n4;
	TextView tv2;
	RelativeLayout n5;
	TextView tv3;
	TextView tvCar_type;
	RelativeLayout n6;
	TextView tv4;
	TextView tv5;
	RelativeLayout n41;
	TextView tvaddressSupply;
	RelativeLayout n42;
	TextView tvproductionDate;
	RelativeLayout n43;
	
	TextView tv_count;
	TextView tv_car_number;
	
	TextView tvsourceCar;
	RelativeLayout n7;
	RelativeLayout n8;
	TextView tv6;
	RelativeLayout n9;
	TextView tv7;
	TextView tv8;
	RelativeLayout n10;
	TextView tv9;
	RelativeLayout n11;
	TextView tv10;
	RelativeLayout n12;
	TextView tv11;
	RelativeLayout n13;
	LinearLayout btn1;
	LinearLayout btn2;
	private HackyViewPager iv_pics;
	private TextView tv_picIndex;

	List<String> networkImages=new ArrayList<String>();
	/**
	 * The same list instance is handed to the adapter and sent to ImagePagerActivity, so it is
	 * filled in place rather than replaced.
	 */
	private ArrayList<String> mImgUrlDatas = new ArrayList<String>();
	private YueImgPagerAdapter mAdapter;
	/**
	 * Zero-based index of the visible page, updated by pageChangeListener and sent as image_index
	 * so the full-screen viewer opens on the same picture.
	 */
	private int mCurrentPosition = 0;
	
	Activity self;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sscar_detail);
	    SysApplication.getInstance().addActivity(this);  
		self = this;
		mSVProgressHUD = initHUD(self);
		
    	nav1 = (RelativeLayout)findViewById(R.id.nav1);
    	btnleft = (TextView)findViewById(R.id.btn_left);
    	tvTitle = (TextView)findViewById(R.id.tvTitle);
    	btnRight = (LinearLayout)findViewById(R.id.btnRight);
    	n1 = (RelativeLayout)findViewById(R.id.n1);
    	n2 = (RelativeLayout)findViewById(R.id.n2);
    	n3 = (RelativeLayout)findViewById(R.id.n3);
    	tv1 = (TextView)findViewById(R.id.tv1);
    	n4 = (RelativeLayout)findViewById(R.id.n4);
    	tv2 = (TextView)findViewById(R.id.tv2);
    	n5 = (RelativeLayout)findViewById(R.id.n5);
    	tv3 = (TextView)findViewById(R.id.tv3);
    	tvCar_type = (TextView)findViewById(R.id.tvCar_type);
    	n6 = (RelativeLayout)findViewById(R.id.n6);
    	tv4 = (TextView)findViewById(R.id.tv4);
    	tv5 = (TextView)findViewById(R.id.tv5);
    	n41 = (RelativeLayout)findViewById(R.id.n41);
        tvaddressSupply = (TextView)findViewById(R.id.tvaddressSupply);
        n42 = (RelativeLayout)findViewById(R.id.n42);
        tvproductionDate = (TextView)findViewById(R.id.tvproductionDate);
        n43 = (RelativeLayout)findViewById(R.id.n43);
        tvsourceCar = (TextView)findViewById(R.id.tvsourceCar);
        
        tv_count=(TextView)findViewById(R.id.tv_count);
        tv_car_number=(TextView)findViewById(R.id.tv_car_number);
        
        n7 = (RelativeLayout)findViewById(R.id.n7);
        n8 = (RelativeLayout)findViewById(R.id.n8);
        tv6 = (TextView)findViewById(R.id.tv6);
        n9 = (RelativeLayout)findViewById(R.id.n9);
        tv7 = (TextView)findViewById(R.id.tv7);
        tv8 = (TextView)findViewById(R.id.tv8);
        n10 = (RelativeLayout)findViewById(R.id.n10);
        tv9 = (TextView)findViewById(R.id.tv9);
        n11 = (RelativeLayout)findViewById(R.id.n11);
        tv10 = (TextView)findViewById(R.id.tv10);
        n12 = (RelativeLayout)findViewById(R.id.n12);
        tv11 = (TextView)findViewById(R.id.tv11);
        n13 = (RelativeLayout)findViewById(R.id.n13);
        btn1 = (LinearLayout)findViewById(R.id.btn1);
        btn2 = (LinearLayout)findViewById(R.id.btn2);
    	
        iv_pics=(HackyViewPager)findViewById(R.id.iv_pics);
		tv_picIndex=(TextView)findViewById(R.id.tv_picIndex);
		
		// The list is still empty here; getCarInfo's success handler fills it later.
		mAdapter = new YueImgPagerAdapter(SSCarDetailActivity.this,mImgUrlDatas);
		iv_pics.setAdapter(mAdapter);
		iv_pics.setOnPageChangeListener(pageChangeListener);
		mAdapter.setOnClickListener(itemListener);
        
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
	
	/**
	 * Passes a one-based page number and the adapter's count to the viewpager_indicator string;
	 * page 0 of five images gives the arguments 1 and 5.
	 */
	private void updatePager(int position) {
		CharSequence text = getString(R.string.viewpager_indicator,position + 1, mAdapter.getCount());
		tv_picIndex.setText(text);
	}
	
	/**
	 * Only page selection is used; the scroll callbacks are left empty.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			updatePager(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { }
		
		@Override
		public void onPageScrollStateChanged(int arg0) { }
	};
	
	/**
	 * itemClick receives no position, so the page to open comes from mCurrentPosition.
	 */
	private YueImgPagerAdapter.ItemClickListener itemListener = new YueImgPagerAdapter.ItemClickListener() {
		
		@Override
		public void itemClick() {
			Intent intent = new Intent(SSCarDetailActivity.this,ImagePagerActivity.class);
			intent.putStringArrayListExtra("image_urls",mImgUrlDatas);
			intent.putExtra("image_index",mCurrentPosition);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Wires the back, menu, order and call buttons, then parses the car extra and requests its
	 * details; any failure while parsing or building the request is only printed, which leaves the
	 * views unfilled.
	 */
	public void Init(){
		
		btnleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(final View v) {
	    		// Action sheet whose item positions follow the array order: 0 favourites the car,
	    		// 1 opens the report screen.
	    		AlertView alertView = new AlertView("请选择", null, "取消", null, new String[]{"收藏特卖车","举报"}, self,AlertView.Style.ActionSheet, new OnItemClickListener(){
	    		    @Override
	    		    public void onItemClick(Object o,int position){
	    		    	if (position==0) {
	    		    		try {
	    		    			// addCollect is reached only when checkAuthorize and then
	    		    			// checkAuthStatus both return true.
	    		    			if (checkAuthorize(self)) {
									if (checkAuthStatus(self)) {
										addCollect(self, "0", car.getString("id"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	    		    	if (position==1) {
	    		    		Intent intent=new Intent(self, ReportActivity.class);
	    		    		intent.putExtra("type", "0");
	    		    		// optString yields an empty string instead of throwing when the id key
	    		    		// is absent.
	    		    		intent.putExtra("id", car.optString("id"));
	    					startActivity(intent);
						}
	    		    }
	    		});
	    		alertView.show();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because of the && short-circuit, checkAuthStatus runs only once ordercar has
				// been set.
				if (checkAuthorize(self)) {
					if (ordercar != null && checkAuthStatus(self)) {
						Intent intent=new Intent(self, SSCarOrderActivity.class);
						intent.putExtra("car", ordercar.toString());
						startActivity(intent);
					}	
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is a fixed string and is not taken from the car data.
				MakeCall("4000000000");
			}
		});
		
		try {
			// An absent or malformed extra makes this parse throw; the catch below swallows it, so
			// no request is sent.
			car = new JSONObject(getIntent().getStringExtra("car"));
			getCarInfo(car.getString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends userID, id, version and mcode, where mcode is MD5.getMD5 of
	 * "id=<id>&version=<versionName>"; id 12 with version 1.0 gives the input "id=12&version=1.0".
	 * The call returns once the request is queued, and the response handler fills the views later.
	 */
	public void getCarInfo(String id) throws Exception{
		
		String v = AppUtils.getVersionName(self);
		String md5 = MD5.getMD5("id="+id+"&version="+v);
		mSVProgressHUD.show();
		// Ports 80 and 443 are the HTTP and HTTPS defaults given to the client; the request URL
		// states its own port.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams rp = new RequestParams();
		// When no user is held in g_user, an empty userID is sent, so the parameter is present in
		// every request.
		if (g_user!=null) {
			rp.put("userID", g_user.getString("userID"));
		}else {
			rp.put("userID", "");
		}
		rp.put("id", id);
		rp.put("version", v);
		rp.add("mcode", md5);
		
		client.post("https://api.example:7777/csi/tmh/getTmhinfo.shtml", rp, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String ret = new String(responseBody);
					JSONObject retObj = new JSONObject(ret);
					//返回值1为正常读取数据
					String c = retObj.getString("c");
					if ("1".equals(c)) {
						// The HUD is hidden before parsing, so a missing field later on leaves it
						// hidden and keeps whatever views were already filled.
						mSVProgressHUD.dismiss();
						
						JSONObject o = new JSONObject(retObj.getString("data"));
						// Kept as a separate object from o and passed as a string to
						// SSCarOrderActivity by btn1; it stays null until a successful response,
						// so btn1 pressed before the load finishes shows no order page.
						ordercar = new JSONObject(retObj.getString("data"));
						JSONArray s = o.getJSONArray("imagesList");
						
						//初始化图片
						for(int i=0;i<s.length();i++){
							networkImages.add(s.get(i).toString());
							mImgUrlDatas.add(s.get(i).toString());
						}
						//改变图片区
						if (mImgUrlDatas.size()>0) {
							tv_picIndex.setVisibility(View.VISIBLE);
							// Set directly rather than through updatePager; four images give
							// "1/4", matching mCurrentPosition at 0.
							tv_picIndex.setText("1/"+mImgUrlDatas.size());
						}else {
							tv_picIndex.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
						//改变标题
						tvTitle.setText(o.getString("carBrand"));
						
						tv1.setText(dateToStr(strToDate(o.getString("expirationTime"))));
						tv2.setText(o.getString("carNumber"));
						//车品牌车系
						if (!o.isNull("carBrand")&&!o.isNull("carSeries")) {
							// When isHave returns true for brand and series only the series is
							// shown; otherwise the two are joined, so brand "X" and series "Y"
							// give "XY".
							if (isHave(o.getString("carBrand"), o.getString("carSeries"))) {
								tv3.setText(o.getString("carSeries"));
							}else {
								tv3.setText(o.getString("carBrand")+o.getString("carSeries"));
							}
						}
						if (!o.isNull("carCategory")) {
							tvCar_type.setText(o.getString("carCategory"));
						}
						tv4.setText("外观："+o.getString("outColor"));
						tv5.setText("内饰："+o.getString("innerColor"));
						
						tv6.setText(String.format("¥%s 万",ToWan(o.getString("officialPrice"))));
						tv7.setText(String.format("抢购价格：¥%s 万",ToWan(o.getString("specialPrice"))));
						// The discount is taken in the response's raw units before ToWan formats
						// it; 200000 and 185000 give 15000.0, so ToWan receives "15000.0". A
						// non-numeric price throws here and ends in the catch below.
						Double desPrice=Double.valueOf(o.getString("officialPrice"))-Double.valueOf(o.getString("specialPrice"));
						tv8.setText(String.format("优惠：¥%s 万",ToWan(String.valueOf(desPrice))));
						tv9.setText(o.getString("takeTime")+"天");
						tv10.setText(o.getString("sellAddress"));
						tv11.setText(o.getString("remark"));
						
						// getString throws only when the key is absent; an explicit JSON null
						// comes back as the text "null", which the isNull check below keeps out of
						// tvsourceCar.
						tvaddressSupply.setText(o.getString("addressSupply"));
						tvproductionDate.setText(dateToStr(strToDate(o.getString("productionDate"))));
						//车源地址
						if (!o.isNull("addressSupply")) {
							tvsourceCar.setText(o.getString("addressSupply"));
						}
						
						tv_count.setText("可订购："+o.getString("haveSaleCarNumber"));
						tv_car_number.setText("总数量："+o.getString("carCount"));

					}else{
						// If "d" is also absent, get throws and the catch below hides the HUD
						// without showing a message.
						String d = retObj.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
					
				}catch (Exception e) {
					mSVProgressHUD.dismiss();
				}
			}
			
			@Override
			public void onRetry(int retryNo) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network or HTTP failure only hides the HUD, so the views keep their layout
				// defaults.
				mSVProgressHUD.dismiss();
			}
		});
	}
	
}
