/*
 * Lets a user edit an existing car sales listing: the car JSON from the launching Intent supplies
 * an id, getCarInfo fetches the full record, and showInfo fills the form from it on the UI thread.
 * Each row opens an AlertView or picker dialog that writes the confirmed text back into its
 * TextView. The markup or discount choice lives in favorableIsDown, favorableType, favorableMoney
 * and favorableDot, and change() and the amount dialog turn it into a bare price preview. The
 * right nav button checks these values against Car_officialQuote, which only showInfo fills in
 * this class, and then CsCarEdit posts the form.
 */
package com.solbenix.cshcar.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.ImagePagerActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.adpter.MyGridAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.MyGridView;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity's state is the view fields bound in onCreate plus the pricing fields below, which
 * the listeners set in Init and which showInfo overwrites from the server record.
 */
public class CsDetailEditActivity extends BaseActivity {

    Activity self;
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;

    RelativeLayout carBrandRow;
    RelativeLayout carModelRow;
    RelativeLayout carSeriesRow;
    TextView tvcarSeries;
    TextView tv_guidance;
    RelativeLayout colorRow;
    TextView tvselColor;

    RelativeLayout configRow;
    TextView tvConfig;
    RelativeLayout procedureRow;
    TextView tvProcedures;

    RelativeLayout favorableRow;
    RelativeLayout favorableStatusRow;
    TextView tvfavorableIsDown;
    RelativeLayout favorableTypeRow;
    TextView tvfavorableType;

    Button etfavorableMoney;
    RelativeLayout favorableMoneyRow;

    RelativeLayout saleStatusRow;
    TextView tvStatus;
    RelativeLayout takeTimeRow;
    TextView tvtakeTime;
    RelativeLayout expTimeRow;
    TextView tvexpTime;
    RelativeLayout carCountRow;
    TextView tvcarCount;

    RelativeLayout carCityRow;
    TextView tv_car_city;
    RelativeLayout sellAddressRow;
    TextView tvsellAddress;

    ToggleButton tvhaveAccessories;
    RelativeLayout accessoriesMoneyRow;
    TextView tvaccessoriesMoney;
    RelativeLayout accessoriesDescriptionRow;
    TextView tvaccessoriesDescrption;
    RelativeLayout remarkRow;
    TextView tvremark;

    MyGridView gvGoodsImg;
    RelativeLayout goodsImageRow;
    /**
     * The adapter is built over mDatas, so anything showInfo appends to that list appears in the
     * grid after a notifyDataSetChanged.
     */
    private MyGridAdapter mAdapter; // 自定义适配器
    private List<ImgMixItem> mDatas = new ArrayList<ImgMixItem>();

    RelativeLayout barePriceRow;
    TextView tv_bare_the_prices;
    RadioGroup radioGroup;
    RadioButton rb_fa1;
    RadioButton rb_fa2;

    RadioGroup radioGroup2;
    RadioButton rb_fy1;
    RadioButton rb_fy2;

    /**
     * 0 means markup and 1 means discount, per the parameter comments in CsCarEdit. The default of
     * 1 matches rb_fa2 being marked selected in onCreate.
     */
    int favorableIsDown = 1;
    /**
     * 0 means an amount in yuan and 1 means points in percent. The default of 0 matches rb_fy1
     * being marked selected in onCreate.
     */
    int favorableType = 0;
    /**
     * Raw strings as typed or loaded, with favorableMoney for amounts and favorableDot for points.
     * change() empties whichever one does not match favorableType, and both are posted by
     * CsCarEdit.
     */
    String favorableMoney = "";
    String favorableDot = "";
    /**
     * Holds the last text confirmed in the amount dialog, or the loaded favorableMoney. The submit
     * check on points runs only while this is non-empty.
     */
    String oldmoney = "";

    final String IS_SELECT = "588bcc";
    final String NO_SELECT = "999999";
    String imgPath[] = new String[9];
    File CUT_imgPath[] = new File[9];
    Uri[] imageUri = new Uri[9];
    int btnIndex = 1;
    SVProgressHUD mSVProgressHUD;

    String[] Status = new String[]{"现货", "期货"};
    String[] expTime = new String[]{"1天", "3天", "7天", "30天"};

