/*
 * Shows one car listing passed in as JSON under the "car" intent extra, reloads it from the
 * server, fills the detail text views, and shows or hides the bottom buttons by viewer, quote and
 * sale state. onCreate binds every view and then calls Init, which attaches the click listeners.
 * Each onResume parses the extra and calls getCarInfo. That request's success handler replaces
 * car, records c_userID and calls showInfo to redraw. Listeners read car, isQuoteds and c_userID
 * at click time, so they act on the last loaded record. The top-right button opens an owner sheet
 * or a visitor sheet; owner actions post through postFind3byupdate, which closes the screen on
 * success.
 */
package com.solbenix.cshcar.bs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.ReportActivity;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.fc.BSDetailEditActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BSDetailActivity extends BaseActivity {

    /**
     * The activity itself, kept so the anonymous listeners and HTTP callbacks can pass it as a
     * Context and call finish on it.
     */
    Activity self;
    /**
     * One HUD shared by both requests and by the contact button. A success or error status
     * replaces the spinner that show() started.
     */
    SVProgressHUD mSVProgressHUD;

    TextView btnleft;
    TextView tvTitle;
    LinearLayout btnRight;
    RelativeLayout nTitle;
    TextView tt;
    RelativeLayout nLine1;
    RelativeLayout n1;
    RelativeLayout n2;
    RelativeLayout n3;
    RelativeLayout n4;
    RelativeLayout n5;
    RelativeLayout n6;
    RelativeLayout n7;
    RelativeLayout n8;
    RelativeLayout n9;
    RelativeLayout n10;
    RelativeLayout n11;
    RelativeLayout n12;
    RelativeLayout n13;
    RelativeLayout n14;
    RelativeLayout n15;
    RelativeLayout n16;
    RelativeLayout n17;
    RelativeLayout n18;
    RelativeLayout n19;
    RelativeLayout nav1;

    TextView tv_1;
    TextView tvhas;
    TextView tvcount;
    TextView tvNO;
    TextView tvCarTitle;
    TextView tvCar_type;
    TextView tvsalesStatus;
    TextView tvexpirationTime;
    TextView tvsel_color;
    TextView tvsellAddress;
    TextView tvdestination;
    TextView tvexpectationMarket;
    TextView tvtakeTime;
    TextView tvownExtraction;
    TextView tvremoteLogistics;
    TextView tvneedCertification;
    TextView tvneedBills;
    TextView tvcategoryBills;
    TextView tvsendBillsTime;
    TextView tvremark;

    LinearLayout nBottom;
    LinearLayout btn1;
    LinearLayout btn2;
    LinearLayout btn3;
    LinearLayout btn5;
    LinearLayout btn6;
    LinearLayout btn4;
    LinearLayout btn7;
    LinearLayout btn8;
    LinearLayout btn9;
    LinearLayout btn10;
    LinearLayout btn11;

    TextView tv_quotes;
    TextView tv_quoted_list;
    TextView tv_number;
    TextView tv_number2;
    /**
     * Null until onResume parses the intent extra, then swapped for the server's record in
     * getCarInfo. Every listener and showInfo read whichever object is current at that moment.
     */
    JSONObject car = null;
    /**
     * Copy of the record's "isQuoted" value, set only in the visitor branches of showInfo. btn2
     * dials the seller only when this is "1". It stays empty until a load sets it.
     */
    String isQuoteds = "";
    RelativeLayout rl_view_list;
    /**
     * userID of the last record the server returned. It is empty before the first successful load,
     * so no user matches it then and the owner sheet cannot open.
     */
    String c_userID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsdetail);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (LinearLayout) findViewById(R.id.btnRight);
        n1 = (RelativeLayout) findViewById(R.id.n1);
        nTitle = (RelativeLayout) findViewById(R.id.nTitle);
        tt = (TextView) findViewById(R.id.tt);
        n2 = (RelativeLayout) findViewById(R.id.n2);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tvNO = (TextView) findViewById(R.id.tvNO);
        n3 = (RelativeLayout) findViewById(R.id.n3);
        tvhas = (TextView) findViewById(R.id.tvhas);
        tvcount = (TextView) findViewById(R.id.tvcount);
        n4 = (RelativeLayout) findViewById(R.id.n4);
        tvCarTitle = (TextView) findViewById(R.id.tvCarTitle);
        tvCar_type = (TextView) findViewById(R.id.tvCar_type);
        n5 = (RelativeLayout) findViewById(R.id.n5);
        tvsalesStatus = (TextView) findViewById(R.id.tvsalesStatus);
        tvexpirationTime = (TextView) findViewById(R.id.tvexpirationTime);
        nLine1 = (RelativeLayout) findViewById(R.id.nLine1);
        n6 = (RelativeLayout) findViewById(R.id.n6);
        n7 = (RelativeLayout) findViewById(R.id.n7);
        tvsel_color = (TextView) findViewById(R.id.tvsel_color);
        n8 = (RelativeLayout) findViewById(R.id.n8);
        tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
        n9 = (RelativeLayout) findViewById(R.id.n9);
        tvdestination = (TextView) findViewById(R.id.tvdestination);
        n10 = (RelativeLayout) findViewById(R.id.n10);
        tvexpectationMarket = (TextView) findViewById(R.id.tvexpectationMarket);
        n11 = (RelativeLayout) findViewById(R.id.n11);
        tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
        n12 = (RelativeLayout) findViewById(R.id.n12);
        tvownExtraction = (TextView) findViewById(R.id.tvownExtraction);
        n13 = (RelativeLayout) findViewById(R.id.n13);
        tvremoteLogistics = (TextView) findViewById(R.id.tvremoteLogistics);
        n14 = (RelativeLayout) findViewById(R.id.n14);
        n15 = (RelativeLayout) findViewById(R.id.n15);
        tvneedCertification = (TextView) findViewById(R.id.tvneedCertification);
        n16 = (RelativeLayout) findViewById(R.id.n16);
        tvneedBills = (TextView) findViewById(R.id.tvneedBills);
        n17 = (RelativeLayout) findViewById(R.id.n17);
        tvcategoryBills = (TextView) findViewById(R.id.tvcategoryBills);
        n18 = (RelativeLayout) findViewById(R.id.n18);
        tvsendBillsTime = (TextView) findViewById(R.id.tvsendBillsTime);
        n19 = (RelativeLayout) findViewById(R.id.n19);
        tvremark = (TextView) findViewById(R.id.tvremark);
        nBottom = (LinearLayout) findViewById(R.id.nBottom);
        btn1 = (LinearLayout) findViewById(R.id.btn1);
        btn2 = (LinearLayout) findViewById(R.id.btn2);
        btn3 = (LinearLayout) findViewById(R.id.btn3);
        btn6 = (LinearLayout) findViewById(R.id.btn6);
        btn4 = (LinearLayout) findViewById(R.id.btn4);
        btn5 = (LinearLayout) findViewById(R.id.btn5);
        btn7 = (LinearLayout) findViewById(R.id.btn7);
        btn8 = (LinearLayout) findViewById(R.id.btn8);
        btn9 = (LinearLayout) findViewById(R.id.btn9);
        btn10 = (LinearLayout) findViewById(R.id.btn10);
        btn11 = (LinearLayout) findViewById(R.id.btn11);
        tv_quotes = (TextView) findViewById(R.id.tv_quotes);
        tv_quoted_list = (TextView) findViewById(R.id.tv_quoted_list);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number2 = (TextView) findViewById(R.id.tv_number2);
        rl_view_list = (RelativeLayout) findViewById(R.id.rl_view_list);
        // Runs once per creation. Data loading is left to onResume, so the listeners exist before
        // any record arrives.
        Init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            car = new JSONObject(getIntent().getStringExtra("car"));
            getCarInfo(car.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Attaches all click listeners once. None of them copies car when attached; each reads the
     * field when tapped, so they work on the most recent record from getCarInfo.
     */
    public void Init() {
        final boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        // Chooses between two action sheets on each tap. Any exception while building a sheet,
        // such as a missing key, is caught by the outer try and no sheet appears.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String userID   = g_user != null ? g_user.getString("userID") : null;
                    // The owner menu opens only when the logged-in user matches the userID of the
                    // last loaded record. Every other user, a logged-out one too, and every case
                    // before a load completes, falls through to the collect, verify and report menu.
                    if(userID != null && userID.equals(c_userID)){
                        //判断字符,用于上下架操作
                        String v1 = "";
                        try {

                            // The first sheet label depends on the record's integer "flag": 1
                            // picks the first text and any other value picks the second. If "flag"
                            // is missing, the JSONException is printed, v1 stays empty and the
                            // first item shows a blank label.
                            int flag = car.getInt("flag");
                            if(flag == 1){
                                v1 = "下架";
                            }
                            else{
                                v1 = "上架";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new AlertView("相关操作", null, "取消", null, new String[]{v1,"编辑","删除","刷新"}, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // All four owner actions post to one endpoint and differ only in
                                // the type argument. Position 0 sends "1" when flag is 1 and "2"
                                // otherwise, position 2 sends "4", and position 3 sends "3". For
                                // example, a record with flag 0 sends carid plus type "2".
                                if(position == 0){
                                    try {
                                        int flag = car.getInt("flag");
                                        if(flag == 1){
                                            //下架
                                            String cId = car.getString("id");
                                            postFind3byupdate("https://if.dealer.example:7777/csi/find/postFind3byupdate.shtml",cId,"1");
                                        }
                                        else{
                                            //上架
                                            String cId = car.getString("id");
                                            postFind3byupdate("https://if.dealer.example:7777/csi/find/postFind3byupdate.shtml",cId,"2");
                                        }

                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Opens the edit screen with the current record and isEdit true,
                                // leaving this screen on the stack. The edit screen then comes
                                // back through onResume, which reloads the listing.
                                if(position == 1){
                                    Intent intent = new Intent(self,BSDetailEditActivity.class);
                                    intent.putExtra("car",car.toString());
                                    intent.putExtra("isEdit",true);
                                    startActivity(intent);
                                }
                                if(position == 2){
                                    try {
                                        String cId = car.getString("id");
                                        postFind3byupdate("https://if.dealer.example:7777/csi/find/postFind3byupdate.shtml",cId,"4");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(position == 3){

                                    try {
                                        String cId = car.getString("id");
                                        postFind3byupdate("https://if.dealer.example:7777/csi/find/postFind3byupdate.shtml",cId,"3");
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                    }
                    else{
                        // Visitor sheet, shown to anyone who is not the loaded record's owner.
                        // Both collect items first require a login through checkAuthorize and stop
                        // there if it returns false.
                        new AlertView("请选择", null, "取消", null, new String[]{"收藏车辆","收藏商家","客服核实","举报"}, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if(position == 0){
                                    try {
                                        // Collecting the car or the dealer needs a login.
                                        if(!checkAuthorize(self)){
                                            return;
                                        }
                                        // Collect type "3" is paired with the listing id. The next
                                        // item pairs type "4" with the listing owner's userID, so
                                        // collecting the seller needs no separate lookup.
                                        addCollect(self,"3",car.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(position == 1){
                                    try {
                                        if(!checkAuthorize(self)){
                                            return;
                                        }
                                        addCollect(self,"4",car.getString("userID"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(position == 2){
                                    //客服核实
                                    MakeCall("4000000000");
                                }
                                if(position ==3){
                                    //举报
                                    Intent intent = new Intent(self,ReportActivity.class);
                                    try {
                                        intent.putExtra("type","3");
                                        intent.putExtra("id",car.getString("id").toString());
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starting a quote needs two checks in order: checkAuthorize for a login, then
        // checkAuthStatus. Either one returning false stops the tap. The quote screen receives the
        // current record as a JSON string.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkAuthorize(self)){
                    return;
                }
                if(!checkAuthStatus(self)){
                    return;
                }
                Intent intent = new Intent(self, BSQuotedAddActivity.class);
                intent.putExtra("car", car.toString());
                startActivity(intent);
            }
        });
        // Contacting the seller needs the same two checks, plus isQuoteds equal to "1" from the
        // last showInfo. With any other value, including the empty string before a load, only the
        // error status shows.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkAuthorize(self)){
                    return;
                }
                if(!checkAuthStatus(self)){
                    return;
                }

                if(isQuoteds.equals("1")){
                    // The seller's "userConnectPhone" is dialed only after the user confirms
                    // position 0 of this alert. Cancel does nothing.
                    new AlertView("提示", "联系我时请说明是易达平台看到的", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if(position == 0){
                                try {
                                    MakeCall(car.getString("userConnectPhone"));
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }).show();
                }
                else{
                    mSVProgressHUD.showErrorWithStatus("只有参与报价才能联系买家");
                }

            }
        });
//        查询客服
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeCall("4000000000");
            }
        });
        //查看报价历史
        rl_view_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkAuthorize(self)){
                    return;
                }
                if(!checkAuthStatus(self)){
                    return;
                }
                Intent intent = new Intent(self, BSQuotedListActivity.class);
                intent.putExtra("car",car.toString());
                startActivity(intent);
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkAuthorize(self)){
                    return;
                }
                if(!checkAuthStatus(self)){
                    return;
                }
                Intent intent = new Intent(self, BSQuotedListActivity.class);
                intent.putExtra("car",car.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Sets button visibility from four inputs: the "isEdit" extra, whether the record's userID
     * equals the logged-in user's, the string "sellStatus", and "isQuoted". One try wraps the
     * whole method and its catch is empty. So any missing required key, such as "userID" or
     * "carCategory", silently stops every later view update.
     */
    public void showInfo() {
        try {
            // Only this flag picks between the two large branches. Init reads the same extra but
            // does not use it.
            Boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
            //是否自己，显示不同按钮组
            if (isEdit) {
                String salesStatus = "";
                if (!car.isNull("sellStatus")) {
                    salesStatus = car.getString("sellStatus");
                }
                // A logged-out viewer takes the visitor logic below. It is the same as the
                // non-owner branch: btn10 and btn11 when sold, and the quoted layout when
                // "isQuoted" is "1".
                if(g_user!= null){
                    // Ownership compares the record's "userID" with the logged-in user's.
                    // getString throws if the record lacks "userID", and the empty catch at the
                    // end then skips all field filling.
                    if (car.getString("userID").equals(g_user.getString("userID"))) {
                        int quoteUserNumbers = 0;
                        if (!car.isNull("quoteUserNumbers")) {
                            quoteUserNumbers = car.getInt("quoteUserNumbers");
                        }
                        //编辑时特殊显示
                        btn2.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);
                        btn6.setVisibility(View.GONE);

                        btn4.setVisibility(View.VISIBLE);
                        btn5.setVisibility(View.VISIBLE);
                        btn7.setVisibility(View.GONE);
                        btn8.setVisibility(View.GONE);
                        btn9.setVisibility(View.GONE);

                        btn10.setVisibility(View.GONE);
                        btn11.setVisibility(View.GONE);

                        tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
                    } else {
                        String isQuoted = "";
                        if (!car.isNull("isQuoted")) {
                            isQuoted = car.getString("isQuoted");
                            isQuoteds = car.getString("isQuoted");
                        }
                        int quoteUserNumbers = 0;
                        if (!car.isNull("quoteUserNumbers")) {
                            quoteUserNumbers = car.getInt("quoteUserNumbers");
                        }
                        // Sold listings, where "sellStatus" is the string "2", hide every action
                        // and show only btn10 and btn11, with the bidder count. This key differs
                        // from the integer "salesStatus" read later for the status label.
                        if ("2".equals(salesStatus)) {//已售出
                            btn2.setVisibility(View.GONE);
                            btn1.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                            btn6.setVisibility(View.GONE);

                            btn4.setVisibility(View.GONE);
                            btn5.setVisibility(View.GONE);
                            btn7.setVisibility(View.GONE);
                            btn8.setVisibility(View.GONE);
                            btn9.setVisibility(View.GONE);

                            btn10.setVisibility(View.VISIBLE);
                            btn11.setVisibility(View.VISIBLE);
                            tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
                        } else {
                            // A visitor whose record is neither sold nor quoted gets no visibility
                            // call here, so the layout's defaults stay. For example, "sellStatus"
                            // "1" and "isQuoted" "0" change no button.
                            if ("1".equals(isQuoted)) {
                                // For a visitor who has quoted, btn6 ends visible and btn3 ends
                                // hidden, because its later GONE call replaces the VISIBLE one
                                // just before. btn2 is left as the layout set it, so the contact
                                // button can still be reached.
                                btn6.setVisibility(View.VISIBLE);
                                btn3.setVisibility(View.VISIBLE);
                                btn1.setVisibility(View.GONE);
                                btn3.setVisibility(View.GONE);

                                btn4.setVisibility(View.GONE);
                                btn5.setVisibility(View.GONE);
                                btn7.setVisibility(View.GONE);
                                btn8.setVisibility(View.GONE);
                                btn9.setVisibility(View.GONE);

                                btn10.setVisibility(View.GONE);
                                btn11.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                else{
                    String isQuoted = "";
                    if (!car.isNull("isQuoted")) {
                        isQuoted = car.getString("isQuoted");
                        isQuoteds = car.getString("isQuoted");
                    }
                    int quoteUserNumbers = 0;
                    if (!car.isNull("quoteUserNumbers")) {
                        quoteUserNumbers = car.getInt("quoteUserNumbers");
                    }
                    if ("2".equals(salesStatus)) {//已售出
                        btn2.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);
                        btn6.setVisibility(View.GONE);

                        btn4.setVisibility(View.GONE);
                        btn5.setVisibility(View.GONE);
                        btn7.setVisibility(View.GONE);
                        btn8.setVisibility(View.GONE);
                        btn9.setVisibility(View.GONE);

                        btn10.setVisibility(View.VISIBLE);
                        btn11.setVisibility(View.VISIBLE);
                        tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
                    } else {
                        if ("1".equals(isQuoted)) {
                            btn6.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);
                            btn1.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);

                            btn4.setVisibility(View.GONE);
                            btn5.setVisibility(View.GONE);
                            btn7.setVisibility(View.GONE);
                            btn8.setVisibility(View.GONE);
                            btn9.setVisibility(View.GONE);

                            btn10.setVisibility(View.GONE);
                            btn11.setVisibility(View.GONE);
                        }
                    }




                }

            } else {
                // Read the same way as in the isEdit branch. A null or absent "sellStatus" leaves
                // the empty string, which never equals "2", so the listing counts as unsold.
                String salesStatus = "";
                if (!car.isNull("sellStatus")) {
                    salesStatus = car.getString("sellStatus");
                }
                if(g_user!=null){
                    // The owner branch with isEdit false differs from the isEdit one only when
                    // sold: then btn4 and btn5 are hidden and btn10 and btn11 shown. Unsold gives
                    // the same btn4 and btn5 layout.
                    if (car.getString("userID").equals(g_user.getString("userID"))) {  //自己
                        //是自己信息时
                        int quoteUserNumbers = 0;
                        if (!car.isNull("quoteUserNumbers")) {
                            quoteUserNumbers = car.getInt("quoteUserNumbers");
                        }
                        if ("2".equals(salesStatus)) {//已售出
                            btn2.setVisibility(View.GONE);
                            btn1.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                            btn6.setVisibility(View.GONE);

                            btn4.setVisibility(View.GONE);
                            btn5.setVisibility(View.GONE);
                            btn10.setVisibility(View.VISIBLE);
                            btn11.setVisibility(View.VISIBLE);



                            btn7.setVisibility(View.GONE);
                            btn8.setVisibility(View.GONE);
                            btn9.setVisibility(View.GONE);
                            tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
                        } else {
                            btn2.setVisibility(View.GONE);
                            btn1.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                            btn6.setVisibility(View.GONE);

                            btn4.setVisibility(View.VISIBLE);
                            btn5.setVisibility(View.VISIBLE);
                            btn7.setVisibility(View.GONE);
                            btn8.setVisibility(View.GONE);
                            btn9.setVisibility(View.GONE);

                            btn10.setVisibility(View.GONE);
                            btn11.setVisibility(View.GONE);
                        }
                    }else{
                        // Visitor logic identical to the isEdit visitor branch. It also stores
                        // isQuoteds, which btn2 later checks.
                        String isQuoted = "";
                        if (!car.isNull("isQuoted")) {
                            isQuoted = car.getString("isQuoted");
                            isQuoteds = car.getString("isQuoted");
                        }

                        int quoteUserNumbers = 0;
                        if (!car.isNull("quoteUserNumbers")) {
                            quoteUserNumbers = car.getInt("quoteUserNumbers");
                        }
                        if ("2".equals(salesStatus)) {//已售出
                            btn2.setVisibility(View.GONE);
                            btn1.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                            btn6.setVisibility(View.GONE);

                            btn4.setVisibility(View.GONE);
                            btn5.setVisibility(View.GONE);
                            btn10.setVisibility(View.VISIBLE);
                            btn11.setVisibility(View.VISIBLE);

                            btn7.setVisibility(View.GONE);
                            btn8.setVisibility(View.GONE);
                            btn9.setVisibility(View.GONE);
                            tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
                        } else {
                            if ("1".equals(isQuoted)) {
                                btn6.setVisibility(View.VISIBLE);
                                btn3.setVisibility(View.VISIBLE);
                                btn1.setVisibility(View.GONE);
                                btn3.setVisibility(View.GONE);

                                btn4.setVisibility(View.GONE);
                                btn5.setVisibility(View.GONE);
                                btn7.setVisibility(View.GONE);
                                btn8.setVisibility(View.GONE);
                                btn9.setVisibility(View.GONE);

                                btn10.setVisibility(View.GONE);
                                btn11.setVisibility(View.GONE);
                            }
                        }

                    }
                }else{
                    // A logged-out viewer with isEdit false gets the same visitor rules. Every
                    // logged-out case ends here or in the matching isEdit branch.
                    String isQuoted = "";
                    if (!car.isNull("isQuoted")) {
                        isQuoted = car.getString("isQuoted");
                        isQuoteds = car.getString("isQuoted");
                    }

                    int quoteUserNumbers = 0;
                    if (!car.isNull("quoteUserNumbers")) {
                        quoteUserNumbers = car.getInt("quoteUserNumbers");
                    }
                    if ("2".equals(salesStatus)) {//已售出
                        btn2.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);
                        btn6.setVisibility(View.GONE);

                        btn4.setVisibility(View.GONE);
                        btn5.setVisibility(View.GONE);
                        btn10.setVisibility(View.VISIBLE);
                        btn11.setVisibility(View.VISIBLE);

                        btn7.setVisibility(View.GONE);
                        btn8.setVisibility(View.GONE);
                        btn9.setVisibility(View.GONE);
                        tv_quotes.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
                    } else {
                        if ("1".equals(isQuoted)) {
                            btn6.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);
                            btn1.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);

                            btn4.setVisibility(View.GONE);
                            btn5.setVisibility(View.GONE);
                            btn7.setVisibility(View.GONE);
                            btn8.setVisibility(View.GONE);
                            btn9.setVisibility(View.GONE);

                            btn10.setVisibility(View.GONE);
                            btn11.setVisibility(View.GONE);
                        }
                    }




                }

            }

            // Field filling starts here. Most optional text fields are written only when their key
            // is present and non-null, so a missing value keeps whatever the view already showed.
            if (!car.isNull("carNumber")) {
                tvNO.setText(car.getString("carNumber"));
            }
            // Builds the title from brand, series and category, dropping parts by the result of
            // isHave. If isHave(carBrand, carSeries) is true the brand is left out. Then, if
            // isHave(carSeries, carCategory) is also true, only the category remains.
            // "carCategory" and "officialPrice" are read without a null check, so their absence
            // ends the method.
            if (!car.isNull("carBrand") && !car.isNull("carSeries")) {
                String carBrand = car.getString("carBrand");
                String carSeries = car.getString("carSeries");
                String carCategory = car.getString("carCategory");
                if(isHave(carBrand,carSeries)){
                    //包含
                    if(isHave(carSeries,carCategory)){
                        // The price suffix wraps ToWan's result in the "¥%s 万" pattern. If ToWan
                        // returned "25.5", the title would end in "(¥25.5 万)".
                        tvCarTitle.setText(carCategory + "(" + String.format("¥%s 万", ToWan(car.getString("officialPrice"))) + ")");
                    }
                    else{
                        tvCarTitle.setText(carSeries+carCategory + "(" + String.format("¥%s 万", ToWan(car.getString("officialPrice"))) + ")");
                    }

                }
                else{
                    tvCarTitle.setText(car.getString("carBrand") + car.getString("carSeries") + car.getString("carCategory") + "(" + String.format("¥%s 万", ToWan(car.getString("officialPrice"))) + ")");
                }
            }
            if (!car.isNull("carCategory")) {
                tvCar_type.setText(car.getString("carCategory"));
            }
            // The status label uses the integer "salesStatus" and the bidder count. The last
            // matching rule wins: 0 bids gives the first label; more than 0 bids and not 2 gives
            // the second; salesStatus 2 always gives the third. For example, 0 bids with
            // salesStatus 2 shows the third label, not the first.
            int quoteUserNumbers = 0;
            if (!car.isNull("quoteUserNumbers")) {
                quoteUserNumbers = car.getInt("quoteUserNumbers");
            }
            int salesStatus = 0;
            if (!car.isNull("salesStatus")) {
                salesStatus = car.getInt("salesStatus");
            }
            // tv_number is always written, showing 0 when the count is absent. tv_number2 is
            // written only when "quoteUserNumbers" exists.
            tv_number.setText(String.format("已有%s人参与竞价", String.valueOf(quoteUserNumbers)));
            if (!car.isNull("quoteUserNumbers")) {
                tv_number2.setText(String.valueOf(quoteUserNumbers));
            }
            String strStatus = "";
            if (quoteUserNumbers == 0) {
                strStatus = "待竞价";
                tvsalesStatus.setTextColor(Hex2RGB("ef5a52"));
            }
            if (quoteUserNumbers > 0 && salesStatus != 2) {
                strStatus = "竞价中";
                tvsalesStatus.setTextColor(Hex2RGB("4ace5a"));
            }
            if (salesStatus == 2) {
                strStatus = "已成交";
                tvsalesStatus.setTextColor(Hex2RGB("7bc6f7"));
            }
            tvsalesStatus.setText(strStatus);

            String expirationTime = "";
            // get().toString() accepts any JSON type for the description. Countdown runs only for
            // a non-empty value, so an absent key leaves the view unchanged.
            if (!car.isNull("expirationTimeDesc")) {
                expirationTime = car.get("expirationTimeDesc").toString();
            }
            if (!StringUtil.empty(expirationTime)) {
                tvexpirationTime.setText(Countdown(getNow(), expirationTime));
            }
            // Colors show as "outer/inner" only when both keys are present. With one missing,
            // neither is written.
            if (!car.isNull("outColor") && !car.isNull("innerColor")) {
                tvsel_color.setText(car.getString("outColor") + "/" + car.getString("innerColor"));
            }

            if (!car.isNull("sellAddressDesc")) {
                tvsellAddress.setText(car.getString("sellAddressDesc"));
            }
            if (!car.isNull("destination")) {
                tvdestination.setText(car.getString("destination"));
            }
            if (!car.isNull("productionDateDesc")) {
                tvexpectationMarket.setText(car.getString("productionDateDesc"));
            }
            if (!car.isNull("takeTimeDesc")) {
                tvtakeTime.setText(car.getString("takeTimeDesc"));
            }
            if (!car.isNull("ownExtraction")) {
                tvownExtraction.setText(car.getString("ownExtraction"));
            }
            if (!car.isNull("remoteLogistics")) {
                String remoteLogistics = car.getString("remoteLogistics");
                // Only the exact string "1" maps to the yes label. "0", "2", "true" or any other
                // value shows the no label.
                if ("1".equals(remoteLogistics)) {
                    remoteLogistics = "是";
                } else {
                    remoteLogistics = "否";
                }
                tvremoteLogistics.setText(remoteLogistics);
            }
            if (!car.isNull("needCertificationDesc")) {
                tvneedCertification.setText(car.getString("needCertificationDesc"));
            }

            if (!car.isNull("needBillsDesc")) {
                tvneedBills.setText(car.getString("needBillsDesc"));
            }

            if (!car.isNull("categoryBillsDesc")) {
                tvcategoryBills.setText(car.getString("categoryBillsDesc"));
            }
            if (!car.isNull("sendBillsTimeDesc")) {
                tvsendBillsTime.setText(car.getString("sendBillsTimeDesc"));
            }
            if (!car.isNull("remarkDesc")) {
                tvremark.setText(car.getString("remarkDesc"));
            }


        } catch (Exception e) {

        }

    }

    /**
     * Loads one listing and redraws the screen. The server answers with "c"; the value "1" means
     * "data" holds the record as a JSON string, and any other value shows "d" as an error. mcode
     * is an MD5 of "id=<id>&version=<versionName>". It is built from car's current id, not from
     * the argument, and onResume passes that same id so the two agree.
     */
    public void getCarInfo(String id) throws Exception {

        String posturl = "https://if.dealer.example:7777/csi/find/getFindinfobydatatype3.shtml";
        String veriosname = AppUtils.getVersionName(self);
        String mmcode = MD5.getMD5("id=" + car.getString("id") + "&version=" + veriosname);
        mSVProgressHUD.show();
        // The client uses ports 80 and 443. A new client is made for each call, so two quick
        // resumes can each start a separate request.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("id", id);
        // A logged-out viewer sends an empty userID instead of leaving out the parameter.
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        params.put("version", veriosname);
        params.add("mcode", mmcode);
        client.post(posturl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The spinner is dismissed before parsing, so a parse failure also leaves no HUD
                // on screen.
                mSVProgressHUD.dismiss();
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");
                    if ("1".equals(c)) {

                        // "data" is read as a string and parsed again into its own object.
                        JSONObject o = new JSONObject(json.getString("data"));
                        // The order matters: car and c_userID must be set before showInfo, because
                        // showInfo reads car and the top-right button decides ownership from
                        // c_userID.
                        car = o;
                        c_userID = car.getString("userID");
                        showInfo();

                    } else {
                        // Non-success codes show the server's "d" text. A response without "d"
                        // throws into the catch, which only dismisses the HUD.
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d);
                    }
                } catch (Exception e) {
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Network or HTTP failures are silent apart from dismissing the spinner; the
                // screen keeps its previous data.
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Posts an owner action for carid, identified by type, to the given url. mcode is an MD5 of
     * "userid=<userID>&token=<token>" taken from the logged-in user. On success the screen closes
     * after a delay. On "401" the stored login is dropped and the login screen opens.
     */
    public void postFind3byupdate(String url,String carid,String type) throws JSONException {
        String version = AppUtils.getVersionName(self);
        String mcode = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
        mSVProgressHUD.showWithStatus("加载中");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // The userID parameter falls back to the empty string, like getCarInfo.
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        params.put("carid", carid);
        params.put("type", type);
        params.put("version", version);
        params.add("mcode", mcode);//md5(userid=&token=)
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] response) {
                mSVProgressHUD.dismiss();
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");
                    if ("1".equals(c)) {

                        // The success text is shown first, and the close runs 1000 ms later so the
                        // message stays visible for a second.
                        final String d = json.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stores true under "my_fc_is_refresh" in SpConfig before
                                // finishing, so another screen can read that flag.
                                SpConfig.getInstance().putBool("my_fc_is_refresh", true);
                                self.finish();
                            }
                        }, 1000);
                    } else {
                        final String d = json.get("d").toString();
                        // Code "401" shows the message with a clear mask and opens LoginActivity.
                        // It then deletes the "User.Config" file, sets g_user to null and calls
                        // ActivityManager.popAll. Any other code only shows "d".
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
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode,Header[] headers,byte[] errorResponse,Throwable e) {
                // A failed request only dismisses the HUD; the screen stays open and the action is
                // not retried here.
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
