/*
 * Collects written feedback with optional photos and posts it to the server. Images picked in the
 * picker come back through onNewIntent into mDatas, which the grid adapter shows. Tapping the
 * right button compresses each image into a cache file and uploads the files with FileUpload.
 * uploadObserver then passes the returned file ids to addComments, which posts the form. A success
 * code closes the screen after one second, and a 401 code sends the user back to login.
 */
package com.solbenix.cshcar;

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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.adpter.GoodsImageAdapter;
import com.solbenix.cshcar.base.ActivityManager;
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

public class SuggestActivity extends BaseActivity {
	private static final int ZOOM_IMAGE_REQUST_CODE = 100;
	ImageButton[] file = new ImageButton[8];
	Button btnRight;
	Activity self;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;

	RelativeLayout n1;
	TextView line41;
	View line42;

	TextView line43;
	EditText etComments;
	View line44;
	TextView line45;

	private MyGridView gvGoodsImg;
	private GoodsImageAdapter mAdapter;

	private List<String> mGoodsImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		
		SysApplication.getInstance().addActivity(this);

		self = this;
		mSVProgressHUD = initHUD(self);

		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);

		n1 = (RelativeLayout) findViewById(R.id.n1);
		line41 = (TextView) findViewById(R.id.line41);
		line42 = findViewById(R.id.line42);

		line43 = (TextView) findViewById(R.id.line43);
		etComments = (EditText) findViewById(R.id.etComments);
		line44 = findViewById(R.id.line44);
		line45 = (TextView) findViewById(R.id.line45);
		gvGoodsImg = (MyGridView) findViewById(R.id.gvGoodsImg);
		// mDatas is initialised where it is declared, and field initialisers run before onCreate,
		// so the adapter gets the same non-null list that onNewIntent and the click handlers later
		// change.
		mAdapter = new GoodsImageAdapter(this, mDatas);
		gvGoodsImg.setAdapter(mAdapter);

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

	// 裁剪
	private static final int PICK_FROM_FILE = 2;
	// 照相
	private static final int PICK_FROM_CAMERA = 1;
	/**
	 * imgPath, CUT_imgPath and imageUri are parallel 8-slot arrays indexed by btnIndex or by image
	 * position; Init fills every slot with external-storage file "fileN.jpg" and an empty path.
	 */
	String[] imgPath = new String[8]; // 图片路径
	File[] CUT_imgPath = new File[8];
	Uri[] imageUri = new Uri[8];
	/**
	 * Slot used by the single-image camera, crop and delete flow; it starts at 1, not 0.
	 */
	int btnIndex = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// Results for request code 200 carry the chosen paths in "all_path"; the count is
			// capped at 8 so it fits the 8-slot arrays.
			if (requestCode == 200 && data != null) {
				String[] all_path = data.getStringArrayExtra("all_path");

				int count = all_path.length;
				if (count > 8) {
					count = 8;
				}
				Bitmap[] bitmap = new Bitmap[count];
				for (int i = 0; i < count; i++) {
					try {
						// Each image is decoded small and re-encoded as a quality-100 JPEG into
						// "fileN.jpg"; its slot path then points at that copy. The empty catch
						// lets one failing image leave the rest of the loop running.
						File f = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
						f.createNewFile();

						FileOutputStream fOut = new FileOutputStream(f);
						imageUri[i] = Uri.fromFile(new File(all_path[i]));

						bitmap[i] = getSmallBitmap(imageUri[i].getPath());
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						file[i].setImageBitmap(bitmap[i]);
						imgPath[i] = f.getAbsolutePath();
						fOut.flush();
						fOut.close();
					} catch (Exception e) {

					}
				}
			}

			if (requestCode == PICK_FROM_CAMERA) {
				// The camera wrote into imageUri[btnIndex]; that same uri is handed to
				// cropImageUri with request code PICK_FROM_FILE, which the next branch handles.
				cropImageUri(imageUri[btnIndex], 0, 0, PICK_FROM_FILE);
			}
			if (requestCode == PICK_FROM_FILE) {
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri[btnIndex]));
					if (file[btnIndex] != null) {
						file[btnIndex].setImageBitmap(bitmap);
					}
					// An empty imgPath slot means "no picture" elsewhere (see logc), so storing
					// the path marks the slot as filled.
					imgPath[btnIndex] = imageUri[btnIndex].getPath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (requestCode == ZOOM_IMAGE_REQUST_CODE && data != null) {
				// The zoom/delete viewer returns the indexes the user deleted; the adapter removes
				// those items from the shared list.
				List<Integer> deletedImageIndexs = (List<Integer>) data.getSerializableExtra("delete_id_list_int");
				if (deletedImageIndexs != null && deletedImageIndexs.size() > 0) {
					this.mAdapter.deleteItemByGoodsIndexList(deletedImageIndexs);
				}
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The picker is launched with startActivity and this class name, not for a result, so
			// its selection arrives here as "extra_image_list".
			List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent
					.getSerializableExtra("extra_image_list"); 
			if (chooseImageList != null && chooseImageList.size() > 0) {
				for (ImgLocalItem imageItem : chooseImageList) { 
					ImgMixItem item = new ImgMixItem();
					item.setImageUrl(imageItem.getSourcePath());
					item.setIsLocalImage(0);
					// Each new item's index is the list size before it is added, so indexes
					// continue from the current count: with 2 images already chosen, 3 new ones
					// get 2, 3 and 4.
					item.setImageIndex(this.mDatas.size());
					this.mDatas.add(item);
				}
				// Setting the adapter again makes the grid rebuild with the grown list.
				this.gvGoodsImg.setAdapter(this.mAdapter);
				
				// Every image, old and new, is re-encoded into "fileN.jpg" by its position, so
				// slot i always mirrors mDatas item i.
				Bitmap[] bitmap = new Bitmap[this.mDatas.size()];
				for (int i = 0; i < this.mDatas.size(); i++) {
					try {
						File f = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
						f.createNewFile();
						
						FileOutputStream fOut = new FileOutputStream(f);
						imageUri[i] = Uri.fromFile(new File(this.mDatas.get(i).getImageUrl()));
						
						bitmap[i] = getSmallBitmap(imageUri[i].getPath());
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						imgPath[i] = f.getAbsolutePath();
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						
					}
				}
				
				// Exactly one image should be the primary; if none is selected the first becomes
				// primary. get(0) is reached only when at least one item was just added, so the
				// list is not empty.
				boolean hasPrimaryImage = false;
				for(int i=0;i<this.mDatas.size();i++) {
					if(this.mDatas.get(i).isSelected()) {
						hasPrimaryImage = true;
						break;
					}
				}
				if(!hasPrimaryImage) {
					this.mDatas.get(0).setSelected(true);
				}
				this.mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void Init() {
		for (int i = 0; i < imageUri.length; i++) {
			CUT_imgPath[i] = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
			imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
			imgPath[i] = "";
		}

		// Finishes the screen, then hides the soft keyboard.
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
				SuggestActivity.this.hideInputMode();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SuggestActivity.this.mSVProgressHUD.show();
					SuggestActivity.this.closekb(SuggestActivity.this.etComments);
					
					// 没有图片时直接提交
					if (SuggestActivity.this.mDatas.size() == 0) {
						SuggestActivity.this.addComments("");
						return;
					}
				
					int len = SuggestActivity.this.mDatas.size();
					List<String> files = new ArrayList<String>();
					for (int i = 0; i < len; i++) {
						ImgMixItem imageItem = mDatas.get(i);
						
						// 确定图片来源
						ExifInterface exifInterface = new ExifInterface(imageItem.getImageUrl());
						String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
						String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);

						String imgSource = "";
						// Make and model are joined with a space and trimmed. For example, "Acme"
						// and "X1" give "Acme X1", and a model alone gives "X1". If both are
						// missing, the fixed fallback label is used.
						if (!android.text.TextUtils.isEmpty(make)) {
							imgSource = imgSource + make;
						}
						if (!android.text.TextUtils.isEmpty(model)) {
							imgSource = imgSource + " ";
							imgSource = imgSource + model;
						}
						imgSource = imgSource.trim();
						if (TextUtils.isEmpty(imgSource)) {
							imgSource = "其它";
						}

						// 压缩图片
						String compressImageUrl = GlobalConstants.CACHE_GOODSTEMP_IMGAGE + "android_"
								+ Base64.encode(imgSource.getBytes()) + ""
								+ i + ".jpg";
						ImageCompress.getInstance(SuggestActivity.this.self).compressImage(imageItem.getImageUrl(),
								compressImageUrl);
						files.add(compressImageUrl);
					}

					mSVProgressHUD.show();
					FileUpload fileUpload = new FileUpload(getApplicationContext());
					// Upload runs asynchronously; the result comes back through
					// uploadObserver.handleEvent, which continues the submit.
					fileUpload.uploadFilebycar(g_user, files, uploadObserver);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		mAdapter.setOnItemOptListener(new GoodsImageAdapter.OnItemOptListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent;
				SuggestActivity.this.hideInputMode();
				// A position one past the last image is treated as the add cell: it opens the
				// picker with the remaining capacity. Any other position opens the viewer on that
				// image for a result.
				if (position == mDatas.size()) {
					intent = new Intent(SuggestActivity.this, ImgBucketChooseActivity.class);
					intent.putExtra("extra_image_num_int", getAvailableSize());
					intent.putExtra("extra_pre_class_string", SuggestActivity.class.getName());
					startActivity(intent);
				} else {
					intent = new Intent(SuggestActivity.this, ImgListZoomDelActivity.class);
					intent.putExtra("extra_image_list", (Serializable) mDatas);
					intent.putExtra("extra_img_position_int", position);
					SuggestActivity.this.startActivityForResult(intent, ZOOM_IMAGE_REQUST_CODE);
				}
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private int getAvailableSize() {
		// Remaining picks are the limit minus the images already chosen, floored at 0. For
		// example, a limit of 6 with 4 chosen gives 2; more chosen than the limit gives 0.
		int availSize = CustomConstants.EXTRA_IMAGE_MAX_NUM_INT - mDatas.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	public void logc() {
		SuggestActivity.this.closekb(this.etComments);
		// An empty path in the current slot offers to add a picture; a filled slot offers to
		// delete it.
		if ("".equals(imgPath[btnIndex])) {
			tackPic();
		} else {
			delPic();
		}
	}

	public void tackPic() {
		AlertView mAlertView = new AlertView("上传图片", null, "取消", null, new String[] { "拍照", "从相册中选择" }, self,
				AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Action-sheet item 0 takes a photo into the current slot's uri; item 1
						// opens image selection.
						if (position == 0) {
							try {
								TakeImage(imageUri[btnIndex], PICK_FROM_CAMERA);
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
				});
		mAlertView.show();
	}

	public void delPic() {
		AlertView mAlertView = new AlertView("删除图片", null, "取消", null, new String[] { "删除" }, self,
				AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								// Deleting clears the slot path, which makes logc offer "add"
								// again for this slot.
								imgPath[btnIndex] = "";
								file[btnIndex].setImageBitmap(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		mAlertView.show();
	}



	UploadObserve uploadObserver = new UploadObserve() {

		// The event code is not used; only the returned JSON is read.
		@Override
		public void handleEvent(String returnstr, int event) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject json = new JSONObject(returnstr);
				String result = json.getString("result");
				// Any "result" other than "0" is taken as the uploaded file ids and passed on to
				// addComments; "0" shows the failure message.
				if (!result.equals("0")) {
					addComments(result);
				} else {
					mSVProgressHUD.showErrorWithStatus("提交失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void addComments(String guids) throws Exception {

		String version = AppUtils.getVersionName(self);
		// mcode is the MD5 of "userid=<userID>&token=<token>", built from the logged-in user's
		// stored fields.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));

		mSVProgressHUD.show();
		// Uses ports 80 and 443, and the first argument false leaves the no-response workaround
		// off.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		// Http参数
		RequestParams params = new RequestParams();
		params.put("commentsType", "0");
		params.put("contactPhone", g_user.getString("contactPhone"));
		params.put("comments", etComments.getText().toString());// 留言内容
		params.put("userID", g_user.getString("userID"));
		params.put("guids", guids);// 图片文件ID
		params.put("version", version);// 客户端版本号
		// The MD5 value is attached with add rather than put; the other fields use put.
		params.add("mcode", md5Code);// userid与token的MD5校验值

		String requestURL = "https://api.carapp.example:7777/csi/personal/postMyIdea.shtml";
		client.post(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String text = new String(response);
					JSONObject json = new JSONObject(text);
					String c = json.getString("c");
					// The server code "c" decides the outcome, and "d" holds the message for every
					// code.
					if ("1".equals(c)) {
						String d = json.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);

						// The Handler is created on the main thread inside the callback, so finish
						// runs there after 1000 ms, once the success message has shown.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								self.finish();
							}
						};
						handler.postDelayed(runnable, 1000);
					} else {
						String d = json.get("d").toString();
						// Code 401 shows the message, opens login, deletes the saved "User.Config"
						// file, clears g_user and pops every tracked activity.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);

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
					// A response that is not valid JSON or lacks "c" or "d" only hides the
					// progress indicator.
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
				// called when request is retried
			}
		});

	}

	
	/**
	 * 选中的商品图片列表
	 */
	private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();
	
}
