/*
 * Image picker screen that lists local photo folders in a grid, lets the user tick up to mImageNum
 * images, open them full-screen, or take a new photo, and sends the ticked images back to the
 * activity named in mCallingActivity. Each onResume reloads the folder and image lists on a
 * background thread. The main-thread handler then prepends a synthetic 所有相册 bucket holding every
 * image, shows the current folder, recounts the selection and updates the buttons. The ticks live
 * on the ImgLocalItem objects as isSelected, and mSelectedItemCount mirrors them. The extras key
 * used for the result depends on verified and code.
 */
package com.solbenix.cshcar.widget.imgpicker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbenix.cshcar.R;
import com.solbenix.cshcar.utils.GlobalConstants;
import com.solbenix.cshcar.utils.common.FileUtil;
import com.solbenix.cshcar.widget.imgpicker.adapter.ImgGridAdapter;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgBucket;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.popwindow.BucketSelectPopWindow;
import com.solbenix.cshcar.widget.imgpicker.util.ImgFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片目录选择页
 *
 */
public class ImgBucketChooseActivity extends BaseActionBtnActivity{
	
	private TextView tvBucket, tvPreview;
	private GridView gvImages;
	private ImgGridAdapter mAdapter;
	

	/**
	 * 图片目录弹出框
	 **/
	private BucketSelectPopWindow mPopWindow;

	/**
	 * 图片读取帮助类
	 **/
	private ImgFetcher mHelper;

	/**
	 * 所有目录
	 **/
	private List<ImgBucket> mBuckets = new ArrayList<ImgBucket>();
    /**
     * File path the camera writes to. takePhoto sets it before launching the camera, and the
     * capture result reads it back instead of using the returned intent.
     */
    private String mPath;
	/**
	 * 当前展示的图片目录下的图片
	 **/
	private List<ImgLocalItem> mDatas = new ArrayList<ImgLocalItem>();
	
	/**所有图片*/
	private List<ImgLocalItem> mAllImages = new ArrayList<ImgLocalItem>();

	/*** 启动该Activity的类名 */
	private String mCallingActivity = "";
	/** 拍照请求 */
	private static final int TAKE_PICTURE=200;
	/** 选择图片的数量 */
	private int mSelectedItemCount = 0;
	/** 最大可选图片数量 */
	private int mImageNum = 1;
	/**验证成功标示*/
	private int verified = 0;
	/** 需要传递的是哪一个图片 */
	private int code = 1;
	/** 当前目录名称 */
	private String mCurrentBucketName = "所有相册";
	/** 是否是第一次加载 */
	private boolean isFirstLoad = true;

