/*
 * Lists the signed-in user's own entries of dataTypes "3" in a pull-to-refresh list, one server
 * page at a time, and opens a detail screen for a tapped entry. fspageNumber and fsList are shared
 * between the refresh listeners and searchDataWithFS. Pulling down resets both and reloads page 1,
 * pulling up advances the page, and the response handler either appends rows or steps the page
 * back when nothing new arrives. The adapter reads fsList directly, so it is notified after each
 * change.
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
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FSAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBSActivity extends BaseActivity {

    Button btnRight;
    TextView btnleft, tvTitle;
    RelativeLayout nav1;

    PullToRefreshListView lv_fs;

    SVProgressHUD mSVProgressHUD;
    Activity self;

    /**
     * The 1-based page requested next. It is advanced before a pull-up request and stepped back
     * whenever that request yields no rows, so it stays at least 1.
     */
    int fspageNumber = 1;

    /**
     * Rows from every page loaded so far, in arrival order. The list is shared with fsAdapter,
     * which renders it.
     */
    List<JSONObject> fsList = new ArrayList<JSONObject>();
    FSAdapter fsAdapter;

    String fsfindArray = null;
    String fsKeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bs);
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

        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
        lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    fspageNumber = 1;
                    // Clearing and notifying before the request empties the visible list at once,
                    // so rows from old pages never mix with the reloaded page 1.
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
                // The page is advanced first. searchDataWithFS steps it back if that page comes
                // back empty or the request fails.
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
                // Positions counted by the pull-to-refresh list include its header row at 0, so
                // position 1 is fsList index 0.
                JSONObject car = fsList.get(arg2 - 1);

                try {

                    // A dataTypes value of "3" opens BSDetailActivity, and any other value opens
                    // FCDetailActivity. Both receive the whole row as a JSON string with isEdit
                    // true. A row without dataTypes throws, and the catch skips navigation.
                    String cp = car.getString("dataTypes");
                    if ("3".equals(cp)) {
                        Intent i = new Intent(self, BSDetailActivity.class);
                        i.putExtra("car", car.toString());
                        i.putExtra("isEdit", true);
                        startActivity(i);
                    }else{
                        Intent i = new Intent(self, FCDetailActivity.class);
                        i.putExtra("car", car.toString());
                        i.putExtra("isEdit", true);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // The adapter is created after the listeners but before the first load. Pull-down calls
        // fsAdapter.notifyDataSetChanged, so the adapter must exist before the user can refresh.
        fsAdapter = new FSAdapter(self, fsList, checkLogin());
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
     * Requests page fspageNumber of the user's entries and appends the result to fsList.
     * Credentials are added only when g_user is set. Reading them throws JSONException if a field
     * is missing, after the HUD is shown but before the request is sent.
     */
    public void searchDataWithFS() throws JSONException {

        mSVProgressHUD.showWithStatus("加载中");
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        if (g_user != null) {
            params.put("userName", g_user.getString("userName"));
            params.put("userID", g_user.getString("id"));
            params.put("token", g_user.getString("token"));
        }
        params.put("queryType", "user");
        params.put("dataTypes","3");
        params.put("pageNumber", fspageNumber);
        client.post("https://i.app.example/index.php?api=json&c=car&a=query", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The HUD and refresh indicator are cleared before parsing, so they stop even when
                // the body cannot be parsed.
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
                        // An empty page marks the end of the data, so the page is stepped back and
                        // the next pull-up asks for the same page again. For example, a pull-up to
                        // page 4 that returns nothing leaves fspageNumber at 3. The floor of 1
                        // covers an empty first page.
                        if (ds.length() == 0) {
                            fspageNumber -= 1;
                            if (fspageNumber <= 0) {
                                fspageNumber = 1;
                            }
                            mSVProgressHUD.showInfoWithStatus("没有数据了");
                        } else {
                            fsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success status also steps the page back, with a floor of 1, and d
                        // then holds the message shown to the user.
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
                // On a network or HTTP failure the page is stepped back the same way, but no
                // message is shown.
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
