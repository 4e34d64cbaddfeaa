package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbenix.cshcar.bs.BSQuotedOrderActivity;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CSOrderActivity;
import com.solbenix.cshcar.order.MyOrderActivity;
import com.solbenix.cshcar.ss.SSCarOrderActivity;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.Callable;

/** Buying car sources and the orders of both parties, through the app's screens. */
public class OrderJobsTest extends CarSourceSteps {

	/** A buyer orders another dealer's car source from its detail; the deposit is frozen. */
	@Test
	public void buyCarSourceWithWalletPassword() throws Exception {
		String seller = dealer("13822220001");
		publish(seller, "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市", "3",
				upload(seller, photo("a.jpg", Color.RED)));
		MainActivity main = buyer("13822220002", "5000");
		tap(main, "车商红");
		tapRow(list(main, R.id.lv_cs), "帕萨特");
		CSDetailActivity detail = follow(main, CSDetailActivity.class);
		tap(detail, R.id.btn2);
		tap(detail, "继续下单");
		CSOrderActivity order = follow(detail, CSOrderActivity.class);
		expectShown(order, "可订购数：3");
		tap(order, R.id.btnPic);
		// The picture button hands the uploaded image's URL on under "IL".
		assertTrue(String.valueOf(next(order).getStringExtra("IL")).startsWith("http://img.carapp.example:8888/"));

		fillOrder(order, R.id.tv_car_address, "2");
		// The deposit is 1000 a car, so 2 cars make 2000元.
		assertEquals("2000元", text(order, R.id.et2));
		tap(order, R.id.btn1);
		password(order, "请输入钱包支付密码", PAY);
		payOffline(order);
		expectHud(order, "尾款已支付，等待卖家确认收款");
		// 1000 a car is frozen; the seller sees the order waiting for the confirmation of the payment
		assertEquals("3000.00/2000.00", balance(uid()));
		JSONObject o = orders(seller, "1", false).getJSONObject(0);
		assertEquals("1 2 373800", o.getString("status") + " " + o.getString("carCount") + " "
				+ o.getString("totalAmount"));
	}

	/** Ordering checks: one's own car source cannot be bought; the count must be at least 1. */
	@Test
	public void carOrderChecks() throws Exception {
		String seller = dealer("13822220003");
		// The car JSON as the detail screen passes it under "car", fetched with an empty userID.
		Intent i = new Intent().putExtra("car", call("sales/getSalesinfo", "id", passat(seller),
				"userID", "").getJSONObject("data").toString());
		// Signed in as the seller, the car is the user's own: the screen refuses and disables
		// ordering.
		signIn("13822220003");
		CSOrderActivity own = start(CSOrderActivity.class, i);
		expectShown(own, "不允许自购买");
		assertFalse(own.findViewById(R.id.btn1).isEnabled());

		buyer("13822220004", null);
		CSOrderActivity order = start(CSOrderActivity.class, i);
		fillOrder(order, R.id.tv_car_address, "0");
		// an emptied count is not taken
		tap(order, R.id.et1);
		answer(order, "");
		// An emptied count becomes "0", which the count check below refuses.
		assertEquals("0", text(order, R.id.et1));
		tap(order, R.id.btn1);
		expectHud(order, "订购数量不能小于1");
	}

