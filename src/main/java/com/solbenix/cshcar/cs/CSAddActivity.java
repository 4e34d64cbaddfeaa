/*
 * Builds and submits a car sales listing. Form values are collected through inline dialogs,
 * pickers and child activities, and some come back through onActivityResult. The markup/discount
 * radio groups write favorableIsDown and favorableType, and change() and the amount dialog use
 * these with Car_officialQuote to recompute the bare-price label. Chosen images enter through
 * onNewIntent and are listed in mDatas. On submit the form is validated and each image is
 * compressed into the cache. FileUpload then uploads them and reports to uploadObserver, whose
 * "result" string is handed to CarAdd as guids for the final POST; with no images, CarAdd is
 * called directly with an empty string.
 */
package com.solbenix.cshcar.cs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.OutColorActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.GoodsImageAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.upload.FileUpload;
import com.solbenix.cshcar.upload.UploadObserve;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.GlobalConstants;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.Base64;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.MyGridView;
import com.solbenix.cshcar.widget.imgpicker.constant.CustomConstants;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgListZoomDelActivity;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Form screen for one listing; every field is edited through a dialog, picker or child activity
 * rather than typed in place.
 */
@SuppressLint("UseValueOf")
public class CSAddActivity extends BaseActivity {

	/**
	 * Alias of this activity, used as the Context inside the many anonymous listeners below.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;
	
	/**
	 * Rows whose visibility is switched at runtime: config, procedures and favorable rows by
	 * ShowInputCar, accessory rows by the toggle.
	 */
	RelativeLayout rowTop,rowBrand,rowSeries,rowColor,rowConfig,rowProcedures,rowFavorableNone,rowFavorableDirection,rowFavorableType,rowFavorableMoney,rowStatus,nav1,
	rowTakeTime,rowExpTime,rowCarCount,rowCity,rowAccessoriesSwitch,rowAccessoriesMoney,rowAccessoriesDescription,rowRemark,rowGoodsImages,rowBarePrice;
	
	TextView btnleft, tvTitle, tvcarSeries, tvselColor, tvConfig, tvProcedures, tvfavorableIsDown, tvfavorableType, tvStatus, 
	tvtakeTime,tvexpTime,tvcarCount, tvsellAddress, tvaccessoriesMoney, tvaccessoriesDescrption, tvremark,tv_guidance,tv_bare_the_prices,tv_car_city;
	
	RadioGroup  radioGroup,radioGroup2;
	RadioButton rb_fa1,rb_fa2,rb_fy1,rb_fy2;
	
	/**
	 * etfavorableMoney is a Button that shows the last submitted amount or points; tapping it
	 * opens the entry dialog.
	 */
	Button etfavorableMoney, btnRight;
	
	/**
	 * Drives visibility of the accessory money and description rows, and is sent as
	 * haveAccessories "1"/"0" by CarAdd.
	 */
	ToggleButton tvhaveAccessories;

	private MyGridView gvGoodsImg;
	/**
	 * Images chosen for upload. The adapter shows them and adds one extra "add" cell at position
	 * mDatas.size().
	 */
	private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();	
	private GoodsImageAdapter mAdapter;
	
	/************** 参数 **************/	
	int favorableIsDown=1;//默认 1 优惠
	/**
	 * change() empties whichever of favorableMoney/favorableDot does not match this type, so at
	 * submit only the active one normally holds a value.
	 */
	int favorableType=0;//默认0 加价价格(元) ，1  加价点数(%)
	/**
	 * Parsed with Integer.parseInt in change() and the amount dialog, so it holds whole yuan; the
	 * dialog restricts input to digits.
	 */
	String favorableMoney = "";//加价/优惠金额 
	/**
	 * Parsed as a double, so it may hold a decimal such as "2.5".
	 */
	String favorableDot = ""; //点数
	
	final String IS_SELECT="588bcc";
	final String NO_SELECT="999999";
	
    /**
     * Nine slots, indexed like the image positions; Init points each at file<i>.jpg in external
     * storage with an empty path.
     */
    String imgPath[] = new String[9];//存放返回照片路径
	File CUT_imgPath[] = new File[9];
	Uri imageUri[] = new Uri[9];
	/**
	 * Request code for ImgListZoomDelActivity; its result carries the indexes of images the user
	 * deleted.
	 */
	final private static int ZOOM_IMAGE_REQUST_CODE = 100;//查看大图
	/**
	 * Slot used by the request-code 1 and 2 camera/crop results; it starts at 1.
	 */
	int btnIndex = 1;
	
