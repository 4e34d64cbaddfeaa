/*
 * Runs the app's favourites screens end to end. Favourites of four kinds are posted straight to
 * the server for the signed-in buyer, then each kind's list is opened from the hub under the
 * fourth tab. For each kind, the first row's 查看详情 must open the matching detail screen with the
 * right id, and 删除收藏 must empty the list both on screen and when the list is reopened. The second
 * test checks that two deletions in a row each remove a different favourite.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;

import org.json.JSONObject;
import org.junit.Test;


/** My favourites by kind, opened and deleted. */
public class FavouriteJobsTest extends AppTestBase {

	@Test
	public void favouritesOfEachKindOpenAndDelete() throws Exception {
		String seller = dealer("13900000001");
		String car = publish(seller, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "1", "北京市 北京市");
		String find = postEnquiry(seller, "奥迪A6L", "2017款 TFSI 技术型", "1", "1", "");
		MainActivity main = home("13800000001");
		String me = BaseActivity.g_user.getString("userID");
		ok(call("favourite/postFavourite", "userID", me, "type", "1", "id", car));
		ok(call("favourite/postFavourite", "userID", me, "type", "2", "id", find));
		// The special-sale favourite uses the fixed id 9001 and not a published one; the 特卖车 row
		// in kinds expects that same id back.
		ok(call("favourite/postFavourite", "userID", me, "type", "0", "id", "9001"));
		ok(call("favourite/postFavourite", "userID", me, "type", "4", "id", seller));

		tap(main, R.id.rgbtn4);
		tap(main, R.id.rel_my_collection);
		MyCollectActivity hub = follow(main, MyCollectActivity.class);

		// Each row holds the hub label, the list screen, the detail screen, the intent extra key
		// and the expected id. The seller kind sends its id as a plain SID string, and the others
		// send JSON with an id field.
		Object[][] kinds = { { "收藏的车源", MyCSCollectActivity.class, CSDetailActivity.class, "car", car },
				{ "收藏的寻车", MyFSBSCollectActivity.class, FCDetailActivity.class, "car", find },
				{ "收藏的特卖车", MySSCollectActivity.class, SSCarDetailActivity.class, "car", "9001" },
				{ "收藏的商家", MySellerCollectActivity.class, ShowUserInfoActivityNew.class, "SID",
						seller } };
		for (Object[] k : kinds) {
			@SuppressWarnings("unchecked")
			Activity screen = follow(tapped(hub, (String) k[0]), (Class<Activity>) k[1]);
			waitRows(screen, R.id.lv, 1);
			tapRow(list(screen, R.id.lv), 0);
			tap(screen, "查看详情");
			Intent detail = next(screen);
			assertEquals(((Class<?>) k[2]).getName(), detail.getComponent().getClassName());
			String extra = detail.getStringExtra((String) k[3]);
			assertTrue(extra, "SID".equals(k[3]) ? extra.equals(k[4]) : new JSONObject(extra).getString("id").equals(k[4]));

			tapRow(list(screen, R.id.lv), 0);
			tap(screen, "删除收藏");
			assertEquals("取消收藏成功", waitHud(screen));
			later(1100);
			assertEquals(0, rows(list(screen, R.id.lv)).size());
			screen.finish();
			// gone on the server too: the list opened again stays empty
			@SuppressWarnings("unchecked")
			Activity again = follow(tapped(hub, (String) k[0]), (Class<Activity>) k[1]);
			// Waiting for zero rows on a freshly opened list checks the server's state, not just
			// the adapter's.
			waitRows(again, R.id.lv, 0);
			again.finish();
		}
	}

	/** Deleting a row and then the row that moved up removes both favourites, not the first one twice. */
	@Test
	public void deleteTwoInARow() throws Exception {
		String seller = dealer("13900000001");
		String car1 = publish(seller, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "1", "北京市 北京市");
		String car2 = publish(seller, "奥迪", "奥迪A6L", "2017款 TFSI 技术型", "411800", "1", "北京市 北京市");
		home("13800000001");
		String me = BaseActivity.g_user.getString("userID");
		ok(call("favourite/postFavourite", "userID", me, "type", "1", "id", car1));
		ok(call("favourite/postFavourite", "userID", me, "type", "1", "id", car2));
		MyCSCollectActivity screen = start(MyCSCollectActivity.class);
		waitRows(screen, R.id.lv, 2);
		for (int i = 0; i < 2; i++) {
			// Row 0 is tapped on each pass because the second favourite moves up after the first
			// is deleted.
			tapRow(list(screen, R.id.lv), 0);
			tap(screen, "删除收藏");
			assertEquals("取消收藏成功", waitHud(screen));
			later(1100);
		}
		assertEquals(0, rows(list(screen, R.id.lv)).size());
		assertEquals(0, call("favourite/getSalesFavorite", "userID", me, "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").length());
	}

	/**
	 * Returns the activity it tapped so that follow can be chained onto the tap.
	 */
	private static Activity tapped(Activity a, String text) throws Exception {
		tap(a, text);
		return a;
	}
}