	/** The three order lists with their status filters, each row opening its order screen. */
	@Test
	public void seeMyOrders() throws Exception {
		String seller = dealer("13822220005");
		String car = passat(seller);
		walletReady(seller, "5000");
		String b = dealer("13822220006");
		walletReady(b, "30000");
		// from the buyer's other phone: a special-sale car, a car source and a bidding request whose bid wins
		String pay = MD5.getMD5(PAY);
		String ss = call("tmh/postBuytmhbympwd", "userID", b, "id", "9002", "carCount", "1", "mpwd", pay)
				.getString("orderid");
		String cs = buyCar(b, car, "1");
		call("find/postFind3bympwd", "userID", b, "carBrand", "宝马", "carSeries", "宝马3系", "carCategory",
				"2017款 320Li 时尚型", "officialPrice", "319900", "mpwd", pay);
		String find = call("common/getFindlistbyuserID", "userID", b, "ID", b, "pageindex", "1").getJSONArray("list")
				.getJSONObject(0).getString("id");
		call("find/postPrice3bympwd", "userID", seller, "id", find, "favorableIsDown", "1", "favorableType", "0",
				"favorableMoney", "5000", "mpwd", pay);
		String bid = call("find/getPricelist3", "userID", b, "id", find, "pageindex", "1").getJSONArray("list")
				.getJSONObject(0).getString("id");
		// The buyer accepts the seller's bid, which turns the bidding request into an order.
		assertEquals("1", call("find/postBid", "userID", b, "id", bid).getString("c"));

		MyOrderActivity my = myOrders(signIn("13822220006"));
		tap(my, "特惠四S订单");
		MySSOrderActivity ssList = open(my, MySSOrderActivity.class).get();
		ListView l = list(ssList, R.id.lv);
		List<String> rows = waitRows(l, 1);
		assertTrue(rows.get(0), rows.get(0).contains("待支付尾款") && rows.get(0).contains("担保定金: 5000元"));
		tap(ssList, "待收款");
		// The buyer has no order waiting for collection. The empty view ll_data shows once the
		// filter has loaded.
		passUntil("the empty filter", shownCheck(ssList, R.id.ll_data));
		assertEquals(0, rows(l).size());
		tap(ssList, "待付款");
		tapRow(l, "待支付尾款");
		SSCarOrderActivity ssOrder = follow(ssList, SSCarOrderActivity.class);
		expectShown(ssOrder, ss);
		assertEquals("支付尾款", text(ssOrder, R.id.btn1));
		// Loading more must not duplicate the one special-sale order.
		pullUp((PullToRefreshListView) ssList.findViewById(R.id.lv));
		waitRows(uncover(ssList), R.id.lv, 1);

		tap(my, "PT订单");
		PMySellOrderActivity ptList = follow(my, PMySellOrderActivity.class);
		tapRow(list(ptList, R.id.lv), "帕萨特");
		CSOrderActivity csOrder = follow(ptList, CSOrderActivity.class);
		expectShown(csOrder, cs);
		// 自提 and the date follow from buyCar posting ownExtraction "1" and takeTime 2030-01-01.
		assertEquals("支付尾款 自提 2030-01-01", text(csOrder, R.id.btn1) + " " + text(csOrder, R.id.btn_get_car) + " "
				+ text(csOrder, R.id.et4));
		// The receivables filter is empty for a buyer, and pulling up on an empty list still ends
		// its refresh.
		tap(ptList, R.id.rb_receivables);
		waitRows(ptList, R.id.lv, 0);
		pullUp((PullToRefreshListView) ptList.findViewById(R.id.lv));
		waitRefreshed((PullToRefreshListView) ptList.findViewById(R.id.lv));

		tap(my, "拍卖订单");
		PMyOrderActivity bidList = open(my, PMyOrderActivity.class).get();
		tapRow(list(bidList, R.id.lv), "宝马3系");
		BSQuotedOrderActivity bidOrder = follow(bidList, BSQuotedOrderActivity.class);
		expectShown(bidOrder, "竞价管理");
		assertEquals("支付尾款", text(bidOrder, R.id.btn1));
		pullUp((PullToRefreshListView) bidList.findViewById(R.id.lv));
		waitRows(uncover(bidList), R.id.lv, 1);
	}

	/** Buyer and seller move a car-source order through its states, each seeing the other's step. */
	@Test
	public void moveOrderThroughItsStates() throws Exception {
		String seller = dealer("13822220007");
		String car = passat(seller);
		String b = dealer("13822220008");
		walletReady(b, "5000");
		buyCar(b, car, "1");

		// Each step signs in as the party whose turn it is and finds the order by the state its
		// row shows.
		step(carOrder("13822220008", false, "待支付尾款"), "支付尾款", "尾款已支付，等待卖家确认收款", "线下支付", "确定");
		step(carOrder("13822220007", true, "请确认收款"), "确认收款", "已确认收款", "确定");
		step(carOrder("13822220007", true, "待发货"), "发货", "已发货", "确定");
		CSOrderActivity o = carOrder("13822220008", false, "待收货");
		// The cancel button (btn4) is hidden once the car has shipped.
		assertFalse("no cancelling after shipping", shown(o, R.id.btn4));
		step(o, "确认收货", "已确认收货", "确定");
		step(carOrder("13822220007", true, "待发票"), "发送发票", "发票已发送", "确定");
		step(carOrder("13822220008", false, "待收票"), "确认收票", "交易完成", "确定");

		o = carOrder("13822220008", false, "交易成功");
		assertFalse(shown(o, R.id.btn1));
		assertEquals("评价", text(o, R.id.btn4));
		carOrder("13822220007", true, "交易成功");
		// the buyer's deposit has gone to the seller
		assertEquals("4000.00/0.00", balance(b));
		assertEquals("1000.00/0.00", balance(seller));
	}

