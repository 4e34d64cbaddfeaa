/*
 * Shows one car listing fetched from the server and lets the user either edit its validity period,
 * phone-hiding switch and remark, or act on someone else's listing by quoting or calling. The
 * listing arrives as a JSON string in the "car" intent extra; its id drives getCarInfo, whose
 * response replaces the shared car field and then fills the screen through showInfo. The right
 * button sends the edited values through CarEdit. The "detail_is_refresh" preference flag tells
 * onResume to fetch again, and onDestroy clears it.
 */
package com.solbenix.cshcar.fc;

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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.utils.Utils;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.zcw.togglebutton.ToggleButton;

import org.apache.http.Header;
import org.json.JSONObject;

public class FCDetailEditActivity extends BaseActivity {

    RelativeLayout nav1;
    TextView btnleft,tvTitle;
    Button btnRight;
    RelativeLayout n1,n2,n3,n4,n5,n10,n11,n12,n13,
            n16,n18,n19,n21;
    TextView tvcarSeries,tvselColor,tvsellAddress,tvStatus,tvtakeTime,tvexpTime,tvaccessoriesDescrption,tvremark,tv_guidance,tv_quoted_price;
    ToggleButton tvhaveAccessories;

    /**
     * Keeps the activity reachable from the anonymous listeners and network callbacks, which need
     * it as a Context and to finish the screen.
     */
    Activity self;

    LinearLayout nBottom;
    LinearLayout btn1,btn2,btn3;

    SVProgressHUD mSVProgressHUD;

