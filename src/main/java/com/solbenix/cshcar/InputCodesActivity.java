/*
 * Handles the step of the phone flow where the user types the SMS code sent to UserRegPhone and,
 * once the server accepts it, moves on to InputPasswordActivity. The ACTION extra picks the mode:
 * "0" is password recovery and anything else, null included, is registration. The mode sets the
 * title and decides whether getCode sends a type field. A one-second Timer posts message 1 to
 * handler, which mirrors the inherited vCodeTimer on the resend button and stops at zero. Both
 * network calls treat the server's c field as the success flag and d as the message text.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class InputCodesActivity extends BaseActivity {

    EditText etCode;
    Button btn1,btnleft,btnReget;
    TextView tvTitle;
    ImageView iv1;
    SVProgressHUD mSVProgressHUD;
    Activity self;
    String UserRegPhone;
    String ACTION;
    RelativeLayout rl_main;
    /**
     * startTimer replaces this with a fresh Timer each time it runs; handler cancels whichever
     * instance the field holds when the count reaches zero.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_codes);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        iv1 = (ImageView) findViewById(R.id.iv1);
        btnleft = (Button) findViewById(R.id.btnleft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etCode = (EditText) findViewById(R.id.etCode);
        btn1 = (Button) findViewById(R.id.btn1);
        btnReget = (Button) findViewById(R.id.btnReget);

        Intent iData = getIntent();
        ACTION = iData.getStringExtra("ACTION");
        UserRegPhone = iData.getStringExtra("UserRegPhone");
        if ("0".equals(ACTION)){
            tvTitle.setText("快速找回密码");
        }else {
            tvTitle.setText("手机快速注册");
        }

        startTimer();   //手机获取验证码的时间间隔，防刷

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertView("提示","是否放弃？", null,
                        new String[]{"取消", "确定"}, null, self, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o,int position) {
                        if (position ==1) {
                            regCancel = true;
                            self.finish();
                        }
                    }}).show();
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closekb(etCode);
                // Only an empty or all-blank code is rejected here; length and content are left to
                // the server.
                if ("".equals(etCode.getText().toString().trim())){
                    new AlertView("提示", "请输入短信验证码", null,
                            new String[]{"确定"}, null, self, AlertView.Style.Alert, null).show();
                }else {
                    verCode();
                }
            }
        });



        btnReget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closekb(etCode);
                // vCodeTimer is only read in this class, so any positive value kept by the base
                // class blocks getCode and shows the interval alert instead.
                if (vCodeTimer>0){
                    new AlertView("提示","两次获取验证码的间隔在(120s)", null,
                            new String[]{"确定"}, null, self, AlertView.Style.Alert, null).show();
                }else {
                    getCode();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If regCancel is already true when this screen returns to the foreground, it closes at
        // once instead of showing the code form again.
        if (regCancel) {
            self.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void startTimer(){
        // The TimerTask runs on the Timer's background thread, so it does not touch views itself;
        // it sends message 1 to handler, which runs on the main thread where it was created. The
        // first tick comes after 1 s, then one every 1 s.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(1));
            }
        }, 1000, 1000);
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Shows the current count, such as "87s"; at zero or below the text switches
                    // to the resend label and the timer is cancelled, so a later countdown needs
                    // startTimer again.
                    btnReget.setText(vCodeTimer+"s");
                    if(vCodeTimer<=0){
                        btnReget.setText("重新获取");
                        timer.cancel();
                    }
                    break;
            }
        };
    };

    public void getCode() {
        String device_token = UmengRegistrar.getRegistrationId(this);
        // The arguments are: no SSL socket-factory override, port 80 for http and port 443 for
        // https.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("phone", UserRegPhone);
        params.add("deviceToken", device_token);
        params.add("platform", "android");
        if ("0".equals(ACTION)) {
            params.add("type", ACTION); //type为0表示密码找回
        }
        client.post("https://i.carapp.example/index.php?api=json&c=codes&a=getCode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // A parse error or a missing c or d field is swallowed by the empty catch, and
                    // onFailure does nothing, so a failed request leaves the screen as it was.
                    String str = new String(response);
                    JSONObject json = new JSONObject(str);
                    String c = json.getString("c");
                    // On success the base-class countdown is restarted through startVCodeTimer,
                    // but the on-screen ticker only resumes from the button callback of the alert
                    // that shows d.
                    if ("1".equals(c)) { //请求成功

                        startVCodeTimer();

                        new AlertView("提示", json.getString("d").toString(), null,
                                new String[]{"确定"}, null, self, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o,int position) {
                                startTimer();   //开启定时器
                            }}).show();

                    } else {//请求失败 提示用户
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);//显示失败信息
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

            }

            @Override
            public void onRetry(int retryNo) {
            }

        });
    }

    public void verCode() {
        String device_token = UmengRegistrar.getRegistrationId(this);
        mSVProgressHUD.showWithStatus("请稍后");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("phone", UserRegPhone);
        params.add("code", etCode.getText().toString());
        params.add("deviceToken", device_token);
        params.add("platform", "android");
        client.post("https://i.carapp.example/index.php?api=json&c=codes&a=verCode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response);
                    JSONObject json = new JSONObject(str);
                    String c = json.getString("c");
                    // The code handed to the next screen is read from etCode again when the
                    // runnable fires 100 ms later, not taken from the request;
                    // InputPasswordActivity puts it into its signed mcode value.
                    if("1".equals(c)){ //验证成功,跳转到设置密码页面
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    //验证码验证成功,跳转到设置密码页面
                                    Intent intent = new Intent(self,InputPasswordActivity.class);
                                    intent.putExtra("ACTION",ACTION);
                                    intent.putExtra("CODE", etCode.getText().toString());
                                    intent.putExtra("UserRegPhone", UserRegPhone);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    }else{//请求失败 提示用户
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);//显示失败信息
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Transport failures and non-2xx statuses show a fixed busy message; rejections
                // the server reports with c other than "1" arrive in onSuccess instead.
                mSVProgressHUD.showErrorWithStatus("服务器忙，请稍后再试");
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });
    }
}
