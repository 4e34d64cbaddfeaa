/*
 * Shows one car listing, or the user's bid on it, and lets the user submit a price bid or move the
 * resulting order forward. Init attaches the listeners, parses the "q" extra and calls getCarInfo.
 * getCarInfo replaces the shared car object with the server copy and calls showInfo, which fills
 * the screen; with "isEdit" set it locks the form and relabels the buttons by role and status. A
 * new bid is checked, then needs a six-digit wallet password (created first through changePwd,
 * changePwd2 and walletPWD if missing) before quote_add posts it. In edit mode btn1 calls
 * updateProcess and btn3 rates or cancels.
 */
package com.solbenix.cshcar.bs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.AreaDataUnit;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.EvaluationActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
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

/**
 * Fields hold the bound views plus the bid form state that click listeners, dialogs and network
 * callbacks all read and write. There is no other owner of that state, so every path that submits
 * reads it straight from these fields.
 */
public class BSQuotedOrderActivity extends BaseActivity {

    /**
     * The activity itself, kept so anonymous listeners can pass it as the Context for dialogs,
     * pickers and intents, where "this" would be the listener.
     */
    Activity self;
    /**
     * Listing or bid JSON. It starts as the parsed "q" extra in Init and is replaced whole by the
     * server's "data" object in getCarInfo. Every later read of status, ids, prices and phones
     * uses whichever copy is current. It is null until Init parses the extra.
     */
    JSONObject car = null;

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
    RelativeLayout n111;
    TextView tvsellAddress2;

    RadioGroup radioGroup;
    RadioButton rb_fa1;
    RadioButton rb_fa2;
    RadioGroup radioGroup2;
    RadioButton rb_fy1;
    RadioButton rb_fy2;

    TextView tvofficialPrice;
    TextView tvsel_color;
    TextView tvexpectationMarket;
    TextView tvtakeTime;
    TextView tvneedCertification;
    TextView tvneedBills;
    TextView tvcategoryBills;
    TextView tvsendBillsTime;
    TextView tvremark;

    RelativeLayout n7;

    /**
     * 1 means discount (rb_fa2, selected by default in onCreate) and 0 means markup (rb_fa1).
     * quote_add sends it as is, and btn1 only range-checks the discount case before submitting.
     */
    int favorableIsDown = 1;
    /**
     * 0 means an amount in yuan, kept in favorableMoney; 1 means percentage points, kept in
     * favorableDot. It decides which string the entry dialog edits, which check btn1 applies and
     * which value the button shows in edit mode.
     */
    int favorableType = 0;

    /**
     * The two values are stored apart, so switching type keeps the other one. quote_add sends both
     * whatever the type is. An empty string means nothing was entered and blocks submission for
     * the current type.
     */
    String favorableMoney = "";
    String favorableDot = "";

    RelativeLayout n21;
    TextView tv_21;
    TextView tvdestination;

    RelativeLayout n71;
    TextView tv_71;
    TextView tvquotePrice;
    RelativeLayout nLine2;
    RelativeLayout n8;
    RelativeLayout n81;
    TextView tv_81;
    TextView tvquoteNumber;
    RelativeLayout n41, n31;
    RelativeLayout n51;
    RelativeLayout n61;
    TextView tv_61;
    TextView tvfavorableType;
    TextView tvfavorableIsDown;
    Button etfavorableMoney;
    TextView tvearnestMoney, tvownExtraction, tvremoteLogistics;

    Button btn1;
    Button btn2, btn3, btnpool;
    View view_line;
    View view_line2;

    Button btnEdit;

    CheckBox cb0;
    CheckBox cb1;
    CheckBox cb2;
    CheckBox cb3;
    CheckBox cb4;
    CheckBox cb5;
    CheckBox cb6;
    CheckBox cb7;
    CheckBox cb8;
    CheckBox cball;
    CheckBox cbPool;

    TextView tvsellAddress;
    RelativeLayout nLine1;
    RelativeLayout n19;

    LinearLayout nBottom;

    RelativeLayout n6;
    RelativeLayout n15;
    RelativeLayout n16;
    RelativeLayout n17;
    RelativeLayout n18;
    RelativeLayout n12;
    RelativeLayout n13;
    RelativeLayout n11;
    RelativeLayout n10;
    RelativeLayout n14;

    /**
     * Nine condition boxes indexed 0 to 8 in this order: color, productionDate, sellAddress,
     * takeTime, needCertification, needBills, categoryBills, sendBillsTime, remark. quote_add and
     * showInfo both rely on this order to map an index to its request field.
     */
    CheckBox[] cb = new CheckBox[9];

    SVProgressHUD mSVProgressHUD;

    /**
     * Six-digit hex colors written without a leading '#', the same form that showInfo passes to
     * Hex2RGB.
     */
    final String IS_SELECT = "588bcc", NO_SELECT = "999999";

    /**
     * Deposit in yuan, held as a decimal string. showInfo resets it to "2000" or "1000" from
     * officialPrice, the btnEdit dialog can replace it with a value of at least 2000, and
     * quote_add sends it.
     */
    String earnestMoney = "2000";

    /**
     * Read from the "isEdit" extra in both Init and showInfo. True means the screen manages an
     * existing bid or order instead of composing a new one.
     */
    boolean isEdit = false;

    /**
     * showInfo overwrites cartype with the "cartype" extra. "0" and "1" choose its two button
     * layouts and which phone btn2 dials. The edit branch of showInfo calls equals on it, so an
     * edit-mode launch must carry that extra.
     */
    String cartype = "0", payOffline = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below. Registering with
        // SysApplication adds this screen to that class's activity list.
        setContentView(R.layout.activity_bsquoted_order);
        SysApplication.getInstance().addActivity(this);
        self = this;
        // One HUD is shared by every request and check on this screen for progress, success and
        // error messages.
        mSVProgressHUD = initHUD(self);

        nav1 = findViewById(R.id.nav1);
        btnleft = findViewById(R.id.btn_left);
        tvTitle = findViewById(R.id.tvTitle);
        btnRight = findViewById(R.id.btnRight);

