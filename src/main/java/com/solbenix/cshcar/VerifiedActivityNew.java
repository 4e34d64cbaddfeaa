/*
 * Runs the identity-verification screen, where the user enters an ID card number and attaches up
 * to six photos: ID front, ID back, the user holding the ID, business license, sales site and
 * showroom. Each photo tile opens an image picker with a slot code from 1 to 6, and onNewIntent
 * stores the returned path in the slot's url field and in mDatas. When the stored user's
 * authStatus is not "0", getNameAuth loads the saved record, fills both the current and old_*
 * fields, and locks or unlocks the form by status. Submit validates the form, then either calls
 * addVerified directly when nothing changed, or compresses and uploads the new photos through
 * FileUpload; uo1 then maps the per-image UUIDs in map onto the six guid parameters of
 * addVerified.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.upload.FileUpload;
import com.solbenix.cshcar.upload.UploadObserve;
import com.solbenix.cshcar.utils.GlobalConstants;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.Base64;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.SearchEditText;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.solbenix.cshcar.widget.imgpicker.util.ImageCompress;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**实名认证
 */
public class VerifiedActivityNew extends BaseActivity{

	/**
	 * The activity itself, kept so the anonymous listeners and HTTP callbacks have a Context to
	 * pass to intents, the HUD and ImageCompress.
	 */
	Activity self;
	TextView btnleft;
	RelativeLayout nav1;
	Button btnRight;
	TextView tvTitle;
	
	
	SearchEditText et_id_card;
	LinearLayout ll_id_card_front,ll_id_card_negative,ll_id_card_user,ll_business_license,ll_sell_field,ll_sell_howroom;
	ImageView iv_id_card_front,iv_id_card_negativ,iv_id_card_user,iv_business_license,iv_sell_field,iv_sell_howroom;
	TextView tv_id_card_front,tv_id_card_negativ,tv_id_card_user,tv_business_license,tv_sell_field,tv_sell_howroom;
	Button btn_submit;
	
	SVProgressHUD mSVProgressHUD;
	/**
	 * initView gives each of the six slots a file named file0.jpg to file5.jpg in external storage
	 * and a file Uri for it.
	 */
	Uri[] imageUri=new Uri[6]; 
	int btnIndex=1;
	
	/**
	 * initView sets every entry to "", so none of them is null.
	 */
	String[] imgPath=new String[6];
	File[] CUT_imgPath=new File[6];
	
	/**
	 * The current image for each slot: a local path after the user picks one, or the server URL
	 * loaded by getNameAuth. Submit requires the first three to be non-empty; the last three are
	 * optional.
	 */
	String id_card_front_url="";
	String id_card_negativ_url="";
	String id_card_user_url="";
	String business_license_url="";
	String sell_field_url="";
	String sell_howroom_url="";
	
	/**
	 * Images to send, in list order. Upload paths, the UUIDs in map and the guid parameters built
	 * in uo1 all follow this order, so an image's position, not its slot code, decides which guid
	 * parameter it is sent as. For example, on an empty form, picking the back photo and then the
	 * front photo gives [back, front], and the back photo's UUID goes out as card1guid.
	 */
	private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();
	private List<ImgMixItem> oldmDatas = new ArrayList<ImgMixItem>();
	
	/**
	 * Set from the server record in getNameAuth; the values "1", "2", "0" and "3" choose the
	 * submit button text and whether the form can be edited.
	 */
	private String  authStatus="";//认证状态
	
	/**
	 * Read from the launching intent's isEdit extra, defaulting to false.
	 */
	boolean isEdit=false;
	
	/**
	 * Server URLs as loaded by getNameAuth. onNewIntent resets a slot's value to "" when the user
	 * picks a new photo. Submit compares these values with the current urls to find changed slots,
	 * and with each mDatas path to tell a new local file from a server image.
	 */
	String old_id_card_front_url="";
	String old_id_card_negativ_url="";
	String old_id_card_user_url="";
	String old_business_license_url="";
	String old_sell_field_url="";
	String old_sell_howroom_url="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verified);
		SysApplication.getInstance().addActivity(this);
		
		self = this;
		mSVProgressHUD = initHUD(self);
		
		// Reads the isEdit extra; false when the extra is absent.
		isEdit=getIntent().getBooleanExtra("isEdit", false);
		
		initView();
		initEvent();
		
