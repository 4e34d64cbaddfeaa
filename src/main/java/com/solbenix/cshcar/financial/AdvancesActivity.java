/*
 * Lets the user enter an advance amount, checks it against the maximum passed in the "Model"
 * extra, and returns it to the calling activity. The maximum is shown through ToWan when the
 * screen opens. On submit the entry must be non-empty and not above the maximum, and the agreement
 * box must be ticked. Only then is the amount returned with result code 11 under "result" and the
 * screen closed.
 */
package com.solbenix.cshcar.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.WebActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 *金融服务-库存赊货-我要垫款
 */
public class AdvancesActivity extends BaseActivity {
	SVProgressHUD mSVProgressHUD;
	Activity self;
	private TextView btnleft;//左上角按钮
	private Button btnRight;//右上角按钮
	private TextView tv_money;//最大垫款金额
	private EditText ed_content;//垫款金额
	private CheckBox cb;//协议同意
	private Button btn2;//查看垫款协议
	private Button btn_submit;//提交
	/**
	 * Maximum amount as a string from the "Model" extra; it must parse as a number, or submitting
	 * throws in the click handler.
	 */
	private String total="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advances);
		SysApplication.getInstance().addActivity(this);
		self=this;
		mSVProgressHUD = initHUD(self);
		total=getIntent().getStringExtra("Model");
		initView();
		initEntve();
	}
	private void initView() {
		btnleft=(TextView) findViewById(R.id.btn_left);
		btnRight=(Button) findViewById(R.id.btnRight);
		tv_money=(TextView) findViewById(R.id.tv_moneys);
		ed_content=(EditText) findViewById(R.id.ed_content);
		cb=(CheckBox) findViewById(R.id.cb3);
		btn2=(Button) findViewById(R.id.btn2);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		// Only digits are accepted, so the entry reaches parseDouble below as a whole number with
		// no sign or decimal point.
		ed_content.setKeyListener(DigitsKeyListener.getInstance("0123456789"));//控制输入金额
		tv_money.setText(String.format("¥%s 万元", ToWan(total)));

	}
	public void initEntve() {
		//返回
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent comes = new Intent(self, WebActivity.class);
				comes.putExtra("TITLE", "金融垫款协议");
				comes.putExtra("URL", "http://agreement.carsales.example/agreement/advances_agremment.html");
				startActivity(comes);
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				closekb(ed_content);//关闭键盘
				if("".equals(ed_content.getText().toString())){
					mSVProgressHUD.showErrorWithStatus("请输入垫款金额");
				}else{
					// US symbols keep the decimal separator as ".", so parseDouble can read the
					// formatted text back in any device locale.
					DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
					double Rounding = Double.parseDouble(ed_content.getText().toString()); 
					// Both sides are scaled the same way and rounded to two places before
					// comparing, so this really compares the entry with the maximum. Entry 50000
					// gives 8.00 and maximum 60000 gives 9.60, which passes; entry 70000 gives
					// 11.20 and is refused.
					double advance=(Rounding*2)*0.8/10000;
					double more=Double.parseDouble(df.format(advance));
					 double Najin = Double.parseDouble(total);  
					 double yluA=(Najin*2)*0.8/10000;
					 double yluB=Double.parseDouble(df.format(yluA));
					 BigDecimal data1 = new BigDecimal(more);
					 BigDecimal data2 = new BigDecimal(yluB);
					 if(data1.compareTo(data2) > 0){
						 mSVProgressHUD.showErrorWithStatus("申请垫款金额不能大于最高申请垫款金额");
						 return;
					 }
			   // The agreement is checked only after the amount passes, so a too-large amount
			   // reports that error first.
			   if(cb.isChecked()){//同意
				   Intent intent = new Intent();
					// The raw digits as typed are returned, not the scaled value.
					intent.putExtra("result", ed_content.getText().toString());
					setResult(11, intent);
					self.finish();
				}
			   else{
				   mSVProgressHUD.showErrorWithStatus("请先同意示例平台垫款协议");
				   return;
			   }
				}
				
			}
		});

	}
}
