/*
 * Lets the user type a series name when it is not in the list. The right button rejects blank
 * input, otherwise it stores the text in Car_seriesName and opens CarChoose5Activity for the model
 * and price. On resume it closes itself once Car_done is set, as the earlier steps do.
 */
package com.solbenix.cshcar.carchoose;

import android.app.Activity;
import android.content.Intent;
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

public class CarChoose4Activity extends BaseActivity {
    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;

    RelativeLayout n1;
    TextView line41;
    View line42, line44;
    EditText etComments;

    Activity self;
    SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_choose4);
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
        line44 = findViewById(R.id.line44);

        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is true after CarChoose5Activity finishes with valid input, so this screen then
        // closes in the unwinding chain.
        if (Car_done == true) {
            self.finish();
        }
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
                // The check uses the trimmed text, so input made only of spaces is rejected. The
                // value stored on the next line is untrimmed, though: " X5 " keeps its surrounding
                // spaces.
                if ("".equals(etComments.getText().toString().trim())) {
                    mSVProgressHUD.showErrorWithStatus("请输入车系");
                } else {
                    Car_seriesName = etComments.getText().toString();
                    Intent intent = new Intent(self, CarChoose5Activity.class);
                    // No extra is passed; CarChoose5Activity works only through the inherited Car_
                    // fields.
                    startActivity(intent);
                }
            }
        });

    }

}
