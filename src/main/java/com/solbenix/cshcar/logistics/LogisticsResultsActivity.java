/*
 * Holds a navigation row, a left label, a title label and a right button as view fields of a
 * BaseActivity subclass.
 */
package com.solbenix.cshcar.logistics;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.BaseActivity;

/**
 * 部分询价结果
 *
 */
public class LogisticsResultsActivity extends BaseActivity {

    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;


}
