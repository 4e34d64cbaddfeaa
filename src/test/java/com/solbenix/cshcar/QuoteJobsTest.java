/*
 * Runs quotes on price enquiries and bids on bidding requests end to end under Robolectric against
 * a test server. Each test seeds dealers, wallets and requests through the API (dealer,
 * walletReady, postEnquiry, postBidding, bid and the quote helper), then drives the screens as
 * quoter or requester. twoBids and myBidding share one setup, two bids on a single request, which
 * the requester then opens. Results are checked in the screens and in server replies such as
 * wallet freezes, purchase orders and the quote lists. Tests that skip the list screens start a
 * screen directly, giving it the request JSON that request fetches.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.bs.BSQuotedAddActivity;
import com.solbenix.cshcar.bs.BSQuotedListActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.fc.FCQuotedAddActivity;
import com.solbenix.cshcar.fc.FCQuotedDetailActivity;
import com.solbenix.cshcar.fc.FCQuotedListActivity;
import com.solbenix.cshcar.fc.FSQuotedAdapter;
import com.solbenix.cshcar.wallet.WalletInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Quotes on price enquiries, bids on bidding requests, the winning bid, my quotes. */
public class QuoteJobsTest extends AppTestBase {

	/**
	 * The three dealers' phones; tapRow also finds quote rows by them.
	 */
	private static final String A = "13800000001";
	private static final String B = "13800000002";
	private static final String C = "13800000003";

	/** B posts a bidding request for an 奥迪A4L; A bids 5000 off it, C 8000 off. Returns the ids of B, A and C. */
	private String[] twoBids() throws Exception {
		String b = dealer(B);
		// The requester's wallet gets 5000 before posting, and each bidder gets 1000 before
		// bidding.
		walletReady(b, "5000");
		String bs = postBidding(b, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		String a = dealer(A);
		walletReady(a, "1000");
		bid(a, bs, "5000");
		String c = dealer(C);
		walletReady(c, "1000");
		bid(c, bs, "8000");
		return new String[] { b, a, c };
	}

	/** B logs in and opens its 奥迪A4L bidding request from its own requests (their bidding tab). */
	private static BSDetailActivity myBidding() throws Exception {
		MainActivity main = signIn(B);
		tap(main, R.id.ll_my_cars);
		MyFCActivity my = open(main, MyFCActivity.class).get();
		// The bidding tab of the requester's own requests.
		tap(my, R.id.radio_button_test_003);
		tapRow(list(my, R.id.lv), "奥迪A4L");
		return open(my, BSDetailActivity.class).get();
	}

	/** A dealer's quote on a price enquiry. */
	private static void quote(String userID, String requestId, String discount) throws Exception {
		// A discount by amount (favorableType 0), valid 24 hours, with the car in the given
		// province and city.
		ok(call("find/postPrice2", "userID", userID, "id", requestId, "favorableIsDown", "1", "favorableType", "0",
				"favorableMoney", discount, "favorableDot", "", "takeTime", "7", "validityTime", "24",
				"haveAccessories", "0", "accessoriesMoney", "", "accessoriesDescrption", "", "quoteFreightCost", "",
				"remark", "", "destination", "广东省 广州市", "version", "1.0.0"));
	}

	/** The request as its detail screen hands it on (getFindinfobydatatype2/3). */
	private static JSONObject request(String type, String id) throws Exception {
		// type "2" fetches a price enquiry and "3" a bidding request, as the quote screens take
		// them in their car extra.
		return ok(call("find/getFindinfobydatatype" + type, "id", id, "userID", "", "version", "1.0.0"))
				.getJSONObject("data");
	}

	@Test
	public void quoteOnPriceEnquiry() throws Exception {
		String b = dealer(B);
		String fc = postEnquiry(b, "奥迪A4L", "2017款 40 TFSI 进取型", "0", "1", "");
		dealer(A);
		MainActivity main = signIn(A);
		tap(main, R.id.rgbtn3);
		tapRow(list(main, R.id.lv_fs), "奥迪A4L");
		FCDetailActivity det = open(main, FCDetailActivity.class).get();
		// The detail's number is XC followed by the enquiry's id.
		expectShown(det, "编号：XC" + fc);
		tap(det, "我要报价");
		FCQuotedAddActivity add = open(det, FCQuotedAddActivity.class).get();
		tap(add, R.id.rl_layout);
		pickOptions(add, "广东省", "广州市");
		tap(add, R.id.etfavorableMoney);
		answer(add, "8000");
		tap(add, R.id.btn1);
		expectHud(add, "报价成功");
		expectFinished(add);
		uncover(det);
		// After quoting, the detail shows the request as already quoted.
		expectShown(det, "已报价");

		// the requester sees the quote
		MainActivity main2 = signIn(B);
		tap(main2, R.id.ll_my_cars);
		MyFCActivity my = open(main2, MyFCActivity.class).get();
		tapRow(list(my, R.id.lv), "奥迪A4L");
		FCDetailActivity det2 = open(my, FCDetailActivity.class).get();
		// The requester sees one quote.
		expectShown(det2, "1人报价通过");
		tap(det2, R.id.rl_layout);
		FCQuotedListActivity quotes = open(det2, FCQuotedListActivity.class).get();
		tapRow(list(quotes, R.id.lv), A);
		FCQuotedDetailActivity q = open(quotes, FCQuotedDetailActivity.class).get();
		// 309800 − 8000 = 301800.
		expectShown(q, "301800");
		expectShown(q, "广东省 广州市");
	}

	@Test
	public void destinationAndAdjustmentRule() throws Exception {
		String fc = postEnquiry(dealer(B), "奥迪A4L", "2017款 40 TFSI 进取型", "0", "1", "");
		user(A, true);
		// Starts the quote form directly with the enquiry, as its detail screen would.
		FCQuotedAddActivity add = start(FCQuotedAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FCQuotedAddActivity.class).putExtra("car", request("2", fc).toString()));
		tap(add, R.id.btn1);
		// The car's location is checked first.
		expectHud(add, "请先选择车源所在地");
		tap(add, R.id.rl_layout);
		pickOptions(add, "广东省", "广州市");
		tap(add, R.id.btn1);
		expectHud(add, "请先填写金额");
		tap(add, R.id.etfavorableMoney);
		answer(add, "160000");
		tap(add, R.id.btn1);
		// 160000 is more than half of the 309800 guide price (154900).
		expectHud(add, "优惠金额不能超过指导价的50％");
		tap(add, R.id.rb_fy2);
		tap(add, R.id.btn1);
		// In points mode the field needs a point value.
		expectHud(add, "请先填写点数");
		tap(add, R.id.etfavorableMoney);
		answer(add, "51");
		tap(add, R.id.btn1);
		expectHud(add, "优惠点数不能超过50％");
		tap(add, R.id.etfavorableMoney);
		// Exactly 50 points is within the limit.
		answer(add, "50");
		tap(add, R.id.btn1);
		expectHud(add, "报价成功");
	}

