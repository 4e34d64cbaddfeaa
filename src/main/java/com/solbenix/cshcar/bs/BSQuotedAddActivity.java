/*
 * Places a price quote against a car request and, when started with isEdit, follows that quote
 * through its order stages. onCreate binds the views and calls Init. Init wires every click
 * handler and loads the record: from the "car" extra, or in edit mode from the "q" extra followed
 * by a getCarInfo request whose reply replaces car and is drawn by showInfo. showInfo sets btn1's
 * label and enabled state from isOrder and from whether the user is the quoting or the searching
 * party; btn1 then dispatches on isOrder, and updateProcess turns the same label into a confirm
 * code. A new quote passes local validation and a wallet password prompt, or a setup chain through
 * changePwd, changePwd2 and walletPWD, before quote_add posts it using the shared fields car,
 * favorableIsDown, favorableType, favorableMoney, favorableDot, earnestMoney and cb.
 */
package com.solbenix.cshcar.bs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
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
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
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
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.wallet.WalletInActivity;


import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BSQuotedAddActivity extends BaseActivity {
    SVProgressHUD mSVProgressHUD;
    /**
     * Rows n2, n4, n5, n71 and n81 are hidden when placing a new quote, and nLine2 is hidden in
     * edit mode; the other rows stay as the layout defines them.
     */
    RelativeLayout nav1, n1, nTitle, n2, n3, n4, n5,nLine1,nLine2,n21,n31,n41,n51, n6, n7, n8, n10, n111, n11, n12, n13, n14, n15,
            n16, n17, n18, n19,n61,n71,n81,nBottom;
    /**
     * btn1 is the single action button, and its label also tells updateProcess which order step to
     * send; btn2 and btn3 are only made visible by EditMode.
     */
    Button btnRight,btnpool,etfavorableMoney,btnEdit,btn1,btn2,btn3;
    TextView btnleft, tvTitle, tt, tv_1, tvNO, tvhas, tvcount, tvCarTitle,
            tvsalesStatus, tvexpirationTime,tv_21,tvdestination,tvfavorableIsDown,tvfavorableType,tv_61,tvofficialPrice,tv_71, tvquotePrice,tv_81,tvquoteNumber, tvsel_color, tvsellAddress, tvexpectationMarket, tvsellAddress2, tvtakeTime, tvownExtraction,
            tvremoteLogistics, tvneedCertification, tvneedBills, tvcategoryBills, tvsendBillsTime, tvremark,tvearnestMoney;
    CheckBox cb0,cb1,cb2,cb3,cb4,cb5,cb6,cb7,cb8,cball,cbPool;
    /**
     * Nine option boxes, indexes 0 to 8. quote_add sends index i under a fixed key: 0 color, 1
     * productionDate, 2 sellAddress, 3 takeTime, 4 needCertification, 5 needBills, 6
     * categoryBills, 7 sendBillsTime, 8 remark. showInfo restores the same keys to the same
     * indexes, so both lists must change together. cball sets all nine at once.
     */
    CheckBox[] cb=new CheckBox[9];
    RadioGroup radioGroup,radioGroup2;
    RadioButton rb_fa1, rb_fa2, rb_fy1, rb_fy2;

    Activity self;
    /**
     * Record that drives the screen. It stays null until Init parses an intent extra, and in edit
     * mode getCarInfo replaces it with the server's data object. Most handlers call getString on
     * it without a guard, so a missing key throws inside their try blocks.
     */
    JSONObject car = null;

    /**
     * 0 when rb_fa1 (markup) is checked and 1 when rb_fa2 (discount) is checked. It starts at 1 to
     * match the rb_fa2 selection made in onCreate. btn1's validation caps only the discount case.
     */
    int favorableIsDown=1;  //加价 优惠
    final String IS_SELECT="588bcc";
    final String NO_SELECT="999999";
    /**
     * 0 means an amount in yuan, kept in favorableMoney; 1 means percentage points, kept in
     * favorableDot. The value picks which of the two the input dialog edits and which one btn1
     * validates.
     */
    int favorableType=0;    //价格 %左右
    /**
     * quote_add posts both values whatever favorableType is, so after switching type the value
     * typed for the other type is still sent.
     */
    String favorableMoney="";
    String favorableDot="";

	/**
	 * Deposit sent with the quote, as a string of yuan. showInfo overwrites it with 2000 or 1000
	 * based on officialPrice, and btnEdit only accepts values of 2000 or more.
	 */
	String earnestMoney="2000";
	boolean isEdit=false;
	/**
	 * Current wallet-password dialog. The btn1 prompt and inputPWD both assign it, and their
	 * password listeners dismiss whichever dialog it holds when the sixth digit arrives.
	 */
	AlertView alert1=null;

	/**
	 * True when the logged-in user's ID equals the record's quoteUserId. btn2 then dials
	 * userConnectPhone and btn3 opens searchCarUserId; otherwise they use quoteUserConnectPhone
	 * and quoteUserId.
	 */
	boolean isBuyer=false;//是买家

	String payOffline="0";

	AlertView alert2=null;
	AlertView alert=null;
	AlertView alert3=null;
	AlertView alert4=null;
	/**
	 * First six-digit entry from changePwd. changePwd2 compares the second entry with it, and
	 * walletPWD posts it.
	 */
	String NewPassword="";
	String oldPassword="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsquoted_add);
        SysApplication.getInstance().addActivity(this); // 加入Active管理器
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout)findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        
        n1 = (RelativeLayout)findViewById(R.id.n1);
        nTitle = (RelativeLayout)findViewById(R.id.nTitle);
        tt = (TextView) findViewById(R.id.tt);
        n2 = (RelativeLayout)findViewById(R.id.n2);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tvNO = (TextView) findViewById(R.id.tvNO);
        n3 = (RelativeLayout)findViewById(R.id.n3);
        tvhas = (TextView) findViewById(R.id.tvhas);
        tvcount = (TextView) findViewById(R.id.tvcount);
        n4 = (RelativeLayout)findViewById(R.id.n4);
        tvCarTitle = (TextView) findViewById(R.id.tvCarTitle);
        n5 = (RelativeLayout)findViewById(R.id.n5);
        tvsalesStatus = (TextView) findViewById(R.id.tvsalesStatus);
        tvexpirationTime = (TextView) findViewById(R.id.tvexpirationTime);
        n21 = (RelativeLayout)findViewById(R.id.n21);
        tv_21 = (TextView) findViewById(R.id.tv_21);
        tvdestination = (TextView) findViewById(R.id.tvdestination);
        n31 = (RelativeLayout)findViewById(R.id.n31);
        n41 = (RelativeLayout)findViewById(R.id.n41);
        tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);
        n51 = (RelativeLayout)findViewById(R.id.n51);
        tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);
        etfavorableMoney = (Button) findViewById(R.id.etfavorableMoney);
        n61 = (RelativeLayout)findViewById(R.id.n61);
        tv_61 = (TextView) findViewById(R.id.tv_61);
        tvofficialPrice = (TextView) findViewById(R.id.tvofficialPrice);
        n71 = (RelativeLayout)findViewById(R.id.n71);
        tv_71 = (TextView) findViewById(R.id.tv_71);
        tvquotePrice = (TextView) findViewById(R.id.tvquotePrice);
        n81 = (RelativeLayout)findViewById(R.id.n81);
        tv_81 = (TextView) findViewById(R.id.tv_81);
        tvquoteNumber = (TextView) findViewById(R.id.tvquoteNumber);
        nLine2 = (RelativeLayout)findViewById(R.id.nLine2);
        cbPool=(CheckBox)findViewById(R.id.cbPool);
        btnpool=(Button)findViewById(R.id.btnpool);
        tvearnestMoney = (TextView) findViewById(R.id.tvearnestMoney);
        btnEdit=(Button)findViewById(R.id.btnEdit);
        nLine1=(RelativeLayout)findViewById(R.id.nLine1);
        cball = (CheckBox) findViewById(R.id.cball);
        n6 = (RelativeLayout)findViewById(R.id.n6);
        n7 = (RelativeLayout)findViewById(R.id.n7);
        tvsel_color = (TextView) findViewById(R.id.tvsel_color);
        // cb[0] to cb[8] are filled from the layout here, and every later use in this class goes
        // through the array rather than the separate fields.
        cb[0] = (CheckBox) findViewById(R.id.cb0);
        n8 = (RelativeLayout)findViewById(R.id.n8);
        tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
        cb[1] = (CheckBox) findViewById(R.id.cb1);
        n10 = (RelativeLayout)findViewById(R.id.n10);
        tvexpectationMarket = (TextView) findViewById(R.id.tvexpectationMarket);
        cb[2] = (CheckBox) findViewById(R.id.cb2);
        n111 = (RelativeLayout)findViewById(R.id.n111);
        tvsellAddress2 = (TextView) findViewById(R.id.tvsellAddress2);
        cb[3] = (CheckBox) findViewById(R.id.cb3);
        n11 = (RelativeLayout)findViewById(R.id.n11);
        tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
        cb[4] = (CheckBox) findViewById(R.id.cb4);
        n12 = (RelativeLayout)findViewById(R.id.n12);
        tvownExtraction = (TextView) findViewById(R.id.tvownExtraction);
        n13 = (RelativeLayout)findViewById(R.id.n13);
        tvremoteLogistics = (TextView) findViewById(R.id.tvremoteLogistics);
        n14 = (RelativeLayout)findViewById(R.id.n14);
        n15 = (RelativeLayout)findViewById(R.id.n15);
        tvneedCertification = (TextView) findViewById(R.id.tvneedCertification);
        cb[5] = (CheckBox) findViewById(R.id.cb5);
        n16 = (RelativeLayout)findViewById(R.id.n16);
        tvneedBills = (TextView) findViewById(R.id.tvneedBills);
        cb[6] = (CheckBox) findViewById(R.id.cb6);
        n17 = (RelativeLayout)findViewById(R.id.n17);
        tvcategoryBills = (TextView) findViewById(R.id.tvcategoryBills);
        cb[7] = (CheckBox) findViewById(R.id.cb7);
        n18 = (RelativeLayout)findViewById(R.id.n18);
        tvsendBillsTime = (TextView) findViewById(R.id.tvsendBillsTime);
        cb[8] = (CheckBox) findViewById(R.id.cb8);
        n19 = (RelativeLayout)findViewById(R.id.n19);
        tvremark = (TextView) findViewById(R.id.tvremark);
        nBottom=(RelativeLayout)findViewById(R.id.nBottom);
        btn1=(Button)findViewById(R.id.btn1);
        btn2=(Button)findViewById(R.id.btn2);
        btn3=(Button)findViewById(R.id.btn3);
        radioGroup=(RadioGroup)findViewById(R.id.rb_title);
        rb_fa1=(RadioButton)findViewById(R.id.rb_fa1);
        rb_fa2=(RadioButton)findViewById(R.id.rb_fa2);
        // The initial selection mirrors the defaults favorableIsDown=1 (rb_fa2) and
        // favorableType=0 (rb_fy1). setSelected drives only the views' selected state; the
        // RadioGroup keeps track of the checked one.
        rb_fa1.setSelected(false);
        rb_fa2.setSelected(true);

        radioGroup2=(RadioGroup)findViewById(R.id.rb_title2);
        rb_fy1=(RadioButton)findViewById(R.id.rb_fy1);
        rb_fy2=(RadioButton)findViewById(R.id.rb_fy2);
        rb_fy1.setSelected(true);
        rb_fy2.setSelected(false);
        // Init must run after every findViewById above, because it sets listeners and layout
        // params on these fields and may call showInfo straight away.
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
	 * Lays btn1, btn2 and btn3 side by side, each a third of the screen width, and makes btn2 and
	 * btn3 visible. On a 1080-pixel-wide display each button is 360 wide, btn2 starts at 360 and
	 * btn3 at 720. showInfo calls it once per matching state, and repeated calls give the same
	 * layout.
	 */
	public void EditMode()
	{
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);

		int width = outSize.x / 3;
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btn1
				.getLayoutParams();
		p1.width = width;
		btn1.setLayoutParams(p1);

		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btn2
				.getLayoutParams();
		p2.width = width;
		p2.leftMargin=width * 1;
		btn2.setLayoutParams(p2);
		btn2.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) btn3
				.getLayoutParams();
		p3.width = width;
		p3.leftMargin=width * 2;
		btn3.setLayoutParams(p3);
		btn3.setVisibility(View.VISIBLE);
	}

    /**
     * Sets the new-quote layout (btn1 full width, btn2 and btn3 gone), registers every listener,
     * then loads the record. For a new quote car comes from the "car" extra and showInfo runs at
     * once. In edit mode the "q" extra only supplies the id for getCarInfo, so car holds that
     * extra's object until the reply arrives.
     */
    public void Init() {
        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        int width = outSize.x / 3;
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btn1
                .getLayoutParams();
        // btn1 spans the whole width here; EditMode narrows it to a third once showInfo finds the
        // screen is in edit mode.
        p1.width = outSize.x;
        btn1.setLayoutParams(p1);
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btn2
                .getLayoutParams();
        p2.width = width;
        btn2.setLayoutParams(p2);
        btn2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) btn3
                .getLayoutParams();
        p3.width = width;
        btn3.setLayoutParams(p3);
        btn3.setVisibility(View.GONE);
  
 
        Intent intent=getIntent();
        // isEdit decides most of what follows: whether the amount button gets a listener, which
        // extra is parsed, and which branch showInfo takes.
        isEdit = intent.getBooleanExtra("isEdit", false);
        // Back only closes this activity; nothing that was entered is kept.
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }});


        // Opens the agreement page in WebActivity, passing its title and address in the TITLE and
        // URL extras.
        btnpool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, WebActivity.class);
                intent.putExtra("TITLE", "惠驰竞价协议");
                intent.putExtra("URL", "http://agreement.dealer-market.example/agreement/ruledescription_agreement.html");
                startActivity(intent);
            }});

        // Area picker for the car's location. It uses AreaManager's province and city lists when
        // they are non-empty and the AreaDataUnit lists otherwise. In both cases the text is
        // province and city joined by one space, and an empty tvdestination blocks submission in
        // btn1.
        tvdestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.listIsNullOrEmpty(AreaManager.getProvince())) {
                    OptionsPickerView pvOptions = new OptionsPickerView(self);
                    pvOptions.setPicker(AreaManager.getProvince(),
                            AreaManager.getCity(), true);
                    pvOptions.setTitle("选择车源所在地");
                    pvOptions.setCyclic(false, false, false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // option2 indexes the city list of the province at options1, so the
                            // second level is read through get(options1).
                            String area = new StringBuilder()
                                    .append(AreaManager.getProvince().get(options1))
                                    .append(" ").append(AreaManager.getCity().get(options1).get(option2))
                                    .toString();
                            tvdestination.setText(area);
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
                            // the picker shows the built-in area lists here, so read the selection from them
                            String area = new StringBuilder()
                                    .append(AreaDataUnit.options1Items.get(options1))
                                    .append(" ").append(AreaDataUnit.options2Items.get(options1).get(option2))
                                    .toString();
                            tvdestination.setText(area);

                        }
                    });
                    pvOptions.show();
                }
            }
        });

        // Each change sets the flag and calls change() so the labels and hint follow at once; the
        // amount already entered is not cleared.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_fa1:
                    	rb_fa1.setSelected(true);
                        rb_fa2.setSelected(false);
                        favorableIsDown=0;
                        change();
                        break;
                    case R.id.rb_fa2:
                    	rb_fa1.setSelected(false);
                        rb_fa2.setSelected(true);
                        favorableIsDown=1;
                        change();
                        break;
                }
            }
        });

        // Switching between amount (0) and points (1) changes which stored value the amount dialog
        // edits and which check btn1 applies.
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_fy1:
                    	rb_fy1.setSelected(true);
                        rb_fy2.setSelected(false);
                        favorableType=0;
                        change();
                        break;
                    case R.id.rb_fy2:
                    	rb_fy1.setSelected(false);
                        rb_fy2.setSelected(true);
                        favorableType=1;
                        change();
                        break;
                }
            }
        });

        // The amount button gets a click listener only for a new quote; in edit mode showInfo also
        // disables it.
        if(!isEdit) {
            etfavorableMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is prefilled with the stored value for the current type. Amounts
                    // accept digits only, while points also accept a decimal.
                    ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                    final EditText etText = (EditText) extView.findViewById(R.id.etText);
                    String title = "请输入价格（元）";
                    if (favorableType == 0) {
                        etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etText.setText(favorableMoney);
                    } else {
                        title = "请输入点数（%）";
                        etText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        etText.setText(favorableDot);
                    }

                    AlertView alert = new AlertView("提示", title, "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position 0 is the first entry of the others array, 提交 (submit). The
                            // text is stored only then, and the keyboard is closed for either
                            // button.
                            if (position == 0) {
                                // The button shows the raw text with no unit, and the text goes
                                // into favorableMoney or favorableDot according to favorableType
                                // at the moment of submission.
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

        // Edits the deposit. Empty input or a value under 2000 is rejected with a message and
        // earnestMoney keeps its old value. For example 1500 is refused, while 3000 is stored and
        // shown as 3000元.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                etText.setText(earnestMoney);
                AlertView alert = new AlertView("提示", "请输入订金", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // The keyboard is closed before the input is checked, whichever button was
                        // pressed.
                        closekb(etText);
                        if (position == 0) {
                            String input = etText.getText().toString();
                            if("".equals(input) || Double.valueOf(input)<2000) {
                                mSVProgressHUD.showErrorWithStatus("保证金不得低于2000元");
                            }else{
                                earnestMoney = etText.getText().toString();
                                tvearnestMoney.setText(earnestMoney+"元");
                            }
                        }

                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();


            }
        });


        // Copies cball's new checked state to all nine option boxes; changing a single box
        // afterwards does not update cball.
        cball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < cb.length; i++) {
                    cb[i].setChecked(cball.isChecked());
                }
            }
        });


        // In edit mode this dispatches on the record's isOrder and, after a confirmation dialog,
        // calls postBid or updateProcess. For a new quote it validates the form and then asks for
        // the wallet password. updateProcess reads btn1's label to pick the confirm code, so the
        // label set in showInfo and the dialog chosen here must describe the same step.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(isEdit) {
            		try {
                		// getString throws when isOrder is missing; the catch at the end then
                		// swallows the exception and no dialog opens.
                		String isOrder = car.getString("isOrder");
                			
                		// -1 is the bidding stage. The searching side sees 确认中标 (confirm winner)
                		// and goes to postBid; any other label in this stage leads to
                		// updateProcess.
                		if("-1".equals(isOrder)) { //带确定
	                			if(btn1.getText().toString().equals("确认中标")) {
	                				
		                			// postBid runs only for the dialog's 确定 (OK) button at
		                			// position 0; an exception it throws is only printed.
		                			AlertView alert =  new AlertView("提示", "确认此车中标吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
		            					@Override
		            					public void onItemClick(Object o, int position) {
		            						if(position == 0 ) {
		            							try {
		            								postBid();
												} catch (Exception e) {
													e.printStackTrace();
												}
		            						}
		            					};
		            				});
		            				alert.show();
	                			}else 
	                			{
		                			AlertView alert =  new AlertView("提示", "确认取消竞价吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
		            					@Override
		            					public void onItemClick(Object o, int position) {
		            						if(position == 0 ) {
			            						try {
			            							updateProcess();
												} catch (Exception e) {
													e.printStackTrace();
												}
		            						}
		            					};
		            				});
		            				alert.show();
	            				}
                			}
                			// 0 is the payment choice. The action sheet has one 线下支付 (offline
                			// payment) entry, at position 0, which calls updateProcess with btn1's
                			// current label, 付尾款, sending confirm 1.
                			if("0".equals(isOrder)) {//选择支付
                				AlertView alert =  new AlertView("支付方式", null, "取消", null, new String[]{"线下支付"}, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                					@Override
                					public void onItemClick(Object o, int position) {
                						if(position == 0 ) {
        	                				try {
        	                					 updateProcess();
        												} catch (Exception e) {
        													e.printStackTrace();
        												}
                						}
                						if(position == 1 ) {
                							new Handler().postDelayed(new Runnable(){
                								public void run()
                								{
	                								AlertView alert =  new AlertView("提示", "确定线下支付吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	                	            					@Override
	                	            					public void onItemClick(Object o, int position) {
	                	            						if(position == 0 ) {
	                		                					try {
	                		                						payOffline="1";
	                		                						updateProcess();
	                												} catch (Exception e) {
	                													e.printStackTrace();
	                												}
	                	            						}
	                	            					};
	                	            				});
	                								alert.show();
                								}
                								},  500);
                						}
                											
                					};
                				});
                				alert.show();
                			}
                			
                			// 1: the quoting side confirms receipt of the offline payment; the
                			// label 确认收款 sends confirm 2.
                			if("1".equals(isOrder)) {
                				AlertView alert =  new AlertView("提示", "这是【线下支付】支付的订单，是否确认收款！\n确定要收款吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	            					@Override
	            					public void onItemClick(Object o, int position) {
	            						if(position == 0 ) {
	            						try {
	            							updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
	            						}
	            					};
	            				});
	            				alert.show();
                			}
                			// 2: shipping step; the label 发货 maps to confirm 3 in updateProcess.
                			if("2".equals(isOrder)) {
                				String title="这是【线下支付】支付的订单，请确认收到款项再发货！\n确定要发货吗？";
                				AlertView alert =  new AlertView("提示", title, "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	            					@Override
	            					public void onItemClick(Object o, int position) {
	            						if(position == 0 ) {
	            						try {
	            							updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
	            						}
	            					};
	            				});
	            				alert.show();
                			}
                			// 3: the searching side confirms the car arrived; 确认收货 maps to confirm
                			// 4.
                			if("3".equals(isOrder)) {
                				AlertView alert =  new AlertView("提示", "确认收货吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	            					@Override
	            					public void onItemClick(Object o, int position) {
	            						if(position == 0 ) {
	            						try {
	            							updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
	            						}
	            					};
	            				});
	            				alert.show();
                			}
                			// 4: the quoting side sends the invoice; 发送发票 maps to confirm 5.
                			if("4".equals(isOrder)) {
                				AlertView alert =  new AlertView("提示", "确定发送发票吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	            					@Override
	            					public void onItemClick(Object o, int position) {
	            						if(position == 0 ) {
	            						try {
	            							updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
	            						}
	            					};
	            				});
	            				alert.show();
                			}
                			// 5: the searching side confirms the invoice arrived; 确认收票 maps to
                			// confirm 6.
                			if("5".equals(isOrder)) {
                				AlertView alert =  new AlertView("提示", "确定收票吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	            					@Override
	            					public void onItemClick(Object o, int position) {
	            						if(position == 0 ) {
	            						try {
	            							updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
	            						}
	            					};
	            				});
	            				alert.show();
                			}

                			
                			//取消和结束
                			if("-2".equals(isOrder)) {
                				// -2: showInfo labels this state 交易冻结 (frozen), which
                				// updateProcess maps to confirm -2.
                				AlertView alert =  new AlertView("提示", "确定冻结订单吗？", "取消", null, new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
	            					@Override
	            					public void onItemClick(Object o, int position) {
	            						if(position == 0 ) {
	            						try {
	            							updateProcess();
										} catch (Exception e) {
											e.printStackTrace();
										}
	            						}
	            					};
	            				});
	            				alert.show();
                			}
                		
                		}catch(JSONException e) {
                			e.printStackTrace();
                		}
            	}else
            	{
	            	try {
						// When Utils.isFastDoubleClick() returns true the tap is ignored;
						// validation and the password prompt run only for other taps.
						if (Utils.isFastDoubleClick()) {
						} else {

							// Checks run in this order and stop at the first failure: location
							// chosen, agreement box ticked, then the amount or points for the
							// current favorableType.
							if ("".equals(tvdestination.getText().toString())) {
								mSVProgressHUD.showErrorWithStatus("请先选择车源所在地");
								return;
							}
							if (cbPool.isChecked()==false) {
								mSVProgressHUD.showErrorWithStatus("请先同意惠驰协议");
								return;
							}

							if (favorableType==0) {       //价格
								if ("".equals(favorableMoney)) {
									mSVProgressHUD.showErrorWithStatus("请先填写金额");
									return;
								}

								// Only a discount (favorableIsDown 1) is capped, at half the guide
								// price. For example, favorableMoney 200000 against officialPrice
								// 300000 gives 0.67 and is refused, while 120000 gives 0.4 and
								// passes. A markup has no limit here.
								if(favorableIsDown==1){

									Double m1 = Double.valueOf(favorableMoney);
									Double m2 = Double.valueOf(car.getString("officialPrice"));

									if(m1/m2>0.5){
										mSVProgressHUD.showErrorWithStatus("优惠金额不能超过指导价的50％");
										return ;
									}
								}
							}else{
								if ("".equals(favorableDot)) {
									mSVProgressHUD.showErrorWithStatus("请先填写点数");
									return;
								}
								// Points are capped at 50 only for a discount; for example 60 is
								// refused and 8.5 passes.
								if(favorableIsDown==1 && Double.valueOf(favorableDot)>50){
									mSVProgressHUD.showErrorWithStatus("优惠点数不能超过50％");
									return ;
								}

							}


							// When hasPwd is "0", the password setup chain runs after 500 ms and
							// ends in walletPWD, which submits the quote itself. Any other value
							// goes straight to the six-digit prompt.
							final String passWord = g_user.getString("hasPwd");
							if ("0".equals(passWord)) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										changePwd();
									}
								}, 500);
							} else {
								// Every password prompt in this class inflates this same six-digit
								// layout and restricts it to numbers.
								ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
								final GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
								gpPassword.setPasswordType(PasswordType.NUMBER);
								gpPassword.setOnPasswordChangedListener(new com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener() {
									@Override
									public void onTextChanged(String psw) {
										// Acts as soon as the sixth digit arrives instead of
										// waiting for onInputFinish. The keyboard is hidden, the
										// digits pass through Get_MD5_32_low, alert1 is closed and
										// quote_add runs a second later.
										if (psw.length() == 6) {
											hideInputMode();
											final String old_password = Get_MD5_32_low(psw);
											alert1.dismiss();
											new Handler().postDelayed(new Runnable() {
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

								// Assigned before show so the listener above can dismiss it; the
								// dialog offers only the 取消 (cancel) button.
								alert1 = new AlertView("请输入钱包支付密码", "请输入密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener() {
									@Override
									public void onItemClick(Object o, int position) {
									}
								});
								alert1.setMarginBottom(130);
								alert1.addExtView(extView);
								alert1.show();

							}
						}

					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
            }
        });
        
        // After a notice dialog, dials the other party: userConnectPhone when isBuyer, else
        // quoteUserConnectPhone.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				AlertView alert = new AlertView("提示", "联系我时请说明是惠驰平台看到的", "取消", null,
						new String[] { "确定" }, self, AlertView.Style.Alert,  new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							try {
								if(isBuyer){
									// If the phone key is missing, the JSONException is printed
									// and no call is made.
									MakeCall(car.getString("userConnectPhone"));
								}else{
									MakeCall(car.getString("quoteUserConnectPhone"));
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


				// Opens the other party's profile only when both checkAuthorize and
				// checkAuthStatus pass. SID is searchCarUserId when isBuyer, else quoteUserId; a
				// JSONException leaves SID unset but the activity still starts.
				if (checkAuthorize(self)) {

					if (checkAuthStatus(self)) {
						Intent intent = new Intent(self, ShowUserInfoActivityNew.class);
						try {
							if(isBuyer){
								intent.putExtra("SID", car.getString("searchCarUserId"));
							}else {
								intent.putExtra("SID", car.getString("quoteUserId"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				}
            }
        });
        
        // For a new quote the "car" extra is parsed and drawn at once. In edit mode the "q" extra
        // only yields the id to fetch, taking bid and falling back to id when bid is absent or
        // null; xid is sent empty.
        if (!isEdit) {
	        try {
				
				car =new JSONObject(intent.getStringExtra("car"));
				showInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else {

        	try {
				car =new JSONObject(intent.getStringExtra("q"));
	        	if(car.isNull("bid")) {
	        		getCarInfo(car.getString("id"), "");
	        	}else {
	        		getCarInfo(car.getString("bid"), "");
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
   
    }

    /**
     * Fills the screen from car. Fields shared by both modes come first. Edit mode then locks the
     * inputs and sets btn1 from isOrder and the user's role, while a new quote hides the rows that
     * only an existing quote fills. Init calls it, and getCarInfo calls it again each time data
     * arrives.
     */
    public void showInfo(){
        try {
        	Intent intent=getIntent();
			// Read again from the intent so the method behaves the same whether Init or getCarInfo
			// calls it.
			isEdit = intent.getBooleanExtra("isEdit", false);

        	if(car==null) {
        		car =new JSONObject(intent.getStringExtra("car"));
        	}

			// Deposit default from the guide price in units of ten thousand yuan. officialPrice
			// 600000 gives 60, which is above 50, so 2000; 300000 gives 30, so 1000. getDouble
			// throws for a missing key, which skips the rest of the method.
			double tt=Double.valueOf(car.getDouble("officialPrice"))/10000;
			if(tt>50) {
				earnestMoney = "2000";
			}else{
				earnestMoney = "1000";
			}
			// 元 is added only for display; earnestMoney itself stays a bare number for quote_add.
			tvearnestMoney.setText(earnestMoney+"元");
            // 指导价
            if (!car.isNull("officialPrice")) {
                tvofficialPrice.setText(String.format("¥%s 元", car.getString("officialPrice")));
            }
            //选择车辆颜色
            if (!car.isNull("outColor")&&!car.isNull("innerColor")) {
                tvsel_color.setText(car.getString("outColor")+"/"+car.getString("innerColor"));
            }

            // colorDesc, when present, replaces the outColor/innerColor text set just above.
            if(!car.isNull("colorDesc"))
            {
                tvsel_color.setText(car.getString("colorDesc"));
            }

            if (!car.isNull("productionDateDesc")) {
                tvexpectationMarket.setText(car.getString("productionDateDesc"));
            }
            if (!car.isNull("sellAddressDesc")) {
                tvsellAddress2.setText(car.getString("sellAddressDesc"));
            }
            if (!car.isNull("takeTimeDesc")) {
                tvtakeTime.setText(car.getString("takeTimeDesc"));
            }
            if (!car.isNull("ownExtraction")) {
                tvownExtraction.setText(car.getString("ownExtraction"));
            }
            if (!car.isNull("remoteLogistics")) {
                // remoteLogistics "1" shows 是 (yes); any other value shows 否 (no).
                tvremoteLogistics.setText("1".equals(car.getString("remoteLogistics")) ? "是" : "否");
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
			
			
			// 编辑模式 查询模式
            if(isEdit) {
				// Edit mode makes the form read-only; the stored options are restored into the
				// boxes further down.
				cball.setClickable(false);
				disableRadioGroup(radioGroup);
				disableRadioGroup(radioGroup2);
				
				if(car==null) {
					car =new JSONObject(intent.getStringExtra("q"));
				}
				
				// The logged-in ID is compared with quoteUserId and searchCarUserId. A record
				// matching neither keeps btn1's earlier label and state.
				String userID = g_user.getString("userID");
				
				String quoteUserId="";
				if (!car.isNull("quoteUserId")) {
					quoteUserId = car.getString("quoteUserId");
				}
				String searchCarUserId="";
				if (!car.isNull("searchCarUserId")) {
					searchCarUserId = car.getString("searchCarUserId");
				}
				
				
				
				// Missing keys become empty strings, which none of the equality checks below
				// match.
				String isOrder="";
				if (!car.isNull("isOrder")) {
					isOrder = car.getString("isOrder");
				}
				
				String formatExpiredTime="";
				if (!car.isNull("formatExpiredTime")) {
					formatExpiredTime = car.getString("formatExpiredTime");
				}
				
				tvTitle.setText("竞价管理");
				
				// When compareDate returns 1 for today against formatExpiredTime, btn1 is shown
				// disabled as 已过期 (expired). The role blocks below can still relabel it, except
				// the searching side's -1 case, which tests the same condition.
				if(compareDate(getDate(), formatExpiredTime)==1) {
					btn1.setEnabled(false);
					btn1.setText("已过期");
					btn1.setBackgroundColor(Hex2RGB("333333"));
				}
				
				// isBuyer is set here and read by btn2 and btn3. Both branches call EditMode, so
				// the three-button layout appears in edit mode even when the user matches neither
				// party.
				if(quoteUserId.equals(userID)) {
					isBuyer=true;
					btn2.setText("联系买家");
					btn3.setText("买家信息");
					EditMode();
				}else{
					EditMode();
					btn2.setText("联系卖家");
					btn3.setText("卖家信息");
				}
                // Quoting side. btn1 is enabled in states 1 (confirm payment), 2 (ship), 4 (send
                // invoice) and -2. The other states show a disabled status label.
                if(userID.equals(quoteUserId)) {
                    if("-2".equals(isOrder)) {
					btn1.setEnabled(false);
					btn1.setText("已结束");
					btn1.setBackgroundColor(Hex2RGB("ff9c00"));
					EditMode();
                    }
					if("-1".equals(isOrder)) {
						btn1.setEnabled(false);
						btn1.setText("已竞价");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
					if("0".equals(isOrder)) {//选择支付
						btn1.setEnabled(false);
						btn1.setText("已中标");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
					if("1".equals(isOrder)) {
						btn1.setEnabled(true);
						btn1.setText("确认收款");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
					if("2".equals(isOrder)) {
						btn1.setEnabled(true);
						btn1.setText("发货");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                    if("3".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("已发货");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
					if("4".equals(isOrder)) {
						btn1.setEnabled(true);
						btn1.setText("发送发票");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                    if("5".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待卖家收票");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
					if("6".equals(isOrder)) {
						btn1.setEnabled(false);
						btn1.setText("已成交");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                    // This runs after the -2 check at the top of the block, so a -2 record ends
                    // enabled and labelled 交易冻结 (frozen), the label updateProcess maps to confirm
                    // -2.
                    if("-2".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("交易冻结");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
					if("9".equals(isOrder)) {
						btn1.setEnabled(false);
						btn1.setText("已成交");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                }


				
                // Searching side. btn1 is enabled in states -1 before expiry (confirm winner), 0
                // (pay the balance), 3 (confirm delivery), 5 (confirm invoice) and -2.
                if(userID.equals(searchCarUserId)) {    //买

					if("-2".equals(isOrder)) {//交易冻结
						btn1.setEnabled(false);
						btn1.setText("已结束");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
					if("-1".equals(isOrder) && compareDate(getDate(), formatExpiredTime)!=1) {//竞价
						btn1.setEnabled(true);
						btn1.setText("确认中标");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
					if("0".equals(isOrder)) {//选择支付
						btn1.setEnabled(true);//可以点
						btn1.setText("付尾款");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                    if("1".equals(isOrder)) {//点了支付后 不可再点
                        btn1.setEnabled(false);
                        btn1.setText("已付款");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
					if("2".equals(isOrder)) {
						btn1.setEnabled(false);
						btn1.setText("等待卖家发货");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                    if("3".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("确认收货");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
                    if("4".equals(isOrder)) {
                        btn1.setEnabled(false);
                        btn1.setText("等待卖家发票");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
					if("5".equals(isOrder)) {
						btn1.setEnabled(true);
						btn1.setText("确认收票");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
					if("6".equals(isOrder)) {
						btn1.setEnabled(false);
						btn1.setText("已成交");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                    // As on the quoting side, this later -2 check overrides the 已结束 label set at
                    // the top of the block.
                    if("-2".equals(isOrder)) {
                        btn1.setEnabled(true);
                        btn1.setText("交易冻结");
                        btn1.setBackgroundColor(Hex2RGB("ff9c00"));
                        EditMode();
                    }
					if("9".equals(isOrder)) {
						btn1.setEnabled(false);
						btn1.setText("已成交");
						btn1.setBackgroundColor(Hex2RGB("ff9c00"));
						EditMode();
					}
                }
				
				// Each option key equal to "1" ticks the matching box; productionDate is read as
				// an int and the rest as strings. Boxes are never unticked here.
				if (!car.isNull("color")) {
					String sel_color = car.getString("color");
					if ("1".equals(sel_color)) {
						cb[0].setChecked(true);
					}
				}
				if (!car.isNull("productionDate")) {
					int productionDate = car.getInt("productionDate");
					if (productionDate==1) {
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
				
				
				// These getString and getInt calls have no isNull guard, so a record lacking any
				// of them throws and the remaining fields stay unfilled.
				favorableMoney=car.getString("favorableMoney");
				favorableDot=car.getString("favorableDot");
                favorableIsDown=car.getInt("favorableIsDown");
                favorableType=car.getInt("favorableType");

				//目的地
				tvdestination.setText(car.getString("destination"));
				// change() runs after both flags are loaded so the labels match the stored quote;
				// the amount button then shows the value for the stored type.
				change();
				if(favorableType==0) {
					etfavorableMoney.setText(favorableMoney);
				}else{
					etfavorableMoney.setText(favorableDot);
				}
				
				// carNumber and the fields below are set only in edit mode, and a new quote hides
				// the rows that hold them.
				tvNO.setText(car.getString("carNumber"));
				
				// isHave decides whether carBrand is left out of the title. Either way the title
				// ends with ToWan's result for officialPrice, formatted as ¥%s 万 in parentheses.
				if (isHave(car.getString("carBrand"), car.getString("carSeries"))) {
					tvCarTitle.setText(car.getString("carSeries")
							+ car.getString("carCategory")+"("
							+ String.format("¥%s 万",
									ToWan(car.getString("officialPrice")))
							+ ")");
				} else {
					tvCarTitle.setText(car.getString("carBrand") +
					car.getString("carSeries")
					+ car.getString("carCategory")+"("
					+ String.format("¥%s 万",
					ToWan(car.getString("officialPrice"))) + ")");
				}
				// Status label: 0 quotes gives 待竞价 (awaiting bids) and more gives 竞价中 (bidding).
				// salesStatus 2 is checked last, so its 已成交 (sold) overrides either.
				int quoteUserNumbers=car.getInt("quoteUserNumbers");
				int salesStatus=car.getInt("salesStatus");
				if (quoteUserNumbers==0) {
					tvsalesStatus.setText("待竞价");
					tvsalesStatus.setTextColor(Hex2RGB("ef5a52"));
				}
				if (quoteUserNumbers>0) {
					tvsalesStatus.setText("竞价中");
					tvsalesStatus.setTextColor(Hex2RGB("4ace5a"));
				}
				if (salesStatus==2) {
					tvsalesStatus.setText("已成交");
					tvsalesStatus.setTextColor(Hex2RGB("7bc6f7"));
				}
				
				// expirationTime is shown as it is after the 过期： prefix; only formatExpiredTime
				// takes part in the expiry check.
				tvexpirationTime.setText("过期："+car.getString("expirationTime"));

                tvquotePrice.setText(String.format("¥%s 元", car.getString("quotePrice")));
                tvquoteNumber.setText(car.getString("quoteNumber"));
				
				// Hides the agreement row and disables cball, the nine boxes and the location
				// picker so the stored quote cannot be changed.
				nLine2.setVisibility(View.GONE);
				cball.setEnabled(false);
				for (int i = 0; i < cb.length; i++) {
					cb[i].setEnabled(false);
				}
				tvdestination.setEnabled(false);

				radioGroup.setFocusable(false);
				radioGroup2.setFocusable(false);
				enableRadioGroup(radioGroup);
				enableRadioGroup(radioGroup2);

				// The amount button keeps showing the stored value but is disabled, and in edit
				// mode it never received a click listener.
				etfavorableMoney.setEnabled(false);
			}else{			//竞价
				// New quote: hides rows n2, n4, n5, n71 and n81, since the car number, title,
				// sales status, quotePrice and quoteNumber texts are only filled in edit mode.
				n2.setVisibility(View.GONE);
				n4.setVisibility(View.GONE);
				n5.setVisibility(View.GONE);
				n71.setVisibility(View.GONE);
				n81.setVisibility(View.GONE);
			}
           

        }catch(JSONException e) {
        	
        	// A JSONException stops the method where it occurred, so the fields after the failing
        	// key keep their previous text.
        	e.printStackTrace();
		}
    }

	/**
	 * Disables each direct child of the group, so its radio buttons stop taking taps;
	 * enableRadioGroup reverses this child by child.
	 */
	public void disableRadioGroup(RadioGroup testRadioGroup) {
		for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
			testRadioGroup.getChildAt(i).setEnabled(false);
		}
	}
	public void enableRadioGroup(RadioGroup testRadioGroup) {
		for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
			testRadioGroup.getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * Sets the mode label, field label and amount hint from the two flags. favorableIsDown picks
	 * 加价 (markup) or 优惠 (discount), and favorableType picks 价格 with a yuan hint or 点数 with a
	 * percent hint. The stored amounts are not touched.
	 */
	public void change(){
        if(favorableIsDown==0) {
            if (favorableType == 0) {
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价价格");
                etfavorableMoney.setHint("请输入价格（元）");
            } else {
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价点数");
                etfavorableMoney.setHint("请输入点数（%）");

            }
        }else{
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


	//自主报价竞价
	public void quote_add (final String mpwd) throws Exception
	{
		// Posts the new quote: location, both flags, both stored amounts, the nine options as
		// "1"/"0", the deposit, mpwd and the app version. mcode comes from MD5.getMD5 over userid,
		// the record id and the token, in that order. Callers pass Get_MD5_32_low of the six
		// digits as mpwd.
		String version= AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")  + "&id=" + car.getString("id")+"&token="+g_user.getString("token"));
		mSVProgressHUD.show();
		// Arguments false, 80, 443 turn off the NoHttpResponseException workaround and keep the
		// default HTTP and HTTPS ports; every request in this class builds its client the same
		// way.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("id"));
		params.put("destination", tvdestination.getText().toString());
		// Both flags are sent as ints. favorableMoney and favorableDot are both sent as strings,
		// so the value for the other type goes along too, possibly empty.
		params.put("favorableIsDown", favorableIsDown);
		params.put("favorableType", favorableType);
		params.put("favorableMoney", favorableMoney);
		params.put("favorableDot", favorableDot);

		// Each option box sends "1" when checked and "0" otherwise, with keys in the index order
		// listed at the cb field.
		params.put("color", cb[0].isChecked()?"1":"0");
		params.put("productionDate", cb[1].isChecked()?"1":"0");
		params.put("sellAddress", cb[2].isChecked()?"1":"0");
		params.put("takeTime", cb[3].isChecked()?"1":"0");
		params.put("needCertification", cb[4].isChecked()?"1":"0");
		params.put("needBills", cb[5].isChecked()?"1":"0");
		params.put("categoryBills", cb[6].isChecked()?"1":"0");
		params.put("sendBillsTime", cb[7].isChecked()?"1":"0");
		params.put("remark", cb[8].isChecked()?"1":"0");
            
		params.put("earnestMoney", earnestMoney);
		params.put("mpwd", mpwd);//钱包密码
		params.put("version", version);
		params.add("mcode",md5Code);
        
         
        
		client.post("https://if.dealer-market.example:7777/csi/find/postPrice3bympwd.shtml", params, new AsyncHttpResponseHandler(){
         
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
                try {
                    // The body is decoded with the platform default charset and must be a JSON
                    // object with at least c; otherwise the catch just hides the HUD.
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    final String c = json.getString("c");
                    // Reply codes: "1" succeeds and closes the screen; "2" reopens the password
                    // prompt through inputPWD with d as its message. Anything else is an error: a
                    // d containing 请充值 (please top up) offers the wallet top-up screen, and c
                    // "401" logs the user out.
                    if ("1".equals(c)) {
                    	final String d = json.get("d").toString();
                    	mSVProgressHUD.showSuccessWithStatus(d);
						// The success text stays visible for a second before the activity
						// finishes.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								self.finish();
							}
						}, 1000);
                    } else {
						if("2".equals(c)){
							final String d = json.get("d").toString();
							// The HUD is dismissed a second before inputPWD opens its dialog.
							mSVProgressHUD.dismiss();
							new Handler().postDelayed(new Runnable() {
								public void run() {
									inputPWD(d);
								}
							}, 1000);
						}else{
							final String d = json.get("d").toString();
							try {
									mSVProgressHUD.dismiss();
									// The top-up text is tested before the 401 code, so a 401
									// reply whose message contains 请充值 still shows the top-up
									// dialog.
									if(d.contains("请充值")) {
										new Handler().postDelayed(new Runnable() {
											public void run() {
												AlertView alert = new AlertView("提示", d, "取消", null,
														new String[] { "去充值" }, self, AlertView.Style.Alert,  new OnItemClickListener() {
													@Override
													public void onItemClick(Object o, int position) {
														if (position == 0) {
															// The 去充值 (top up) button opens WalletInActivity;
															// this screen stays open behind it.
															Intent intent = new Intent(self, WalletInActivity.class);
															startActivity(intent);
														}
													}
												});
												alert.show();

											}
										}, 300);
									} else if(c.equals("401")) {
										// 401 handling, repeated in several requests here: show
										// the message, open LoginActivity, delete the stored
										// User.Config file, clear g_user and call
										// ActivityManager.popAll().
										mSVProgressHUD.showErrorWithStatus(d+",请重新登录！", SVProgressHUDMaskType.Clear);
					    				Intent intent = new Intent(self, LoginActivity.class);
					    				startActivity(intent);
										deleteFile("User.Config");
										g_user = null;
					    				ActivityManager.popAll();
									} else {
										mSVProgressHUD.showErrorWithStatus(d, SVProgressHUDMaskType.Clear);
									}
								}catch (Exception exm) {}
	
						}
                    }
                } catch (Exception e){
                	// Any parse error or missing key hides the HUD without a message.
                	mSVProgressHUD.dismiss();
                }
                
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// A network failure only hides the HUD and leaves the form as it was, so btn1 can
				// be tapped again.
				mSVProgressHUD.dismiss();
			}
			
			@Override
			public void onRetry(int retryNo)
			{
			}
                
        });
        
	}

	/**
	 * Shows a new six-digit prompt with the server's message d as its text. Once six digits are
	 * typed it resends quote_add with the new value after 500 ms. It replaces alert1, so the
	 * listener dismisses this dialog.
	 */
	public void inputPWD(String d) {
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
		final GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {
					try {
						final String old_password = Get_MD5_32_low(psw);
						hideInputMode();
						alert1.dismiss();
						new Handler().postDelayed(new Runnable() {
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

	//买家中标
	public void postBid () throws Exception
	{
		// Marks the quote as the winner, sending the logged-in user, the record id and its carid,
		// with mcode built the same way as in quote_add. On c "1" the HUD shows d and the screen
		// closes after 500 ms.
		String version= AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID")  + "&id=" + car.getString("id")+"&token="+g_user.getString("token"));
		mSVProgressHUD.show();

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		
		
		params.put("userID", g_user.getString("userID"));
		params.put("id", car.getString("id"));
		// car.get sends carid as whatever JSON type it holds; a missing carid throws before the
		// request is built.
		params.put("carid", car.get("carid"));
		params.put("version", version);
		params.add("mcode",md5Code);
        
		client.post("https://if.dealer-market.example:7777/csi/find/postBid.shtml", params, new AsyncHttpResponseHandler(){
         
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
                try {
                	
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    final String c = json.getString("c");
                    
                    // Other codes show d, and 401 also logs the user out as in quote_add.
                    if ("1".equals(c)) {
                    	final String d = json.get("d").toString();
                    	mSVProgressHUD.showSuccessWithStatus(d);
                    	new Handler().postDelayed(new Runnable(){
                    		public void run() {
                    			self.finish();
                    		}
                    	}, 500);
                    	
                    } else {
                    	final String d = json.get("d").toString();
                    	if(c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d+",请重新登录！", SVProgressHUDMaskType.Clear);
			    				Intent intent = new Intent(self, LoginActivity.class);
			    				startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
			    				ActivityManager.popAll();
		    			}else {

                    		mSVProgressHUD.showErrorWithStatus(d, SVProgressHUDMaskType.Clear);
                    	}
                    }
                } catch (Exception e){
                	// Parse errors only hide the HUD.
                	mSVProgressHUD.dismiss();
                }
                
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				mSVProgressHUD.dismiss();
			}
			
			@Override
			public void onRetry(int retryNo)
			{
			}
                
        });
        
	}
	
	//流程改变
	public void updateProcess() throws Exception {
		// Advances an order one step. The order is identified by the record's orderid, type is
		// always "2", and confirm comes from btn1's current label: 付尾款 1, 确认收款 2, 发货 3, 确认收货 4,
		// 发送发票 5, 确认收票 6, 交易取消 -1, 交易冻结 -2. Any other label sends no confirm.
		String version= AppUtils.getVersionName(self);
		// Unlike the quote and bid requests, mcode here covers only userid and token, not the id
		// being posted.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") +"&token="+g_user.getString("token"));
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("userID", g_user.getString("userID"));

		//orderid
		params.put("id", car.getString("orderid"));
		
		params.put("type", "2");

		// The label is read once while building the request, so relabelling btn1 afterwards does
		// not affect this call.
		final String text = btn1.getText().toString();
        if("付尾款".equals(text)) {
			params.put("confirm", "1");
		}
        if("确认收款".equals(text)) {
			params.put("confirm", "2");
		}
        if("发货".equals(text)) {
			params.put("confirm", "3");
		}
        if("确认收货".equals(text)) {
			params.put("confirm", "4");
		}
        if("确认收票".equals(text)) {
			params.put("confirm", "6");
		}
        if("发送发票".equals(text)) {
			params.put("confirm", "5");
		}

        if("交易取消".equals(text)) {
			params.put("confirm", "-1");
		}

        if("交易冻结".equals(text)) {
			params.put("confirm", "-2");
		}

		params.put("version", version);
		params.add("mcode",md5Code);
        
		client.post("https://if.dealer-market.example:7777/csi/order/postOrderConfirm.shtml", params, new AsyncHttpResponseHandler(){
         
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
                try {
                	
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    final String c = json.getString("c");
                    
                    // Success closes the screen after 500 ms. Errors only show d; this request has
                    // no 401 branch.
                    if ("1".equals(c)) {
                    	final String d = json.get("d").toString();
                    	mSVProgressHUD.showSuccessWithStatus(d);
                    	new Handler().postDelayed(new Runnable(){
                    		public void run() {
                    			self.finish();
                    		}
                    	}, 500);
                    	
                    } else {
                    	final String d = json.get("d").toString();
                    	mSVProgressHUD.showErrorWithStatus(d, SVProgressHUDMaskType.Clear);
                    }
                } catch (Exception e){
                	mSVProgressHUD.dismiss();
                }
                
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				mSVProgressHUD.dismiss();
			}
			
			@Override
			public void onRetry(int retryNo)
			{
			}
                
        });
	}
	
	/**
	 * Fetches the full record for id. On c "1" it parses the reply's data, stores it in car and
	 * calls showInfo. A 401 reply shows the message and logs out, other codes only show d, and a
	 * parse error or network failure closes the screen.
	 */
	public void getCarInfo(String id, String xid) throws Exception
	{
		String version= AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&id=" + id + "&token="+g_user.getString("token"));
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// xid is sent even when empty, as it is from Init.
		params.put("id", id);
		params.put("xid", xid);
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode",md5Code);
     
		client.post("https://if.dealer-market.example:7777/csi/find/getPriceinfo3.shtml", params, new AsyncHttpResponseHandler() {
      
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    final String c = json.getString("c");
                    
                    if ("1".equals(c)) {
                    	// data is read as a string and parsed again into an object before it
                    	// replaces car.
                    	JSONObject data = new JSONObject(json.getString("data"));
						car=data;
						showInfo();
                    } else {
                    	
                    	final String d = json.get("d").toString();
                    	if(c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d+",请重新登录！", SVProgressHUDMaskType.Clear);
			    				Intent intent = new Intent(self, LoginActivity.class);
			    				startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
			    				ActivityManager.popAll();
		    			}else{

                    		mSVProgressHUD.showErrorWithStatus(d, SVProgressHUDMaskType.Clear);
                    	}
                    }
                } catch (Exception e){
                	// A reply that cannot be parsed, or an exception from showInfo other than the
                	// JSONException it catches, closes the screen.
                	self.finish();
                }
                
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)	{
				// A network failure also closes the screen; edit mode has no retry path.
				self.finish();
			}

			@Override
			public void onRetry(int retryNo)
			{
			}
                
        });
        
	}

	//提示修改密码
	public void changePwd(){
		// First step of wallet password setup: once six digits are typed they are stored in
		// NewPassword, alert2 is closed and changePwd2 opens a second later.
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
		final GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {
					// Only the raw digits are kept here; Get_MD5_32_low is applied later, in
					// walletPWD and again before quote_add.
					NewPassword=psw;
					alert2.dismiss();
					new Handler().postDelayed(new Runnable(){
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

		// alert2 is assigned before show so the listener above can dismiss it; only the cancel
		// button is offered.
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
	 * Second entry of the new password. It must equal NewPassword, and on a match walletPWD runs a
	 * second later.
	 */
	public void changePwd2(){
		ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
		final GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
		gpPassword.setPasswordType(PasswordType.NUMBER);
		gpPassword.setOnPasswordChangedListener(new com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
				if (psw.length() == 6) {
					hideInputMode();
					alert3.dismiss();
					// The dialog is already closed, so a mismatch ends the chain after the error
					// and setup restarts from the next btn1 tap.
					if(!psw.equals(NewPassword)) {
						mSVProgressHUD.showErrorWithStatus("两次输入的密码不一致，请从新输入");
					}else{
						new Handler().postDelayed(new Runnable() {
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
	 * Posts password1 and password2, each passed through Get_MD5_32_low, with mcode over userid
	 * and token. On c "1" it sets hasPwd to "1" in g_user and, a second later, submits the pending
	 * quote with the new password.
	 */
	public void walletPWD() throws Exception
	{
		String version= AppUtils.getVersionName(self);
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") +"&token="+g_user.getString("token"));
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
        
		// password1 comes from oldPassword and password2 from NewPassword.
		params.put("password1", Get_MD5_32_low(oldPassword));
		params.put("password2", Get_MD5_32_low(NewPassword));
		params.put("userID", g_user.getString("userID"));
		params.put("version", version);
		params.add("mcode",md5Code);
 
		client.post("https://if.dealer-market.example:7777/csi/personal/PostWalletPasswd.shtml", params, new AsyncHttpResponseHandler(){
         
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    final String c = json.getString("c");
                    if ("1".equals(c)) {
                    	mSVProgressHUD.dismiss();
                    	json.getString("d");
                    	// Changing the in-memory g_user makes the next btn1 tap skip the setup
                    	// dialogs and go to the normal prompt.
                    	g_user.put("hasPwd", "1");

                    	new Handler().postDelayed(new Runnable(){
                    		public void run() {
                    			try {
									// The quote password is derived from NewPassword, the same
									// digits just registered, so the user does not type them a
									// third time.
									quote_add(Get_MD5_32_low(NewPassword));
								} catch (Exception e) {
									e.printStackTrace();
								}
                    		}
                    	}, 1000);
                    } else {
                    	final String d = json.get("d").toString();
                    	if(c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d+",请重新登录！", SVProgressHUDMaskType.Clear);
			    				Intent intent = new Intent(self, LoginActivity.class);
			    				startActivity(intent);
							deleteFile("User.Config");
							g_user = null;
			    				ActivityManager.popAll();
		    			} else {

                    		mSVProgressHUD.showErrorWithStatus(d, SVProgressHUDMaskType.Clear);
                    	}
                    }
                } catch (Exception e){
                	mSVProgressHUD.dismiss();
                }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// A network failure only hides the HUD; the new password is not stored and hasPwd
				// stays unchanged.
				mSVProgressHUD.dismiss();
			}
			
			@Override
			public void onRetry(int retryNo)
			{
			}
		});
    
	}
    
}
