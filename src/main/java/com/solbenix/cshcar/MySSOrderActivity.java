/*
 * Shows the signed-in user's purchase orders as a paged, pull-to-refresh list that is filtered by
 * a row of status tabs. Each tab, each pull gesture and each return to the screen resets or
 * advances the page index and the status filter, then calls Orderlist. Orderlist posts a request
 * and appends the returned rows to the shared fsList. A sequence counter makes sure only the
 * newest reply touches the list, the HUD or the page index. Tapping a row opens SSCarOrderActivity
 * with that order's JSON, and coming back triggers a fresh reload in onResume.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.adpter.SaleOrderAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.ss.SSCarOrderActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state is small and shared by every handler: fsList holds the rows, fspageNumber
 * holds the page index, orderStatus holds the status filter, and the tabs' selected flags record
 * which tab is current.
 */
public class MySSOrderActivity extends BaseActivity {

    RelativeLayout nav1, nav2;
    TextView btnleft, tvTitle;
    Button btnRight;
    PullToRefreshListView lv;
    SVProgressHUD mSVProgressHUD;
    /**
     * This keeps the activity so anonymous listeners and response handlers can use it as a Context
     * and call finish on it.
     */
    Activity self;

    private SyncHorizontalScrollView mHsv;
    Button[] btn = new Button[5];

