/*
 * Last manual step: reads a model name and a price. When both are valid it stores them in
 * inherited Car_ fields, sets Car_done and finishes, so the earlier picker screens close from
 * their onResume checks. Validation shows an error in the HUD and stops at the first failing
 * check: blank name, then blank price, then a price that cannot be parsed. onResume has no
 * Car_done check, because this screen finishes itself as soon as the input is accepted.
 */
package com.solbenix.cshcar.carchoose;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;

public class CarChoose5Activity extends BaseActivity {
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;

    RelativeLayout n1;
    TextView line41;
    View line42, line44;
    EditText etComments;
    EditText etAmount;

    Activity self;
    SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_choose5);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        n1 = (RelativeLayout) findViewById(R.id.n1);
        line41 = (TextView) findViewById(R.id.line41);
        line42 = findViewById(R.id.line42);
        etComments = (EditText) findViewById(R.id.etComments);
        etAmount = (EditText) findViewById(R.id.etAmount);
        line44 = findViewById(R.id.line44);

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

    public void Init() {
        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                self.finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The name is checked first, so with both fields blank only the model error
                // appears.
                if ("".equals(etComments.getText().toString().trim())) {
                    mSVProgressHUD.showErrorWithStatus("请输入车型");
                } else if ("".equals(etAmount.getText().toString().trim())) {
                    mSVProgressHUD.showErrorWithStatus("请输车辆价格");
                } else {
                    // price is entered in units of ten thousand
                    Double Amount;
                    try {
                        // Double.valueOf accepts forms such as "12.5" or "1e1". Anything it
                        // rejects shows the price error and leaves every Car_ field unchanged.
                        Amount = Double.valueOf(etAmount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        mSVProgressHUD.showErrorWithStatus("请输车辆价格");
                        return;
                    }
                    // For example, an input of 12.5 becomes 125000.0.
                    Amount = Amount * 10000;
                    Car_categoryName = etComments.getText().toString();
                    // String.valueOf on a Double switches to exponent form from 10^7 upward. An
                    // input of 12.5 gives "125000.0", but 1000 gives "1.0E7".
                    Car_officialQuote = String.valueOf(Amount);
                    Car_outColor = "";
                    Car_innerColor = "";
                    // Setting this before finish is what makes CarChoose3Activity, and any other
                    // earlier screen still open, close when it resumes.
                    Car_done = true;
                    self.finish();
                }
            }
        });

    }

}
