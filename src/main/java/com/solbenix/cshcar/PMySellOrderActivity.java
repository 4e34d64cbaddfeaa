/*
 * Shows a paged list of car orders, switched between a purchase-order and a sell-order endpoint by
 * two top tabs and filtered by a row of ten status tabs. Each tab handler, pull-down and pull-up
 * sets the shared orderStatus, fspageNumber and cartype fields and the selected marks on the tabs,
 * then calls Orderlist. Orderlist posts those fields with a user ID and an MD5 code and appends
 * the returned rows to fsList, which backs the adapter. The handlers read each view's selected
 * flag, not the radio checked state, to decide which endpoint and status to query, so the two must
 * be kept in step. A request counter lets only the latest reply update the list, the page number
 * and the progress HUD, and tapping a row opens CSOrderActivity with that row's JSON.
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
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.cs.CSOrderActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMySellOrderActivity extends BaseActivity {

	/**
	 * Held as the Context for the anonymous listeners and the HTTP callback, where this would
	 * refer to the inner object.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout nav1, nav2;
	/**
	 * Pull-to-refresh list set to BOTH modes: pulling down reloads page 1, and pulling up fetches
	 * the next page.
	 */
	PullToRefreshListView lv;
	TextView btnleft, tvTitle;
	Button btnRight;
	
	RadioGroup radioGroup;
	/**
	 * Buttons in both groups also carry a setSelected mark, and every handler tests isSelected()
	 * on them to learn the active tab. Each handler sets exactly one mark true per group.
	 */
	RadioButton rb_buy_car,rb_sell_car,rb_ship,rb_receipt,rb_invoice,rb_ticket_collector;
	RadioButton rb_all,rb_pay_order,rb_receivables,rb_assess,rb_cancel,rb_freeze;
	
	// 采购单列表
	OrderdAdapter fsAdapter;
	/**
	 * One-based page index sent as pageindex. Every tab change and pull-down resets it to 1, a
	 * pull-up raises it, and the reply handler steps it back when no new rows arrive.
	 */
	int fspageNumber = 1;
	/**
	 * Incremented on each Orderlist call; a callback whose captured number no longer equals it is
	 * ignored.
	 */
	private int requestSeq = 0;
	/**
	 * Rows in display order, appended page by page. The item-click handler indexes into it, so it
	 * must stay aligned with what the adapter shows.
	 */
	List<JSONObject> fsList = new ArrayList<JSONObject>();

	RadioGroup rg_head;
	/**
	 * Sent as the status parameter. In tab order the codes are "" for all, then "0" through "6"
	 * from pay order to assess, then "-1" for cancel and "-2" for freeze.
	 */
	String orderStatus = ""; // 查询类型
	private RelativeLayout ll_data;

	Button[] btn = new Button[5];
	/**
	 * "0" while the buy tab is active and "1" while the sell tab is active; forwarded to the order
	 * screen when a row is tapped.
	 */
	private String cartype = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmy_sell_order);
		SysApplication.getInstance().addActivity(this);
		self = this;
		// 初始化进度条
		mSVProgressHUD = initHUD(self);
		
		nav1 = (RelativeLayout) findViewById(R.id.nav1);
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		nav2 = (RelativeLayout) findViewById(R.id.nav2);

		lv = (PullToRefreshListView) findViewById(R.id.lv);

		radioGroup = (RadioGroup) findViewById(R.id.rb_title);
		rb_buy_car = (RadioButton) findViewById(R.id.rb_buy_car);
		rb_sell_car = (RadioButton) findViewById(R.id.rb_sell_car);
		// Marks the buy tab active to match the purchase-order request that Init sends first.
		// Handlers read this mark, not the checked state, to choose the endpoint.
		rb_buy_car.setSelected(true);
		rb_sell_car.setSelected(false);
		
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
	
		// With the all tab marked, the first pull-down resolves to orderStatus "", the same as the
		// initial load.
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
		

		// Empty-state view, shown when page 1 comes back with no rows or an error leaves the list
		// empty.
		ll_data = (RelativeLayout) findViewById(R.id.ll_data);
		// Views must be looked up before this call, because Init registers listeners on them and
		// sends the first request.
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
		// Top-tab listener: switching between buying and selling resets the status filter to all
		// and reloads page 1 from the matching endpoint.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_buy_car:
					rb_buy_car.setSelected(true);
					rb_sell_car.setSelected(false);
					// Set before the request so that a row tapped later forwards the direction now
					// shown.
					cartype="0";
					// The receipt and ticket tabs are relabelled for each direction, but their
					// status codes "3" and "5" stay the same.
					rb_receipt.setText("待收货");
					rb_ticket_collector.setText("待收票");
					try {
						// Orderlist reads orderStatus and fspageNumber when it builds the request,
						// so they are reset before the call. The list is emptied so the new
						// endpoint's rows do not mix with the old ones.
						orderStatus = "";
						fspageNumber = 1;
						fsList.clear();
						fsAdapter.clearDatas();
						fsAdapter.notifyDataSetChanged();
						Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						rb_all.setSelected(true);
						// Checking rb_all fires the status listener if it was not already checked.
						// That handler reloads only when the button is physically pressed, so no
						// second request goes out here.
						rb_all.setChecked(true);
						rb_pay_order.setSelected(false);
						rb_receivables.setSelected(false);
						rb_ship.setSelected(false);
						rb_receipt.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_assess.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.rb_sell_car:
					rb_sell_car.setSelected(true);
					rb_buy_car.setSelected(false);
					rb_receipt.setText("已发货");
					rb_ticket_collector.setText("已发票");
					cartype="1";
					try {
						orderStatus = "";
						fspageNumber = 1;
						fsList.clear();
						fsAdapter.clearDatas();
						fsAdapter.notifyDataSetChanged();
						// Same reset as the buy case, sent to the sell-order endpoint.
						Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						rb_all.setSelected(true);
						rb_all.setChecked(true);
						rb_pay_order.setSelected(false);
						rb_receivables.setSelected(false);
						rb_ship.setSelected(false);
						rb_receipt.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_assess.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}
			}
		});
		
		
		// Status-tab listener: marks the chosen tab, sets its status code, restarts at page 1 and
		// reloads from the endpoint picked by the buy tab's selected mark.
		rg_head.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_all:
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
					
					try {
						// The all case reloads only on a real press. A programmatic check from the
						// top-tab listener, which has already sent its own request, just updates
						// the marks.
						if (rb_all.isPressed()) {
							boolean flag=rb_buy_car.isSelected();
							if (flag) {
								orderStatus = "";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
							}else {
								orderStatus = "";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
							}
						}
					} catch (Exception e) {
					}

					break;
				case R.id.rb_pay_order:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(true);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						// A marked buy tab picks the purchase endpoint; otherwise the sell
						// endpoint gets the same status code.
						if (rb_buy_car.isSelected()) {
							orderStatus = "0";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "0";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_receivables:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(true);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "1";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "1";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_ship:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(true);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "2";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else{
							orderStatus = "2";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_receipt:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(true);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "3";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else{
							orderStatus = "3";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_invoice:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(true);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "4";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "4";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_ticket_collector:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(true);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "5";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "5";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_assess:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(true);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "6";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "6";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_cancel:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(true);
					rb_freeze.setSelected(false);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "-1";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "-1";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				case R.id.rb_freeze:
					rb_all.setSelected(false);
					rb_pay_order.setSelected(false);
					rb_receivables.setSelected(false);
					rb_ship.setSelected(false);
					rb_receipt.setSelected(false);
					rb_invoice.setSelected(false);
					rb_ticket_collector.setSelected(false);
					rb_assess.setSelected(false);
					rb_cancel.setSelected(false);
					rb_freeze.setSelected(true);
					
					try {
						if (rb_buy_car.isSelected()) {
							orderStatus = "-2";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else {
							orderStatus = "-2";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					} catch (Exception e) {
						
					}
					break;
				}
			}
		});
		
		
		// The back control closes this screen.
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});

		// 采购单列表
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		// Pull-down restarts at page 1 with an empty list and rebuilds orderStatus from whichever
		// status tab is marked, so the refresh repeats the current filter.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				try {
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.clearDatas();
					fsAdapter.notifyDataSetChanged();

					if (rb_buy_car.isSelected()) {
						// Each branch maps the marked tab back to its status code, using the same
						// mapping as the tab handlers.
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_receivables.isSelected()) {
							orderStatus = "1";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_invoice.isSelected()) {
							orderStatus = "4";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_ticket_collector.isSelected()) {
							orderStatus = "5";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_cancel.isSelected()) {
							orderStatus = "-1";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_freeze.isSelected()) {
							orderStatus = "-2";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}
					}else{
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_receivables.isSelected()) {
							orderStatus = "1";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_invoice.isSelected()) {
							orderStatus = "4";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_ticket_collector.isSelected()) {
							orderStatus = "5";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_cancel.isSelected()) {
							orderStatus = "-1";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_freeze.isSelected()) {
							orderStatus = "-2";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// The page is advanced before the request; an empty result, an error reply or a
				// failed request steps it back.
				fspageNumber++;
				try {

					// Any other status tab keeps the orderStatus its tab set.
					if (rb_buy_car.isSelected()) {
						// The list is not cleared here, so the next page's rows are appended. For
						// example, if page 1 holds 20 rows, the pull-up asks for page 2 and its
						// rows follow from position 21 onward.
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}else{
							Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
						}
					}else{
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}else{
							Orderlist("https://api.carorders.example:7777/csi/order/GetSellorderList.shtml");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带下拉刷新头部，位置需减1
				JSONObject map = fsList.get(position - 1);
				// The row's JSON is passed as a string under both "car" and "userOrder". cartype
				// comes from the field, meaning the direction currently shown, and isEdit is
				// always true.
				try {
					Intent intent = new Intent(self, CSOrderActivity.class);
					intent.putExtra("car", map.toString());
					intent.putExtra("userOrder", map.toString());
					intent.putExtra("cartype", cartype);
					intent.putExtra("isEdit", true);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// The adapter is built over fsList after the listeners are registered. The handlers above
		// reach it only from user or network events, which arrive after this point.
		fsAdapter = new OrderdAdapter(self, fsList, checkLogin());
		lv.setAdapter(fsAdapter);
		try {
			// The first load fetches purchase orders with status "" and page 1 from the field
			// initialisers, matching the buy and all marks set in onCreate.
			Orderlist("https://api.carorders.example:7777/csi/order/GetPurchaseorderList.shtml");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取订单列表
	 * 
	 * @throws JSONException
	 */
	public void Orderlist(String url) throws JSONException {
		// 获取版本号
		String version = AppUtils.getVersionName(self);
		// The mcode parameter is the MD5 of the text "userid=<userID>&token=<token>", built from
		// the logged-in user's JSON.
		String md5Code = MD5.getMD5("userid="
				+ g_user.getString("userID") + "&token="
				+ g_user.getString("token"));

		// The HUD stays up until the reply to the latest request arrives; replies to older
		// requests do not dismiss it.
		mSVProgressHUD.showWithStatus("加载中");

		// Client with ports 80 and 443 for http and https; a new client is created for each call.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		} else {
			params.put("userID", "");
		}

		// Every request sends type "1", a page size of 20 and the current status and page. Status
		// and page are read at this moment, so callers must set them first.
		params.put("type", "1");
		params.put("status", orderStatus);
		params.put("pageindex", fspageNumber);
		params.put("pagepernum", "20");
		params.put("version", version);
		params.add("mcode", md5Code);
		// Only the reply to the latest request is applied.
		final int seq = ++requestSeq;

		// The response handler is created on the main thread, so the library delivers these
		// callbacks there, and they can touch views and the shared fields directly.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// For example, a tab switch sends request 3 and another sends request 4. If reply
				// 3 arrives last, seq is 3 while requestSeq is 4, so it changes nothing.
				if (seq != requestSeq) {
					return;
				}
				mSVProgressHUD.dismiss();
				// Ends the pull-to-refresh animation, however the refresh was started.
				lv.onRefreshComplete();

				try {
					String result = new String(response);
					JSONObject jso = new JSONObject(result);
					// "c" is the result code: "1" means success with rows under "list", and any
					// other value carries a message in "d".
					String c = jso.getString("c");
					if ("1".equals(c)) {
						// The list value is read as text and reparsed into an array of row
						// objects.
						JSONArray arr = new JSONArray(jso.getString("list"));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject o = arr.getJSONObject(i);
							// Each row is tagged with the tab that is selected when the response
							// arrives; a reply to a request sent before a tab switch is dropped.
							if (rb_buy_car.isSelected()) {
								o.put("cartype", "0");
							}else{
								o.put("cartype", "1");
							}
							// Rows are appended, never replaced, so page 1 after a reset and the
							// later pages build one continuous list.
							fsList.add(o);
						}

						// An empty page means the requested page was past the end of the results.
						if (arr.length() == 0) {
							// 无数据时页码回退
							fspageNumber--;
							// Example: a pull-up from page 2 moves to 3, and an empty reply steps
							// back to 2. An empty first load steps 1 to 0, which is clamped back
							// to 1.
							if (fspageNumber <= 0) {
								fspageNumber = 1;
							}
							// The empty view appears only for an empty first page with nothing
							// already listed. An empty later page leaves the existing rows on
							// screen.
							if (fspageNumber == 1
									&& StringUtil.listIsNullOrEmpty(fsList)) {
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								ll_data.setVisibility(View.VISIBLE);
							}
						} else {
							// Any new rows hide the empty view and redraw the list.
							ll_data.setVisibility(View.GONE);
							fsAdapter.notifyDataSetChanged();
						}
					} else {
						// A server-side error undoes a pull-up's page advance; the page is never
						// stepped below 1.
						if (fspageNumber > 1) {
							fspageNumber--;
						}
						String d = jso.get("d").toString();
						// Code "401" ends the session: the user is sent to login, the stored
						// "User.Config" file is deleted, g_user is cleared and
						// ActivityManager.popAll() is called.
						if (c.equals("401")) {
							mSVProgressHUD.showErrorWithStatus(d + ",请重新登录！",
									SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent loginIntent = new Intent(self, LoginActivity.class);
							startActivity(loginIntent);
							deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							mSVProgressHUD.showErrorWithStatus(d,
									SVProgressHUD.SVProgressHUDMaskType.Clear);
						}

						// The empty view appears only if no rows were already listed, so an error
						// on a later page keeps the earlier pages visible.
						if (StringUtil.listIsNullOrEmpty(fsList)) {
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							ll_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// A parse failure or a missing field in the reply also undoes a pull-up's page
					// advance.
					if (fspageNumber > 1) {
						fspageNumber--;
					}
					e.printStackTrace();
				}
			}

			// A network failure leaves fsList and the empty view as they were and steps back the
			// page number that a failed pull-up had moved forward.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable error) {
				if (seq != requestSeq) {
					return;
				}
				if (fspageNumber > 1) {
					fspageNumber--;
				}
				// The HUD and the refresh animation are cleared here too, so a failed load does
				// not leave the spinner running.
				mSVProgressHUD.dismiss();
				lv.onRefreshComplete();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
