/*
 * Collects a price quote for one car, which arrives as JSON, and posts it to a quote service.
 * onCreate binds the form's views, and Init wires every control. Two radio groups choose markup
 * versus discount and money versus percentage points, dialog-backed buttons fill the other fields,
 * and an image grid leads to a picker and a zoom/delete screen. The quote value is stored in
 * favorableMoney or favorableDot according to favorableType. Both submit buttons check that value
 * against the car's official price before quote_add sends the whole form. Loaded images are
 * re-encoded as JPEGs into numbered files under external storage and tracked through the
 * eight-slot imageUri and imgPath arrays.
 */
package com.solbenix.cshcar.fc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.AlertView.Style;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.GoodsImageAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.MyGridView;
import com.solbenix.cshcar.widget.imgpicker.constant.CustomConstants;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgListZoomDelActivity;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FCQuotedAddActivity extends BaseActivity {
	LinearLayout btnSubmit;
	Button btnRight;
	TextView btnleft;
	/**
	 * Car being quoted, parsed at the end of Init from the "car" intent extra; its "id" and
	 * "officialPrice" feed both the validation and the request.
	 */
	JSONObject car;
	Button btnTakeTime;
	Button btnValidityTime;
	Button btnAccessoriesMoney;
	Button btnFreightCost;
	Button btnAccessoriesDescription;
	EditText etRemark;
	Button btnFavorableValue;
	Button btnFavorableDown;
	Button btnFavorableUp;
	ImageButton file1;
	ImageButton file2;
	ImageButton file3;
	ImageButton file4;
	ImageButton file5;
	ImageButton file6;
	ImageButton file7;
	ImageButton file8;
	Button btnFavorableTypeMoney;
	Button btnFavorableTypeDot;

	RelativeLayout navBar;
	RelativeLayout rowHeader;
	RelativeLayout rowFavorableDown;
	RelativeLayout rowFavorableType;
	RelativeLayout rowFavorableValue;
	RelativeLayout rowTakeTime;
	RelativeLayout rowTakeTimeLabel;
	RelativeLayout rowValidityTime;
	RelativeLayout rowAccessories;
	RelativeLayout rowFreightCost;
	RelativeLayout rowAccessoriesMoney;
	RelativeLayout rowAccessoriesDescription;
	RelativeLayout rowRemark;
	RelativeLayout rowPictures;
	RelativeLayout rowFavorableTypeSelect;
	Activity self;
	SVProgressHUD mSVProgressHUD;
	// 车源所在地
	RelativeLayout rl_layout;
	TextView titleText;
	TextView tvdestination;
	TextView tvfavorableIsDown;
	TextView tvfavorableType;
	TextView tvofficialPrice;
	TextView tvTitle;
	RadioGroup radioGroup;
	RadioGroup radioGroup2;
	RadioButton rb_fa1;
	RadioButton rb_fa2;
	RadioButton rb_fy1;
	RadioButton rb_fy2;
	ToggleButton toggleAccessories;

	/**
	 * Choices for the take-time action sheet; quote_add strips the "天" suffix, so a chosen "7天" is
	 * sent as "7".
	 */
	String[] takeTime = new String[] { "1天", "3天", "7天", "30天" };
	/**
	 * 1 means discount and 0 means markup; the default 1 matches rb_fa2, which onCreate marks
	 * selected.
	 */
	int favorableIsDown = 1;

	/**
	 * 0 means a money amount kept in favorableMoney, 1 means percentage points kept in
	 * favorableDot; the default 0 matches rb_fy1, which onCreate marks selected.
	 */
	int favorableType = 0;
	/**
	 * Each of these keeps the last value entered for its type; switching favorableType does not
	 * clear the other one, and quote_add posts both.
	 */
	String favorableMoney = "";
	String favorableDot = "";

	final String IS_SELECT = "588bcc";
	final String NO_SELECT = "999999";

	private MyGridView gvGoodsImg;
	private GoodsImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fcquoted_add);
		SysApplication.getInstance().addActivity(this); // 在Activity中加入该语句

		self = this;
		mSVProgressHUD = this.initHUD(self);

		navBar = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		rowHeader = (RelativeLayout) findViewById(R.id.n1);
		titleText = (TextView) findViewById(R.id.tt);
		rowFavorableDown = (RelativeLayout) findViewById(R.id.n2);
		rowFavorableType = (RelativeLayout) findViewById(R.id.n3);
		rowFavorableValue = (RelativeLayout) findViewById(R.id.n4);
		tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);
		rowFavorableTypeSelect = (RelativeLayout) findViewById(R.id.n5);
		tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);
		btnFavorableValue = (Button) findViewById(R.id.etfavorableMoney);
		rowTakeTime = (RelativeLayout) findViewById(R.id.n11);
		rowTakeTimeLabel = (RelativeLayout) findViewById(R.id.n12);
		btnTakeTime = (Button) findViewById(R.id.et1);
		rowValidityTime = (RelativeLayout) findViewById(R.id.n13);
		btnValidityTime = (Button) findViewById(R.id.et2);
		rowAccessories = (RelativeLayout) findViewById(R.id.n14);
		toggleAccessories = (ToggleButton) findViewById(R.id.tbtn1);
		rowAccessoriesMoney = (RelativeLayout) findViewById(R.id.n15);
		btnAccessoriesMoney = (Button) findViewById(R.id.et3);
		rowAccessoriesDescription = (RelativeLayout) findViewById(R.id.n16);
		btnAccessoriesDescription = (Button) findViewById(R.id.et5);
		rowFreightCost = (RelativeLayout) findViewById(R.id.n17);
		btnFreightCost = (Button) findViewById(R.id.et4);
		rowRemark = (RelativeLayout) findViewById(R.id.n18);
		etRemark = (EditText) findViewById(R.id.et6);
		rowPictures = (RelativeLayout) findViewById(R.id.n19);
		// Fills the file array, which its field initializer creates before onCreate runs; the
		// index used here is the slot number that imgPath, imageUri and btnIndex refer to.
		file[0] = (ImageButton) findViewById(R.id.file1);
		file[1] = (ImageButton) findViewById(R.id.file2);
		file[2] = (ImageButton) findViewById(R.id.file3);
		file[3] = (ImageButton) findViewById(R.id.file4);
		file[4] = (ImageButton) findViewById(R.id.file5);
		file[5] = (ImageButton) findViewById(R.id.file6);
		file[6] = (ImageButton) findViewById(R.id.file7);
		file[7] = (ImageButton) findViewById(R.id.file8);
		tvofficialPrice = (TextView) findViewById(R.id.tvofficialPrice);
		btnSubmit = (LinearLayout) findViewById(R.id.btn1);
		// 车源所在地
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		tvdestination = (TextView) findViewById(R.id.tvdestination);
		// 优惠类型
		radioGroup = (RadioGroup) findViewById(R.id.rb_title);
		rb_fa1 = (RadioButton) findViewById(R.id.rb_fa1);
		rb_fa2 = (RadioButton) findViewById(R.id.rb_fa2);
		// setSelected only changes the views' selected state, not which button is checked; the
		// listeners in Init keep the two in step afterwards.
		rb_fa1.setSelected(false);
		rb_fa2.setSelected(true);
		// 优惠方式
		radioGroup2 = (RadioGroup) findViewById(R.id.rb_title2);
		rb_fy1 = (RadioButton) findViewById(R.id.rb_fy1);
		rb_fy2 = (RadioButton) findViewById(R.id.rb_fy2);
		rb_fy1.setSelected(true);
		rb_fy2.setSelected(false);

		gvGoodsImg = (MyGridView) findViewById(R.id.gvGoodsImg);
		// The adapter is built over mDatas; onNewIntent appends to that list and then refreshes
		// the grid.
		mAdapter = new GoodsImageAdapter(this, mDatas);
		gvGoodsImg.setAdapter(mAdapter);

		// Init has to run after every lookup above, because it attaches listeners to these fields
		// and fills the slot arrays.
		this.Init();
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
	 * Eight image slots shared by index: file holds the buttons, imgPath the saved file path (an
	 * empty string means the slot is empty), CUT_imgPath and imageUri the target files set up in
	 * Init.
	 */
	ImageButton[] file = new ImageButton[8];
	String[] imgPath = new String[8];
	File CUT_imgPath[] = new File[8];
	private static final int ZOOM_IMAGE_REQUST_CODE = 100;

	/**
	 * 返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*********** 拍照结果处理 ***********/
		if (resultCode == Activity.RESULT_OK) {
			// Result carrying image paths in "all_path". Each image is reduced by getSmallBitmap,
			// written at JPEG quality 100 to fileN.jpg in external storage, shown on button N and
			// recorded in imgPath[N]. A failure on one image is swallowed, and the loop moves on
			// to the next.
			if (requestCode == 200 && data != null) {
				String[] all_path = data.getStringArrayExtra("all_path");
				File f;
				Bitmap[] bitmap = null;
				// Caps the work at eight slots; for example, ten paths give length 8, so slots 0
				// to 7 are filled and the last two paths are dropped.
				int length = all_path.length;
				if (all_path.length > 8) {
					length = 8;
				}
				bitmap = new Bitmap[length];
				for (int i = 0; i < length; i++) {
					try {
						f = new File(Environment.getExternalStorageDirectory(),
								"file" + i + ".jpg");
						f.createNewFile();
						FileOutputStream fOut = new FileOutputStream(f);
						imageUri[i] = Uri.fromFile(new File(all_path[i]));
						bitmap[i] = getSmallBitmap(imageUri[i].getPath());
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100,
								fOut);
						file[i].setImageBitmap(bitmap[i]);
						this.imgPath[i] = f.getAbsolutePath();

						fOut.flush();
						fOut.close();
					} catch (Exception e) {
					}
				}
			}
			// Camera result for the current slot: the photo at imageUri[btnIndex] is passed to
			// cropImageUri with 2, the request code the next branch handles.
			if (requestCode == 1) {
				this.cropImageUri(imageUri[btnIndex], 0, 0, 2);
			}
			// Decodes the image at imageUri[btnIndex] onto that slot's button and records its
			// path, so that logc offers deletion for the slot the next time.
			if (requestCode == 2) {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageUri[btnIndex]));
					file[btnIndex].setImageBitmap(bitmap);
					this.imgPath[btnIndex] = imageUri[btnIndex].getPath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			// The zoom/delete screen returns the indexes of removed images, and the adapter drops
			// those items from the grid.
			if (requestCode == ZOOM_IMAGE_REQUST_CODE && data != null) {
				List<Integer> deletedImageIndexs = (List<Integer>) data.getSerializableExtra("delete_id_list_int");
				if (deletedImageIndexs != null && deletedImageIndexs.size() > 0) {
					mAdapter.deleteItemByGoodsIndexList(deletedImageIndexs);
				}
			}
		}

	}
	
	/**
	 * The image picker is started with startActivity and this class's name, and its selection
	 * comes back here as "extra_image_list" on a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {		
			List<ImgLocalItem> chooseImageList = (List<ImgLocalItem>) intent.getSerializableExtra("extra_image_list");
			if (chooseImageList != null && chooseImageList.size() > 0) {
				for (ImgLocalItem imageItem : chooseImageList) {
					ImgMixItem mixItem = new ImgMixItem();
					mixItem.setImageUrl(imageItem.getSourcePath());
					mixItem.setIsLocalImage(0);
					// imageIndex is the item's position in mDatas when it is added; with two
					// images already present, the new ones get 2, 3 and so on.
					mixItem.setImageIndex(mDatas.size());
					mDatas.add(mixItem);
				}
				gvGoodsImg.setAdapter(mAdapter);
				
				// Re-encodes every image in mDatas by list position into fileN.jpg, not only the
				// new ones; imageUri and imgPath have eight slots, and any item that fails is
				// caught and skipped.
				File f;
				Bitmap[] bitmap = null;
				bitmap = new Bitmap[mDatas.size()];
				for (int i = 0; i < mDatas.size(); i++) {
					try {
						f = new File(Environment.getExternalStorageDirectory(),
								"file" + i + ".jpg");
						f.createNewFile();
						FileOutputStream fOut = new FileOutputStream(f);
						imageUri[i] = Uri.fromFile(new File(mDatas.get(i).imageUrl));
						bitmap[i] = getSmallBitmap(imageUri[i].getPath());
						bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						this.imgPath[i] = f.getAbsolutePath();

						fOut.flush();
						fOut.close();
					} catch (Exception e) {
					}
				}
				
				// Makes sure some item is selected by selecting the first one when none is. mDatas
				// cannot be empty here, because at least one image was just appended.
				boolean isChoose = false;
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).isSelected()) {
						isChoose = true;
						break;
					}
				}
				if (!isChoose) {
					mDatas.get(0).setSelected(true);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void Init() {

		// Points each slot at fileN.jpg in external storage and marks it empty with "", the value
		// that logc tests.
		for (int i = 0; i < imageUri.length; i++) {
			CUT_imgPath[i] = new File(Environment.getExternalStorageDirectory(),
					"file" + i + ".jpg");
			imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
			this.imgPath[i] = new String();
		}

		// rb_fa1 sets markup (0) and rb_fa2 sets discount (1); change then relabels the value row.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_fa1:
					rb_fa1.setSelected(true);
					rb_fa2.setSelected(false);
					favorableIsDown = 0;
					change();
					break;
				case R.id.rb_fa2:
					rb_fa1.setSelected(false);
					rb_fa2.setSelected(true);
					favorableIsDown = 1;
					change();
					break;
				default:
					break;
				}
			}
		});

		// rb_fy1 selects a money amount (0) and rb_fy2 selects percentage points (1); the value
		// button keeps its text, and only its hint and the labels change.
		radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_fy1:
					rb_fy1.setSelected(true);
					rb_fy2.setSelected(false);
					favorableType = 0;
					change();
					break;
				case R.id.rb_fy2:
					rb_fy1.setSelected(false);
					rb_fy2.setSelected(true);
					favorableType = 1;
					change();
					break;
				default:
					break;
				}
			}
		});
		
		mAdapter.setOnItemOptListener(new GoodsImageAdapter.OnItemOptListener() {
			
			
			@Override
			public void onItemClick(int position) {
				hideInputMode();
				// A position equal to the image count, one past the last image, opens the picker
				// limited to the remaining capacity. Any other position opens the zoom/delete
				// viewer for the whole list at that position.
				if (position == mDatas.size()) {
					Intent intent = new Intent(FCQuotedAddActivity.this, ImgBucketChooseActivity.class);
					intent.putExtra("extra_image_num_int", getAvailableSize());
					intent.putExtra("extra_pre_class_string", FCQuotedAddActivity.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(FCQuotedAddActivity.this, ImgListZoomDelActivity.class);
					intent.putExtra("extra_image_list", (Serializable) mDatas);
					intent.putExtra("extra_img_position_int", position);
					startActivityForResult(intent, ZOOM_IMAGE_REQUST_CODE);
				}
			}
		});

		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		// Guards run in order: authorization, auth status, a fast double-click check, then field
		// validation, and only then quote_add.
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any exception, such as a missing officialPrice or a null car, is caught below
				// and ignored, so the tap does nothing and shows no message.
				try {
					if (checkAuthorize(self)) {
						if (checkAuthStatus(self)) {
							if (!Utils.isFastDoubleClick()) {
								// Money mode needs a destination and an amount, and a discount may
								// be at most half the official price. Example: an official price
								// of 200000 with 120000 gives 0.6 and is rejected, while 100000
								// gives exactly 0.5 and passes. Only this branch asks for a
								// destination.
								if (FCQuotedAddActivity.this.favorableType == 0) {
									if ("".equals(tvdestination.getText()
											.toString())) {
										mSVProgressHUD
												.showErrorWithStatus("请先选择车源所在地");
										return;
									}
									if ("".equals(favorableMoney)) {
										mSVProgressHUD
												.showErrorWithStatus("请先填写金额");
										return;
									}
									if (favorableIsDown == 1) {
										double m1 = Double
												.valueOf(favorableMoney);
										double m2 = car.getDouble("officialPrice");
										if ((m1 / m2) > 0.5) {
											mSVProgressHUD
													.showErrorWithStatus("优惠金额不能超过指导价的50％");
											return;
										}
									}
								} else {
									// Points mode needs a value, and a discount above 50 points is
									// rejected; exactly 50 passes. Markups have no upper limit in
									// either mode.
									if ("".equals(favorableDot)) {
										mSVProgressHUD
												.showErrorWithStatus("请先填写点数");
										return;
									}
									if (favorableIsDown == 1) {
										if (Double.valueOf(favorableDot) > 50) {
											mSVProgressHUD
													.showErrorWithStatus("优惠点数不能超过50％");
											return;
										}
									}
								}
								quote_add();
							}
						}
					}
				} catch (Exception ex) {

				}
			}
		});
		// Province and city picker: option2 indexes the city list of the chosen province, and the
		// text is set to the province and city separated by a space.
		rl_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 条件选择器
				final OptionsPickerView pvOptions = new OptionsPickerView(
						self);
				pvOptions.setPicker(AreaManager.getProvince(),
						AreaManager.getCity(), true);
				pvOptions.setTitle("选择车源所在地");
				pvOptions.setCyclic(false, false, false);
				// 监听确定选择按钮
				pvOptions
						.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1,
									int option2, int options3) {
								// 返回的分别是三个级别的选中位置
								String tx = AreaManager.getProvince().get(
										options1)
										+ " "
										+ AreaManager.getCity().get(options1)
												.get(option2);
								tvdestination.setText(tx);
							}
						});
				pvOptions.show();
			}
		});

		// Runs the same validation as btnRight, but without the double-click guard, then submits.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					if (checkAuthorize(self)) {
						if (checkAuthStatus(self)) {
							if (FCQuotedAddActivity.this.favorableType == 0) {
								if ("".equals(tvdestination.getText()
										.toString())) {
									mSVProgressHUD
											.showErrorWithStatus("请先选择车源所在地");
									return;
								}
								if ("".equals(favorableMoney)) {
									mSVProgressHUD.showErrorWithStatus("请先填写金额");
									return;
								}
								if (favorableIsDown == 1) {
									double m1 = Double.valueOf(favorableMoney);
									double m2 = car
											.getDouble("officialPrice");
									if ((m1 / m2) > 0.5) {
										mSVProgressHUD
												.showErrorWithStatus("优惠金额不能超过指导价的50％");
										return;
									}
								}
							} else {
								if ("".equals(favorableDot)) {
									mSVProgressHUD
											.showErrorWithStatus("请先填写点数");
									return;
								}
								if (favorableIsDown == 1) {
									if (Double.valueOf(favorableDot) > 50) {
										mSVProgressHUD
												.showErrorWithStatus("优惠点数不能超过50％");
										return;
									}
								}
							}
							quote_add();
						}
					}
				} catch (Exception ex) {

				}

			}
		});

		// Opens an entry dialog for whichever favorableType is current, allowing whole numbers for
		// money and decimals for points. Position 0 is the submit button, and closekb runs on
		// every callback.
		btnFavorableValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);
				String title = "请输入价格（元）";
				if (favorableType == 0) {
					etText.setInputType(InputType.TYPE_CLASS_NUMBER);
					etText.setText(favorableMoney);
				} else {
					title = "请输入点数（%）";
					etText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					etText.setText(favorableDot);
				}
				AlertView alert = new AlertView("提示", title, "取消", null,
						new String[] { "提交" }, self, Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									btnFavorableValue.setText(etText.getText());
									if (favorableType == 0) {
										favorableMoney = etText.getText()
												.toString();
									} else {
										favorableDot = etText.getText()
												.toString();
									}
								}
								closekb(etText);
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		// Position -1 is skipped, so only a listed entry updates the button text.
		btnTakeTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertView alert = new AlertView("提示", "请输入商家性质", "取消", null,
						takeTime, self, Style.ActionSheet,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									btnTakeTime.setText(takeTime[position]);
								}
							}
						});
				alert.show();
			}
		});

		// Validity in hours, digits only; the dialog opens with the button's current text and
		// saves the new text only on submit.
		btnValidityTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				etText.setText(btnValidityTime.getText().toString());
				AlertView alert = new AlertView("提示", "请输入有效时间（小时）", "取消",
						null, new String[] { "提交" }, self, Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									btnValidityTime.setText(etText.getText());
								}
								closekb(etText);
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		// Same dialog pattern for the accessories amount, digits only, saved to the button text on
		// submit.
		btnAccessoriesMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				etText.setText(btnAccessoriesMoney.getText().toString());
				AlertView alert = new AlertView("提示", "请输入加配金额（元）", "取消", null,
						new String[] { "提交" }, self, Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									btnAccessoriesMoney.setText(etText.getText());
								}
								closekb(etText);
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		// Same dialog pattern for the freight estimate, digits only, saved to the button text on
		// submit.
		btnFreightCost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewGroup extView = (ViewGroup) LayoutInflater.from(self)
						.inflate(R.layout.alertext_form, null);
				final EditText etText = (EditText) extView
						.findViewById(R.id.etText);
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
				etText.setText(btnFreightCost.getText().toString());
				AlertView alert = new AlertView("提示", "请输入运费估算（元）", "取消", null,
						new String[] { "提交" }, self, Style.Alert,
						new OnItemClickListener() {
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									btnFreightCost.setText(etText.getText());
								}
								closekb(etText);
							}
						});
				alert.setMarginBottom(130);
				alert.addExtView(extView);
				alert.show();
			}
		});

		// Same dialog pattern for the accessories description, with free text because no input
		// type is set.
		btnAccessoriesDescription
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ViewGroup extView = (ViewGroup) LayoutInflater
								.from(self).inflate(R.layout.alertext_form,
										null);
						final EditText etText = (EditText) extView
								.findViewById(R.id.etText);
						etText.setText(btnAccessoriesDescription.getText().toString());
						AlertView alert = new AlertView("提示", "请输入加配描述",
								"取消", null, new String[] { "提交" }, self,
								Style.Alert, new OnItemClickListener() {
									public void onItemClick(Object o,
											int position) {
										if (position == 0) {
											btnAccessoriesDescription
													.setText(etText.getText());
										}
										closekb(etText);
									}
								});
						alert.setMarginBottom(130);
						alert.addExtView(extView);
						alert.show();
					}
				});

		// Parsed after the listeners are attached. If this fails, car stays null and the exception
		// is only printed, so validation and quote_add later throw inside the click handlers' try
		// blocks.
		try {
			car = new JSONObject(this.getIntent().getStringExtra("car"));
			tvofficialPrice.setText(String.format("¥%s 元",
					car.getString("officialPrice")));
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * One Uri per image slot, set in Init and overwritten whenever images are loaded.
	 */
	Uri imageUri[] = new Uri[8];
	/**
	 * Slot that the camera, crop, take and delete flows act on; it starts at slot 1.
	 */
	int btnIndex = 1;

	/**
	 * Offers to add an image when the current slot's path is empty, and to delete the image
	 * otherwise.
	 */
	public void logc() {
		if ("".equals(this.imgPath[btnIndex])) {
			tackPic();
		} else {
			delPic();
		}
	}

	/**
	 * Position 0 captures a photo into the slot's Uri with request code 1, which onActivityResult
	 * handles; position 1 opens image selection.
	 */
	public void tackPic() {

		AlertView alert = new AlertView("上传图片", null, "取消", null, new String[] {
				"拍照", "从相册中选择" }, self, AlertView.Style.ActionSheet,
				new OnItemClickListener() {
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								TakeImage(imageUri[btnIndex], 1);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						if (position == 1) {
							try {
								SelectImage(self);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
		alert.show();
	}

	/**
	 * Deleting resets the path to "" and removes the button's bitmap, so logc offers to add an
	 * image again.
	 */
	public void delPic() {
		AlertView alert = new AlertView("删除图片", null, "取消", null,
				new String[] { "删除" }, self, AlertView.Style.ActionSheet,
				new OnItemClickListener() {
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								FCQuotedAddActivity.this.imgPath[btnIndex] = "";
								FCQuotedAddActivity.this.file[btnIndex].setImageBitmap(null);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
		alert.show();
	}

	/**
	 * Chooses one of four label sets from favorableIsDown and favorableType (markup or discount,
	 * each with money or points); only text and hints change, never the stored values.
	 */
	public void change() {
		if (favorableIsDown == 0) {
			if (favorableType == 0) {
				tvfavorableIsDown.setText("加价");
				tvfavorableType.setText("加价价格");
				btnFavorableValue.setHint("请输入价格（元）");
			} else {
				tvfavorableIsDown.setText("加价");
				tvfavorableType.setText("加价点数");
				btnFavorableValue.setHint("请输入点数（%）");
			}
		} else {
			if (favorableType == 0) {
				tvfavorableIsDown.setText("优惠");
				tvfavorableType.setText("优惠价格");
				btnFavorableValue.setHint("请输入价格（元）");
			} else {
				tvfavorableIsDown.setText("优惠");
				tvfavorableType.setText("优惠点数");
				btnFavorableValue.setHint("请输入点数（%）");
			}
		}
	}

	/**
	 * mcode is the MD5 of "userid=…&id=…&token=…" built from the user and the car, and the token
	 * itself is not among the posted fields. A missing key in g_user or car throws before the HUD
	 * is shown.
	 */
	public void quote_add() throws Exception {
		String apiname = "csi/find/postPrice2.shtml";
		String version = AppUtils.getVersionName(self);
		String ms = "userid=" + g_user.getString("userID") + "&id="
		 + car.getString("id") + "&token=" + g_user.getString("token");
		String md5Code = MD5.getMD5(ms);
		String baseUrl, fullUrl;
		baseUrl = "https://if.quote-service.example:7777/";
		fullUrl = baseUrl + apiname;
		mSVProgressHUD.show();
		// Arguments are the fixNoHttpResponseException flag turned off, HTTP port 80 and HTTPS
		// port 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);// http, https
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("id"));
		params.put("favorableIsDown", favorableIsDown);
		params.put("favorableType", favorableType);
		params.put("favorableMoney", favorableMoney);
		params.put("favorableDot", favorableDot);
		// If no take time was chosen, the button's current text is sent after the same "天"
		// removal.
		params.put("takeTime", btnTakeTime.getText().toString().replace("天", ""));
		params.put("validityTime", btnValidityTime.getText().toString().trim());
		// The accessories flag is sent as "1" or "0", and the amount and description are sent
		// whatever the flag is.
		params.put("haveAccessories", toggleAccessories.isOn() == true ? "1" : "0");
		params.put("accessoriesMoney", btnAccessoriesMoney.getText().toString().trim());
		params.put("accessoriesDescrption", btnAccessoriesDescription.getText().toString().trim());
		params.put("quoteFreightCost", btnFreightCost.getText().toString().trim());
		params.put("remark", etRemark.getText().toString().trim());
		params.put("version", version);
		// add appends a value to the key instead of replacing it; mcode is added only once here.
		params.add("mcode", md5Code);
		params.put("destination", tvdestination.getText().toString().trim());
		client.post(fullUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onRetry(int retryNo) {
				// called when request is retried
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// called when response HTTP status is "200 OK"
				try {
					// The response body is JSON, with "c" as the status code string and "d" as the
					// message to show.
					String str = new String(response);
					JSONObject res;
					res = new JSONObject(str);
					String c = res.getString("c");
					// On "1" the success message shows, and one second later detail_is_refresh is
					// set to true in SpConfig and the activity closes.
					if ("1".equals(c)) {
						final String d = res.get("d").toString();
						mSVProgressHUD.showSuccessWithStatus(d);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// 设置需要刷新
								SpConfig.getInstance().putBool("detail_is_refresh", true);
								self.finish();
							}
						}, 1000);
					} else {
						String d = res.get("d").toString();
						// "401" ends the session: the login screen opens, the User.Config file is
						// deleted, g_user is cleared and ActivityManager.popAll runs. Any other
						// code only shows its message.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self,
									LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d,
									SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// A body that is not JSON, or that lacks "c" or "d", dismisses the HUD without
					// a message.
					mSVProgressHUD.dismiss();
				}

			}

			// Network errors and non-2xx responses only dismiss the HUD, which leaves the form
			// open for another try.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// called when the request fails
				mSVProgressHUD.dismiss();
			}
		});
	}
	// gridview
	private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();
	
	/**
	 * Remaining picker capacity, clamped so it is never negative. For example, if the maximum were
	 * 9, three images would leave 6 and ten images would leave 0.
	 */
	@SuppressLint("HandlerLeak")
	private int getAvailableSize() {
		int availSize = CustomConstants.EXTRA_IMAGE_MAX_NUM_INT - mDatas.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

}