	/** The order states on a special-sale order: the platform takes the seller's steps, the buyer's buttons the others. */
	@Test
	public void specialSaleOrderWithThePlatform() throws Exception {
		MainActivity main = buyer("13822220009", "10000");
		String no = call("tmh/postBuytmhbympwd", "userID", uid(), "id", "9001", "carCount", "1", "mpwd",
				MD5.getMD5(PAY)).getString("orderid");
		SSCarOrderActivity o = ssOrder(main, "待支付尾款");
		assertEquals("支付尾款", text(o, R.id.btn1));
		tap(o, R.id.btn1);
		tap(o, "线下支付");
		expectHud(o, "尾款已支付，等待卖家确认收款");
		// The platform takes the seller's steps; only the buyer's steps go through the screen.
		server.platformConfirm(no, "2");
		server.platformConfirm(no, "3");
		o = ssOrder(main, "待收货");
		assertEquals("确认收货", text(o, R.id.btn1));
		tap(o, R.id.btn1);
		tap(o, "确定");
		expectHud(o, "已确认收货");
		server.platformConfirm(no, "5");
		o = ssOrder(main, "待收票");
		tap(o, R.id.btn1);
		tap(o, "确定");
		expectHud(o, "交易完成");
		o = ssOrder(main, "交易成功");
		assertTrue("评价 is offered", shown(o, R.id.btn4) && "评价".equals(text(o, R.id.btn4)));
		// the deposit is spent
		assertEquals("5000.00/0.00", balance(uid()));
	}

	/** The buyer cancels a paid order (the deposit comes back), then deletes it from the list. */
	@Test
	public void cancelAndDeleteOrder() throws Exception {
		String seller = dealer("13822220010");
		String car = passat(seller);
		String b = dealer("13822220011");
		walletReady(b, "5000");
		// The buyer's step on a 2-car order freezes 2 × 1000.
		confirm(b, buyCar(b, car, "2"), "1");
		assertEquals("3000.00/2000.00", balance(b));

		CSOrderActivity o = carOrder("13822220011", false, "等待卖家收款");
		assertEquals("取消订单", text(o, R.id.btn4));
		tap(o, R.id.btn4);
		expectHud(o, "订单已取消");
		// Cancelling frees the whole deposit and returns the cars to the car source's 3.
		assertEquals("5000.00/0.00", balance(b));
		assertEquals("3", call("sales/getSalesinfo", "id", car).getJSONObject("data").getString("haveSaleCarNumber"));

		o = carOrder("13822220011", false, "交易取消");
		// Only a cancelled order can be deleted here; afterwards the list is empty.
		step(o, "删除订单", "订单已删除", "确定");
		PMySellOrderActivity list = myCarOrders(signIn("13822220011"), false);
		passUntil("the empty list", shownCheck(list, R.id.ll_data));
	}

	/** A frozen order leaves the buyer only the call to customer service. */
	@Test
	public void frozenOrderOffersCustomerService() throws Exception {
		String seller = dealer("13822220014");
		String car = passat(seller);
		String b = dealer("13822220015");
		walletReady(b, "5000");
		// After this seller step the buyer's row reads 交易冻结 and btn1 is hidden.
		confirm(seller, buyCar(b, car, "1"), "-2");

		CSOrderActivity o = carOrder("13822220015", false, "交易冻结");
		assertFalse(shown(o, R.id.btn1));
		assertEquals("联系客服", text(o, R.id.btn4));
		tap(o, R.id.btn4);
		Intent call = next(o);
		// The customer-service button only opens the dialler; nothing is called.
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", call.getAction() + " " + call.getData());
	}

