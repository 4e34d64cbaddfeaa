/*
 * Runs the app's home screen, whose four panes (home1 to home4) share one activity and are
 * switched by DisplayHome from the bottom radio group. onCreate binds the views, wires every
 * listener and reads the saved user from User.Config into g_user. It then fires asynchronous HTTP
 * requests for the banner, the ticker, the ss grid and the first pages of the cs and fs lists;
 * most requests carry an MD5 mcode and treat a field c of "1" as success. The two paged lists each
 * keep a page number, keyword and filter JSON, and their callbacks append rows and step the page
 * back on empty or failed pages. onResume reloads a list when its SpConfig flag was set while
 * paused, a Timer posts ticks to a Handler that scrolls the ticker, a receiver refreshes unread
 * dots, and a delayed version check may start an update.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.bean.HomepageInfo;
import com.solbenix.cshcar.bean.RecommendInfo;
import com.solbenix.cshcar.bs.BSAddActivity;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.cs.CSAdapter;
import com.solbenix.cshcar.cs.CSAddActivity;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CSSearchActivity;
import com.solbenix.cshcar.fc.FCAddActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FCSearchActivity;
import com.solbenix.cshcar.fc.FSAdapter;
import com.solbenix.cshcar.financial.MyAdvancesActivity;
import com.solbenix.cshcar.logistics.LogisticsQueryActivity;
import com.solbenix.cshcar.order.MyOrderActivity;
import com.solbenix.cshcar.ss.SSCarActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.utils.task.CheckVersionResponse;
import com.solbenix.cshcar.utils.task.OnCheckChangedListener;
import com.solbenix.cshcar.utils.task.UpdateRealTask;
import com.solbenix.cshcar.wallet.WalletActivity;
import com.solbenix.cshcar.widget.FlipLayout;
import com.solbenix.cshcar.widget.MyListView;
import com.solbenix.cshcar.widget.cycleviewpager.CycleViewPager;
import com.solbenix.cshcar.widget.cycleviewpager.ViewFactory;
import com.solbenix.cshcar.widget.popwindow.CarAddPopupWindow;
import com.solbenix.cshcar.widget.popwindow.SharePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.social.UMSocialService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every pane's views and data as fields. The HTTP callbacks, the ticker Handler and the UI
 * listeners all read and write the same lists and page counters, so a reset path has to clear both
 * the list and its counter before it requests again.
 */
public class MainActivity extends BaseActivity {
    /**
     * Created in onCreate by initHUD. Detail lookups show it before their request and dismiss it
     * in their callbacks, and it also displays the server's error text from field d with a clear
     * mask.
     */
    SVProgressHUD mSVProgressHUD;
    RelativeLayout lrPop;
    RelativeLayout tranShowContent;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast, because the gap from 0 is far above 2000 ms.
     */
    private long exitTime = 0;
    RelativeLayout home1, home2, home3;
    /**
     * Ticker row height in pixels, set to 48 in onCreate. The handler moves the ticker two rows
     * per tick, so it must be set before the first tick arrives.
     */
    int tranShowSingLineHeight = 0;
    LinearLayout ll_tmh, ll_car_sales, ll_car_find, ll_logistics,
            ll_financial, ll_play_raiders;
    RelativeLayout nav1, nav2, nav3, nav4, rlss, rlall, rlxk;
    TextView tbs, tcs, twallet, tlogc, tnews;
    ImageView imgkx, dbs, dcs, dwallet, dlogc, dnews;
    PullToRefreshListView lv_cs, lv_fs;
    View line1;

    ImageView self_icon_button_1, self_icon_button_2, self_icon_button_3,
            self_icon_button_4, self_icon_button_5, self_icon_button_6,
            self_icon_button_7, self_icon_button_8, self_icon_button_9,
            self_icon_button_10, self_icon_button_11;

    RadioGroup rgHomeMenu;
    RadioButton rgbtn1, rgbtn2, rgbtn3, rgbtn4;
    Button btnleft, btnRight, btnRight2, btnleft2, btnleft3, btnRight3,
            btnRight4, btnRight5;
    Button btnleft4, btnss;
    LinearLayout home4;
    RelativeLayout rl_order, rl_play_aiders, item1, rl_my_offer, rlitem2,
            rlitem3, rel_my_wallet, rlitem4, rel_my_message, rlitem5, rlitem6,
            rel_share, rlitem7, rlitem8, rlitem9, rel_my_stream, rlitem10,
            rl_my_user, rlitem11, rlitem12, rel_feedback,
            rel_contact_customer_service;
    LinearLayout rl_receiveAddress, ll_my_release_car, ll_my_cars;
    View line41, line42, line43, line44, line45, line46, line47, line48, linexk;
    private RelativeLayout rel_my_collection;
    RectangleView userHead;
    TextView userName, userAddress, userCredibility;
    ImageView icon_check, icon_vip, icon_4s;
    RatingBar room_ratingbar;
    TextView tv_unread_num;
    MyListView ssgrid;
    Activity self;
    RelativeLayout ll_fc, llContainer;
    private FrameLayout framelayout;
    TextView tvTitle, tvTitle2, tvTitle3, tvTitle4;
    CSAdapter csAdapter;
    FSAdapter fsAdapter;
    GridViewAdapter gvAdapter;
    /**
     * Holds the cs list's rows. The search callbacks append each page to it, and every reset path
     * clears it and sets cspageNumber back to 1 before it requests page 1 again.
     */
    List<JSONObject> csList = new ArrayList<JSONObject>();
    String csfindArray = null;// 过滤条件、数值以json字符串传递
    /**
     * Sent as key with every cs page request. Keeping it lets a pull-up fetch the next page of the
     * same search; pull-down and a filter search reset it to empty.
     */
    String csKeyWord = "";
    /**
     * The 1-based page index, sent as pageindex and also hashed into mcode. Pull-up increments it
     * before requesting and the response handlers step it back, so it never drops below 1.
     */
    int cspageNumber = 1;
    /**
     * Holds the fs list's rows, filled and reset the same way as csList.
     */
    List<JSONObject> fsList = new ArrayList<JSONObject>();
    String fsfindArray = null;// 过滤条件、数值以json字符串传递
    String fsKeyWord = "";
    /**
     * 1-based page index for the fs list, paged exactly like cspageNumber.
     */
    int fspageNumber = 1;
    TextView btnFC, btnBS;

    View line111;
    RelativeLayout n1;
    /**
     * Row count the ticker handler uses to decide when to wrap. It starts at 1 and loadTran sets
     * it to 0 on each successful response.
     */
    int line = 1;
    FlipLayout flip_layout;
    /**
     * Replaced on each successful loadTran and cancelled in onDestroy, so no ticks reach the
     * handler once the activity ends.
     */
    Timer tranTimer;
    /**
     * Holds the ss grid's items. loadSSCar appends each page to it, and pull-down on mainSV clears
     * it.
     */
    List<JSONObject> ssList = new ArrayList<JSONObject>();
    ConvenientBanner convenientBanner;
    /**
     * 1-based page index for the ss grid. An empty page steps it back, never below 1; server
     * errors and transport failures leave it unchanged.
     */
    int pageNumber = 1;
    /**
     * Filled from the version check response and then handed to UpdateRealTask.
     */
    CheckVersionResponse versionBean = new CheckVersionResponse();// 版本更新
    /**
     * Created on the first showPop call and reused after that.
     */
    private CarAddPopupWindow popupWindow;
    PullToRefreshScrollView mainSV;
    /**
     * The field starts true, so Init's first pass always loads both lists.
     */
    boolean is_Refresh = true; // 是否重新加载车商红或车发现
    private CycleViewPager cycleViewPager;
    /**
     * Banner views in cycle order, built by initialize: a copy of the last entry first, then every
     * entry, then a copy of the first.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Banner entries parsed by loadBander, in server order and without padding. The click listener
     * receives these objects, not the padded views.
     */
    private List<RecommendInfo> mDatas = new ArrayList<RecommendInfo>();
    /**
     * Image URLs gathered by loadBander alongside mDatas, one per banner entry.
     */
    List<String> networkImages = new ArrayList<String>();
    /**
     * Banner click handler that initialize hands to the CycleViewPager. It looks up the ad detail
     * using the clicked entry's id, type, cid and title.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(RecommendInfo info, int position, View imageView) {
            // Clicks are handled only in cycle mode, which initialize turns on before it hands
            // over the data.
            if (cycleViewPager.isCycle()) {
                // Positions count the padded view list, whose first view copies the last entry.
                // Subtracting one maps a view position to its entry index: with three entries,
                // view 1 becomes entry 0.
                position = position - 1;
                if (!StringUtil.objectIsNull(info)) {
                    String version = AppUtils.getVersionName(self);
                    String id = info.getId();
                    String type = info.getType();
                    String cid = info.getCid();
                    String title = info.getTitle();
                    // The hash of "id=<id>&version=<versionName>" is what getIndexADdetails sends
                    // as mcode.
                    String md5Code = MD5.getMD5("id=" + id + "&version="
                            + version);
                    try {
                        // A signed-in user sends their userID and a guest sends an empty one. If
                        // the stored user has no userID, getString throws JSONException, which is
                        // caught below and skips the lookup.
                        if (g_user != null)
                            getIndexADdetails(g_user.getString("userID"), version, id,
                                    type, cid, md5Code, title);
                        else
                            getIndexADdetails("", version, id,
                                    type, cid, md5Code, title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    };
    /**
     * Banner titles by index, reallocated to the list size on each banner response.
     */
    String[] banderTitle;
    /**
     * Allocated with the same length as banderTitle in loadBander.
     */
    String[] banderURL;
    /**
     * Intent extra read in onCreate. When it is true, the profile pane opens if a user is signed
     * in.
     */
    boolean isEdit = false;
    /**
     * Intent extra read in onCreate that picks the starting pane; it is applied after isEdit, so
     * it wins over isEdit.
     */
    String type = "";
    /**
     * The Handler is created on the main thread along with the activity. Messages posted from the
     * timer thread are therefore handled on the UI thread, where layout params may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the ticker tick sent by tranTimer; any other code is ignored.
            switch (msg.what) {
                case 1:
                    LayoutParams P1 = (LayoutParams) tranShow
                            .getLayoutParams();
                    // Each tick moves the ticker up two rows, which is 96 pixels with the 48 pixel
                    // row height.
                    P1.topMargin -= tranShowSingLineHeight * 2;
                    int height = line * tranShowSingLineHeight;
                    if (P1.topMargin < (height - tranShowSingLineHeight * 2) * -1) {
                        P1.topMargin = 0;
                    }
                    tranShow.setLayoutParams(P1);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * The ticker content whose top margin the handler shifts, looked up in InitViews.
     */
    RelativeLayout tranShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        // Must be set before any tick reaches the handler, which multiplies by it.
        tranShowSingLineHeight = 48;
        // InitViews binds the view fields. Init then wires listeners to them, loads g_user from
        // User.Config and starts the first data requests, so the two calls cannot be swapped.
        InitViews();
        Init();
        Baseinit();
        // The receiver stays registered until onDestroy unregisters it.
        registerMessageReceiver();
        // The version check itself runs one second later on a main-thread Handler.
        doCheckAppUpdate();
        // Set again after Init has read it. Later changes come from the publish and search
        // buttons.
        is_Refresh = true;
        // Fetches the push agent and turns it on if it is off. The registration id is then saved
        // in SpConfig under device_token.
        mPushAgent = PushAgent.getInstance(this);
        if (!mPushAgent.isEnabled())
            mPushAgent.enable();

