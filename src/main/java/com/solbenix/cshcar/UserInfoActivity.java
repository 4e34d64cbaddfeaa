/*
 * Lets the user fill in or edit their personal and business profile and submit it to the server.
 * Init wires the form controls and then calls getUserInfo, whose response goes to showUserInfo to
 * fill the fields, lock them when authStatus is "1", and record the server head image URL in
 * urlImg. The head image comes from the camera (request 1, then cropped under request 2) or the
 * gallery (request 200), all through the shared imageUri file, and main brands come back from
 * MainBrandsSelectActivity under request 9. On submit the fields are validated, a new head image
 * is uploaded first with uo1 as the callback, and updateUserinfo posts the form. A successful post
 * then sends message 2 to handler, which either prompts for real-name verification or closes the
 * screen.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.bean.CarSelectBean;
import com.solbenix.cshcar.carchoose.MainBrandsSelectActivity;
import com.solbenix.cshcar.upload.FileUpload;
import com.solbenix.cshcar.upload.UploadObserve;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.utils.common.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息
 *
 */
public class UserInfoActivity extends BaseActivity {

    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;
    TextView line41;
    View line42;
    RelativeLayout rlitem1, rlitem2, rlitem3, rlitem4, rlitem5, rlitem6,
            rlitem7, rlitem8, item8, rlitem9, rlitem10, rlitem11, rlitem12;
    RectangleView userHead;
    View line43;
    EditText tvuserName;
    EditText tv_position;
    EditText tvofficePhone;
    EditText tvcontactPhone;
    EditText tvbusinessName;
    EditText tvaddress;
    EditText tvweixin;
    TextView tvbusinessNature;
    TextView tvmainBrand;
    TextView tvqq;
    TextView tvarea;

    RelativeLayout item1;
    /**
     * Submit button; showUserInfo keeps it enabled but replaces its click listener when the
     * account's authStatus is "1".
     */
    Button item12;

    int maxImage = 1;
    /**
     * Local path of a head image picked or cropped in this session; it stays empty until one of
     * those results arrives, and a non-empty value makes submit upload the file.
     */
    String imgPath = "";
    /**
     * Head image URL received from the server in showUserInfo; submit needs either this or imgPath
     * to be non-empty, and with a URL but no new image the upload is skipped.
     */
    String urlImg = "";

    // 拍照
    File CUT_imgPath = null;
    /**
     * One fixed file Uri shared by camera capture, gallery selection and crop; every one of those
     * results is read back from this same file, so a later pick replaces an earlier one.
     */
    Uri imageUri;
    Activity self;

    /**
     * Created by checkUserUpdate and cancelled from inside its own task.
     */
    Timer timer = null;

    SVProgressHUD mSVProgressHUD;
    /**
     * Action sheet choices for business nature; the position the sheet returns indexes straight
     * into this array.
     */
    String[] businessNature = {"4S店", "直营商家", "综合商家", "资源商家", "厂家"};

    /**
     * Read from the launching intent; it decides where the back button goes and whether userID,
     * token and phone are taken from intent extras.
     */
    boolean isEdit = false;

    JSONObject user_data = new JSONObject();
    String userID = "";

    /**
     * Brands handed to and returned from MainBrandsSelectActivity; it is replaced wholesale by
     * each request 9 result.
     */
    private List<CarSelectBean> selectGoodsInfo = new ArrayList<CarSelectBean>();

    /**
     * The area parts are kept apart from tvarea because updateUserinfo posts province, city and
     * area as separate parameters; they are set by the area picker or by showUserInfo.
     */
    private String province;
    private String city;
    private String areas;

    /**
     * Built anew on each click of the area row, so it never holds a picker from an earlier click.
     */
    OptionsPickerView pvOptions;