		try {
			// A stored status of "0" skips the server lookup, so the form starts empty. Any
			// exception from reading g_user or from the request setup is only printed.
			if(!"0".equals(g_user.getString("authStatus"))){
				getNameAuth();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Must run before initEvent, which attaches listeners to the views found here.
	 */
	private void initView() {
		for (int i = 0; i < imageUri.length; i++) {
			// The index names each file, so slot 0 is file0.jpg and slot 5 is file5.jpg.
			CUT_imgPath[i] = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
			imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
			imgPath[i]="";
		}
		btnleft=(TextView) findViewById(R.id.btn_left);
		
		et_id_card=(SearchEditText) findViewById(R.id.et_id_card);
		ll_id_card_front=(LinearLayout) findViewById(R.id.ll_id_card_front);
		ll_id_card_negative=(LinearLayout) findViewById(R.id.ll_id_card_negative);
		ll_id_card_user=(LinearLayout) findViewById(R.id.ll_id_card_user);
		ll_business_license=(LinearLayout) findViewById(R.id.ll_business_license);
		ll_sell_field=(LinearLayout) findViewById(R.id.ll_sell_field);
		ll_sell_howroom=(LinearLayout) findViewById(R.id.ll_sell_howroom);
		
		iv_id_card_front=(ImageView) findViewById(R.id.iv_id_card_front);
		tv_id_card_front=(TextView) findViewById(R.id.tv_id_card_front);
		
		iv_id_card_negativ=(ImageView) findViewById(R.id.iv_id_card_negativ);
		tv_id_card_negativ=(TextView) findViewById(R.id.tv_id_card_negativ);
		
		iv_id_card_user=(ImageView) findViewById(R.id.iv_id_card_user);
		tv_id_card_user=(TextView) findViewById(R.id.tv_id_card_user);
		
		iv_business_license=(ImageView) findViewById(R.id.iv_business_license);
		tv_business_license=(TextView) findViewById(R.id.tv_business_license);
		
		iv_sell_field=(ImageView) findViewById(R.id.iv_sell_field);
		tv_sell_field=(TextView) findViewById(R.id.tv_sell_field);
		
		iv_sell_howroom=(ImageView) findViewById(R.id.iv_sell_howroom);
		tv_sell_howroom=(TextView) findViewById(R.id.tv_sell_howroom);
		
		btn_submit=(Button) findViewById(R.id.btn_submit);
	}

	private void initEvent(){
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		
		// Each tile opens the picker limited to one image and passes this class name so the picker
		// can return here. The "code" extra (1 to 6) comes back in the result intent and tells
		// onNewIntent which slot it fills. startActivity is used, so the result arrives through
		// onNewIntent, not onActivityResult.
		ll_id_card_front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode();
				Intent intent = new Intent(VerifiedActivityNew.this, ImgBucketChooseActivity.class);
				intent.putExtra("extra_image_num_int", 1);
				intent.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
				intent.putExtra("code", 1);
				intent.putExtra("verified", 1);
				startActivity(intent);
			}
		});
		