	@Test
	public void bidOnBiddingRequest() throws Exception {
		String b = dealer(B);
		walletReady(b, "5000");
		postBidding(b, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		String a = dealer(A);
		// Enough for the 2500 deposit set below.
		walletReady(a, "3000");
		MainActivity main = signIn(A);
		tap(main, R.id.rgbtn3);
		tapRow(list(main, R.id.lv_fs), "奥迪A4L");
		BSDetailActivity det = open(main, BSDetailActivity.class).get();
		expectShown(det, "已有0人参与竞价");
		tap(det, "我要报价");
		BSQuotedAddActivity add = open(det, BSQuotedAddActivity.class).get();
		tap(add, R.id.tvdestination);
		pickOptions(add, "广东省", "广州市");
		tap(add, R.id.etfavorableMoney);
		answer(add, "5000");
		// Ticks the agreement, which must come before the deposit can be set.
		tap(add, R.id.cbPool);
		tap(add, R.id.btnEdit);
		answer(add, "2500");
		tap(add, R.id.btn1);
		// The wallet asks for its payment password before the bid is sent.
		password(add, "请输入钱包支付密码", PAY);
		expectHud(add, "竞价成功");
		expectFinished(add);
		// 3000 less the 2500 deposit leaves 500 available, with 2500 frozen.
		assertEquals("500.00/2500.00", balance(a));

		uncover(det);
		expectShown(det, "已有1人参与竞价");
		tap(det, R.id.rl_view_list);
		BSQuotedListActivity bids = open(det, BSQuotedListActivity.class).get();
		List<String> rows = waitRows(list(bids, R.id.lv), 1);
		assertTrue(rows.get(0), rows.get(0).contains(A));
	}

	@Test
	public void checksAndShortBalance() throws Exception {
		String b = dealer(B);
		walletReady(b, "5000");
		String bs = postBidding(b, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		// The bidder's wallet gets no money, so paying will fall short.
		walletReady(dealer(A), null);
		login(A, "abc123");
		BSQuotedAddActivity add = start(BSQuotedAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BSQuotedAddActivity.class).putExtra("car", request("3", bs).toString()));
		tap(add, R.id.btn1);
		expectHud(add, "请先选择车源所在地");
		tap(add, R.id.tvdestination);
		pickOptions(add, "广东省", "广州市");
		tap(add, R.id.btn1);
		expectHud(add, "请先同意惠驰协议");
		tap(add, R.id.cbPool);
		tap(add, R.id.btnEdit);
		// An empty deposit is refused at the 2000 floor.
		answer(add, "");
		expectHud(add, "保证金不得低于2000元");
		tap(add, R.id.btn1);
		expectHud(add, "请先填写金额");
		tap(add, R.id.etfavorableMoney);
		answer(add, "5000");
		tap(add, R.id.btn1);
		password(add, "请输入钱包支付密码", PAY);
		// The wallet cannot cover the 1000.00 deposit, so a top-up is offered.
		expectShown(add, "可用余额不足1000.00元，请充值");
		tap(add, "去充值");
		assertEquals(WalletInActivity.class.getName(), next(add).getComponent().getClassName());
	}

	@Test
	public void requesterSeesTheBidsAndOpensOne() throws Exception {
		twoBids();
		BSDetailActivity det = myBidding();
		expectShown(det, "已有2人参与竞价");
		tap(det, "查看报价");
		BSQuotedListActivity bids = open(det, BSQuotedListActivity.class).get();
		String row = waitRows(list(bids, R.id.lv), 2).get(0);
		// A bid's row counts down in days.
		assertTrue(row, row.matches(".*倒计时：\\d+天.*"));
		tapRow(list(bids, R.id.lv), A);
		BSQuotedAddActivity q = open(bids, BSQuotedAddActivity.class).get();
		expectShown(q, "确认中标");
		// The winning price: 309800 − 5000 = 304800.
		expectShown(q, "¥304800 元");
		expectShown(q, "100公里");
	}

	@Test
	public void onlyTheRequesterOrTheQuoterOpensAQuote() throws Exception {
		String fc = postEnquiry(dealer(B), "奥迪A4L", "2017款 40 TFSI 进取型", "0", "1", "");
		// C quotes first and A second, so A's quote is newer and heads the list.
		quote(dealer(C), fc, "3000");
		String a = dealer(A);
		quote(a, fc, "8000");
		login(A, "abc123");
		FCQuotedListActivity quotes = start(FCQuotedListActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), FCQuotedListActivity.class).putExtra("car",
						request("2", fc).toString()));
		String row = waitRows(list(quotes, R.id.lv), 2).get(0);
		// A quote's row counts down in hours, with at most one whole day in front.
		assertTrue(row, row.matches(".*倒计时：(1天)?\\d+小时.*"));
		// a quote without a credibility score still shows its price
		JSONObject unscored = new JSONArray(call("find/getPricelist2", "userID", a, "id", fc, "pageindex", "1",
				"pagepernum", "20", "version", "1.0.0").getString("list")).getJSONObject(0);
		unscored.remove("userCredibility");
		ListView one = new ListView(quotes);
		one.setAdapter(new FSQuotedAdapter(quotes, Arrays.asList(unscored)));
		// With the score removed, the adapter still renders the row and its 8000 discount.
		assertTrue(rows(one).get(0), rows(one).get(0).contains("下8000元"));
		tapRow(list(quotes, R.id.lv), C);
		// A tapping C's quote opens nothing.
		assertNull(shadowOf(quotes).getNextStartedActivity());
		// The server likewise refuses A the detail of C's quote, at index 1.
		assertEquals("只有买卖双方可以查看报价", call("find/getPriceinfo2", "userID", a, "id",
				new JSONArray(call("find/getPricelist2", "userID", a, "id", fc, "pageindex", "1", "pagepernum",
						"20", "version", "1.0.0").getString("list")).getJSONObject(1).getString("id"), "version",
				"1.0.0").getString("d"));
		tapRow(list(quotes, R.id.lv), A);
		FCQuotedDetailActivity q = open(quotes, FCQuotedDetailActivity.class).get();
		expectShown(q, "301800");
	}

	@Test
	public void chooseTheWinningBid() throws Exception {
		String[] ids = twoBids();
		String b = ids[0], a = ids[1], c = ids[2];
		BSDetailActivity det = myBidding();
		expectShown(det, "查看报价");
		tap(det, "查看报价");
		BSQuotedListActivity bids = open(det, BSQuotedListActivity.class).get();
		tapRow(list(bids, R.id.lv), A);
		BSQuotedAddActivity q = open(bids, BSQuotedAddActivity.class).get();
		expectShown(q, "确认中标");
		tap(q, "确认中标");
		expectShown(q, "确认此车中标吗？");
		// The dialog asks to confirm the winner, not to cancel an order.
		assertNull(find(q.getWindow().getDecorView(), "确定取消订单吗？"));
		tap(q, "确定");
		expectHud(q, "确认中标成功，等待买家支付尾款");
		expectFinished(q);

		// Choosing the winner makes exactly one purchase order, naming A as the quoting user.
		JSONArray orders = new JSONArray(ok(call("order/GetPurchaseorderList", "userID", b, "type", "2", "status",
				"", "pageindex", "1", "pagepernum", "20", "version", "1.0.0")).getString("list"));
		assertEquals(1, orders.length());
		assertEquals(a, orders.getJSONObject(0).getString("quoteUserId"));
		// The winner's 1000 deposit stays frozen, and the other bidder's is released.
		assertEquals("1000.00", wallet(a).getString("freeze"));
		assertEquals("0.00", wallet(c).getString("freeze"));
		assertEquals("0", call("personal/getMyPricelist3", "userID", c, "quoteStatus", "", "pageindex", "1")
				.getJSONArray("list").getJSONObject(0).getString("frozenAmount"));

		// the buyer pays offline; the winning bidder confirms the payment on its bid
		ok(call("order/postOrderConfirm", "userID", b, "id", orders.getJSONObject(0).getString("orderID"), "type", "2",
				"confirm", "1"));
		login(A, "abc123");
		BSQuotedAddActivity won = start(BSQuotedAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BSQuotedAddActivity.class).putExtra("isEdit", true).putExtra("q", call("personal/getMyPricelist3",
						"userID", a, "quoteStatus", "1", "pageindex", "1").getJSONArray("list").getJSONObject(0).toString()));
		// Once paid, the bid's button confirms the receipt.
		expectText(won, R.id.btn1, "确认收款");
		tap(won, R.id.btn1);
		tap(won, "确定");
		expectHud(won, "已确认收款");
	}

	@Test
	public void myQuotesAndBidsByStatus() throws Exception {
		String b = dealer(B);
		walletReady(b, "10000");
		String won = postBidding(b, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		String open = postBidding(b, "奥迪A6L", "2017款 TFSI 技术型", "411800");
		String fc = postEnquiry(b, "奥迪Q7", "2016款 45 TFSI 技术型", "0", "1", "");
		String a = dealer(A);
		walletReady(a, "2000");
		bid(a, won, "5000");
		bid(a, open, "5000");
		quote(a, fc, "8000");
		String bidId = new JSONArray(call("find/getPricelist3", "userID", b, "id", won, "pageindex", "1",
				"pagepernum", "20", "version", "1.0.0").getString("list")).getJSONObject(0).getString("id");
		// The requester makes A's bid on the first request the winner, so it shows in the won tab.
		ok(call("find/postBid", "userID", b, "id", bidId, "carid", won, "version", "1.0.0"));

		MainActivity main = signIn(A);
		tap(main, R.id.rl_my_offer);
		MyCSQuoteActivity my = open(main, MyCSQuoteActivity.class).get();
		ListView rows = list(my, R.id.lv);
		// Waits for the first tab to load before switching tabs.
		waitRows(rows, 2);
		tap(my, R.id.rb_successful);
		List<String> r = waitRows(rows, 1);
		assertTrue(r.get(0), r.get(0).contains("奥迪A4L"));
		tap(my, R.id.rb_auction);
		passUntil("the open bid", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The tab switch reloads in the background, so the check waits until the open bid
				// is the only row.
				return row(rows, "奥迪A6L") == 0 && rows(rows).size() == 1;
			}
		});
		tapRow(rows, "奥迪A6L");
		Intent i = next(my);
		assertEquals(BSQuotedAddActivity.class.getName(), i.getComponent().getClassName());
		// An open bid reopens in editing mode.
		assertTrue(i.getBooleanExtra("isEdit", false));

		tap(my, R.id.radio_button_test_003);
		passUntil("my quote", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return row(rows, "奥迪Q7") == 0 && rows(rows).size() == 1;
			}
		});
		tapRow(rows, "奥迪Q7");
		FCQuotedDetailActivity q = open(my, FCQuotedDetailActivity.class).get();
		// The quote's price after its 8000 discount.
		expectShown(q, "891800");

		// more than a page of open quotes, and a newer one cancelled: pulling up adds the rest of the tab
		for (int n = 0; n < 21; n++) {
			quote(a, postEnquiry(b, "奥迪A3", "2017款 Sportback 35 TFSI 进取型", "0", "1", ""), "1000");
		}
		// Cancels the newest enquiry, taking one of the 21 new quotes out of the quote tab.
		ok(call("find/postFind2byupdate", "userID", b, "carid", newest(b, "2"), "type", "1", "version", "1.0.0"));
		uncover(my);
		tap(my, R.id.rb_quote);
		waitRows(rows, 20);
		CarSourceSteps.pullUp((PullToRefreshListView) my.findViewById(R.id.lv));
		// 1 + 21 = 22 quotes, one on a cancelled enquiry, so the tab holds 21. The first page
		// holds the 20 newest, and the pull-up brings the oldest, the first quote, as row 20.
		assertTrue(waitRows(rows, 21).get(20), row(rows, "奥迪Q7") == 20);
	}
}