        n1 = findViewById(R.id.n1);
        nTitle = findViewById(R.id.nTitle);
        tt = findViewById(R.id.tt);
        n2 = findViewById(R.id.n2);
        tv_1 = findViewById(R.id.tv_1);
        tvNO = findViewById(R.id.tvNO);
        n3 = findViewById(R.id.n3);
        tvhas = findViewById(R.id.tvhas);
        tvcount = findViewById(R.id.tvcount);
        n4 = findViewById(R.id.n4);
        tvCarTitle = findViewById(R.id.tvCarTitle);
        n5 = findViewById(R.id.n5);
        tvsalesStatus = findViewById(R.id.tvsalesStatus);
        tvexpirationTime = findViewById(R.id.tvexpirationTime);
        n21 = findViewById(R.id.n21);
        tv_21 = findViewById(R.id.tv_21);
        tvdestination = findViewById(R.id.tvdestination);
        n31 = findViewById(R.id.n31);
        n41 = findViewById(R.id.n41);
        tvfavorableIsDown = findViewById(R.id.tvfavorableIsDown);
        n51 = findViewById(R.id.n51);
        tvfavorableType = findViewById(R.id.tvfavorableType);
        etfavorableMoney = findViewById(R.id.etfavorableMoney);
        n61 = findViewById(R.id.n61);
        tv_61 = findViewById(R.id.tv_61);
        tvofficialPrice = findViewById(R.id.tvofficialPrice);
        n71 = findViewById(R.id.n71);
        tv_71 = findViewById(R.id.tv_71);
        tvquotePrice = findViewById(R.id.tvquotePrice);
        n81 = findViewById(R.id.n81);
        tv_81 = findViewById(R.id.tv_81);
        tvquoteNumber = findViewById(R.id.tvquoteNumber);
        nLine2 = findViewById(R.id.nLine2);
        cbPool = findViewById(R.id.cbPool);
        btnpool = findViewById(R.id.btnpool);
        tvearnestMoney = findViewById(R.id.tvearnestMoney);
        btnEdit = findViewById(R.id.btnEdit);
        nLine1 = findViewById(R.id.nLine1);
        cball = findViewById(R.id.cball);
        n6 = findViewById(R.id.n6);
        n7 = findViewById(R.id.n7);
        tvsel_color = findViewById(R.id.tvsel_color);
        // The cb slots are filled alongside their rows here. The array index, not the layout
        // order, decides which request field each box feeds.
        cb[0] = findViewById(R.id.cb0);
        n8 = findViewById(R.id.n8);
        tvsellAddress = findViewById(R.id.tvsellAddress);
        cb[1] = findViewById(R.id.cb1);
        n10 = findViewById(R.id.n10);
        tvexpectationMarket = findViewById(R.id.tvexpectationMarket);
        cb[2] = findViewById(R.id.cb2);
        n111 = findViewById(R.id.n111);
        tvsellAddress2 = findViewById(R.id.tvsellAddress2);
        cb[3] = findViewById(R.id.cb3);
        n11 = findViewById(R.id.n11);
        tvtakeTime = findViewById(R.id.tvtakeTime);
        cb[4] = findViewById(R.id.cb4);
        n12 = findViewById(R.id.n12);
        tvownExtraction = findViewById(R.id.tvownExtraction);
        n13 = findViewById(R.id.n13);
        tvremoteLogistics = findViewById(R.id.tvremoteLogistics);
        n14 = findViewById(R.id.n14);
        n15 = findViewById(R.id.n15);
        tvneedCertification = findViewById(R.id.tvneedCertification);
        cb[5] = findViewById(R.id.cb5);
        n16 = findViewById(R.id.n16);
        tvneedBills = findViewById(R.id.tvneedBills);
        cb[6] = findViewById(R.id.cb6);
        n17 = findViewById(R.id.n17);
        tvcategoryBills = findViewById(R.id.tvcategoryBills);
        cb[7] = findViewById(R.id.cb7);
        n18 = findViewById(R.id.n18);
        tvsendBillsTime = findViewById(R.id.tvsendBillsTime);
        cb[8] = findViewById(R.id.cb8);
        n19 = findViewById(R.id.n19);
        tvremark = findViewById(R.id.tvremark);

        nBottom = findViewById(R.id.nBottom);

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        view_line = findViewById(R.id.view_line);
        view_line2 = findViewById(R.id.view_line2);

        radioGroup = findViewById(R.id.rb_title);
        rb_fa1 = findViewById(R.id.rb_fa1);
        rb_fa2 = findViewById(R.id.rb_fa2);
        // setSelected only changes the views' selected state, which drives state-list drawables;
        // it does not check a RadioGroup button. These first states match the defaults
        // favorableIsDown=1 and favorableType=0.
        rb_fa1.setSelected(false);
        rb_fa2.setSelected(true);

        radioGroup2 = findViewById(R.id.rb_title2);
        rb_fy1 = findViewById(R.id.rb_fy1);
        rb_fy2 = findViewById(R.id.rb_fy2);
        rb_fy1.setSelected(true);
        rb_fy2.setSelected(false);

