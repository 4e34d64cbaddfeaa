/*
 * Shows the signed-in user's purchase or sale orders in a pull-to-refresh list, filtered by status
 * and loaded 20 rows per page from one of two server endpoints. The top buy/sell toggle picks the
 * endpoint and the cartype tag, and the second row of ten status tabs picks orderStatus. Every
 * switch, resume and pull resets or advances fspageNumber and then calls Orderlist, which posts a
 * signed request. Its reply handler appends rows to fsList, the list given to the adapter, and
 * then either adjusts the page, shows the empty view or shows an error. The views' selected flags,
 * not the RadioGroup checked ids, record which toggle and tab are active, and the pull handlers
 * read those flags to rebuild the same query.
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
import com.solbenix.cshcar.adpter.AuctionOrderAdapter;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.bs.BSQuotedOrderActivity;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyOrderActivity extends BaseActivity {
	/**
	 * Holds the activity so the anonymous listeners and the HTTP callback can use it as a Context
	 * and call finish on it.
	 */
	Activity self;
	RelativeLayout nav1;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	RelativeLayout nav2;
	SVProgressHUD mSVProgressHUD;
	PullToRefreshListView lv;

	RadioGroup radioGroup;
	RadioButton rb_buy_car, rb_sell_car;
	RadioGroup rg_head;
	RadioButton rb_all, rb_pay_order, rb_receivables, rb_ship, rb_receipt,
			rb_invoice, rb_ticket_collector,
			rb_assess,rb_cancel,rb_freeze;
	Button[] btn = new Button[5];

	/**
	 * Built in Init over fsList. onResume and every listener call it, so Init must run before any
	 * of them.
	 */
	AuctionOrderAdapter fsAdapter;
	/**
	 * One-based page index sent as pageindex. Pull-up raises it before the request, and the reply
	 * handler lowers it again when nothing new arrives.
	 */
	int fspageNumber = 1;
	/**
	 * Rows shown in the list, one JSON object per order. The reply handler appends to it, and
	 * every reset clears it together with the adapter.
	 */
	List<JSONObject> fsList = new ArrayList<JSONObject>();
	/**
	 * Empty-state view. It is shown only when page 1 comes back empty and fsList holds nothing,
	 * and hidden whenever a reply brings rows.
	 */
	private RelativeLayout ll_data;

	/**
	 * Status filter sent as the status parameter. The empty string is used for the "all" tab. It
	 * keeps its last value across onResume, so a resume reloads with the same filter.
	 */
	String orderStatus = "";
	/**
	 * "0" while the buy toggle is active and "1" for sell. It is passed to the detail screen on
	 * item click.
	 */
	private String cartype="0";
	/**
	 * requestSeq counts list requests. Only the reply to the latest one is applied.
	 */
	private int requestSeq = 0;

	/**
	 * Finds every view before Init, because Init attaches listeners to them and creates the
	 * adapter that onResume needs right after.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pmy_order);
		SysApplication.getInstance().addActivity(this);
		self = this;
		mSVProgressHUD = initHUD(self);
		nav1 = (RelativeLayout) this.findViewById(R.id.nav1);
		btnleft = (TextView) this.findViewById(R.id.btn_left);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		btnRight = (Button) this.findViewById(R.id.btnRight);
		nav2 = (RelativeLayout) this.findViewById(R.id.nav2);
		lv = (PullToRefreshListView) this.findViewById(R.id.lv);

		radioGroup = (RadioGroup) this.findViewById(R.id.rb_title);
		rb_buy_car = (RadioButton) this.findViewById(R.id.rb_buy_car);
		rb_sell_car = (RadioButton) this.findViewById(R.id.rb_sell_car);
		// The selected flag is what later code tests with isSelected to decide between the
		// purchase and sale endpoints, so buy is the starting mode.
		rb_buy_car.setSelected(true);
		rb_sell_car.setSelected(false);

		rg_head = (RadioGroup) this.findViewById(R.id.rg_head);
		rb_all = (RadioButton) this.findViewById(R.id.rb_all);
		rb_pay_order = (RadioButton) this.findViewById(R.id.rb_pay_order);
		rb_receivables = (RadioButton) this.findViewById(R.id.rb_receivables);
		rb_ship = (RadioButton) this.findViewById(R.id.rb_ship);
		rb_receipt = (RadioButton) this.findViewById(R.id.rb_receipt);
		rb_invoice = (RadioButton) this.findViewById(R.id.rb_invoice);
		rb_ticket_collector = (RadioButton) this
				.findViewById(R.id.rb_ticket_collector);
		rb_assess = (RadioButton) this.findViewById(R.id.rb_assess);
		rb_cancel = (RadioButton) this.findViewById(R.id.rb_cancel);
		rb_freeze = (RadioButton) this.findViewById(R.id.rb_freeze);

		// Exactly one status tab starts selected, so the pull handlers' if/else chains always find
		// a match and send a request.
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

		ll_data=(RelativeLayout) findViewById(R.id.ll_data);
		// Must come last in onCreate so that fsAdapter exists before onResume calls
		// notifyDataSetChanged on it.
		Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume reloads the list for the current tab, including the first start after onCreate.
		// The list is cleared and paging starts again so the reply does not append to stale rows.
		fspageNumber = 1;
		fsList.clear();
		fsAdapter.notifyDataSetChanged();
		// Orderlist throws JSONException when g_user lacks userID or token, so the catch covers a
		// failed read of the stored user.
		try {
			// The endpoint follows the buy/sell selected flag. The reply's cartype tag is likewise
			// read from this flag when the reply arrives.
			if(rb_buy_car.isSelected()){
				Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
			}else{
				Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
    }


	/**
	 * Wires the back button, both radio groups, both pull directions and item taps, then builds
	 * the adapter over fsList. Every listener ends in Orderlist with the paging state reset or
	 * advanced first.
	 */
	public void Init() {

		// The back label simply finishes the screen. No state needs saving because onResume
		// reloads from page 1.
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				self.finish();
			}
		});
		//radioGroup切换
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					// Switching to buy mode resets the status filter to "all", clears the rows,
					// reloads page 1 from the purchase endpoint and then resets the status tabs.
					case R.id.rb_buy_car:
						rb_buy_car.setSelected(true);
						rb_sell_car.setSelected(false);

						cartype="0";
						// The receipt and ticket-collector tabs are relabelled for the current
						// mode. Their status values stay "3" and "5".
						rb_receipt.setText("待收货");
						rb_ticket_collector.setText("待收票");
						try {
							// orderStatus and fspageNumber must be reset before the call, because
							// Orderlist reads both fields directly.
							orderStatus = "";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							// The request goes out before rb_all is checked below. That check
							// fires the rg_head listener, but rb_all is not pressed at that
							// moment, so its case sends no second request.
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");

							//全部设为选中,选择列表置空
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
					// Same reset as the buy case, but for sell mode. cartype becomes "1" and the
					// sale endpoint is used.
					case R.id.rb_sell_car:
						rb_sell_car.setSelected(true);
						rb_buy_car.setSelected(false);

						cartype="1";
						rb_receipt.setText("已发货");
						rb_ticket_collector.setText("已发票");
						try {
							orderStatus = "";
							fspageNumber = 1;
							fsList.clear();
							fsAdapter.clearDatas();
							fsAdapter.notifyDataSetChanged();
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");

							//全部设为选中,选择列表置空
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
		// Each tab case marks only its own button selected, sets orderStatus, clears the rows and
		// reloads page 1 from the endpoint chosen by rb_buy_car's selected flag. The mapping is:
		// all "", pay_order "0", receivables "1", ship "2", receipt "3", invoice "4",
		// ticket_collector "5", assess "6", cancel "-1", freeze "-2".
		rg_head.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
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
							// Reloads only when the user actually pressed the tab. When the
							// buy/sell handler checks rb_all in code, isPressed is false, so its
							// request is not repeated.
							if(rb_all.isPressed()){
								if(rb_buy_car.isSelected()){
									orderStatus = "";
									fspageNumber = 1;
									fsList.clear();
									fsAdapter.clearDatas();
									fsAdapter.notifyDataSetChanged();
									Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
								}else{
									orderStatus = "";
									fspageNumber = 1;
									fsList.clear();
									fsAdapter.clearDatas();
									fsAdapter.notifyDataSetChanged();
									Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
								}
							}
						} catch (Exception e) {
						}
						break;
					// Example: with sell active, tapping this tab sends status "0" and pageindex 1
					// to the sale endpoint, after fsList and the adapter are emptied.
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
							if(rb_buy_car.isSelected()){
								orderStatus = "0";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "0";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "1";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "1";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "2";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "2";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "3";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "3";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(false);
						rb_invoice.setSelected(true);
						rb_ticket_collector.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "4";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "4";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(true);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "5";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "5";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(true);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(false);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "6";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "6";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
							}

						} catch (Exception e) {
						}
						break;
					// The cancel and freeze tabs use negative status strings, "-1" and "-2". They
					// are sent as text like the others.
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
							if(rb_buy_car.isSelected()){
								orderStatus = "-1";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "-1";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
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
						rb_assess.setSelected(false);
						rb_invoice.setSelected(false);
						rb_ticket_collector.setSelected(false);
						rb_cancel.setSelected(false);
						rb_freeze.setSelected(true);

						try {
							if(rb_buy_car.isSelected()){
								orderStatus = "-2";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
							}else{
								orderStatus = "-2";
								fspageNumber = 1;
								fsList.clear();
								fsAdapter.clearDatas();
								fsAdapter.notifyDataSetChanged();
								Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
							}
						} catch (Exception e) {
						}
						break;
				}
			}
		});

		// BOTH enables pull-down for a fresh reload and pull-up for the next page on the same
		// list.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down clears fsList and the adapter and resets the page. The list stays empty
				// until the reply fills it.
				try {
					// Pull-down always restarts at page 1. Rows already shown are dropped, so the
					// reply replaces them instead of adding duplicates.
					fspageNumber = 1;
					fsList.clear();
					fsAdapter.clearDatas();
					fsAdapter.notifyDataSetChanged();

					// Rebuilds orderStatus from the selected flags, using the same tab mapping as
					// the rg_head listener, so a refresh repeats the active filter.
					if (rb_buy_car.isSelected()) {
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_receivables.isSelected()) {
							orderStatus = "1";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_invoice.isSelected()) {
							orderStatus = "4";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_ticket_collector.isSelected()) {
							orderStatus = "5";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_cancel.isSelected()) {
							orderStatus = "-1";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_freeze.isSelected()) {
							orderStatus = "-2";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						}

					}else {
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_receivables.isSelected()) {
							orderStatus = "1";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_invoice.isSelected()) {
							orderStatus = "4";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_ticket_collector.isSelected()) {
							orderStatus = "5";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_cancel.isSelected()) {
							orderStatus = "-1";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_freeze.isSelected()) {
							orderStatus = "-2";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. If the reply is empty or the load
				// fails, it is stepped back.
				fspageNumber++;
				try {

					// No rows are cleared here. The reply's rows are appended after the existing
					// ones in fsList.
					if (rb_buy_car.isSelected()) {
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_receivables.isSelected()) {
							orderStatus = "1";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_invoice.isSelected()) {
							orderStatus = "4";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_ticket_collector.isSelected()) {
							orderStatus = "5";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_cancel.isSelected()) {
							orderStatus = "-1";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						} else if (rb_freeze.isSelected()) {
							orderStatus = "-2";
							Orderlist("https://api.example:7777/csi/order/GetPurchaseorderList.shtml", "2");
						}

					}else {
						if (rb_all.isSelected()) {
							orderStatus = "";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_pay_order.isSelected()) {
							orderStatus = "0";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_receivables.isSelected()) {
							orderStatus = "1";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_ship.isSelected()) {
							orderStatus = "2";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_receipt.isSelected()) {
							orderStatus = "3";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_invoice.isSelected()) {
							orderStatus = "4";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_ticket_collector.isSelected()) {
							orderStatus = "5";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_assess.isSelected()) {
							orderStatus = "6";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_cancel.isSelected()) {
							orderStatus = "-1";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						} else if (rb_freeze.isSelected()) {
							orderStatus = "-2";
							Orderlist("https://api.example:7777/csi/order/GetSellorderList.shtml", "2");
						}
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
				// Positions from the pull-to-refresh list include its header row at index 0, so
				// the clicked row lives at arg2 - 1 in fsList.
				JSONObject map = fsList.get(arg2 - 1);
				Intent intent;
				try {
					intent = new Intent(self, BSQuotedOrderActivity.class);
					// The order is passed as JSON text, together with the cartype tag for the
					// current mode.
					intent.putExtra("q", map.toString());
					intent.putExtra("isEdit", true);
					intent.putExtra("cartype",cartype);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// The adapter gets fsList, so rows added to fsList appear after notifyDataSetChanged.
		// checkLogin() is evaluated once, when the adapter is built.
		fsAdapter = new AuctionOrderAdapter(self, fsList,checkLogin());
		lv.setAdapter(fsAdapter);
	}


	/**
	 * Posts one page request for the current orderStatus and fspageNumber to url. Every caller in
	 * this class passes type "2". A per-call sequence number lets only the newest request's reply
	 * touch the list, the page or the HUD.
	 */
	public void Orderlist(String url, String type)
			throws JSONException {
		// The app's version name is sent with every request as the version parameter.
		String version = AppUtils.getVersionName(self);
		// request signature built from user id and token
		String signText = "userid=" + g_user.getString("userID") + "&token="
				+ g_user.getString("token");
		// The MD5 of the userid/token string is sent as mcode alongside the plain userID.
		String returnBigMastMD5 = MD5.getMD5(signText);
		// The loading HUD appears for every call, but only the newest request's handler dismisses
		// it, because stale replies return early.
		mSVProgressHUD.showWithStatus("加载中");
		// A new client is created for each call, on ports 80 and 443. No client state carries over
		// between pages.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		if (g_user != null) {
			params.put("userID", g_user.getString("userID"));
		} else {
			params.put("userID", "");
		}
		params.put("type", type);
		params.put("status", orderStatus);
		// The page is read at call time. Callers must set fspageNumber before calling, as the tab
		// and pull handlers do.
		params.put("pageindex", fspageNumber);
		// The page size is fixed at 20 rows. Pages advance one at a time on pull-up.
		params.put("pagepernum", "20");
		params.put("version", version);
		params.add("mcode", returnBigMastMD5);
		// Incrementing before the post means any earlier in-flight request now holds an older seq,
		// and its callbacks will be ignored.
		final int seq = ++requestSeq;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] resend) {
				// A reply to a request that a newer one replaced is dropped.
				if (seq != requestSeq) return;
				// lv.onRefreshComplete must be called to stop the pull indicator started by either
				// pull direction.
				mSVProgressHUD.dismiss();
				lv.onRefreshComplete();
				try {
					// The response bytes are decoded with the platform default charset before JSON
					// parsing.
					String result = new String(resend);
					JSONObject object = new JSONObject(result);
					// c equal to "1" means success. Any other code is treated as an error carrying
					// a message in d.
					String c = object.getString("c");
					if ("1".equals(c)) {
						// The list field holds a JSON array as a string, so it is read with
						// getString and parsed a second time.
						JSONArray array = new JSONArray(object.getString("list"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject mapObject = array.getJSONObject(i);
							// Every row is tagged with the current mode when the reply arrives.
							// The detail screen and the adapter can then read cartype from the row
							// itself.
							if(rb_buy_car.isSelected()){
								mapObject.put("cartype", "0");
							}else{
								mapObject.put("cartype", "1");
							}
							fsList.add(mapObject);
						}
						// An empty page undoes the pull-up increment. Example: page 3 returns
						// nothing, fspageNumber goes back to 2, and the empty view stays hidden
						// because fsList still has rows.
						if (array.length() == 0) {
							fspageNumber--;
							// This keeps the page at least 1 when an empty reply arrives for page
							// 1. Example: 1 becomes 0, which is raised back to 1.
							if (fspageNumber <= 0)
								fspageNumber = 1;
							if(fspageNumber==1){
								// The empty view is shown only when the first page is empty and no
								// rows exist, which happens after a reset followed by an empty
								// result.
								if(StringUtil.listIsNullOrEmpty(fsList)){
									fsList.clear();
									fsAdapter.clearDatas();
									fsAdapter.notifyDataSetChanged();
									ll_data.setVisibility(View.VISIBLE);
								}
							}
						}else{
							// Rows were appended, so the adapter is refreshed and the empty view
							// is hidden.
							ll_data.setVisibility(View.GONE);
							fsAdapter.notifyDataSetChanged();
						}
					} else {
						// A server error also rolls back a pull-up increment. Page 1 is never
						// lowered.
						if (fspageNumber > 1) fspageNumber--;
						String d=object.get("d").toString();
						// On 401 the stored user config file is deleted, g_user is cleared and
						// every activity tracked by ActivityManager is popped, after LoginActivity
						// is started.
						if(c.equals("401")){
							mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(self,LoginActivity.class);
							startActivity(intent);
							deleteFile("User.Config");
							g_user=null;
							ActivityManager.popAll();
						}else{
							mSVProgressHUD.showErrorWithStatus(d,SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception e) {
					// A malformed reply, for example a missing c or list field, rolls back the
					// page like an empty result, but the lists are left as they are.
					if (fspageNumber > 1) fspageNumber--;
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] resend,
								  Throwable t) {
				// Failures of superseded requests are ignored, like their successes, so they
				// cannot change the newer request's page or HUD.
				if (seq != requestSeq) return;
				// A failed pull-up returns to the last page that loaded. Example: 4 goes back to
				// 3, so the next pull-up retries page 4.
				if (fspageNumber > 1) fspageNumber--;
				mSVProgressHUD.dismiss();
				lv.onRefreshComplete();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