	/** The buyer rates a finished order; the comment shows in the seller's reviews. */
	@Test
	public void rateFinishedOrder() throws Exception {
		String seller = dealer("13822220012");
		String car = passat(seller);
		String b = dealer("13822220013");
		walletReady(b, "5000");
		String no = buyCar(b, car, "1");
		// Each confirm moves the order one state, so the pairs must stay in this order and each
		// step must come from its own party.
		String[][] steps = { { b, "1" }, { seller, "2" }, { seller, "3" }, { b, "4" }, { seller, "5" }, { b, "6" } };
		for (String[] s : steps) {
			confirm(s[0], no, s[1]);
		}

		CSOrderActivity o = carOrder("13822220013", false, "交易成功");
		tap(o, R.id.btn4);
		EvaluationActivity rate = follow(o, EvaluationActivity.class);
		// Submitting without a comment is refused before any rating is checked.
		tap(rate, R.id.btn_submit);
		expectHud(rate, "请输入评论内容");
		((RatingBar) rate.findViewById(R.id.room_ratingbar)).setRating(5);
		((RatingBar) rate.findViewById(R.id.room_ratingbar2)).setRating(4);
		((RatingBar) rate.findViewById(R.id.room_ratingbar3)).setRating(3);
		type(rate, R.id.etComments, "车况很好，发货及时");
		tap(rate, R.id.btn_submit);
		expectHud(rate, "评价成功");
		// Once rated, the order offers 已评价 instead of 评价.
		assertEquals("已评价", text(carOrder("13822220013", false, "交易成功"), R.id.btn4));

		// the seller's page (as a car source's detail opens it) and its reviews
		ShowUserInfoActivityNew page = start(ShowUserInfoActivityNew.class, new Intent().putExtra("SID", seller));
		expectShown(page, "13822220012");
		tap(page, R.id.ll_comment);
		CommentListActivity reviews = follow(page, CommentListActivity.class);
		List<String> rows = waitRows(list(reviews, R.id.lv), 1);
		assertTrue(rows.get(0), rows.get(0).contains("车况很好，发货及时"));
		JSONObject c = call("common/getCommentlistbyuserID", "ID", seller, "pageindex", "1").getJSONArray("list")
				.getJSONObject(0);
		// The three ratings reach the server combined into one value.
		assertEquals(8, c.getInt("rate"));
	}

	// ---- steps

	/** A car source of the seller: 3 大众 帕萨特 at 196900; its id. */
	private static String passat(String seller) throws Exception {
		return publish(seller, "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市", "3", "");
	}

	/** From the user's other phone, the buyer orders a car source (paid from the wallet); returns the order number. */
	private static String buyCar(String buyerId, String carId, String count) throws Exception {
		// Bought with self pickup on 2030-01-01. The order number is returned for the later steps.
		return ok(call("sales/postBuycarbympwd", "userID", buyerId, "id", carId, "carCount", count, "isAdvances",
				"0", "amount", "", "ownExtraction", "1", "sellAddress", "北京市 北京市 东城区", "takeTime", "2030-01-01",
				"remark", "", "mpwd", MD5.getMD5(PAY), "version", "1.0.0")).getString("orderid");
	}

	/** A party's step on an order, from that party's other phone. */
	private static void confirm(String userID, String order, String confirm) throws Exception {
		ok(call("order/postOrderConfirm", "userID", userID, "id", order, "type", "1", "confirm", confirm, "version",
				"1.0.0"));
	}

	/** The order lists (MyOrderActivity), from tab 4 (我的) of the home screen. */
	private static MyOrderActivity myOrders(MainActivity main) throws Exception {
		tap(main, "我的");
		tap(main, R.id.rl_order);
		return follow(main, MyOrderActivity.class);
	}

	/** Logs in and opens the car-source order from tab 4, PT订单 (sell: its 卖车订单 tab); the row shows the state. */
	private CSOrderActivity carOrder(String phone, boolean sell, String state) throws Exception {
		PMySellOrderActivity list = myCarOrders(signIn(phone), sell);
		tapRow(list(list, R.id.lv), state);
		// Waits until the order number is filled, so the order has loaded before any button is
		// read.
		return expectFilled(follow(list, CSOrderActivity.class), R.id.tvorderID);
	}

	private static PMySellOrderActivity myCarOrders(MainActivity main, boolean sell) throws Exception {
		MyOrderActivity my = myOrders(main);
		tap(my, "PT订单");
		PMySellOrderActivity list = follow(my, PMySellOrderActivity.class);
		// The list opens on the buying orders; a seller's orders are under 卖车订单.
		if (sell) {
			tap(list, "卖车订单");
		}
		return list;
	}

	/** The special-sale order from tab 4, 特惠四S订单; the row shows the state. */
	private static SSCarOrderActivity ssOrder(MainActivity main, String state) throws Exception {
		MyOrderActivity my = myOrders(main);
		tap(my, "特惠四S订单");
		MySSOrderActivity list = follow(my, MySSOrderActivity.class);
		tapRow(list(list, R.id.lv), state);
		return expectFilled(follow(list, SSCarOrderActivity.class), R.id.tvorderID);
	}

	/**
	 * False also when a parent of the view is hidden.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Taps the order's main button with this label, answers the dialogs, and waits for the server's word. */
	private static void step(CSOrderActivity o, String label, String answer, String... choices) throws Exception {
		assertEquals(label, text(o, R.id.btn1));
		tap(o, R.id.btn1);
		for (String c : choices) {
			expectShown(o, c);
			tap(o, c);
		}
		expectHud(o, answer);
	}

	/**
	 * For passUntil(), which calls this until the view shows.
	 */
	private static Callable<Boolean> shownCheck(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shown(a, id);
			}
		};
	}
}
