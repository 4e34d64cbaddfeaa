/*
 * Exercises a seller's shop screen and the seller's review list, with seller, buyer, car source
 * and order data made through backend calls before the screens open. Reviews come from
 * `rateAfterPurchase`, which buys a car source, confirms the order in six steps alternating
 * between buyer and seller, and then posts a rating.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** A seller's shop and the reviews others gave the seller. */
public class SellerJobsTest extends AppTestBase {

	@Test
	public void visitSellerShopCallAndFavourite() throws Exception {
		String seller = dealer("13900000001");
		// The seller has one car source and one enquiry, so each list in the shop is expected to
		// hold exactly one row.
		publish(seller, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "1", "北京市 北京市");
		postEnquiry(seller, "奥迪A6L", "2017款 TFSI 技术型", "1", "1", "");
		MainActivity main = home("13800000001");
		tap(main, R.id.rgbtn2);
		waitRows(main, R.id.lv_cs, 1);
		tapRow(list(main, R.id.lv_cs), 0);
		CSDetailActivity detail = follow(main, CSDetailActivity.class);
		tap(detail, R.id.item1);
		final ShowUserInfoActivityNew shop = follow(detail, ShowUserInfoActivityNew.class);
		waitFor("the shop", new Callable<Boolean>() {
			public Boolean call() {
				// The check waits until the name and both lists have loaded, since they arrive
				// separately.
				return "13900000001".equals(shop.userName.getText().toString()) && rows(shop.lv_cs.getRefreshableView()).size() == 1
						&& rows(shop.lv_fs.getRefreshableView()).size() == 1;
			}
		});

		tap(shop, R.id.line_phone);
		Intent dial = next(shop);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		tap(shop, "收藏");
		assertEquals("收藏成功", waitHud(shop));
		// The backend must list exactly one favourite shop for the viewer, and it must be this
		// seller.
		JSONArray favs = call("favourite/getBusinessfavourite", "userID", BaseActivity.g_user.getString("userID"),
				"pageindex", "1", "pagepernum", "20").getJSONArray("list");
		assertEquals(1, favs.length());
		assertEquals(seller, favs.getJSONObject(0).getString("userID"));
	}

	@Test
	public void readSellerReviews() throws Exception {
		String seller = dealer("13900000001");
		String buyer = dealer("13700000001");
		String car = publish(seller, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "1", "北京市 北京市");
		rateAfterPurchase(buyer, seller, car, "车况很好，交车很快");
		home("13800000001");
		ShowUserInfoActivityNew shop = start(ShowUserInfoActivityNew.class,
				new Intent().putExtra("SID", seller));
		hudGone(shop);
		tap(shop, R.id.ll_comment);
		final CommentListActivity reviews = follow(shop, CommentListActivity.class);
		waitRows(reviews, R.id.lv, 1);
		// The row read here is the list's child at index 1. It must hold both the comment text and
		// the buyer's phone.
		List<String> row = texts(list(reviews, R.id.lv).getChildAt(1));
		assertTrue(row.toString(), row.contains("车况很好，交车很快"));
		assertTrue(row.toString(), row.contains("13700000001"));
	}

	/** The seller's reviews screen with none shows its empty view. */
	@Test
	public void noReviewsShowsEmptyView() throws Exception {
		String seller = dealer("13900000001");
		home("13800000001");
		CommentListActivity reviews = start(CommentListActivity.class,
				new Intent().putExtra("id", seller));
		hudGone(reviews);
		// With no reviews, `ll_data` is made visible.
		assertEquals(android.view.View.VISIBLE, reviews.findViewById(R.id.ll_data).getVisibility());
	}

	/** Buyer buys the car source, both take the order to its end, and the buyer rates the seller. */
	private void rateAfterPurchase(String b, String s, String car, String comment) throws Exception {
		walletReady(b, "5000");
		// The purchase is paid with the wallet password sent as the MD5 of PAY, and the order id
		// from the reply drives the confirm steps.
		String order = ok(call("sales/postBuycarbympwd", "userID", b, "id", car, "carCount", "1", "isAdvances", "0",
				"amount", "0", "ownExtraction", "1", "sellAddress", "北京市", "takeTime", "2030-01-01", "remark", "",
				"mpwd", MD5.getMD5(PAY))).getString("orderid");
		// The array holds pairs of user and confirm code, read two at a time: buyer 1, seller 2,
		// seller 3, buyer 4, seller 5, buyer 6.
		String[] steps = { b, "1", s, "2", s, "3", b, "4", s, "5", b, "6" };
		for (int i = 0; i < steps.length; i += 2) {
			ok(call("order/postOrderConfirm", "userID", steps[i], "id", order, "type", "1", "confirm", steps[i + 1]));
		}
		// The rating gives desc 10, speed 10 and service 8 alongside the comment shown later.
		ok(call("order/postMyIdea", "userID", b, "orderID", order, "comments", comment, "desc", "10", "speed", "10",
				"service", "8"));
	}
}