        String device_token = UmengRegistrar.getRegistrationId(this);
        SpConfig.getInstance().putString("device_token", device_token);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        type = getIntent().getStringExtra("type");
        // Because of short-circuit evaluation, showLogin runs only when isEdit is true. With no
        // signed-in user it opens the login screen and returns true, so the profile pane is not
        // shown.
        if (isEdit && !showLogin())
            DisplayHome(4);
        // A type extra overrides the pane picked above, since DisplayHome hides all the other
        // panes.
        if (!StringUtil.empty(type)) {
            if (type.equals("1"))// 车发现
                DisplayHome(3);
            if (type.equals("2"))// 车商红
                DisplayHome(2);
        }
        try {
            // walletProcess reads g_user directly. With no signed-in user g_user is null, the call
            // throws, and this catch lets startup continue.
            walletProcess();
        } catch (Exception E) {
            E.printStackTrace();
        }
        // Both reload flags start cleared, so the onResume that follows creation does not reload
        // the lists Init has just requested.
        SpConfig.getInstance().putBool("cs_is_refresh", false);
        SpConfig.getInstance().putBool("fc_is_refresh", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A second back press within 2000 ms of the one that showed the toast exits.
                    // Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the toast
                    // again, and the later press becomes the new reference.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序",
                                Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {

                        // After finish, ActivityManager.popAll is called and System.exit ends the
                        // process.
                        finish();
                        ActivityManager.popAll();
                        System.exit(0);
                    }
                    // The down event is consumed, so the default back behaviour never runs for it.
                    return true;
                }
                // Back events other than ACTION_DOWN fall through to the default handler.
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        // Public static flag, set true here and false in onPause.
        isForeground = true;
        super.onResume();
        // The car-source list masks prices by the login state, which may have changed meanwhile.
        csAdapter.isLogin = checkLogin();
        csAdapter.notifyDataSetChanged();
        // getUserInfo and showMessageDot run only when StringUtil.jsonObject(g_user) is false, the
        // same test the request methods use before they read userID. Any exception is swallowed so
        // that resume carries on.
        if (!StringUtil.jsonObject(g_user)) {
            try {
                getUserInfo();
                showMessageDot();
            } catch (Exception E) {
            }
        }
        // 提交发布的车，更新车商红数据
        if (SpConfig.getInstance().getBool("cs_is_refresh")) {
            try {
                // Reloads page 1 with no keyword and no filter, then scrolls the list back to the
                // top.
                cspageNumber = 1;
                csList.clear();
                searchDataWithCS("", null);
                lv_cs.getRefreshableView().setSelection(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // 提交发布的车，更新车发现数据
        if (SpConfig.getInstance().getBool("fc_is_refresh")) {
            try {
                // Same reload for the fs list, driven by its own flag.
                fspageNumber = 1;
                fsList.clear();
                searchDataWithFS("", null);
                lv_fs.getRefreshableView().setSelection(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        // Both flags are cleared here, so a flag triggers a reload in onResume only if it is set
        // while this activity is paused.
        SpConfig.getInstance().putBool("cs_is_refresh", false);
        SpConfig.getInstance().putBool("fc_is_refresh", false);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate.
        unregisterReceiver(mMessageReceiver);
        // Stops the ticker timer so its thread no longer posts ticks to the handler.
        if (tranTimer != null)
            tranTimer.cancel();
        is_Refresh = true;
        SpConfig.getInstance().putBool("cs_is_refresh", false);
        SpConfig.getInstance().putBool("fc_is_refresh", false);
        isEdit = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share SDK first, so share callbacks fire whatever the request
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request code 4 comes from the search screen that btnleft2 opens. Its "fa" extra
            // carries the filter JSON that searchDataWithCS parses.
            if (requestCode == 4) { // 车商红搜索
                try {
                    cspageNumber = 1;
                    csList.clear();
                    // The adapter's own data is cleared and redrawn too, so the old rows disappear
                    // before the filtered first page arrives.
                    csAdapter.clearDatas();
                    csAdapter.notifyDataSetChanged();
                    // If the extra is absent, fa is null and the request goes out unfiltered.
                    csfindArray = data.getExtras().getString("fa");
                    csKeyWord = "";
                    searchDataWithCS(csKeyWord, csfindArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Request code 5 is the fs search opened by btnleft3, handled the same way with
            // fsAdapter.
            if (requestCode == 5) {// 车发现搜索
                try {
                    fspageNumber = 1;
                    fsList.clear();
                    fsAdapter.clearDatas();
                    fsAdapter.notifyDataSetChanged();
                    fsfindArray = data.getExtras().getString("fa");
                    fsKeyWord = "";
                    searchDataWithFS(fsKeyWord, fsfindArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the view fields by id from R.layout.main and mounts the banner fragment. It only looks
     * views up; Init attaches all behaviour afterwards.
     */
    public void InitViews() {
        deliver = findViewById(R.id.deliver);
        mainSV = (PullToRefreshScrollView) findViewById(R.id.mainSV);
        line1 = findViewById(R.id.line1);
        // 底部菜单
        rgHomeMenu = (RadioGroup) findViewById(R.id.rgHomeMenu);
        rgbtn1 = (RadioButton) findViewById(R.id.rgbtn1);
        rgbtn2 = (RadioButton) findViewById(R.id.rgbtn2);
        rgbtn3 = (RadioButton) findViewById(R.id.rgbtn3);
        rgbtn4 = (RadioButton) findViewById(R.id.rgbtn4);
        // 首页
        home1 = (RelativeLayout) findViewById(R.id.home1);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (Button) findViewById(R.id.btnleft);
        ll_my_release_car = (LinearLayout) findViewById(R.id.ll_my_release_car);
        ll_my_cars = (LinearLayout) findViewById(R.id.ll_my_cars);
        rl_my_offer = (RelativeLayout) findViewById(R.id.rl_my_offer);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight2 = (Button) findViewById(R.id.btnRight2);
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        // The banner pager is a fragment placed into framelayout. commit only schedules the
        // transaction, so the fragment is attached afterwards, not inside this call.
        cycleViewPager = new CycleViewPager();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.framelayout, cycleViewPager).commit();

        rlall = (RelativeLayout) findViewById(R.id.rlall);
        ll_tmh = (LinearLayout) findViewById(R.id.ll_tmh);
        ll_car_sales = (LinearLayout) findViewById(R.id.ll_car_sales);

        ll_car_find = (LinearLayout) findViewById(R.id.ll_car_find);
        ll_logistics = (LinearLayout) findViewById(R.id.ll_logistics);
        ll_financial = (LinearLayout) findViewById(R.id.ll_financial);
        ll_play_raiders = (LinearLayout) findViewById(R.id.ll_play_raiders);

        // 新款
        rlxk = (RelativeLayout) findViewById(R.id.rlxk);
        imgkx = (ImageView) findViewById(R.id.imgkx);
        linexk = findViewById(R.id.linexk);
        tranShowContent = (RelativeLayout) findViewById(R.id.tranShowContent);
        tranShow = (RelativeLayout) findViewById(R.id.tranShow);
        flip_layout = (FlipLayout) findViewById(R.id.flip_layout);

        // 神四
        line111 = findViewById(R.id.line111);
        rlss = (RelativeLayout) findViewById(R.id.rlss);
        btnss = (Button) findViewById(R.id.btnss);
        ssgrid = (MyListView) findViewById(R.id.ssgrid);

        // 车商红

        home2 = (RelativeLayout) findViewById(R.id.home2);
        nav2 = (RelativeLayout) findViewById(R.id.nav2);
        btnleft2 = (Button) findViewById(R.id.btnleft2);
        tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
        btnRight3 = (Button) findViewById(R.id.btnRight3);
        lv_cs = (PullToRefreshListView) findViewById(R.id.lv_cs);

        // 车发现

        home3 = (RelativeLayout) findViewById(R.id.home3);
        nav3 = (RelativeLayout) findViewById(R.id.nav3);
        btnleft3 = (Button) findViewById(R.id.btnleft3);
        tvTitle3 = (TextView) findViewById(R.id.tvTitle3);
        btnRight4 = (Button) findViewById(R.id.btnRight4);
        lv_fs = (PullToRefreshListView) findViewById(R.id.lv_fs);
        llContainer = (RelativeLayout) findViewById(R.id.llContainer);
        ll_fc = (RelativeLayout) findViewById(R.id.ll_fc);
        lrPop = (RelativeLayout) findViewById(R.id.lrPop);
        viewbg = findViewById(R.id.viewbg);
        btnFC = (TextView) findViewById(R.id.btnFC);
        btnBS = (TextView) findViewById(R.id.btnBS);

        // 我的首页
        home4 = (LinearLayout) findViewById(R.id.home4);
        nav4 = (RelativeLayout) findViewById(R.id.nav4);
        btnleft4 = (Button) findViewById(R.id.btnleft4);
        tvTitle4 = (TextView) findViewById(R.id.tvTitle4);
        btnRight5 = (Button) findViewById(R.id.btnRight5);
        n1 = (RelativeLayout) findViewById(R.id.n1);
        line41 = findViewById(R.id.line41);
        line42 = findViewById(R.id.line42);
        userHead = (RectangleView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        userAddress = (TextView) findViewById(R.id.userAddress);
        userCredibility = (TextView) findViewById(R.id.userCredibility);

        // 我的首页V

        icon_check = (ImageView) findViewById(R.id.icon_check);
        icon_vip = (ImageView) findViewById(R.id.icon_vip);
        icon_4s = (ImageView) findViewById(R.id.icon_4s);

        item1 = (RelativeLayout) findViewById(R.id.item1);
        rl_receiveAddress = (LinearLayout) findViewById(R.id.rl_receiveAddress);
        line43 = findViewById(R.id.line43);
        rlitem2 = (RelativeLayout) findViewById(R.id.rlitem2);
        self_icon_button_1 = (ImageView) findViewById(R.id.self_icon_button_1);
        rlitem3 = (RelativeLayout) findViewById(R.id.rlitem3);
        self_icon_button_2 = (ImageView) findViewById(R.id.self_icon_button_2);
        twallet = (TextView) findViewById(R.id.twallet);
        dwallet = (ImageView) findViewById(R.id.dwallet);
        rel_my_wallet = (RelativeLayout) findViewById(R.id.rel_my_wallet);
        rlitem4 = (RelativeLayout) findViewById(R.id.rlitem4);
        self_icon_button_10 = (ImageView) findViewById(R.id.self_icon_button_10);
        tnews = (TextView) findViewById(R.id.tnews);
        dnews = (ImageView) findViewById(R.id.dnews);
        rel_my_message = (RelativeLayout) findViewById(R.id.rel_my_message);
        rlitem5 = (RelativeLayout) findViewById(R.id.rlitem5);
        self_icon_button_9 = (ImageView) findViewById(R.id.self_icon_button_9);
        rlitem6 = (RelativeLayout) findViewById(R.id.rlitem6);
        self_icon_button_11 = (ImageView) findViewById(R.id.self_icon_button_11);
        rel_share = (RelativeLayout) findViewById(R.id.rel_share);
        line44 = findViewById(R.id.line44);
        line45 = findViewById(R.id.line45);
        rlitem7 = (RelativeLayout) findViewById(R.id.rlitem7);
        self_icon_button_3 = (ImageView) findViewById(R.id.self_icon_button_3);
        tbs = (TextView) findViewById(R.id.tbs);
        dbs = (ImageView) findViewById(R.id.dbs);
        rlitem8 = (RelativeLayout) findViewById(R.id.rlitem8);
        self_icon_button_4 = (ImageView) findViewById(R.id.self_icon_button_4);
        tcs = (TextView) findViewById(R.id.tcs);
        dcs = (ImageView) findViewById(R.id.dcs);
        rlitem9 = (RelativeLayout) findViewById(R.id.rlitem9);
        self_icon_button_5 = (ImageView) findViewById(R.id.self_icon_button_5);
        tlogc = (TextView) findViewById(R.id.tlogc);
        dlogc = (ImageView) findViewById(R.id.dlogc);
        rel_my_stream = (RelativeLayout) findViewById(R.id.rel_my_stream);
        line46 = findViewById(R.id.line46);
        line47 = findViewById(R.id.line47);
        rlitem10 = (RelativeLayout) findViewById(R.id.rlitem10);
        self_icon_button_6 = (ImageView) findViewById(R.id.self_icon_button_6);
        rel_my_collection = (RelativeLayout) findViewById(R.id.rel_my_collection);
        rlitem11 = (RelativeLayout) findViewById(R.id.rlitem11);
        self_icon_button_7 = (ImageView) findViewById(R.id.self_icon_button_7);
        rlitem12 = (RelativeLayout) findViewById(R.id.rlitem12);
        self_icon_button_8 = (ImageView) findViewById(R.id.self_icon_button_8);

        rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
        rel_contact_customer_service = (RelativeLayout) findViewById(R.id.rel_contact_customer_service);
        rl_order = (RelativeLayout) findViewById(R.id.rl_order);
        rl_play_aiders = (RelativeLayout) findViewById(R.id.rl_play_aiders);
        line48 = findViewById(R.id.line48);
        rl_my_user = (RelativeLayout) findViewById(R.id.rl_my_user);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
        tv_unread_num = (TextView) findViewById(R.id.tv_unread_num);
    }

    /**
     * Builds the padded view list for endless cycling and hands it to the pager. For entries A, B,
     * C the views are C, A, B, C, A, so swiping past either end lands on a copy. Does nothing when
     * no banner entries arrived.
     */
    private void initialize() {
        if (!StringUtil.listIsNullOrEmpty(mDatas)) {
            // 将最后一个ImageView添加进来
            views.add(ViewFactory.getImageView(self, mDatas.get(mDatas.size() - 1).getPicUrl()));
            for (int i = 0; i < mDatas.size(); i++) {
                views.add(ViewFactory.getImageView(self, mDatas.get(i).getPicUrl()));
            }
            // 将第一个ImageView添加进来
            views.add(ViewFactory.getImageView(self, mDatas.get(0).getPicUrl()));

            // 设置循环，在调用setData方法前调用
            cycleViewPager.setCycle(true);
            // setData gets both the padded views and the unpadded entries, so each view position
            // is one ahead of its entry index.
            cycleViewPager.setData(views, mDatas, mAdCycleViewListener);
            //设置轮播
            cycleViewPager.setWheel(true);

            // 设置轮播时间
            cycleViewPager.setTime(2000);
            //设置圆点指示图标组居中显示
            cycleViewPager.setIndicatorCenter();
        }
    }

    /**
     * Wires every listener, creates the three adapters and starts the first loads. g_user is
     * loaded from User.Config after the cs search bar is built and before the adapters are created
     * with checkLogin().
     */
    public void Init() {
        rgbtn1.setChecked(true);
        rgbtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisplayHome(1);
            }

        });
        rgbtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisplayHome(2);
            }

        });
        rgbtn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisplayHome(3);
            }

        });
        // The profile pane needs a signed-in user; without one, showLogin opens the login screen
        // instead.
        rgbtn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!showLogin()) {
                    DisplayHome(4);
                }

            }

        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, AllServiceActivity.class);
                startActivity(intent);
            }

        });
        btnRight2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The points screen also needs a signed-in user.
                if (!showLogin()) {
                    Intent intent = new Intent(self, MyPointsActivity.class);
                    startActivity(intent);
                }

            }

        });
        ll_my_release_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(self, MyCSActivity.class);
                startActivity(intent);
            }
        });
        ll_my_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(self, MyFCActivity.class);
                startActivity(intent);
            }
        });
        rl_my_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(self, MyCSQuoteActivity.class);
                startActivity(intent);
            }
        });
        rl_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(self, MyOrderActivity.class);
                startActivity(intent);
            }
        });
        rl_my_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(self, PersonalInfoActivity.class);
                // Passes the authStatus code last stored by showInfo. It stays empty until
                // getUserInfo has succeeded at least once.
                intent.putExtra("authenticate", userIsAuthenticate);
                startActivity(intent);
            }
        });

        // 神四
        ll_tmh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SSCarActivity.class);
                startActivity(intent);
            }

        });
        // 车销售
        ll_car_sales.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkAuthorize is evaluated first, and checkAuthStatus runs only if it passes;
                // both must pass before the publish screen opens.
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    is_Refresh = true;
                    Intent intent = new Intent(self, CSAddActivity.class);
                    startActivity(intent);

                }
            }

        });
        // 车发现
        ll_car_find.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    is_Refresh = true;
                    Intent intent = new Intent(self, BSAddActivity.class);
                    startActivity(intent);

                }
            }

        });
        // 物流互助
        ll_logistics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, LogisticsQueryActivity.class);
                startActivity(intent);
            }

        });
        // 车金融互助
        ll_financial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    Intent intent = new Intent(self, MyAdvancesActivity.class);
                    startActivity(intent);
                }
            }

        });
        // 车玩家互助
        ll_play_raiders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    Intent intent = new Intent(self, RaidersActivity.class);
                    startActivity(intent);
                }
            }

        });
        // 车玩家互助
        rl_play_aiders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    Intent intent = new Intent(self, RaidersActivity.class);
                    startActivity(intent);
                }
            }

        });

        btnss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SSCarActivity.class);
                startActivity(intent);
            }

        });

        // 我的
        item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, UserInfoActivity.class);
                startActivity(intent);
            }

        });
        rl_receiveAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, UserInfoActivity.class);
                startActivity(intent);
            }

        });

        rel_my_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    // The wallet unread flag is set to "0" before the screen opens, so
                    // showMessageDot hides the wallet dot the next time it runs.
                    setMCwallet(self, "0");
                    Intent intent = new Intent(self, WalletActivity.class);
                    startActivity(intent);
                }
            }
        });
        rel_my_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same for the news flag; this entry opens without any sign-in check.
                setMCnews(self, "0");
                Intent intent = new Intent(self, NewsActivity.class);
                startActivity(intent);
            }
        });
        btnRight5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SettingActivity.class);
                startActivity(intent);
            }

        });
        // Calls the base showShare with the share texts, then opens this class's own share popup.
        rel_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = "好友喊你一起来［车商红 App］";
                String content = "车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。";
                String url = "http://app.dealerapp.example/download.html";
                showShare(self, title, content, url);
                UMImage image = new UMImage(self, R.drawable.ic_launcher);// 资源文件
                showSharePop();
            }
        });
        rel_my_stream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    setMClogc(self, "0");
                    Intent intent = new Intent(self, LogisticsQueryActivity.class);
                    startActivity(intent);
                }
            }
        });
        rel_my_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MyCollectActivity.class);
                startActivity(intent);
            }
        });

        rel_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SuggestActivity.class);
                startActivity(intent);
            }
        });
        rel_contact_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the fixed service number through the base MakeCall.
                MakeCall("4001234567");
            }
        });
        // 车销售
        btnleft2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears is_Refresh and calls reSetCarData before opening the search screen. Its
                // result comes back to onActivityResult with request code 4.
                is_Refresh = false;
                reSetCarData();
                Intent intent = new Intent(self, CSSearchActivity.class);
                intent.putExtra("extra_pre_class_string",
                        MainActivity.class.getName());
                startActivityForResult(intent, 4);
            }
        });
        btnRight3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    is_Refresh = true;
                    Intent intent = new Intent(self, CSAddActivity.class);
                    startActivity(intent);

                }
            }

        });

        // 车销售
        lv_cs.setMode(Mode.BOTH); // 设置刷新模式
        lv_cs.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                                       @Override
                                       public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                           try {
                                               // Pull-down drops the keyword and filter and starts
                                               // again from page 1.
                                               cspageNumber = 1;
                                               csList.clear();
                                               csAdapter.notifyDataSetChanged();
                                               csfindArray = null;
                                               csKeyWord = "";
                                               searchDataWithCS(csKeyWord, csfindArray);
                                           } catch (Exception e) {//下拉刷新,错误处理
                                               e.printStackTrace();
                                           }

                                       }

                                       @Override
                                       public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                           // The page is advanced before the request.
                                           // searchDataWithCS steps it back if that page is empty
                                           // or the request fails.
                                           cspageNumber++;
                                           try {
                                               searchDataWithCS(csKeyWord,
                                                       csfindArray);
                                           } catch (Exception e) {//上拉加载
                                               e.printStackTrace();
                                           }

                                       }
                                   }
        );
        lv_cs.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The click position includes the list's header rows, one of them the search bar
                // added below. Subtracting 2 maps the position onto csList.
                JSONObject car = csList.get(arg2 - 2);
                Intent intent = new Intent(self, CSDetailActivity.class);
                // Detail screens receive the car as a JSON string in the extra named car.
                intent.putExtra("car", car.toString());
                startActivity(intent);

            }

        });

        ListView lvcs = lv_cs.getRefreshableView();

        // The search bar is added as a list header, so it scrolls with the rows and shifts the
        // click positions.
        final EditText csSearchBar = new EditText(self);
        csSearchBar.setTextSize(12);
        csSearchBar.setHint("  可按品牌、车型搜索");
        csSearchBar.setSingleLine();
        Drawable drawable = getResources().getDrawable(R.drawable.icon_search);
        // Bounds must be set before setCompoundDrawables, which draws the icon at exactly those
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        csSearchBar.setCompoundDrawables(drawable, null, null, null);
        csSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        csSearchBar.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // A keyboard search drops any filter and restarts at page 1, using whatever is
                // typed as the keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    csfindArray = null;
                    cspageNumber = 1;
                    csList.clear();
                    try {
                        csKeyWord = csSearchBar.getText().toString();
                        searchDataWithCS(csKeyWord, csfindArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        lvcs.addHeaderView(csSearchBar);
        // 读取配置
        try {
            // User.Config holds the signed-in user as JSON. Any read or parse failure leaves
            // g_user null, which showLogin treats as signed out.
            g_user = new JSONObject((String) ReadData("User.Config"));

        } catch (Exception e) {
            g_user = null;
            e.printStackTrace();
        }
        csAdapter = new CSAdapter(self, csList, checkLogin());
        lv_cs.setAdapter(csAdapter);
        // 车发现
        btnleft3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reSetCarData();
                is_Refresh = false;
                Intent intent = new Intent(self, FCSearchActivity.class);
                intent.putExtra("extra_pre_class_string",
                        MainActivity.class.getName());
                startActivityForResult(intent, 5);
            }
        });
        // Opens the add popup, anchored to this button.
        btnRight4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPop();

            }

        });
        // btnFC and btnBS sit on the lrPop overlay. Each one hides the overlay before opening its
        // publish screen; tapping viewbg hides it without doing anything else.
        btnFC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                is_Refresh = true;
                lrPop.setVisibility(View.GONE);
                Intent intent = new Intent(self, FCAddActivity.class);
                startActivity(intent);
            }
        });
        btnBS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lrPop.setVisibility(View.GONE);
                Intent intent = new Intent(self, BSAddActivity.class);
                startActivity(intent);
            }
        });
        viewbg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lrPop.setVisibility(View.GONE);
            }
        });
        lv_fs.setMode(Mode.BOTH); // 设置刷新模式
        lv_fs.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                                       @Override
                                       public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                           try {
                                               // Same reset as the cs pull-down: page 1, empty
                                               // list, no keyword and no filter.
                                               fspageNumber = 1;
                                               fsList.clear();
                                               fsAdapter.notifyDataSetChanged();
                                               fsfindArray = null;
                                               fsKeyWord = "";
                                               searchDataWithFS(fsKeyWord, fsfindArray);
                                           } catch (Exception e) {//下拉刷新错误处理
                                               e.printStackTrace();
                                           }

                                       }

                                       @Override
                                       public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                           // Advanced before the request. searchDataWithFS steps
                                           // it back on an empty page, a server error or a
                                           // transport failure.
                                           fspageNumber++;
                                           try {
                                               searchDataWithFS(fsKeyWord, fsfindArray);
                                           } catch (Exception e) {//上拉加载错误处理
                                               e.printStackTrace();
                                           }

                                       }
                                   }
        );
        lv_fs.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The same two-row header offset applies here. Rows whose dataTypes is "3" open
                // BSDetailActivity and all others open FCDetailActivity; a row without dataTypes
                // throws, and nothing opens.
                JSONObject car = fsList.get(arg2 - 2);
                try {
                    String dataTypes = car.getString("dataTypes");
                    if ("3".equals(dataTypes)) {
                        Intent intent = new Intent(self, BSDetailActivity.class);
                        intent.putExtra("car", car.toString());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(self, FCDetailActivity.class);
                        intent.putExtra("car", car.toString());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        ListView lvfs = lv_fs.getRefreshableView();

        final EditText fsSearchBar = new EditText(self);
        fsSearchBar.setTextSize(12);
        fsSearchBar.setHint("  可按品牌、车型搜索");
        fsSearchBar.setSingleLine();
        Drawable drawable2 = getResources()
                .getDrawable(R.drawable.icon_search);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(),
                drawable2.getIntrinsicHeight());
        fsSearchBar.setCompoundDrawables(drawable2, null, null, null);
        fsSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        fsSearchBar.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fsfindArray = null;
                    fspageNumber = 1;
                    fsList.clear();
                    try {
                        fsKeyWord = fsSearchBar.getText().toString();
                        searchDataWithFS(fsKeyWord, fsfindArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        lvfs.addHeaderView(fsSearchBar);
        fsAdapter = new FSAdapter(self, fsList, checkLogin());
        lv_fs.setAdapter(fsAdapter);

        // 神四
        gvAdapter = new GridViewAdapter(self, ssList);
        ssgrid.setAdapter(gvAdapter);
        ssgrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The grid has no header, so click positions map straight onto ssList. The whole
                // item is passed as the car extra.
                JSONObject map = ssList.get(arg2);
                Intent intent = new Intent(self, SSCarDetailActivity.class);
                intent.putExtra("car", map.toString());
                startActivity(intent);
            }

        });

        // Only pulling from the top is enabled on the home pane's scroll view.
        mainSV.setMode(Mode.PULL_FROM_START); // 设置刷新模式
        // Pulling down reloads the ticker, the ss grid and page 1 of both lists together; the
        // banner is not reloaded.
        mainSV.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Each paged source is reset to page 1 and emptied before its reload, so the new
                // first pages do not land behind the old rows.
                pageNumber = 1;
                ssList.clear();
                gvAdapter.notifyDataSetChanged();
                try {
                    loadTran();
                    loadSSCar();
                    cspageNumber = 1;
                    csList.clear();
                    csAdapter.notifyDataSetChanged();
                    searchDataWithCS("", null);
                    fspageNumber = 1;
                    fsList.clear();
                    fsAdapter.notifyDataSetChanged();
                    searchDataWithFS("", null);
                } catch (Exception e) {//错误处理
                    try {
                        e.printStackTrace();
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }

                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                pageNumber++;
                try {
                    loadSSCar();
                } catch (Exception e) {//上拉加载
                    e.printStackTrace();
                }
            }
        });

        // 更新车商红或车发现的数据
        if (is_Refresh) {
            // is_Refresh is still true on first creation, since the field starts true and nothing
            // in Init sets it false before this point, so both lists load page 1.
            try {
                cspageNumber = 1;
                csList.clear();
                searchDataWithCS("", null);
                fspageNumber = 1;
                fsList.clear();
                searchDataWithFS("", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The banner loads separately from the ticker and the grid, which share one try block; if
        // loadTran throws while building its request, loadSSCar is skipped.
        loadBander();
        // 首页 最上区域
        try {
            loadTran();
            // loadSSCar reads g_user, loaded earlier in Init, to decide which userID to send.
            loadSSCar();
        } catch (Exception E) {
            E.printStackTrace();
        }

    }

    /**
     * Shows one of the four panes and checks its radio button. All four are hidden first, so an
     * index outside 1 to 4 leaves none visible.
     */
    public void DisplayHome(int index) {
        home1.setVisibility(View.GONE);
        home2.setVisibility(View.GONE);
        home3.setVisibility(View.GONE);
        home4.setVisibility(View.GONE);
        if (index == 1) {
            home1.setVisibility(View.VISIBLE);
            rgbtn1.setChecked(true);
        }
        if (index == 2) {
            home2.setVisibility(View.VISIBLE);
            rgbtn2.setChecked(true);
        }
        if (index == 3) {
            home3.setVisibility(View.VISIBLE);
            rgbtn3.setChecked(true);
        }
        if (index == 4) {

            home4.setVisibility(View.VISIBLE);
            rgbtn4.setChecked(true);
        }
    }

    /**
     * Returns true and opens the login screen when g_user is null, and returns false when a user
     * is loaded; callers go ahead only on false.
     */
    @SuppressWarnings("deprecation")
    public boolean showLogin() {
        boolean result = false;
        if (null == g_user) {
            result = true;
            Intent intent = new Intent(self, LoginActivity.class);
            startActivity(intent);
        }
        return result;
    }

    //广告条bander
    public void loadBander() {
        // Requests the banner list, signed with the MD5 of "version=<versionName>" and sending the
        // screen size. On success each entry fills networkImages, banderTitle and mDatas, and
        // initialize then builds the pager.
        String version = AppUtils.getVersionName(self);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        // A 1080 by 1920 pixel screen gives wh = "1080*1920".
        String wh = String.valueOf(width) + "*" + String.valueOf(height);

        String md5code = MD5.getMD5("version=" + version);

        // The loopj client is built with its fixNoHttpResponseException option off and ports 80
        // and 443 for HTTP and HTTPS. Every request in this class builds its client the same way.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("version", version);
        params.add("wh", wh);
        params.add("mcode", md5code);
        client.post("https://if.dealerapp.example:7777/csi/index/getIndexAD.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            // Any other c shows the server's message from field d instead.
                            if ("1".equals(c)) {
                                JSONArray array = new JSONArray(json.getString("list"));
                                // Both arrays are reallocated to the new list size, while
                                // networkImages and mDatas are appended to rather than cleared.
                                banderURL = new String[array.length()];
                                banderTitle = new String[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    networkImages.add(object.getString("img"));
                                    banderTitle[i] = object.getString("title");
                                    RecommendInfo info = new RecommendInfo();
                                    info.setPicUrl(object.getString("img"));
                                    info.setTitle(object.getString("title"));
                                    info.setType(object.getString("type"));
                                    info.setId(object.getString("id"));
                                    info.setCid(object.getString("cid"));
                                    mDatas.add(info);
                                }
                                initialize();

                            } else {
                                String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(d,
                                        SVProgressHUDMaskType.Clear);
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                    }
                });
    }

    /**
     * Requests one page of 20 cs rows for the current cspageNumber, keyword and optional filter
     * JSON, and appends the result to csList in the callback. Callers reset cspageNumber and
     * csList first whenever they want a fresh first page.
     */
    public void searchDataWithCS(String keyword, String findArrayJSON)
            throws JSONException {
        String version = AppUtils.getVersionName(self);
        // The hash covers only the page index and version, for example the MD5 of
        // "pageindex=2&version=<versionName>". The keyword and filters are not part of it.
        String md5Code = MD5.getMD5("pageindex=" + cspageNumber + "&version="
                + version);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // userID is sent when StringUtil.jsonObject(g_user) is false; otherwise an empty userID
        // goes out.
        if (!StringUtil.jsonObject(g_user))
            params.put("userID", g_user.getString("userID"));
        else
            params.put("userID", "");
        // Without filter JSON, every filter parameter is sent empty.
        if (findArrayJSON == null) {
            params.put("carBrand", "");
            params.put("carSeries", "");
            params.put("carCategory", "");
            params.put("addressSupply", "");
            params.put("carstatus", "");
        } else {
            // The filter JSON must contain carBrand, carSeries, carCategory, userAddress and
            // carStatus. JSONObject.get throws JSONException for a missing key, which reaches the
            // caller before any request is sent. userAddress is sent as addressSupply and
            // carStatus as carstatus.
            JSONObject jsonObject = new JSONObject(findArrayJSON);
            params.put("carBrand", jsonObject.get("carBrand").toString());
            params.put("carSeries", jsonObject.get("carSeries").toString());
            params.put("carCategory", jsonObject.get("carCategory").toString());
            params.put("addressSupply", jsonObject.get("userAddress").toString());
            params.put("carstatus", jsonObject.get("carStatus").toString());
        }
        // The keyword is sent as key, even when it is empty.
        params.put("key", keyword);
        params.put("pageindex", cspageNumber);
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode", md5Code);
        client.get("https://if.dealerapp.example:7777/csi/sales/getSaleslist.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // Stops the pull indicator first, so it ends even if the parsing below
                        // throws.
                        lv_cs.onRefreshComplete();
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                JSONArray array = new JSONArray(json
                                        .getString("list"));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Rows are appended, so earlier pages stay above the new ones.
                                    csList.add(object);
                                }
                                // An empty page undoes the pull-up increment: if page 3 comes back
                                // empty, cspageNumber returns to 2 and the next pull-up asks for 3
                                // again. An empty first page with no rows shows the llContainer
                                // placeholder.
                                if (array.length() == 0) {
                                    cspageNumber--;
                                    if (cspageNumber <= 0)
                                        cspageNumber = 1;
                                    if (cspageNumber == 1
                                            && StringUtil
                                            .listIsNullOrEmpty(csList)) {
                                        csList.clear();
                                        csAdapter.clearDatas();
                                        csAdapter.notifyDataSetChanged();
                                        llContainer.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Any rows on page 1 hide the placeholder.
                                    if (cspageNumber == 1) {
                                        llContainer.setVisibility(View.GONE);
                                    }
                                    csAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // On a server error the page steps back while staying at least 1,
                                // and the message from d is shown.
                                if (cspageNumber > 1) cspageNumber--;
                                String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(d,
                                        SVProgressHUDMaskType.Clear);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // A transport failure also steps the page back and ends the pull
                        // indicator.
                        if (cspageNumber > 1) cspageNumber--;
                        lv_cs.onRefreshComplete();

                    }

                });
    }

    /**
     * Follows the same flow as searchDataWithCS for the fs list. It adds quoteStatus to the filter
     * parameters and uses ll_fc as the empty placeholder.
     */
    public void searchDataWithFS(String keyword, String findArrayJSON)
            throws JSONException {
        String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("pageindex=" + fspageNumber + "&version="
                + version);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        if (!StringUtil.jsonObject(g_user))
            params.put("userID", g_user.getString("userID"));
        else
            params.put("userID", "");
        if (findArrayJSON == null) {
            params.put("carBrand", "");
            params.put("carSeries", "");
            params.put("carCategory", "");
            params.put("addressSupply", "");
            params.put("carstatus", "");
            params.put("quoteStatus", "");
        } else {
            // The filter JSON here must also carry quoteStatus, or get throws before the request
            // is sent.
            JSONObject jsonObject = new JSONObject(findArrayJSON);
            params.put("carBrand", jsonObject.get("carBrand").toString());
            params.put("carSeries", jsonObject.get("carSeries").toString());
            params.put("carCategory", jsonObject.get("carCategory").toString());
            params.put("addressSupply", jsonObject.get("userAddress").toString());
            params.put("carstatus", jsonObject.get("carStatus").toString());
            params.put("quoteStatus", jsonObject.get("quoteStatus").toString());
        }
        params.put("key", keyword);
        params.put("pageindex", fspageNumber);
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode", md5Code);
        client.get("https://if.dealerapp.example:7777/csi/find/getFindlist.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // Stops the pull indicator before parsing, as in the cs callback.
                        lv_fs.onRefreshComplete();
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                JSONArray array = new JSONArray(json
                                        .getString("list"));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    fsList.add(object);
                                }
                                // An empty page gets the same step-back and clamp as the cs list,
                                // and ll_fc shows when page 1 has no rows.
                                if (array.length() == 0) {
                                    fspageNumber--;
                                    if (fspageNumber <= 0)
                                        fspageNumber = 1;
                                    if (fspageNumber == 1
                                            && StringUtil
                                            .listIsNullOrEmpty(fsList)) {
                                        // Like the sales list, this one notifies the adapter
                                        // when emptied.
                                        ll_fc.setVisibility(View.VISIBLE);
                                        fsList.clear();
                                        fsAdapter.clearDatas();
                                        fsAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (fspageNumber == 1) {
                                        ll_fc.setVisibility(View.GONE);
                                    }
                                    fsAdapter.notifyDataSetChanged();
                                }

                            } else {
                                if (fspageNumber > 1) fspageNumber--;
                                String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(d,
                                        SVProgressHUDMaskType.Clear);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        if (fspageNumber > 1) fspageNumber--;
                        lv_fs.onRefreshComplete();

                    }
                });
    }

    /**
     * Fetches the ticker items, feeds them to flip_layout and restarts the timer that sends
     * handler message 1.
     */
    public void loadTran() throws Exception {
        String version = AppUtils.getVersionName(self);
        String md5code = MD5.getMD5("version=" + version);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("version", version);
        params.add("mcode", md5code);
        client.get("https://if.dealerapp.example:7777/csi/index/getIndexNews.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            // line is reset on every successful response, before the body is
                            // parsed.
                            line = 0;
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                JSONArray tranArray = json.getJSONArray("list");
                                ArrayList<HomepageInfo.Dynamic> list = new ArrayList<HomepageInfo.Dynamic>();
                                for (int i = 0; i < tranArray.length(); i++) {
                                    JSONObject object = tranArray.getJSONObject(i);

                                    // Each item's type must be numeric. Integer.parseInt throws on
                                    // anything else, the catch below only dismisses the HUD, and
                                    // the ticker is not rebuilt.
                                    String dataTypes = object.getString("type");
                                    String userConnectPhone = object.getString("title");
                                    String carId = object.get("id").toString();
                                    HomepageInfo.Dynamic homepageInfo = new HomepageInfo.Dynamic();
                                    homepageInfo.tips = userConnectPhone;
                                    homepageInfo.type = Integer.parseInt(dataTypes);
                                    homepageInfo.carId = carId;
                                    list.add(homepageInfo);
                                }
                                flip_layout.initFlip(list);
                                flip_layout.startFlip();
                                // There are two click paths: onClick opens a detail screen
                                // straight from the item id, while onItemClick first fetches the
                                // item through getIndexNewsdetails.
                                flip_layout.setOnItemOptListener(new FlipLayout.OnItemOptListener() {
                                    @Override
                                    public void onClick(HomepageInfo.Dynamic dynamics) {// 点击
                                        try {
                                            String version = AppUtils.getVersionName(self);
                                            String id = dynamics.carId;
                                            int type = dynamics.type;
                                            try {
                                                JSONObject o = new JSONObject();
                                                o.put("id", id);
                                                // Type 0 opens SSCarDetailActivity, 1
                                                // CSDetailActivity, 2 FCDetailActivity, and 3 or 4
                                                // BSDetailActivity; any other type does nothing. The
                                                // car JSON carries only the id.
                                                if (type==0) {
                                                    Intent intent = new Intent(self,
                                                            SSCarDetailActivity.class);
                                                    intent.putExtra("car", o.toString());
                                                    startActivity(intent);
                                                } else if (type==1) {
                                                    Intent intent = new Intent(self, CSDetailActivity.class);
                                                    intent.putExtra("car", o.toString());
                                                    startActivity(intent);
                                                } else if (type==2) {
                                                    Intent intent = new Intent(self, FCDetailActivity.class);
                                                    intent.putExtra("car", o.toString());
                                                    startActivity(intent);
                                                } else if (type==3) {
                                                    Intent intent = new Intent(self, BSDetailActivity.class);
                                                    intent.putExtra("car", o.toString());
                                                    startActivity(intent);
                                                }else if (type==4){
                                                    Intent intent = new Intent(self, BSDetailActivity.class);
                                                    intent.putExtra("car", o.toString());
                                                    startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception E) {
                                            E.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onItemClick(HomepageInfo.Dynamic info) {//最新市场动态详细信息
                                        try {
                                            String version = AppUtils.getVersionName(self);
                                            String id = info.carId;
                                            int type = info.type;
                                            // This hash also covers the type: the MD5 of
                                            // "id=<id>&type=<type>&version=<versionName>".
                                            String md5Code = MD5.getMD5("id=" + id + "&type=" + type + "&version=" + version);
                                            try {
                                                // The item id is passed both as id and as cid. With
                                                // no signed-in user g_user is null, the call throws,
                                                // and the outer catch skips the lookup.
                                                getIndexNewsdetails(g_user.getString("userID"), version, id, String.valueOf(type), id, md5Code);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception E) {
                                            E.printStackTrace();
                                        }
                                    }
                                });
                                // Each successful load replaces the previous timer: first tick
                                // after 5 s, then every 5 s.
                                if (tranTimer != null)
                                    tranTimer.cancel();
                                tranTimer = new Timer();
                                tranTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The TimerTask runs on the timer's own thread, so it only
                                        // posts message 1 and lets the handler move the views on
                                        // the UI thread.
                                        handler.sendMessage(handler.obtainMessage(1));
                                    }

                                }, 5000, 5000);
                            }

                        } catch (Exception e) {
                            // A parse error only dismisses the HUD; the earlier ticker contents
                            // and timer stay as they were.
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                    }
                });
    }

    /**
     * Requests one page of 20 ss items for pageNumber, with expirationTime taken from getDate. It
     * appends them to ssList and resizes the grid to fit.
     */
    public void loadSSCar() throws Exception {
        String version = AppUtils.getVersionName(self);
        String md5code = MD5.getMD5("pageindex=" + pageNumber + "&version="
                + version);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // userID is empty when StringUtil.jsonObject(g_user) is true and is taken from g_user
        // otherwise.
        if (StringUtil.jsonObject(g_user))
            params.put("userID", "");
        else
            params.put("userID", g_user.getString("userID"));
        params.put("expirationTime", getDate());
        params.put("pageindex", pageNumber);
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode", md5code);
        client.post("https://if.dealerapp.example:7777/csi/tmh/getTmhlist.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        try {
                            // Ends the pull indicator before parsing; onFailure ends it too.
                            mainSV.onRefreshComplete();
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                JSONArray array = json.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    ssList.add(array.getJSONObject(i));
                                }
                                // The grid is resized before the adapter is notified, so its
                                // height already covers every row in ssList.
                                setGridView();
                                gvAdapter.notifyDataSetChanged();
                                // An empty page steps pageNumber back, never below 1.
                                if (array.length() == 0) {
                                    pageNumber--;
                                    if (pageNumber <= 0)
                                        pageNumber = 1;
                                }
                            }

                        } catch (Exception e) {
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                        mainSV.onRefreshComplete();
                    }
                });
    }

    // 设置GirdView参数，绑定数据
    private void setGridView() {
        // Fixes the grid height from the item count: rows = ceil(size / 2) and height = rows * 170
        // dp converted with the display density. Five items at density 2.0 give 3 rows and 1020
        // pixels.
        int size = ssList.size();
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕密度
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // 获取GridView对象的布局参数，在下面修改高度，达到自适应目的
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) ssgrid
                .getLayoutParams();
        // 计算GridView的高度：每行两项，每行170dp
        int hh = (int) Math.ceil(size / 2.0f);
        params.height = (int) (hh * 170 * density);
        // 设置GridView组件的布局参数（更改布局）
        ssgrid.setLayoutParams(params);
        // 设置选中的颜色为透明
        ssgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A clickable text span that shows its URL in a long toast when tapped and draws without the
     * link underline.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private Context context;

        MyURLSpan(Context ctx, String url) {
            mUrl = url;
            context = ctx;
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(context, "hello! " + mUrl, Toast.LENGTH_LONG).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link colour and underline; the underline is then switched off
            // again.
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去除超链接的下划线
        }

    }

    /**
     * Resolves a banner click. Type "4" opens the detail URL in WebActivity with the parameters as
     * its query string; any other type fetches the detail and opens the screen that data.type
     * selects.
     */
    public void getIndexADdetails(final String userID, final String version,
                                  final String id, final String type, final String cid,
                                  final String mcode, final String title) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("userID", userID);
        params.add("version", version);
        params.add("id", id);
        params.add("type", type);
        params.add("cid", cid);
        params.add("mcode", mcode);
        String url = "http://if.dealerapp.example:7778/csi/index/getIndexADdetails.shtml";
        // For type "4" no request is sent here; the web page loads the URL itself.
        if (type.equals("4")) {
            Intent intent = new Intent(self, WebActivity.class);
            intent.putExtra("TITLE", title);
            // RequestParams' string form is the encoded query, so the page receives the same
            // userID, version, id, type, cid and mcode.
            intent.putExtra("URL", url + "?" + params);
            startActivity(intent);
        } else {
            client.get(url,
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onRetry(int retryNo) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                            try {
                                String text = new String(response);
                                JSONObject json = new JSONObject(text);
                                String c = json.getString("c");
                                if ("1".equals(c)) {
                                    JSONObject o = new JSONObject(json.getString("data"));
                                    // data.type picks the screen: 0 SSCarDetailActivity, 1
                                    // CSDetailActivity, 2 FCDetailActivity, 3 or 4
                                    // BSDetailActivity. The whole data object is passed as the car
                                    // extra.
                                    if ("0".equals(o.getString("type"))) {
                                        Intent intent = new Intent(self,
                                                SSCarDetailActivity.class);
                                        intent.putExtra("car", o.toString());
                                        startActivity(intent);
                                    } else if ("1".equals(o.getString("type"))) {
                                        Intent intent = new Intent(self, CSDetailActivity.class);
                                        intent.putExtra("car", o.toString());
                                        startActivity(intent);
                                    } else if ("2".equals(o.getString("type"))) {
                                        Intent intent = new Intent(self, FCDetailActivity.class);
                                        intent.putExtra("car", o.toString());
                                        startActivity(intent);
                                    } else if ("3".equals(o.getString("type"))) {
                                        Intent intent = new Intent(self, BSDetailActivity.class);
                                        intent.putExtra("car", o.toString());
                                        startActivity(intent);
                                    } else if ("4".equals(o.getString("type"))) {
                                        Intent intent = new Intent(self, BSDetailActivity.class);
                                        intent.putExtra("car", o.toString());
                                        startActivity(intent);
                                    }

                                } else {
                                    // No HUD is shown before this request, so a server error
                                    // appears as a new error HUD.
                                    String d = json.get("d").toString();
                                    mSVProgressHUD.showErrorWithStatus(d,
                                            SVProgressHUDMaskType.Clear);
                                }

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] errorResponse, Throwable e) {

                        }
                    });
        }

    }

    /**
     * Fetches a ticker item and routes on the returned "dataTypes" with the 0..4 mapping. The HUD
     * shown here is dismissed on success, on a parse error, or in onFailure.
     */
    public void getIndexNewsdetails(String userID, String version,
                                    final String id, final String type, String cid, String mcode) {
        // While the request runs the HUD stays up. On a c other than "1", showErrorWithStatus
        // replaces it instead of dismissing it.
        mSVProgressHUD.show();
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("userID", userID);
        params.add("version", version);
        params.add("id", id);
        params.add("type", type);
        params.add("cid", cid);
        params.add("mcode", mcode);
        client.post("https://if.dealerapp.example:7777/csi/index/getIndexNewsdetails.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                mSVProgressHUD.dismiss();
                                JSONObject o = new JSONObject(json.getString("data"));
                                // Unlike the banner lookup, the screen is picked by dataTypes, not
                                // type.
                                if ("0".equals(o.getString("dataTypes"))) {
                                    Intent intent = new Intent(self,
                                            SSCarDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("1".equals(o.getString("dataTypes"))) {
                                    Intent intent = new Intent(self, CSDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("2".equals(o
                                        .getString("dataTypes"))) {
                                    Intent intent = new Intent(self, FCDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("3".equals(o
                                        .getString("dataTypes"))) {
                                    Intent intent = new Intent(self, BSDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("4".equals(o
                                        .getString("dataTypes"))) {
                                    Intent intent = new Intent(self, BSDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                }
                            } else {
                                String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(d,
                                        SVProgressHUDMaskType.Clear);
                            }
                        } catch (Exception e) {
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                    }
                });
    }

    /**
     * Fetches one car by id from a separate endpoint and opens its detail screen, picked by
     * dataTypes 0 to 3. The car object comes back in field d, not data.
     */
    public void ShowCarInfo(final String carId) throws Exception {
        // Shown first; a success or a parse error dismisses it.
        mSVProgressHUD.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("id", carId);
        client.post("https://i.dealerapp.example/index.php?api=json&c=car&a=getCarInfo",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                mSVProgressHUD.dismiss();
                                JSONObject o = new JSONObject(json.getString("d"));
                                if ("0".equals(o.getString("dataTypes"))) {
                                    Intent intent = new Intent(self,
                                            SSCarDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("1".equals(o.getString("dataTypes"))) {
                                    Intent intent = new Intent(self, CSDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("2".equals(o.getString("dataTypes"))) {
                                    Intent intent = new Intent(self, FCDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                } else if ("3".equals(o.getString("dataTypes"))) {
                                    Intent intent = new Intent(self, BSDetailActivity.class);
                                    intent.putExtra("car", o.toString());
                                    startActivity(intent);
                                }

                            } else {
                                String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(d,
                                        SVProgressHUDMaskType.Clear);
                            }
                        } catch (Exception e) {
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {

                    }
                });
    }

    /**
     * Fetches the signed-in user's profile, merges hasPwd and authStatus into the in-memory g_user
     * and renders it with showInfo. A 401 reply signs the user out.
     */
    public void getUserInfo() throws Exception {
        String version = AppUtils.getVersionName(self);
        // mcode is the MD5 of "userid=<userID>&token=<token>". g_user must be non-null and hold
        // both keys, or this throws before any request is sent.
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")
                + "&token=" + g_user.getString("token"));

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        if (!StringUtil.jsonObject(g_user))
            params.put("userID", g_user.getString("userID"));
        else
            params.put("userID", "");
        params.put("version", version);
        params.add("mcode", md5Code);
        client.post("https://if.dealerapp.example:7777/csi/personal/getPersonalinfo.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                mSVProgressHUD.dismiss();
                                JSONObject user_info = new JSONObject(json
                                        .getString("data"));

                                // Only fields present and not JSON null overwrite g_user. The
                                // change stays in memory; User.Config is not rewritten here.
                                if (!user_info.isNull("hasPwd")) {
                                    g_user.put("hasPwd",
                                            user_info.getString("hasPwd"));
                                }
                                if (!user_info.isNull("authStatus")) {
                                    g_user.put("authStatus",
                                            user_info.getString("authStatus"));
                                }
                                showInfo(user_info);
                            } else {
                                String d = json.get("d").toString();
                                // Code 401 forces a new login: the login screen opens, User.Config
                                // is deleted, g_user is cleared and ActivityManager.popAll is
                                // called.
                                if (c.equals("401")) {
                                    mSVProgressHUD.showErrorWithStatus(d
                                                    + ",请重新登录！",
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
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();

                    }
                });
    }

    /**
     * Fetches the wallet into g_wallet using the same user signature as getUserInfo, and copies
     * hasPwd into g_user. A 401 signs the user out the same way.
     */
    public void walletProcess() throws Exception {
        String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")
                + "&token=" + g_user.getString("token"));

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // There is no guest fallback here, so g_user must be set; onCreate's catch handles the
        // null case.
        params.put("userID", g_user.getString("userID"));
        params.put("version", version);
        params.add("mcode", md5Code);
        client.post("https://if.dealerapp.example:7777/csi/money/getWallet.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                JSONObject o = new JSONObject(json
                                        .getString("data"));
                                // g_wallet is replaced by the whole data object on every
                                // successful call.
                                g_wallet = o;
                                if (!o.isNull("hasPwd")) {
                                    g_user.put("hasPwd",
                                            o.getString("hasPwd"));
                                }

                            } else {
                                String d = json.get("d").toString();
                                if (c.equals("401")) {
                                    mSVProgressHUD.showErrorWithStatus(d
                                                    + ",请重新登录！",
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
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();

                    }
                });
    }

    String userIsAuthenticate = "";

    /**
     * Fills the profile header from the profile JSON. Optional fields are read only when present
     * and not JSON null, but authStatus is required: if it is missing, the JSONException skips
     * everything after it, including the rating.
     */
    public void showInfo(JSONObject user_info) {
        try {
            String imageUri = "";
            if (!user_info.isNull("userHeadUrl")) {
                imageUri = user_info.getString("userHeadUrl");
            }
            ImageLoader.getInstance().displayImage(imageUri, userHead, ImageLoderLogic.head_options);

            // Name and position are shown only when both are present; otherwise the earlier text
            // stays.
            if (!user_info.isNull("userName")
                    && !user_info.isNull("position")) {
                userName.setText(user_info.getString("userName") + " "
                        + user_info.getString("position"));
            }

            String province = "";
            String city = "";
            String area = "";
            if (!user_info.isNull("province")) {
                province = user_info.getString("province");
            }
            if (!user_info.isNull("city")) {
                city = user_info.getString("city");
            }
            if (!user_info.isNull("area")) {
                area = user_info.getString("area");
            }
            // The address line shows businessName when it is present.
            if (!user_info.isNull("businessName")) {
                userAddress.setText(user_info.getString("businessName"));
            }

            String saleCarBusinessNature = "";
            if (!user_info.isNull("businessNature")) {
                saleCarBusinessNature = user_info.getString("businessNature");
            }
            // The 4S icon is hidden unless the business nature contains "4S".
            if (!saleCarBusinessNature.toString().contains("4S")) {
                icon_4s.setVisibility(View.GONE);
            }

            String userIsVip = "";
            if (!user_info.isNull("isVip")) {
                userIsVip = user_info.getString("isVip");
            }
            if (!"1".equals(userIsVip)) {
                icon_vip.setVisibility(View.GONE);
            }

            // The code is stored for rl_my_user's extra. "2" means pending review, "0" not
            // verified and "3" verification failed; any other value counts as verified and shows
            // icon_check.
            userIsAuthenticate = user_info.getString("authStatus");
            if ("2".equals(userIsAuthenticate)) {
                icon_check.setVisibility(View.GONE);
                tv_unread_num.setText("(已完善/待审核)");
            } else if ("0".equals(userIsAuthenticate)) {
                icon_check.setVisibility(View.GONE);
                tv_unread_num.setText("(未认证)");
            } else if ("3".equals(userIsAuthenticate)) {
                icon_check.setVisibility(View.GONE);
                tv_unread_num.setText("(认证失败)");
            } else {
                icon_check.setVisibility(View.VISIBLE);
                tv_unread_num.setText("(已认证)");
            }

            String credibility = "";
            if (!user_info.isNull("credibility")) {
                credibility = user_info.getString("credibility");
            }
            room_ratingbar.setNumStars(5);
            // credibility is halved for the five-star bar, so "7" gives 3.5 stars, and the 0.5
            // step size allows half stars.
            room_ratingbar.setRating(Float.parseFloat(credibility) / 2);
            room_ratingbar.setStepSize(0.5f);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    // 消息推送
    private MessageReceiver mMessageReceiver;
    /**
     * The three actions the receiver is registered for.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jeep.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_OPENED_ACTION = "com.example.jeep.MESSAGE_OPENED_ACTION";
    public static final String MESSAGE_NEWMESSAGE_ACTION = "com.example.jeep.MESSAGE_NEWMESSAGE_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set true in onResume and false in onPause.
     */
    public static boolean isForeground = false;

    /**
     * Registers at the highest priority for the three message actions. The receiver is an inner
     * class, so it can update this activity's dots; onDestroy unregisters it.
     */
    @SuppressWarnings("deprecation")
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(MESSAGE_OPENED_ACTION);
        filter.addAction(MESSAGE_NEWMESSAGE_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Refreshes the unread dots on a new-message broadcast. The other two registered actions
     * arrive here but are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_NEWMESSAGE_ACTION.equalsIgnoreCase(intent.getAction())) {
                showMessageDot();
            }
        }
    }

    /**
     * Reloads the unread flags from UserMsg.Config through loadConfig and shows each dot whose
     * flag is "1". Any other value, null included, hides that dot.
     */
    public void showMessageDot() {
        loadConfig(self, "UserMsg.Config");
        // 钱包消息
        if ("1".equals(MCwallet))
            dwallet.setVisibility(View.VISIBLE);
        else
            dwallet.setVisibility(View.GONE);// 新消息
        // 新闻动态
        if ("1".equals(MCnews))
            dnews.setVisibility(View.VISIBLE);
        else
            dnews.setVisibility(View.GONE);// 新消息
        // 车发现
        if ("1".equals(MCbs))
            dbs.setVisibility(View.VISIBLE);
        else
            dbs.setVisibility(View.GONE);// 新消息
        // 车销售
        if ("1".equals(MCcs))
            dcs.setVisibility(View.VISIBLE);
        else
            dcs.setVisibility(View.GONE);// 新消息
        // 物流互助
        if ("1".equals(MClogc))
            dlogc.setVisibility(View.VISIBLE);
        else
            dlogc.setVisibility(View.GONE);// 新消息
    }

    // 检测更新程序
    public void doCheckAppUpdate() {
        // Delays the check by 1000 ms on a Handler tied to the calling thread, which is the main
        // thread when onCreate calls this. Exceptions thrown while building the request are only
        // logged.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    checkAppUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * @throws Exception
     * @方法描述：检测更新程序
     */
    public void checkAppUpdate() throws Exception {
        // Asks the server whether a newer version exists. c is read as a number: 0 means nothing
        // to do, 1 offers an update, and 2 offers one whose refusal ends the process.
        String version = AppUtils.getVersionName(self);
        String md5code = MD5.getMD5("version=" + version);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("version", version);
        params.add("mcode", md5code);
        client.post("https://if.dealerapp.example:7777/csi/index/getCheckversion.shtml",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            final int c = json.getInt("c");
                            // Any non-zero c requires d, upgrade and versionCode. If one is
                            // missing the call throws, and the empty catch drops the check.
                            if (c != 0) {

                                String appUpdate = json.getString("d");
                                String url = json.getString("upgrade");
                                String versionCode = json
                                        .getString("versionCode");

                                versionBean.setC(c);
                                versionBean.setD(appUpdate);
                                versionBean.setUpgrade(url);
                                versionBean.setVersionCode(versionCode);
                                // The update task starts 500 ms later through a new Handler.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // In this branch c is 1, so declining only logs and the
                                        // app keeps running.
                                        if (c == 1) {// 程序有更新
                                            UpdateRealTask update = new UpdateRealTask(
                                                    getSupportFragmentManager(),
                                                    versionBean, false);
                                            update.setOnCheckChangedListener(new OnCheckChangedListener() {

                                                @Override
                                                public void updateSuccess() {
                                                }

                                                @Override
                                                public void updateFailure() {
                                                    Log.d(TAG, TAG
                                                            + "==>目前只有下载文件失败,才是更新失败!");
                                                }

                                                @Override
                                                public void NotUpdate() {
                                                    if (2 == c) {
                                                        Log.d(TAG, TAG
                                                                + "==>程序有重大更新,用户选择选择退出!");
                                                        android.os.Process
                                                                .killProcess(android.os.Process
                                                                        .myPid());
                                                        System.exit(-1);
                                                    } else {
                                                        Log.d(TAG, TAG
                                                                + "==>程序有更新,用户选择取消!");
                                                    }
                                                }
                                            });
                                            update.updateApk();
                                        } else if (2 == c) {
                                            UpdateRealTask update = new UpdateRealTask(
                                                    getSupportFragmentManager(),
                                                    versionBean, false);
                                            update.setOnCheckChangedListener(new OnCheckChangedListener() {

                                                @Override
                                                public void updateSuccess() {
                                                }

                                                @Override
                                                public void updateFailure() {
                                                    Log.d(TAG, TAG
                                                            + "==>目前只有下载文件失败,才是更新失败!");
                                                }

                                                @Override
                                                public void NotUpdate() {
                                                    if (2 == c) {
                                                        Log.d(TAG, TAG
                                                                + "==>程序有重大更新,用户选择选择退出!");
                                                        android.os.Process
                                                                .killProcess(android.os.Process
                                                                        .myPid());
                                                        System.exit(-1);
                                                    } else {
                                                        Log.d(TAG, TAG
                                                                + "==>程序有更新,用户选择取消!");
                                                    }
                                                }
                                            });
                                            update.updateApk();
                                        }
                                    }
                                }, 500);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                    }
                });
    }

    /**
     * Creates the add popup once and rebinds both of its buttons on every call. Each choice needs
     * both base checks and sets is_Refresh before opening its publish screen.
     */
    public void showPop() {
        if (popupWindow == null) {
            popupWindow = new CarAddPopupWindow(self);
        }
        popupWindow.setWxCircle(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setWxCircle opens FCAddActivity here, and setWxLink below opens BSAddActivity.
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    is_Refresh = true;
                    lrPop.setVisibility(View.GONE);
                    Intent intent = new Intent(self, FCAddActivity.class);
                    startActivity(intent);

                }
            }
        });
        popupWindow.setWxLink(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAuthorize(self) && checkAuthStatus(self)) {
                    is_Refresh = true;
                    Intent intent = new Intent(self, BSAddActivity.class);
                    startActivity(intent);
                }
            }
        });

        popupWindow.showPopupWindow(btnRight4);
    }

    // 友盟分享
    private UMSocialService mController;
    private SharePopupWindow mSharePopupWindow;
    /**
     * Fetched in onCreate and enabled there if it was off.
     */
    private PushAgent mPushAgent;
    /**
     * Backdrop of the lrPop overlay; tapping it hides the overlay.
     */
    View viewbg;
    /**
     * The anchor view the share popup is shown against, at the bottom.
     */
    private View deliver;

    /**
     * One result callback shared by every platform in showSharePop; it only shows toasts and logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // A WEIXIN_FAVORITE result gets the saved message; every other platform gets the
            // shared message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(self, platform + " 收藏成功啦",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(self, platform + " 分享成功啦",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(self, platform + " 分享失败啦",
                    Toast.LENGTH_SHORT).show();
            // The throwable may be null, in which case nothing is logged.
            if (t != null) {
                Log.d("cshcar", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(self, platform + " 分享取消了",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Creates the share popup once and binds one ShareAction per platform, all with the same
     * title, text and target URL, then shows the popup at the bottom against deliver.
     */
    public void showSharePop() {
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow(self);
        }

        // The launcher icon is the share image for every platform except SMS, which sends text
        // only.
        final UMImage image = new UMImage(self, R.drawable.ic_launcher);//资源文件
        mSharePopupWindow.setSms(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(self).setPlatform(SHARE_MEDIA.SMS)
                        .setCallback(umShareListener)
                        .withTitle("好友喊你一起来［车商红 App］")
                        .withText("车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。")
                        .withTargetUrl("http://app.dealerapp.example/download.html")
                        .share();
            }
        });
        mSharePopupWindow.setQQFriends(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(self).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withText("车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。")
                        .withMedia(image)
                        .withTargetUrl("http://app.dealerapp.example/download.html")
                        .withTitle("好友喊你一起来［车商红 App］")
                        .share();
            }
        });
        mSharePopupWindow.setQQQzone(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(self).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withText("车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。")
                        .withTitle("好友喊你一起来［车商红 App］")
                        .withMedia(image)
                        .withTargetUrl("http://app.dealerapp.example/download.html")
                        .share();
            }
        });
        mSharePopupWindow.setWxFriend(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(self).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle("好友喊你一起来［车商红 App］")
                        .withText("车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。")
                        .withMedia(image)
                        .withTargetUrl("http://app.dealerapp.example/download.html")
                        .share();
            }
        });
        mSharePopupWindow.setWxCircle(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(self).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle("好友喊你一起来［车商红 App］")
                        .withText("车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。")
                        .withMedia(image)
                        .withTargetUrl("http://app.dealerapp.example/download.html")
                        .share();
            }
        });

        mSharePopupWindow.setSina(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(self).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withTitle("好友喊你一起来［车商红 App］")
                        .withText("车商红是示例网络公司开发的一款汽车交易手机APP平台，它利用互联的优势，时刻掌握全国汽车交易最新数据，为全国4S店和经销商提供寻车、报价、销车、物流、金融等服务。")
                        .withMedia(image)
                        .withTargetUrl("http://app.dealerapp.example/download.html")
                        .share();
            }
        });
        // The copy button puts the download link on the clipboard instead of sharing it.
        mSharePopupWindow.setCopyLine(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("http://app.dealerapp.example/download.html");
                Toast.makeText(self, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        // Listeners are rebound on every call, since the popup instance is reused.
        mSharePopupWindow.showPopupWindow(deliver, Gravity.BOTTOM);
    }
}