    String[] Status = {"现货","期货"};
    String[] expTime = {"1天","3天","7天","30天"};
    String[] takeTime = {"客户问车，说个行情","准户比价，拿出诚意"};
    String quoteStatus = "1";
    /**
     * Holds the listing being shown: first the parsed intent extra, then the object from the
     * server's "data" field. Every button handler and both requests read from it, so it must be
     * set before any of them runs.
     */
    JSONObject car = null;
    String c_userID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_detail_edit);

        SysApplication.getInstance().addActivity(this);

        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        n1 = (RelativeLayout) findViewById(R.id.n1);
        n2 = (RelativeLayout) findViewById(R.id.n2);
        n3 = (RelativeLayout) findViewById(R.id.n3);
        tvcarSeries = (TextView) findViewById(R.id.tvcarSeries);
        n4 = (RelativeLayout) findViewById(R.id.n4);
        tvselColor = (TextView) findViewById(R.id.tvselColor);
        n5 = (RelativeLayout) findViewById(R.id.n5);
        tvsellAddress = (TextView) findViewById(R.id.tvsellAddress);

        n10 = (RelativeLayout) findViewById(R.id.n10);
        n11 = (RelativeLayout) findViewById(R.id.n11);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        n12 = (RelativeLayout) findViewById(R.id.n12);
        tvtakeTime = (TextView) findViewById(R.id.tvtakeTime);
        n13 = (RelativeLayout) findViewById(R.id.n13);
        tvexpTime = (TextView) findViewById(R.id.tvexpTime);
        n16 = (RelativeLayout) findViewById(R.id.n16);
        tvhaveAccessories = (ToggleButton) findViewById(R.id.tvhaveAccessories);
        n18 = (RelativeLayout) findViewById(R.id.n18);
        tvaccessoriesDescrption = (TextView) findViewById(R.id.tvaccessoriesDescrption);
        n19 = (RelativeLayout) findViewById(R.id.n19);
        tvremark = (TextView) findViewById(R.id.tvremark);
        n21 = (RelativeLayout) findViewById(R.id.n21);
        tv_guidance = (TextView) findViewById(R.id.tv_guidance);

        nBottom = (LinearLayout) findViewById(R.id.nBottom);
        btn1 = (LinearLayout) findViewById(R.id.btn1);
        btn2 = (LinearLayout) findViewById(R.id.btn2);
        btn3 = (LinearLayout) findViewById(R.id.btn3);
        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when another screen has set the flag; it parses the extra again and repeats
        // the same fetch as Init, so the shown data is replaced by a fresh copy.
        if(SpConfig.getInstance().getBool("detail_is_refresh")){
            try{
                car = new JSONObject(getIntent().getStringExtra("car"));
                getCarInfo(car.getString("id"),"");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so a later instance of this screen does not fetch again on resume unless
        // something sets it anew.
        SpConfig.getInstance().putBool("detail_is_refresh",false);
    }

    public void Init(){
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });

        // Saving is the only path to CarEdit. Rapid repeat taps are dropped, and any exception
        // thrown while building the request, such as a failed JSON lookup, is printed and nothing
        // is sent.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!Utils.isFastDoubleClick()){
                        CarEdit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass before the quote screen opens; it receives the current car
                // JSON, which is the server copy once getCarInfo has succeeded.
                if(checkAuthorize(self)){
                    if(checkAuthStatus(self)){
                        Intent intent = new Intent(self, FCQuotedAddActivity.class);
                        intent.putExtra("car",car.toString());
                        startActivity(intent);
                    }
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkAuthorize(self)){
                    if(checkAuthStatus(self)){
                        AlertView alertv = new AlertView("提示", "联系我时请说明是易达平台看到的", "取消", null,
                                new String[]{"确定"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the first and only entry of the others array, the
                                // confirm button, so cancelling places no call.
                                if(position == 0){
                                    try {
                                        MakeCall(car.getString("userConnectPhone"));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        alertv.show();
                    }
                }
            }
        });

        n13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertView alertv = new AlertView("请选择",null, "取消", null, expTime, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // A position of -1 is skipped so cancelling leaves the old text; otherwise
                        // the chosen entry is shown as is, e.g. position 2 shows "7天", which
                        // CarEdit later sends as "7".
                        if(position!=-1)
                            tvexpTime.setText(expTime[position]);
                    }
                });
                alertv.show();
            }
        });

        tvremark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup extView = (ViewGroup)LayoutInflater.from(self)
                        .inflate(R.layout.alertext_form, null);
                // The field is prefilled with the current remark so that editing starts from the
                // existing text rather than from blank.
                final EditText etText = (EditText) extView.findViewById(R.id.etText);
                etText.setText(tvremark.getText().toString());
                final AlertView alert = new AlertView("提示", "请输入备注", "取消" , null, new String[]{"提交"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if(position == 0){
                            tvremark.setText(etText.getText());
                        }
                        // Runs for every button, not just submit, so the keyboard is hidden
                        // however the dialog is closed.
                        closekb(etText);
                    }
                });
                alert.setMarginBottom(130);// 弹框整体上移
                // 添加自定义View
                alert.addExtView(extView);
                alert.show();
            }
        });

        try {
            // The extra is parsed before getCarInfo because that method builds its signature from
            // car's id; if the extra is absent or unparsable the exception is printed and no
            // request is made.
            car = new JSONObject(getIntent().getStringExtra("car"));
            getCarInfo(car.getString("id"),"");
        }catch (Exception e){e.printStackTrace();}

    }

    public void showInfo(){
        try {
            // In edit mode the whole bottom action bar is hidden and the ownership and quote
            // checks below are skipped.
            boolean isEdit = getIntent().getBooleanExtra("isEdit",false);

            if(isEdit){
                nBottom.setVisibility(View.GONE);
            }else{
                // A listing whose userID equals the logged-in user's hides all three actions,
                // since a user does not quote or call on their own car; a guest (g_user null)
                // always takes the else branch.
                if(g_user!=null && car.getString("userID").equals(g_user.getString("userID"))){
                    btn1.setVisibility(View.GONE);
                    btn2.setVisibility(View.GONE);
                    btn3.setVisibility(View.GONE);
                    btn1.setEnabled(false);
                    btn1.setBackgroundColor(Hex2RGB("CCCCCC"));
                }else{
                    btn1.setVisibility(View.VISIBLE);
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.GONE);

                }
                String isQuoted = car.getString("isQuoted");
                // This check runs after the ownership branch and overrides it: a listing with
                // isQuoted "1" shows btn3 and hides btn1 even for the owner, e.g. owner plus
                // isQuoted "1" leaves only btn3 visible.
                if("1".equals(isQuoted)){
                    btn3.setVisibility(View.VISIBLE);
                    btn1.setVisibility(View.GONE);
                    btn1.setEnabled(false);
                    btn1.setBackgroundColor(Hex2RGB("CCCCCC"));
                }else{
                    btn3.setVisibility(View.GONE);
                }
            }

            String userBusinessNature="",userIsVip="",userIsAuthenticate="",userCredibility="";
            if(!car.isNull("saleCarBusinessNature"))
                userBusinessNature = car.getString("saleCarBusinessNature");
            if(!car.isNull("userIsVip"))
                userIsVip = car.getString("userIsVip");
            if(!car.isNull("userIsAuthenticate"))
                userIsAuthenticate = car.getString("userIsAuthenticate");
            if(!car.isNull("userCredibility"))
                userCredibility = car.getString("userCredibility");
            // A value of 1 turns the switch on; any other number turns it off. If the key is null
            // the switch keeps its current state.
            if(!car.isNull("hidePhoneNumber")){
                int hidePhoneNumber = car.getInt("hidePhoneNumber");
                if(hidePhoneNumber==1)
                    tvhaveAccessories.setToggleOn(true);
                else
                    tvhaveAccessories.setToggleOff(false);
            }
            if(!car.isNull("carBrand")&&!car.isNull("carSeries")){
                // When isHave returns true only the series is shown; otherwise brand and series
                // are joined with no separator.
                if(isHave(car.getString("carBrand"),car.getString("carSeries"))){
                    tvcarSeries.setText(car.getString("carSeries"));
                }else{
                    tvcarSeries.setText(car.getString("carBrand")+car.getString("carSeries"));
                }
            }
            if(!car.isNull("outColor")&&!car.isNull("innerColor")){
                tvselColor.setText(car.getString("outColor") + "/" + car.getString("innerColor"));
            }
            if(!car.isNull("officialPrice")){
                tv_guidance.setText(String.format("¥%s 万", ToWan(car.getString("officialPrice"))));
            }else{
                tv_guidance.setText(String.format("¥%s 万", ToWan("0")));
            }
            if(!car.isNull("quoteStatus")) {
                tvtakeTime.setText(getQuoteStatusStr(car.getString("quoteStatus")));
            }
            if(!car.isNull("sellAddress"))
                tvsellAddress.setText(car.getString("sellAddress"));
            if(!car.isNull("remark"))
                tvremark.setText(car.getString("remark"));
        }catch (Exception e){}
    }

    /**
     * The signature hashes "id=<car id>&version=<app version>" using the id already in car, not
     * the id argument, so car must hold the same listing before the call; callers pass car's own
     * id, so the two agree.
     */
    public void getCarInfo(String id,String carNumber) throws Exception{
        String v = AppUtils.getVersionName(self);
        String m = "id="+car.getString("id")+"&"+"version="+v;
        String mcode = MD5.getMD5(m);
        mSVProgressHUD.show();
        // With loopj's three-argument constructor, false leaves its NoHttpResponseException
        // workaround off, and 80 and 443 are given as the default HTTP and HTTPS ports.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false,
                80, 443);
        RequestParams requestParams = new RequestParams();
        requestParams.put("id",id);
        // Guests send an empty userID, so the request goes out whether or not anyone is logged in.
        if(g_user!=null)
            requestParams.put("userID",g_user.getString("userID"));
        else{
            requestParams.put("userID","");
        }
        requestParams.put("version", v);
        requestParams.add("mcode", mcode);
        asyncHttpClient.post("https://api.dealer.example:7777/csi/find/getFindinfobydatatype2.shtml", requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // called when response HTTP status is "200 OK"
                        try {
                            // The bytes are decoded with the platform default charset before being
                            // parsed as JSON.
                            String jsonStr = new String(response);
                            JSONObject json = new JSONObject(jsonStr);
                            String c = json.getString("c");
                            // The server marks success with "c" equal to "1"; any other code shows
                            // the text in "d" as an error, and that call replaces the spinner.
                            if ("1".equals(c)) {
                                mSVProgressHUD.dismiss();
                                JSONObject o = new JSONObject(
                                        json.getString("data"));
                                // The server copy replaces the intent copy, so every later button
                                // handler and CarEdit work from the fetched data.
                                car = o;
                                c_userID = car.getString("userID");
                                showInfo();
                            } else {
                                String d = json.get("d").toString();
                                mSVProgressHUD.showErrorWithStatus(
                                        d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                            }
                        } catch (Exception e) {
                            // A malformed body or missing key only removes the spinner; the screen
                            // keeps whatever it showed before.
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                        // called when the request fails
                        mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {}
                });
    }

    /**
     * Unlike getCarInfo, this signature hashes the logged-in user's id and token, so it needs
     * g_user; when g_user is null the exception reaches the save button's handler and nothing is
     * sent.
     */
    public void CarEdit() throws Exception{
        String v = AppUtils.getVersionName(self);
        String m = "userid="+g_user.getString("userID")+"&"+"token="+g_user.getString("token");
        String mcode = MD5.getMD5(m);
        mSVProgressHUD.show();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false,
                80, 443);
        RequestParams requestParams = new RequestParams();
        requestParams.put("userID",g_user.getString("userID"));
        requestParams.put("carid", car.get("id"));
        // The unit suffix is stripped so the server receives a bare number, e.g. "30天" becomes
        // "30".
        requestParams.put("validityTime", tvexpTime.getText().toString().replace("天", ""));
        // The switch state is sent as the string "1" or "0", the same encoding showInfo reads from
        // hidePhoneNumber.
        requestParams.put("hidePhoneNumber", tvhaveAccessories.isOn()?"1":"0");
        requestParams.put("remark", tvremark.getText().toString());
        requestParams.put("version", v);
        requestParams.add("mcode", mcode);
        asyncHttpClient.post("https://api.dealer.example:7777/csi/find/postFind2byedit.shtml", requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // called when response HTTP status is "200 OK"
                        try {
                            String jsonStr = new String(response);
                            JSONObject json = new JSONObject(jsonStr);
                            String c = json.getString("c");
                            if ("1".equals(c)) {
                                String d = json.get("d").toString();
                                mSVProgressHUD.showSuccessWithStatus(d);
                                // The one-second delay leaves the success message on screen before
                                // the activity closes.
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        // Sets a flag for another screen to read, telling it its
                                        // list changed; it is stored before finish so it is in
                                        // place when that screen resumes.
                                        SpConfig.getInstance().putBool("my_fc_is_refresh",true);
                                        self.finish();
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                            } else {
                                String d = json.get("d").toString();
                                // Code "401" is treated as an expired login: the message asks the
                                // user to log in again, and the session is then torn down.
                                if(c.equals("401")){
                                    mSVProgressHUD.showErrorWithStatus(
                                            d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
                                    // The login screen is started before the saved user file is
                                    // deleted, the in-memory user is cleared, and every tracked
                                    // activity is popped, so the user ends up on the login screen
                                    // alone.
                                    Intent intent = new Intent(self, LoginActivity.class);
                                    startActivity(intent);
                                    deleteFile("User.Config");
                                    g_user = null;
                                    ActivityManager.popAll();
                                }else{
                                    mSVProgressHUD.showErrorWithStatus(
                                            d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed response or missing "c" or "d" only removes the spinner;
                            // the screen stays open and nothing is refreshed.
                            mSVProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                        // called when the request fails
                        mSVProgressHUD.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {}
                });
    }
}
