/*
 * Lets a signed-in user withdraw money from the wallet balance, checking the amount on the device
 * and asking for a six-digit numeric wallet password in AlertView dialogs. If the user has no
 * wallet password yet, the withdraw button runs a two-step setup instead: changePwd, then
 * changePwd2, then walletPWD, which on success goes straight on to walletOut. Otherwise the button
 * checks the amount and opens a password prompt, and walletOut posts the withdrawal. The fields
 * NewPassword and alert1 carry state between these steps. Server replies pick the next step:
 * success closes the screen, code "2" reopens the password prompt with the server's text, and
 * "401" sends the user back to login.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletOutActivity extends BaseActivity {

    TextView btnleft,tvTitle,tv_title,tv1,tv2;
    Button btnRight,item1;

    EditText etAmount;
    LinearLayout rl1;
    RelativeLayout nav1;
    AlertView  alert = null;
    AlertView  alert1 = null;
    AlertView  alert2 = null;
    AlertView  alert3 = null;
    /**
     * Activity reference used as the Context and finish target inside the anonymous listeners and
     * Runnables below.
     */
    Activity self;
    SVProgressHUD mSVProgressHUD;

    /**
     * First six-digit entry from setup step 1, held in plain text until step 2 compares against it
     * and walletPWD hashes it.
     */
    String NewPassword = "";
    /**
     * Sent hashed as password1 by walletPWD; nothing shown here assigns it.
     */
    String oldPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_out);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);

        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        rl1 = (LinearLayout) findViewById(R.id.rl1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        etAmount = (EditText) findViewById(R.id.etAmount);
        item1 = (Button) findViewById(R.id.item1);
        tv1= (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);

        // Must run after every findViewById above, because Init attaches listeners to those views
        // and writes tv2.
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

    public void Init(){
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(self,WalletListActivity.class);
                // Passes the extra "dt" with value "1" to the list screen; its meaning is decided
                // by WalletListActivity.
                it.putExtra("dt","1");
                startActivity(it);

            }
        });
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    closekb(etAmount);
                    // getString throws a JSONException when the key is absent; the outer catch
                    // only prints it, so the tap then does nothing visible.
                    String passWord = g_user.getString("hasPwd");
                    // "0" means no wallet password is set yet, so setup runs instead of the
                    // withdrawal; any other value goes to the amount checks.
                    if("0".equals(passWord)){
                        // Opens setup step 1 half a second later, after closekb has run.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                changePwd();
                            }
                        }, 500);
                    }else{
                        if("".equals(etAmount.getText().toString().trim())) {
                            mSVProgressHUD.showErrorWithStatus("请输入提款金额");
                        }
                        else{
                            // Non-numeric text such as "12a" makes Double.valueOf throw
                            // NumberFormatException, which the outer catch swallows without any
                            // message.
                            Double total = Double.valueOf(etAmount.getText().toString().trim());

                            Double available = Double.valueOf(g_wallet.getString("available"));
                            // Example: with an available balance of 1200, an entry of 1500 gets
                            // the maximum-amount error, 800 gets the 1000 minimum error, and 1100
                            // opens the password prompt.
                            if(total > available){
                                mSVProgressHUD.showErrorWithStatus("您的最大提现金额为："+ available + "元");
                            }else if(total <1000){
                                mSVProgressHUD.showErrorWithStatus("提现金额最少为1000元");
                            }else{
                                ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
                                GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
                                gpPassword.setPasswordType(PasswordType.NUMBER);
                                gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                                    @Override
                                    public void onTextChanged(String psw) {
                                        // Called on every keystroke; it acts only when the sixth
                                        // digit arrives, so shorter input keeps the dialog open.
                                        if(psw.length() == 6){
                                            try{
                                                // Only the hash of the digits goes to walletOut,
                                                // never the plain password.
                                                final String old_password = Get_MD5_32_low(psw);
                                                // Safe to dereference because alert1 is assigned
                                                // below before the dialog is shown and before any
                                                // input can arrive.
                                                alert1.dismiss();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        try{
                                                            walletOut(old_password);
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, 1000);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onInputFinish(String psw) {

                                    }
                                });
                                // Builds the dialog with only a cancel button and an empty item
                                // listener; the password grid added below is the sole way forward.
                                alert1 = new AlertView("请输入密码", "请输入提现密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
                                    public void onItemClick(Object o,int position){
                                    }
                                });
                                alert1.setMarginBottom(130);
                                alert1.addExtView(extView);
                                alert1.show();
                            }

                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }


        });

        try {
            // Shows the available balance once at start-up; it does not refresh after a withdrawal
            // because the screen finishes on success.
            tv2.setText(DecFormat2(g_wallet.getString("available")) + "元");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * mpwd must already be hashed. The amount is read again from etAmount at send time, so the
     * money parameter and the signed string use the same text.
     */
    public void walletOut(final String mpwd) throws Exception{
        String version= AppUtils.getVersionName(self);
        // Example: amount 1500, userID 42 and token abc give the string
        // "money=1500&userid=42&token=abc", whose MD5 is sent as mcode; the token itself is not
        // sent as a parameter.
        String md5Code = "money="+ etAmount.getText().toString().trim() + "&userid=" + g_user.getString ("userID")  +"&token=" + g_user.getString("token");
        md5Code = MD5.getMD5(md5Code);
        mSVProgressHUD.show();
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("money", etAmount.getText().toString().trim());
        params.put("userID", g_user.getString ("userID"));
        params.put("mpwd", mpwd);
        params.put("version", version);
        params.add("mcode", md5Code);

        client.post("https://api.example:7777/csi/personal/PostWithdrawals.shtml", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                // called when response HTTP status is "200 OK"
                try {


                    // Decodes the body with the platform default charset before JSON parsing.
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    // A missing "c" key throws, and the catch at the end only dismisses the HUD.
                    String c = json.getString("c");

                    if("1".equals(c)){
                        String d = json.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        // not shown when the withdrawal follows a first-time password setup
                        if (alert1 != null) {
                            alert1.dismiss();
                        }
                        // Finishes a second later so the success message is on screen before the
                        // activity closes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                self.finish();
                            }
                        }, 1000);
                    }else if ("2".equals(c)){
                        final String d = json.get("d").toString();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                inputPWD(d);
                            }
                        }, 1000);
                    }else {
                        final String d = json.get("d").toString();
                        // A 401 reply ends the session: it opens login, deletes the stored user
                        // config, clears g_user and pops every activity held by ActivityManager.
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
                    // Any parse or key error only hides the HUD, with no message to the user.
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // Network errors and non-2xx responses also just hide the HUD silently.
                mSVProgressHUD.dismiss();

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });


    }
    /**
     * Setup step 1: takes the new password once and hands it to step 2 through NewPassword.
     */
    public void changePwd(){

        closekb(etAmount);

        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        gpPassword.setPasswordType(PasswordType.NUMBER);
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if(psw.length() == 6){
                    NewPassword = psw;
                    // alert2 is assigned before show, so it is set by the time six digits arrive.
                    alert2.dismiss();
                    new Handler().postDelayed(new Runnable() {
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
        alert2 = new AlertView("请先设置钱包密码", "请输入钱包密码 STEP 1", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
            public void onItemClick(Object o, int position){
            }
        });
        alert2.setMarginBottom(130);
        alert2.addExtView(extView);
        alert2.show();

    }
    /**
     * Setup step 2: asks for the same six digits again and only calls walletPWD when both entries
     * match.
     */
    public void changePwd2(){

        closekb(etAmount);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        gpPassword.setPasswordType(PasswordType.NUMBER);
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if(psw.length() == 6){
                    alert3.dismiss();
                    hideInputMode();
                    // Example: 123456 then 123465 shows the mismatch error and the flow stops; the
                    // user must tap withdraw again, which restarts at step 1.
                    if(!psw.equals(NewPassword)){
                        mSVProgressHUD.showErrorWithStatus("两次输入的密码不一致，请从新输入");
                    }else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    walletPWD();
                                }catch (Exception e){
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
        alert3 = new AlertView("请输入密码 STEP 2", "请再次输入钱包新密码", "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
            public void onItemClick(Object o, int position){
            }
        });
        alert3.setMarginBottom(130);
        alert3.addExtView(extView);
        alert3.show();


    }
    /**
     * Registers the wallet password on the server. Unlike walletOut, the signed mcode string has
     * no money field, only userid and token.
     */
    public void walletPWD()throws Exception{
        String version= AppUtils.getVersionName(self);
        String md5Code = "userid=" + g_user.getString ("userID")  +"&token=" + g_user.getString("token");
        md5Code = MD5.getMD5(md5Code);
        mSVProgressHUD.show();
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // Both passwords are sent as Get_MD5_32_low hashes, matching how the withdrawal sends
        // mpwd.
        params.put("password1", Get_MD5_32_low(oldPassword));
        params.put("password2", Get_MD5_32_low(NewPassword));
        params.put("userID", g_user.getString ("userID"));
        params.put("version", version);
        params.add("mcode", md5Code);

        client.post("https://api.example:7777/csi/personal/PostWalletPasswd.shtml", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                // called when response HTTP status is "200 OK"
                try {

                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");

                    if("1".equals(c)){
                        mSVProgressHUD.dismiss();
                        // This read throws if "d" is absent, which skips the hasPwd update below
                        // and lands in the catch.
                        json.getString("d");
                        // Updates the cached user so the next withdraw tap skips setup without
                        // reloading the user.
                        g_user.put("hasPwd", "1");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Goes straight on to the withdrawal using the new password's
                                    // hash and whatever amount etAmount holds at that moment.
                                    walletOut(Get_MD5_32_low(NewPassword));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }, 1000);

                    }else {
                        final String d = json.get("d").toString();
                        // Same logout handling as in walletOut when the session is rejected with
                        // 401.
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
     * Rebuilds the withdrawal password prompt after a code "2" reply, using the server message d
     * as the dialog text. It replaces alert1, so later dismiss calls act on this dialog.
     */
    public void inputPWD(String d){
        ViewGroup extView = (ViewGroup) LayoutInflater.from(self).inflate(R.layout.alertext_form_password, null);
        GridPasswordView gpPassword = (GridPasswordView) extView.findViewById(R.id.gpPassword);
        gpPassword.setPasswordType(PasswordType.NUMBER);
        gpPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if(psw.length() == 6){
                    try{
                        final String old_password = Get_MD5_32_low(psw);
                        // Hides the soft keyboard before dismissing, then retries walletOut a
                        // second later with the new hash.
                        hideInputMode();
                        alert1.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    walletOut(old_password);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }, 1000);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });
        // Same cancel-only dialog as the first prompt, but titled for the withdrawal password and
        // showing the server's message.
        alert1 = new AlertView("请输入提现密码", d, "取消", null, null, self, AlertView.Style.Alert, new OnItemClickListener(){
            public void onItemClick(Object o,int position){
            }
        });
        alert1.setMarginBottom(130);
        alert1.addExtView(extView);
        alert1.show();
    }


}