    RadioGroup rg_head;
    RadioButton rb_all, rb_pay_order, rb_receivables, rb_ship, rb_receipt,
            rb_invoice, rb_ticket_collector, rb_assess, rb_cancel, rb_freeze;
    /**
     * ll_data is shown only when page 1 comes back with no rows at all, and it is hidden whenever
     * a page brings rows.
     */
    private RelativeLayout ll_data;
    /**
     * fspageNumber is the 1-based page index sent as pageindex. A pull-up moves it forward; an
     * empty or failed reply moves it back, but never below 1.
     */
    int fspageNumber = 1;
    /**
     * requestSeq is increased once per Orderlist call. A reply is applied only if its captured
     * value still equals this field, so a slow earlier reply cannot mix old rows into a newer tab
     * or page.
     */
    private int requestSeq = 0;
    /**
     * fsList collects the rows of every page loaded so far for the current tab. It is cleared on
     * each reset to page 1, and item clicks index into it.
     */
    List<JSONObject> fsList = new ArrayList<JSONObject>();
    /**
     * orderStatus is the status filter sent with each request. The "All" tab uses the empty
     * string, and every other tab uses a fixed code set in the tab switch.
     */
    String orderStatus = "";
    /**
     * tv_status is only passed to the adapter's constructor; nothing else in this class reads or
     * changes it.
     */
    private String tv_status = "0";
    SaleOrderAdapter fsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ssorder);
        // The activity is registered with the application-wide SysApplication instance before any
        // views are bound.
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        nav2 = (RelativeLayout) findViewById(R.id.nav2);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        lv = (PullToRefreshListView) findViewById(R.id.lv);

        rg_head = (RadioGroup) findViewById(R.id.rg_head);

        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_pay_order = (RadioButton) findViewById(R.id.rb_pay_order);
        rb_receivables = (RadioButton) findViewById(R.id.rb_receivables);
        rb_ship = (RadioButton) findViewById(R.id.rb_ship);
        rb_receipt = (RadioButton) findViewById(R.id.rb_receipt);
        rb_invoice = (RadioButton) findViewById(R.id.rb_invoice);
        rb_ticket_collector = (RadioButton) findViewById(R.id.rb_ticket_collector);
        rb_assess = (RadioButton) findViewById(R.id.rb_assess);
        rb_cancel = (RadioButton) findViewById(R.id.rb_cancel);
        rb_freeze = (RadioButton) findViewById(R.id.rb_freeze);

        // The pull handlers pick the status from these selected flags, not from the RadioGroup's
        // checked id. So "All" is marked here to match the default empty orderStatus before the
        // first load.
        rb_all.setSelected(true);
        rb_pay_order.setSelected(false);
        rb_receivables.setSelected(false);
        rb_ship.setSelected(false);
        rb_receipt.setSelected(false);
        rb_invoice.setSelected(false);
        rb_ticket_collector.setSelected(false);
        rb_assess.setSelected(false);
        rb_cancel.setSelected(false);
        rb_freeze.setSelected(false);

        ll_data = (RelativeLayout) findViewById(R.id.ll_data);

        // The scroll view gets the nav2 layout and this activity; what it does with them lies in
        // SyncHorizontalScrollView.
        mHsv.setSomeParam(nav2, this);
        // Init must run here, because it creates fsAdapter, and onResume, which runs after
        // onCreate, dereferences fsAdapter straight away.
        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Every return to this screen reloads the current tab from scratch, from page 1.
            fspageNumber = 1;
            fsList.clear();
            fsAdapter.notifyDataSetChanged();
            // Since every call bumps requestSeq, this reload makes any request still in flight
            // from before the pause be ignored when its reply arrives.
            Orderlist();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Init wires the back button, the tab group, both pull directions and row clicks, and then
     * creates the adapter over fsList. Until this method returns, fsAdapter is null.
     */
    public void Init() {
        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        rg_head.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every case follows the same pattern. It marks only its own tab as selected, sets
                // that tab's status code, resets to page 1, empties both fsList and the adapter's
                // data, and loads. For example, checking rb_ship sends status "2" with pageindex
                // 1. Exceptions from this sequence are swallowed, so a failed load leaves the list
                // empty with no message.
                switch (checkedId) {
                    case R.id.rb_all:
                        rb_all.setSelected(true);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);
                        try {
                            orderStatus = "";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.rb_pay_order:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(true);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);
                        try {
                            // The status codes are: pay order "0", receivables "1", ship "2",
                            // receipt "3", invoice "4", ticket collector "5", assess "6", cancel
                            // "-1" and freeze "-2". The same codes are repeated in both pull
                            // handlers below, so they must be changed in all three places
                            // together.
                            orderStatus = "0";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }

                        break;
                    case R.id.rb_receivables:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(true);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);

                        try {
                            orderStatus = "1";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.rb_ship:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(true);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);

                        try {
                            orderStatus = "2";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.rb_receipt:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(true);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);

                        try {
                            orderStatus = "3";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;

                    case R.id.rb_invoice:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(true);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);
                        try {
                            orderStatus = "4";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.rb_ticket_collector:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(true);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);

                        try {
                            orderStatus = "5";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.rb_assess:

                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(true);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(false);
                        try {
                            orderStatus = "6";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;

                    case R.id.rb_cancel:
                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(true);
                        rb_freeze.setSelected(false);

                        try {
                            orderStatus = "-1";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.rb_freeze:

                        rb_all.setSelected(false);
                        rb_pay_order.setSelected(false);
                        rb_receivables.setSelected(false);
                        rb_ship.setSelected(false);
                        rb_receipt.setSelected(false);
                        rb_assess.setSelected(false);
                        rb_invoice.setSelected(false);
                        rb_ticket_collector.setSelected(false);
                        rb_cancel.setSelected(false);
                        rb_freeze.setSelected(true);

                        try {
                            orderStatus = "-2";
                            fspageNumber = 1;
                            fsList.clear();
                            fsAdapter.clearDatas();
                            fsAdapter.notifyDataSetChanged();
                            Orderlist();
                        } catch (Exception e) {

                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // BOTH turns on pull-down (reload from the start) and pull-up (load the next page) for the
        // same list.
        lv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                try {
                    // Pull-down starts over at page 1 with an empty list, and the adapter is
                    // told so that the list view stays in step with it.
                    fspageNumber = 1;
                    fsList.clear();
                    fsAdapter.notifyDataSetChanged();
                    // This chain maps the selected flags back to the same status codes the tab
                    // switch uses. If no flag is set, no request is sent and the refresh indicator
                    // is not completed here.
                    if (rb_all.isSelected()) {
                        orderStatus = "";
                        Orderlist();
                    } else if (rb_pay_order.isSelected()) {
                        orderStatus = "0";
                        Orderlist();
                    } else if (rb_receivables.isSelected()) {
                        orderStatus = "1";
                        Orderlist();
                    } else if (rb_ship.isSelected()) {
                        orderStatus = "2";
                        Orderlist();
                    } else if (rb_receipt.isSelected()) {
                        orderStatus = "3";
                        Orderlist();
                    } else if (rb_assess.isSelected()) {
                        orderStatus = "6";
                        Orderlist();
                    } else if (rb_invoice.isSelected()) {
                        orderStatus = "4";
                        Orderlist();
                    } else if (rb_ticket_collector.isSelected()) {
                        orderStatus = "5";
                        Orderlist();
                    } else if (rb_cancel.isSelected()) {
                        orderStatus = "-1";
                        Orderlist();
                    } else if (rb_freeze.isSelected()) {

                        orderStatus = "-2";
                        Orderlist();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The index is moved forward before the request so the call fetches the next page.
                // For example, after pages 1 and 2 are shown, a pull-up sends pageindex 3. If that
                // page is empty or fails, the reply handler steps the index back to 2.
                fspageNumber++;

                try {
                    // Rows from the new page are appended to fsList by the reply handler, so the
                    // rows already loaded stay in place.
                    if (rb_all.isSelected()) {
                        orderStatus = "";
                        Orderlist();
                    } else if (rb_pay_order.isSelected()) {
                        orderStatus = "0";
                        Orderlist();
                    } else if (rb_receivables.isSelected()) {
                        orderStatus = "1";
                        Orderlist();
                    } else if (rb_ship.isSelected()) {
                        orderStatus = "2";
                        Orderlist();
                    } else if (rb_receipt.isSelected()) {
                        orderStatus = "3";
                        Orderlist();
                    } else if (rb_assess.isSelected()) {
                        orderStatus = "6";
                        Orderlist();
                    } else if (rb_invoice.isSelected()) {
                        orderStatus = "4";
                        Orderlist();
                    } else if (rb_ticket_collector.isSelected()) {
                        orderStatus = "5";
                        Orderlist();
                    } else if (rb_cancel.isSelected()) {
                        orderStatus = "-1";
                        Orderlist();
                    } else if (rb_freeze.isSelected()) {

                        orderStatus = "-2";
                        Orderlist();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // the list view's header takes position 0
                JSONObject map = fsList.get(arg2 - 1);
                try {
                    Intent intent = new Intent(self,
                            SSCarOrderActivity.class);
                    // The whole order object is passed as a JSON string under "userOrder", and
                    // isEdit true is passed with it, so the next screen needs no second fetch.
                    intent.putExtra("userOrder",
                            map.toString());
                    intent.putExtra("isEdit",true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The adapter is built only after all listeners are in place. The checkLogin() result and
        // tv_status are fixed at construction.
        fsAdapter = new SaleOrderAdapter(self, fsList, checkLogin(), tv_status);
        lv.setAdapter(fsAdapter);
    }

    /**
     * 获取订单列表
     *
     * @throws JSONException
     */
    public void Orderlist() throws JSONException {
        // The app's version name is sent with each request in the version parameter.
        final String version = AppUtils.getVersionName(self);
        // The signing string joins the user's id and token as "userid=…&token=…". With no
        // signed-in user, both values are left empty.
        String u = "userid=" + (g_user != null ? g_user.getString("userID") : "") + "&"
                + "token=" + (g_user != null ? g_user.getString("token") : "");

        // The MD5 of that string is sent as mcode next to the plain userID.
        final String mcode = MD5.getMD5(u);

        // Only the reply to the latest request is applied.
        final int seq = ++requestSeq;

        // The HUD stays up until a current reply arrives. Stale replies return early without
        // dismissing it, because the newer request will dismiss it.
        mSVProgressHUD.showWithStatus("加载中");
        // With this constructor, the library uses port 80 for plain HTTP and port 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userID", g_user.getString("userID"));
        } else {
            params.put("userID", "");
        }
        // type is always sent as "0" from this screen; only status and pageindex vary between
        // calls.
        params.put("type", "0");
        params.put("status", orderStatus);

        params.put("pageindex", fspageNumber);
        // Pages hold 20 rows each, so pageindex N asks for rows 20·(N−1)+1 to 20·N in the server's
        // order.
        params.put("pagepernum", "20");
        params.put("version", version);
        params.add("mcode", mcode);
        client.post("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // A reply whose seq no longer matches belongs to a superseded request and
                        // is dropped whole: its rows are not added and the page index is left
                        // alone.
                        if (seq != requestSeq) {
                            return;
                        }
                        mSVProgressHUD.dismiss();
                        // Both indicators are stopped before parsing, so a malformed body caught
                        // below still leaves the list usable.
                        lv.onRefreshComplete();
                        try {
                            String result = new String(responseBody);
                            JSONObject jsResult = new JSONObject(result);
                            String c = jsResult.getString("c");
                            // A "c" of "1" is the success path; any other value is shown to the
                            // user using the "d" field as the message.
                            if ("1".equals(c)) {
                                // The "list" value is read as text and parsed again as a JSON
                                // array. Each element is appended as-is to fsList.
                                JSONArray jar = new JSONArray(jsResult
                                        .getString("list"));
                                for (int i = 0; i < jar.length(); i++) {
                                    JSONObject carinfo = jar.getJSONObject(i);
                                    fsList.add(carinfo);
                                }
                                // An empty page undoes the forward step of a pull-up. For example,
                                // pageindex 4 returning nothing sets fspageNumber back to 3. If
                                // the index is at 1 and fsList is still empty, the tab has no
                                // orders, so the empty-state layout is shown.
                                if (jar.length() == 0) {
                                    fspageNumber--;
                                    // This floor keeps the index at 1 when an empty first page
                                    // would otherwise push it to 0.
                                    if (fspageNumber <= 0) {
                                        fspageNumber = 1;
                                    }
                                    if ((fspageNumber == 1)
                                            && (StringUtil.listIsNullOrEmpty(fsList))) {
                                        fsList.clear();
                                        fsAdapter.clearDatas();
                                        fsAdapter.notifyDataSetChanged();
                                        ll_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Any non-empty page hides the empty-state layout, even if it
                                    // was shown for an earlier tab.
                                    ll_data.setVisibility(View.GONE);
                                }
                                // The adapter is notified after every successful reply, including
                                // an empty one, so the list reflects the rows just appended.
                                fsAdapter.notifyDataSetChanged();
                            } else {
                                String err = jsResult.get("d").toString();
                                // Code "401" ends the session. The message is shown, the login
                                // screen is started, the stored "User.Config" file is deleted,
                                // g_user is cleared, and ActivityManager.popAll is called. Any
                                // later call to Orderlist would then send empty userID and token
                                // values.
                                if (c.equals("401")) {
                                    mSVProgressHUD.showErrorWithStatus(err
                                                    + ",请重新登录！",
                                            SVProgressHUD.SVProgressHUDMaskType.Clear);
                                    Intent intent = new Intent(self,
                                            LoginActivity.class);
                                    startActivity(intent);
                                    deleteFile("User.Config");
                                    g_user = null;
                                    // 关闭所有的Activity
                                    ActivityManager.popAll();
                                } else {
                                    // For any other error code, only the message is shown; fsList
                                    // and the page index are left as they were.
                                    mSVProgressHUD.showErrorWithStatus(err,
                                            SVProgressHUD.SVProgressHUDMaskType.Clear);
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors, such as a missing "c", "d" or "list" key, are only
                            // printed. The HUD and refresh indicator have already been stopped
                            // above.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable e) {
                        // The same staleness check applies to failures, so a dropped older request
                        // cannot step back the page index of a newer one.
                        if (seq != requestSeq) {
                            return;
                        }
                        // A network failure stops the spinners and steps back the page index that
                        // a failed pull-up had moved forward.
                        mSVProgressHUD.dismiss();
                        lv.onRefreshComplete();
                        if (fspageNumber > 1) {
                            fspageNumber--;
                        }
                    }
                });
    }

}
