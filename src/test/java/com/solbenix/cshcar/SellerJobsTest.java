package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** M1, M2: a seller's shop and the reviews others gave the seller. */
public class SellerJobsTest extends Issue14Steps {

	@Test
	public void visitSellerShopCallAndFavourite() throws Exception {
		JSONObject seller = dealer("13900000001");
		carSource(seller, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		enquiry(seller, "奥迪A6L", "2017款 TFSI 技术型");
		MainActivity main = home("13800000001");
		tap(main, R.id.rgbtn2);
		waitRows(main, R.id.lv_cs, 1);
		tapRow(main, R.id.lv_cs, 0);
		CSDetailActivity detail = follow(main, CSDetailActivity.class);
		tap(detail, R.id.item1);
		final ShowUserInfoActivityNew shop = follow(detail, ShowUserInfoActivityNew.class);
		waitFor("the shop", new Callable<Boolean>() {
			public Boolean call() {
				return "13900000001".equals(shop.userName.getText().toString()) && count(shop.lv_cs) == 1
						&& count(shop.lv_fs) == 1;
			}
		});

		tap(shop, R.id.line_phone);
		Intent dial = next(shop);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		tap(shop, "收藏");
		assertEquals("收藏成功", waitHud(shop));
		JSONArray favs = call("favourite/getBusinessfavourite", "userID", BaseActivity.g_user.getString("userID"),
				"pageindex", "1", "pagepernum", "20").getJSONArray("list");
		assertEquals(1, favs.length());
		assertEquals(seller.getString("userID"), favs.getJSONObject(0).getString("userID"));
	}

	@Test
	public void readSellerReviews() throws Exception {
		JSONObject seller = dealer("13900000001");
		JSONObject buyer = dealer("13700000001");
		String car = carSource(seller, "奥迪A4L", "2017款 40 TFSI 进取型", "309800");
		rateAfterPurchase(buyer, seller, car, "车况很好，交车很快");
		home("13800000001");
		ShowUserInfoActivityNew shop = start(ShowUserInfoActivityNew.class,
				new Intent().putExtra("SID", seller.getString("userID")));
		waitFor("the shop", hudGone(shop));
		tap(shop, R.id.ll_comment);
		final CommentListActivity reviews = follow(shop, CommentListActivity.class);
		waitRows(reviews, R.id.lv, 1);
		List<String> row = texts(((PullToRefreshListView) reviews.findViewById(R.id.lv)).getRefreshableView()
				.getChildAt(1));
		assertTrue(row.toString(), row.contains("车况很好，交车很快"));
		assertTrue(row.toString(), row.contains("13700000001"));
	}

	/** The seller's reviews screen with none shows its empty view. */
	@Test
	public void noReviewsShowsEmptyView() throws Exception {
		JSONObject seller = dealer("13900000001");
		home("13800000001");
		CommentListActivity reviews = start(CommentListActivity.class,
				new Intent().putExtra("id", seller.getString("userID")));
		waitFor("the answer", hudGone(reviews));
		assertEquals(android.view.View.VISIBLE, reviews.findViewById(R.id.ll_data).getVisibility());
	}

	/** Buyer buys the car source, both take the order to its end, and the buyer rates the seller. */
	private void rateAfterPurchase(JSONObject buyer, JSONObject seller, String car, String comment) throws Exception {
		String b = buyer.getString("userID"), s = seller.getString("userID");
		ok(call("personal/PostWalletPasswd", "userID", b, "password1", "", "password2", MD5.getMD5("123456")));
		ok(call("money/postWallet", "userID", b, "money", "5000", "guids", "voucher", "remark", ""));
		server.approveRecharge(b);
		String order = ok(call("sales/postBuycarbympwd", "userID", b, "id", car, "carCount", "1", "isAdvances", "0",
				"amount", "0", "ownExtraction", "1", "sellAddress", "北京市", "takeTime", "2030-01-01", "remark", "",
				"mpwd", MD5.getMD5("123456"))).getString("orderid");
		String[] steps = { b, "1", s, "2", s, "3", b, "4", s, "5", b, "6" };
		for (int i = 0; i < steps.length; i += 2) {
			ok(call("order/postOrderConfirm", "userID", steps[i], "id", order, "type", "1", "confirm", steps[i + 1]));
		}
		ok(call("order/postMyIdea", "userID", b, "orderID", order, "comments", comment, "desc", "10", "speed", "10",
				"service", "8"));
	}

	private static int count(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount();
	}

	private static Callable<Boolean> hudGone(final android.app.Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return hud(a) == null;
			}
		};
	}
}