    /**
     * Binds every view before calling Init, because Init attaches listeners to these fields and
     * would hit null references if it ran first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        // 添加Activity到堆栈
        SysApplication.getInstance().addActivity(this);
        self = this;
        // The progress/status HUD shared by validation errors, the upload and both network calls.
        mSVProgressHUD = initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        line41 = (TextView) findViewById(R.id.line41);
        line42 = findViewById(R.id.line42);
        rlitem1 = (RelativeLayout) findViewById(R.id.rlitem1);
        userHead = (RectangleView) findViewById(R.id.userHead);
        // item1 is bound to the same layout id as rlitem1, and item1 is the view that gets the
        // head image listener and is disabled in showUserInfo.
        item1 = (RelativeLayout) findViewById(R.id.rlitem1);
        line43 = findViewById(R.id.line43);
        rlitem2 = (RelativeLayout) findViewById(R.id.rlitem2);
        tvuserName = (EditText) findViewById(R.id.tvuserName);
        tv_position = (EditText) findViewById(R.id.tv_position);
        rlitem3 = (RelativeLayout) findViewById(R.id.rlitem3);
        tvcontactPhone = (EditText) findViewById(R.id.tvcontactPhone);
        rlitem4 = (RelativeLayout) findViewById(R.id.rlitem4);
        tvofficePhone = (EditText) findViewById(R.id.tvofficePhone);
        rlitem5 = (RelativeLayout) findViewById(R.id.rlitem5);
        tvbusinessName = (EditText) findViewById(R.id.tvbusinessName);
        rlitem6 = (RelativeLayout) findViewById(R.id.rlitem6);
        tvbusinessNature = (TextView) findViewById(R.id.tvbusinessNature);
        rlitem7 = (RelativeLayout) findViewById(R.id.rlitem7);
        tvmainBrand = (TextView) findViewById(R.id.tvmainBrand);
        tvarea = (TextView) findViewById(R.id.tvarea);
        // The area row with id rlitem8 is held in item8, which carries the picker listener.
        item8 = (RelativeLayout) findViewById(R.id.rlitem8);
        rlitem9 = (RelativeLayout) findViewById(R.id.rlitem9);
        tvaddress = (EditText) findViewById(R.id.tvaddress);
        rlitem10 = (RelativeLayout) findViewById(R.id.rlitem10);
        tvweixin = (EditText) findViewById(R.id.tvweixin);
        rlitem11 = (RelativeLayout) findViewById(R.id.rlitem11);
        tvqq = (TextView) findViewById(R.id.tvqq);
        rlitem12 = (RelativeLayout) findViewById(R.id.rlitem12);
        item12 = (Button) findViewById(R.id.item12);
        Init();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9) {
            try {
                selectGoodsInfo.clear();
                // Takes the list serialized under "result"; if data or its extras are missing, the
                // catch below swallows the exception and tvmainBrand keeps its old text.
                selectGoodsInfo = (List<CarSelectBean>) data.getExtras().getSerializable("result");
                StringBuffer sb = new StringBuffer();
                // Joins the names of selected beans only, with a comma before every name after the
                // first; for beans A selected, B not, C selected the text becomes "A,C".
                for (int i = 0; i < selectGoodsInfo.size(); i++) {
                    if (selectGoodsInfo.get(i).isSelected()) {
                        if (sb.length() > 0)//实现项目间加“，”的方法
                            sb.append(",");
                        sb.append(selectGoodsInfo.get(i).getBardName());
                    }

                }

                tvmainBrand.setText(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // 相册
        if (requestCode == 200 && data != null) {

            Bitmap bitmap;
            try {
                // Decodes the file behind imageUri, the same Uri handed to SelectImage, instead of
                // any Uri carried in data.
                bitmap = BitmapFactory
                        .decodeStream(getContentResolver()
                                .openInputStream(imageUri));
                userHead.setImageBitmap(bitmap);
                // A non-empty imgPath marks a new local head image, so the next submit uploads it
                // instead of reusing urlImg.
                imgPath = imageUri.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        // 拍照
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // The camera result is not shown directly; it is cropped to 600 by 600 under request
            // code 2, and the preview is set when that result returns.
            cropImageUri(imageUri, 600, 600, 2);

        }

        // 裁剪后的头像
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Bitmap bitmap;
            try {
                // The cropped image is read back from the same imageUri file the crop was given.
                bitmap = BitmapFactory
                        .decodeStream(getContentResolver()
                                .openInputStream(imageUri));
                userHead.setImageBitmap(bitmap);
                imgPath = imageUri.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls every second, starting one second after the call, for the g_user_updated flag.
     */
    public void checkUserUpdate() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (g_user_updated == true) {
                    // Clearing the flag before sending makes one update produce one message, and
                    // cancelling the timer inside run stops further ticks.
                    g_user_updated = false;
                    handler.sendMessage(handler.obtainMessage(1));
                    timer.cancel();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Sets up the photo file, reads isEdit, attaches every listener and finally loads the current
     * profile from the server.
     */
    public void Init() {

        // The photo file sits at the root of external storage under a fixed name, so each capture
        // or pick overwrites the previous one.
        CUT_imgPath = new File(Environment.getExternalStorageDirectory(),
                "file1.jpg");
        imageUri = Uri.fromFile(CUT_imgPath);

        isEdit = getIntent().getBooleanExtra("isEdit", false);

        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode the back button opens MainActivity before popping this activity
                // through ActivityManager; otherwise it only finishes.
                if (isEdit) {
                    Intent intent = new Intent();
                    intent.setClass(self, MainActivity.class);
                    startActivity(intent);
                    ActivityManager.pop(self);
                } else {
                    self.finish();
                }


                self.finish();
            }
        });


        // Head image action sheet: position 0 takes a photo under request code 1, and position 1
        // picks from the gallery at 600 by 600 under request code 200.
        item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertView("上传头像", null, "取消", null, new String[]{
                        "拍照", "从相册中选择"}, self,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                                TakeImage(imageUri, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if (position == 1) {
                            try {
                                SelectImage(imageUri, 600, 600, 200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).show();

            }
        });


        // 商家性质
        rlitem6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sheet is built from businessNature, so the item order here matches the array
                // indices used below.
                AlertView alert = new AlertView("", "商家性质", "取消", null,
                        businessNature, self, AlertView.Style.ActionSheet,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // A position of -1 is skipped so the array is never indexed with
                                // it.
                                if (position != -1) {
                                    tvbusinessNature.setText(businessNature[position]);
                                }

                            }
                        });
                alert.show();
            }
        });

        // 所在地区
        item8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three picker levels are nested lists from AreaManager: options1 picks the
                // province, option2 the city within it, and options3 the area within that city.
                pvOptions = new OptionsPickerView(self);
                pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), AreaManager.getArea(), true);
                pvOptions.setTitle("选择城市");
                pvOptions.setCyclic(false, false, false);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // For options1 = 2, option2 = 0, options3 = 5 the text is province[2],
                        // city[2][0] and area[2][0][5] joined by single spaces.
                        String area = AreaManager.getProvince().get(options1) + " " +
                                AreaManager.getCity().get(options1).get(option2) + " " +
                                AreaManager.getArea().get(options1).get(option2).get(options3);
                        province = AreaManager.getProvince().get(options1);
                        city = AreaManager.getCity().get(options1).get(option2);
                        areas = AreaManager.getArea().get(options1).get(option2).get(options3);
                        tvarea.setText(area);

                    }
                });
                pvOptions.show();
            }
        });


        //主营品牌
        tvmainBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the list through a HashSet drops duplicates as CarSelectBean's equals
                // and hashCode define them, and the resulting order follows the set, not the list.
                Set<CarSelectBean> ts = new HashSet<CarSelectBean>();
                ts.addAll(selectGoodsInfo);
                ArrayList<CarSelectBean> infoList = new ArrayList<CarSelectBean>();
                Iterator<CarSelectBean> it = ts.iterator();

                while (it.hasNext()) {
                    CarSelectBean info = it.next();

                    infoList.add(info);
                }

                // Request code 9 ties the returned brand list to the first branch of
                // onActivityResult; the class name extra tells the target which screen opened it.
                Intent intent = new Intent(self, MainBrandsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Model", infoList);
                intent.putExtra("extra_pre_class_string", UserInfoActivity.class.getName());
                startActivityForResult(intent, 9);
            }
        });


        // 提交信息
        item12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Validation runs in a fixed order: head image, name, contact phone present,
                    // contact phone format via StringUtil.isMobiles, position, business name,
                    // business nature, main brand, area, street address. The first failure shows
                    // its message and returns, and office phone, WeChat and QQ are not checked.
                    if ("".equals(imgPath) && "".equals(urlImg)) {
                        mSVProgressHUD.showErrorWithStatus("请选择头像", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }
                    if ("".equals(tvuserName.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写姓名", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }
                    if ("".equals(tvcontactPhone.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写联系电话", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }
                    if (!StringUtil.isMobiles(tvcontactPhone.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写正确的联系电话", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }

                    if ("".equals(tv_position.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写职位", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }

                    if ("".equals(tvbusinessName.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写商家名称", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }

                    if ("".equals(tvbusinessNature.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请选择商家性质", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }
                    if ("".equals(tvmainBrand.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写主营品牌", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }
                    if ("".equals(tvarea.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请选择所在地区", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }
                    if ("".equals(tvaddress.getText().toString().trim())) {
                        mSVProgressHUD.showErrorWithStatus("请填写街道地址", SVProgressHUD.SVProgressHUDMaskType.Clear);
                        return;
                    }

                    // With a server head URL and no new local image the form is posted at once
                    // with an empty headguid; otherwise the local file is uploaded and uo1 posts
                    // the form when the upload answers.
                    if (!StringUtil.empty(urlImg) && imgPath.equals("")) {
                        updateUserinfo("");
                    } else {
                        try {
                            List<String> files = new ArrayList<String>();
                            files.add(imgPath);

                            FileUpload fileUpload = new FileUpload(getApplicationContext());
                            // Uploads a one-element list holding imgPath, using g_user for the
                            // account, and reports back through uo1.
                            fileUpload.uploadFilebycar(g_user, files, uo1);

                            // The HUD is shown after the upload starts; uo1 dismisses it when the
                            // upload answers.
                            mSVProgressHUD.showWithStatus("正在上传");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // In edit mode the phone field and g_user's userID and token come from intent extras, and
        // getUserInfo then reads them from g_user.
        if (isEdit) {
            tvcontactPhone.setText(getIntent().getStringExtra("UserRegPhone"));
            try {
                g_user.put("userID", getIntent().getStringExtra("userID"));
                g_user.put("token", getIntent().getStringExtra("token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // When StringUtil.jsonObject(g_user) returns true, g_user is rebuilt from the
            // "json_user" string in SpConfig before the profile request.
            if (StringUtil.jsonObject(g_user)) {
                g_user = new JSONObject(SpConfig.getInstance().getString("json_user"));
            }
            // Any exception from building the request, such as a missing userID or token key, is
            // caught here and no request is sent.
            getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    try {
                        // authStatus "0" shows a prompt whose only button opens verification; any
                        // other value just closes the screen. A missing key throws, and the catch
                        // leaves the screen open.
                        if ("0".equals(g_user.getString("authStatus"))) {
                            AlertView alert = new AlertView("提示", "你的账号还没有实名验证，实名验证后才能发布寻车", "取消", null, new String[]{"去验证"}, self,
                                    AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        // g_user is refreshed from SpConfig under the same
                                        // condition as in Init before the verification screen
                                        // opens in edit mode.
                                        if (StringUtil.jsonObject(g_user)) {
                                            try {
                                                JSONObject ujo = new JSONObject(SpConfig.getInstance().getString("json_user"));
                                                g_user = ujo;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Intent intent = new Intent(self, VerifiedActivityNew.class);
                                        intent.putExtra("isEdit", true);
                                        startActivity(intent);
                                        self.finish();
                                    } else {
                                        // Cancelling the verification prompt also closes this
                                        // screen.
                                        self.finish();
                                    }
                                }
                            });
                            alert.show();
                        } else {
                            self.finish();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    // 头像上传完成后的回调，成功后提交用户信息
    UploadObserve uo1 = new UploadObserve() {
        @Override
        public void handleEvent(String returnstr, int type) {
            mSVProgressHUD.dismiss();
            try {
                String result = new JSONObject(returnstr).getString("result");
                if (!result.equals("0")) {
                    updateUserinfo(result);
                } else {
                    mSVProgressHUD.showErrorWithStatus("修改失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Holds the last profile object received in getUserInfo's success branch.
     */
    JSONObject data;

    /**
     * Fills the form from the server profile, but only when checkStatus is present and non-empty;
     * a missing key leaves result empty and the method returns before touching any view.
     */
    public void showUserInfo(JSONObject user_info) {
        String result = "";
        try {
            result = user_info.getString("checkStatus").toString();
        } catch (Exception e1) {
        }
        if (StringUtil.empty(result)) {
            return;
        }

        try {
            //子账号身份认证通过 状态为0 还可以继续编辑
            if ("1".equals(user_info.getString("authStatus"))) {
                tvuserName.setFocusable(false);
                tvuserName.setEnabled(false);
                tv_position.setFocusable(false);
                tv_position.setEnabled(false);
                tvcontactPhone.setFocusable(false);
                tvcontactPhone.setEnabled(false);
                tvofficePhone.setFocusable(false);
                tvofficePhone.setEnabled(false);
                tvweixin.setFocusable(false);
                tvweixin.setEnabled(false);
                tvbusinessName.setFocusable(false);
                tvbusinessName.setEnabled(false);
                tvbusinessNature.setFocusable(false);
                tvbusinessNature.setEnabled(false);


                tvmainBrand.setFocusable(false);
                tvmainBrand.setEnabled(false);
                // This province-only text is overwritten further down by the combined province,
                // city and area text.
                tvarea.setText(user_info.getString("province"));
                tvaddress.setFocusable(false);
                tvaddress.setEnabled(false);
                rlitem6.setEnabled(false);
                item1.setFocusable(false);
                item1.setEnabled(false);
                item8.setEnabled(false);
                item12.setEnabled(true);
                item12.setText("如需修改个人信息请与客服联系");
                item12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MakeCall("4000000000");
                    }
                });
            }


            // This local imageUri hides the field of the same name, so the camera file Uri stays
            // unchanged.
            String imageUri = "";

            if (!user_info.isNull("userHeadUrl"))
                imageUri = user_info.getString("userHeadUrl");
            // The image loader is called with an empty string when the profile has no head URL.
            ImageLoader.getInstance().displayImage(imageUri, userHead, ImageLoderLogic.head_options);
            if (!user_info.isNull("userName"))
                tvuserName.setText(user_info.getString("userName"));
            if (!user_info.isNull("position"))
                tv_position.setText(user_info.getString("position"));
            if (!user_info.isNull("contactPhone"))
                tvcontactPhone.setText(user_info.getString("contactPhone"));
            if (!user_info.isNull("officePhone"))
                tvofficePhone.setText(user_info.getString("officePhone"));
            if (!user_info.isNull("businessName"))
                tvbusinessName.setText(user_info.getString("businessName"));
            if (!user_info.isNull("businessNature"))
                tvbusinessNature.setText(user_info.getString("businessNature"));
            if (!user_info.isNull("mainBrand"))
                tvmainBrand.setText(user_info.getString("mainBrand"));
            if (!user_info.isNull("qq"))
                tvqq.setText(user_info.getString("qq"));
            if (!user_info.isNull("weixin"))
                tvweixin.setText(user_info.getString("weixin"));
            if (!user_info.isNull("address"))
                tvaddress.setText(user_info.getString("address"));

            // JSONObject.get throws for an absent key, which jumps to the catch and leaves tvarea
            // and urlImg unchanged; a key present with a JSON null value becomes an empty string
            // instead.
            province = JSONObject.NULL.equals(user_info.get("province")) ? "" : user_info.getString("province");
            city = JSONObject.NULL.equals(user_info.get("city")) ? "" : user_info.getString("city");
            areas = JSONObject.NULL.equals(user_info.get("area")) ? "" : user_info.getString("area");

            // Parts are always joined with single spaces, so an empty city gives "P  A" with two
            // spaces between P and A.
            tvarea.setText(province + " " + city + " " + areas);

            // Set last, so urlImg is only filled when every earlier step in this block succeeded.
            urlImg = imageUri;

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends a GET with userID, the app version and mcode, the MD5 of "userid=<id>&token=<token>";
     * for userID 12 and token abc that is MD5("userid=12&token=abc").
     */
    public void getUserInfo() throws Exception {
        // 1:传递参数，当前版本，用户id用户密钥进行md5加密
        String version = AppUtils.getVersionName(self);
        // 加密

        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")
                + "&token=" + g_user.getString("token"));

        // The constructor arguments are false for the no-HTTP-response workaround, port 80 for
        // HTTP and port 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }

        params.put("version", version);
        params.add("mcode", md5Code);
        // 2:提交方法
        client.get("https://api.service.example:7777/csi/personal/getPersonalinfo.shtml", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // 开始
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // 成功调用
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");

                    // "1" under key c shows the profile. "401" shows the value under d, opens
                    // LoginActivity, deletes User.Config, clears g_user and pops every activity.
                    // Any other value only shows the value under d.
                    if ("1".equals(c)) {
                        mSVProgressHUD.dismiss();
                        JSONObject user_info = new JSONObject(json.getString("data"));
                        data = user_info;
                        showUserInfo(user_info);
                    } else {
                        String d = json.get("d").toString();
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
                    // A reply that cannot be parsed only dismisses the HUD, without any message.
                    mSVProgressHUD.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
                // 重试


            }
        });
    }

    /**
     * Posts the current form text plus the separately stored province, city and area fields;
     * headguid is the upload result, or empty when the existing server head image is kept.
     */
    public void updateUserinfo(String headguid) throws Exception {
        // 1:传递参数，当前版本，用户id用户密钥进行md5加密
        String version = AppUtils.getVersionName(self);
        // 加密

        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")
                + "&token=" + g_user.getString("token"));

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("userName", tvuserName.getText().toString());
        params.put("contactPhone", tvcontactPhone.getText().toString());
        params.put("officePhone", tvofficePhone.getText().toString());
        params.put("businessName", tvbusinessName.getText().toString());
        params.put("businessNature", tvbusinessNature.getText().toString());
        params.put("mainBrand", tvmainBrand.getText().toString());
        // Comes from the picker or showUserInfo, not from the text shown in tvarea.
        params.put("province", province);
        params.put("position", tv_position.getText().toString());
        params.put("city", city);
        params.put("area", areas);

        params.put("address", tvaddress.getText().toString());
        params.put("weixin", tvweixin.getText().toString());
        params.put("qq", tvqq.getText().toString());
        params.put("userID", g_user.getString("userID"));
        params.put("headguid", headguid);
        params.put("version", version);
        params.add("mcode", md5Code);

        // 2:提交方法
        client.post("https://api.service.example:7777/csi/personal/updatePersonalinfo.shtml", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // 开始
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // 成功调用
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");

                    if ("1".equals(c)) {
                        String d = json.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        // The 1.5-second delay keeps the success message visible before message 2
                        // leads to the prompt or to finishing, and sets the "user_check"
                        // preference to true at the same time.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 更新用户信息
                                handler.sendMessage(handler.obtainMessage(2));
                                SpConfig.getInstance().putBool("user_check", true);
                            }
                        }, 1500);

                    } else {
                        String d = json.get("d").toString();
                        // The 401 branch logs the user out in the same way as in getUserInfo.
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
                    mSVProgressHUD.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Transport failures only log the status code and dismiss the HUD, with no message
                // to the user.
                Log.i("JeepSale", String.valueOf(statusCode));
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
                // 重试
            }
        });
    }

}