		// Code 2 is the ID back photo; on the server record it maps to card2 and mDatas index 1.
		ll_id_card_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode();
				Intent intent = new Intent(VerifiedActivityNew.this, ImgBucketChooseActivity.class);
				intent.putExtra("extra_image_num_int", 1);
				intent.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
				intent.putExtra("code", 2);
				intent.putExtra("verified", 1);
				startActivity(intent);
			}
		});
		
		ll_id_card_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode();
				Intent intent = new Intent(VerifiedActivityNew.this, ImgBucketChooseActivity.class);
				intent.putExtra("extra_image_num_int", 1);
				intent.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
				intent.putExtra("code", 3);
				intent.putExtra("verified", 1);
				startActivity(intent);
			}
		});
		
		ll_business_license.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode();
				Intent intent = new Intent(VerifiedActivityNew.this, ImgBucketChooseActivity.class);
				intent.putExtra("extra_image_num_int", 1);
				intent.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
				intent.putExtra("code", 4);
				intent.putExtra("verified", 1);
				startActivity(intent);
			}
		});
		
		ll_sell_field.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode();
				Intent intent = new Intent(VerifiedActivityNew.this, ImgBucketChooseActivity.class);
				intent.putExtra("extra_image_num_int", 1);
				intent.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
				intent.putExtra("code", 5);
				intent.putExtra("verified", 1);
				startActivity(intent);
			}
		});
		
		ll_sell_howroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode();
				Intent intent = new Intent(VerifiedActivityNew.this, ImgBucketChooseActivity.class);
				intent.putExtra("extra_image_num_int", 1);
				intent.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
				intent.putExtra("code", 6);
				intent.putExtra("verified", 1);
				startActivity(intent);
			}
		});
		
		// Re-enables submit; getNameAuth disables it only when the status is "1".
		btn_submit.setClickable(true);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The HUD is shown first; each failed check below replaces it with an error
				// message, and a successful path leaves it up until the upload or the request
				// finishes.
				mSVProgressHUD.show();
				hideInputMode();
				// Cleared on every submit so the UUID list stays aligned index by index with
				// mDatas for this attempt.
				map.clear();
				try {
					// Checks run in order: ID number, then the front, back and holding photos. The
					// first failing check stops the submission.
					if(!IdcardUtils.validateCard(et_id_card.getText().toString())){
						mSVProgressHUD.showErrorWithStatus("身份证号码不正确。");
					}else if(StringUtil.empty(id_card_front_url)){
						mSVProgressHUD.showErrorWithStatus("身份证正面照片必须上传。");
					}else if(StringUtil.empty(id_card_negativ_url)){
						mSVProgressHUD.showErrorWithStatus("身份证反面照片必须上传。");
					}else if(StringUtil.empty(id_card_user_url)){
						mSVProgressHUD.showErrorWithStatus("手持身份证照片必须上传。");
					}else{
						//服务器上还没有已有图片时，上传全部选择的图片
						if(old_id_card_front_url.equals("")&&old_id_card_negativ_url.equals("")&&old_id_card_user_url.equals("")&&old_business_license_url.equals("")&&old_sell_field_url.equals("")&&old_sell_howroom_url.equals("")){
							//获取当前向服务器上传的文件路径
							List<String> files = new ArrayList<String>();
							StringBuilder sb=new StringBuilder();
							for (int i = 0; i < mDatas.size(); i++) {
								ImgMixItem imageItem = (ImgMixItem) mDatas.get(i);
								// EXIF make and model are read only to build the temporary file
								// name below.
								ExifInterface exif = new ExifInterface(imageItem.getImageUrl());
								//调用getAttribute方法
								String imgSource = "";
								String sub_company = exif.getAttribute(ExifInterface.TAG_MAKE); 
								String capture_mode = exif.getAttribute(ExifInterface.TAG_MODEL);
								// Builds "make model". For example, make "Acme" and model "X1"
								// give "Acme X1"; model only gives " X1", which is trimmed to
								// "X1"; neither gives the fallback "其它".
								if(!TextUtils.isEmpty(sub_company)){ imgSource = imgSource + sub_company; }
								if(!TextUtils.isEmpty(capture_mode)){ imgSource = imgSource + " "; imgSource = imgSource + capture_mode; }
								imgSource = imgSource.trim();
								if(TextUtils.isEmpty(imgSource)){
									imgSource = "其它";
								}
								// The temporary path is the cache directory, "android_", the
								// Base64 of the camera source, the index and ".jpg". The index
								// keeps two photos from the same camera from overwriting each
								// other.
								String temp = GlobalConstants.CACHE_GOODSTEMP_IMGAGE + "android_" + Base64.encode((imgSource).getBytes())+i+".jpg";
								
								// An item counts as new unless its path equals one of the six
								// server URLs. In this branch all old_* values are "", so every
								// item is compressed and uploaded.
								if(!old_id_card_front_url.equals(imageItem.getImageUrl())&&!old_id_card_negativ_url.equals(imageItem.getImageUrl())&&!old_id_card_user_url.equals(imageItem.getImageUrl())&&!old_business_license_url.equals(imageItem.getImageUrl())&&!old_sell_field_url.equals(imageItem.getImageUrl())&&!old_sell_howroom_url.equals(imageItem.getImageUrl())){
									//未与当前登录名下的账号信息id关联过的照片进行压缩操作
									ImageCompress.getInstance(self).compressImage(imageItem.getImageUrl(), temp); 
									files.add(temp);//向服务器上传的路径
									
									// Each new file gets a fresh 32-character hex UUID, joined
									// with commas in sb. A comma follows every UUID except at
									// index 5, so two new items give "u1,u2,".
									String uuId=getUUID();
									sb.append(uuId);
									if(i!=5){
										sb.append(",");
									}
									// map stores the UUID at the same index as the file; an
									// unchanged server image stores "" so uo1 sends an empty guid
									// for that position.
									map.add(uuId);
								}else{
									// The server image URL is passed through without compression.
									files.add(imageItem.getImageUrl());//向服务器上传的路径
									
									map.add("");
								}
							}
							
							mSVProgressHUD.show();
							FileUpload fileUpload = new FileUpload(getApplicationContext());
							// uo1 receives the upload result and continues with addVerified.
							fileUpload.uploadFilebypersonal(g_user, files,sb.toString(),uo1);
						}else{
							//服务器上的图片都没有修改时直接提交，否则只上传修改过的图片
							if(old_id_card_front_url.equals(id_card_front_url)&&old_id_card_negativ_url.equals(id_card_negativ_url)&&old_id_card_user_url.equals(id_card_user_url)&&old_business_license_url.equals(business_license_url)&&old_sell_field_url.equals(sell_field_url)&&old_sell_howroom_url.equals(sell_howroom_url)){

								// No slot differs from the loaded record, so no upload happens;
								// only the ID number is resent with all six guids empty.
								addVerified("","","","","","");
								
							}else{
								//获取当前向服务器上传的文件路径
								List<String> files = new ArrayList<String>();
								StringBuilder sb=new StringBuilder();
								// Same loop as the first branch. A slot the user replaced had its
								// old_* value cleared in onNewIntent, so its new local path never
								// matches and it is uploaded, while untouched server images pass
								// through with "" in map.
								for (int i = 0; i < mDatas.size(); i++) {
									ImgMixItem imageItem = (ImgMixItem) mDatas.get(i);
									ExifInterface exif = new ExifInterface(imageItem.getImageUrl());
									//调用getAttribute方法
									String imgSource = "";
									String sub_company = exif.getAttribute(ExifInterface.TAG_MAKE); 
									String capture_mode = exif.getAttribute(ExifInterface.TAG_MODEL);
									if(!TextUtils.isEmpty(sub_company)){ imgSource = imgSource + sub_company; }
									if(!TextUtils.isEmpty(capture_mode)){ imgSource = imgSource + " "; imgSource = imgSource + capture_mode; }
									imgSource = imgSource.trim();
									if(TextUtils.isEmpty(imgSource)){
										imgSource = "其它";
									}
									String temp = GlobalConstants.CACHE_GOODSTEMP_IMGAGE + "android_" + Base64.encode((imgSource).getBytes())+i+".jpg";
									
									if(!old_id_card_front_url.equals(imageItem.getImageUrl())&&!old_id_card_negativ_url.equals(imageItem.getImageUrl())&&!old_id_card_user_url.equals(imageItem.getImageUrl())&&!old_business_license_url.equals(imageItem.getImageUrl())&&!old_sell_field_url.equals(imageItem.getImageUrl())&&!old_sell_howroom_url.equals(imageItem.getImageUrl())){
										//未与当前登录名下的账号信息id关联过的照片进行压缩操作
										ImageCompress.getInstance(self).compressImage(imageItem.getImageUrl(), temp); 
										files.add(temp);//向服务器上传的路径
										
										String uuId=getUUID();
										sb.append(uuId);
										if(i!=5){
											sb.append(",");
										}
										map.add(uuId);
									}else{
										files.add(imageItem.getImageUrl());//向服务器上传的路径
										
										map.add("");
									}
								}
								
								mSVProgressHUD.show();
								FileUpload fileUpload = new FileUpload(getApplicationContext());
								fileUpload.uploadFilebypersonal(g_user, files,sb.toString(),uo1);
							}							
						}
					}
				} catch (Exception e) {
					// Errors here, for example reading EXIF or compressing, are only printed.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Results from the picker arrive here. A missing "code" extra defaults to 0 and matches
		// none of the slots.
		if (intent != null) {
			int code = intent.getIntExtra("code", 0);
			if(code==1){
				// Each slot reads its own extra key, so the code and the key must match what the
				// picker sends.
				List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_img_id_card_front");
				if(chooseImageList!=null&&chooseImageList.size()>0){
					for (ImgLocalItem imageItem:chooseImageList) {
						//点击拍照后，设置不使用本地图片
						ImgMixItem item=new ImgMixItem();
						item.setImageUrl(imageItem.getSourcePath());
						item.setIsLocalImage(0);
						// The index is the list size before this item is added or set.
						item.setImageIndex(mDatas.size());
						// When the slot had a server image, the picked image replaces the item at
						// the slot's fixed index; otherwise it is appended. Replacing at index k
						// requires the list to hold at least k+1 items, which is only true when
						// getNameAuth loaded enough non-empty images.
						if(!old_id_card_front_url.equals("")){
							mDatas.set(0, item);
						}else{
							mDatas.add(item);
						}
						iv_id_card_front.setVisibility(View.VISIBLE);
						tv_id_card_front.setVisibility(View.GONE);
						ImageCompress.getInstance(self).displayBmp(iv_id_card_front, imageItem.getSourcePath(),true);
						id_card_front_url=imageItem.getSourcePath();
						
						// Clearing the old URL marks the slot as changed for submit. It also means
						// a second pick for the same slot appends instead of replacing, so picking
						// the front twice on an empty form leaves two items.
						old_id_card_front_url="";
					}
				}				
			}
			if(code==2){
				List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_img_id_card_negative");
				if(chooseImageList!=null&&chooseImageList.size()>0){
					for (ImgLocalItem imageItem:chooseImageList) {
						//点击拍照后，设置不使用本地图片
						ImgMixItem item=new ImgMixItem();
						item.setImageUrl(imageItem.getSourcePath());
						item.setIsLocalImage(0);
						item.setImageIndex(mDatas.size());
						if(!old_id_card_negativ_url.equals("")){
							mDatas.set(1, item);
						}else{
							mDatas.add(item);
						}
						
						id_card_negativ_url=imageItem.getSourcePath();
						
						old_id_card_negativ_url="";
						
						iv_id_card_negativ.setVisibility(View.VISIBLE);
						tv_id_card_negativ.setVisibility(View.GONE);
						ImageCompress.getInstance(self).displayBmp(iv_id_card_negativ, imageItem.getSourcePath(),true);
					}
				}				
			}
			if(code==3){
				List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_img_id_card_user");
				if(chooseImageList!=null&&chooseImageList.size()>0){
					for (ImgLocalItem imageItem:chooseImageList) {
						//点击拍照后，设置不使用本地图片
						ImgMixItem item=new ImgMixItem();
						item.setImageUrl(imageItem.getSourcePath());
						item.setIsLocalImage(0);
						item.setImageIndex(mDatas.size());
						if(!old_id_card_user_url.equals("")){
							mDatas.set(2, item);
						}else{
							mDatas.add(item);
						}
						
						id_card_user_url=imageItem.getSourcePath();
						
						old_id_card_user_url="";
						
						iv_id_card_user.setVisibility(View.VISIBLE);
						tv_id_card_user.setVisibility(View.GONE);
						ImageCompress.getInstance(self).displayBmp(iv_id_card_user, imageItem.getSourcePath(),true);
					}
				}				
			}
			if(code==4){
				List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_img_business_license");
				if(chooseImageList!=null&&chooseImageList.size()>0){
					for (ImgLocalItem imageItem:chooseImageList) {
						//点击拍照后，设置不使用本地图片
						ImgMixItem item=new ImgMixItem();
						item.setImageUrl(imageItem.getSourcePath());
						item.setIsLocalImage(0);
						item.setImageIndex(mDatas.size());
						if(!old_business_license_url.equals("")){
							mDatas.set(3, item);
						}else{
							mDatas.add(item);
						}
						
						business_license_url=imageItem.getSourcePath();
						
						old_business_license_url="";
						
						iv_business_license.setVisibility(View.VISIBLE);
						tv_business_license.setVisibility(View.GONE);
						ImageCompress.getInstance(self).displayBmp(iv_business_license, imageItem.getSourcePath(),true);
					}
				}				
			}
			if(code==5){
				List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_img_sell_field");
				if(chooseImageList!=null&&chooseImageList.size()>0){
					for (ImgLocalItem imageItem:chooseImageList) {
						//点击拍照后，设置不使用本地图片
						ImgMixItem item=new ImgMixItem();
						item.setImageUrl(imageItem.getSourcePath());
						item.setIsLocalImage(0);
						item.setImageIndex(mDatas.size());
						if(!old_sell_field_url.equals("")){
							mDatas.set(4, item);
						}else{
							mDatas.add(item);
						}
						
						sell_field_url=imageItem.getSourcePath();
						
						old_sell_field_url="";
						
						iv_sell_field.setVisibility(View.VISIBLE);
						tv_sell_field.setVisibility(View.GONE);
						ImageCompress.getInstance(self).displayBmp(iv_sell_field, imageItem.getSourcePath(),true);
					}
				}				
			}
			if(code==6){
				List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_img_sell_howroom");
				if(chooseImageList!=null&&chooseImageList.size()>0){
					for (ImgLocalItem imageItem:chooseImageList) {
						//点击拍照后，设置不使用本地图片
						ImgMixItem item=new ImgMixItem();
						item.setImageUrl(imageItem.getSourcePath());
						item.setIsLocalImage(0);
						item.setImageIndex(mDatas.size());
						if(!old_sell_howroom_url.equals("")){
							mDatas.set(5, item);
						}else{
							mDatas.add(item);
						}
						
						sell_howroom_url=imageItem.getSourcePath();
						
						old_sell_howroom_url="";
						
						iv_sell_howroom.setVisibility(View.VISIBLE);
						tv_sell_howroom.setVisibility(View.GONE);
						ImageCompress.getInstance(self).displayBmp(iv_sell_howroom, imageItem.getSourcePath(),true);
					}
				}				
			}
		}
	}
	
	/**
	 * Loads the saved verification record, shows it in the form, and sets editability by status.
	 * It is called only from onCreate, and mDatas is not cleared here.
	 */
	public void getNameAuth() throws Exception
	{
		mSVProgressHUD.show();
		String version = AppUtils.getVersionName(self);   
		
		// The request signature is the MD5 of "userid=<id>&token=<token>" from the stored user;
		// addVerified builds it the same way.
		String mcode = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		
		// false keeps loopj's AsyncHttpClient SSL certificate checks on; 80 and 443 are the http
		// and https ports. The same setup is used in addVerified.
		AsyncHttpClient client = new AsyncHttpClient(false,80,443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode", mcode);
		String url = "https://if.autoportal.example:7777/csi/personal/getNameAuth.shtml";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The HUD shown at the start of this method is dismissed before the response is
				// parsed.
				mSVProgressHUD.dismiss();
				try{
					String res=new String(response);
					JSONObject result=new JSONObject(res);
					
					// "c" equal to "1" means success; any other value takes the error path below.
					String c = result.getString("c");
					if ("1".equals(c)) {	
						// "data" holds a JSON string, so it is parsed a second time.
						JSONObject data = new JSONObject(result.getString("data"));
						String identityCard=data.getString("identityCard");
						String card1=data.getString("card1");
						String card2=data.getString("card2");
						String card3=data.getString("card3");
						String businesslicenseguid=data.getString("businesslicenseguid");
						String front=data.getString("front");
						String display=data.getString("display");
						
						// Current and old values start equal, so a submit with no new picks takes
						// the no-upload path and calls addVerified with empty guids.
						old_id_card_front_url=card1;
						old_id_card_negativ_url=card2;
						old_id_card_user_url=card3;
						old_business_license_url=businesslicenseguid;
						old_sell_field_url=front;
						old_sell_howroom_url=display;
						
						id_card_front_url=card1;
						id_card_negativ_url=card2;
						id_card_user_url=card3;
						business_license_url=businesslicenseguid;
						sell_field_url=front;
						sell_howroom_url=display;
						
						Object[] oArray=new Object[]{card1,card2,card3,businesslicenseguid,front,display};
						
						// Only non-empty URLs are added, in slot order. With an empty business
						// license, for example, the list holds five items and the sales-site photo
						// sits at index 3, not 4.
						for (int i =0; i < oArray.length; i++) {
						 ImgMixItem item=new ImgMixItem();
							if(!oArray[i].toString().equals("")){
							    item.setImageUrl(oArray[i].toString());
							    mDatas.add(item);
							}
			             }
						
						authStatus=data.getString("authStatus");
						
						et_id_card.setText(identityCard);
						ImageLoader.getInstance().displayImage(card1,iv_id_card_front,ImageLoderLogic.remote_options);
						ImageLoader.getInstance().displayImage(card2,iv_id_card_negativ,ImageLoderLogic.remote_options);
						ImageLoader.getInstance().displayImage(card3,iv_id_card_user,ImageLoderLogic.remote_options);
						ImageLoader.getInstance().displayImage(businesslicenseguid,iv_business_license,ImageLoderLogic.remote_options);
						ImageLoader.getInstance().displayImage(front,iv_sell_field,ImageLoderLogic.remote_options);
						ImageLoader.getInstance().displayImage(display,iv_sell_howroom,ImageLoderLogic.remote_options);
						
						iv_id_card_front.setVisibility(View.VISIBLE);
						tv_id_card_front.setVisibility(View.GONE);
						iv_id_card_negativ.setVisibility(View.VISIBLE);
						tv_id_card_negativ.setVisibility(View.GONE);
						iv_id_card_user.setVisibility(View.VISIBLE);
						tv_id_card_user.setVisibility(View.GONE);
						iv_business_license.setVisibility(View.VISIBLE);
						tv_business_license.setVisibility(View.GONE);
						iv_sell_field.setVisibility(View.VISIBLE);
						tv_sell_field.setVisibility(View.GONE);
						iv_sell_howroom.setVisibility(View.VISIBLE);
						tv_sell_howroom.setVisibility(View.GONE);
						
						
						// Status "1" locks every tile, the submit button and the ID field. "2",
						// "0" and "3" only set the button text and keep the form clickable, and
						// any other value leaves the controls as they are.
						if(authStatus.equals("1")){
							btn_submit.setText("已认证");
							ll_id_card_front.setClickable(false);
							ll_id_card_negative.setClickable(false);
							ll_id_card_user.setClickable(false);
							ll_business_license.setClickable(false);
							ll_sell_field.setClickable(false);
							ll_sell_howroom.setClickable(false);
							btn_submit.setClickable(false);
							et_id_card.setFocusable(false);
							et_id_card.setFocusableInTouchMode(false);
						}else if("2".equals(authStatus))  {
							btn_submit.setText("待审核");
							ll_id_card_front.setClickable(true);
							ll_id_card_negative.setClickable(true);
							ll_id_card_user.setClickable(true);
							ll_business_license.setClickable(true);
							ll_sell_field.setClickable(true);
							ll_sell_howroom.setClickable(true);
							btn_submit.setClickable(true);
						}else if("0".equals(authStatus))  {
							btn_submit.setText("未认证");
							ll_id_card_front.setClickable(true);
							ll_id_card_negative.setClickable(true);
							ll_id_card_user.setClickable(true);
							ll_business_license.setClickable(true);
							ll_sell_field.setClickable(true);
							ll_sell_howroom.setClickable(true);
							btn_submit.setClickable(true);
						}else if("3".equals(authStatus))  {
							btn_submit.setText("审核不通过");
							ll_id_card_front.setClickable(true);
							ll_id_card_negative.setClickable(true);
							ll_id_card_user.setClickable(true);
							ll_business_license.setClickable(true);
							ll_sell_field.setClickable(true);
							ll_sell_howroom.setClickable(true);
							btn_submit.setClickable(true);
						}
						
					} else{
						// On failure "d" carries the message. Code "401" sends the user to login,
						// deletes the User.Config file, drops g_user and closes the activities
						// tracked by ActivityManager; other codes only show the message.
						String d = result.get("d").toString();
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				}catch(Exception e){
					// Any parse or missing-key error only dismisses the HUD, so the form stays as
					// initView left it.
					mSVProgressHUD.dismiss();
					
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Network failure closes the HUD and changes nothing else.
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	// 添加获取到的url返回给服务器
	public void addVerified(String card1guid,String card2guid,String card3guid,String businesslicenseguid,String frontguid,String displayguid)
			throws Exception {
		
		// Posts the ID number and the six guids to the server. An empty guid marks a slot with no
		// newly uploaded file. This method does not show the HUD itself; it relies on the HUD
		// shown by submit.
		String version = AppUtils.getVersionName(self);
		
		String mcode = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		AsyncHttpClient client = new AsyncHttpClient(false,80,443);
		RequestParams params = new RequestParams();
		params.put("identityCard", et_id_card.getText().toString());
		params.put("userID", g_user.getString("userID"));
		params.put("card1guid", card1guid);
		params.put("card2guid", card2guid);
		params.put("card3guid", card3guid);
		params.put("businesslicenseguid", businesslicenseguid);
		params.put("frontguid", frontguid);
		params.put("displayguid", displayguid);
		params.put("version", version);
		params.add("mcode", mcode);
		String url = "https://if.autoportal.example:7777/csi/personal/postNameAuth.shtml";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response);
					JSONObject result = new JSONObject(res);
					String c = result.getString("c");
					
					// On success the message is shown, and a Handler created on the callback
					// thread opens MainActivity with isEdit true after one second, so the success
					// message stays visible before this activity is popped and finished.
					if ("1".equals(c)) {
						String d = result.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						//等待谈框显示完毕
						Handler handler=new Handler();
						Runnable runnable = new Runnable() { 
						    @Override 
						    public void run() { 
						        Intent intent = new Intent(); 
						        intent.setClass(self, MainActivity.class);
						        intent.putExtra("isEdit", true);
						         startActivity(intent);
						        ActivityManager.pop(self);
						        self.finish();
						    } 
						};
						//设置延时时间
						handler.postDelayed(runnable, 1000);
					} else{
						String d = result.get("d").toString();
						// The same 401 handling as in getNameAuth: show the message, open login,
						// delete the saved user file and drop all tracked activities.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// Parse errors only dismiss the HUD.
					mSVProgressHUD.dismiss();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	
	/**
	 * One entry per mDatas item, in the same order: a fresh UUID for an uploaded file or "" for an
	 * unchanged server image. Submit fills it and uo1 reads it.
	 */
	ArrayList<Object> map=new ArrayList<Object>();
	
	/**
	 * Called by FileUpload when the batch upload ends. The returned JSON's "result" of "0" means
	 * failure; any other value goes on to addVerified.
	 */
	UploadObserve uo1 = new UploadObserve() {
		@Override
		public void handleEvent(String returnstr, int event) {

			// Dismisses the HUD shown by submit before the result is parsed.
			mSVProgressHUD.dismiss();
			try {
				JSONObject jo = new JSONObject(returnstr);
				String result = jo.getString("result");// 0代表失败
				if (!result.equals("0")) {
					String card1guid="";
					String card2guid="";
					String card3guid="";
					String businesslicenseguid="";
					String frontguid="";
					String displayguid="";
					
					// The first n entries of map fill the first n guid parameters in slot order,
					// and the rest stay "". For example, map ["", "u2", "u3"] gives card1guid "",
					// card2guid "u2" and card3guid "u3". A map of any other size sends all six as
					// "".
					if(map.size()==1){
						for (int i = 0; i < map.size(); i++) {
							card1guid=map.get(0).toString();
							card2guid="";
							card3guid="";
							businesslicenseguid="";
							frontguid="";
							displayguid="";
						}
					}else if(map.size()==2){
						for (int i = 0; i < map.size(); i++) {
							card1guid=map.get(0).toString();
							card2guid=map.get(1).toString();
							card3guid="";
							businesslicenseguid="";
							frontguid="";
							displayguid="";
						}
					}else if(map.size()==3){
						for (int i = 0; i < map.size(); i++) {
							card1guid=map.get(0).toString();
							card2guid=map.get(1).toString();
							card3guid=map.get(2).toString();
							businesslicenseguid="";
							frontguid="";
							displayguid="";
						}
					}else if(map.size()==4){
						for (int i = 0; i < map.size(); i++) {
							card1guid=map.get(0).toString();
							card2guid=map.get(1).toString();
							card3guid=map.get(2).toString();
							businesslicenseguid=map.get(3).toString();
							frontguid="";
							displayguid="";
						}
					}else if(map.size()==5){
						for (int i = 0; i < map.size(); i++) {
							card1guid=map.get(0).toString();
							card2guid=map.get(1).toString();
							card3guid=map.get(2).toString();
							businesslicenseguid=map.get(3).toString();
							frontguid=map.get(4).toString();
							displayguid="";
						}
					}else if(map.size()==6){
						for (int i = 0; i < map.size(); i++) {
							card1guid=map.get(0).toString();
							card2guid=map.get(1).toString();
							card3guid=map.get(2).toString();
							businesslicenseguid=map.get(3).toString();
							frontguid=map.get(4).toString();
							displayguid=map.get(5).toString();
						}
					}
					
					// addVerified is called only after a successful upload, so each non-empty guid
					// refers to a file the server has just accepted.
					addVerified(card1guid,card2guid,card3guid,businesslicenseguid,frontguid,displayguid);

				} else{
					mSVProgressHUD.showErrorWithStatus("提交失败");
				}
			} catch (Exception e) {
				
				// Errors while parsing or sending are only printed; the HUD was already dismissed
				// at the start.
				e.printStackTrace();
			}
		}
	};
    //生成uuid
    public static String getUUID(){  
         // A random UUID with the four hyphens removed: 36 characters become 32 lowercase hex
         // characters.
         String uuid = UUID.randomUUID().toString();   
         return uuid.toLowerCase().replaceAll("-", "");  
    }
	
}