	/**
	 * 处理拍照返回的问题
	 * 
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// TAKE_PICTURE is the camera capture started in takePhoto. The photo path
		// comes from mPath, which takePhoto set before launching.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// A successful capture opens the single-image zoom screen with the same code,
				// verified and caller extras this screen received.
				Intent intent = new Intent(ImgBucketChooseActivity.this,
						ImgOneZoomActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("verified",
						verified);
				intent.putExtra("extra_pre_class_string", mCallingActivity);
				intent.putExtra("extra_img_path_string", mPath);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume passes true to the fetcher; later resumes, such as coming back
		// from a zoom screen, pass false.
		loadBucketData(isFirstLoad);	
		isFirstLoad = false;
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_img_bucket_choose;
	}
	
	@Override
	public void initView() {
		super.initView();
		btnOpt.setText("完成");
		// Stays disabled until setOkBtnStatus sees at least one ticked image.
		btnOpt.setEnabled(false);
		gvImages = (GridView) findViewById(R.id.gvImages);
		tvBucket = (TextView) findViewById(R.id.tvBucket);
		tvPreview = (TextView) findViewById(R.id.tvPreview);
	}

	@Override
	public void initParam() {
		super.initParam();
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras keep the defaults of one image, unverified and code 1. getStringExtra
			// gives null when the caller did not send a class name.
			mImageNum = intent.getIntExtra(
					"extra_image_num_int", mImageNum);
			verified = intent.getIntExtra("verified",
					0);
			code = intent.getIntExtra("code", code);
			mCallingActivity = intent
					.getStringExtra("extra_pre_class_string");
		}
	}

	@Override
	public void initData() {
		super.initData();
		mAdapter = new ImgGridAdapter(this, mDatas);
		mPopWindow = new BucketSelectPopWindow(ImgBucketChooseActivity.this);
		mHelper = ImgFetcher.getInstance(ImgBucketChooseActivity.this);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		tvLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		btnOpt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<ImgLocalItem> list = new ArrayList<ImgLocalItem>();
						// Collects ticked images from bucket 0, the all-images bucket prepended by
						// setAllBuckets, and stops once mImageNum are found. For example, with a
						// limit of 3 and five ticked, only the first three in list order are sent.
						for (int i = 0, j = 0; i < mBuckets.get(0).imageList
								.size(); i++) {
							if (j == mImageNum) {
								break;
							}
							ImgLocalItem image = mBuckets.get(0).imageList
									.get(i);
							if (image.isSelected) {
								j++;
								list.add(image);
							}
						}

						Intent intent = new Intent();
						intent.setClassName(ImgBucketChooseActivity.this,
								mCallingActivity);
						// When verified is positive, code values 1 to 6 each choose their own
						// extra key and echo code back, and any other code adds no list. When
						// verified is not positive, the list always goes under extra_image_list.
						if (verified > 0) {
							if (code == 1) {
								intent.putExtra(
										"extra_img_id_card_front",
										list);
								intent.putExtra("code",
										1);
							}
							if (code == 2) {
								intent.putExtra(
										"extra_img_id_card_negative",
										list);
								intent.putExtra("code",
										2);
							}
							if (code == 3) {
								intent.putExtra(
										"extra_img_id_card_user",
										list);
								intent.putExtra("code",
										3);
							}
							if (code == 4) {
								intent.putExtra(
										"extra_img_business_license",
										list);
								intent.putExtra("code",
										4);
							}
							if (code == 5) {
								intent.putExtra(
										"extra_img_sell_field",
										list);
								intent.putExtra("code",
										5);
							}
							// 展厅认证的图片
							if (code == 6) {
								intent.putExtra(
										"extra_img_sell_howroom",
										list);
								intent.putExtra("code", 6);
							}
						} else {
							intent.putExtra(
									"extra_image_list", list);
						}
						// 清除目标Activity之上的Activity
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In the all-images folder the first grid cell is the camera tile.
						// Position 0 starts the camera, and every other position is shifted down
						// by one to index mDatas, so tapping cell 4 opens image index 3.
						if (mCurrentBucketName.equals("所有相册")) {
							if (position == 0) {
								takePhoto();
								return;
							}
							position = position - 1;
						}

						Intent intent = new Intent(
								ImgBucketChooseActivity.this,
								ImgListZoomActivity.class);
						intent.putExtra(
								"extra_bucket_name_string",
								mCurrentBucketName);
						intent.putExtra(
								"extra_image_num_int",
								mImageNum);
						intent.putExtra(
								"extra_has_selected_count_int",
								mSelectedItemCount);
						intent.putExtra("extra_pre_class_string",
								mCallingActivity);
						intent.putExtra("code",
								code);
						intent.putExtra("verified",
								verified);
						intent.putExtra(
								"extra_img_position_int",
								position);
						startActivity(intent);
					}
				});

		mAdapter.setOnItemCheckChangedListener(new ImgGridAdapter.OnItemCheckChangedListener() {
					public void onCheckChanged(ImgLocalItem imageItem) {
						// At the limit only un-ticking is allowed. With a limit of 2 and two
						// images ticked, a third tick shows the message and changes nothing.
						if (mSelectedItemCount >= mImageNum) {
							if (!imageItem.isSelected) {
								showToast("你最多只能选择" + mImageNum
										+ "张照片");
								return;
							}
						}
						// The count is adjusted before the flag flips, so this test reads the old
						// state.
						if (imageItem.isSelected) {
							mSelectedItemCount--;
						} else {
							mSelectedItemCount++;
						}
						imageItem.isSelected = !imageItem.isSelected;

						mAdapter.setIsFull(mSelectedItemCount == mImageNum);
						setOkBtnStatus();
					}
				});
		tvBucket.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//目录弹出框
						mPopWindow.setDatas(mBuckets);
						mPopWindow.showPopupWindow(titleBar, Gravity.BOTTOM);
					}
				});
		tvPreview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								ImgBucketChooseActivity.this,
								ImgListZoomActivity.class);
						// 对应目录名字
						intent.putExtra(
								"extra_bucket_name_string",
								mCurrentBucketName);
						// 最大可选图片数量
						intent.putExtra(
								"extra_image_num_int",
								mImageNum);
						// 已经选择图片数量
						intent.putExtra(
								"extra_has_selected_count_int",
								mSelectedItemCount);
						// 证件的位置
						intent.putExtra("code",
								code);
						// 证件是否验证成功
						intent.putExtra("verified", verified);
						// 预览图片的位置
						intent.putExtra(
								"extra_img_position_int", 0);
						// 是否可预览标示
						intent.putExtra("extra_is_preview_boolean",
								true);
						// 完成之后跳转的页面
						intent.putExtra("extra_pre_class_string",
								mCallingActivity);
						startActivity(intent);
					}
				});

		mPopWindow.setOnItemSelectedListener(new BucketSelectPopWindow.OnItemSelectedListener() {

					public void onItemSelected(String bucketName) {
						tvBucket.setText(bucketName);
						// loadData rebuilds mDatas for the chosen folder, but mSelectedItemCount
						// is not recounted here.
						loadData(bucketName);
					}
				});
	}
	
	/** 加载更新目录的数据 */
	private void loadBucketData(final boolean isRefresh) {
		// Fetching runs off the main thread. The fetched lists replace mBuckets and mAllImages,
		// and the message hands control back to the handler, which ignores what and reacts to any
		// message.
		new Thread(new Runnable() {
			public void run() {
				mBuckets = mHelper.getImagesBucketList(isRefresh);
				mAllImages = mHelper.getAllImages();
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The order matters: the all-images bucket must be at index 0 before loadData looks it
			// up by name and before setSelectedItemCount reads mBuckets.get(0).
			setAllBuckets();
			loadData(mCurrentBucketName);
			setSelectedItemCount();
			setOkBtnStatus();
		};
	};
	/** 设置确认按钮 */
	private void setOkBtnStatus() {
		if (mSelectedItemCount <= 0) {
			btnOpt.setText("完成");
			btnOpt.setEnabled(false);
			tvPreview.setText("预览");
			tvPreview.setEnabled(false);
		} else {
			// For example, two ticked out of a limit of five shows 完成(2/5) and 预览(2).
			btnOpt.setText("完成(" + mSelectedItemCount + "/" + mImageNum
					+ ")");
			btnOpt.setEnabled(true);
			tvPreview.setText("预览(" + mSelectedItemCount + ")");
			tvPreview.setEnabled(true);
		}
	}
	
	/**根据传过来的ImageNum来设置选择器的已经安排选择照片数量*/
	private void setSelectedItemCount(){
		int num = 0;
		// Counts ticked images in bucket 0 and caps the count at mImageNum; a limit of 1 with
		// three ticked gives 1.
		for (int i = 0; i < mBuckets.get(0).imageList
				.size(); i++) {
			if (num == mImageNum) {
				break;
			}
			ImgLocalItem image = mBuckets.get(0).imageList
					.get(i);
			if (image.isSelected) {
				num++;
			}
		}
		mSelectedItemCount = num;
	}
	
	/** 初始化展示文件夹 */
	private void setAllBuckets() {
		/** 所有相册 */
		ImgBucket all = new ImgBucket();
		all.bucketName = "所有相册";
		// A new bucket is built on every load. It is marked selected only while it is the current
		// folder.
		all.isSelected = mCurrentBucketName.equals("所有相册") ? true : false;
		all.imageList.addAll(mAllImages);
		all.count = mAllImages.size();
		// Put at index 0, which the 完成 button and setSelectedItemCount both rely on.
		mBuckets.add(0, all);
	}

	/** 加载数据 **/
	private void loadData(String bucketName) {
		mDatas.clear();
		mCurrentBucketName = bucketName;
		for (ImgBucket bucket : mBuckets) {
			// Matches on name and stops at the first match. When no bucket matches, mDatas stays
			// empty and setAdapter is not called.
			if (bucket.bucketName.equals(bucketName)) {
				mDatas.addAll(bucket.imageList);
				if (bucketName.equals("所有相册")) {
					mAdapter.setIsAll(true);
				} else {
					mAdapter.setIsAll(false);
				}
				// Setting the adapter again makes the grid redraw from the refilled mDatas.
				gvImages.setAdapter(mAdapter);
				return;
			}
		}
	}

	/** 拍照 */
	private void takePhoto() {
		// Below API 11 the camera opens only when FileUtil.isSdCard reports a card; newer versions
		// skip this check.
		if (Build.VERSION.SDK_INT < 11 && !FileUtil.isSdCard()) {
			Toast.makeText(ImgBucketChooseActivity.this, "SD卡不存在,无法使用该功能", Toast.LENGTH_SHORT).show();
			return;
		}
		// 跳至系统相机
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 文件
		File vFile = new File(GlobalConstants.CACHE_GOODSCACHE_IMGAGE
				+ String.valueOf(System.currentTimeMillis()) + ".png");
		// The file is named after the current millisecond time. For a new name its parent
		// directories are created, and an existing file of the same name is deleted first.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		mPath = vFile.getPath();
		// 传递路径
		Uri cameraUri = Uri.fromFile(vFile);
		// EXTRA_OUTPUT asks the camera app to write the full-size image to this file rather than
		// return a thumbnail.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
}