    /**
     * Starts as the JSON passed in the Intent and is replaced by the server's data object in
     * getCarInfo. CsCarEdit reads its "id" field for carid.
     */
    JSONObject car;
    String c_userID = "";
    /**
     * Raw accessories amount that gets posted. It is kept apart from tvaccessoriesMoney because
     * showInfo shows that text reformatted through ToWan with a 万 suffix.
     */
    String jiaMoney = "";
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread, where showInfo may touch views.
     */
    Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs_detail_edit);
        // Registers this screen with SysApplication's activity list.
        SysApplication.getInstance().addActivity(this);
        self = this;

        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        carBrandRow = (RelativeLayout) findViewById(R.id.n1);
        carModelRow = (RelativeLayout) findViewById(R.id.n2);
        carSeriesRow = (RelativeLayout) findViewById(R.id.n3);
        tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
        tv_guidance = (TextView) findViewById(R.id.tv_guidance);

        colorRow = (RelativeLayout) findViewById(R.id.n4);
        tvselColor = (TextView) findViewById(R.id.tvselColor);
        configRow = (RelativeLayout) findViewById(R.id.n5);
        tvConfig = (TextView) findViewById(R.id.tvConfig);
        procedureRow = (RelativeLayout) findViewById(R.id.n6);
        tvProcedures = (TextView) findViewById(R.id.tvProcedures);

        favorableRow = (RelativeLayout) findViewById(R.id.n7);
        favorableStatusRow = (RelativeLayout) findViewById(R.id.n8);
        tvfavorableIsDown = (TextView) findViewById(R.id.tvfavorableIsDown);
        favorableTypeRow = (RelativeLayout) findViewById(R.id.n9);
        tvfavorableType = (TextView) findViewById(R.id.tvfavorableType);
        etfavorableMoney = (Button) findViewById(R.id.etfavorableMoney);
        favorableMoneyRow = (RelativeLayout) findViewById(R.id.n10);

        saleStatusRow = (RelativeLayout) findViewById(R.id.n11);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        takeTimeRow = (RelativeLayout) findViewById(R.id.n12);
        tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
        expTimeRow = (RelativeLayout) findViewById(R.id.n13);
        tvexpTime = (TextView) findViewById(R.id.tvexpTimes);
        carCountRow = (RelativeLayout) findViewById(R.id.n14);
        tvcarCount = (TextView) findViewById(R.id.tvcarCounts);

        carCityRow = (RelativeLayout) findViewById(R.id.n15);
        tv_car_city = (TextView) findViewById(R.id.tv_car_city);
        tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);
        sellAddressRow = (RelativeLayout) findViewById(R.id.n16);

        tvhaveAccessories = (ToggleButton) findViewById(R.id.tvhaveAccessories);
        accessoriesMoneyRow = (RelativeLayout) findViewById(R.id.n17);
        tvaccessoriesMoney = (TextView) findViewById(R.id.tvaccessoriesMoney);
        accessoriesDescriptionRow = (RelativeLayout) findViewById(R.id.n18);
        tvaccessoriesDescrption = (TextView) findViewById(R.id.tvaccessoriesDescrption);
        remarkRow = (RelativeLayout) findViewById(R.id.n19);
        tvremark = (TextView) findViewById(R.id.tvremark);

        goodsImageRow = (RelativeLayout) findViewById(R.id.n20);
        gvGoodsImg = (MyGridView) findViewById(R.id.gvGoodsImg);

        barePriceRow = (RelativeLayout) findViewById(R.id.n21);
        tv_bare_the_prices = (TextView) findViewById(R.id.tv_bare_the_prices);
        radioGroup = (RadioGroup) findViewById(R.id.rb_title);
        rb_fa1 = (RadioButton) findViewById(R.id.rb_fa1);
        rb_fa2 = (RadioButton) findViewById(R.id.rb_fa2);
        // setSelected only changes the drawn state and does not check the button. For that reason
        // onCheckedChanged does not fire here, and the pricing fields keep their defaults.
        rb_fa1.setSelected(false);
        rb_fa2.setSelected(true);

        radioGroup2 = (RadioGroup) findViewById(R.id.rb_title2);
        rb_fy1 = (RadioButton) findViewById(R.id.rb_fy1);
        rb_fy2 = (RadioButton) findViewById(R.id.rb_fy2);
        rb_fy1.setSelected(true);
        rb_fy2.setSelected(false);

        mAdapter = new MyGridAdapter(self, mDatas);
        gvGoodsImg.setAdapter(mAdapter);
        // Keeps the image grid from taking focus away from the form rows.
        gvGoodsImg.setFocusable(false);

        // Runs last because every listener it attaches, and the fetch it starts, use the view
        // fields bound above.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Car_officialQuote is not a member declared in this class, so it is reset here rather
        // than left holding this car's price after the screen closes.
        Car_officialQuote="";
    }

    /**
     * Wires every row's listener, sets which pricing rows show for Car_inputCar, then parses the
     * Intent's car JSON and starts the fetch. The listeners are live before the data arrives.
     */
    public void Init() {
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Both checks must pass before any validation runs. If either returns false,
                    // the click does nothing further here. Any exception thrown inside, such as
                    // from parsing, ends the click with no message.
                    if (checkAuthorize(self)) {
                        if (checkAuthStatus(self)) {
                            // An empty sale area is filled with 全国 before the checks, so the
                            // posted sellAddress is never empty.
                            if ("".equals(tvsellAddress.getText().toString())) {
                                tvsellAddress.setText("全国");
                            }
                            // With Car_inputCar "1", ShowInputCar has hidden the pricing rows, so
                            // only configuration and procedures are required and the discount
                            // limits are skipped.
                            if ("1".equals(Car_inputCar)) {
                                if ("".equals(tvConfig.getText().toString())) {
                                    mSVProgressHUD.showInfoWithStatus("请填写车辆配置");
                                    return;
                                }
                                if ("".equals(tvProcedures.getText().toString())) {
                                    mSVProgressHUD.showInfoWithStatus("请先填写相关手续");
                                    return;
                                }
                            } else {
                                // Only a discount amount is capped. For example, favorableMoney
                                // "60000" against Car_officialQuote "100000" gives 0.6, which is
                                // over 0.5 and is rejected, while "40000" gives 0.4 and passes. A
                                // markup amount has no limit.
                                if (favorableType == 0) {
                                    if (favorableIsDown == 1 && !favorableMoney.equals("")) {
                                        double m1 = Double.valueOf(favorableMoney);
                                        double m2 = Double.valueOf(Car_officialQuote);
                                        double m3 = (m1 / m2);
                                        if (m3 > 0.5) {
                                            mSVProgressHUD.showErrorWithStatus("优惠金额不能超过指导价的50％");
                                            return;
                                        }
                                    }

                                } else {
                                    // Points are checked only once oldmoney holds something. Then
                                    // a points value is required, and discount points above 50 are
                                    // refused, so "55" fails and "50" passes. Markup points are
                                    // not capped.
                                    if (!oldmoney.equals("")) {
                                        if ("".equals(favorableDot)) {
                                            mSVProgressHUD.showErrorWithStatus("请先填写点数");
                                            return;
                                        }
                                        if (favorableIsDown == 1 && Double.valueOf(favorableDot) > 50) {
                                            mSVProgressHUD.showErrorWithStatus("优惠点数不能超过50％");
                                            return;
                                        }
                                    }
                                }
                            }
                            // This final gate applies on both branches: with no quote the user is
                            // asked for a selling price and nothing is posted.
                            if ("".equals(Car_officialQuote)) {
                                mSVProgressHUD.showErrorWithStatus("请输入卖价");
                            } else {
                                CsCarEdit();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // Each case records markup (0) or discount (1), mirrors it in the buttons' selected state,
        // and calls change() to relabel the rows and redraw the preview.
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

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_fy1:
                        rb_fy1.setSelected(true);
                        rb_fy2.setSelected(false);
                        favorableType = 0;
                        change();
                        // Cleared after change() so the value of the previous kind is not left
                        // under the new label. change() has already emptied the matching field.
                        etfavorableMoney.setText("");
                        break;
                    case R.id.rb_fy2:
                        rb_fy1.setSelected(false);
                        rb_fy2.setSelected(true);
                        favorableType = 1;
                        change();
                        etfavorableMoney.setText("");
                        break;

                    default:
                        break;
                }
            }
        });
        etfavorableMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same alertext_form layout serves both kinds. Amounts take whole numbers and
                // are prefilled from favorableMoney, while points also accept decimals and are
                // prefilled from favorableDot.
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
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the single 提交 button. Cancel yields another position and
                        // leaves every value as it was, but the keyboard is still closed below.
                        if (position == 0) {
                            etfavorableMoney.setText(etText.getText());
                            // Recorded for either kind, which is what lets the points check in the
                            // submit handler run.
                            oldmoney = etText.getText().toString();
                            if (favorableType == 0) {
                                favorableMoney = etText.getText().toString();
                                if (!Car_officialQuote.equals("")) {
                                    // Both values go through Integer.parseInt here, so they must
                                    // be whole numbers. For a markup, a quote of 200000 and an
                                    // amount of 5000 give 205000, which is passed to ToWan and
                                    // shown with 万元.
                                    int off_quote = Integer.parseInt(Car_officialQuote);
                                    if (!favorableMoney.equals("")) {
                                        int fa_money = Integer.parseInt(favorableMoney);
                                        if (favorableIsDown == 0 && favorableType == 0) {
                                            String officialQuote = ToWan(String.valueOf(off_quote + fa_money));
                                            tv_bare_the_prices.setText(officialQuote + "（万元）");
                                        }
                                        if (favorableIsDown == 1 && favorableType == 0) {
                                            // For a discount amount, a quote of 200000 and an
                                            // amount of 5000 give 195000 before ToWan.
                                            String officialQuote = ToWan(String.valueOf(off_quote - fa_money));
                                            tv_bare_the_prices.setText(officialQuote + "（万元）");
                                        }
                                    } else {
                                        String officialQuote = ToWan(Car_officialQuote);
                                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                                    }
                                } else {
                                    tv_bare_the_prices.setText("0.0" + "（万元）");
                                }
                            } else {
                                favorableDot = etText.getText().toString();
                                if (!Car_officialQuote.equals("")) {
                                    double off_quote = Double.valueOf(Car_officialQuote);
                                    if (!favorableDot.equals("")) {
                                        if (favorableIsDown == 0 && favorableType == 1) {
                                            // The markup factor is built as dot plus 100, so "5"
                                            // gives 105.0. The string "105.0%" is cut back to
                                            // "105.0", divided by 100 to give 1.05, and multiplied
                                            // by the quote, so 200000 becomes 210000.0.
                                            double numb = Double.parseDouble(favorableDot) + 100;
                                            String bai = String.valueOf(numb) + "%";
                                            String substr_numb = bai.substring(0, bai.indexOf("%"));
                                            double result = Double.valueOf(substr_numb) / 100;
                                            double result2 = off_quote * result;
                                            String officialQuote = ToWan(String.valueOf(result2));
                                            tv_bare_the_prices.setText(officialQuote + "（万元）");
                                        }
                                        if (favorableIsDown == 1 && favorableType == 1) {
                                            // For a discount in points, "3" gives 97, so a quote
                                            // of 200000 becomes 200000 × 97 / 100 = 194000.0
                                            // before ToWan.
                                            double numb = 100 - Double.parseDouble(favorableDot);
                                            double result2 = off_quote * numb / 100;
                                            String officialQuote = ToWan(String.valueOf(result2));
                                            tv_bare_the_prices.setText(officialQuote + "（万元）");
                                        }
                                    } else {
                                        // With the value left empty, the preview falls back to the
                                        // unadjusted quote.
                                        String officialQuote = ToWan(Car_officialQuote);
                                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                                    }
                                } else {
                                    // Without a quote there is nothing to adjust, so the preview
                                    // shows 0.0.
                                    tv_bare_the_prices.setText("0.0" + "（万元）");
                                }
                            }
                        }
                        // Runs for both buttons, so the soft keyboard opened for etText is always
                        // closed.
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });


        tvtakeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                etText.setText(tvtakeTime.getText().toString());
                AlertView alert = new AlertView("提示", "请输入提车时间(天)", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // The days are stored as typed. A loaded value carries a 天 suffix from
                            // showInfo, which CsCarEdit strips before posting.
                            tvtakeTime.setText(etText.getText());
                        }
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        tvexpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertView("请选择", null, "取消", null, expTime, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // -1 is the cancel button of the action sheet. Any other position indexes
                        // expTime, so choosing the third item shows "7天", which is later posted as
                        // "7".
                        if (position == -1) return;
                        tvexpTime.setText(expTime[position]);
                    }
                }).show();
            }
        });

        tvcarCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                etText.setText(tvcarCount.getText().toString());
                AlertView alert = new AlertView("提示", "请输入车辆数量（辆）", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // The count is posted exactly as this text reads, with no suffix to
                            // strip.
                            tvcarCount.setText(etText.getText());
                        }
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        tvsellAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setText(tvsellAddress.getText().toString());
                AlertView alert = new AlertView("提示", "请输入可销区域", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // Free text that CsCarEdit URL-encodes as UTF-8 before posting.
                            tvsellAddress.setText(etText.getText());
                        }
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        tvaccessoriesMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setInputType(InputType.TYPE_CLASS_NUMBER);
                etText.setText(tvaccessoriesMoney.getText().toString());
                AlertView alert = new AlertView("提示", "请输入加配金额（元）", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // jiaMoney gets the raw digits that are posted, while the row shows
                            // the same digits until showInfo reformats it.
                            jiaMoney = etText.getText().toString();
                            tvaccessoriesMoney.setText(etText.getText());
                        }
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        tvaccessoriesDescrption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setText(tvaccessoriesDescrption.getText().toString());
                AlertView alert = new AlertView("提示", "请输入加配描述", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            tvaccessoriesDescrption.setText(etText.getText());
                        }
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        tvremark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form, null);
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setText(tvremark.getText().toString());
                AlertView alert = new AlertView("提示", "请输入备注", "取消", null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            tvremark.setText(etText.getText());
                        }
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);
                alert.addExtView(extView);
                alert.show();
            }
        });

        tvhaveAccessories.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Only shows or hides the money and description rows. Their values stay, and
                // CsCarEdit posts them whatever the toggle state.
                if (on) {
                    accessoriesMoneyRow.setVisibility(View.VISIBLE);
                    accessoriesDescriptionRow.setVisibility(View.VISIBLE);
                }else{
                    accessoriesMoneyRow.setVisibility(View.GONE);
                    accessoriesDescriptionRow.setVisibility(View.GONE);
                }
            }
        });

        //省市地址
        tv_car_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionsPickerView pvOptions = new OptionsPickerView(self);
                // A linked two-level province and city picker. Only the first two option indexes
                // are used.
                pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);
                pvOptions.setTitle("请选择车源所在地");
                pvOptions.setCyclic(false, false, false);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 picks both the province name and that province's city list, and
                        // option2 picks the city within it, so the result reads as the province, a
                        // space, then the city.
                        String area = AreaManager.getProvince().get(options1) + " " + AreaManager.getCity().get(options1).get(option2);
                        tv_car_city.setText(area);
                    }
                });
                pvOptions.show();
            }
        });

        // Called before the fetch, so the row layout already matches Car_inputCar when showInfo
        // fills the values.
        ShowInputCar();

        gvGoodsImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClick(self, mDatas, position);
            }
        });

        try {
            getIntent().getBooleanExtra("isEdit", false);

            // The "car" extra must be a JSON string with an "id". If it is missing or invalid, the
            // exception is printed and no fetch starts, leaving the form empty.
            car = new JSONObject(getIntent().getStringExtra("car"));
            getCarInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every image URL in grid order, so the tapped position indexes the same picture in
     * ImagePagerActivity.
     */
    private void itemClick(Context mContext, List<ImgMixItem> forumImgArr, int position) {
        ArrayList<String> mImgUrlDatas = new ArrayList<String>();
        for (ImgMixItem item : forumImgArr) {
            mImgUrlDatas.add(item.getImageUrl());
        }
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls", mImgUrlDatas);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Relabels the adjustment rows for the current markup or discount and amount or points pair,
     * clears the value of the other kind, and redraws the bare price preview from
     * Car_officialQuote. Each branch applies the entered value.
     */
    public void change() {
        if (favorableIsDown == 0) {//加价判断
            if (favorableType == 0) {//加价价格
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价价格");

                favorableDot = "";
                etfavorableMoney.setHint("请输入价格（元）");

                if (!Car_officialQuote.equals("")) {
                    // For a markup amount, a quote of 200000 and a money value of 5000 preview as
                    // 205000 passed to ToWan. The quote and the money must be integer strings, or
                    // Integer.parseInt throws.
                    int off_quote = Integer.parseInt(Car_officialQuote);
                    if (!favorableMoney.equals("")) {
                        int fa_money = Integer.parseInt(favorableMoney);
                        if (favorableIsDown == 0 && favorableType == 0) {
                            String officialQuote = ToWan(String.valueOf(off_quote + fa_money));
                            tv_bare_the_prices.setText(officialQuote + "（万元）");
                        }
                    } else {
                        String officialQuote = ToWan(Car_officialQuote);
                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                    }
                } else {
                    tv_bare_the_prices.setText("0.0" + "（万元）");
                }

            } else {//加价点数
                tvfavorableIsDown.setText("加价");
                tvfavorableType.setText("加价点数");

                favorableMoney = "";
                etfavorableMoney.setHint("请输入点数（%）");

                if (!Car_officialQuote.equals("")) {
                    int off_quote = Integer.parseInt(Car_officialQuote);
                    if (!favorableDot.equals("")) {
                        if (favorableIsDown == 0 && favorableType == 1) {
                            // Same factor as the dialog: "5" points gives 105.0, then 1.05, so an
                            // integer quote of 200000 previews as 210000.0 passed to ToWan.
                            double numb = Double.parseDouble(favorableDot) + 100;
                            String bai = String.valueOf(numb) + "%";
                            String substr_numb = bai.substring(0, bai.indexOf("%"));
                            double result = Double.valueOf(substr_numb) / 100;
                            double result2 = off_quote * result;
                            String officialQuote = ToWan(String.valueOf(result2));
                            tv_bare_the_prices.setText(officialQuote + "（万元）");
                        }
                    } else {
                        String officialQuote = ToWan(Car_officialQuote);
                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                    }

                } else {
                    tv_bare_the_prices.setText("0.0" + "（万元）");
                }
            }
        } else {
            if (favorableType == 0) {//优惠价格
                tvfavorableIsDown.setText("优惠");
                tvfavorableType.setText("优惠价格");
                favorableDot = "";
                etfavorableMoney.setHint("请输入价格（元）");

                if (!Car_officialQuote.equals("")) {
                    if (!favorableMoney.equals("")) {
                        // For a discount amount, a quote of 200000 minus 5000 previews as 195000.
                        // Both strings must parse as integers.
                        String officialQuote = ToWan(String.valueOf(Integer.parseInt(Car_officialQuote) - Integer.parseInt(favorableMoney)));
                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                    } else {
                        String officialQuote = ToWan(Car_officialQuote);
                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                    }
                } else {
                    tv_bare_the_prices.setText("0.0" + "（万元）");
                }

            } else {
                tvfavorableIsDown.setText("优惠");
                tvfavorableType.setText("优惠点数");

                favorableMoney = "";
                etfavorableMoney.setHint("请输入点数（%）");


                if (!Car_officialQuote.equals("")) {
                    int off_quote = Integer.parseInt(Car_officialQuote);
                    if (!favorableDot.equals("")) {
                        // "3" points gives 97, so a quote of 200000 previews as 194000.0.
                        double numb = 100 - Double.parseDouble(favorableDot);
                        double result2 = off_quote * numb / 100;
                        String officialQuote = ToWan(String.valueOf(result2));
                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                    } else {
                        String officialQuote = ToWan(Car_officialQuote);
                        tv_bare_the_prices.setText(officialQuote + "（万元）");
                    }
                } else {
                    tv_bare_the_prices.setText("0.0" + "（万元）");
                }
            }
        }
    }

    /**
     * Only sets row visibility. The submit handler reads Car_inputCar again to choose which fields
     * to require.
     */
    public void ShowInputCar() {
        if ("1".equals(Car_inputCar)) {
            configRow.setVisibility(View.VISIBLE);
            procedureRow.setVisibility(View.VISIBLE);
            favorableRow.setVisibility(View.GONE);
            favorableStatusRow.setVisibility(View.GONE);
            favorableTypeRow.setVisibility(View.GONE);
        } else {
            configRow.setVisibility(View.GONE);
            procedureRow.setVisibility(View.GONE);
            favorableRow.setVisibility(View.VISIBLE);
            favorableStatusRow.setVisibility(View.VISIBLE);
            favorableTypeRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every key is optional and guarded by isNull, except imagesList. Any exception stops the fill
     * where it happened with no message, leaving the later rows untouched.
     */
    public void showInfo(final JSONObject car) {
        try {

            int haveSaleCarNumber = 0;
            if (!car.isNull("haveSaleCarNumber")) {
                tvcarCount.setText(car.getInt("haveSaleCarNumber") + "");
                haveSaleCarNumber = car.getInt("haveSaleCarNumber");
            }

            // When both counts are present, the row ends up showing carCount, since this
            // overwrites the text set from haveSaleCarNumber.
            int carCount = 0;
            if (!car.isNull("carCount")) {
                carCount = car.getInt("carCount");
                tvcarCount.setText(carCount + "");
            }

            // Editing of pricing, days, count, area and accessories is locked when the two counts
            // differ. For example, 2 against 5 locks them, while both absent gives 0 against 0 and
            // leaves them editable.
            if (haveSaleCarNumber != carCount) {
                disableRadioGroup(radioGroup);
                disableRadioGroup(radioGroup2);

                etfavorableMoney.setClickable(false);
                tvStatus.setEnabled(false);
                tvtakeTime.setEnabled(false);
                tvcarCount.setEnabled(false);
                tvsellAddress.setEnabled(false);
                tvhaveAccessories.setClickable(false);
            }


            if (!car.isNull("carBrand") && !car.isNull("carSeries")) {
                // isHave decides whether the series alone is shown or is prefixed with the brand
                // name.
                if (isHave(car.getString("carBrand"), car.getString("carSeries"))) {
                    tvcarSeries.setText(car.getString("carSeries"));
                } else {
                    tvcarSeries.setText(car.getString("carBrand") + car.getString("carSeries"));

                }
            }

            if (!car.isNull("outColor") && !car.isNull("innerColor")) {
                tvselColor.setText("外观：" + car.getString("outColor") + "内饰：" + car.getString("innerColor"));
            }


            if (!car.isNull("takeTime")) {
                tvtakeTime.setText(car.getString("takeTime") + "天");
            }

            if (!car.isNull("validityTime")) {
                tvexpTime.setText(car.getString("validityTime") + "天");
            } else {
                tvexpTime.setText("");
            }
            // The raw guide price becomes Car_officialQuote, which all the previews and submit
            // checks use. tv_guidance is enabled only when the price parses to 0.
            if (!car.isNull("officialPrice")) {
                tv_guidance.setText(String.format("¥%s 万", ToWan(car.getString("officialPrice"))));
                Car_officialQuote = car.getString("officialPrice");
                int quote = Integer.parseInt(Car_officialQuote);
                if (quote == 0) {
                    tv_guidance.setEnabled(true);
                } else {
                    tv_guidance.setEnabled(false);
                }
            }


            if (!car.isNull("favorableMoney")) {
                favorableMoney = car.getString("favorableMoney");
            }

            if (!car.isNull("favorableIsDown")) {
                favorableIsDown = car.getInt("favorableIsDown");
            }
            // The label set here is always replaced by the four-way block below, which also knows
            // favorableType.
            if (favorableIsDown == 0) {//加价
                oldmoney = favorableMoney;
                etfavorableMoney.setText(String.format("加价：¥%s万", ToWan(favorableMoney)));
            } else {//优惠
                oldmoney = favorableMoney;
                etfavorableMoney.setText(String.format("优惠：¥%s万", ToWan(favorableMoney)));
            }
            if (!car.isNull("favorableType")) {
                favorableType = car.getInt("favorableType");
            }

            if (!car.isNull("favorableIsDown")) {
                favorableIsDown = car.getInt("favorableIsDown");
            }
            // oldmoney takes the value from the first read, so when the key is present oldmoney
            // ends up equal to the server's favorableMoney. That arms the points check on submit.
            if (!car.isNull("favorableMoney")) {
                oldmoney = favorableMoney;
                favorableMoney = car.getString("favorableMoney");
            }

            if (!car.isNull("favorableDot")) {
                favorableDot = car.getString("favorableDot");
            }
            // Each of the four markup or discount and amount or points combinations sets the
            // labels, the button text and the radios' selected state. Because only setSelected is
            // used, change() is not triggered, and the preview text below comes from nakedCarPrice
            // instead.
            if (favorableIsDown == 0) {//加价
                if (favorableType == 0) {//加价价格
                    rb_fa1.setSelected(true);
                    rb_fy1.setSelected(true);
                    rb_fa2.setSelected(false);
                    rb_fy2.setSelected(false);

                    tvfavorableIsDown.setText("加价");
                    tvfavorableType.setText("加价价格");
                    etfavorableMoney.setText(String.format("加价：¥%s万", ToWan(favorableMoney)));
                } else {//加价点数
                    tvfavorableIsDown.setText("加价");
                    tvfavorableType.setText("加价点数");

                    rb_fa1.setSelected(true);
                    rb_fy1.setSelected(false);
                    rb_fa2.setSelected(false);
                    rb_fy2.setSelected(true);
                    etfavorableMoney.setText("加价点数：" + favorableDot);
                }
            } else {//优惠
                if (favorableType == 0) {//优惠价格
                    tvfavorableIsDown.setText("优惠");
                    tvfavorableType.setText("优惠价格");

                    rb_fa1.setSelected(false);
                    rb_fy1.setSelected(true);
                    rb_fa2.setSelected(true);
                    rb_fy2.setSelected(false);
                    etfavorableMoney.setText(String.format("优惠：¥%s万", ToWan(favorableMoney)));
                } else {
                    tvfavorableIsDown.setText("优惠");
                    tvfavorableType.setText("优惠点数");

                    rb_fa1.setSelected(false);
                    rb_fy1.setSelected(false);
                    rb_fa2.setSelected(true);
                    rb_fy2.setSelected(true);
                    etfavorableMoney.setText("优惠点数：" + favorableDot);
                }

            }

            if (!car.isNull("nakedCarPrice")) {
                // The server's bare price replaces any preview, reformatted through ToWan.
                tv_bare_the_prices.setText(String.format("¥%s万", ToWan(car.getString("nakedCarPrice"))));
            }

            int haveAccessories = 0;
            if (!car.isNull("haveAccessories")) {
                haveAccessories = car.getInt("haveAccessories");
            }

            // 0 or an absent key means no accessories, and any other value turns the toggle on and
            // shows both accessories rows.
            if (haveAccessories == 0) {
                tvhaveAccessories.setToggleOff(false);
                expTimeRow.setVisibility(View.VISIBLE);
                carCountRow.setVisibility(View.VISIBLE);
                accessoriesMoneyRow.setVisibility(View.GONE);
                accessoriesDescriptionRow.setVisibility(View.GONE);
            } else {
                tvhaveAccessories.setToggleOn(true);
                expTimeRow.setVisibility(View.VISIBLE);
                carCountRow.setVisibility(View.VISIBLE);
                accessoriesMoneyRow.setVisibility(View.VISIBLE);
                accessoriesDescriptionRow.setVisibility(View.VISIBLE);
            }

            if (!car.isNull("accessoriesMoney")) {
                // jiaMoney keeps the raw server amount for posting, while the row shows it
                // reformatted with 万.
                jiaMoney = car.getString("accessoriesMoney");
                tvaccessoriesMoney.setText(String.format("%s万", ToWan(car.getString("accessoriesMoney"))));
            }

            if (!car.isNull("accessoriesDescrption")) {
                tvaccessoriesDescrption.setText(car.getString("accessoriesDescrption"));
            }

            if (!car.isNull("addressSupply")) {
                tv_car_city.setText(car.getString("addressSupply"));
            }

            if (!car.isNull("sellAddress")) {
                tvsellAddress.setText(car.getString("sellAddress"));
            }

            if (!car.isNull("remark")) {
                tvremark.setText(car.getString("remark"));
            }

            // getJSONArray throws when imagesList is missing, and the exception is swallowed. It
            // comes last, so all earlier rows are already filled. Each URL is appended to the
            // shared mDatas list.
            JSONArray imgArray = car.getJSONArray("imagesList");
            for (int i = 0; i < imgArray.length(); i++) {
                ImgMixItem item = new ImgMixItem();
                item.setImageUrl(imgArray.get(i).toString());
                mDatas.add(item);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a GET with the user's id (empty when g_user is null), the car id, the app version, and
     * an mcode that is the MD5 of the id and version joined in exactly this form.
     */
    public void getCarInfo() throws Exception {
        String version = AppUtils.getVersionName(self);
        String md5Code = MD5.getMD5("id=" + car.getString("id") + "&version=" + version);

        // The flag turns off the library's fixNoHttpResponseException option, and 80 and 443 are
        // its HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        params.put("id", car.getString("id"));
        params.put("version", version);
        params.add("mcode", md5Code);

        client.get("https://api.example:7777/csi/sales/getSalesinfo.shtml", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    // A "c" of "1" means success. In that case "data" holds the record as a JSON
                    // string, which is parsed again and replaces car.
                    String c = json.getString("c");
                    if ("1".equals(c)) {
                        mSVProgressHUD.dismiss();
                        final JSONObject o = new JSONObject(json.getString("data"));
                        car = o;
                        c_userID = car.getString("userID");
                        // showInfo goes through mHandler, so the form is filled on the UI thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showInfo(o);
                            }
                        });
                    } else {
                        // On any other code, the server's "d" message is shown in the HUD.
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d);
                    }
                } catch (Exception e) {
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // A transport failure only dismisses the HUD and shows no message.
                mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * Reads g_user directly for the id and mcode, so it needs a logged-in user. It posts the
     * pricing fields as held in memory and the other rows as their current text.
     */
    private void CsCarEdit() throws Exception {

        String version = AppUtils.getVersionName(self);
        // Unlike the fetch, this mcode is the MD5 of the user id and token.
        String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));

        mSVProgressHUD.show();
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.put("userID", g_user.getString("userID"));
        params.put("carid", car.get("id"));

        params.put("favorableIsDown", favorableIsDown);//加价|优惠  0加1优
        params.put("favorableType", favorableType);//价格||点数  0价格1点数
        params.put("favorableMoney", favorableMoney);//优惠加价价格
        params.put("favorableDot", favorableDot);//优惠加价点数

        // Strips the 天 suffix, so "7天" is posted as "7". Text typed in the dialogs has no suffix
        // and passes unchanged.
        params.put("takeTime", tvtakeTime.getText().toString().replace("天", ""));//提车时间
        params.put("validityTime", tvexpTime.getText().toString().replace("天", ""));//截档时间
        // sellAddress and accessoriesDescrption are URL-encoded as UTF-8 before being added, while
        // remark is added as is.
        params.put("sellAddress", URLEncoder.encode(tvsellAddress.getText().toString(), "utf-8"));//销售区域
        params.put("carCount", tvcarCount.getText().toString());//车辆数量
        params.put("haveAccessories", tvhaveAccessories.isOn() ? "1" : "0");//是否有加配
        params.put("accessoriesDescrption", URLEncoder.encode(tvaccessoriesDescrption.getText().toString(), "utf-8"));//加配描述
        params.put("remark", tvremark.getText().toString());//备注
        params.put("accessoriesMoney", jiaMoney);//加配金额

        params.put("version", version);
        params.add("mcode", md5Code);
        params.put("guids", "");

        client.post("https://api.example:7777/csi/sales/postSalesbyedit.shtml", params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");
                    if ("1".equals(c)) {
                        mSVProgressHUD.dismiss();
                        String d = json.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        // After a one second pause that leaves the success message visible, sets
                        // the my_cs_is_refresh preference to true and closes the screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SpConfig.getInstance().putBool("my_cs_is_refresh", true);
                                self.finish();
                            }
                        }, 1000);
                    } else {
                        String d = json.get("d").toString();
                        // A 401 code starts LoginActivity, deletes the User.Config file, clears
                        // g_user, and pops every activity tracked by ActivityManager.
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
                    // A response that is not valid JSON, or lacks "c" or "d", just dismisses the
                    // HUD.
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
     * Disables each child button, but the group keeps its checked state, so the loaded pricing
     * stays as displayed.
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
}
