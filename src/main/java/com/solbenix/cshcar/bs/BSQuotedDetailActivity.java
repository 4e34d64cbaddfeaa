/*
 * Shows one car quote record and lets the user either submit a new quote on it or, in edit mode,
 * move an existing quote through its order stages. onCreate binds every view and calls Init, which
 * wires the listeners and passes the "id" and "carID" from the "q" intent extra to getCarInfo. The
 * server reply replaces the car field, and showInfo then fills the screen and sets btn1's text
 * from the record's isOrder stage and the current user's role. The btn1 handler and updateProcess
 * both branch on that text, so the labels chosen in showInfo decide which request is sent later.
 * Every network call reports through the shared progress HUD, and a "401" reply in most of them
 * clears the stored login and opens the login screen.
 */
package com.solbenix.cshcar.bs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.AreaDataUnit;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.ShowUserInfoActivityNew;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletInActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BSQuotedDetailActivity extends BaseActivity {
    /**
     * This activity, held so that anonymous listeners and HTTP callbacks can use it as the Context
     * and call finish on it; inside those classes, this would mean the listener.
     */
    Activity self;
    /**
     * Progress and status overlay shared by every request and validation message; each HTTP
     * callback path either replaces its spinner with a status or dismisses it.
     */
    SVProgressHUD mSVProgressHUD;
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;
    RelativeLayout n1;
    RelativeLayout nTitle;
    TextView tt;
    RelativeLayout n2;
    TextView tv_1;
    TextView tvNO;
    RelativeLayout n3;
    TextView tvhas;
    TextView tvcount;
    RelativeLayout n4;
    TextView tvCarTitle;
    RelativeLayout n5;
    TextView tvsalesStatus;
    TextView tvexpirationTime;
    RelativeLayout n21;
    TextView tv_21;
    TextView tvdestination;
    RelativeLayout n31;
    RelativeLayout n41;
    TextView tvfavorableIsDown;
    RelativeLayout n51;
    TextView tvfavorableType;
    /**
     * A Button, not an editable field: its text is copied from the entry dialog opened on tap, and
     * change() sets its hint to say whether a price or a point value is expected.
     */
    Button etfavorableMoney;
    RelativeLayout n61;
    TextView tv_61;
    TextView tvofficialPrice;
    RelativeLayout n71;
    TextView tv_71;
    TextView tvquotePrice;
    RelativeLayout n81;
    TextView tv_81;
    TextView tvquoteNumber;
    RelativeLayout nLine2;
    CheckBox cbPool;
    Button btnpool;
    TextView tvearnestMoney;
    Button btnEdit;
    RelativeLayout nLine1;
    CheckBox cball;
    RelativeLayout n6;
    RelativeLayout n7;
    TextView tvsel_color;
    RelativeLayout n8;
    TextView tvsellAddress;
    RelativeLayout n10;
    TextView tvexpectationMarket;
    RelativeLayout n111;
    TextView tvsellAddress2;
    RelativeLayout n11;
    TextView tvtakeTime;
    RelativeLayout n12;
    TextView tvownExtraction;
    RelativeLayout n13;
    TextView tvremoteLogistics;
    RelativeLayout n14;
    RelativeLayout n15;
    TextView tvneedCertification;
    RelativeLayout n16;
    TextView tvneedBills;
    RelativeLayout n17;
    TextView tvcategoryBills;
    RelativeLayout n18;
    TextView tvsendBillsTime;
    RelativeLayout n19;
    TextView tvremark;

    CheckBox cb0;
    CheckBox cb1;
    CheckBox cb2;
    CheckBox cb3;
    CheckBox cb4;
    CheckBox cb5;
    CheckBox cb6;
    CheckBox cb7;
    CheckBox cb8;

    RelativeLayout nBottom;
    Button btn1;
    Button btn2;
    Button btn3;

    RadioGroup radioGroup;
    RadioButton rb_fa1;
    RadioButton rb_fa2;
    RadioGroup radioGroup2;
    RadioButton rb_fy1;
    RadioButton rb_fy2;

    /**
     * Current record as JSON. It is null until Init parses the "q" extra, and is then replaced
     * wholesale by the server data in getCarInfo; the btn1, btn2 and btn3 handlers and all request
     * builders read keys from it, so a key it lacks becomes a JSONException in the caller.
     */
    JSONObject car = null;
    /**
     * Nine condition check boxes filled from ids cb0 to cb8 in onCreate; cball copies its state to
     * all of them, showInfo ticks them from server flags, and quote_add reads indexes 0, 2, 4, 5,
     * 6 and 7.
     */
    CheckBox[] cb = new CheckBox[9];
    /**
     * Starts at 1 (discount), which matches rb_fa2 being drawn as selected in onCreate; change()
     * and the btn1 validation read it.
     */
    int favorableIsDown = 1;//优惠、加价 0:加价 1:优惠
    /**
     * Starts at 0 (price), matching rb_fy1 being drawn as selected; it chooses which of
     * favorableMoney or favorableDot the dialog edits and which limit the submit check applies.
     */
    int favorableType = 0;//优惠类型  0:优惠价格 1:优惠点数
    /**
     * Raw text typed in the dialog; an empty string means nothing was entered, which the submit
     * check rejects only when this is the active type. Both values are posted by quote_add
     * whatever the type.
     */
    String favorableMoney = "";
    String favorableDot = "";

    final String IS_SELECT = "588bcc";
    final String NO_SELECT = "999999";

    /**
     * Deposit in yuan, kept as text. showInfo resets it to "2000" or "1000" from the guide price,
     * and the edit dialog stores only values of 2000 or more.
     */
    String earnestMoney = "2000";
    /**
     * From the "isEdit" intent extra: true shows an existing quote for management with read-only
     * inputs, false shows the form for a new quote.
     */
    boolean isEdit = false;
    /**
     * The wallet password dialog, kept in a field so the password listener created with it can
     * dismiss it after a correct entry.
     */
    AlertView alert1 = null;
    /**
     * Set in showInfo when the logged-in user wrote this quote; true makes btn2 and btn3 target
     * the buyer's phone and user id, false the quoting user's.
     */
    boolean isBuyer = false;
    /**
     * Set to "1" when the user confirms offline payment, just before updateProcess runs.
     */
    String payOffline="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.bsquoted_add);
        SysApplication.getInstance().addActivity(this);
        self = this;
        // initHUD comes from BaseActivity and gets this activity as its host.
        mSVProgressHUD = initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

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

        n5 = (RelativeLayout) findViewById(R.id.n5);
        tvsalesStatus = (TextView) findViewById(R.id.tvsalesStatus);
        tvexpirationTime = (TextView) findViewById(R.id.tvexpirationTime);

        n21 = (RelativeLayout) findViewById(R.id.n21);
        tv_21 = (TextView) findViewById(R.id.tv_21);
        tvdestination = (TextView) findViewById(R.id.tvdestination);

        n31 = (RelativeLayout) findViewById(R.id.n31);

        n41 = (RelativeLayout) findViewById(R.id.n41);
        tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);

        n51 = (RelativeLayout) findViewById(R.id.n51);
        tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);
        etfavorableMoney = (Button) findViewById(R.id.etfavorableMoney);

        n61 = (RelativeLayout) findViewById(R.id.n61);
        tv_61 = (TextView) findViewById(R.id.tv_61);
        tvofficialPrice = (TextView) findViewById(R.id.tvofficialPrice);

        n71 = (RelativeLayout) findViewById(R.id.n71);
        tv_71 = (TextView) findViewById(R.id.tv_71);
        tvquotePrice = (TextView) findViewById(R.id.tvquotePrice);

        n81 = (RelativeLayout) findViewById(R.id.n81);
        tv_81 = (TextView) findViewById(R.id.tv_81);
        tvquoteNumber = (TextView) findViewById(R.id.tvquoteNumber);

        nLine2 = (RelativeLayout) findViewById(R.id.nLine2);
        cbPool = (CheckBox) findViewById(R.id.cbPool);
        btnpool = (Button) findViewById(R.id.btnpool);
        tvearnestMoney = (TextView) findViewById(R.id.tvearnestMoney);
        btnEdit = (Button) findViewById(R.id.btnEdit);

        nLine1 = (RelativeLayout) findViewById(R.id.nLine1);
        cball = (CheckBox) findViewById(R.id.cball);

        n6 = (RelativeLayout) findViewById(R.id.n6);
        n7 = (RelativeLayout) findViewById(R.id.n7);
        tvsel_color = (TextView) findViewById(R.id.tvsel_color);
        // Each check box is stored in cb by index next to the row it belongs to; showInfo and
        // quote_add address them only by these indexes, so reordering here changes which condition
        // each flag means.
        cb[0] = (CheckBox) findViewById(R.id.cb0);

        n8 = (RelativeLayout) findViewById(R.id.n8);
        tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
        cb[1] = (CheckBox) findViewById(R.id.cb1);

        n10 = (RelativeLayout) findViewById(R.id.n10);
        tvexpectationMarket = (TextView) findViewById(R.id.tvexpectationMarket);
        cb[2] = (CheckBox) findViewById(R.id.cb2);

        n111 = (RelativeLayout) findViewById(R.id.n111);
        tvsellAddress2 = (TextView) findViewById(R.id.tvsellAddress2);
        cb[3] = (CheckBox) findViewById(R.id.cb3);

        n11 = (RelativeLayout) findViewById(R.id.n11);
        tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
        cb[4] = (CheckBox) findViewById(R.id.cb4);

        n12 = (RelativeLayout) findViewById(R.id.n12);
        tvownExtraction = (TextView) findViewById(R.id.tvownExtraction);

        n13 = (RelativeLayout) findViewById(R.id.n13);
        tvremoteLogistics = (TextView) findViewById(R.id.tvremoteLogistics);

        n14 = (RelativeLayout) findViewById(R.id.n14);

        n15 = (RelativeLayout) findViewById(R.id.n15);
        tvneedCertification = (TextView) findViewById(R.id.tvneedCertification);
        cb[5] = (CheckBox) findViewById(R.id.cb5);

        n16 = (RelativeLayout) findViewById(R.id.n16);
        tvneedBills = (TextView) findViewById(R.id.tvneedBills);
        cb[6] = (CheckBox) findViewById(R.id.cb6);

        n17 = (RelativeLayout) findViewById(R.id.n17);
        tvcategoryBills = (TextView) findViewById(R.id.tvcategoryBills);
        cb[7] = (CheckBox) findViewById(R.id.cb7);

        n18 = (RelativeLayout) findViewById(R.id.n18);
        tvsendBillsTime = (TextView) findViewById(R.id.tvsendBillsTime);
        cb[8] = (CheckBox) findViewById(R.id.cb8);

        n19 = (RelativeLayout) findViewById(R.id.n19);
        tvremark = (TextView) findViewById(R.id.tvremark);

        nBottom = (RelativeLayout) findViewById(R.id.nBottom);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);

        radioGroup = (RadioGroup) this.findViewById(R.id.rb_title);
        rb_fa1 = (RadioButton) this.findViewById(R.id.rb_fa1);
        rb_fa2 = (RadioButton) this.findViewById(R.id.rb_fa2);
        // setSelected changes only the drawn selected state, not which button the RadioGroup
        // treats as checked; the group listeners in Init keep the drawn state in step once the
        // user taps.
        rb_fa1.setSelected(false);
        rb_fa2.setSelected(true);
        radioGroup2 = (RadioGroup) this.findViewById(R.id.rb_title2);
        rb_fy1 = (RadioButton) this.findViewById(R.id.rb_fy1);
        rb_fy2 = (RadioButton) this.findViewById(R.id.rb_fy2);
        rb_fy1.setSelected(true);
        rb_fy2.setSelected(false);

        // Runs last because it attaches listeners to the views bound above and starts the record
        // request.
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

    /*
      编辑模式的显示按钮
     */
    public void EditMode() {
        // Splits the bottom row into three equal buttons: each gets a third of the display width,
        // btn2 starts one third in and btn3 two thirds in. On a 1080-pixel-wide display that gives
        // 360 px each, with btn2 at 360 and btn3 at 720. showInfo may call this several times;
        // later calls set the same values.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int btnWidth = screenSize.x / 3;
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
        p1.width = btnWidth;
        btn1.setLayoutParams(p1);
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btn2.getLayoutParams();
        p2.width = btnWidth;
        p2.leftMargin = btnWidth;
        btn2.setLayoutParams(p2);
        btn2.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) btn3.getLayoutParams();
        p3.width = btnWidth;
        p3.leftMargin = btnWidth * 2;
        btn3.setLayoutParams(p3);
        btn3.setVisibility(View.VISIBLE);
    }

    public void Init() {
        //初始化按钮是一个按钮
        Point screenSize = new Point();
        // The starting layout has btn1 across the whole display and btn2 and btn3 hidden, which is
        // what a new quote shows; showInfo calls EditMode to split the row when an existing quote
        // is opened.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int btnWidth = screenSize.x / 3;
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
        p1.width = screenSize.x;
        btn1.setLayoutParams(p1);
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btn2.getLayoutParams();
        p2.width = btnWidth;
        btn2.setLayoutParams(p2);
        btn2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) btn3.getLayoutParams();
        p3.width = btnWidth;
        btn3.setLayoutParams(p3);
        btn3.setVisibility(View.GONE);

        // Read here only to decide whether the value dialog is attached below; showInfo reads the
        // same extra again.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        // Opens the agreement page in WebActivity, passing its title and address through the
        // "TITLE" and "URL" extras.
        btnpool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, WebActivity.class);
                intent.putExtra("TITLE", "示例车行竞价协议");
                intent.putExtra("URL", "http://agreement.carmarket.example/agreement/ruledescription_agreement.html");
                startActivity(intent);
            }
        });

        tvdestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the province and city lists from AreaManager when it has provinces,
                // otherwise the static lists in AreaDataUnit. Only two levels are given to the
                // picker, so the third option index is not used.
                if (!StringUtil.listIsNullOrEmpty(AreaManager.getProvince())) {
                    OptionsPickerView pvOptions = new OptionsPickerView(self);
                    pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
                    pvOptions.setTitle("选择车源所在地");
                    pvOptions.setCyclic(false, false, false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // The chosen location is stored as display text, province and city
                            // joined by one space, and quote_add later posts that text as
                            // "destination".
                            String tx = AreaManager.getProvince().get(options1) + " " + AreaManager.getCity().get(options1).get(option2);
                            tvdestination.setText(tx);
                        }
                    });
                    pvOptions.show();
                } else {
                    OptionsPickerView pvOptions = new OptionsPickerView(self);
                    pvOptions.setPicker(AreaDataUnit.options1Items, AreaDataUnit.options2Items, true);
                    pvOptions.setTitle("选择车源所在地");
                    pvOptions.setCyclic(false, false, false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            String tx = AreaManager.getProvince().get(options1) + " " + AreaManager.getCity().get(options1).get(option2);
                            tvdestination.setText(tx);
                        }
                    });
                    pvOptions.show();
                }
            }
        });

        // Maps rb_fa1 to favorableIsDown 0 (markup) and rb_fa2 to 1 (discount), updates the drawn
        // selection by hand because onCreate set it by hand, and calls change() so the labels and
        // hint follow.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        // Same pattern for the type: rb_fy1 sets favorableType 0 (price in yuan), rb_fy2 sets 1
        // (points in percent), then change() updates the labels and hint.
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        // In edit mode this listener is never attached, so tapping the value button does nothing;
        // showInfo also disables it.
        if (!isEdit) {
            etfavorableMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                    final EditText etText = (EditText) extView.findViewById(R.id.etText);
                    String title = "请输入价格（元）";
                    // A price takes whole digits only; points also allow a decimal point, so 2.5
                    // can be typed. The field is prefilled with the value last stored for the
                    // active type.
                    if (favorableType == 0) {
                        etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etText.setText(favorableMoney);
                    } else {
                        title = "请输入点数（%）";
                        etText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        etText.setText(favorableDot);
                    }
                    AlertView alert = new AlertView("提示", title, "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                        public void onItemClick(Object o, int position) {
                            // Position 0 is the single "提交" button; on it the typed text goes to
                            // the button label and into the field for the current type, so a price
                            // and a point value are kept apart when the user switches type.
                            if (position == 0) {
                                etfavorableMoney.setText(etText.getText());
                                if (favorableType == 0) {
                                    favorableMoney = etText.getText().toString();
                                } else {
                                    favorableDot = etText.getText().toString();
                                }
                            }
                            // Runs after either button, so the keyboard is closed whether the
                            // entry was submitted or cancelled.
                            closekb(etText);
                        }
                    });
                    alert.setMarginBottom(130);
                    alert.addExtView(extView);
                    alert.show();
                }
            });
        }

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                // Whole digits only, prefilled with the current deposit.
                etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                etText.setText(earnestMoney);

                AlertView alert = new AlertView("提示", "请输入订金", "取消",
                        null,
                        new String[]{"提交"},
                        self,
                        AlertView.Style.Alert,
                        new com.bigkoo.alertview.OnItemClickListener() {
                            public void onItemClick(Object o, int position) {
                                closekb(etText);
                                if (position == 0) {//确定
                                    // The typed text is parsed as a number: 1500 is rejected with
                                    // an error and the previous deposit kept, while 3000 is stored
                                    // as "3000" and shown as "3000元".
                                    double m = Double.valueOf(etText.getText().toString());
                                    if (m < 2000) {
                                        mSVProgressHUD.showErrorWithStatus("保证金不得低于2000元");
                                    } else {
                                        earnestMoney = etText.getText().toString();
                                        tvearnestMoney.setText(earnestMoney + "元");
                                    }
                                }
                            }
                        });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        // Copies the master box's new state to all nine condition boxes; ticking it ticks every
        // box, unticking it clears every box.
        cball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < cb.length; i++) {
                    cb[i].setChecked(cball.isChecked());
                }
            }
        });

        // With isEdit the action depends on the record's isOrder stage and the label that showInfo
        // gave btn1; without it the new quote is validated and sent through quote_add.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    try {
                        // A record without isOrder throws here and lands in the JSONException
                        // catch, so no dialog is shown.
                        String isOrder = car.getString("isOrder");

                        // Stage 0, no order yet: the label "确认中标" (confirm winning bid) leads to
                        // postBid; any other label leads to updateProcess, which reads the label
                        // again to choose its confirm code.
                        if ("0".equals(isOrder)) {//未中标
                            if (btn1.getText().toString().equals("确认中标")) {
                                new AlertView("提示", "确认此车中标吗？", "取消", null,
                                        new String[]{"确定"},
                                        self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                    public void onItemClick(Object o, int position) {
                                        if (position == 0) {
                                            try {
                                                postBid();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).show();
                            } else {
                                new AlertView("提示", "确认取消竞价吗？", "取消", null,
                                        new String[]{"确定"},
                                        self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                    public void onItemClick(Object o, int position) {
                                        if (position == 0) {
                                            try {
                                                updateProcess();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).show();
                            }
                        }
                        // Stage 1, bid won but unpaid: an action sheet offers wallet payment
                        // (position 0), which checks the wallet password before updateProcess, or
                        // offline payment (position 1), which asks once more and sets payOffline
                        // first.
                        if ("1".equals(isOrder)) {
                            //支付订单方式，是线下支付，还是钱包支付
                            new AlertView("支付方式", null, "取消", null,
                                    new String[]{"钱包支付", "线下支付"},
                                    self, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        //钱包支付
                                        try {
                                            walletProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The offline confirmation is posted 500 ms later, so the
                                    // action sheet can finish closing before the next AlertView
                                    // opens.
                                    if (position == 1) {
                                        //线下支付
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        new AlertView("提示", "确定线下支付吗？", "取消", null,
                                                                new String[]{"确定"},
                                                                self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                                            public void onItemClick(Object o, int position) {
                                                                if (position == 0) {
                                                                    try {
                                                                        {
                                                                            // payOffline is set before updateProcess so it
                                                                            // already holds "1" while that request is built.
                                                                            payOffline = "1";
                                                                            updateProcess();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }).show();
                                                    }
                                                }, 500);
                                    }
                                }
                            }).show();
                        }

                        // Stage 2, balance paid: the shipping prompt adds a warning to check for
                        // the money first when the record's own payOffline is "1".
                        if ("2".equals(isOrder)) {//已补尾款，信息更新
                            String off = null;
                            // getString throws if the record lacks payOffline, which ends the
                            // handler in the JSONException catch with no prompt.
                            off = car.getString("payOffline");
                            String title;
                            if ("1".equals(off)) {
                                title = "这是【线下支付】支付的订单，请确认收到款项再发货！\n确定要发货吗？";
                            } else {
                                title = "确认发货吗？";
                            }
                            new AlertView("提示", title, "取消", null,
                                    new String[]{"确定"},
                                    self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).show();
                        }
                        // Stage 3, shipped: the buyer is asked to confirm receipt, which
                        // updateProcess sends as confirm "4" when the label is "确认收货".
                        if ("3".equals(isOrder)) {//确认收货报价
                            new AlertView("提示", "确认收货吗？", "取消", null,
                                    new String[]{"确定"},
                                    self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Checks run in this order: destination chosen, agreement box ticked, then
                        // a value entered for the active type; the first failure shows its error
                        // and nothing is sent.
                        if ("".equals(tvdestination.getText().toString())) {
                            mSVProgressHUD.showErrorWithStatus("请先选择车源所在地");
                        } else if (!cbPool.isChecked()) {
                            mSVProgressHUD.showErrorWithStatus("请先同意示例车行协议");
                        } else {
                            // Only the value for the active favorableType is checked; the other
                            // one may stay empty and is still posted.
                            if (favorableType == 0) {
                                if ("".equals(favorableMoney)) {
                                    mSVProgressHUD.showErrorWithStatus("请先填写金额");
                                    return;
                                }
                                // Only a discount has a ceiling: 60000 off a guide price of 100000
                                // gives 0.6, above 0.5, and is rejected, while 50000 gives exactly
                                // 0.5 and passes. A markup has no upper limit here.
                                if (favorableIsDown == 1) {//优惠
                                    double m1 = Double.valueOf(favorableMoney);
                                    // getDouble throws if officialPrice is missing or not numeric,
                                    // and the outer catch then ends the handler without sending.
                                    double m2 = car.getDouble("officialPrice");
                                    if (m1 / m2 > 0.5) {//超过50%
                                        mSVProgressHUD.showErrorWithStatus("优惠金额不能超过指导价的50％");
                                        return;
                                    }
                                }
                            } else {
                                // For points, an empty favorableDot is rejected before any
                                // parsing.
                                if ("".equals(favorableDot)) {
                                    mSVProgressHUD.showErrorWithStatus("请先填写点数");
                                    return;
                                }
                                if (favorableIsDown == 1) {//优惠
                                    // The point ceiling for a discount is 50: 50.5 is rejected and
                                    // 50 passes. Text that does not parse as a number throws and
                                    // is caught below, so nothing is sent.
                                    if (Double.valueOf(favorableDot) > 50) {//超过50%
                                        mSVProgressHUD.showErrorWithStatus("优惠点数不能超过50％");
                                        return;
                                    }
                                }
                            }
                            // Reached only after every check passed; quote_add shows the spinner
                            // and posts the quote.
                            quote_add();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Before dialling, the user sees a notice to mention this platform; the call only happens
        // on the confirm button.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertView("提示", "联系我时请说明是示例车行平台看到的", "取消", null,
                        new String[]{"确定"},
                        self, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                                // isBuyer picks the phone key: userConnectPhone when the quote is
                                // the user's own, quoteUserConnectPhone otherwise. A missing key
                                // throws and is caught, so no call is made.
                                if (isBuyer) {//需要联系买家
                                    MakeCall(car.getString("userConnectPhone"));
                                } else {
                                    MakeCall(car.getString("quoteUserConnectPhone"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, ShowUserInfoActivityNew.class);
                try {
                    if (isBuyer) {//需要联系买家
                        // The profile screen gets the searching user's id when the quote is the
                        // user's own, otherwise the quoting user's id, under the "SID" extra.
                        intent.putExtra("SID", car.getString("searchCarUserId"));
                    } else {
                        intent.putExtra("SID", car.getString("quoteUserId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Started even when the id lookup threw, in which case the intent carries no SID.
                startActivity(intent);
            }
        });

        // The "push" extra marks an entry from a notification; only then is the stored user
        // reloaded before the request, because getCarInfo reads g_user.
        boolean push = getIntent().getBooleanExtra("push", false);
        if (push) {
            try {
                // The value ReadData returns for "User.Config" is cast to String and parsed as
                // JSON; a failure in either step lands in the catch.
                g_user = new JSONObject((String) ReadData("User.Config"));
            } catch (Exception e1) {
                // finish only asks for the activity to close; the block below still runs.
                finish();
            }
            try {
                // The "q" extra must be a JSON object string with "id" and "carID"; both are sent
                // to the server, whose reply replaces car.
                car = new JSONObject(getIntent().getStringExtra("q"));
                //获取car信息，主要是carId和id
                getCarInfo(car.getString("id"), car.getString("carID"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // Same as the push branch but without reloading the user, so g_user must already
                // be set by the time this runs.
                car = new JSONObject(getIntent().getStringExtra("q"));
                getCarInfo(car.getString("id"), car.getString("carID"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    //展示车辆信息
    public void showInfo() {
        try {
            // Runs from getCarInfo's success callback, after car has been replaced by the server
            // data.
            isEdit = getIntent().getBooleanExtra("isEdit", false);
            //根据指导价，设置订金大小，大于50w，订金=2000，小于50w，订金=1000。

            double tmp;
            // The guide price is in yuan and is divided by 10000: 600000 becomes 60, above 50,
            // giving a 2000 deposit; 480000 becomes 48, giving 1000. Exactly 500000 becomes 50,
            // which is not above 50, so 1000.
            tmp = car.getDouble("officialPrice");
            tmp /= 10000;
            if (tmp > 50) {
                earnestMoney = "2000";
            } else {
                earnestMoney = "1000";
            }
            // Runs in both modes, so the deposit row always shows the value derived here until the
            // user edits it.
            tvearnestMoney.setText(earnestMoney + "元");

            // Each detail field is filled only when its key is present and not JSON null, so a
            // missing key leaves the layout's text in place.
            if (!car.isNull("officialPrice"))
                tvofficialPrice.setText(String.format("¥%s 元", car.getString("officialPrice")));
            if (!car.isNull("outColor") && !car.isNull("innerColor"))
                tvsel_color.setText(car.getString("outColor") + "/" + car.getString("innerColor"));
            // colorDesc, when present, replaces the outer/inner colour pair written just above.
            if (!car.isNull("colorDesc")) {
                tvsel_color.setText(car.getString("colorDesc"));
            }

            if (!car.isNull("productionDateDesc"))
                tvexpectationMarket.setText(car.getString("productionDateDesc"));
            if (!car.isNull("sellAddressDesc"))
                tvsellAddress2.setText(car.getString("sellAddressDesc"));
            // takeTimeDesc is read as an int and turned into text by getTakeTimeEx from
            // BaseActivity.
            if (!car.isNull("takeTimeDesc"))
                tvtakeTime.setText(getTakeTimeEx(car.getInt("takeTimeDesc")));
            if (!car.isNull("needCertificationDesc"))
                tvneedCertification.setText(car.getString("needCertificationDesc"));
            if (!car.isNull("needBillsDesc"))
                tvneedBills.setText(car.getString("needBillsDesc"));
            if (!car.isNull("categoryBillsDesc"))
                tvcategoryBills.setText(car.getString("categoryBillsDesc"));
            if (!car.isNull("sendBillsTimeDesc"))
                tvsendBillsTime.setText(car.getString("sendBillsTimeDesc"));
            if (!car.isNull("remarkDesc"))
                tvremark.setText(car.getString("remarkDesc"));

            // Edit mode: the stored quote is shown read-only and btn1's label is chosen from
            // isOrder and the user's role.
            if (isEdit) {//编辑
                cball.setClickable(false);

                // The radio buttons are disabled while their values are restored from the record.
                disableRadioGroup(radioGroup);
                disableRadioGroup(radioGroup2);

                // g_user must hold a userID; if the key is missing this throws and the rest of
                // showInfo is skipped by the JSONException catch.
                String userID = g_user.getString("userID");
                String quoteUserId = "";//报价人
                if (!car.isNull("quoteUserId"))
                    quoteUserId = car.getString("quoteUserId");

                String searchCarUserId = "";//买家ID
                if (!car.isNull("searchCarUserId"))
                    searchCarUserId = car.getString("searchCarUserId");
                String isOrder = "";
                if (!car.isNull("isOrder"))
                    isOrder = car.getString("isOrder");

                String formatExpiredTime = "";
                if (!car.isNull("formatExpiredTime"))
                    formatExpiredTime = car.getString("formatExpiredTime");

                // "确认中标" is the default label, which later checks may replace; the btn1 handler
                // posts postBid only while this exact text remains at stage 0.
                tvTitle.setText("竞价管理");
                btn1.setText("确认中标");
                // When compareDate on the current date and the expiry returns 1, the label becomes
                // "已过期" with a dark background; the stage checks below can still overwrite the
                // text.
                if (compareDate(getDate(), formatExpiredTime) == 1) {
                    btn1.setText("已过期");
                    btn1.setBackgroundColor(Hex2RGB("333333"));
                }

                //isOrder:0-未关联订单 1-关联，订单未支付 2-支付尾款 3-确认发货 4-确认收货 5-取消竞价

                if ("0".equals(isOrder) || "5".endsWith(isOrder)) {//未关联订单或已取消竞价
                    // Stage 5, bid cancelled: btn1 is disabled and shown on a dark background.
                    if ("5".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("已取消竞价");
                        btn1.setBackgroundColor(Hex2RGB("333333"));
                    }
                    // At stage 0 the quote's own author gets a cancel-bid label, unless the expiry
                    // check already set the expired label.
                    if ("0".equals(isOrder) && userID.equals(quoteUserId)) {
                        if (!btn1.getText().toString().equals("已过期"))
                            btn1.setText("取消竞价");
                    }
                } else {//查看详情页面
                    // Any other stage disables btn1, labels it by stage (won, balance paid,
                    // shipped, done), colours it orange and splits the row into three.
                    btn1.setEnabled(false);
                    if ("1".equals(isOrder)) {
                        btn1.setText("已中标");
                    }
                    if ("2".equals(isOrder)) {
                        btn1.setText("已付尾款");
                    }
                    if ("3".equals(isOrder)) {
                        btn1.setText("已发货");
                    }
                    if ("4".equals(isOrder)) {
                        btn1.setText("已成交");
                    }

                    btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                    EditMode();
                }

                // The role check sets isBuyer and the btn2/btn3 labels; both branches call
                // EditMode, so in edit mode all three buttons are always shown.
                if (quoteUserId.equals(userID)) {//自己看到的
                    isBuyer = true;
                    btn2.setText("联系买家");
                    btn3.setText("买家信息");
                    EditMode();
                } else {
                    EditMode();
                    btn2.setText("联系卖家");//联系我
                    btn3.setText("卖家信息");
                }

                // The next three checks re-enable btn1 for whoever must act: the searching user
                // pays the balance at stage 1, the quoting user ships at stage 2, and the
                // searching user confirms receipt at stage 3. updateProcess maps these labels to
                // confirm codes 2, 3 and 4.
                if (userID.equals(searchCarUserId) && "1".equals(isOrder)) {
                    btn1.setEnabled(true);
                    btn1.setText("付尾款");
                    btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                    EditMode();
                }

                if (userID.equals(quoteUserId) && "2".equals(isOrder)) {//发货
                    btn1.setEnabled(true);
                    btn1.setText("发货");
                    btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                    EditMode();
                }

                if (userID.equals(searchCarUserId) && "3".equals(isOrder)) {//确认收货
                    btn1.setEnabled(true);
                    btn1.setText("确认收货");
                    btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                    EditMode();
                }

                //颜色1:满足0:不满足
                if (!car.isNull("color")) {
                    // Each condition flag ticks its box only when the value is "1"; nothing here
                    // unticks a box. The mapping is color to cb[0], expectationMarket to cb[1],
                    // sellAddress to cb[2], takeTime to cb[3], needCertification to cb[4],
                    // needBills to cb[5], categoryBills to cb[6], sendBillsTime to cb[7] and
                    // remark to cb[8].
                    String sel_color;
                    sel_color = car.getString("color");
                    if ("1".equals(sel_color)) {
                        cb[0].setChecked(true);
                    }
                }
                //生产日期
                if (!car.isNull("expectationMarket")) {
                    // Same rule for the production date flag, shown on box index 1.
                    String sel_expectationMarket;
                    sel_expectationMarket = car.getString("expectationMarket");
                    if ("1".equals(sel_expectationMarket)) {
                        cb[1].setChecked(true);
                    }
                }
                //提车地
                if (!car.isNull("sellAddress")) {
                    String sel_sellAddress;
                    sel_sellAddress = car.getString("sellAddress");
                    if ("1".equals(sel_sellAddress)) {
                        cb[2].setChecked(true);
                    }
                }
                //提车时间
                if (!car.isNull("takeTime")) {
                    String sel_takeTime;
                    sel_takeTime = car.getString("takeTime");
                    if ("1".equals(sel_takeTime)) {
                        cb[3].setChecked(true);
                    }
                }
                //车商证
                if (!car.isNull("needCertification")) {
                    String sel_needCertification;
                    sel_needCertification = car.getString("needCertification");
                    if ("1".equals(sel_needCertification)) {
                        cb[4].setChecked(true);
                    }
                }
                //发票
                if (!car.isNull("needBills")) {
                    String sel_needBills;
                    sel_needBills = car.getString("needBills");
                    if ("1".equals(sel_needBills)) {
                        cb[5].setChecked(true);
                    }
                }
                //满足你需要的开票类型
                if (!car.isNull("categoryBills")) {
                    String sel_categoryBills;
                    sel_categoryBills = car.getString("categoryBills");
                    if ("1".equals(sel_categoryBills)) {
                        cb[6].setChecked(true);
                    }
                }
                //开票时间
                if (!car.isNull("sendBillsTime")) {
                    String sel_sendBillsTime;
                    sel_sendBillsTime = car.getString("sendBillsTime");
                    if ("1".equals(sel_sendBillsTime)) {
                        cb[7].setChecked(true);
                    }
                }
                //备注
                if (!car.isNull("remark")) {
                    String sel_remark;
                    sel_remark = car.getString("remark");
                    if ("1".equals(sel_remark)) {
                        cb[8].setChecked(true);
                    }
                }

                //报价数据
                favorableMoney = car.getString("favorableMoney");
                // These quote keys are read without null checks, so a record missing any of them
                // ends showInfo in the catch. getInt also accepts numeric strings.
                favorableDot = car.getString("favorableDot");
                favorableIsDown = car.getInt("favorableIsDown");//优惠、加价 0:加价 1:优惠
                favorableType = car.getInt("favorableType");//优惠类型  0:优惠价格 1:优惠点数
                tvdestination.setText(car.getString("destination"));
                // change() rewrites the labels for the restored flags; the button text then shows
                // the stored value of the active type, the price for type 0 and the points for
                // type 1.
                change();
                if (favorableType == 0) {//优惠类型  0:优惠价格 1:优惠点数
                    etfavorableMoney.setText(favorableMoney);
                } else {
                    etfavorableMoney.setText(favorableDot);
                }

                //显示车辆信息
                tvNO.setText(car.getString("carNumber"));
                // isHave decides whether the brand is left out of the title; the guide price is
                // appended in units of 10000 through ToWan.
                if (isHave(car.getString("carBrand"), car.getString("carSeries"))) {
                    tvCarTitle.setText(car.getString("carSeries")+ car.getString("carCategory") + "(" +
                            String.format("¥%s 万", ToWan(car.getString("officialPrice")))+")");
                } else {
                    tvCarTitle.setText(car.getString("carBrand") + car.getString("carSeries") + car.getString("carCategory")+ "(" +
                            String.format("¥%s 万", ToWan(car.getString("officialPrice")))+")");
                }

                // Status is "待竞价" (awaiting bids) for zero bidders and "竞价中" (bidding) for more
                // than zero, and salesStatus 2 then overrides both with "已成交" (deal closed).
                int quoteUserNumbers = car.getInt("quoteUserNumbers");
                int salesStatus = car.getInt("salesStatus");
                if (quoteUserNumbers == 0) {
                    tvsalesStatus.setText("待竞价");
                    tvsalesStatus.setTextColor(Hex2RGB("ef5a52"));
                }
                if (quoteUserNumbers > 0) {
                    tvsalesStatus.setText("竞价中");
                    tvsalesStatus.setTextColor(Hex2RGB("4ace5a"));
                }

                if (salesStatus == 2) {
                    tvsalesStatus.setText("已成交");
                    tvsalesStatus.setTextColor(Hex2RGB("7bc6f7"));
                }

                tvexpirationTime.setText("过期：" + car.getString("expirationTime"));
                tvquotePrice.setText(String.format("¥%s 元", car.getString("quotePrice")));
                tvquoteNumber.setText(car.getString("quoteNumber"));
                // The agreement and deposit row is hidden, since it only applies when a new quote
                // is submitted.
                nLine2.setVisibility(View.GONE);

                // All inputs are made read-only so an existing quote cannot be changed from this
                // screen.
                cball.setEnabled(false);
                for (int i = 0; i < cb.length; i++) {
                    cb[i].setEnabled(false);
                }

                tvdestination.setEnabled(false);
                radioGroup.setFocusable(false);
                radioGroup2.setFocusable(false);
                enableRadioGroup(radioGroup);
                enableRadioGroup(radioGroup2);
                etfavorableMoney.setEnabled(false);
            } else {
                // New-quote mode hides the record number, title, status, quote price and quote
                // count rows, which only have values for an existing quote.
                n2.setVisibility(View.GONE);
                n4.setVisibility(View.GONE);
                n5.setVisibility(View.GONE);
                n71.setVisibility(View.GONE);
                n81.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void disableRadioGroup(RadioGroup testRadioGroup) {
        // Disables each direct child; the group itself keeps its enabled state and its listener.
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(false);
        }
    }

    public void enableRadioGroup(RadioGroup testRadioGroup) {
        // Enables each direct child; the counterpart of disableRadioGroup.
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(true);
        }
    }

    //选择优惠，加价后展示信息
    public void change() {
        // Sets both labels and the value hint from the two flags, giving four cases: for example
        // favorableIsDown 0 with favorableType 1 gives markup points with a percent hint. The
        // stored values and the button text are left unchanged.
        if (favorableIsDown == 0) {//加价
            if (favorableType == 0) {//优惠类型  0:优惠价格 1:优惠点数
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价价格");
                etfavorableMoney.setHint("请输入价格（元）");
            } else {
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价点数");
                etfavorableMoney.setHint("请输入点数（%）");
            }
        } else {//优惠
            if (favorableType == 0) {//优惠类型  0:优惠价格 1:优惠点数
                tvfavorableIsDown.setText("优惠");
                tvfavorableType.setText("优惠价格");
                etfavorableMoney.setHint("请输入价格（元）");
            } else {
                tvfavorableIsDown.setText("优惠");
                tvfavorableType.setText("优惠点数");
                etfavorableMoney.setHint("请输入点数（%）");
            }
        }
    }

    /*
     * 上传报价到服务器
     */
    public void quote_add() throws Exception {
        // The version name is sent as "version" with every request in this class.
        String version = AppUtils.getVersionName(self);
        // The signature string joins userid, id and token in this exact order and format; the
        // token goes only into the digest and is not among the posted fields, so the server can
        // check it without receiving it.
        String params = "userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&token=" + g_user.getString("token");
        String md5Code = MD5.getMD5(params);

        // The spinner stays up until one of the callbacks below shows a status or dismisses it.
        mSVProgressHUD.show();

        // Standard ports 80 and 443 for plain and TLS connections; the request address itself
        // names another port, which takes precedence.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams param = new RequestParams();
        param.put("userID", g_user.getString("userID"));
        param.put("id", car.getString("id"));
        param.put("destination", tvdestination.getText().toString());//车辆目的地
        param.put("favorableIsDown", favorableIsDown);//优惠、加价 0:加价 1:优惠
        param.put("favorableType", favorableType);    //优惠类型  0:优惠价格 1:优惠点数
        param.put("favorableMoney", favorableMoney);//优惠金额
        param.put("favorableDot", favorableDot);//优惠点数
        // Condition flags are posted as "1" or "0" from check boxes 0, 2, 4, 5, 6 and 7.
        param.put("color", cb[0].isChecked() ? "1" : "0");
        // productionDate is always posted as an empty string.
        param.put("productionDate", "");
        param.put("sellAddress", cb[2].isChecked() ? "1" : "0");
        // takeTime and remark are posted as the displayed text rather than as check-box flags.
        param.put("takeTime", tvtakeTime.getText().toString());

        param.put("needCertification", cb[4].isChecked() ? "1" : "0");
        param.put("needBills", cb[5].isChecked() ? "1" : "0");
        param.put("categoryBills", cb[6].isChecked() ? "1" : "0");
        param.put("sendBillsTime", cb[7].isChecked() ? "1" : "0");
        param.put("remark", tvremark.getText().toString());
        // The deposit goes as the text last set by showInfo or the edit dialog.
        param.put("earnestMoney", earnestMoney);

        param.put("version", version);
        // add rather than put appends mcode, so the digest goes with the other form fields.
        param.add("mcode", md5Code);
        client.post("https://if.carmarket.example:7777/csi/find/postPrice3bympwd.shtml", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    // new String decodes the body with the platform's default charset before JSON
                    // parsing.
                    String response = new String(arg2);
                    JSONObject jo1 = new JSONObject(response);
                    String c = jo1.getString("c");
                    // Replies carry a status code string "c" and a message "d"; "1" shows d as
                    // success and closes the screen after one second.
                    if ("1".equals(c)) {
                        String d = jo1.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                self.finish();
                            }
                        }, 1000);
                    } else {
                        final String d = jo1.get("d").toString();
                        try {
                            // The spinner is dismissed before any other error handling, so the
                            // next dialog is not covered by it.
                            mSVProgressHUD.dismiss();
                            // A message containing "请充值" (please top up) is shown 300 ms later in
                            // a dialog whose button opens WalletInActivity. This check runs before
                            // the 401 check, so it wins when both match.
                            if (d.contains("请充值")) {
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                AlertView alert = new AlertView("提示", d,
                                                        "取消",
                                                        null,
                                                        new String[]{"去充值"},
                                                        self,
                                                        AlertView.Style.Alert,
                                                        new com.bigkoo.alertview.OnItemClickListener() {
                                                            public void onItemClick(Object o, int position) {
                                                                if (position == 0) {
                                                                    Intent intent = new Intent(self, WalletInActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                alert.show();
                                            }
                                        }, 300);

                            } else if (c.equals("401")) {//未登陆
                                // A 401 shows the message, opens the login screen, deletes the
                                // stored "User.Config", clears g_user and calls
                                // ActivityManager.popAll; walletProcess and getCarInfo repeat this
                                // same sequence.
                                mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                                Intent intent = new Intent(self, LoginActivity.class);
                                startActivity(intent);
                                deleteFile("User.Config");
                                g_user = null;
                                ActivityManager.popAll();
                            } else {
                                // Any other failure code shows the server's message as an error.
                                mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                            }
                        } catch (Exception e) {
                        }
                    }

                } catch (Exception e) {
                    // A body that is not JSON, or lacks "c" or "d", only dismisses the spinner
                    // without a message.
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                // Network or HTTP errors only dismiss the spinner; the form stays as it was so the
                // user can submit again.
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });

    }


    /*
     * 查询钱包，获取用户是否已经设定了钱包密码
     */
    public void walletProcess() throws Exception {
        // Loads the wallet before a wallet payment; the HUD is not shown first, so this request
        // runs without a spinner.
        String version = AppUtils.getVersionName(self);
        // The digest covers userid and token only, since no record id is sent.
        String params = "userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
        String md5Code = MD5.getMD5(params);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams param = new RequestParams();
        param.put("userID", g_user.getString("userID"));
        param.put("version", version);
        param.add("mcode", md5Code);

        client.post("https://if.carmarket.example:7777/csi/money/getWallet.shtml", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    JSONObject jo1 = new JSONObject(response);
                    String c = jo1.getString("c");
                    if ("1".equals(c)) {
                        // The "d" field is itself a JSON string and is parsed a second time into
                        // g_wallet, which inputPWD later reads.
                        JSONObject jo2 = new JSONObject(jo1.getString("d"));
                        //检查钱包中是否有密码
                        g_wallet = jo2;
                        try {
                            String passWord = null;
                            // hasPwd holds the stored password value; an empty string means no
                            // password is set, so the user is told to set one and the payment
                            // stops here.
                            passWord = g_wallet.getString("hasPwd");
                            if ("".equals(passWord)) {
                                mSVProgressHUD.showInfoWithStatus("请先设置钱包密码！");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The password dialog opens 300 ms later, after the wallet reply has been
                        // handled.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        inputPWD();
                                    }
                                }, 300);

                    } else {
                        // Failure handling matches quote_add: 401 clears the login, any other code
                        // shows the message.
                        final String d = jo1.get("d").toString();
                        if (c.equals("401")) {//未登陆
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
                    // Parse errors only dismiss the spinner, with no message.
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });
    }

    /*
     * 输入密码
     */
    public void inputPWD() {
        // Opens a six-cell numeric password dialog; the payment continues only when a complete
        // entry matches the wallet's stored value.
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        // Digits only, so the pad offers no letters.
        gpPassword.setPasswordType(PasswordType.NUMBER);
        final GridPasswordView finalGpPassword = gpPassword;
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // The check runs on every change but acts only at exactly six characters; shorter
                // input is ignored until the last cell is filled.
                if (psw.length() == 6) {
                    try {
                        // The typed digits are hashed with Get_MD5_32_low and compared with hasPwd
                        // as text, so both must use the same form.
                        String old_password = Get_MD5_32_low(psw);
                        String passWord = null;
                        passWord = g_wallet.getString("hasPwd");
                        // g_wallet must have been set by walletProcess; this dialog is only opened
                        // from its success path.
                        if (passWord.equals(old_password)) {
                            //验证通过
                            alert1.dismiss();
                            // updateProcess runs 500 ms after alert1 is dismissed; btn1 still
                            // reads "付尾款" at that point, so it sends confirm "2".
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            try {
                                                updateProcess();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 500);
                        } else {
                            // A wrong entry clears every cell so the user can type all six digits
                            // again without closing the dialog.
                            finalGpPassword.clearPassword();
                            mSVProgressHUD.showErrorWithStatus("输入的密码不正确");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });
        // The dialog has only a cancel button: confirmation happens by typing the sixth digit, so
        // the item listener is left empty.
        alert1 = new AlertView("请输入密码", "请输入密码", "取消",
                null,
                null,
                self,
                AlertView.Style.Alert,
                new com.bigkoo.alertview.OnItemClickListener() {
                    public void onItemClick(Object o, int position) {

                    }
                });
        // The raised bottom margin and the added view follow the same pattern as the other entry
        // dialogs in this class.
        alert1.setMarginBottom(130);
        alert1.addExtView(extView);
        alert1.show();
    }



    /*
     * 中标
     */
    public void postBid() throws Exception {
        // Marks this quote as the winning bid: the record id goes as "carid", and success closes
        // the screen after 500 ms.
        String version = AppUtils.getVersionName(self);
        // Unlike the other requests, this digest covers userid, id and version, with no token.
        String params = "userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&version=" + version;
        String md5Code = MD5.getMD5(params);

        mSVProgressHUD.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams param = new RequestParams();
        param.put("userID", g_user.getString("userID"));
        // The field name is "carid" here, while the other requests send the same record id as
        // "id".
        param.put("carid", car.getString("id"));

        param.put("version", version);
        param.add("mcode", md5Code);
        client.post("https://if.carmarket.example:7777/csi/find/postBid.shtml", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    JSONObject jo1 = new JSONObject(response);
                    String c = jo1.getString("c");
                    // Success shows the server message; failure shows it as an error, and a 401
                    // gets no special handling in this method.
                    if ("1".equals(c)) {
                        String d = jo1.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                self.finish();
                            }
                        }, 500);
                    } else {
                        String d = jo1.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                    }

                } catch (Exception e) {
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });

    }

    /*
     * 确认状态
     */
    public void updateProcess() throws Exception {
        // Advances the order stage of this record: the request posts "type" "2" together with a
        // confirm code chosen from btn1's current label.
        String version = AppUtils.getVersionName(self);
        // The digest covers userid and version only.
        String params = "userid=" + g_user.getString("userID") + "&version=" + version;
        String md5Code = MD5.getMD5(params);

        mSVProgressHUD.show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams param = new RequestParams();
        param.put("userID", g_user.getString("userID"));

        param.put("id", car.getString("id"));
        param.put("type", "2");
        // The local tt hides the TextView field of the same name inside this method.
        String tt = btn1.getText().toString();

        // Label to code: "付尾款" gives 2, "发货" 3, "确认收货" 4, "取消竞价" 5, and any other text 1. Changing
        // a label in showInfo therefore changes the code sent here.
        if ("付尾款".equals(tt)) {
            param.put("confirm", "2");
        } else if ("发货".equals(tt)) {
            param.put("confirm", "3");
        } else if ("确认收货".equals(tt)) {
            param.put("confirm", "4");
        } else if ("取消竞价".equals(tt)) {
            param.put("confirm", "5");
        } else {//中标
            param.put("confirm", "1");
        }
        param.put("version", version);
        param.add("mcode", md5Code);
        client.post("https://if.carmarket.example:7777/csi/order/postOrderConfirm.shtml", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    JSONObject jo1 = new JSONObject(response);
                    String c = jo1.getString("c");
                    // Success shows the message and closes the screen after 500 ms; failure shows
                    // the server message, with no 401 branch here.
                    if ("1".equals(c)) {
                        String d = jo1.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                self.finish();
                            }
                        }, 500);
                    } else {
                        String d = jo1.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                    }

                } catch (Exception e) {
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });

    }

    /*
     * 取得车辆信息
     */
    public void getCarInfo(String id, String xid) throws Exception {
        // Loads the full record for display; Init passes car's own id and carID, so id here
        // matches the car id used in the digest.
        String version = AppUtils.getVersionName(self);
        // Like quote_add, the digest includes the token while the token itself is not posted.
        String params = "userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&token=" + g_user.getString("token");
        String md5Code = MD5.getMD5(params);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams par = new RequestParams();
        // "id" is the quote record and "xid" the car model id, both as given by the caller.
        par.put("id", id); //id 信息ID
        par.put("xid", xid); //xid .车型ID
        par.put("userID", g_user.getString("userID"));
        par.put("version", version);
        par.add("mcode", md5Code);

        client.post("https://if.carmarket.example:7777/csi/find/getPriceinfo3.shtml", par, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    JSONObject jo1 = new JSONObject(response);
                    String c = jo1.getString("c");
                    if ("1".equals(c)) {
                        // This reply carries its payload under "data", not "d", which the other
                        // handlers read; it replaces car completely before showInfo redraws the
                        // screen.
                        JSONObject jo2 = new JSONObject(jo1.getString("data"));
                        car = jo2;
                        // showInfo handles its own JSONException; only other exceptions reach the
                        // catch below.
                        showInfo();
                    } else {
                        String d = jo1.get("d").toString();
                        // A 401 follows the same logout sequence as quote_add; other codes show
                        // the message and leave the screen partly filled.
                        if (c.equals("401")) {//未登陆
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
                    // An exception escaping the parsing or showInfo closes the activity rather
                    // than leaving an empty form.
                    self.finish();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] arg2,
                                  Throwable arg3) {
                // A network failure also closes the activity, since the screen has nothing to show
                // without the record.
                self.finish();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });
    }

}
