/*
 * Lists the user's own listings in two tabs backed by two paged endpoints, and lets the user
 * change status, edit, delete or refresh a listing from a long-press action sheet. The active tab
 * is tracked through the radio buttons' selected state, and every load or action reads it to pick
 * the GetMyfindList2/3 URL or the matching postFind2/3byupdate URL. searchDataWithFS posts a page
 * request and appends the returned rows to fsList, the list the adapter shares; fspageNumber is
 * advanced before a load-more and rolled back on an empty or failed page. postFind3byupdate posts
 * a change and, one second after success, removes a row or reloads page one. A stored boolean read
 * in onResume triggers a full reload when it is true.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.fc.BSDetailEditActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FCDetailEditActivity;
import com.solbenix.cshcar.fc.FSAdapter;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFCActivity extends BaseActivity {

    Activity self;

    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;

    /**
     * 1-based page index sent as pageindex. It is reset to 1 on every fresh load and incremented
     * before each load-more.
     */
    int fspageNumber = 1;

    RadioGroup radioGroup;
    RadioButton bun;
    RadioButton bun2;


    PullToRefreshListView lv_fs;
    SVProgressHUD mSVProgressHUD;

    FSAdapter fsAdapter;

    /**
     * One JSON object per listing, in the order the server returned them. The adapter is built
     * with this same list, so clearing or appending here changes what the list shows once the
     * adapter is notified.
     */
    List<JSONObject> fsList = new ArrayList<JSONObject>();

    String fsfindArray = null;
    String fsKeyWord = "";

    /**
     * Copy of the stored refresh flag, taken in onResume.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fc);

        SysApplication.getInstance().addActivity(this);

        self = this;

        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout)findViewById(R.id.nav1);
        btnleft = (TextView)findViewById(R.id.btn_left);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnRight = (Button)findViewById(R.id.btnRight);

        radioGroup = (RadioGroup)findViewById(R.id.radio_group_test);

        //将第一项设置为默认
        radioGroup.check(R.id.radio_button_test_001);

        bun = (RadioButton)findViewById(R.id.radio_button_test_001);
        bun2 = (RadioButton)findViewById(R.id.radio_button_test_003);

        // Every load and action reads setSelected, not the checked state, to choose an endpoint,
        // so both buttons are set explicitly here and again on each tab change.
        bun.setSelected(true);
        bun2.setSelected(false);

        // The listener is attached after the initial check, so that check does not run the reload
        // branch while fsAdapter is still unassigned. The first load happens at the end of
        // onCreate instead.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab switch discards all rows, rewinds to page 1 and fetches the other
                // endpoint. Both fsList and the adapter's own data are cleared before notifying,
                // so the list stays empty until the new page arrives.
                switch (checkedId) {
                    case R.id.radio_button_test_001:
                        bun.setSelected(true);
                        bun2.setSelected(false);

                        try {
                            fsList.clear();
                            fspageNumber = 1;
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList2.shtml");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.radio_button_test_003:
                        bun2.setSelected(true);
                        bun.setSelected(false);


                        try {
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList3.shtml");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });

        lv_fs = (PullToRefreshListView)findViewById(R.id.lv);

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
        lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 1 with an emptied fsList, then fetches the
                // endpoint of the active tab.
                try {
                    fspageNumber = 1;
                    fsList.clear();
                    fsAdapter.notifyDataSetChanged();
                    fsfindArray = null;
                    fsKeyWord = "";

                    if(bun.isSelected()) {
                        searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList2.shtml");
                    }else{
                        searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList3.shtml");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is advanced before the request, and searchDataWithFS rolls it back
                // when the page comes back empty or the request fails. For example, asking for
                // page 4 when nothing is left sets it back to 3, so the next pull-up asks for page
                // 4 again.
                ++fspageNumber;
                try {
                    if(bun.isSelected()) {
                        searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList2.shtml");
                    }else{
                        searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList3.shtml");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts a header row ahead of the data, so the adapter
                // position is one more than the fsList index: the first listing arrives as
                // position 1 and reads fsList.get(0).
                JSONObject car = fsList.get(position - 1);

                try {
                    // A dataTypes value of "3" opens BSDetailActivity and any other value opens
                    // FCDetailActivity. The whole row is passed as a JSON string extra with isEdit
                    // set to true. If the key is missing, getString throws and no screen opens.
                    String dataTypes=car.getString("dataTypes");
                    if("3".equals(dataTypes)) {
                        Intent intent = new Intent(self, BSDetailActivity.class);
                        intent.putExtra("car", car.toString());
                        intent.putExtra("isEdit", true);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(self, FCDetailActivity.class);
                        intent.putExtra("car", car.toString());
                        intent.putExtra("isEdit", true);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lv_fs.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Uses the same one-row header offset as the tap handler.
                final JSONObject car = fsList.get(position - 1);

                String str = "";

                // The label of the first action depends on the listing's flag: 1 gives one label
                // and any other number gives the other. When there is no flag key, the label stays
                // empty.
                try {
                    if(!car.isNull("flag")) {//判断key是否存在
                        if (car.getInt("flag") == 1) {
                            str = "下架";
                        } else {
                            str = "上架";
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The sheet's item positions 0 to 3 map, in order, to the flag-dependent status
                // change, edit, delete and refresh. The inner position parameter shadows the
                // long-pressed list position.
                new AlertView("相关操作", null, "取消", null, new String[]{str, "编辑", "删除", "刷新"}, self, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                        // A status change sends type "1" when flag is 1 and "2" otherwise, to the
                        // update URL of the active tab. The arguments -1 and true mean no row is
                        // removed locally and the list is reloaded after success.
                        if (position == 0) {
                            try {
                                if(car.getInt("flag")==1) {
                                    if (bun.isSelected()) {
                                        String cId = car.getString("id");
                                        postFind3byupdate("https://api.service.example:7777/csi/find/postFind2byupdate.shtml", cId, "1", -1, true);
                                    }
                                    if (bun2.isSelected()) {
                                        String cId = car.getString("id");
                                        postFind3byupdate("https://api.service.example:7777/csi/find/postFind3byupdate.shtml", cId, "1", -1, true);
                                    }
                                }else{
                                    if (bun.isSelected()) {
                                        String cId = car.getString("id");
                                        postFind3byupdate("https://api.service.example:7777/csi/find/postFind2byupdate.shtml", cId, "2", -1, true);
                                    }
                                    if (bun2.isSelected()) {
                                        String cId = car.getString("id");
                                        postFind3byupdate("https://api.service.example:7777/csi/find/postFind3byupdate.shtml", cId, "2", -1, true);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Edit chooses between the two edit screens by dataTypes, in the same way
                        // a tap chooses the detail screen.
                        if (position == 1) {
                            try {
                                String dataTypes=car.getString("dataTypes");
                                if("3".equals(dataTypes)) {

                                    Intent intent = new Intent(self, BSDetailEditActivity.class);
                                    intent.putExtra("car", car.toString());
                                    intent.putExtra("isEdit", true);
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent(self, FCDetailEditActivity.class);
                                    intent.putExtra("car", car.toString());
                                    intent.putExtra("isEdit", true);
                                    startActivity(intent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // indexOf finds the row in fsList by equality, so it passes the data index
                        // rather than the header-shifted list position.
                        if (position == 2) {
                            try {
                                if (bun.isSelected()) {
                                    String cId = car.getString("id");
                                    // A successful delete removes the pressed row from the
                                    // adapter and skips the reload that flag=false would
                                    // otherwise trigger.
                                    postFind3byupdate("https://api.service.example:7777/csi/find/postFind2byupdate.shtml", cId, "4", fsList.indexOf(car), false);
                                }
                                if (bun2.isSelected()) {
                                    String cId = car.getString("id");
                                    postFind3byupdate("https://api.service.example:7777/csi/find/postFind3byupdate.shtml", cId, "4", fsList.indexOf(car), false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Refresh sends type "3" and reloads the list after success, the same way
                        // a status change does.
                        if (position == 3) {
                            try {
                                if (bun.isSelected()) {
                                    String cId = car.getString("id");
                                    postFind3byupdate("https://api.service.example:7777/csi/find/postFind2byupdate.shtml", cId, "3", -1, true);
                                }
                                if (bun2.isSelected()) {
                                    String cId = car.getString("id");
                                    postFind3byupdate("https://api.service.example:7777/csi/find/postFind3byupdate.shtml", cId, "3", -1, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();

                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });


        // checkLogin is evaluated once, here, and its result is handed to FSAdapter when the
        // adapter is built.
        boolean isLogin = checkLogin();
        fsAdapter = new FSAdapter(self, fsList, isLogin);

        lv_fs.setAdapter(fsAdapter);


        try {
            // The stored flag is cleared before the first load. Otherwise a leftover true value
            // would make onResume, which runs right after onCreate, start a second reload of page
            // 1.
            SpConfig.getInstance().putBool("my_fc_is_refresh", false);
            searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList2.shtml");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause and onDestroy reset the stored flag to false, so a true value here means it was
        // set after this activity last paused. The reload that follows mirrors a pull-down.
        flag = SpConfig.getInstance().getBool("my_fc_is_refresh");

        if(flag){
            try {
                //清除
                fspageNumber = 1;
                fsList.clear();
                fsAdapter.notifyDataSetChanged();
                fsfindArray = null;
                fsKeyWord = "";

                if(bun.isSelected()) {
                    searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList2.shtml");
                }else{
                    searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList3.shtml");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        SpConfig.getInstance().putBool("my_fc_is_refresh", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpConfig.getInstance().putBool("my_fc_is_refresh", false);
    }

    /**
     * Posts one page request to url and, on success, appends the returned rows to fsList. Callers
     * set fspageNumber beforehand and, for a fresh load, clear fsList first.
     */
    public void searchDataWithFS(String url) throws JSONException {

        String version = AppUtils.getVersionName(self);

        // mcode is the MD5 of the literal string "userid=<id>&token=<token>", and it is sent
        // alongside userID in place of the token itself.
        String par="userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
        String md5Code= MD5.getMD5(par);

        mSVProgressHUD.showWithStatus("加载中");

        // A new client is created for every request, using ports 80 and 443 for plain and TLS
        // connections.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        if(g_user != null)
            params.put("userID", g_user.getString("userID"));
        else
            params.put("userID", "");

        // Requests twenty rows per page, with pageindex carrying the current fspageNumber.
        params.put("pageindex", fspageNumber);
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode",md5Code);

        client.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The HUD and the pull-to-refresh indicator are stopped before parsing, so they
                // end even when the body fails to parse.
                mSVProgressHUD.dismiss();

                lv_fs.onRefreshComplete();

                try {
                    String tempV = new String(responseBody);
                    JSONObject jObject = new JSONObject(tempV);
                    String c = jObject.getString("c");

                    if ("1".equals(c)) {

                        JSONArray jArray = new JSONArray(jObject.getString("list"));

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);

                            fsList.add(obj);
                        }
                        // An empty page rolls the counter back, clamped at 1, so the next pull-up
                        // retries the same page. For example, a pull-up from 1 to 2 that returns
                        // nothing goes back to 1. The adapter is not notified in this case because
                        // no rows were added.
                        if (jArray.length() == 0) {
                            fspageNumber--;
                            if (fspageNumber <= 0)
                                fspageNumber = 1;
                            mSVProgressHUD.showInfoWithStatus("没有数据了");
                        } else {
                            fsAdapter.notifyDataSetChanged();
                        }

                    } else {
                        String d = jObject.get("d").toString();

                        // A 401 ends the session: the login screen is started, the stored
                        // User.Config file is deleted and g_user is cleared before the activity
                        // stack is emptied.
                        if (c.equals("401")) {
                            mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);

                            Intent intent = new Intent(self, LoginActivity.class);
                            startActivity(intent);

                            deleteFile("User.Config");

                            g_user = null;

                            //退出所有已经打开的Activity
                            ActivityManager.popAll();

                        } else {
                            mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mSVProgressHUD.dismiss();
                lv_fs.onRefreshComplete();
                // A failed request undoes the pull-up increment without going below 1, so a failed
                // page-1 load stays at 1.
                fspageNumber = Math.max(1, fspageNumber - 1);
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });

    }

    //c:接口返回的状态码:1,成功;***,其他错误及原因;d:返回提示信息
    public void postFind3byupdate(String url, String carid, String type, final int position, final boolean flag) throws JSONException {

        // Posts an action of the given type for listing carid to url. On success it shows the
        // server message, then after 1000 ms it removes the row at position from the adapter when
        // position is not -1, and reloads from page 1 when flag is true. The callers above pass
        // either (-1, true) or (row index, false).
        String version = AppUtils.getVersionName(self);

        String par="userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
        String md5Code= MD5.getMD5(par);

        mSVProgressHUD.showWithStatus("加载中");

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        if(g_user != null)
            params.put("userID", g_user.getString("userID"));
        else
            params.put("userID", "");

        params.put("carid", carid);
        params.put("type", type);
        params.put("version", version);
        params.add("mcode",md5Code);

        client.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mSVProgressHUD.dismiss();

                lv_fs.onRefreshComplete();

                try {
                    String tempV = new String(responseBody);
                    JSONObject jObject = new JSONObject(tempV);
                    String c = jObject.getString("c");

                    if ("1".equals(c)) {
                        final String d = jObject.get("d").toString();

                        mSVProgressHUD.showSuccessWithStatus(d);

                        // The Handler binds to the thread that runs this callback, so the delayed
                        // task runs there. The list changes only after the success message has
                        // been shown for one second.
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if(position!=-1) {
                                    fsAdapter.removeIndex(position);
                                }

                                // This flag is the method parameter, which shadows the activity
                                // field of the same name.
                                if(flag) {

                                    try {
                                        //清除
                                        fspageNumber = 1;
                                        fsList.clear();
                                        fsAdapter.notifyDataSetChanged();
                                        fsfindArray = null;
                                        fsKeyWord = "";

                                        if(bun.isSelected()) {
                                            searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList2.shtml");
                                        }else{
                                            searchDataWithFS("https://api.service.example:7777/csi/personal/GetMyfindList3.shtml");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, 1000);


                    } else {
                        String d = jObject.get("d").toString();

                        if (c.equals("401")) {
                            mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);

                            Intent intent = new Intent(self, LoginActivity.class);
                            startActivity(intent);

                            deleteFile("User.Config");

                            g_user = null;

                            //退出所有已经打开的Activity
                            ActivityManager.popAll();

                        } else {
                            mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike searchDataWithFS, a failure here leaves fspageNumber untouched and shows
                // no message.
                mSVProgressHUD.dismiss();
                lv_fs.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {
            }

        });

    }


}
