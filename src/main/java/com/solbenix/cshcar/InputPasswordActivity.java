/*
 * Handles the last step of the phone flow, where the user sets a password. It is posted with the
 * phone and SMS code from InputCodesActivity, either to a reset endpoint (ACTION "0") or to a
 * registration endpoint. The submit button requires a non-blank password of at least six trimmed
 * characters that matches the confirmation before calling userAddOrChangePWS. Each request carries
 * an MD5 mcode. On success, recovery shows its alert at once. Registration waits 1.5 s and sends
 * message 2 to handler, which shows its alert. Both buttons in either alert open LoginActivity and
 * close this screen.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.DeviceInfo;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.SearchEditText;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.apache.http.Header;
import org.json.JSONObject;

public class InputPasswordActivity extends BaseActivity{

    SearchEditText etPassword,tv_confirm_password;
    Button btn1;
    TextView btnleft,tvTitle,tv_phone;
    ImageView iv1;
    SVProgressHUD mSVProgressHUD;
    Activity self;
    RelativeLayout rl_main;
    String ACTION,CODE,UserRegPhone;
    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_password);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        iv1 = (ImageView) findViewById(R.id.iv1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etPassword = (SearchEditText) findViewById(R.id.etPassword);
        tv_confirm_password = (SearchEditText) findViewById(R.id.tv_confirm_password);
        btn1 = (Button) findViewById(R.id.next_btn);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        mPushAgent = PushAgent.getInstance(this);
        if (!mPushAgent.isEnabled()) {
            mPushAgent.enable();
        }

        Intent iData = getIntent();
        ACTION = iData.getStringExtra("ACTION");
        UserRegPhone = iData.getStringExtra("UserRegPhone");
        CODE = iData.getStringExtra("CODE");
        if ("0".equals(ACTION)){
            tvTitle.setText("快速找回密码");
        }else {
            tvTitle.setText("设置密码");
        }

        tv_phone.setText(UserRegPhone);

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
                closekb(etPassword);
                if ("".equals(etPassword.getText().toString().trim())){
                    new AlertView("提示","请输入登陆密码", null,
                            new String[]{"确定"}, null, self, AlertView.Style.Alert, null).show();
                }else if(etPassword.getText().toString().trim().length()<6){
                    new AlertView("提示","请输入6位以上的密码", null,
                            new String[]{"确定"}, null, self, AlertView.Style.Alert, null).show();
                }else {

                    String confirmPass = tv_confirm_password.getText().toString().trim();
                    String pass = etPassword.getText().toString().trim();
                    // This comparison also uses trimmed values, so entries that differ only in
                    // leading or trailing spaces count as matching.
                    if(!confirmPass.equals(pass)){

                        new AlertView("提示","两次输入的密码不一致", null,
                                new String[]{"确定"}, null, self, AlertView.Style.Alert, null).show();

                    }else{
                        userAddOrChangePWS();
                    }

                }
            }
        });
    }

    /**
     * 将用户输入的密码与注册的手机号送到服务器筛选
     */
    public void userAddOrChangePWS(){
        // Builds one POST whose URL, fields and signature depend on ACTION; every callback below
        // except onStart dismisses or replaces the HUD shown here.
        mSVProgressHUD.show();
        String device_token = UmengRegistrar.getRegistrationId(this);
        DeviceInfo deviceInfo=new DeviceInfo();
        String mobitype = deviceInfo.getPhoneType();
        // Build.VERSION.SDK is the platform API level as a string and is sent as mobios.
        String mobios = Build.VERSION.SDK;
        String version = AppUtils.getVersionName(self);
        // This is the raw text, not trimmed, while the checks in onCreate used the trimmed value,
        // so any leading or trailing spaces are both sent and signed.
        String userPass = etPassword.getText().toString();//由用户设置的初始密码
        String url = null;
        String MCODE = null;
        if("0".equals(ACTION)) { //密码找回界面过度来
            url = "https://if.carapp.example:7777/csi/auth/postResetPwd.shtml";
            // For recovery the signed string is phone and code only; phone P and code C give the
            // MD5 of "phone=P&code=C", with the password left out.
            MCODE=MD5.getMD5("phone="+UserRegPhone+"&code="+CODE);//md5加密
        }else{//用户快捷注册
            url="https://if.carapp.example:7777/csi/auth/postReg.shtml";
            // Registration signs phone, userpass and code in this fixed order and spelling; phone
            // P, password W and code C give the MD5 of "phone=P&userpass=W&code=C", so any change
            // to order or key names changes the hash.
            MCODE=MD5.getMD5("phone="+UserRegPhone+"&userpass="+userPass+"&code="+CODE);
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("phone", UserRegPhone);
        // Recovery sends only the MD5 of the password and no device details. Registration sends
        // the password as typed plus the device token, model and OS level. version and mcode are
        // added in both cases.
        if ("0".equals(ACTION)) {
            params.add("userPass", MD5.getMD5(userPass));
        }else {
            params.add("deviceToken", device_token);
            params.add("userPass",userPass);
            params.add("mobitype", mobitype);
            params.add("mobios", mobios);
        }
        params.add("version", version);
        params.add("mcode", MCODE);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response);
                    JSONObject json = new JSONObject(str);
                    String c = json.getString("c");//返回参数 1为成功
                    mSVProgressHUD.dismiss();
                    if("1".equals(c)){ //请求成功,跳转到 登陆界面
                        if(ACTION.equals("0")){  //密码找回
                            AlertView tips = new AlertView("找回密码成功",
                                    "请重新登录",null,new String[]{"稍后再说","立即登录"},
                                    null,self, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object object,int position) {
                                    //点击事件判断
                                    if(position==0){
                                        // Both buttons set regCancel and open LoginActivity; only
                                        // position 0 also calls ActivityManager.pop on this screen
                                        // before finishing.
                                        regCancel = true;
                                        Intent intent = new Intent();
                                        intent.setClass(self, LoginActivity.class);
                                        startActivity(intent);
                                        ActivityManager.pop(self);
                                        self.finish();
                                    }
                                    if(position==1){
                                        regCancel = true;
                                        Intent intent = new Intent();
                                        intent.setClass(self, LoginActivity.class);
                                        startActivity(intent);
                                        self.finish();
                                    }
                                }
                            });
                            tips.show();
                        }else{ //用户注册
                            // After a 1.5 s wait message 2 is posted, so the registration alert is
                            // built inside handler rather than here.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    handler.sendMessage(handler.obtainMessage(2));
                                }
                            }, 1500);
                        }
                    }else{//请求失败 提示用户
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);//显示失败信息

                    }
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks c, or that lacks d on the failure
                    // branch, ends up here and shows a generic failure text.
                    mSVProgressHUD.showErrorWithStatus("请求失败", SVProgressHUD.SVProgressHUDMaskType.Clear);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // On transport failure, and on each retry, only the spinner is removed; no message
                // is shown and the form stays editable.
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
                mSVProgressHUD.dismiss();
            }
        });

    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and can show the
     * alert; message 2 is the only case handled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2:
                    new AlertView("恭喜您,注册成功!",
                            "信息填写完整才能发布寻车、销车和参与报价,是否前往完善信息?",null,new String[]{"稍后再说","立即登录"},
                            null, self, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object object, int position) {
                            //点击事件判断
                            if (position == 0) {
                                // Position 0 opens LoginActivity plainly, while position 1 adds
                                // isEdit=true to the intent; both set regCancel, pop this screen
                                // from ActivityManager and finish.
                                regCancel = true;
                                Intent intent = new Intent();
                                intent.setClass(self, LoginActivity.class);
                                startActivity(intent);
                                ActivityManager.pop(self);
                                self.finish();
                            }
                            if (position == 1) {
                                regCancel = true;
                                Intent intent = new Intent(self, LoginActivity.class);
                                intent.putExtra("isEdit", true);
                                startActivity(intent);
                                ActivityManager.pop(self);
                                self.finish();
                            }
                        }
                    }).show();

            }
        }

        ;
    };
}
