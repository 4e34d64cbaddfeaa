/*
 * Lets the user top up a wallet: they enter an amount and a remark, attach proof images, then
 * upload the images and post the amount with the ids the server returns. Images come from a bucket
 * picker (delivered through onNewIntent) or an album/camera flow (through onActivityResult), and
 * are held in mDatas, a list that the grid adapter also displays. Submitting checks the input,
 * compresses each image into a cache path, and hands the list to FileUpload. uploadObserver then
 * receives the upload reply and, on success, calls walletUpload, which posts the wallet request
 * and closes the screen when the server accepts it. Init must run after the views are bound,
 * because it attaches their click listeners and fills the eight slot arrays.
 */
package com.solbenix.cshcar.wallet;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.GoodsImageAdapter;
import com.solbenix.cshcar.upload.FileUpload;
import com.solbenix.cshcar.upload.UploadObserve;
import com.solbenix.cshcar.utils.GlobalConstants;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Screen for submitting a wallet top-up with an amount, a remark and attached proof images.
 */
public class WalletUploadActivity extends BaseActivity {
	TextView btnleft;
	TextView tvTitle;
    Button btnRight;
    RelativeLayout n1;
    TextView line41;
    View line42;
    TextView line43;
    EditText etComments;
    View line44;
    TextView line45;
    View line46;
    TextView line47;
    EditText etremark;
	RelativeLayout nav1;
    Activity self;
    /**
     * Request code for the zoom/delete viewer; onActivityResult matches on it to apply the
     * deletions made there.
     */
    private static final int ZOOM_IMAGE_REQUST_CODE = 100;
    
    private GoodsImageAdapter mAdapter;
    private MyGridView gvGoodsImg;
    /**
     * The adapter is built on this same list, so adding or removing items changes the grid after
     * notifyDataSetChanged.
     */
    private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();
    private List<String> mGoodsImg;
    /**
     * Three parallel arrays of eight slots each; for slot i, Init points CUT_imgPath and imageUri
     * at file i .jpg in external storage, and an empty imgPath entry marks the slot as having no
     * image.
     */
    String imgPath[]=new String[8];
    File CUT_imgPath[]=new File[8];
    Uri imageUri[] = new Uri[8];
    /**
     * No line shown here changes this, so the camera, crop and delete flows all act on slot 1.
     */
    int btnIndex = 1;
    
