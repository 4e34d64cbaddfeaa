/*
 * Hosts the main screen: a bottom radio group swaps four content fragments inside one container,
 * and three seconds after creation the activity asks the server for the latest app version.
 * initView attaches the home fragment and records it in mContent. onClick routes each button to
 * switchContent, which hides the fragment in mContent and adds or shows the chosen one, so each
 * fragment is added once and then kept alive. doCheckAppUpdate delays checkAppUpdate, whose
 * response may post an update dialog 500 ms later.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivityNew extends BaseActivity implements View.OnClickListener {
    Activity self;
    SVProgressHUD mSVProgressHUD;

    CarsalesFragment cFragment;
    HomeFragment homeFragment;
    CarSearchFragment csFragment;
    PersonalInfoFragment infoFragment;

    /**
     * The fragment now visible in fl_content. switchContent hides it before showing another, so it
     * must be non-null before the first tab click; initView sets it to homeFragment.
     */
    private Fragment mContent;

    RadioButton rb_home, rb_car_sales, rb_car_search,rb_info;
    RadioGroup rgHomeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main_activity);
        SysApplication.getInstance().addActivity(this);
        self = this;

        mSVProgressHUD = initHUD(self);
        // initView must run before initEvent, because initEvent attaches listeners to the buttons
        // that initView looks up.
        initView();
        initEvent();
        doCheckAppUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        rgHomeMenu = (RadioGroup)findViewById(R.id.rgHomeMenu);
        rb_home = (RadioButton)findViewById(R.id.rb_home);
        rb_car_sales = (RadioButton)findViewById(R.id.rb_car_sales);
        rb_car_search = (RadioButton)findViewById(R.id.rb_car_search);
        rb_info = (RadioButton)findViewById(R.id.rb_info);
        rb_home.setChecked(true);

        // All four fragments are created up front, but only the home fragment is attached here.
        // The others are added the first time their tab is chosen.
        homeFragment = new HomeFragment();
        cFragment = new CarsalesFragment();
        csFragment = new CarSearchFragment();
        infoFragment = new PersonalInfoFragment();

        commitFragment(R.id.fl_content, homeFragment);
        mContent = homeFragment;
    }

    public void initEvent(){
        rb_home.setOnClickListener(this);
        rb_car_sales.setOnClickListener(this);
        rb_car_search.setOnClickListener(this);
        rb_info.setOnClickListener(this);


    }



    @Override
    public void onClick(View v){
        // Each tab id maps to one fragment. Ids not listed reach default and do nothing.
        switch (v.getId()){
            case R.id.rb_home:
                switchContent(homeFragment);
                break;

            case R.id.rb_car_sales:
                switchContent(cFragment);
                break;
            case R.id.rb_car_search:
                switchContent(csFragment);
                break;
            case R.id.rb_info:
                switchContent(infoFragment);
            default:
                break;
        }
    }

    public void switchContent(Fragment to) {
        // Choosing the tab already on screen does nothing, so the same fragment is never hidden
        // and shown in one transaction.
        if (mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mContent).add(R.id.fl_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
            // Updated after the commit call, so the next switch hides the fragment that is now on
            // screen.
            mContent = to;
        }
    }

    public void doCheckAppUpdate(){
        // The Handler is bound to the thread that calls this method, the main thread when called
        // from onCreate, so the request starts there after 3000 ms. Any exception thrown while
        // starting the request is printed and otherwise ignored.
        Handler mHandler = new android.os.Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkAppUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    public void checkAppUpdate() throws Exception{
        // Client built with the SSL fix off and ports 80 for HTTP and 443 for HTTPS. The reply
        // arrives through the handler callbacks below.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        params.put("platform", "Android");
        params.put("appKey", "jeepsale_android");
        client.post("https://i.app.example/index.php?api=json&c=app&a=getApp", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String str = new String(bytes);
                    JSONObject json = new JSONObject(str);
                    // The reply carries a status in c and its payload in d. Only c equal to "1"
                    // counts as success, and d is itself a JSON string that is parsed a second
                    // time.
                    String c = json.getString("c");

                    if("1".equals(c)){

                        JSONObject d = new JSONObject(json.getString("d"));
                        final String ver = d.getString("ver");
                        String app_ver = getAppVersionName(self);
                        // Any version string that differs from the installed one triggers the
                        // prompt, not only a newer one. For example, installed 2.1 with server 2.0
                        // still shows the dialog.
                        if(!app_ver.equals(ver)){
                            final String remark = d.getString("remark");
                            final String upgrade = d.getString("upgrade");
                            final String url = d.getString("url");
                            Handler mHandler = new android.os.Handler();
                            // The dialog is shown 500 ms after the response is parsed.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if("1".equals(upgrade)){
                                        // 强制更新：没有取消按钮，打开下载地址后关闭当前页面
                                        AlertView alert = new AlertView("发现新版本", remark, null, null, new String[]{"更新"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(Object o, int position) {
                                                // Only position 0 is handled, which is the single
                                                // update button in the others array.
                                                if (position == 0) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(url));
                                                    startActivity(intent);
                                                    MainActivityNew.this.self.finish();

                                                }
                                            }
                                        });
                                        alert.show();
                                    }else{
                                        // Any upgrade value other than "1" gives an optional
                                        // prompt with a cancel button. Only position 0 opens the
                                        // download URL, and this activity keeps running; any other
                                        // position, such as cancel, opens nothing.
                                        new AlertView("发现新版本", remark, "取消", null, new String[]{"更新"}, self, AlertView.Style.Alert, new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(Object o, int position) {
                                                if (position == 0) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(url));
                                                    startActivity(intent);
                                                }
                                            }
                                        }).show();
                                    }

                                }
                            }, 500);
                        }

                    }

                } catch (Exception e) {

                }

            }
            // A failed request is dropped: the user sees no message and no later check is
            // scheduled.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
