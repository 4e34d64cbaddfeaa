/*
 * Shows one car sales listing in full and offers actions on it: viewers can call the seller, place
 * an order, collect the car or seller, or report it, while the listing's owner gets a menu that
 * changes its state on the server. onCreate binds every view and calls Init, which wires the click
 * listeners, parses the "car" intent extra into the car field and calls getCarInfo. getCarInfo
 * fetches the full record, replaces car and c_userID with it, and posts showInfo to fill the
 * labels, badges, rating and image grid. The click handlers read car and c_userID when they fire,
 * so what they do depends on whether that fetch has finished. postSalesbyupdate sends the owner's
 * actions and closes the screen after a success.
 */
package com.solbenix.cshcar.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.PhotoBrowserActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.RectangleView;
import com.solbenix.cshcar.ReportActivity;
import com.solbenix.cshcar.ShowUserInfoActivityNew;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.MyGridAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.bs.BSAddActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.MyGridView;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in these fields: the views bound in onCreate, the listing JSON in car, and
 * the grid data shared between mDatas, mAdapter and itemClick.
 */
public class CSDetailActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners and HTTP callbacks can use it as their
     * Context and call finish on it.
     */
    Activity self;

    RelativeLayout nav1;
    TextView btnleft, tvTitle;
    LinearLayout btnRight;

    RelativeLayout n1;
    RelativeLayout nUser, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, n14, n15, n16;
    View line41, line42;
    RectangleView userHead;
    TextView userName, userAddress, userCredibility;
    ImageView icon_check, icon_vip, icon_4s;
    RatingBar room_ratingbar;
    RelativeLayout item1;

    TextView tvNo, tvstatus;
    TextView tvhas, tvcount;
    TextView tvCarTitle, tvCar_type;
    TextView tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv12, tv13, tv14, tv15, tvRemrk;
    LinearLayout n17;
    LinearLayout nBottom;
    LinearLayout btn1, btn2;
    Button btnPic;
    /**
     * Holds the listing's image URLs joined by commas. It is null until showInfo reaches the image
     * list, and showInfo resets it to "" before it appends the URLs.
     */
    ImageView img[] = new ImageView[8];
    String Images;
    ImageView img1, img2, img3, img4, img5, img6, img7, img8;
    /**
     * Holds the listing as JSON. Init first fills it from the "car" intent extra, and a successful
     * getCarInfo then replaces it with the server's record. Every menu and button reads it when
     * clicked, so it must be non-null before any of them runs.
     */
    JSONObject car;
    /**
     * Owner's userID from the last successful getCarInfo. It stays empty until then, so before the
     * fetch the owner check in btnRight compares the viewer's ID against an empty string.
     */
    String id;
    SVProgressHUD mSVProgressHUD;
    TextView tv_car_city;
    private MyGridAdapter mAdapter;
    MyGridView gvGoodsImg;

    List<String> networkImages = new ArrayList<String>();

    /**
     * Backing list of the image grid. mAdapter is built over this same list instance, so showInfo
     * only adds items and calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();

    String c_userID = "";

    /**
     * Created as the activity is built, so it posts to that thread's looper. getCarInfo uses it to
     * run showInfo there.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csdetail);
        SysApplication.getInstance().addActivity(this);
        self = this;
        // The HUD is created before any request, because getCarInfo and postSalesbyupdate call
        // show and dismiss on it.
        mSVProgressHUD = initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);

        n1 = (RelativeLayout) findViewById(R.id.n1);
        nUser = (RelativeLayout) findViewById(R.id.nUser);//头像栏
        line41 = findViewById(R.id.line41);
        line42 = findViewById(R.id.line42);
        userHead = (RectangleView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        userAddress = (TextView) findViewById(R.id.userAddress);
        userCredibility = (TextView) findViewById(R.id.userCredibility);
        icon_check = (ImageView) findViewById(R.id.icon_check);
        icon_vip = (ImageView) findViewById(R.id.icon_vip);
        icon_4s = (ImageView) findViewById(R.id.icon_4s);
        item1 = (RelativeLayout) findViewById(R.id.item1);

        n3 = (RelativeLayout) findViewById(R.id.n3);
        tvNo = (TextView) findViewById(R.id.tvNo);
        tvstatus = (TextView) findViewById(R.id.tvstatus);

        n4 = (RelativeLayout) findViewById(R.id.n4);
        tvhas = (TextView) findViewById(R.id.tvhas);
        tvcount = (TextView) findViewById(R.id.tvcount);

        n5 = (RelativeLayout) findViewById(R.id.n5);
        tvCarTitle = (TextView) findViewById(R.id.tvCarTitle);
        tvCar_type = (TextView) findViewById(R.id.tvCar_type);

        n6 = (RelativeLayout) findViewById(R.id.n6);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        n7 = (RelativeLayout) findViewById(R.id.n7);
        tv6 = (TextView) findViewById(R.id.tv6);
        n8 = (RelativeLayout) findViewById(R.id.n8);
        tv7 = (TextView) findViewById(R.id.tv7);
        n9 = (RelativeLayout) findViewById(R.id.n9);
        tv8 = (TextView) findViewById(R.id.tv8);
        n10 = (RelativeLayout) findViewById(R.id.n10);
        tv9 = (TextView) findViewById(R.id.tv9);
        n11 = (RelativeLayout) findViewById(R.id.n11);
        tv10 = (TextView) findViewById(R.id.tv10);

        n12 = (RelativeLayout) findViewById(R.id.n12);
        tv12 = (TextView) findViewById(R.id.tv12);
        n13 = (RelativeLayout) findViewById(R.id.n13);
        tv13 = (TextView) findViewById(R.id.tv13);
        n14 = (RelativeLayout) findViewById(R.id.n14);
        tv14 = (TextView) findViewById(R.id.tv14);
        n15 = (RelativeLayout) findViewById(R.id.n15);
        tv_car_city = (TextView) findViewById(R.id.tv_car_city);
        tv15 = (TextView) findViewById(R.id.tv15);
        n16 = (RelativeLayout) findViewById(R.id.n16);
        tvRemrk = (TextView) findViewById(R.id.tvRemrk);
        n17 = (LinearLayout) findViewById(R.id.n17);

        nBottom = (LinearLayout) findViewById(R.id.nBottom);
        btn1 = (LinearLayout) findViewById(R.id.btn1);
        btn2 = (LinearLayout) findViewById(R.id.btn2);

        btnPic = (Button) findViewById(R.id.btnPic);

        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);

        gvGoodsImg = (MyGridView) findViewById(R.id.gvGoodsImg);
        // The adapter gets the mDatas list itself, so items that showInfo adds later reach the
        // grid once notifyDataSetChanged is called.
        mAdapter = new MyGridAdapter(this, mDatas);
        gvGoodsImg.setAdapter(mAdapter);
        // Keeps the grid from taking focus.
        gvGoodsImg.setFocusable(false);

        // Runs only after every view above is bound, because Init sets listeners on them and may
        // hide nBottom.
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
     * Sets up all click handling, then loads the listing. The listeners are attached first and
     * read car only when clicked. The parse and the fetch come last, so a failure in either still
     * leaves the listeners in place.
     */
    public void Init() {
        btnleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A viewer who is not logged in gets a null userID here, fails the owner
                    // check, and falls through to the general menu.
                    String userID = g_user != null ? g_user.getString("userID") : null;
                    if (userID != null && userID.equals(c_userID)) {
                        // The first menu entry's label depends on the current flag: 1 picks one
                        // label and any other value picks the other. If flag is null or cannot be
                        // read, the label stays "", but the entry is still shown at position 0.
                        String flagText = "";
                        try {
                            if (!car.isNull("flag")) {
                                int flag = car.getInt("flag");
                                if (flag == 1) {
                                    flagText = "下架";
                                } else {
                                    flagText = "上架";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        new AlertView("相关操作", null, "取消", null,
                                new String[]{flagText, "编辑", "删除", "刷新"},
                                self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                            // Positions follow the label array above. 0 toggles by flag, 1 opens
                            // the editor, 2 sends type "4" and 3 sends type "3". Each server call
                            // goes through postSalesbyupdate, which closes this screen on success.
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    try {
                                        // Reads flag again rather than reusing the label choice.
                                        // Flag 1 sends type "1" and any other value sends "2". A
                                        // missing flag throws here, the exception is caught, and
                                        // no request is sent.
                                        int flag = car.getInt("flag");
                                        if (flag == 1) {
                                            String cId = car.getString("id");
                                            postSalesbyupdate(cId, "1");

                                        } else {
                                            String cId = car.getString("id");
                                            postSalesbyupdate(cId, "2");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (position == 1) {//编辑
                                    Intent intent = new Intent(self, CsDetailEditActivity.class);
                                    // The editor receives the listing as a JSON string, together
                                    // with isEdit set to true.
                                    intent.putExtra("car", car.toString());
                                    intent.putExtra("isEdit", true);
                                    CSDetailActivity.this.startActivity(intent);
                                }
                                if (position == 2) {//删除
                                    try {
                                        String cId = car.getString("id");
                                        postSalesbyupdate(cId, "4");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (position == 3) {//更新
                                    try {
                                        String cId = car.getString("id");
                                        postSalesbyupdate(cId, "3");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                        // Returning here keeps the general viewer menu from opening on top of the
                        // owner menu.
                        return;
                    }

                    // This general menu is built when the user lookup succeeds and the viewer is
                    // not the owner.
                    new AlertView("请选择", null, "取消", null,
                            new String[]{"收藏车辆", "收藏商家", "客服核实", "举报"},
                            self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                try {
                                    // Collecting needs both checkAuthorize and checkAuthStatus to
                                    // pass. Position 0 sends "1" with the car's id, and position 1
                                    // sends "4" with the seller's userID.
                                    if (checkAuthorize(self) && checkAuthStatus(self)) {
                                        addCollect(self, "1", car.getString("id"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (position == 1) {
                                try {
                                    if (checkAuthorize(self) && checkAuthStatus(self)) {
                                        addCollect(self, "4", car.getString("userID"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (position == 2) {
                                MakeCall("4001234567");
                            }
                            if (position == 3) {
                                try {
                                    Intent intent = new Intent(self, ReportActivity.class);
                                    intent.putExtra("type", "1");
                                    // The report screen receives type "1" and the listing id.
                                    intent.putExtra("id", car.getString("id").toString());
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).show();
                } catch (Exception e) {
                   // Catches JSON errors from reading the viewer's userID, so a failed lookup
                   // shows neither menu.
                   e.printStackTrace();
                }
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both checks must pass before the confirmation shows. Its single entry, at
                // position 0, dials the number in userConnectPhone from the current car.
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    new AlertView("提示", "联系我时请说明是示例平台看到的", "取消", null,
                            new String[]{"确定"},
                            self, AlertView.Style.Alert, new OnItemClickListener() {
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                try {
                                    MakeCall(car.getString("userConnectPhone"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).show();
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    // The cancel argument is null, so this dialog offers only its two entries.
                    // Either entry passes the whole car JSON string to the next screen, which is
                    // either the order screen or the bid screen.
                    new AlertView("提示", "您可以通过发布竞价寻车来匹配成交，价格有优势、资金有保障！", null, null,
                            new String[]{"继续下单", "去发竞价寻车"},
                            self, AlertView.Style.Alert, new OnItemClickListener() {
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                Intent intent = new Intent(self, CSOrderActivity.class);
                                intent.putExtra("car", car.toString());
                                startActivity(intent);
                            }
                            if (position == 1) {
                                Intent intent = new Intent(self, BSAddActivity.class);
                                intent.putExtra("car", car.toString());
                                startActivity(intent);
                            }
                        }
                    }).show();
                }
            }
        });
        // Opening the seller profile from this row requires login and authorization. The address
        // label below opens the same profile with the login check alone, since the profile's
        // requests are signed with the user's token.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    try {
                        Intent intent = new Intent(self, ShowUserInfoActivityNew.class);
                        intent.putExtra("SID", car.getString("userID"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        userAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike item1, this handler checks only checkAuthorize, not checkAuthStatus,
                // before it opens the same profile with SID set to the seller's userID.
                if (!checkAuthorize(self))
                    return;
                try {
                    Intent intent = new Intent(self, ShowUserInfoActivityNew.class);
                    intent.putExtra("SID", car.getString("userID"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The button is skipped only when Images equals "". showInfo sets it to the listing's
        // image URLs, comma-separated.
        btnPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value "" skips the browser. Before showInfo has run, Images is
                // null, and the intent is started with a null IL extra.
                if (!"".equals(Images)) {
                    Intent intent = new Intent(self, PhotoBrowserActivity.class);
                    intent.putExtra("IL", Images);
                    startActivity(intent);
                }
            }
        });

        gvGoodsImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDatas is passed in so the pager receives every grid image, not only the one
                // tapped.
                itemClick(self, mDatas, position);


            }
        });

        // If the "car" extra is missing or is not valid JSON, the constructor throws and is caught
        // here. Then getCarInfo is never called and car stays null.
        try {
            boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
            if (isEdit) {
                // isEdit hides the whole bottom action bar before any data loads. showInfo can
                // still change btn1 and btn2, but they sit inside the hidden bar.
                nBottom.setVisibility(View.GONE);
            }

            car = new JSONObject(getIntent().getStringExtra("car"));

            getCarInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the URL list in the same order as forumImgArr, so the grid position works as the
     * pager index. For example, with three images, tapping the second gives position 1 and the
     * pager opens on that image.
     */
    private void itemClick(Context mContext, List<ImgMixItem> forumImgArr, int position) {

        ArrayList<String> mImgUrlDatas = new ArrayList<String>();
        for (ImgMixItem imgItem : forumImgArr) {
            mImgUrlDatas.add(imgItem.getImageUrl());
        }

        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls", mImgUrlDatas);
        intent.putExtra("image_index", position);


        startActivity(intent);

    }


    /**
     * Fills the views from the listing JSON. Each optional field is written only when present and
     * not null, so views for missing fields keep their layout text. Everything runs in one try
     * with an empty catch, so the first exception stops all the fields after it without any
     * message.
     */
    public void showInfo(final JSONObject car) {
        try {
            // The head image loads through the shared ImageLoader with head_options.
            if (!car.isNull("userHeadUrl")) {// 有头像
                ImageLoader.getInstance().displayImage(car.getString("userHeadUrl"), userHead, ImageLoderLogic.head_options);
            }
            // The name is shown only when both userName and position exist, joined by one space.
            if (!car.isNull("userName") && !car.isNull("position")) {
                userName.setText(car.getString("userName") + " " + car.getString("position"));
            }
            if (!car.isNull("userID")) {
                String userID = car.getString("userID");
                if (g_user != null) {
                    String mUserID = g_user.getString("userID");
                    // When the viewer owns the listing, the bottom bar and both contact buttons
                    // are hidden.
                    if (userID.equals(mUserID)) {
                        nBottom.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        btn2.setVisibility(View.GONE);
                    }
                }

            }
            if (!car.isNull("businessName")) {
                userAddress.setText(car.getString("businessName"));
            }

            String userIsVip = "";
            if (!car.isNull("userIsVip")) {
                userIsVip = car.getString("userIsVip");
            }

            String userIsAuthenticate = "";
            if (!car.isNull("userIsAuthenticate")) {//是否认证
                userIsAuthenticate = car.getString("userIsAuthenticate");
            }

            // Runs after the userID check above, so its result sets the final visibility of btn1
            // and btn2. nBottom stays hidden whenever the owner check already hid it. A viewer
            // whose account name equals the listing's userName also loses both buttons.
            if(!StringUtil.objectIsNull(g_user)){
                if(g_user.getString("userAccount").equals(car.getString("userName"))){
                    btn1.setVisibility(View.GONE);
                    btn2.setVisibility(View.GONE);
                }else{
                    btn1.setVisibility(View.VISIBLE);
                    btn2.setVisibility(View.VISIBLE);
                }
            }

            // Only the string "1" shows a badge. Missing fields default to "", which hides both
            // the check and VIP icons.
            if ("1".equals(userIsAuthenticate)) {// 是否实名
                icon_check.setVisibility(View.VISIBLE);
            } else {
                icon_check.setVisibility(View.GONE);
            }

            if ("1".equals(userIsVip)) {// 是否VIP
                icon_vip.setVisibility(View.VISIBLE);
            } else {
                icon_vip.setVisibility(View.GONE);
            }

            String credibility = "0";
            if (!car.isNull("userCredibility")) {// 0-10分
                credibility = car.getString("userCredibility");
            }
            // The range is 0–10, shown as five stars in half steps. For example, a credibility of
            // 7 gives a rating of 3.5. A value that is not numeric makes parseFloat throw, which
            // ends showInfo here.
            room_ratingbar.setNumStars(5);
            // A null credibility leaves the score at 0.
            room_ratingbar.setRating(Float.parseFloat(credibility) / 2);
            room_ratingbar.setStepSize(0.5f);


            if (!car.isNull("carNumber")) {// 编号
                tvNo.setText("编号：" + car.getString("carNumber"));
            }
            if (!car.isNull("carStatus")) {// 是否加价
                tvstatus.setText(car.getString("carStatus"));
            }
            if (!car.isNull("haveSaleCarNumber")) {// 可订数量
                tvhas.setText("可订购数：" + car.getString("haveSaleCarNumber"));
            }
            if (!car.isNull("carCount")) {// 总数量
                tvcount.setText("总数量：" + car.getString("carCount"));
            }

            if (!car.isNull("carBrand") && !car.isNull("carSeries")) {
                // When isHave reports true for the brand and series, only the series is shown.
                // Otherwise the brand and series are joined with no separator.
                if (isHave(car.getString("carBrand"), car.getString("carSeries"))) {
                    tvCarTitle.setText(car.getString("carSeries"));
                } else {
                    tvCarTitle.setText(car.getString("carBrand") + car.getString("carSeries"));
                }
            }
            if (!car.isNull("carCategory")) {// 车系
                tvCar_type.setText(car.getString("carCategory"));
            }
            if (!car.isNull("outColor")) {// 外观
                tv4.setText("外观：" + car.getString("outColor"));
            }
            if (!car.isNull("innerColor")) {// 内饰
                tv5.setText("内饰：" + car.getString("innerColor"));
            }
            if (!car.isNull("takeTime")) {// 提车日期
                tv6.setText(car.getString("takeTime") + "天");
            }
            if (!car.isNull("expirationTime")) {// 有效期
                // The raw expiration string goes through strToDate and back through dateToStr
                // before it is shown.
                tv7.setText(dateToStr(strToDate(car.getString("expirationTime"))));
            }
            if (!car.isNull("officialPrice")) {// 厂商指导价
                // Price fields go through ToWan and are shown with the ¥ sign and the 万 unit.
                tv8.setText(String.format("¥%s 万", ToWan(car.getString("officialPrice"))));
            }
            String favorableMoney = "0";
            if (!car.isNull("favorableMoney")) {// 优惠|加价金
                favorableMoney = car.getString("favorableMoney");
            }
            // Both values default to "0" when missing, so a listing with neither field shows the
            // first label with an amount of ToWan("0").
            String favorableIsDown = "0";
            if (!car.isNull("favorableIsDown")) {// 优惠|加价标识
                favorableIsDown = car.getString("favorableIsDown");
            }

            // A flag of "0" picks the first label. Any other value, including "1" or an unexpected
            // string, picks the second.
            if ("0".equals(favorableIsDown)) {
                tv9.setText(String.format("加价：¥%s万", ToWan(favorableMoney)));
            } else {
                tv9.setText(String.format("优惠：¥%s万", ToWan(favorableMoney)));
            }
            if (!car.isNull("nakedCarPrice")) {// 裸车价
                tv10.setText(String.format("¥%s万", ToWan(car.getString("nakedCarPrice"))));
            }
            String haveAccessories = "";// 是否有精品
            if (!car.isNull("haveAccessories")) {
                haveAccessories = car.getString("haveAccessories");
            }

            // Only "0" hides the accessory rows n13 and n14. A missing field leaves
            // haveAccessories as "", which shows the rows and the other answer.
            if ("0".equals(haveAccessories)) {
                tv12.setText("否");
                n13.setVisibility(View.GONE);
                n14.setVisibility(View.GONE);
            } else {
                tv12.setText("是");
                n13.setVisibility(View.VISIBLE);
                n14.setVisibility(View.VISIBLE);
            }

            if (!car.isNull("accessoriesMoney")) {// 精品金额
                tv13.setText(String.format("¥%s万", ToWan(car.getString("accessoriesMoney"))));
            }
            if (!car.isNull("accessoriesDescrption")) {// 精品描述
                tv14.setText(car.getString("accessoriesDescrption"));
            }
            if (!car.isNull("addressSupply")) {// 提车城市
                tv_car_city.setText(car.getString("addressSupply"));
            }
            if (!car.isNull("sellAddress")) {// 车辆所在地
                tv15.setText(car.getString("sellAddress"));
            }
            if (!car.isNull("remark")) {// 车辆描述
                tvRemrk.setText(car.getString("remark"));
            }
            // A missing imagesList throws here. That skips the grid and leaves Images null. No
            // other statement follows it in the try.
            JSONArray imgArray = car.getJSONArray("imagesList");
            // Images is rebuilt from scratch, but mDatas is only added to, so each call appends
            // this listing's images to whatever the grid already holds.
            Images = "";
            for (int i = 0; i < imgArray.length(); i++) {
                ImgMixItem item = new ImgMixItem();
                item.setImageUrl(imgArray.get(i).toString());
                // The URLs are joined with commas and no comma before the first. For example, URLs
                // a and b give "a,b".
                Images += (i == 0 ? "" : ",") + imgArray.get(i).toString();
                mDatas.add(item);
                mAdapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
        }
    }

    /**
     * Fetches the full listing by the id in the current car. The mcode digest is built from the
     * same id and version values that are sent as parameters, so the id and version must match. On
     * success the response replaces car, while the HUD stays up until a response or failure
     * arrives.
     */
    public void getCarInfo() throws Exception {
        String version = AppUtils.getVersionName(self);
        String mcode = MD5.getMD5("id=" + car.getString("id") + "&version=" + version);
        mSVProgressHUD.show();
        // The constructor arguments set the default HTTP and HTTPS ports to 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        // Anonymous viewers still send a userID parameter, as an empty string.
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }

        params.put("id", car.getString("id"));
        params.put("version", version);
        params.add("mcode", mcode);

        String url = "https://api.example:7777/csi/sales/getSalesinfo.shtml";
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] json) {
                try {
                    String jsonString = new String(json);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // "c" equal to "1" means success. Any other code shows the message in "d"
                    // through the HUD instead.
                    String c = jsonObject.getString("c");

                    if ("1".equals(c)) {
                        mSVProgressHUD.dismiss();
                        // "data" is read as a string and parsed again, so the server must send an
                        // object that can be stringified as JSON.
                        JSONObject carJson = new JSONObject(jsonObject.getString("data"));
                        car = carJson;
                        // Set before showInfo runs, so the btnRight owner check uses the fetched
                        // owner as soon as this returns.
                        c_userID = car.getString("userID");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The captured carJson is shown, not the car field, so a later
                                // change to car does not alter what this post displays.
                                showInfo(carJson);

                            }
                        });
                    } else {
                        String d = jsonObject.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d);
                    }

                } catch (Exception e) {
                    // A malformed body, or a missing c, d or data, only dismisses the HUD. The
                    // screen keeps whatever it showed before.
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                mSVProgressHUD.dismiss();

            }
        });

    }

    /**
     * Sends an owner action for carid with the given type code. g_user must be non-null, because
     * the digest reads its userID and token before the null check below. On success it shows the
     * server message, and after one second it marks the refresh flag and closes this screen.
     */
    public void postSalesbyupdate(String carid, String type) throws Exception {
        String version = AppUtils.getVersionName(self);
        // Unlike getCarInfo, this digest covers the user's ID and token, not the request's own
        // parameters.
        String mcode = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
        mSVProgressHUD.show();
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }

        params.put("carid", carid);
        params.put("type", type);
        params.put("version", version);
        params.add("mcode", mcode);

        String url = "https://api.example:7777/csi/sales/postSalesbyupdate.shtml";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] json) {
                // The HUD is dismissed first, so the success or error status below replaces the
                // spinner.
                mSVProgressHUD.dismiss();
                try {
                    String jsonString = new String(json);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String c = jsonObject.getString("c");

                    if ("1".equals(c)) {
                        String d = jsonObject.get("d").toString();

                        mSVProgressHUD.showSuccessWithStatus(d);
                        // This Handler is created in the callback, so the delayed Runnable runs on
                        // that callback's looper after 1000 ms, and the success message stays
                        // visible until then.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stores true under my_cs_is_refresh in SpConfig before finishing.
                                SpConfig.getInstance().putBool("my_cs_is_refresh", true);
                                self.finish();
                            }
                        }, 1000);


                    } else {
                        String d = jsonObject.get("d").toString();
                        // Code "401" logs the user out. The steps are: show the message with a
                        // re-login suffix, start LoginActivity, delete the User.Config file, clear
                        // g_user, then call ActivityManager.popAll. Any other failure code only
                        // shows "d".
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
                    // Parse errors in the response are only printed. The HUD is already dismissed,
                    // and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Network or HTTP failures only dismiss the HUD. No message is shown, and the
                // screen stays open.
                mSVProgressHUD.dismiss();

            }
        });


    }


}