	SVProgressHUD mSVProgressHUD;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		setContentView(R.layout.wallet_upload);
		SysApplication.getInstance().addActivity(this);
	    self=this; 
	    mSVProgressHUD=initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);	
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        n1=(RelativeLayout) findViewById(R.id.n1);
        line41=(TextView)findViewById(R.id.line41);
        line42=findViewById(R.id.line42);
        line43=(TextView)findViewById(R.id.line43);
        etComments=(EditText)findViewById(R.id.etComments);
        line44=findViewById(R.id.line44);
        line45=(TextView)findViewById(R.id.line45);
        line46=findViewById(R.id.line46);
        line47=(TextView)findViewById(R.id.line47);
        etremark=(EditText)findViewById(R.id.etremark);
        gvGoodsImg=(MyGridView)findViewById(R.id.gvGoodsImg);
        
		mAdapter = new GoodsImageAdapter(this, mDatas);
		gvGoodsImg.setAdapter(mAdapter);
		initEvent();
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The picker started from initEvent returns here under the name of this class, carrying
        // the chosen images.
        if (intent != null) { // 选择图片的时候
            @SuppressWarnings("unchecked")
            List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent
                    .getSerializableExtra("extra_image_list");
            if (chooseImageList != null && chooseImageList.size() > 0) {
                for (ImgLocalItem imageItem : chooseImageList) {
                    ImgMixItem mixItem = new ImgMixItem();
                    mixItem.setImageUrl(imageItem.getSourcePath());
                    mixItem.setIsLocalImage(0);
                    // The index is the item's position in mDatas at the time it is added; the zoom
                    // viewer's delete list refers to items by this index.
                    mixItem.setImageIndex(mDatas.size());
                    mDatas.add(mixItem);
                }
                
      			// The loop writes file i .jpg for every item, not just the new ones; any write
      			// that throws is skipped without notice.
      			gvGoodsImg.setAdapter(mAdapter);
            		Bitmap[] bitmap = new Bitmap[mDatas.size()];
            		for(int i=0;i<mDatas.size();i++){
    				try {
    					File f = new File(Environment.getExternalStorageDirectory(), "file"+i+".jpg");
    					f.createNewFile();
    					FileOutputStream fOut = new FileOutputStream(f);	
    				    imageUri[i] = Uri.fromFile(new File(mDatas.get(i).getImageUrl()));
    					bitmap[i]=this .getSmallBitmap(imageUri[i].getPath());
    					bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut); //压缩后
    					imgPath[i]=f.getAbsolutePath();
    					fOut.flush();
    					fOut.close();
    				} catch (Exception e) {
    				}
            		}
              // If no item is marked selected yet, the first one is marked; the list cannot be
              // empty here, because at least one item was just added.
              boolean selflag = false;
          	for (int i = 0; i < mDatas.size(); i++) {
          		if (mDatas.get(i).isSelected()) {
          			selflag = true;
          			break;
          		}
          	}
          	if (!selflag) {
          		mDatas.get(0).setSelected(true);
          		
          	}
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == RESULT_OK) {
    	      // Album result: at most 8 paths are used, to match the eight-slot arrays, so 10
    	      // returned paths still write only file0 to file7.
    	      if(requestCode == 200 && data != null){
            		String [] all_path = data.getStringArrayExtra("all_path");
            		int count= all_path.length;
            		if(all_path.length > 8)
            			count= 8;
            		Bitmap[] bitmap = new Bitmap[count];
            		for(int i=0;i<count;i++){
    				try {
    					File f = new File(Environment.getExternalStorageDirectory(), "file"+i+".jpg");
    					f.createNewFile();
    					FileOutputStream fOut = new FileOutputStream(f);	
    				    imageUri[i] = Uri.fromFile(new File(all_path[i]));
    					bitmap[i]=this .getSmallBitmap(imageUri[i].getPath());
    					bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut); //压缩后
    					imgPath[i]=f.getAbsolutePath();
    					fOut.flush();
    					fOut.close();
    				} catch (Exception e) {
    				}
            		}
                }
        	   // Code 1 is the camera shot into imageUri[btnIndex], which is then passed to
        	   // cropping; that crop returns with code 2.
        	   if(requestCode == 1){
    				   cropImageUri(imageUri[btnIndex], 0, 0, 2);
    		      }
    		      if (requestCode == 2) {

    				   try {
    		               // The decode only checks that the cropped file opens; if it does not,
    		               // imgPath keeps its old value.
    		               BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri[btnIndex]));
    		               imgPath[btnIndex]=imageUri[btnIndex].getPath();
    		             }  catch (FileNotFoundException e) {
    		               e.printStackTrace();
    		             }
    		        }
    		      
    		      if (requestCode == ZOOM_IMAGE_REQUST_CODE) {
    		            if (data == null) {
    		                return;
    		            }
    		            // The viewer returns the indexes of the images the user deleted, and the
    		            // adapter removes those items from the shared list.
    		            List<Integer> deletedImageIndexs = ( List<Integer>) data.getSerializableExtra("delete_id_list_int");
    		            if (deletedImageIndexs != null && deletedImageIndexs.size() > 0) {
    		                mAdapter.deleteItemByGoodsIndexList(deletedImageIndexs);
    		            }
    		        }
    	}
    }

    private void initEvent() {
        mAdapter.setOnItemOptListener(new GoodsImageAdapter.OnItemOptListener() {

            @Override
            public void onItemClick(int position) {

                hideInputMode();
                // The grid shows one extra cell after the images; a tap on it opens the picker,
                // and a tap on any image opens the zoom viewer at that position.
                if (position == mDatas.size()) { // 选择商品图片
                    Intent intent = new Intent(WalletUploadActivity.this,
                            ImgBucketChooseActivity.class);
                    intent.putExtra("extra_image_num_int",
                            getAvailableSize());
                    intent.putExtra("extra_pre_class_string", WalletUploadActivity.class.getName());
                    startActivity(intent);
                } else {

                    
                    Intent intent = new Intent(WalletUploadActivity.this, ImgListZoomDelActivity.class);
                    intent.putExtra("extra_image_list", (Serializable) mDatas);
                    intent.putExtra("extra_img_position_int", position);
                    startActivityForResult(intent, ZOOM_IMAGE_REQUST_CODE);
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private int getAvailableSize() {
        // Clamps at zero: with a limit of 5 and 7 images held, 5 - 7 = -2 becomes 0.
        int availSize = CustomConstants.EXTRA_IMAGE_MAX_NUM_INT - mDatas.size();
        if (availSize < 0)
            availSize = 0;
        return availSize;
    }

    public void Init() {
		// Resets every slot to its default file URI and an empty path, so logc sees each slot as
		// empty.
		for(int i=0;i<imageUri.length;i++){
		     CUT_imgPath[i] = new File(Environment.getExternalStorageDirectory(), "file"+i+".jpg");
		     imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
		     imgPath[i]="";
		}

        btnleft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				self.finish();
			}});
        

        
        btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order: amount missing, amount over 100000000 (100000001 is
				// rejected, 100000000 passes), then no images.
				if("".equals(etComments.getText().toString().trim())){
					mSVProgressHUD.showErrorWithStatus("请输入金额");	
				}else if(Double.parseDouble(etComments.getText().toString().trim())>100000000){
					mSVProgressHUD.showErrorWithStatus("输入金额过大");	
				}else if(mDatas.size()<1){
					mSVProgressHUD.showErrorWithStatus("请上传凭证");	
				}
				else{
					try{
				   	    mSVProgressHUD.show();
				   	    closekb(etComments);
				   	    closekb(etremark);
				   	    List<String> files = new ArrayList<String>();
				   	    for (int i = 0; i < mDatas.size(); i++) {
        	                ImgMixItem imageItem = mDatas.get(i);
        	                // The camera make and model from EXIF go into the cache file name; a
        	                // make of M and a model of N at index 0 give android_ plus Base64 of
        	                // "M N" plus "0.jpg". With only a model, the leading space is trimmed
        	                // away, and with neither, the fallback text is used.
        	                ExifInterface exifInterface = new ExifInterface(imageItem.getImageUrl());
        	                String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
        	                String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
        	                String str = "";
        	                if (!TextUtils.isEmpty(make)) {
        	                    str += make;
        	                }
        	                if (!TextUtils.isEmpty(model)) {
        	                    str += " ";
        	                    str += model;
        	                }
        	                str = str.trim();
        	                if (TextUtils.isEmpty(str)) {
        	                    str = "其它";
        	                }
        	                // The index i keeps the names distinct when several images share the
        	                // same make and model.
        	                String filepath = GlobalConstants.CACHE_GOODSTEMP_IMGAGE + "android_" + Base64.encode(str.getBytes())
        	                        + i + ".jpg";
        	                ImageCompress.getInstance(WalletUploadActivity.this.self).compressImage(imageItem.getImageUrl(),
        	                        filepath);
        	                files.add(filepath);
        	            }

				   	    mSVProgressHUD.show();

				        FileUpload fileUpload=new FileUpload(getApplicationContext());
				       	// The upload runs with the current user, and its reply comes back through
				       	// uploadObserver.
				       	fileUpload.uploadFilebycar(g_user,files,uploadObserver);
					}catch(Exception e){
						e.printStackTrace();
					}
				}				
			}});
    	}
    
	/**
	 * Gets the upload reply as JSON: a result of "0" means the upload failed, and any other value
	 * is passed to walletUpload as the guids of the stored files.
	 */
	UploadObserve uploadObserver = new UploadObserve(){
		@Override
		public void handleEvent(String returnstr, int event) {
			mSVProgressHUD.dismiss();
			
			try{
				JSONObject jb = new JSONObject(returnstr);
		    	String result=jb.getString("result");
		    	// The progress HUD was dismissed above, so the error or the next request's HUD
		    	// state starts fresh.
		    	if(result.equals("0")){
					mSVProgressHUD.showErrorWithStatus("充值失败");
		    	}else{
		    		walletUpload(result);
		    	}
			}catch(Exception e){
				e.printStackTrace();
			}
}};
      
    /**
     * Closes both keyboards, then opens the add-image sheet if slot btnIndex is empty, or the
     * delete sheet if it is filled.
     */
    public void logc(){
    	closekb(etComments);
    	closekb(etremark);
		if("".equals(imgPath[btnIndex])){
			tackPic();
		}else{
			delPic();
		}
    }
    /**
     * Action sheet: position 0 shoots into slot btnIndex with request code 1, and position 1 opens
     * the album.
     */
    public void tackPic(){

 	   AlertView AlertViewExt = new AlertView("上传图片", null, "取消", null,
 	           new String[]{"拍照","从相册中选择"},
    	           self, AlertView.Style.ActionSheet, new OnItemClickListener(){
    	        @Override
    	        public void onItemClick(Object o,int position){
    	           	if(position==0){
    	           		try {
    						// The photo is written to the slot's fixed file URI, so the crop step
    						// in onActivityResult can read it back.
    						TakeImage(imageUri[btnIndex], 1);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    	           	}
    	           	if(position==1){
    					try {
    						SelectImage(self);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    	           	}
    	        }
    	    });
    	    AlertViewExt.show();
    	    
    }
    /**
     * Deleting only clears the slot's path string; the file on disk and the items in mDatas stay
     * as they are.
     */
    public void delPic(){
      	   AlertView AlertViewExt = new AlertView("删除图片", null, "取消", null,
      	           new String[]{"删除"},
      	           self, AlertView.Style.ActionSheet, new OnItemClickListener(){
      	        @Override
      	        public void onItemClick(Object o,int position){
      	           	if(position==0){
      	           		try {
      	           			imgPath[btnIndex]="";
      					} catch (Exception e) {
      						e.printStackTrace();
      					}
      	           	}
      	        }
      	    });
      	    AlertViewExt.show();
      	    
      }
    /**
     * Posts the amount, remark, user id, app version, the guids from the upload and a request
     * code, and shows the server's message from field d.
     */
    public void walletUpload(String guids) throws Exception{
        String version=AppUtils.getVersionName(self);
		// The request code is the MD5 of the user id and token joined in query-string form, so it
		// changes whenever the token changes.
		String md5Code=MD5.getMD5("userid="+g_user.getString("userID")+"&token="+g_user.getString("token"));
		AsyncHttpClient client = new AsyncHttpClient(false,80,443);
		RequestParams params = new RequestParams();
		params.put("money",etComments.getText().toString().trim());
		params.add("guids",guids);
		params.put("remark",etremark.getText().toString().trim());
		params.put("userID",g_user.getString("userID"));
		params.put("version",version);
		params.add("mcode", md5Code);
		// Client built with ports 80 and 443; the handler's callbacks update the HUD.
		client.post("https://api.example:7777/csi/money/postWallet.shtml", params,
			new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					try {
						String text=new String(response);
						JSONObject json=new JSONObject(text);
						String c=json.getString("c");
						// A c value of "1" means the top-up was accepted; any other value shows d
						// as an error under a clear mask.
						if("1".equals(c)){
							String d=json.get("d").toString();
							mSVProgressHUD.showSuccessWithStatus(d);
							// Finishing after 1000 ms leaves the success message on screen briefly
							// before the activity closes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									self.finish();
								}
							}, 1000);
						}else{
							String d=json.get("d").toString();
							mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
					catch(Exception e){
						// A reply that is not JSON or has no c or d field only hides the HUD, with
						// no message shown.
						mSVProgressHUD.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// A network or HTTP failure hides the HUD without any message, so the user can
					// press submit again.
					mSVProgressHUD.dismiss();
				}

				@Override
				public void onRetry(int retryNo) {
				}
			});   	
    }
	
}
