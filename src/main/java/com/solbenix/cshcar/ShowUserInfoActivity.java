/*
 * Shows one seller's profile and two paged car lists for that seller, side by side in a ViewPager
 * with two tab buttons. onCreate binds the views and calls Init, which reads the seller id from
 * the launching Intent's "SID" extra, builds the two pull-to-refresh lists, wires the tabs and
 * buttons, and fires three requests: the profile and the first page of each list. Each list keeps
 * its own page counter, JSONObject list and adapter in fields, and its network callbacks append
 * rows, adjust the counter and end the refresh spinner. Tapping a row opens a detail screen and
 * passes the row's JSON as the string extra "car".
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.cs.CSAdapter;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FSAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowUserInfoActivity extends BaseActivity {

    RelativeLayout nav1;
    TextView btnleft, tvTitle;
    Button btnRight;
    RelativeLayout n1, n2;
    RectangleView userHead;
    TextView userName, userAddress, userCredibility;
    ImageView icon_check, icon_vip, icon_4s;
    /**
     * Shows credibility in half-star steps out of five; showSellerInfo sets its value.
     */
    RatingBar room_ratingbar;
    RelativeLayout n3;
    Button btnCS, btnFS;
    ViewPager vPager;
    PullToRefreshListView lv_cs;
    PullToRefreshListView lv_fs;
    RelativeLayout nBottom;
    /**
     * Saves this seller as a collected entry through addCollect.
     */
    Button btn1;

    /**
     * The activity itself, kept so that anonymous listeners and callbacks can use it as the
     * Context and call finish on it.
     */
    Activity self;
    /**
     * Shared overlay: Init shows it before loading, the seller-info callbacks dismiss it, and the
     * list callbacks reuse it for their messages.
     */
    SVProgressHUD mSVProgressHUD;
    ViewPagerAdapter vpAdapter;
    /**
     * Pager pages in order: index 0 is the CS list and index 1 is the FS list. The tab buttons and
     * change() depend on this order.
     */
    List<View> views;
    /**
     * Looked up with the same id as vPager, so both fields refer to one pager, and only vp is
     * configured.
     */
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_user_info);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        n1 = (RelativeLayout) findViewById(R.id.n1);
        n2 = (RelativeLayout) findViewById(R.id.n2);
        userHead = (RectangleView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        userAddress = (TextView) findViewById(R.id.userAddress);
        userCredibility = (TextView) findViewById(R.id.userCredibility);
        icon_check = (ImageView) findViewById(R.id.icon_check);
        icon_vip = (ImageView) findViewById(R.id.icon_vip);
        icon_4s = (ImageView) findViewById(R.id.icon_4s);
        n3 = (RelativeLayout) findViewById(R.id.n3);
        btnCS = (Button) findViewById(R.id.btnCS);
        btnFS = (Button) findViewById(R.id.btnFS);
        vPager = (ViewPager) findViewById(R.id.vPager);
        nBottom = (RelativeLayout) findViewById(R.id.nBottom);
        btn1 = (Button) findViewById(R.id.btn1);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);

        // Must run after all the findViewById calls above, because Init sizes and wires those
        // views.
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
        // Each tab button gets half the display width, so the two together span it. For example, a
        // display 1080 px wide gives 540 px per button.
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        int width = outSize.x / 2;
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btnCS.getLayoutParams();
        p1.width = width;
        btnCS.setLayoutParams(p1);
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btnFS.getLayoutParams();
        p2.width = width;
        btnFS.setLayoutParams(p2);

        // If the extras can't be read, the error HUD is shown and Init returns, so no lists, pager
        // adapter, listeners or requests are set up.
        try {
            SellerID = getIntent().getExtras().getString("SID");
        } catch (Exception e) {
            e.printStackTrace();
            mSVProgressHUD.showErrorWithStatus("请投递SID");
            return;
        }


        // The lists are built in code rather than taken from the layout, and reach the pager only
        // through views.
        lv_cs = new PullToRefreshListView(self);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        lv_cs.setMode(PullToRefreshBase.Mode.BOTH);
        lv_cs.getRefreshableView().setDivider(null);
        lv_cs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Resets to page 1 and empties the list before fetching, so the reply fills a
                    // fresh list. Notifying now makes the old rows disappear at once.
                    cspageNumber = 1;
                    csList.clear();
                    csAdapter.notifyDataSetChanged();
                    searchDataWithCS();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; if that page comes back empty or the request
                // fails, the counter is stepped back.
                cspageNumber++;
                try {
                    searchDataWithCS();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        lv_cs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the csList index, so tapping position 1 opens
                // csList.get(0).
                JSONObject car = csList.get(position - 1);
                Intent intent = new Intent(self, CSDetailActivity.class);
                intent.putExtra("car", car.toString());
                startActivity(intent);
            }
        });
        // csList is shared with the adapter, which the search callbacks fill before calling
        // notifyDataSetChanged. The login state is read once, here.
        csAdapter = new CSAdapter(self, csList, checkLogin());
        lv_cs.setAdapter(csAdapter);

        lv_fs = new PullToRefreshListView(self);
        lv_fs.setMode(PullToRefreshBase.Mode.BOTH);
        lv_fs.getRefreshableView().setDivider(null);
        lv_fs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    fspageNumber = 1;
                    fsList.clear();
                    fsAdapter.notifyDataSetChanged();
                    searchDataWithFS();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same paging scheme as the CS list: the callbacks roll this counter back when a
                // page comes back empty or fails.
                fspageNumber++;
                try {
                    searchDataWithFS();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        lv_fs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject car = fsList.get(position - 1);
                try {
                    // A dataTypes of "3" opens BSDetailActivity, and any other value opens
                    // FCDetailActivity. A row without dataTypes throws, and nothing opens.
                    String dataTypes = car.getString("dataTypes");
                    if ("3".equals(dataTypes)) {
                        Intent intent = new Intent(self, BSDetailActivity.class);
                        intent.putExtra("car", car.toString());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(self, FCDetailActivity.class);
                        intent.putExtra("car", car.toString());
                        startActivity(intent);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        fsAdapter = new FSAdapter(self, fsList, checkLogin());
        lv_fs.setAdapter(fsAdapter);

        views = new ArrayList<View>();
        views.add(lv_cs);
        views.add(lv_fs);

        vpAdapter = new ViewPagerAdapter(views);
        vp = (ViewPager) findViewById(R.id.vPager);
        vp.setAdapter(vpAdapter);
        // Keeps the tab colors in step with the page the pager rests on, whether it got there by a
        // swipe or by a tab tap.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // positionOffset (a float) can equal positionOffsetPixels (an int) only when both
                // are 0, that is, when the pager rests exactly on page arg0. Tab colors therefore
                // change when a swipe settles, not partway through it.
                if (arg1 == arg2) {
                    change(arg0);
                }
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });

        btnCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is lv_cs and page 1 is lv_fs, following the order in views.
                vp.setCurrentItem(0);
            }
        });
        btnFS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeCall("4000000000");
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    addCollect(self, "3", SellerID);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });

        try {
            // Only getSellerInfo's success or failure callback dismisses this HUD; the list
            // requests leave it alone.
            mSVProgressHUD.show();
            getSellerInfo();

            // The three requests run asynchronously and independently, so they can complete in any
            // order.
            searchDataWithCS();
            searchDataWithFS();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the tab for the current page color 588bcc and the other tab 999999. Any position other
     * than 0 counts as the FS tab.
     */
    public void change(int position) {
        if (position == 0) {
            btnCS.setBackgroundColor(Hex2RGB("588bcc"));
            btnFS.setBackgroundColor(Hex2RGB("999999"));
        } else {
            btnCS.setBackgroundColor(Hex2RGB("999999"));
            btnFS.setBackgroundColor(Hex2RGB("588bcc"));
        }
    }

    /**
     * Fills the header from the "d" object of a seller-info reply. getString throws JSONException
     * on any missing key, which stops filling at that point, and the caller logs it. This method
     * only hides icons; it never shows them.
     */
    public void showSellerInfo(JSONObject Seller) throws JSONException {
        // The userHead value is appended to a fixed host prefix to form the image URL.
        String imageUri = "http://i.vendor.example:8888/" + Seller.getString("userHead");
        ImageLoader.getInstance().displayImage(imageUri, userHead);
        userName.setText(Seller.getString("userName"));
        userAddress.setText(Seller.getString("address"));



        // The 4S icon is hidden unless businessNature contains "4S".
        if (!Seller.getString("businessNature").contains("4S"))
        {icon_4s.setVisibility(View.GONE);
        }

        // isVip and authStatus must be exactly "1" to keep their icons. Any other value, including
        // an empty one, hides the icon.
        String userIsVip = Seller.getString("isVip");
        if (!"1".equals(userIsVip)) {
            icon_vip.setVisibility(View.GONE);
        }
        String userIsAuthenticate = Seller.getString("authStatus");
        if (!"1".equals(userIsAuthenticate)) {
            icon_check.setVisibility(View.GONE);
        }

        String credibility = Seller.getString("credibility");

        room_ratingbar.setNumStars(5);
        // Credibility is halved to fit the five-star bar, so "7" gives 3.5 stars. A non-numeric
        // value throws NumberFormatException out of this method.
        room_ratingbar.setRating(Float.parseFloat(credibility) / 2);
        room_ratingbar.setStepSize(0.5f);
    }

    /**
     * User fields are sent only when logged in, as in the list queries.
     */
    public void getSellerInfo() throws Exception {
        // Creates a new client on every call, using ports 80 for HTTP and 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        params.add("sellerID", SellerID);
        // Here "userID" carries g_user's "userID" and "id" carries its "id". The list queries
        // instead send g_user's "id" as "userID".
        if (g_user != null) {
            params.add("id", g_user.getString("id"));
            params.add("userID", g_user.getString("userID"));
            params.add("token", g_user.getString("token"));
        }

        client.post("https://i.vendor.example/index.php?api=json&c=users&a=getSellerInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Dismissed before parsing, so the HUD goes away even if the reply can't be
                // parsed.
                mSVProgressHUD.dismiss();
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");
                    // Only a c of "1" is handled. Any other reply leaves the header as laid out
                    // and shows no message.
                    if ("1".equals(c)) {
                        JSONObject d = json.getJSONObject("d");
                        showSellerInfo(d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                mSVProgressHUD.dismiss();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }


    CSAdapter csAdapter;
    /**
     * The CS page last requested, starting at 1. A pull-up raises it before fetching, and the
     * callbacks lower it again (never below 1) when that fetch yields nothing.
     */
    int cspageNumber = 1;
    List<JSONObject> csList = new ArrayList<JSONObject>();

    /**
     * Posts a car query for this seller with dataTypes "1" and the current cspageNumber, then
     * appends the returned rows to csList. Callers set cspageNumber first: 1 for a reload, or one
     * higher for the next page.
     */
    public void searchDataWithCS() throws JSONException {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        if (g_user != null) {
            params.put("userName", g_user.getString("userName"));
            params.put("userID", g_user.getString("id"));
            params.put("token", g_user.getString("token"));
        }

        // The seller id and page number go into every request, whether or not a user is logged in.
        params.put("sellerID", SellerID);
        params.put("dataTypes", "1");
        params.put("pageNumber", cspageNumber);

        client.post("https://i.vendor.example/index.php?api=json&c=car&a=query", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Ends the pull spinner first, so it stops on every success path, including parse
                // errors.
                lv_cs.onRefreshComplete();
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");
                    if ("1".equals(c)) {
                        // "d" arrives as a string holding a JSON array, so it is parsed again from
                        // getString.
                        JSONArray d = new JSONArray(json.getString("d"));
                        for (int i = 0; i < d.length(); i++) {
                            JSONObject object = d.getJSONObject(i);
                            csList.add(object);
                        }
                        // An empty page means the end has been reached, so the counter steps back
                        // and the next pull-up asks for the same page again. For example, if page
                        // 3 comes back empty, the counter drops to 2 and the next pull-up requests
                        // 3. The clamp keeps a failed first page at 1.
                        if (d.length() == 0) {
                            cspageNumber--;
                            if (cspageNumber <= 0) {
                                cspageNumber = 1;
                            }
                            mSVProgressHUD.showInfoWithStatus("没有数据了");
                            return;
                        }
                        // Only a non-empty page notifies the adapter. A reload that comes back
                        // empty leaves the list as onPullDownToRefresh emptied it.
                        csAdapter.notifyDataSetChanged();
                    } else {
                        // When c is not "1", the page is rolled back and "d" is shown as the error
                        // text.
                        cspageNumber--;
                        if (cspageNumber <= 0) {
                            cspageNumber = 1;
                        }
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // On a network or HTTP failure, stops the spinner and rolls the page back without
                // showing a message.
                lv_cs.onRefreshComplete();
                cspageNumber--;
                if (cspageNumber <= 0) {
                    cspageNumber = 1;
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    FSAdapter fsAdapter;
    int fspageNumber = 1;
    List<JSONObject> fsList = new ArrayList<JSONObject>();
    /**
     * Seller id from the "SID" extra, sent in all three requests. It stays "" until Init reads it.
     */
    String SellerID = "";

    /**
     * Works like searchDataWithCS but uses dataTypes "5", fspageNumber and fsList. Its rows can
     * carry several dataTypes values, which the item click uses to pick a detail screen.
     */
    public void searchDataWithFS() throws JSONException {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();

        if (g_user != null) {
            params.put("userName", g_user.getString("userName"));
            params.put("userID", g_user.getString("id"));
            params.put("token", g_user.getString("token"));
        }

        params.put("sellerID", SellerID);
        params.put("dataTypes", "5");
        params.put("pageNumber", fspageNumber);

        client.post("https://i.vendor.example/index.php?api=json&c=car&a=query", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                lv_fs.onRefreshComplete();
                try {
                    String text = new String(response);
                    JSONObject json = new JSONObject(text);
                    String c = json.getString("c");
                    if ("1".equals(c)) {
                        JSONArray d = new JSONArray(json.getString("d"));
                        for (int i = 0; i < d.length(); i++) {
                            JSONObject object = d.getJSONObject(i);
                            fsList.add(object);
                        }
                        if (d.length() == 0) {
                            fspageNumber--;
                            if (fspageNumber <= 0) {
                                fspageNumber = 1;
                            }
                            mSVProgressHUD.showInfoWithStatus("没有数据了");
                            return;
                        }
                        fsAdapter.notifyDataSetChanged();
                    } else {
                        fspageNumber--;
                        if (fspageNumber <= 0) {
                            fspageNumber = 1;
                        }
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                lv_fs.onRefreshComplete();
                fspageNumber--;
                if (fspageNumber <= 0) {
                    fspageNumber = 1;
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