	List<String> mGoodsImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csadd);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		rowTop = (RelativeLayout) findViewById(R.id.n1);
		rowBrand = (RelativeLayout) findViewById(R.id.n2);
		rowSeries = (RelativeLayout) findViewById(R.id.n3);//车型
		tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
		tv_guidance = (TextView) findViewById(R.id.tv_guidance);
		rowColor = (RelativeLayout) findViewById(R.id.n4);//颜色
		tvselColor = (TextView) findViewById(R.id.tvselColor);
		rowConfig = (RelativeLayout) findViewById(R.id.n5);//配置
		tvConfig = (TextView) findViewById(R.id.tvConfig);
		rowProcedures = (RelativeLayout) findViewById(R.id.n6);//手续
		tvProcedures = (TextView) findViewById(R.id.tvProcedures);
		rowFavorableNone = (RelativeLayout) findViewById(R.id.n7);
		rowFavorableDirection = (RelativeLayout) findViewById(R.id.n8);//优惠方向
		tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);
		rowFavorableType = (RelativeLayout) findViewById(R.id.n9);//优惠
		tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);
		etfavorableMoney = (Button) findViewById(R.id.etfavorableMoney);
		rowFavorableMoney = (RelativeLayout) findViewById(R.id.n10);
		rowStatus = (RelativeLayout) findViewById(R.id.n11);//车辆状态
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		rowTakeTime = (RelativeLayout) findViewById(R.id.n12);//提车时间
		tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
		rowExpTime = (RelativeLayout) findViewById(R.id.n13);//有效时间
		tvexpTime = (TextView) findViewById(R.id.tvexpTime);
		rowCarCount = (RelativeLayout) findViewById(R.id.n14);//车辆数量
		tvcarCount = (TextView) findViewById(R.id.tvcarCount);
		rowCity = (RelativeLayout) findViewById(R.id.n15);
		tv_car_city = (TextView) findViewById(R.id.tv_car_city);//车源所在地
		tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
		rowAccessoriesSwitch = (RelativeLayout) findViewById(R.id.n16);//加配开关
		tvhaveAccessories = (ToggleButton) findViewById(R.id.tvhaveAccessories);
		rowAccessoriesMoney = (RelativeLayout) findViewById(R.id.n17);//加配金额
		tvaccessoriesMoney = (TextView) findViewById(R.id.tvaccessoriesMoney);
		rowAccessoriesDescription = (RelativeLayout) findViewById(R.id.n18);//加配说明
		tvaccessoriesDescrption = (TextView) findViewById(R.id.tvaccessoriesDescrption);
		rowRemark = (RelativeLayout) findViewById(R.id.n19);//备注
		tvremark = (TextView) findViewById(R.id.tvremark);
		rowGoodsImages = (RelativeLayout) findViewById(R.id.n20);//图片
		gvGoodsImg = (MyGridView) findViewById(R.id.gvGoodsImg);
		rowBarePrice = (RelativeLayout) findViewById(R.id.n21);//裸车价格
		tv_bare_the_prices = (TextView) findViewById(R.id.tv_bare_the_prices);
		
		radioGroup=(RadioGroup) findViewById(R.id.rb_title);
		rb_fa1 = (RadioButton) findViewById(R.id.rb_fa1);
		rb_fa2 = (RadioButton) findViewById(R.id.rb_fa2);
		// Only the selected state (drawable) is set here, not the checked state; rb_fa2 matches
		// the default favorableIsDown=1 and rb_fy1 matches favorableType=0.
		rb_fa1.setSelected(false);
		rb_fa2.setSelected(true);
		
		radioGroup2=(RadioGroup) findViewById(R.id.rb_title2);
		rb_fy1 = (RadioButton) findViewById(R.id.rb_fy1);
		rb_fy2 = (RadioButton) findViewById(R.id.rb_fy2);
		rb_fy1.setSelected(true);
		rb_fy2.setSelected(false);
		
		
		// Init registers most listeners and calls ShowInputCar; initEvent follows the adapter
		// because it calls mAdapter.setOnItemOptListener.
		Init();
		mAdapter = new GoodsImageAdapter(this, mDatas);
		gvGoodsImg.setAdapter(mAdapter);
		
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@SuppressLint("UseValueOf")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( resultCode==3 )
		{
			// A new car choice always clears the color, because the color picker depends on the
			// selected series.
			if("".equals(Car_seriesName)){
				tvcarSeries.setText("");
				tvselColor.setText("");
			}else{
				
					String officialQuote = ToWan(Car_officialQuote);
					tvcarSeries.setText(Car_seriesName+" "+Car_categoryName);
					tvselColor.setText("");
					tv_guidance.setText(officialQuote+"（万元）");
					
					// Car_officialQuote must be an integer string here. A zero quote leaves the
					// guidance price editable through its dialog; any other value locks it.
					int quote=Integer.parseInt(Car_officialQuote);
				   if(quote==0){
					    tv_guidance.setEnabled(true);
				      }else{
					    tv_guidance.setEnabled(false);
				      }
				    // The bare price starts equal to the guidance price; any favorable value is
				    // not reapplied until change() or the amount dialog runs again.
				    tv_bare_the_prices.setText(officialQuote+"（万元）");
				    ShowInputCar();
			    }
		    }
		
		// OutColorActivity returns 6. The "outer/inner" text written here is what CarAdd later
		// splits on "/".
		if( resultCode==6 ){
			if("".equals( Car_outColor )){
				tvselColor.setText("");
			}else{
				tvselColor.setText(Car_outColor+"/"+Car_innerColor);
			}
		}
		
		if(resultCode == Activity.RESULT_OK) {
		
			// At most 8 paths are used. Each is downscaled through getSmallBitmap and re-encoded
			// as JPEG into file<i>.jpg, and imgPath[i] points at that copy.
			if(requestCode == 200 && data != null) {// 已选择照片
				
				String[] all_path = data.getStringArrayExtra("all_path");
				int count = all_path.length;
				
				if(count>8){
					count = 8;
				}
				
				Bitmap[] bitmap = new Bitmap[count];
				
				for(int i = 0; i < count; i++){
					// An exception for one image is swallowed, so that slot keeps its previous
					// path and the loop moves on to the next image.
					try {
						File f = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
						f.createNewFile();
						FileOutputStream fOut = null;
						fOut = new FileOutputStream(f);
						imageUri[i] = Uri.fromFile(new File(all_path[i]));
						bitmap[i] = getSmallBitmap(imageUri[i].getPath());
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						imgPath[i] = f.getAbsolutePath();
						fOut.flush();
						fOut.close();
					} catch(Exception ex) {
						
					}
				}
			}
			
			// Request 1 is the capture step; its image is then passed to cropImageUri, whose
			// result arrives as request 2.
			if(requestCode == 1) {
				cropImageUri(imageUri[btnIndex], 0, 0, 2);// 截取照片
			}
			if(requestCode == 2) {
				try {
					// The decoded bitmap is not kept; a successful open only confirms the cropped
					// file exists before its path is stored. If it is missing, imgPath is left
					// unchanged.
					BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri[btnIndex]));
					imgPath[btnIndex] = imageUri[btnIndex].getPath();
				} catch(FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if(requestCode == ZOOM_IMAGE_REQUST_CODE) {
				if(data != null) {
					// ImgListZoomDelActivity returns the removed images' indexes, and the adapter
					// removes those items from mDatas.
					List<Integer> deletedImageIndexs = (List<Integer>) data.getSerializableExtra("delete_id_list_int");
					if(deletedImageIndexs != null && deletedImageIndexs.size() > 0) {
						mAdapter.deleteItemByGoodsIndexList(deletedImageIndexs);
					}
				}
			}
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent
					.getSerializableExtra("extra_image_list");
			if(chooseImageList != null && chooseImageList.size() > 0) {
				ImgMixItem tempItem = null;
				for(ImgLocalItem imageItem : chooseImageList) {
					tempItem = new ImgMixItem();
					tempItem.setImageUrl(imageItem.getSourcePath());
					tempItem.setIsLocalImage(0);
					// The index is read before add, so it equals the item's position; with two
					// images already listed, the new one gets index 2.
					tempItem.setImageIndex(mDatas.size());
					mDatas.add(tempItem);
				}
				// Setting the adapter again makes the grid rebuild with the grown list.
				gvGoodsImg.setAdapter(mAdapter);
				
				Bitmap[] bitmap = new Bitmap[mDatas.size()];
				
				// Every item in mDatas is re-encoded, not only the new ones, reusing the same
				// file<i>.jpg names as Init; imageUri and imgPath have nine slots.
				for(int i = 0; i < mDatas.size(); i++){
					try {
						File f = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
						f.createNewFile();
						FileOutputStream fOut = null;
						fOut = new FileOutputStream(f);
						imageUri[i] = Uri.fromFile(new File(mDatas.get(i).imageUrl));
						bitmap[i] = getSmallBitmap(imageUri[i].getPath());
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						imgPath[i] = f.getAbsolutePath();
						fOut.flush();
						fOut.close();
					} catch(Exception ex) {
						
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Listeners that need the adapter or a picker: image grid taps, the supply-city picker and the
	 * guidance-price dialog.
	 */
	private void initEvent() {
		mAdapter.setOnItemOptListener(new GoodsImageAdapter.OnItemOptListener() {
			@Override
			public void onItemClick(int position) {
				hideInputMode();
				// The trailing add cell opens the bucket picker, limited to the remaining
				// capacity; any other cell opens the zoom/delete view at that position.
				if(position == mDatas.size()) {
					// 选择图片
					Intent intent = new Intent(CSAddActivity.this, ImgBucketChooseActivity.class);
					intent.putExtra("extra_image_num_int", getAvailableSize());
					intent.putExtra("extra_pre_class_string", CSAddActivity.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(CSAddActivity.this, ImgListZoomDelActivity.class);
					// The whole list is passed as Serializable; deletions return through
					// onActivityResult with ZOOM_IMAGE_REQUST_CODE.
					intent.putExtra("extra_image_list", (Serializable) mDatas);
					intent.putExtra("extra_img_position_int", position);
					startActivityForResult(intent, ZOOM_IMAGE_REQUST_CODE);					
				}
			}			
		});
		 
		 // Two-level province/city picker; the third option index is unused.
		 tv_car_city.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OptionsPickerView pvOptions = new OptionsPickerView(self);
					pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
					pvOptions.setTitle("请选择车源所在地");
					pvOptions.setCyclic(false, false, false);
					pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							//返回的分别是三个级别的选中位置
							String area = AreaManager.getProvince().get(options1)+" "+AreaManager.getCity().get(options1).get(option2);
							// When isHave is true for the pair, only the city is shown; otherwise
							// "province city" is shown.
							if(isHave(AreaManager.getProvince().get(options1),AreaManager.getCity().get(options1).get(option2))){
								String areas=AreaManager.getCity().get(options1).get(option2);
								tv_car_city.setText(areas);
							}else{
								tv_car_city.setText(area);
							}
						}
					});
					pvOptions.show();
				}
			});
		 
		 // Reachable only while tv_guidance is enabled, which happens when the chosen car's quote
		 // is 0. Input is limited to digits, so a non-empty value is parseable by Integer.parseInt
		 // at submit.
		 tv_guidance.setOnClickListener(new View.OnClickListener() {//指导价
				@Override
				public void onClick(View v) {
					ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
					final EditText etText = (EditText)extView.findViewById(R.id.etText);
					
					String title = "请输入指导价(元)";
					
					etText.setKeyListener(DigitsKeyListener.getInstance("0123456789")); 
					AlertView alert = new AlertView("提示", title, "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
						@Override
						public void onItemClick(Object o, int position) {
							// Position 0 is the single "提交" button; cancelling leaves
							// Car_officialQuote unchanged, and the keyboard is closed either way.
							if(position==0){
							    Car_officialQuote = etText.getText().toString();
								// This label uses the "¥… 万元" format, unlike the "（万元）" suffix
								// used elsewhere.
								tv_guidance.setText(String.format("¥%s 万元", ToWan(etText.getText().toString())));
							}
							closekb(etText);
						}
					});
					alert.setMarginBottom(130);
					alert.addExtView(extView).show();
				}
			}); 
	}
	
	@SuppressLint("HandlerLeak")
	private int getAvailableSize() {
		int availSize = CustomConstants.EXTRA_IMAGE_MAX_NUM_INT - mDatas.size(); 
		if(availSize < 0){
			availSize = 0;
		}
		return availSize;
	}
	
	/**
	 * CarAdd sends carStatus "1" only when the text is exactly "现货"; any other text, including
	 * empty, sends "0".
	 */
	String Status[] = { "现货", "期货" };
	/**
	 * CarAdd strips "天" before sending, so "7天" is sent as "7".
	 */
	String expTime[] = { "1天", "3天", "7天", "30天" };
	
	/**
	 * FileUpload calls this with the raw response text. It always dismisses the HUD. A non-null
	 * "result" other than "0" is handed to CarAdd as guids. Without "result", code "c" 0 shows a
	 * failure message, and 401 sends the user to login, deletes User.Config, clears g_user and
	 * pops this activity.
	 */
	UploadObserve uploadObserver = new UploadObserve() {
		@Override
		public void handleEvent(String returnstr, int event) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(returnstr);
				if(!jsonObject.isNull("result")) {
					String result = jsonObject.getString("result");
					if(!result.equals("0")) {
						CarAdd(result);
					}
				} else {
					String c = jsonObject.getString("c");
					if(c.equals("0")) {
						mSVProgressHUD.showErrorWithStatus("发布失败");
					} else if (c.equals("401")) {
						mSVProgressHUD.showErrorWithStatus("您的会话过期,请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);
						Intent intent = new Intent(self,LoginActivity.class);
						startActivity(intent);
						deleteFile("User.Config");
						BaseActivity.g_user = null;
						ActivityManager.pop(self);
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Resets the nine image slots, then registers the form's click and check listeners, and
	 * finally syncs row visibility with ShowInputCar.
	 */
	public void Init() {
		for(int i = 0; i < imageUri.length; i++) {
			CUT_imgPath[i] = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
			imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
			imgPath[i] = "";
		}
		
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});
	
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			  try {
			  // Submit checks authorization, then auth status, then a double-tap guard, then the
			  // form fields, in that order. Any exception thrown by these checks is caught by
			  // the outer catch, which shows an error message.
			  if(checkAuthorize(self)){
				if(checkAuthStatus(self) && !Utils.isFastDoubleClick()) {
					// An empty sell area becomes "全国" before any check, so it stays filled even if
					// validation later fails.
					if("".equals(tvsellAddress.getText().toString())) {
						tvsellAddress.setText("全国");
					}
					// The guidance price is required and must be at least 2000.
					if("".equals(Car_officialQuote)) {
						mSVProgressHUD.showErrorWithStatus("请输入指导价");
					}else if(Integer.parseInt(Car_officialQuote)<2000){
						mSVProgressHUD.showErrorWithStatus("指导价不能小于2000");
					}else {
						// Cars with Car_inputCar "1" require config and procedures. All others
						// require the favorable amount or points instead, since ShowInputCar hides
						// those rows accordingly.
						if("1".equals(Car_inputCar)){
							if("".equals(tvConfig.getText().toString())){
								mSVProgressHUD.showInfoWithStatus("请填写车辆配置");
								 return;
							}else if("".equals(tvProcedures.getText().toString())){
								mSVProgressHUD.showInfoWithStatus("请先填写相关手续");
								 return;
							}
						}else{
							if(favorableType==0){
								if ("".equals(favorableMoney)) {
									 mSVProgressHUD.showErrorWithStatus("请先填写金额");
									 return;
								}else{
									if(favorableIsDown==1 ){
										  double m1=Double.valueOf(favorableMoney);
										  double m2=Double.valueOf(Car_officialQuote);
										 // The discount may be at most half the guidance price.
										 // With a quote of 200000, a discount of 100000 gives 0.5
										 // and passes, while 120000 gives 0.6 and is rejected.
										 // Markups are not limited.
										 if((m1/m2)>0.5){
											 mSVProgressHUD.showErrorWithStatus("优惠金额不能超过指导价的50％");
											 return;
										 }
									 }
								}
							}else{
								if ("".equals(favorableDot)) {
									 mSVProgressHUD.showErrorWithStatus("请先填写点数");
									 return;
								}else{
									// Discount points above 50 are rejected; markup points have no
									// limit.
									if(favorableIsDown==1 && Double.valueOf(favorableDot)>50){
										 mSVProgressHUD.showErrorWithStatus("优惠点数不能超过50％");
										 return;
									 }
								}
							}
						}
						
						// These checks run only after the favorable checks pass; the else-if chain
						// means only the first missing item is reported.
						if("".equals(Car_seriesName)){
							mSVProgressHUD.showErrorWithStatus("请先选择车型");
						}else if ("".equals(Car_categoryName)) {
							 mSVProgressHUD.showErrorWithStatus("请填写具体车型");
						}else if ("".equals(Car_outColor)){
							mSVProgressHUD.showErrorWithStatus("请先选择外观／内饰");
						}else {
									
							// With no images the upload step is skipped and CarAdd receives an
							// empty guids string.
							if(mDatas.size() == 0){
								 CarAdd("");
							}else{
								try {
									List<String> files = new ArrayList<String>();
									
									for(int i = 0; i < mDatas.size(); i++) {
										ImgMixItem imageItem = mDatas.get(i);														
										
										// The EXIF make and model form a source label. Make "A"
										// with model "B" gives "A B", model "B" alone trims to
										// "B", and neither gives "其它".
										ExifInterface exifInterface = new ExifInterface(imageItem.getImageUrl());
										String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE); // 厂商
										String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL); // 机型
										String imgSource = "";
										if(!TextUtils.isEmpty(make)){
											imgSource += make;
										}
										if(!TextUtils.isEmpty(model)){
											imgSource += " ";
											imgSource += model;
										}									
										imgSource = imgSource.trim();									
										if(TextUtils.isEmpty(imgSource)){
											imgSource = "其它";
										}
										
										// The label is Base64-encoded into the cache file name and
										// followed by the index i, so images with the same label
										// still get distinct files.
										String compressImageUrl = GlobalConstants.CACHE_GOODSTEMP_IMGAGE + "android_" + Base64.encode(imgSource.getBytes()) + i + ".jpg";
										ImageCompress.getInstance(self).compressImage(imageItem.getImageUrl(), compressImageUrl);										
										files.add(compressImageUrl);
									}
									
									// The HUD stays up until uploadObserver dismisses it.
									mSVProgressHUD.show();
									FileUpload fileUpload = new FileUpload(getApplicationContext());
									fileUpload.uploadFilebycar(g_user, files, uploadObserver);		
								} catch(Exception e) {
									e.printStackTrace();
								}						
							}
						}
					}
				}
			  }
			  }catch (Exception e) {
				  e.printStackTrace();
				  mSVProgressHUD.showErrorWithStatus("发布失败");
			  }
			}
		});
		
		
		// rb_fa1 selects markup (0) and rb_fa2 selects discount (1). change() then relabels the
		// rows and recomputes the bare price.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.rb_fa1:
					rb_fa1.setSelected(true);
					rb_fa2.setSelected(false);
					favorableIsDown=0;
					change();
					break;
				case R.id.rb_fa2:
					rb_fa1.setSelected(false);
					rb_fa2.setSelected(true);
					favorableIsDown=1;
					change();
				    break;
				default:
					break;
				}
			}
		});
		
		// rb_fy1 selects yuan amount (0) and rb_fy2 selects points (1). The button text is cleared
		// after change(), because the old value belongs to the other type.
		radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.rb_fy1:
					rb_fy1.setSelected(true);
					rb_fy2.setSelected(false);
					favorableType=0;
					change();
					etfavorableMoney.setText("");
					break;
				case R.id.rb_fy2:
					rb_fy1.setSelected(false);
					rb_fy2.setSelected(true);
					favorableType=1;
					change();
					etfavorableMoney.setText("");
				    break;
				default:
					break;
				}
			}
		});
		
		// The dialog is prefilled with the stored value for the current type. Amounts accept
		// integers only and points accept decimals.
		etfavorableMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				String title = "请输入价格（元）";
				if (favorableType==0) {
					etText.setInputType(InputType.TYPE_CLASS_NUMBER);
					etText.setText(favorableMoney);
				}else{
					title = "请输入点数（%）";
					etText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					etText.setText(favorableDot);
				}
				AlertView alert = new AlertView("提示", title, "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							// The button shows the raw entered text; the stored value and the bare
							// price are updated according to the current type.
							etfavorableMoney.setText(etText.getText());
							
								if(favorableType==0){
								   // Whole-yuan arithmetic. With a quote of 200000 and an entry of
								   // 30000, a discount passes "170000" to ToWan and a markup
								   // passes "230000". With no quote, the label shows "0.0（万元）".
								   favorableMoney=etText.getText().toString();//加价／优惠代表的金额
								   if(!Car_officialQuote.equals("")){
										   int off_quote =Integer.parseInt(Car_officialQuote);
										   if(!favorableMoney.equals("")){
										    int fa_money =Integer.parseInt(favorableMoney);
											if(favorableIsDown==0&&favorableType==0){//加价
												String officialQuote = ToWan(String.valueOf(off_quote+fa_money));
												tv_bare_the_prices.setText(officialQuote+"（万元）");
											}
											if(favorableIsDown==1&&favorableType==0){//优惠
												String officialQuote = ToWan(String.valueOf(off_quote-fa_money));
												tv_bare_the_prices.setText(officialQuote+"（万元）");
											}
										   }else{
												String officialQuote = ToWan(Car_officialQuote);
												tv_bare_the_prices.setText(officialQuote+"（万元）");
										    }
										  }else{
										   tv_bare_the_prices.setText("0.0（万元）");
										  }
					     	}else{
					     		// Points are applied as a percentage of the quote. Markup 5 gives
					     		// 105.0, formatted as "105.0%" and cut back to 1.05, so 200000
					     		// becomes 210000.0. Discount 5 gives 95, so 200000 becomes
					     		// 190000.0.
					     		favorableDot=etText.getText().toString();//加价／优惠代表的点数
					     		if(!Car_officialQuote.equals("")){
					     			double off_quote =Double.valueOf(Car_officialQuote);
					     			if(!favorableDot.equals("")){
					     				if(favorableIsDown==0&&favorableType==1){//加价
					     				    double numb = Double.parseDouble(favorableDot)+100;
					     					String bai=String.valueOf(numb)+"%";
					     					double result = Double.valueOf(bai.substring(0, bai.indexOf("%")))/100;
										    double jia_money = off_quote*result;
											String officialQuote = ToWan(String.valueOf(jia_money));
											tv_bare_the_prices.setText(officialQuote+"（万元）");
										}
					     				if(favorableIsDown==1&&favorableType==1){//优惠
					     				    double numb = 100-Double.parseDouble(favorableDot);
										    double  fa_money = off_quote*numb/100;
											String officialQuote = ToWan(String.valueOf(fa_money));
											tv_bare_the_prices.setText(officialQuote+"（万元）");
										}
									}else{
										String officialQuote = ToWan(Car_officialQuote);
										tv_bare_the_prices.setText(officialQuote+"（万元）");
									}
								  }else{
								   tv_bare_the_prices.setText("0.0（万元）");
								  }
					     	   }
							}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		
		// CarChoose1Activity is expected to finish with resultCode 3, which onActivityResult
		// handles.
		tvcarSeries.setOnClickListener(new View.OnClickListener() {// 车型
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(self, CarChoose1Activity.class);
					startActivityForResult(intent, 3);
				}
			});

			tvselColor.setOnClickListener(new View.OnClickListener() {// 颜色
				@Override
				public void onClick(View arg0) {
					// The color picker depends on the chosen series, so it stays closed until
					// Car_seriesID is set.
					if("".equals(Car_seriesID)){
						mSVProgressHUD.showErrorWithStatus("请先选择车型");
					}else{
						Intent intent = new Intent(self, OutColorActivity.class);
						startActivityForResult(intent, 6);
					}
				}
			});
		
		tvStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, Status, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o,int position) {
						// -1 is the cancel position, so the text only changes when an option is
						// picked.
						if (position!=-1) {
							tvStatus.setText(Status[position]);
						}
					}
				}).show();
			}
		});
		
		tvtakeTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				// Days as digits; the value is sent unchanged as takeTime.
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				etText.setText(tvtakeTime.getText().toString());
				AlertView alert = new AlertView("提示", "请输入提车时间(天)", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							tvtakeTime.setText(etText.getText());
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		tvexpTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertView("请选择", null, "取消", null, expTime, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o,int position) {
						if (position!=-1) {
							tvexpTime.setText(expTime[position]);
						}
					}

				}).show();
			}
		});
		
		tvcarCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				// The dialog is prefilled with the current count, and the value is sent as
				// carCount.
				etText.setText(tvcarCount.getText().toString());
				AlertView alert = new AlertView("提示", "请输入车辆数量（辆）", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							tvcarCount.setText(etText.getText());
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		tvsellAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				// Free-text sell area, later URL-encoded by CarAdd; if left empty, submit fills in
				// "全国".
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				etText.setText(tvsellAddress.getText().toString());
				AlertView alert = new AlertView("提示", "请输入可销区域", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							tvsellAddress.setText(etText.getText());
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		tvaccessoriesMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				etText.setText(tvaccessoriesMoney.getText().toString());
				AlertView alert = new AlertView("提示", "请输入加配金额（元）", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							tvaccessoriesMoney.setText(etText.getText());
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		tvaccessoriesDescrption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				etText.setText(tvaccessoriesDescrption.getText().toString());
				AlertView alert = new AlertView("提示", "请输入加配描述", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							tvaccessoriesDescrption.setText(etText.getText());
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		tvremark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup extView = (ViewGroup)LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText)extView.findViewById(R.id.etText);
				etText.setText(tvremark.getText().toString());
				AlertView alert = new AlertView("提示", "请输入备注", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener(){
					@Override
					public void onItemClick(Object o, int position) {
						if (position==0) {
							tvremark.setText(etText.getText());
						}
						closekb(etText);
					}
				});
				alert.setMarginBottom(130);
				alert.addExtView(extView).show();
			}
		});
		
		 // Only visibility changes here; the accessory money and description text are kept and are
		 // still sent by CarAdd even when the switch is off.
		 tvhaveAccessories.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			 @Override
			    public void onToggle(boolean on) {
			        if(on) {
			        	rowAccessoriesMoney.setVisibility(View.VISIBLE);
			        	rowAccessoriesDescription.setVisibility(View.VISIBLE);
			        } else {
			        	rowAccessoriesMoney.setVisibility(View.GONE);
			        	rowAccessoriesDescription.setVisibility(View.GONE);
			        }
			    }
		 });

		// Runs last so the initial row layout matches Car_inputCar.
		ShowInputCar();
	}

	
	/**
	 * 切换优惠/加价,方式 
	 */
	public void change(){
		if(favorableIsDown==0){
		   if(favorableType==0){
				 tvfavorableIsDown.setText("加价");
				 tvfavorableType.setText("加价价格");
				 favorableDot="";
				 etfavorableMoney.setHint("请输入价格（元）");
				   if(!Car_officialQuote.equals("")){
					   int off_quote =Integer.parseInt(Car_officialQuote);
					   if(!favorableMoney.equals("")){
					    int fa_money =Integer.parseInt(favorableMoney);
						if(favorableIsDown==0&&favorableType==0){
							String officialQuote = ToWan(String.valueOf(off_quote+fa_money));
							tv_bare_the_prices.setText(officialQuote+"（万元）");
						}
					   }else{
							String officialQuote = ToWan(Car_officialQuote);
							tv_bare_the_prices.setText(officialQuote+"（万元）");
					    }
					  }else{
					   tv_bare_the_prices.setText("0.0（万元）");
					  }
		      }else{
		    	 tvfavorableIsDown.setText("加价");
		    	 tvfavorableType.setText("加价点数");
		    	 favorableMoney="";
		    	 etfavorableMoney.setHint("请输入点数（%）");
		    	 if(!Car_officialQuote.equals("")){
		     			// The quote is parsed as an int here, so Car_officialQuote must hold a
		     			// whole number.
		     			double off_quote =Integer.parseInt(Car_officialQuote);
		     			if(!favorableDot.equals("")){
		     				if(favorableIsDown==0&&favorableType==1){//加价
		     				    double numb = Double.parseDouble(favorableDot)+100;
		     					String bai=String.valueOf(numb)+"%";
		     					double result = Double.valueOf(bai.substring(0, bai.indexOf("%")))/100;
							    double jia_money = off_quote*result;
								String officialQuote = ToWan(String.valueOf(jia_money));
								tv_bare_the_prices.setText(officialQuote+"（万元）");
							}
						}else{
							String officialQuote = ToWan(Car_officialQuote);
							tv_bare_the_prices.setText(officialQuote+"（万元）");
						   }
					  }else{
					   tv_bare_the_prices.setText("0.0（万元）");
					  }
		     }
		   }else{
		if(favorableType==0){
			 tvfavorableIsDown.setText("优惠");
			 tvfavorableType.setText("优惠价格");
			 favorableDot="";
			 etfavorableMoney.setHint("请输入价格（元）");
			  if(!Car_officialQuote.equals("")){//车辆选择&&优惠方向
				if(!favorableMoney.equals("")){
					// Discount in yuan: a quote of 200000 minus 30000 passes "170000" to ToWan.
					String officialQuote = ToWan(String.valueOf(Integer.parseInt(Car_officialQuote)-Integer.parseInt(favorableMoney)));
						tv_bare_the_prices.setText(officialQuote+"（万元）");
				}else{
					String officialQuote = ToWan(Car_officialQuote);
						  tv_bare_the_prices.setText(officialQuote+"（万元）");
				    }
			  }else{
					tv_bare_the_prices.setText("0.0（万元）");
			 }
	     }else{
			 tvfavorableIsDown.setText("优惠");
			 tvfavorableType.setText("优惠点数");
			 favorableMoney="";
			 etfavorableMoney.setHint("请输入点数（%）");
			 if(!Car_officialQuote.equals("")){
		     			double off_quote =Integer.parseInt(Car_officialQuote);
		     			if(!favorableDot.equals("")){
		     				    // Discount in points: with favorableDot 10, 200000 × 90 / 100
		     				    // gives 180000.0.
		     				    double numb = 100-Double.parseDouble(favorableDot);
							    double  fa_money = off_quote*numb/100;
								String officialQuote = ToWan(String.valueOf(fa_money));
								tv_bare_the_prices.setText(officialQuote+"（万元）");
						}else{
								String officialQuote = ToWan(Car_officialQuote);
								tv_bare_the_prices.setText(officialQuote+"（万元）");
						   }
					  }else{
					   tv_bare_the_prices.setText("0.0（万元）");
					  }
			 }
		   }
	}
	
	/**
	 * 选择车型后，手续,配置显示
	 */
	public void ShowInputCar(){
		if("1".equals(Car_inputCar)){
			rowConfig.setVisibility(View.VISIBLE);
			rowProcedures.setVisibility(View.VISIBLE);
			rowFavorableNone.setVisibility(View.GONE);
			rowFavorableDirection.setVisibility(View.GONE);
			rowFavorableType.setVisibility(View.GONE);
		}else{
			rowConfig.setVisibility(View.GONE);
			rowProcedures.setVisibility(View.GONE);
			rowFavorableNone.setVisibility(View.VISIBLE);
			rowFavorableDirection.setVisibility(View.VISIBLE);
			rowFavorableType.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 车型添加
	 * @param guids 图片上传返回的结果
	 * @throws Exception 
	 */
	public void CarAdd(String guids) throws Exception {
		String version = AppUtils.getVersionName(self);
		// mcode is the MD5 of "userid=…&token=…" built from the logged-in user's values.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		String tv_Status="";
		if(tvStatus.getText().toString().equals("现货")){
			 tv_Status="1";//现货
		}else{
			tv_Status="0";//期货
		}
		// The first argument is loopj's fixNoHttpResponseException flag; 80 and 443 are the HTTP
		// and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		// Brand, series, category, sell area and accessory description are URL-encoded as UTF-8
		// here; the other text fields are passed as they are.
		params.put("carBrand", URLEncoder.encode(Car_bardName, "utf-8"));
		params.put("carSeries",URLEncoder.encode(Car_seriesName, "utf-8"));
		params.put("carCategory",URLEncoder.encode(Car_categoryName, "utf-8"));
		// Expects "outer/inner" as written by the resultCode 6 handler; index 0 is the outer color
		// and index 1 the inner color.
		String[] C= tvselColor.getText().toString().split("/");
		params.put("outColor",C[0] );
		params.put("innerColor",C[1] );
		params.put("favorableIsDown", favorableIsDown);
		params.put("favorableType",favorableType );
		params.put("favorableMoney", favorableMoney);
		params.put("favorableDot",favorableDot);
		params.put("carStatus",tv_Status);
		params.put("takeTime",tvtakeTime.getText().toString());	
		params.put("addressSupply",tv_car_city.getText());
		params.put("officialPrice",Car_officialQuote);
		params.put("validityTime",tvexpTime.getText().toString().replace("天", ""));
		params.put("sellAddress", URLEncoder.encode(tvsellAddress.getText().toString(), "utf-8"));
		params.put("carCount",tvcarCount.getText().toString());
		params.put("haveAccessories",tvhaveAccessories.isOn()?"1":"0");
		params.put("accessoriesDescrption",URLEncoder.encode(tvaccessoriesDescrption.getText().toString(), "utf-8"));
		params.put("remark",tvremark.getText().toString());
		params.put("accessoriesMoney",tvaccessoriesMoney.getText().toString());
		params.put("version", version);
		params.add("mcode", md5Code);
		// Upload result from uploadObserver, or empty when no images were chosen.
		params.put("guids", guids);
		
		client.post("https://api.example:7777/csi/sales/postSales.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					final String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					// Code "1" is success. The delay lets the success message show before the flag
					// tells the listing screen to refresh and this screen closes.
					if ("1".equals(c)) {
						String d=json.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						 new Handler().postDelayed(new Runnable(){
						    @Override
						    public void run() {
						    	 SpConfig.getInstance().putBool("cs_is_refresh", true);
						    	 self.finish();
						    }
				       }, 1000);
					}else{
						
						String d=json.get("d").toString();
						// Session expiry clears the stored user and pops all activities with
						// ActivityManager.popAll; the upload observer pops only this one.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self,LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							BaseActivity.g_user = null;
							ActivityManager.popAll();
						}else{
						    mSVProgressHUD.showErrorWithStatus(d,SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// An unparseable response only hides the HUD, with no message.
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
				// Network or HTTP failures only hide the HUD; the form stays filled so the user
				// can submit again.
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	
}
