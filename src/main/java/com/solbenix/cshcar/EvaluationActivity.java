/*
 * Lets the user rate an order on three star bars and write a comment, then posts this with a
 * signed user id to the server. Star changes are stored as scores in fields; submit checks the
 * text and calls postMyIdea. The response either closes the screen, shows an error, or, on code
 * 401, sends the user back to login after clearing the stored session.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {

    TextView btnleft, tvTitle;
    Button btnRight, btn_submit;
    EditText etComments;
    /**
     * Order id taken from the launching Intent's "oderId" extra; it is sent as is, even if the
     * caller did not set it.
     */
    String oderId;
    SVProgressHUD mSVProgressHUD;
    Activity self;
    /**
     * The three scores start at 0 and keep that value unless the user moves the matching bar.
     */
    int desc = 0;//描述相符
    int speed = 0;//送达速度
    int service = 0;//服务态度
    RatingBar room_ratingbar,room_ratingbar2,room_ratingbar3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        oderId = getIntent().getStringExtra("oderId");
        initView();
        initEvent();
    }

    private void initView() {
        btnleft = (TextView) findViewById(R.id.btn_left);
        etComments = (EditText) findViewById(R.id.etComments);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
        room_ratingbar2 = (RatingBar) findViewById(R.id.room_ratingbar2);
        room_ratingbar3 = (RatingBar) findViewById(R.id.room_ratingbar3);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        room_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The score is twice the whole-star part of the rating: 3.5 stars gives (int)3.5 =
                // 3, so 6, and any half star is dropped.
                desc = 2 * (int) rating;
            }
        });
        room_ratingbar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                speed = 2 * (int) rating;
            }
        });
        room_ratingbar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                service = 2 * (int) rating;
            }
        });

    }

    private void initEvent() {
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty text is rejected; a comment of just spaces passes, and ratings left
                // at 0 are not checked.
                if ("".equals(etComments.getText().toString())) {
                    mSVProgressHUD.showErrorWithStatus("请输入评论内容");
                } else {
                    try {
                        postMyIdea();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void postMyIdea() throws Exception {
        String version =AppUtils.getVersionName(self);
        // Request signature: the MD5 of the userid and token pair, in exactly this format.
        String mcode = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
        mSVProgressHUD.show();
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("userID", g_user.getString("userID"));
        params.put("orderID", oderId);
        // The comment is URL-encoded as UTF-8 before it is put into the form params.
        params.put("comments", URLEncoder.encode(etComments.getText().toString(), "utf-8"));
        params.put("desc", desc + "");
        params.put("speed", speed + "");
        params.put("service", service + "");
        params.put("version", version);
        params.add("mcode", mcode);
        client.post("https://if.carservice.example:7777/csi/order/postMyIdea.shtml",params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response);
                    JSONObject json = new JSONObject(str);

                    String c = json.getString("c");
                    // c equal to "1" means accepted: the server's message from d is shown and the
                    // screen closes after half a second.
                    if ("1".equals(c)) {
                        String d = json.get("d").toString();
                        mSVProgressHUD.showSuccessWithStatus(d);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                self.finish();
                            }
                        }, 500);
                    } else {
                        String d = json.get("d").toString();
                        // 401 is handled as an ended session: the login screen is started, the
                        // saved User.Config file is deleted, the shared g_user is cleared and
                        // ActivityManager.popAll is called.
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
                    // An unparseable body or a missing key only hides the HUD.
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network or HTTP error hides the HUD without any message.
                mSVProgressHUD.dismiss();
            }
        });
    }
}
