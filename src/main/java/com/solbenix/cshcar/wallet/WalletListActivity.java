/*
 * Shows one kind of wallet record as a paged, pull-to-refresh list, with the kind taken from the
 * "dt" intent extra. onCreate binds the views and calls Init, which sets the title and listeners,
 * attaches WalletAdapter to dataList and requests the first page through WalletList. A pull-down
 * resets to page 1 and empties the list. A pull-up advances pageNumber. The response handler
 * either appends the page's rows to the shared dataList or steps pageNumber back. A server code of
 * 401 discards the stored user and opens the login screen.
 */
package com.solbenix.cshcar.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WalletListActivity extends BaseActivity {
    WalletAdapter Adapter;
    Button btnRight;
    TextView btnleft;
    PullToRefreshListView lv;
    SVProgressHUD mSVProgressHUD;
    RelativeLayout nav1;
    Activity self;
    TextView tvTitle;
    /**
     * The adapter is built on this same list instance, so appending here and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * One-based page index sent as pageindex; the handlers step it back but never below 1.
     */
    int pageNumber = 1;
    /**
     * Init overwrites this with the "dt" extra; only the values "1" to "4" select a title in Init
     * and an endpoint in WalletList.
     */
    String dataTypes = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_list);
        SysApplication.getInstance().addActivity(this);
        // Kept so the anonymous listeners and the HTTP callback can reach this activity.
        self = this;
        this.mSVProgressHUD = initHUD(self);
        this.nav1 = (RelativeLayout) findViewById(R.id.nav1);
        this.btnleft = (TextView) findViewById(R.id.btn_left);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.btnRight = (Button) findViewById(R.id.btnRight);
        this.lv = (PullToRefreshListView) findViewById(R.id.lv);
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
    public void Init() {
        // When opened with the "push" extra, g_user is rebuilt from the saved "User.Config" data;
        // if that cannot be read or parsed, the activity is finished.
        if (getIntent().getBooleanExtra("push", false)) {
            try {
                g_user = new JSONObject((String) ReadData("User.Config"));
            } catch (Exception e) {
                finish();
            }
        }
        this.dataTypes = getIntent().getStringExtra("dt");
        if ("1".equals(this.dataTypes)) {
            this.tvTitle.setText("提现记录");
        }
        if ("2".equals(this.dataTypes)) {
            this.tvTitle.setText("充值记录");
        }
        if ("3".equals(this.dataTypes)) {
            this.tvTitle.setText("账单记录");
        }
        if ("4".equals(this.dataTypes)) {
            this.tvTitle.setText("冻结记录");
        }
        this.btnleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.finish();
            }
        });
        // BOTH turns on pull-down (reload) and pull-up (next page) together.
        this.lv.setMode(PullToRefreshBase.Mode.BOTH);
        this.lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the response fills an empty list from page 1; the
                // adapter is notified at once so the cleared list is shown while loading.
                pageNumber = 1;
                dataList.clear();
                Adapter.notifyDataSetChanged();
                try {
                    WalletList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNumber is advanced before the request; it is stepped back if the page comes
                // back empty or the request fails.
                pageNumber++;
                try {
                    WalletList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        // Created before the first WalletList call and before any pull-down, since the refresh
        // listener calls Adapter.notifyDataSetChanged.
        this.Adapter = new WalletAdapter(self, this.dataList, R.layout.listview_wallet_item, new String[0], new int[0]);
        this.lv.setAdapter(this.Adapter);
        try {
            WalletList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Picks the endpoint from dataTypes, shows the loading HUD and posts the current page, 20 per
     * page, for the stored user; a JSONException from g_user propagates to the callers, which
     * catch it.
     */
    public void WalletList() throws Exception {
        String url = null;
        if ("1".equals(this.dataTypes)) {
            url = "https://api.service.example:7777/csi/personal/GetWithdrawalslog.shtml";
        }
        if ("2".equals(this.dataTypes)) {
            url = "https://api.service.example:7777/csi/money/walletRecord.shtml";
        }
        if ("3".equals(this.dataTypes)) {
            url = "https://api.service.example:7777/csi/money/getWalletlog.shtml";
        }
        if ("4".equals(this.dataTypes)) {
            url = "https://api.service.example:7777/csi/money/getFrozenWalletlog.shtml";
        }
        String v = AppUtils.getVersionName(this.self);
        String userId = g_user.getString("userID");
        String token = g_user.getString("token");
        // The token itself is not among the posted params; only this digest of the user id and
        // token is sent, as mcode.
        String md5Code = MD5.getMD5("userid=" + userId + "&token=" + token);
        this.mSVProgressHUD.showWithStatus("加载中");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sends the page counter as it stands now; for example, two pull-ups after the first load
        // send 2 and then 3.
        params.put("pageindex", this.pageNumber);
        params.put("pagepernum", "20");
        params.put("userID", g_user.getString("userID"));
        params.put("version", v);
        params.add("mcode", md5Code);
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Done first so the HUD and the refresh indicator are cleared on every path
                    // after the response arrives.
                    mSVProgressHUD.dismiss();
                    lv.onRefreshComplete();
                    JSONObject jo = new JSONObject(new String(response));
                    String c = jo.getString("c");
                    // "1" means the body holds "list"; any other code carries a message in "d".
                    if ("1".equals(c)) {
                        JSONArray json = new JSONArray(jo.getString("list"));
                        for (int i = 0; i < json.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject o = json.getJSONObject(i);
                            // Status depends on source: source "0" reads "status", any other
                            // source reads "paySatus", and a missing source is stored as "-1" and
                            // reads "status". For example, {"source":"2","paySatus":"1"} gives
                            // status "1" and source "2".
                            if (!o.isNull("source")) {
                                if ("0".equals(o.getString("source"))) {
                                    if (!o.isNull("status")) {
                                        map.put("status", o.getString("status"));
                                    }
                                } else if (!o.isNull("paySatus")) {
                                    map.put("status", o.getString("paySatus"));
                                }
                                map.put("source", o.getString("source"));
                            } else {
                                map.put("source", "-1");
                                if (!o.isNull("status")) {
                                    map.put("status", o.getString("status"));
                                }
                            }
                            // Missing text fields default to "" so every row has the same string
                            // keys for the adapter.
                            if (!o.isNull("createDate")) {
                                map.put("createDate", o.getString("createDate"));
                            } else {
                                map.put("createDate", "");
                            }
                            if (!o.isNull("orderID")) {
                                map.put("orderID", o.getString("orderID"));
                            } else {
                                map.put("orderID", "");
                            }
                            // Both branches store the activity's dataTypes, so each row carries
                            // the list's record kind whatever the record holds.
                            if (!o.isNull("dataTypes")) {
                                map.put("dataTypes", dataTypes);
                            } else {
                                map.put("dataTypes", dataTypes);
                            }
                            if (!o.isNull("total")) {
                                map.put("total", o.getString("total"));
                            } else {
                                map.put("total", "");
                            }
                            if (!o.isNull("remark")) {
                                map.put("remark", o.getString("remark"));
                            } else {
                                map.put("remark", "");
                            }
                            if (!o.isNull("imageList")) {
                                map.put("imageList", o.getString("imageList"));
                            } else {
                                map.put("imageList", "");
                            }
                            dataList.add(map);
                        }
                        if (json.length() == 0) {
                            // Empty page: step back so the next pull-up asks for the same page again
                            pageNumber--;
                            // Keeps the counter valid when page 1 itself is empty: 1 becomes 0,
                            // then is reset to 1.
                            if (pageNumber <= 0) {
                                pageNumber = 1;
                            }
                        } else {
                            // The adapter is notified only when rows were actually appended.
                            Adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Undoes the pull-up's increment so a retry asks for the same page; page 1
                        // is left as it is.
                        if (pageNumber > 1) pageNumber--;
                        String d = jo.get("d").toString();
                        // On 401 the message gets a re-login suffix. The login screen is started,
                        // the saved user file is deleted and g_user is cleared, then the activity
                        // stack is popped.
                        if (c.equals("401")) {
                            mSVProgressHUD.showErrorWithStatus(String.valueOf(d) + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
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
                    // A parse failure only hides the HUD; any rows already appended from this page
                    // stay in dataList.
                    mSVProgressHUD.dismiss();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Same step-back as a server error, so the next pull-up asks for the page that
                // failed again.
                if (pageNumber > 1) pageNumber--;
                mSVProgressHUD.dismiss();
                lv.onRefreshComplete();
            }

            public void onRetry(int retryNo) {
            }
        });
    }
}