        // Init runs last because it attaches listeners to the views bound above and starts the
        // load that fills them.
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
     * Attaches every click and change listener, then parses the launch JSON and starts getCarInfo.
     * The listeners are live before the response arrives, so until then any handler that reads car
     * sees the copy from the intent.
     */
    public void Init() {

        // isEdit is read here, before any data loads, because it decides below whether the
        // price-entry dialog is attached at all.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        // Opens the rules page in WebActivity through its TITLE and URL extras. Separately, cbPool
        // must be checked before btn1 accepts a new bid.
        btnpool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, WebActivity.class);
                intent.putExtra("TITLE", "优驰竞价协议");
                intent.putExtra("URL", "http://agreement.youchi.example/agreement/ruledescription_agreement.html");
                startActivity(intent);
            }
        });

        tvdestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AreaManager lists are used when they are non-empty. Otherwise the bundled
                // AreaDataUnit lists fill the same two-level picker, so a picker is always shown.
                if (!StringUtil.listIsNullOrEmpty(AreaManager.getProvince())) {
                    OptionsPickerView pvOptions = new OptionsPickerView(self);
                    //省市联动
                    pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
                    pvOptions.setTitle("选择车源所在地");
                    //设置是否循环滚动
                    pvOptions.setCyclic(false, false, false);

                    //监听确定选择按钮
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是各级别的选中位置
                            String str = AreaManager.getProvince().get(options1) + " " + AreaManager.getCity().get(options1).get(option2);
                            tvdestination.setText(str);
                        }
                    });
                    pvOptions.show();
                } else {
                    //选项选择器
                    OptionsPickerView pvOptions = new OptionsPickerView(self);
                    //省市联动
                    pvOptions.setPicker(AreaDataUnit.options1Items, AreaDataUnit.options2Items, true);
                    pvOptions.setTitle("选择车源所在地");
                    //设置是否循环滚动
                    pvOptions.setCyclic(false, false, false);

                    //监听确定选择按钮
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是各级别的选中位置
                            String str = AreaDataUnit.options1Items.get(options1) + " " + AreaDataUnit.options2Items.get(options1).get(option2);
                            tvdestination.setText(str);
                        }
                    });
                    pvOptions.show();
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_fa1 sets markup (0) and rb_fa2 sets discount (1). change() then relabels the
                // price row; the entered values are left as they are.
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

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_fy1 sets amount (0) and rb_fy2 sets points (1). Changing the type clears
                // neither stored string, and the button keeps its last submitted text until the
                // dialog is used again.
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

        // Price entry is attached only when composing a new bid. In edit mode showInfo also
        // disables the button.
        if (!isEdit) {
            etfavorableMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a fresh dialog and input from alertext_form, so no input
                    // state carries over between taps except the stored strings.
                    ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                    final EditText etText = (EditText) extView.findViewById(R.id.etText);
                    String title = "请输入价格（元）";

                    // Amount entry uses an integer keyboard and pre-fills favorableMoney. Points
                    // entry also allows a decimal point and pre-fills favorableDot, so 3.5 can be
                    // typed as points but not as yuan.
                    if (favorableType == 0) {
                        etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etText.setText(favorableMoney);
                    } else {
                        title = "请输入点数（%）";
                        etText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        etText.setText(favorableDot);
                    }
                    AlertView alert = new AlertView("提示", title, "取消", null,
                            new String[]{"提交"},
                            self, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {

                            // Position 0 is the single "提交" button; cancel leaves both stored
                            // values untouched. In both cases closekb hides the keyboard
                            // afterwards.
                            if (position == 0) {
                                // The visible button text and the stored string for the current
                                // type both come from the same input. No range check happens here;
                                // that is done when btn1 submits.
                                etfavorableMoney.setText(etText.getText());

                                if (favorableType == 0) {
                                    favorableMoney = etText.getText().toString();
                                } else {
                                    favorableDot = etText.getText().toString();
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
        }

        // Deposit editor. It pre-fills earnestMoney and on submit rejects an empty entry or
        // anything below 2000. For example, 1500 shows an error and keeps the old value, while
        // 2500 is stored and shown as "2500元".
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                etText.setText(earnestMoney);
                AlertView alert = new AlertView("提示", "请输入订金", "取消", null,
                        new String[]{"提交"},
                        self, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        closekb(etText);
                        if (position == 0) {
                            // The empty check runs first, so Double.valueOf is never given an
                            // empty string.
                            if ("".equals(etText.getText().toString()) || Double.valueOf(etText.getText().toString()) < 2000) {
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


        // Select-all copies cball's new checked state into all nine boxes. Checking single boxes
        // does not update cball.
        cball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < cb.length; i++) {
                    cb[i].setChecked(cball.isChecked());
                }
            }
        });

        // btn1 has two roles. With isEdit it moves an existing order forward after a
        // status-specific confirmation; without it, it validates the form and submits a new bid.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEdit) {
                    try {
                        // isOrder is the order status as a string. Each branch below only opens a
                        // confirmation; the step actually sent is chosen inside updateProcess from
                        // btn1's label, not from this status.
                        String status = car.getString("isOrder");

                        if ("0".equals(status)) {
                            // Status "0" shows an action sheet with one payment choice. Picking it
                            // opens the confirmation after a 500 ms delay, not directly from the
                            // sheet's click callback.
                            AlertView alert = new AlertView("支付方式", null, "取消", null, new String[]{"线下支付"}, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                AlertView alert = new AlertView("提示", "确定线下支付吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(Object o, int position) {
                                                        if (position == 0) {
                                                            try {
                                                                updateProcess();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                alert.show();
                                            }
                                        }, 500);


                                    }
                                }
                            });
                            alert.show();
                        }

                        // Statuses "1" to "5" each show one confirmation with its own message.
                        // Each calls updateProcess on "确定" (position 0); cancel does nothing.
                        if ("1".equals(status)) {
                            String title = "这是【线下支付】支付的订单，是否确认收款！\n确定要收款吗？";

                            AlertView alert = new AlertView("提示", title, "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            alert.show();

                        }

                        if ("2".equals(status)) {
                            String title = "这是【线下支付】支付的订单，请确认收到款项再发货！\n确定要发货吗？";

                            AlertView alert = new AlertView("提示", title, "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            alert.show();
                        }

                        if ("3".equals(status)) {
                            AlertView alert = new AlertView("提示", "确定收货吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            alert.show();
                        }

                        if ("4".equals(status)) {
                            AlertView alert = new AlertView("提示", "确定发送发票吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            alert.show();
                        }

                        if ("5".equals(status)) {
                            AlertView alert = new AlertView("提示", "确定收票吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        try {
                                            updateProcess();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            alert.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {

                        //竞价的时候如果没有填写的话，提醒用户填写
                        if("".equals(tvdestination.getText().toString())){
                            mSVProgressHUD.showErrorWithStatus("请先选择车源所在地");
                            return;
                        }

                        if (!cbPool.isChecked()){
                            mSVProgressHUD.showErrorWithStatus("请先同意优驰协议");
                            return;
                        }

                        if(favorableType==0){
                            if ("".equals(favorableMoney)) {
                                mSVProgressHUD.showErrorWithStatus("请先填写金额");
                                return;
                            }

                            if(favorableIsDown==1){
                                // The amount limit applies only to discounts: the ratio to
                                // officialPrice must not exceed 0.5. With officialPrice 200000, a
                                // value of 100000 gives 0.5 and passes, while 120000 gives 0.6 and
                                // is rejected. Text that is not a number throws, and the outer
                                // catch only prints the trace.
                                double m1 = Double.valueOf(favorableMoney);
                                double m2 = Double.valueOf(car.getString("officialPrice"));

                                if(m1/m2>0.5){
                                    mSVProgressHUD.showErrorWithStatus("优惠金额不能超过指导价的50％");
                                    return;
                                }
                            }

                        }else{
                            if ("".equals(favorableDot)) {
                                mSVProgressHUD.showErrorWithStatus("请先填写点数");
                                return;
                            }

                            // The points limit for discounts rejects values above 50, so 50 passes
                            // and 50.5 does not. Markups of either type have no upper check.
                            if(favorableIsDown==1){
                                if(Double.valueOf(favorableDot)>50){
                                    mSVProgressHUD.showErrorWithStatus("优惠点数不能超过50％");
                                    return;
                                }
                            }
                        }


                        // hasPwd "0" means the user has no wallet password yet. The setup dialogs
                        // then run first (changePwd, then changePwd2, then walletPWD), and
                        // walletPWD submits the bid itself on success.
                        String passWord = g_user.getString("hasPwd");
                        if ("0".equals(passWord)) {

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    changePwd();
                                }
                            }, 500);

                        } else {
                            ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
                            GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
                            gpPassword.setPasswordType(PasswordType.NUMBER);
                            gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                                @Override
                                public void onTextChanged(String psw) {
                                    // The listener fires on every change. At exactly six digits it
                                    // hides the keyboard, converts the digits with Get_MD5_32_low,
                                    // closes alert1 and calls quote_add with that value 1000 ms
                                    // later.
                                    if (psw.length() == 6) {
                                        hideInputMode();
                                        String old_password = Get_MD5_32_low(psw);
                                        alert1.dismiss();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    quote_add(old_password);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, 1000);
                                    }
                                }

                                @Override
                                public void onInputFinish(String psw) {

                                }
                            });

                            // alert1 is a field, not a local, because the listener above must
                            // dismiss it, and inputPWD reuses the same field. There is only a
                            // cancel button, because finishing is detected from the typed length.
                            alert1 = new AlertView("请输入钱包支付密码", "请输入密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                }
                            });
                            alert1.setMarginBottom(130);

                            alert1.addExtView(extView);
                            alert1.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });


        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // btn2 asks for confirmation first, then dials. For cartype "0" it uses the
                // quoting user's phone, otherwise the listing user's phone, both read from car.
                AlertView alert = new AlertView("提示", "联系我时请说明是优驰平台看到的", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                                if (cartype.equals("0")) {
                                    MakeCall(car.getString("quoteUserConnectPhone"));
                                } else {
                                    MakeCall(car.getString("userConnectPhone"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                alert.show();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // btn3 acts by status. "6" or "9" opens EvaluationActivity with the order id
                    // in the "oderId" extra; "1" or "2" cancels through postCancelOrder; "-2"
                    // dials the service line. Any other status does nothing.
                    String status = car.getString("isOrder");
                    if ("9".equals(status)) {
                        Intent intent = new Intent(self, EvaluationActivity.class);
                        intent.putExtra("oderId", car.getString("orderid"));
                        startActivity(intent);
                    }
                    if ("6".equals(status)) {
                        Intent intent = new Intent(self, EvaluationActivity.class);
                        intent.putExtra("oderId", car.getString("orderid"));
                        startActivity(intent);
                    }

                    if ("1".equals(status)) {
                        try {
                            postCancelOrder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if ("2".equals(status)) {
                        try {
                            postCancelOrder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if ("-2".equals(status)) {

                        MakeCall("4001234567");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The "q" extra is a JSON string of the listing, and its "bid" field is the id that
        // getCarInfo reloads. If parsing or the request setup throws, the trace is printed and the
        // screen stays unfilled.
        try {
            car = new JSONObject(getIntent().getStringExtra("q"));

            getCarInfo(car.getString("bid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from car; getCarInfo calls it after replacing car. Each description text is
     * set only when its key is non-null, so a missing key keeps the layout's default text. In edit
     * mode it also labels the buttons by role and status, restores the saved bid and locks the
     * form. Otherwise it hides the rows that only apply to an existing bid.
     */
    public void showInfo() {
        try {

            isEdit = getIntent().getBooleanExtra("isEdit", false);

            //官方指导价大于50万，保证金2000，否则 1000
            if(car.getDouble("officialPrice")/10000>50){
                earnestMoney = "2000";
            }else{
                earnestMoney = "1000";
            }

            tvearnestMoney.setText(earnestMoney + "元");

            if (!car.isNull("officialPrice")) {
                tvofficialPrice.setText(String.format("¥%s 元", car.getString("officialPrice")));
            }


            if (!car.isNull("outColor") && !car.isNull("innerColor")) {
                tvsel_color.setText(car.getString("outColor") + "/" + car

                        .getString("innerColor"));
            }


            // When present, colorDesc overwrites the outer/inner color pair set just above.
            if(!car.isNull("colorDesc")){
                tvsel_color.setText(car.getString("colorDesc"));
            }

            if(!car.isNull("productionDateDesc")){
                tvexpectationMarket.setText(car.getString("productionDateDesc"));
            }

            if(!car.isNull("sellAddressDesc")){
                tvsellAddress2.setText(car.getString("sellAddressDesc"));
            }

            if(!car.isNull("takeTimeDesc")){
                tvtakeTime.setText(car.getString("takeTimeDesc"));
            }

            if(!car.isNull("needCertificationDesc")){
                tvneedCertification.setText(car.getString("needCertificationDesc"));
            }

            if(!car.isNull("needBillsDesc")){
                tvneedBills.setText(car.getString("needBillsDesc"));
            }

            if(!car.isNull("categoryBillsDesc")){
                tvcategoryBills.setText(car.getString("categoryBillsDesc"));
            }

            if(!car.isNull("sendBillsTimeDesc")){
                tvsendBillsTime.setText(car.getString("sendBillsTimeDesc"));
            }

            if(!car.isNull("remarkDesc")){
                tvremark.setText(car.getString("remarkDesc"));
            }

            // cartype is only set here, so before showInfo runs btn2 uses the default "0".
            cartype = getIntent().getStringExtra("cartype");

            if (isEdit) {
                cball.setClickable(false);


                disableRadioGroup(radioGroup);
                disableRadioGroup(radioGroup2);

                String returnUserId = g_user.getString("userID");
                String quoteUserId = "";
                if (!car.isNull("quoteUserId")) {
                    quoteUserId = car.getString("quoteUserId");
                }

                String searchCarUserId = "";
                if (!car.isNull("searchCarUserId")) {
                    searchCarUserId = car.getString("searchCarUserId");
                }

                // Both values default to empty strings when the keys are null. With an empty
                // isOrder, none of the status branches below match and the buttons keep their
                // layout defaults.
                String isOrder = "", expirationTime = "";
                if (!car.isNull("isOrder")) {
                    isOrder = car.getString("isOrder");
                }
                if (!car.isNull("formatExpiredTime")) {
                    expirationTime = car.getString("formatExpiredTime");
                }

                tvTitle.setText("竞价管理");

                // "已过期" is set before the role and status branches, and any branch that matches
                // isOrder replaces the label afterwards. For example, an expired listing with
                // cartype "0" and isOrder "0" still ends up showing "支付尾款". compareDate gets the
                // current date first.
                if (compareDate(getDate(), expirationTime) == 1) {
                    btn1.setText("已过期");
                }

                String israte = "";
                if (!car.isNull("israte")) {
                    israte = car.getString("israte");
                }
                // Buyer-side labels; the waiting texts name the seller. The labels set on btn1
                // here are exactly what updateProcess maps to a confirm code, so these strings
                // must stay in step with that method.
                if (cartype.equals("0")) {
                    if ("0".equals(isOrder)) {
                        btn1.setText("支付尾款");
                    }
                    // Statuses "1" and "2" wait on the seller, so btn1 and its divider are hidden
                    // and no step can be sent from this side.
                    if ("1".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待卖家确认收款");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                    }
                    if ("2".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待卖家发货");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                    }
                    if ("3".equals(isOrder)) {
                        btn1.setText("确认收货");

                        btn1.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);


                        view_line2.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);
                    }
                    if ("4".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待卖家发票");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);


                        view_line2.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);
                    }
                    if ("5".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("确认收票");

                        btn1.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);


                        view_line2.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);
                    }
                    // In statuses "6" and "9", btn3 becomes the rating button unless israte is
                    // "1". In that case setClickable(false) keeps the "已评价" label from reacting.
                    if ("6".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("交易成功");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.VISIBLE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);

                        if ("1".equals(israte)) {
                            btn3.setText("已评价");
                            btn3.setClickable(false);
                        } else {
                            btn3.setText("评价");
                            view_line2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);
                            btn3.setClickable(true);
                        }
                    }
                    // In the "-1" status btn1 reads "删除订单", but updateProcess has no mapping for
                    // that label, so its request would carry no confirm field.
                    if ("-1".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("删除订单");
                        btn1.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                        view_line2.setVisibility(View.GONE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.GONE);
                        btn3.setText("删除订单");
                    }
                    // In the frozen status btn3 reads "联系客服", and btn3's handler dials the service
                    // line for isOrder "-2".
                    if ("-2".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("交易冻结");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.VISIBLE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);
                        btn3.setText("联系客服");
                    }
                    if ("9".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("交易成功");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.VISIBLE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);
                        if ("1".equals(israte)) {
                            btn3.setText("已评价");
                            btn3.setClickable(false);
                        } else {
                            btn3.setText("评价");
                            view_line2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);
                            btn3.setClickable(true);
                        }
                    }

                } else if (cartype.equals("1")) {
                    if ("0".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等等买家付款");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);

                        btn2.setText("联系买家");
                    }
                    // This enabled "确认收款" label pairs with btn1's status-"1" confirmation message
                    // about checking the offline payment.
                    if ("1".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("确认收款");

                        btn2.setText("联系买家");
                    }
                    if ("2".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("发货");

                        btn2.setText("联系买家");
                    }
                    if ("3".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待收货");

                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);

                        btn2.setText("联系买家");
                    }
                    if ("4".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("发送发票");

                        view_line2.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);

                        btn2.setText("联系买家");
                    }
                    if ("5".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待卖家收票");

                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.GONE);
                        btn3.setVisibility(View.GONE);

                        btn2.setText("联系买家");
                    }
                    if ("6".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("交易成功");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.VISIBLE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.GONE);
                        if ("1".equals(israte)) {
                            btn3.setText("已评价");
                            btn3.setClickable(false);
                        } else {
                            btn3.setText("评价");
                            view_line2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);
                            btn3.setClickable(true);
                        }
                        btn2.setText("联系买家");
                    }
                    if ("-1".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("删除订单");
                        btn1.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                        view_line2.setVisibility(View.GONE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.GONE);
                        btn3.setText("删除订单");
                        btn2.setText("联系买家");
                    }
                    if ("-2".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("交易冻结");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.VISIBLE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);
                        btn3.setText("联系客服");
                        btn2.setText("联系买家");
                    }
                    if ("9".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("交易成功");
                        btn1.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        view_line2.setVisibility(View.VISIBLE);
                        btn2.setVisibility(View.VISIBLE);
                        btn3.setVisibility(View.VISIBLE);
                        if ("1".equals(israte)) {
                            btn3.setText("已评价");
                            btn3.setClickable(false);
                        } else {
                            btn3.setText("评价");
                            view_line2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);
                            btn3.setClickable(true);
                        }
                        btn2.setText("联系买家");
                    }
                }

                // Each saved condition flag is "1" when set. The boxes are checked by the same
                // index order that quote_add uses to send them. productionDate is read with getInt
                // and the others as strings.
                if (!car.isNull("color")) {
                    String sel_color = car.getString("color");
                    if ("1".equals(sel_color)) {
                        cb[0].setChecked(true);
                    }
                }

                if (!car.isNull("productionDate")) {
                    int productionDate = car.getInt("productionDate");
                    if (1 == productionDate) {
                        cb[1].setChecked(true);
                    }
                }

                if (!car.isNull("sellAddress")) {
                    String sel_sellAddress = car.getString("sellAddress");
                    if ("1".equals(sel_sellAddress)) {
                        cb[2].setChecked(true);
                    }
                }

                if (!car.isNull("takeTime")) {
                    String sel_takeTime = car.getString("takeTime");
                    if ("1".equals(sel_takeTime)) {
                        cb[3].setChecked(true);
                    }
                }

                if (!car.isNull("needCertification")) {
                    String sel_needCertification = car.getString("needCertification");
                    if ("1".equals(sel_needCertification)) {
                        cb[4].setChecked(true);
                    }
                }
                if (!car.isNull("needBills")) {
                    String sel_needBills = car.getString("needBills");
                    if ("1".equals(sel_needBills)) {
                        cb[5].setChecked(true);
                    }
                }
                if (!car.isNull("categoryBills")) {
                    String sel_categoryBills = car.getString("categoryBills");
                    if ("1".equals(sel_categoryBills)) {
                        cb[6].setChecked(true);
                    }
                }
                if (!car.isNull("sendBillsTime")) {
                    String sel_sendBillsTime = car.getString("sendBillsTime");
                    if ("1".equals(sel_sendBillsTime)) {
                        cb[7].setChecked(true);
                    }
                }
                if (!car.isNull("remark")) {
                    String sel_remark = car.getString("remark");
                    if ("1".equals(sel_remark)) {
                        cb[8].setChecked(true);
                    }
                }


           // Restores the saved bid: both value strings, both flags and the destination. change()
           // must run after the flags are loaded so the labels match, and the button then shows
           // the value for the restored type.
           favorableMoney = car.getString("favorableMoney");
            favorableDot = car.getString("favorableDot");

                // getInt throws if either flag is missing or not numeric. The catch at the end
                // then skips everything after it, including the title, status and lock steps.
                favorableIsDown = car.getInt("favorableIsDown");
                favorableType = car.getInt("favorableType");

                tvdestination.setText(car.getString("destination"));

                change();

                if (favorableType == 0) {
                    etfavorableMoney.setText(favorableMoney);
                } else {
                    etfavorableMoney.setText(favorableDot);
                }

                tvNO.setText(car.getString("carNumber"));

                // isHave decides whether the brand is left out of the title. officialPrice goes
                // through ToWan into the "¥%s 万" suffix.
                if (isHave(car.getString("carBrand"), car.getString("carSeries"))) {
                    tvCarTitle.setText(car.getString("carSeries") + car.getString("carCategory") + "(" + String.format("¥%s 万", ToWan(car.getString("officialPrice"))) + ")");
                } else {
                    tvCarTitle.setText(car.getString("carBrand") + car.getString("carSeries") + car.getString("carCategory") + "(" + String.format("¥%s 万", ToWan(car.getString("officialPrice"))) + ")");
                }

                int quoteUserNumbers = car.getInt("quoteUserNumbers");
                int salesStatus = car.getInt("salesStatus");

                // Status label: 0 quotes shows pending and more shows bidding. salesStatus 2
                // overrides both because it is checked last; for example, 3 quotes with
                // salesStatus 2 shows "已成交". A negative count leaves the layout text.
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

                // The agreement row only matters for a new bid, so it is hidden once a bid exists.
                nLine2.setVisibility(View.GONE);

                // The condition boxes, destination and price button are locked so the stored bid
                // is display-only. The price listener was never attached in this mode anyway.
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
                // New-bid mode hides five rows whose contents are filled only in the edit branch
                // above.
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

    /**
     * Disables each direct child of the group so its buttons stop taking input. It does not check
     * what kind of view each child is.
     */
    public void disableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Reverses disableRadioGroup the same way, enabling every direct child.
     */
    public void enableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * The four combinations of the two flags pick the labels and the hint. For example,
     * favorableIsDown 0 with favorableType 1 gives "加价", "加价点数" and the "%" hint. Only view text
     * changes; the stored values are untouched.
     */
    public void change() {
        if (favorableIsDown == 0) {
            if (favorableType == 0) {
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价价格");
                etfavorableMoney.setHint("请输入价格（元）");
            } else {
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价点数");
                etfavorableMoney.setHint("请输入点数（%）");
            }
        } else {
            if (favorableType == 0) {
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

    /**
     * Posts the bid with the converted wallet password. mcode is the MD5 of userid, listing id and
     * token joined in a query-style string, so a change to any of them must be mirrored there.
     * Code "1" finishes the screen after 1000 ms, and "2" reopens the password dialog with the
     * server's text. Other codes lead to a top-up prompt, a forced re-login on "401", or the
     * message.
     */
    public void quote_add(final String mpwd) throws Exception {

        // The app's version name goes out with every request on this screen.
        final String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&token=" + g_user.getString("token"));

        mSVProgressHUD.show();

        String url = "https://if.youchi.example:7777/csi/find/postPrice3bympwd.shtml";

        // Each call makes a new client. Every callback below either dismisses the HUD shown above
        // or replaces it with a message, including parse failures and network failures.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.put("userID", g_user.getString("userID"));
        params.put("id", car.getString("id"));
        // Destination is sent as the picker's "province city" text; btn1 has already made sure it
        // is not empty.
        params.put("destination", tvdestination.getText().toString());
        params.put("favorableIsDown", favorableIsDown);
        params.put("favorableType", favorableType);
        params.put("favorableMoney", favorableMoney);
        params.put("favorableDot", favorableDot);

        // Each box becomes a "1" or "0" string, following the index order of cb.
        params.put("color", cb[0].isChecked() ? "1" : "0");
        params.put("productionDate", cb[1].isChecked() ? "1" : "0");
        params.put("sellAddress", cb[2].isChecked() ? "1" : "0");

        params.put("takeTime", cb[3].isChecked() ? "1" : "0");
        params.put("needCertification", cb[4].isChecked() ? "1" : "0");
        params.put("needBills", cb[5].isChecked() ? "1" : "0");
        params.put("categoryBills", cb[6].isChecked() ? "1" : "0");
        params.put("sendBillsTime", cb[7].isChecked() ? "1" : "0");
        params.put("remark", cb[8].isChecked() ? "1" : "0");

        // Both value strings go out whatever favorableType says; the type flag sent above tells
        // the server which one applies.
        params.put("earnestMoney", earnestMoney);
        params.put("mpwd", mpwd);
        params.put("version", version);
        params.add("mcode", md5Code);
        client.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            // The body is decoded with the platform default charset before JSON
                            // parsing. A body that is not JSON lands in the outer catch.
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            // c is the result code as a string, and d is the message shown to the
                            // user.
                            final String c = json.getString("c");
                            if ("1".equals(c)) {

                                final String d = json.get("d").toString();
                                mSVProgressHUD.showSuccessWithStatus(d);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        self.finish();
                                    }
                                }, 1000);
                            } else if ("2".equals(c)) {

                                // For code "2" the HUD is dismissed and inputPWD reopens the
                                // password prompt after 1000 ms with d as its message. The next
                                // complete entry calls quote_add again.
                                final String d = json.get("d").toString();
                                mSVProgressHUD.dismiss();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        inputPWD(d);
                                    }
                                }, 1000);

                            } else {
                                final String d = json.get("d").toString();
                                try {

                                    mSVProgressHUD.dismiss();
                                    //余额不足时引导去充值
                                    if(d.contains("请充值")){
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                AlertView alert = new AlertView("提示", d, "取消", null,
                                                        new String[]{"去充值"}, self,
                                                        AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                                    @Override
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
                                    }else if (c.equals("401")) {
                                        // Forced re-login, the same in the other requests here:
                                        // show the message, open LoginActivity, delete
                                        // "User.Config", clear g_user and pop every activity
                                        // through ActivityManager.
                                        mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                                        Intent intent = new Intent(self, LoginActivity.class);
                                        startActivity(intent);
                                        deleteFile("User.Config");
                                        g_user = null;
                                        ActivityManager.popAll();
                                    } else {
                                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                                    }
                                }catch (Exception e){

                                }


                            }
                        } catch (Exception e) {

                            // A response that cannot be parsed only dismisses the HUD; the screen
                            // stays as it was.
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

    /**
     * Same six-digit entry as in btn1, but titled with the server's message d and using a 500 ms
     * delay before quote_add. It stores the dialog in alert1 so the listener can close it,
     * replacing any earlier dialog kept there.
     */
    public void inputPWD(String d) {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        gpPassword.setPasswordType(PasswordType.NUMBER);
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if (psw.length() == 6) {

                    try {
           // The converted value is computed inside the try, so a failure here skips the dismiss
           // and the retry and only prints the trace.
           final String old_password = Get_MD5_32_low(psw);

                    hideInputMode();
                    alert1.dismiss();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                quote_add(old_password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        alert1 = new AlertView("请输入钱包支付密码", d, "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
            }
        });
        alert1.setMarginBottom(130);

        alert1.addExtView(extView);
        alert1.show();
    }

    /**
     * Posts the listing id and carid with the same mcode scheme as quote_add. Code "1" shows d and
     * finishes after 500 ms, "401" forces a re-login and other codes show d. It takes no wallet
     * password.
     */
    public void postBid() throws Exception {

        final String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&id=" + car.getString("id") + "&token=" + g_user.getString("token"));

        mSVProgressHUD.show();

        String url = "https://if.youchi.example:7777/csi/find/postBid.shtml";

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.put("userID", g_user.getString("userID"));
        params.put("id", car.getString("id"));
        // carid is passed as whatever object car holds under that key, so a missing key throws
        // before the request is sent.
        params.put("carid", car.get("carid"));
        params.put("version", version);
        params.add("mcode", md5Code);
        client.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {

                                final String d = json.get("d").toString();
                                mSVProgressHUD.showSuccessWithStatus(d);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        self.finish();
                                    }
                                }, 500);

                            } else {
                                final String d = json.get("d").toString();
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
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

    /**
     * Moves the order in car's orderid one step forward. The confirm code comes from btn1's label:
     * "支付尾款" 1, "确认收款" 2, "发货" 3, "确认收货" 4, "发送发票" 5, "确认收票" 6. Any other label sends no confirm
     * field. Here mcode uses only userid and token.
     */
    public void updateProcess() throws Exception {

        final String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));

        mSVProgressHUD.show();

        String url = "https://if.youchi.example:7777/csi/order/postOrderConfirm.shtml";

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.put("userID", g_user.getString("userID"));
        params.put("id", car.getString("orderid"));
        // type is always "2" for steps sent from this screen.
        params.put("type", "2");

        // btn1's label stands in for the step, so it depends on showInfo having set it from
        // isOrder and cartype.
        String text = btn1.getText().toString();
        if ("支付尾款".equals(text)) {
            params.put("confirm", "1");
        } else if ("确认收款".equals(text)) {
            params.put("confirm", "2");
        } else if ("发货".equals(text)) {
            params.put("confirm", "3");
        } else if ("确认收货".equals(text)) {
            params.put("confirm", "4");
        } else if ("确认收票".equals(text)) {
            params.put("confirm", "6");
        } else if ("发送发票".equals(text)) {
            params.put("confirm", "5");
        }

        params.put("version", version);
        params.add("mcode", md5Code);
        client.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            // Success finishes the screen after 500 ms. This handler has no 401
                            // branch, so that code only shows d.
                            if ("1".equals(c)) {

                                final String d = json.get("d").toString();
                                mSVProgressHUD.showSuccessWithStatus(d);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        self.finish();
                                    }
                                }, 500);

                            } else {
                                final String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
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

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
    }

    /**
     * Loads the listing by id. On code "1" it parses the "data" string into a new JSONObject,
     * replaces car and calls showInfo. Network failures and bodies that cannot be parsed close the
     * screen. Other codes keep it open with an error or force a re-login. No HUD is shown for this
     * request.
     */
    public void getCarInfo(final String id) throws Exception {

        final String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&id=" + id + "&token=" + g_user.getString("token"));

        String url = "https://if.youchi.example:7777/csi/find/getPriceinfo3.shtml";

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userID", g_user.getString("userID"));
        params.put("version", version);
        params.add("mcode", md5Code);
        client.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                // data arrives as a JSON string inside the response, so it is read
                                // with getString and parsed a second time.
                                JSONObject o = new JSONObject(json.getString("data"));
                                car = o;

                                showInfo();


                            } else {
                                final String d = json.get("d").toString();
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

                            // A parse failure here also covers exceptions thrown from showInfo
                            // outside its own catch, and ends the screen.
                            self.finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        self.finish();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

    /**
     * Dialog handles kept as fields so the password listeners can dismiss their own dialog: alert1
     * for bid password entry, alert2 for the first setup entry, alert3 for the setup confirmation.
     */
    AlertView alert1 = null;
    AlertView alert2, alert;
    AlertView alert3;
    AlertView alert4;


    /**
     * First step of creating a wallet password. At six digits the entry is kept in NewPassword,
     * alert2 closes, and changePwd2 opens after 1000 ms. The raw digits are held until walletPWD
     * converts them.
     */
    public void changePwd() {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        gpPassword.setPasswordType(PasswordType.NUMBER);
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

                if (psw.length() == 6) {
                    NewPassword = psw;
                    alert2.dismiss();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            changePwd2();
                        }
                    }, 1000);

                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        alert2 = new AlertView("您还没设置钱包密码", "请设置钱包密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
            }
        });
        alert2.setMarginBottom(130);

        alert2.addExtView(extView);
        alert2.show();
    }

    /**
     * Confirmation step. A six-digit entry that differs from NewPassword shows an error and stops,
     * so the user has to start again from btn1, where hasPwd is still "0". A match calls walletPWD
     * after 1000 ms.
     */
    public void changePwd2() {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        gpPassword.setPasswordType(PasswordType.NUMBER);
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if (psw.length() == 6) {
                    // The keyboard is hidden and alert3 closed before the comparison, so both the
                    // mismatch and the match path start with no dialog open.
                    hideInputMode();
                    alert3.dismiss();

                    if (!psw.equals(NewPassword)) {
                        mSVProgressHUD.showErrorWithStatus("两次输入的密码不一致，请从新输入");
                    } else {

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    walletPWD();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                    }

                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        alert3 = new AlertView("请再次设置钱包密码", "请再次输入新密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
            }
        });
        alert3.setMarginBottom(130);

        alert3.addExtView(extView);
        alert3.show();
    }

    /**
     * NewPassword holds the raw six digits typed in changePwd, for the confirmation check and for
     * walletPWD and its follow-up quote_add.
     */
    String NewPassword = "", oldPassword = "";

    /**
     * Posts password1 and password2, both converted with Get_MD5_32_low. On code "1" it sets
     * g_user's hasPwd to "1", so the next submission goes straight to the password dialog. Then,
     * after 1000 ms, it calls quote_add with the new password converted the same way, finishing
     * the bid the user started.
     */
    public void walletPWD() throws Exception {

        final String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));

        mSVProgressHUD.show();

        String url = "https://if.youchi.example:7777/csi/personal/PostWalletPasswd.shtml";

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("password1", Get_MD5_32_low(oldPassword));
        params.put("password2", Get_MD5_32_low(NewPassword));
        params.put("userID", g_user.getString("userID"));
        params.put("version", version);
        params.add("mcode", md5Code);
        client.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String text = new String(response);
                            JSONObject json = new JSONObject(text);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                // The HUD is dismissed without a success message, because
                                // quote_add shows its own HUD a second later.
                                mSVProgressHUD.dismiss();
                                final String d = json.getString("d");

                                g_user.put("hasPwd", "1");


                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            quote_add(Get_MD5_32_low(NewPassword));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);


                            } else {
                                final String d = json.get("d").toString();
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
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

    /**
     * Cancels the order in car's orderid; btn3 calls it for statuses "1" and "2" with no
     * confirmation dialog. Code "1" shows d and finishes after 1000 ms. Otherwise "401" forces a
     * re-login and other codes show d.
     */
    public void postCancelOrder() throws Exception {

        final String version = AppUtils.getVersionName(self);
        // As in updateProcess, mcode covers only userid and token, not the order id being
        // cancelled.
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));

        mSVProgressHUD.show();

        String url = "https://if.youchi.example:7777/csi/order/postCancelOrder.shtml";

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.put("userID", g_user.getString("userID"));
        params.put("id", car.getString("orderid"));

        params.put("version", version);
        params.add("mcode", md5Code);
        client.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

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
                                final String d = json.getString("d");
                                mSVProgressHUD.showSuccessWithStatus(d);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);

                            } else {
                                final String d = json.get("d").toString();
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
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

}
