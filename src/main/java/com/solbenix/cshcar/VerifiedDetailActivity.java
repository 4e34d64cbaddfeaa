/*
 * Collects an identity-card number, a remark and up to eight photos, then posts them as a
 * multipart form for verification. The eight ImageButton slots share index-aligned arrays: a
 * non-empty imgPath entry marks a slot as filled, and CUT_imgPath and imageUri name file0.jpg to
 * file7.jpg in external storage, which are the files actually uploaded. Tapping a slot stores its
 * index in btnIndex, and the picker dialogs and onActivityResult read it later to find the slot a
 * result belongs to. Init must run after the views are bound, because it sets the empty markers
 * and the listeners.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class VerifiedDetailActivity extends BaseActivity {

	SVProgressHUD mSVProgressHUD;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	RelativeLayout n1;
	TextView line41;
	View line42;
	TextView line43;
	EditText etComments;
	View line44;
	
	/**
	 * An empty string means the slot holds no picture. Submitting counts and uploads only the
	 * non-empty entries.
	 */
	String[] imgPath = new String[8];
	/**
	 * These are the fixed files file0.jpg to file7.jpg, one per slot. The upload sends these files
	 * and uses imgPath only to decide which slots to include.
	 */
	File[] CUT_imgPath = new File[8];
	
	Activity self;
	
	EditText etremake;
	
	TextView line45;
	Uri[] imageUri = new Uri[8];
	
	ImageButton[] file = new ImageButton[8];
	
	/**
	 * Index of the last tapped slot, set before logc runs.
	 */
	int btnIndex = 1;
	
	TextView line46;
	View line47;
	TextView line48;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verified_detail);
		SysApplication.getInstance().addActivity(this);
		
		self=this;
		
		mSVProgressHUD= initHUD(self);
		
		nav1 = (RelativeLayout)findViewById( R.id.nav1);
		btnleft = (TextView) findViewById( R.id.btn_left);
		tvTitle = (TextView)findViewById( R.id.tvTitle);
		btnRight = (Button)findViewById( R.id.btnRight);
		n1 = (RelativeLayout)findViewById( R.id. n1);
		line41 = (TextView)findViewById( R.id.line41);
		line42 = findViewById( R.id.line42);
		line43 = (TextView)findViewById( R.id.line43);
		etComments = (EditText)findViewById( R.id.etComments);
		line44 = findViewById( R.id.line44);
		line45 = (TextView)findViewById( R.id.line45);
		
		file[0] = (ImageButton)findViewById( R.id.file1);
		file[1] = (ImageButton)findViewById( R.id.file2);
		file[2] = (ImageButton)findViewById( R.id.file3);
		file[3] = (ImageButton)findViewById( R.id.file4);
		file[4] = (ImageButton)findViewById( R.id.file5);
		file[5] = (ImageButton)findViewById( R.id.file6);
		file[6] = (ImageButton)findViewById( R.id.file7);
		file[7] = (ImageButton)findViewById( R.id.file8);
		
		line46 = (TextView)findViewById( R.id.line46);
		line47 = findViewById( R.id.line47);
		line48 = (TextView)findViewById( R.id.line48);
		etremake = (EditText)findViewById( R.id.etremake);
		
		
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 200 carries an all_path array of image paths. At most eight are used, and
			// they fill slots from 0 upward whichever slot was tapped; for example, three paths
			// fill slots 0, 1 and 2.
			if(requestCode==200&&data!=null){
				String[] all_path = data.getStringArrayExtra("all_path");
				
				int count = all_path.length;
				
				if(count>8){
					count = 8;
				}
				
				Bitmap[] bitmap = new Bitmap[count];
				
				for(int i=0;i<count;i++){
					// Any exception is swallowed, so that slot's imgPath stays as it was and the
					// loop moves on to the next image.
					try {
						// Writing to file<i>.jpg makes this re-encoded copy the same file that
						// CUT_imgPath[i] names, so this copy is what gets uploaded.
						File f = new File(Environment.getExternalStorageDirectory(), "file"+i+".jpg");
						f.createNewFile();
						FileOutputStream fOut = new FileOutputStream(f);

						bitmap[i] = getSmallBitmap(all_path[i]);
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);	
						file[i].setImageBitmap(bitmap[i]);
						imgPath[i] = f.getAbsolutePath();
						fOut.flush();
						fOut.close();
						
					} catch (Exception e) {
					}
				}
			}
			// Request 1 is the camera request started from tackPic. It is followed by a crop of
			// the same slot's Uri, whose result arrives as request 2.
			if (requestCode == 1) {
				cropImageUri(imageUri[btnIndex], 0, 0, 2);
			}
			
			// The cropped picture is read back from the slot's own Uri, and recording its path
			// marks the slot as filled.
			if (requestCode == 2) {
				try{
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri[btnIndex])); 
					file[btnIndex].setImageBitmap(bitmap);
					imgPath[btnIndex] = imageUri[btnIndex].getPath();
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}
			}


		}
	}
	
	
	public void Init() {
		// Builds the eight fixed file Uris and marks every slot empty. logc relies on imgPath
		// never being null.
		for(int i=0;i<imageUri.length;i++){
			CUT_imgPath[i]  = new File(Environment.getExternalStorageDirectory(), "file"+i+ ".jpg");
			//将图片转换为Uri对象
			imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
			imgPath[i] ="";
		}
		
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		
		// The HUD is shown before validation, and addVerified replaces it with an error or success
		// status. Exceptions thrown there only print a stack trace.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					mSVProgressHUD.show();
					closekb(etComments);
					closekb(etremake);
					addVerified();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		file[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 0;
				logc();
			}
		});
		
		file[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 1;
				logc();
			}
		});
		
		file[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 2;
				logc();
			}
		});
		
		file[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 3;
				logc();
			}
		});
		
		file[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 4;
				logc();
			}
		});
		
		file[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 5;
				logc();
			}
		});
		
		file[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 6;
				logc();
			}
		});
		
		file[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnIndex = 7;
				logc();
			}
		});
		
		// When the user's authStatus is "1", the submit button is hidden. If g_user cannot supply
		// the key, the exception is ignored and the button stays visible.
		try{
			if("1".equals(g_user.getString("authStatus"))){
				 btnRight.setVisibility(View.GONE);
			}
		}catch(Exception e){}
		
	}

	
	// Empty slot: pick a picture; filled slot: offer to delete it
	public void logc(){
		if("".equals(imgPath[btnIndex])){
			tackPic();
		}else{
			delPic();
		}
	}
	
	public void tackPic() {
		new AlertView("上传图片", null, "取消", null,
				new String[] {"拍照", "从相册中选择" }, self,
				AlertView.Style.ActionSheet, new OnItemClickListener() {
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								// Request code 1 matches the branch in onActivityResult that
								// starts cropping.
								TakeImage(imageUri[btnIndex],1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (position == 1) {
							try {
								SelectImage(self);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
	}
	
	public void delPic() {
		new AlertView("删除图片", null, "取消", null,
				new String[] {"删除" }, self,
				AlertView.Style.ActionSheet, new OnItemClickListener() {
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								// Clearing the path is what marks the slot empty again. The file
								// in storage is left in place.
								imgPath[btnIndex]="";
								file[btnIndex].setImageBitmap(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
	}	
		
	public void addVerified() throws Exception{
		
		// The identity number is checked first. An invalid number only shows an error and sends
		// nothing.
		boolean isCard = IdcardUtils.validateCard(etComments.getText().toString());
		if(isCard){
			
			int picCount=0;
			
			// Counts the filled slots, and at least three are required. For example, slots 0, 2
			// and 5 pass, while two filled slots stop here with an error.
			for(int i=0;i<imgPath.length;i++){
				if(!"".equals(imgPath[i])){
					picCount++;
				}
			}
			
			if(picCount<3){
				mSVProgressHUD.showErrorWithStatus("请上传身份证正、反面，营业执照或税务登记表");
				return;
			}
			
			
		
			AsyncHttpClient client =new  AsyncHttpClient(false,80,443);
			
			RequestParams params = new RequestParams();
			params.put("identityCard",etComments.getText().toString());
			params.put("remark",etremake.getText().toString());
			params.put("userAccount",g_user.getString("userAccount"));
			params.put("userID",g_user.getString("id"));
			params.put("token",g_user.getString("token"));
			
			for(int i=0;i<imgPath.length;i++){
				if(!"".equals(imgPath[i])){
					// Part names keep the slot index, so slots 0, 2 and 5 are sent as file0, file2
					// and file5, gaps included.
					params.put("file"+i,CUT_imgPath[i],"image/jpeg");
				}
			}
			
			client.post("https://i.autoapp.example/index.php?api=json&c=verified&a=add", params ,new AsyncHttpResponseHandler() {
			    @Override
			    public void onStart() {
			    }

			    @Override
			    public void onRetry(int retryNo) {
			        // called when request is retried
			    }

			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			        // called when response HTTP status is "200 OK"
			    	try{
			    		String json = new String(response);
			    		JSONObject jobj = new JSONObject(json);
			    		String c = jobj.getString("c");
			    		// The reply is JSON whose c field is "1" on success. Otherwise its d field
			    		// is shown as the error text.
			    		if("1".equals(c)){
			    			mSVProgressHUD.showSuccessWithStatus("申请提交成功");
			    			// The screen closes one second after the success status appears.
			    			new Handler().postDelayed(new Runnable(){  
			    		        public void run() {  
			    		        	self.finish();
			    		        }  
			    		     }, 1000);
			    		}else{
			    			String d = jobj.get("d").toString();
			    			 mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
			    		}
			    		
			    	}catch(Exception e){
			    		// A reply that is not JSON, or that lacks c or d, just hides the HUD
			    		// without a message.
			    		mSVProgressHUD.dismiss();
			    	}
			    }

			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			    	// Transport errors and non-2xx responses also just hide the HUD.
			    	mSVProgressHUD.dismiss();
			    }
			});
			

		}else{
			mSVProgressHUD.showErrorWithStatus("身份证号码不正确。");
		}
		
		
		
	}
	
}
