/*
 * Lists quote records from the quote query for the signed-in user, filtered by dataType "1" and
 * isOrder "1", in a pull-to-refresh list, and opens a tapped quote in BSQuotedAddActivity for
 * editing. fspageNumber and fsList are shared by the refresh listeners and searchDataWithFS.
 * Pull-down clears the list and reloads page 1, pull-up advances the page, and the response
 * handler either appends rows or steps the page back when nothing new arrives. QuotedAdapter
 * renders fsList directly.
 */
package com.solbenix.cshcar;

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
import com.solbenix.cshcar.bs.BSQuotedAddActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBSBuyActivity extends BaseActivity {

    Button btnRight;
    TextView btnleft, tvTitle;
    RelativeLayout nav1;

    PullToRefreshListView lv_fs;

    SVProgressHUD mSVProgressHUD;
    Activity self;

    /**
     * The 1-based page requested next. It is raised before a pull-up and lowered again, never
     * below 1, when that request brings no rows.
     */
    int fspageNumber = 1;

    /**
     * Quote rows from all loaded pages, in arrival order. The list is shared with fsAdapter.
     */
    List<JSONObject> fsList = new ArrayList<JSONObject>();
    QuotedAdapter fsAdapter;

    String fsfindArray = null;
    String fsKeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bsbuy);
        SysApplication.getInstance().addActivity(this);
        self = this;

        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout)findViewById(R.id.nav1);

        btnleft = (TextView)findViewById(R.id.btn_left);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnRight = (Button)findViewById(R.id.btnRight);
        lv_fs = (PullToRefreshListView)findViewById(R.id.lv);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });

        // BOTH lets the user pull down to reload and pull up for the next page.
        lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
        lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    fspageNumber = 1;
                    // Emptying the list and notifying at once keeps stale rows off screen while
                    // page 1 loads.
                    fsList.clear();
                    fsAdapter.notifyDataSetChanged();
                    fsfindArray = null;
                    fsKeyWord = "";
                    searchDataWithFS();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request. The response handlers undo it when the page is
                // empty or the call fails.
                fspageNumber += 1;
                try{
                    searchDataWithFS();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The pull-to-refresh header occupies position 0, so the tapped position minus one
                // indexes fsList.
                JSONObject q = fsList.get(arg2 - 1);
                try {
                    Intent ii = new Intent(self, BSQuotedAddActivity.class);
                    // Each quote row nests its car under "car". That car and the whole quote are
                    // both passed as JSON strings, with isEdit true. A row without a car object
                    // throws, and the catch skips navigation.
                    ii.putExtra("car", q.getJSONObject("car").toString());
                    ii.putExtra("q", q.toString());
                    ii.putExtra("isEdit", true);

                    startActivity(ii);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The adapter must exist before any pull-down, since that listener notifies it.
        fsAdapter = new QuotedAdapter(self, fsList, checkLogin());
        lv_fs.setAdapter(fsAdapter);
        try {
            searchDataWithFS();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Fetches page fspageNumber of the user's quotes and appends the rows to fsList. If g_user
     * lacks a field, JSONException is thrown before the request is sent.
     */
    public void searchDataWithFS() throws JSONException {

        mSVProgressHUD.showWithStatus("加载中");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userName", g_user.getString("userName"));
            params.put("userID", g_user.getString("id"));
            params.put("token", g_user.getString("token"));
            // searchCarUserId repeats the user's id. Like the other credentials, it is sent only
            // when g_user is set.
            params.put("searchCarUserId", g_user.getString("id"));
        }
        params.put("dataType", "1");
        params.put("isOrder", "1");
        params.put("pageNumber", fspageNumber);

        client.post("https://i.app.example/index.php?api=json&c=quote&a=myquery", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Dismissed before parsing, so the indicators stop even if the body is malformed.
                mSVProgressHUD.dismiss();
                lv_fs.onRefreshComplete();
                try {
                    String str = new String(bytes);

                    JSONObject json = new JSONObject(str);
                    String c = json.getString("c");
                    if ("1".equals(c)) {
                        JSONArray ds = new JSONArray(json.getString("d"));
                        for (int j = 0; j < ds.length(); j++) {
                            JSONObject d = ds.getJSONObject(j);
                            fsList.add(d);
                        }
                        // No rows means the last page was passed. Stepping back lets a later
                        // pull-up retry the same page, for example page 3 empty leaves
                        // fspageNumber at 2. The floor of 1 handles an empty first page.
                        if (ds.length() == 0) {
                            fspageNumber -= 1;
                            if (fspageNumber <= 0) {
                                fspageNumber = 1;
                            }
                            mSVProgressHUD.showInfoWithStatus("没有数据了");
                        } else {
                            // The adapter is told about new data only when rows were added. A
                            // pull-down reload notifies the adapter itself when it clears fsList.
                            fsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success status steps the page back as well, and the text in d is
                        // shown as the error.
                        fspageNumber = Math.max(1, fspageNumber - 1);
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure rolls the page back the same way and ends the refresh without a message.
                fspageNumber = Math.max(1, fspageNumber - 1);
                mSVProgressHUD.dismiss();
                lv_fs.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }


}
