/*
 * Shows a paged list of logistics records for the signed-in user, fetched by POST from a JSON API
 * into a pull-to-refresh list. onCreate binds the views and calls Init, which wires the back
 * button, the refresh gestures and row taps, attaches the adapter and loads the first page. Each
 * load reads pageNumber and the user's credentials. Its response handler appends rows to dataList,
 * the list the adapter displays, and then notifies the adapter. Tapping a row opens
 * LogisticsDetailActivity with that row's id and orderID.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsListActivity extends BaseActivity {

    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;
    PullToRefreshListView lv;
    LogisticsAdapter Adapter;
    Activity self;

    /**
     * The adapter is built over this very list object, so it is cleared and appended in place
     * rather than replaced.
     */
    public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    SVProgressHUD mSVProgressHUD;
    /**
     * This is the one-based page index sent with each request. It is advanced before a pull-up
     * request and rolled back when that request brings nothing, so the next pull asks for the same
     * page again.
     */
    int pageNumber=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics_list);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        lv = (PullToRefreshListView) findViewById(R.id.lv);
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
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        // With BOTH, pull-down reloads from page 1 and pull-up loads the next page.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                // Clearing before the request keeps page 1 from being appended after old rows, and
                // notifying at once empties the visible list while loading.
                dataList.clear();
                Adapter.notifyDataSetChanged();
                try {
                    logisticsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after pages 1 and 2 are shown, this asks for page 3. If page 3 comes
                // back empty or fails, the handler sets pageNumber back to 2.
                pageNumber += 1;
                try {
                    logisticsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is shifted by one because of the pull-to-refresh header
                Map<String, Object> map = dataList.get(position - 1);
                //物流id
                String logcID=map.get("id").toString();
                // Both keys are filled for every row by the response handler, so toString finds a
                // value here.
                String logcNumber=map.get("orderID").toString();
                Intent intent = new Intent(self,LogisticsDetailActivity.class);
                intent.putExtra("logcID",logcID);
                intent.putExtra("logcNumber",logcNumber);
                startActivity(intent);
            }
        });
        // This must run before logisticsList, because the response handler calls
        // notifyDataSetChanged on this adapter.
        Adapter = new LogisticsAdapter(self, dataList, R.layout.listview_logistics_item, new String[]{}, new int[]{});
        lv.setAdapter(Adapter);
        try {
            logisticsList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logisticsList() throws Exception {
        mSVProgressHUD.showWithStatus("加载中");
        AsyncHttpClient client=new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", "10");
        // g_user's getString throws if a key is absent, and the exception leaves logisticsList
        // before any request is sent.
        params.put("userName", g_user.getString("userName"));
        params.put("userID", g_user.getString("id"));
        params.put("token", g_user.getString("token"));
        client.post("https://i.app.example/index.php?api=json&c=logistics&a=query",params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    mSVProgressHUD.dismiss();
                    // The pull gesture is ended before parsing, so the list is released even if
                    // the body cannot be parsed.
                    lv.onRefreshComplete();
                    String result =new String(responseBody);
                    JSONObject obj = new JSONObject(result);
                    // A c value of "1" marks success. Any other value means d carries a message,
                    // which is shown as an error.
                    String c = obj.getString("c");
                    if ("1".equals(c)) {
                        // d is read as text and parsed again, so it must be a JSON array or a
                        // string holding one.
                        JSONArray dataArry=new JSONArray(obj.getString("d"));
                        for (int i = 0; i <  dataArry.length(); i++) {
                            Map<String,Object> map=new HashMap<String,Object>();
                            JSONObject data=dataArry.getJSONObject(i);
                            map.put("id", data.getString("id"));
                            map.put("status", data.getString("status"));
                            map.put("createDate", data.getString("createDate"));
                            map.put("carSeries",data.getString("carSeries"));
                            map.put("carCategory",data.getString("carCategory"));
                            map.put("premiumsType",data.getString("premiumsType"));
                            map.put("toCity",data.getString("toCity"));
                            map.put("fromCity",data.getString("fromCity"));
                            map.put("carCount",data.getString("carCount"));
                            map.put("totalPrice",data.getString("totalPrice"));
                            map.put("orderID",data.getString("orderID"));
                            dataList.add(map);
                        }
                        if( dataArry.length()==0)
                        {
                            // no more pages: step back to the last page that had data
                            pageNumber -= 1;
                            // If a pull-down reload returns nothing, pageNumber drops to 0 and is
                            // clamped back to 1.
                            if (pageNumber <= 0) {
                                pageNumber = 1;
                            }
                            Adapter.notifyDataSetChanged();
                            mSVProgressHUD.showInfoWithStatus("没有数据了");
                        }
                        else
                        {
                            Adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A server-reported failure undoes a pull-up's increment, while page 1
                        // stays the floor.
                        if (pageNumber > 1) pageNumber -= 1;
                        mSVProgressHUD.showErrorWithStatus(obj.getString("d"));
                    }

                }catch(Exception ex)
                {
                    // A parse error or missing field only closes the progress indicator. Rows
                    // appended before the error stay in dataList.
                    mSVProgressHUD.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors roll the page back the same way a server-reported failure
                // does.
                if (pageNumber > 1) pageNumber -= 1;
                mSVProgressHUD.dismiss();
                lv.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
