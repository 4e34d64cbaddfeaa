/*
 * Runs the car-source screens end to end under Robolectric against a test server. Each test first
 * seeds accounts and listings through the inherited CarSourceSteps helpers (dealer, user, publish,
 * upload, photo), then launches a home screen. From there it drives the views by visible text or
 * view id. It checks list rows, dialog messages, started intents and, through call or
 * server.received, what the server stored. Lists fill in the background, so every count is read
 * through waitRows, waitRefreshed or waitShown rather than right after a tap. myCarSources at the
 * end is the one shared path into the My car sources screen.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbenix.cshcar.carsearch.CarSearchChoose1Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose2Activity;
import com.solbenix.cshcar.cs.CSAddActivity;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CSSearchActivity;
import com.solbenix.cshcar.cs.CsDetailEditActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.util.List;

/** Car sources, from the app's screens against the server stand-in. */
public class CarSourceJobsTest extends CarSourceSteps {

	/** Tab 2 pages through the list, searches by keyword, and filters by brand, area and status. */
	@Test
	public void browseAndSearchCarSources() throws Exception {
		// One dealer owns every listing of this test, and its id is what publish takes as the
		// seller.
		String d = dealer("13900000001");
		publish(d, "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市");
		publish(d, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "1", "广州市");
		publish(d, "宝马", "宝马3系", "2017款 320Li 时尚型", "319900", "0", "广州市");
		publish(d, "宝马", "宝马3系", "2017款 320Li 时尚型", "319900", "1", "北京市");
		// Four listings above plus seventeen here make 21, one more than the 20-row page, so a
		// pull-up has exactly one row to add.
		for (int i = 0; i < 17; i++) {
			publish(d, "宝马", "宝马3系", "2017款 328Li M运动型", "389900", "1", "广州市");
		}
		MainActivity main = launch(MainActivity.class).get();
		tap(main, "车商红");
		PullToRefreshListView lv = main.findViewById(R.id.lv_cs);
		ListView list = lv.getRefreshableView();
		// newest first, 20 a page; a pull-up brings the 21st, a further one finds an empty page
		List<String> rows = waitRows(list, 20);
		// Newest first, so the top row is one of the loop's listings, the last ones published.
		assertTrue(rows.get(0), rows.get(0).contains("宝马3系"));
		pullUp(lv);
		rows = waitRows(list, 21);
		// The 21st row is the listing published first, the oldest of all.
		assertTrue(rows.get(20), rows.get(20).contains("帕萨特"));
		pullUp(lv);
		waitRefreshed(lv);
		// The second pull-up finds an empty page, and the list must neither grow nor be cleared,
		// so the count stays 21.
		assertEquals(21, rows(list).size());

		// the keyword bar
		EditText bar = (EditText) list.getAdapter().getView(1, null, list);
		bar.setText("帕萨特");
		// Sends the IME search action as the keyboard's search key would, which runs the keyword
		// query; only the one matching listing remains.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		rows = waitRows(list, 1);
		assertTrue(rows.get(0), rows.get(0).contains("帕萨特"));

		// the filter screen: brand 宝马, any series (不限), 广东省 广州市, 现货
		tap(main, "筛选");
		CSSearchActivity search = open(main, CSSearchActivity.class).get();
		tap(search, R.id.item1);
		CarSearchChoose1Activity brands = open(search, CarSearchChoose1Activity.class).get();
		tapRow(list(brands), "宝马");
		CarSearchChoose2Activity series = open(brands, CarSearchChoose2Activity.class).get();
		// Waits until the series list has loaded its rows, so the tap on the any-series entry
		// finds it.
		waitRows(list(series), 2);
		tap(series, "不限");
		// Hands the series choice back to the filter screen, which fills its summary fields from
		// it.
		backTo(series, search);
		tap(search, R.id.item4);
		pickOptions(search, "广东省", "广州市");
		tap(search, R.id.item5);
		tap(search, "现货");
		// Every choice must land in its summary field before 确定 sends the filter.
		assertEquals("宝马 不限 不限 广东省 广州市 现货", text(search, R.id.tv1) + " " + text(search, R.id.tv2)
				+ " " + text(search, R.id.tv3) + " " + text(search, R.id.tv4) + " "
				+ text(search, R.id.tv5));
		tap(search, "确定");
		// Delivers the filter screen's result to the home screen, which reloads tab 2 with it.
		result(search);
		// Of the 19 listings of the chosen brand, one is in another city and one has status 0
		// rather than 1. That leaves only the 17 from the loop, all of the 328Li model.
		rows = waitRows(list, 17);
		for (String r : rows) {
			assertTrue(r, r.contains("宝马3系") && r.contains("328Li"));
		}

		// the car sales tab of the other home screen loads its first page once
		MainActivityNew shell = start(MainActivityNew.class);
		tap(shell, R.id.rb_car_sales);
		ListView tab = list(shell, R.id.lv_cs);
		waitRows(tab, 20);
		// Gives a second, unwanted page load time to land, so the count check below would catch
		// rows appended twice.
		Thread.sleep(500);
		idle();
		assertEquals(20, rows(tab).size());
	}

	/** A car source from the list: its details, its photos (pager, all photos) and a call to the seller. */
	@Test
	public void viewCarSource() throws Exception {
		String d = dealer("13900000004");
		// Each upload returns the photo's server reference; publish takes them joined by a comma.
		String photos = upload(d, photo("a.jpg", Color.RED)) + "," + upload(d, photo("b.jpg", Color.BLUE));
		publish(d, "大众", "帕萨特", "2017款 330TSI DSG尊荣版", "229900", "1", "广东省 深圳市", "2", photos);
		// A logged-in, verified buyer, so 联系卖家 dials instead of asking for a login or a
		// verification.
		user("13900000005", true);
		MainActivity main = launch(MainActivity.class).get();
		tap(main, "车商红");
		tapRow(list(main, R.id.lv_cs), "帕萨特");
		CSDetailActivity detail = openDetail(main);
		GridView grid = detail.findViewById(R.id.gvGoodsImg);
		// One grid cell for each of the two uploaded photos.
		assertEquals(2, grid.getAdapter().getCount());
		// The guide price 229900 shows as ¥22.99 万. Less the ¥1万 discount, the price is ¥21.99万.
		assertEquals("大众帕萨特 2017款 330TSI DSG尊荣版 外观：白色 内饰：黑色 ¥22.99 万 优惠：¥1万 ¥21.99万 广东省 深圳市",
				text(detail, R.id.tvCarTitle) + " " + text(detail, R.id.tvCar_type) + " " + text(detail, R.id.tv4) + " "
						+ text(detail, R.id.tv5) + " " + text(detail, R.id.tv8) + " " + text(detail, R.id.tv9) + " "
						+ text(detail, R.id.tv10) + " " + text(detail, R.id.tv_car_city));

		// a photo of the grid opens the pager at that photo; 查看全部图片 opens all from the first
		grid.performItemClick(null, 1, 0);
		ImagePagerActivity pager = open(detail, ImagePagerActivity.class).get();
		assertEquals("2/2", text(pager, R.id.tv_picIndex));
		pager.finish();
		// Brings the detail screen back to the front once the pager has finished, so its views can
		// be tapped again.
		uncover(detail);
		tap(detail, "查看全部图片");
		PhotoBrowserActivity all = open(detail, PhotoBrowserActivity.class).get();
		// The photo browser starts the pager itself, from the first photo, hence 1/2.
		pager = open(all, ImagePagerActivity.class).get();
		assertEquals("1/2", text(pager, R.id.tv_picIndex));
		pager.finish();
		uncover(detail);

		// the call to the seller
		tap(detail, "联系卖家");
		// Confirms the call dialog; only then is the dial intent started.
		tap(detail, "确定");
		Intent call = next(detail);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The number dialed is the seller's, the phone the dealer account was created with.
		assertEquals("tel:13900000004", call.getDataString());
	}

	/** A verified dealer publishes a car with the pickers and two photos; it shows in tab 2 and in My car sources. */
	@Test
	public void publishCarSource() throws Exception {
		user("13900000002", true);
		// Puts two photos in place for pickPhotos to choose from below.
		photo("a.jpg", Color.RED);
		photo("b.jpg", Color.BLUE);
		MainActivity main = launch(MainActivity.class).get();
		tap(main, "车商红");
		tap(main, "发布");
		CSAddActivity add = open(main, CSAddActivity.class).get();
		// Picking brand, series and model fills the series field and also the guide price.
		pickCar(add, R.id.tvcarSeries, "大众", "帕萨特", "330TSI");
		assertEquals("帕萨特 2017款 330TSI DSG尊荣版", text(add, R.id.tvcarSeries));
		// 229900 shown in units of ten thousand: 22.99.
		assertEquals("22.99（万元）", text(add, R.id.tv_guidance));
		pickColours(add, R.id.tvselColor, "白色", "米色");
		assertEquals("白色/米色", text(add, R.id.tvselColor));
		tap(add, R.id.etfavorableMoney);
		answer(add, "5000");
		tap(add, R.id.rb_fa1);
		tap(add, R.id.rb_fa2);
		// With the 5000 discount taken off, 229900 − 5000 = 224900, shown as 22.49（万元）.
		assertEquals("22.49（万元）", text(add, R.id.tv_bare_the_prices));
		tap(add, R.id.tvStatus);
		tap(add, "现货");
		tap(add, R.id.tvtakeTime);
		answer(add, "7");
		tap(add, R.id.tvexpTime);
		tap(add, "7天");
		tap(add, R.id.tvcarCount);
		answer(add, "3");
		tap(add, R.id.tv_car_city);
		pickOptions(add, "广东省", "深圳市");
		tap(add, R.id.tvhaveAccessories);
		tap(add, R.id.tvaccessoriesMoney);
		answer(add, "3000");
		tap(add, R.id.tvaccessoriesDescrption);
		answer(add, "脚垫");
		tap(add, R.id.tvremark);
		answer(add, "手续齐全");
		GridView photos = add.findViewById(R.id.gvGoodsImg);
		// The first cell of the photo grid opens the photo picker.
		tapCell(photos, 0, R.id.ivItem);
		pickPhotos(add, 1, 2);
		// Two photos picked, yet the grid counts three cells; the server keeps only the two photos
		// (checked below).
		assertEquals(3, photos.getAdapter().getCount());
		tap(add, "发布");
		assertEquals("发布成功", message(add, ""));
		// A successful publish closes the form.
		assertTrue(add.isFinishing());

		// the dealer's car as the server keeps it: photos uploaded, every field sent
		JSONObject car = call("sales/getSaleslist", "userID", "", "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").getJSONObject(0);
		assertEquals(2, car.getJSONArray("imagesList").length());
		// The stored photo reference must download to a non-empty file, so the upload really
		// happened.
		assertTrue(download(car.getJSONArray("imagesList").getString(0)).length > 0);
		// Each field as the server stored it, space-joined. These are the status, supply area,
		// sell area, validity 7, count 3, accessories flag 1, accessories money and description,
		// remark, discount 5000, discount flag 1 and guide price 229900.
		assertEquals("现货 广东省 深圳市 全国 7 3 1 3000 脚垫 手续齐全 5000 1 229900", car.getString("carStatus") + " "
				+ car.getString("addressSupply") + " " + car.getString("sellAddress") + " " + car.getString("validityTime")
				+ " " + car.getInt("carCount") + " " + car.getString("haveAccessories") + " "
				+ car.getString("accessoriesMoney") + " " + car.getString("accessoriesDescrption") + " "
				+ car.getString("remark") + " " + car.getString("favorableMoney") + " " + car.getString("favorableIsDown")
				+ " " + car.getString("officialPrice"));

		// back in tab 2 the list is reloaded; My car sources lists it too
		uncover(main);
		ListView list = list(main, R.id.lv_cs);
		assertTrue(waitRows(list, 1).get(0).contains("帕萨特"));
		// The same car heads the dealer's own list, opened through tab 4.
		assertTrue(waitRows(list(myCarSources(main)), 1).get(0).contains("帕萨特"));
	}

	/** My car sources: take down, put up, refresh, edit and delete, each seen in the lists. */
	@Test
	public void manageMyCarSources() throws Exception {
		user("13900000006", true);
		// The listings are published under the logged-in user's own id, so they show in My car
		// sources.
		String me = BaseActivity.g_user.getString("userID");
		publish(me, "大众", "帕萨特", "2017款 330TSI DSG尊荣版", "229900", "1", "上海市");
		publish(me, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "1", "上海市", "2",
				upload(me, photo("a.jpg", Color.RED)));
		MainActivity main = launch(MainActivity.class).get();
		MyCSActivity mine = myCarSources(main);
		ListView list = list(mine);
		// The listing published second is newer, so it heads the list.
		assertTrue(waitRows(list, 2).get(0).contains("奥迪A4L"));

		// pressRow opens the row's action menu, from which each action below is chosen.
		pressRow(list, "帕萨特");
		tap(mine, "下架");
		assertEquals("下架成功", message(mine, "加载中"));
		// The taken-down listing keeps its place at index 1 and gains the 已下架 marker.
		assertTrue(waitRows(list, 2).get(1).contains("已下架"));
		pressRow(list, "帕萨特");
		tap(mine, "上架");
		assertEquals("上架成功", message(mine, "加载中"));
		// Putting it back up clears the marker.
		assertFalse(waitRows(list, 2).get(1).contains("已下架"));
		pressRow(list, "帕萨特");
		tap(mine, "刷新");
		assertEquals("刷新成功", message(mine, "加载中"));
		// 刷新 moves the listing to the top, ahead of the newer one.
		assertTrue(waitRows(list, 2).get(0).contains("帕萨特"));

		// edit: a bigger discount, seen in the row
		pressRow(list, "奥迪A4L");
		tap(mine, "编辑");
		CsDetailEditActivity edit = openEdit(mine);
		assertEquals("30天", text(edit, R.id.tvexpTimes));
		tap(edit, R.id.etfavorableMoney);
		answer(edit, "20000");
		tap(edit, "保存");
		assertEquals("修改成功", message(edit, ""));
		// The edit keeps the one photo uploaded with the listing.
		assertEquals(1, ((GridView) edit.findViewById(R.id.gvGoodsImg)).getAdapter().getCount());
		assertTrue(edit.isFinishing());
		uncover(mine);
		// A 20000 discount reads 下2万 in the row, which stays at index 1.
		assertTrue(waitRows(list, 2).get(1), rows(list).get(1).contains("奥迪A4L") && rows(list).get(1).contains("下2万"));

		// delete: gone from My car sources and from tab 2
		pressRow(list, "奥迪A4L");
		tap(mine, "删除");
		assertEquals("删除成功", message(mine, "加载中"));
		// Only the other listing is left.
		assertTrue(waitRows(list, 1).get(0).contains("帕萨特"));
		mine.finish();
		uncover(main);
		tap(main, "车商红");
		PullToRefreshListView cs = main.findViewById(R.id.lv_cs);
		// Tab 2 was loaded before the delete, so only a pull-down shows the change.
		pullDown(cs);
		waitRefreshed(cs);
		assertEquals(1, rows(cs.getRefreshableView()).size());
		assertTrue(rows(cs.getRefreshableView()).get(0).contains("帕萨特"));
	}

	/** From the detail menu the buyer keeps the car and its seller in My favourites, and reports the car. */
	@Test
	public void favouriteAndReportCarSource() throws Exception {
		String d = dealer("13900000007");
		// publish returns the listing's id, which the report must name below.
		String car = publish(d, "大众", "帕萨特", "2017款 330TSI DSG尊荣版", "229900", "1", "上海市");
		user("13900000008", true);
		MainActivity main = launch(MainActivity.class).get();
		tap(main, "车商红");
		tapRow(list(main, R.id.lv_cs), "帕萨特");
		CSDetailActivity detail = openDetail(main);
		tap(detail, "更多");
		tap(detail, "收藏车辆");
		assertEquals("收藏成功", message(detail, ""));
		tap(detail, "更多");
		tap(detail, "收藏商家");
		assertEquals("收藏成功", message(detail, ""));
		tap(detail, "更多");
		tap(detail, "举报");
		ReportActivity report = open(detail, ReportActivity.class).get();
		tap(report, R.id.cb1);
		type(report, R.id.etComments, "实际价格高很多");
		tap(report, "提交");
		assertEquals("举报成功，我们会尽快核实", message(report, ""));
		assertTrue(report.isFinishing());
		// The first report body the server received.
		JSONObject filed = server.received("reports").getJSONObject(0);
		// Ticking cb1 sends priceDesc 1, next to the typed remark.
		assertEquals("1 实际价格高很多", filed.getString("priceDesc") + " " + filed.getString("remark"));
		// Type 1 with the listing's id as the reported id.
		assertEquals("1 " + car, filed.getString("type") + " " + filed.getString("reportedId"));
		detail.finish();

		// My favourites: the car and the seller
		uncover(main);
		tap(main, "我的");
		tap(main, R.id.rel_my_collection);
		MyCollectActivity favourites = open(main, MyCollectActivity.class).get();
		tap(favourites, R.id.item1);
		MyCSCollectActivity cars = open(favourites, MyCSCollectActivity.class).get();
		ListView carList = list(cars);
		assertTrue(waitRows(carList, 1).get(0).contains("帕萨特"));
		cars.finish();
		uncover(favourites);
		tap(favourites, R.id.item4);
		MySellerCollectActivity sellers = open(favourites, MySellerCollectActivity.class).get();
		ListView sellerList = list(sellers);
		// The seller row shows the dealer's phone.
		assertTrue(waitRows(sellerList, 1).get(0).contains("13900000007"));
	}

	/** A keyword that matches nothing shows the empty view; a pull-down brings back the whole list. */
	@Test
	public void noMatchShowsEmptyViewUntilPulledDown() throws Exception {
		String d = dealer("13900000011");
		publish(d, "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市");
		publish(d, "奥迪", "奥迪A4L", "2017款 40 TFSI 进取型", "309800", "0", "广州市");
		// Logs in a user who is not verified; browsing the list needs no verification.
		user("13900000016", false);
		// Clearing g_user makes the launch below read the kept user back.
		BaseActivity.g_user = null; // the app starts again and reads back the kept user
		MainActivity main = launch(MainActivity.class).get();
		tap(main, "车商红");
		PullToRefreshListView lv = main.findViewById(R.id.lv_cs);
		ListView list = lv.getRefreshableView();
		// The row text carries the discount, here 下1万; on failure the message shows all rows.
		assertTrue(rows(list).toString(), waitRows(list, 2).get(0).contains("下1万"));
		EditText bar = (EditText) list.getAdapter().getView(1, null, list);
		bar.setText("凯美瑞");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// llContainer is the empty view, and it only appears once the empty answer has arrived.
		waitShown(main.findViewById(R.id.llContainer));
		assertEquals(0, rows(list).size());
		pullDown(lv);
		waitRows(list, 2);
		// Once rows are back, the empty view hides again.
		assertEquals(View.GONE, main.findViewById(R.id.llContainer).getVisibility());
	}

	/** The publish form's checks, in the order the form makes them. */
	@Test
	public void publishChecks() throws Exception {
		user("13900000012", true);
		CSAddActivity add = launch(CSAddActivity.class).get();
		tap(add, "发布");
		// With nothing filled in, the guide price is the first check.
		assertEquals("请输入指导价", message(add));
		tap(add, R.id.tvselColor);
		// The colour picker refuses to open until a model is chosen.
		assertEquals("请先选择车型", message(add));
		tap(add, R.id.tv_guidance);
		answer(add, "1500");
		tap(add, "发布");
		// 1500 is below the 2000 floor.
		assertEquals("指导价不能小于2000", message(add));
		tap(add, R.id.tv_guidance);
		answer(add, "300000");
		tap(add, "发布");
		// 300000 passes, so the discount amount is asked for next.
		assertEquals("请先填写金额", message(add));
		tap(add, R.id.etfavorableMoney);
		answer(add, "150001");
		tap(add, "发布");
		// 150001 is one more than half of 300000.
		assertEquals("优惠金额不能超过指导价的50％", message(add));
		tap(add, R.id.etfavorableMoney);
		answer(add, "100000");
		tap(add, "发布");
		// 100000 passes, and the missing model is the next check.
		assertEquals("请先选择车型", message(add));
		pickCar(add, R.id.tvcarSeries, "大众", "帕萨特", "330TSI");
		tap(add, "发布");
		// With a model chosen, the colours are the next check.
		assertEquals("请先选择外观／内饰", message(add));
		// a car of a brand entered by hand asks for its configuration instead of a price adjustment
		pickCar(add, R.id.tvcarSeries, "丰田", "卡罗拉", "1.2T");
		assertEquals(View.VISIBLE, add.findViewById(R.id.n5).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.n8).getVisibility());
		tap(add, "发布");
		assertEquals("请填写车辆配置", message(add));
		// None of the failed attempts reached the server, so the dealer list is empty.
		assertEquals(0, call("sales/getSaleslist", "userID", "", "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").length());
	}

	/** Calling a seller, publishing and favourites need a logged-in, verified user. */
	@Test
	public void sellerContactPublishAndFavouritesNeedVerifiedUser() throws Exception {
		String d = dealer("13900000013");
		// No user logs in, so the home screen runs as a guest.
		publish(d, "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市");
		// a guest is sent to log in
		MainActivity main = launch(MainActivity.class).get();
		tap(main, "车商红");
		tap(main, "发布");
		// A guest tapping 发布 is sent to LoginActivity instead of the form.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		ListView list = list(main, R.id.lv_cs);
		tapRow(list, "帕萨特");
		// A guest sees the row's masked text.
		assertTrue(rows(list).get(0), rows(list).get(0).contains("******"));
		CSDetailActivity detail = openDetail(main);
		tap(detail, "联系卖家");
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		tap(detail, "更多");
		tap(detail, "收藏车辆");
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		// Even the seller's address needs a login.
		tap(detail, R.id.userAddress);
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());

		// a user not yet verified is offered the verification
		user("13900000014", false);
		uncover(main);
		// Once any user is logged in, the row is no longer masked, verified or not.
		assertFalse(rows(list).get(0), rows(list).get(0).contains("******"));
		main = launch(MainActivity.class).get();
		tap(main, "车商红");
		tap(main, "发布");
		String unverified = "你的账号还没有实名验证，实名验证后才能使用此功能";
		assertTrue(texts(main.getWindow().getDecorView()).contains(unverified));
		tap(main, "取消");
		Intent last = shadowOf(main).getNextStartedActivity();
		// Cancelling the dialog must not open the publish form: either nothing was started or
		// something else was.
		assertTrue(last == null || !CSAddActivity.class.getName().equals(last.getComponent().getClassName()));
		tapRow(list(main, R.id.lv_cs), "帕萨特");
		CSDetailActivity seen = openDetail(main);
		tap(seen, "联系卖家");
		assertTrue(texts(seen.getWindow().getDecorView()).contains(unverified));
		tap(seen, "取消");
		tap(seen, "更多");
		tap(seen, "收藏车辆");
		assertTrue(texts(seen.getWindow().getDecorView()).contains(unverified));
		tap(seen, "去验证");
		Intent verify = next(seen);
		assertEquals(VerifiedActivityNew.class.getName(), verify.getComponent().getClassName());
		// The verification screen opens in its editing mode.
		assertTrue(verify.getBooleanExtra("isEdit", false));
		// The refused favourite never reached the server.
		assertEquals(0, call("favourite/getSalesFavorite", "userID", BaseActivity.g_user.getString("userID"),
				"pageindex", "1", "pagepernum", "20").getJSONArray("list").length());
	}

	/** The owner's own detail: no buy bar; its menu takes the car down; an edit may not discount over half the price. */
	@Test
	public void ownerDetailAndEditChecks() throws Exception {
		user("13900000015", true);
		// The listing belongs to the logged-in user, so its detail opens as the owner's.
		publish(BaseActivity.g_user.getString("userID"), "大众", "帕萨特", "2017款 280TSI DSG尊荣版", "196900", "1", "上海市");
		MainActivity main = launch(MainActivity.class).get();
		MyCSActivity mine = myCarSources(main);
		ListView list = list(mine);
		waitRows(list, 1);
		tapRow(list, "帕萨特");
		CSDetailActivity detail = openDetail(mine);
		// The owner's detail hides the buy bar.
		assertEquals(View.GONE, detail.findViewById(R.id.nBottom).getVisibility());
		tap(detail, "更多");
		// the owner's menu alone
		assertFalse(texts(detail.getWindow().getDecorView()).contains("收藏车辆"));
		tap(detail, "下架");
		assertEquals("下架成功", message(detail, ""));
		// Taking the car down from the detail closes the detail.
		assertTrue(detail.isFinishing());
		uncover(mine);
		assertTrue(waitRows(list, 1).get(0), rows(list).get(0).contains("已下架"));

		pressRow(list, "帕萨特");
		tap(mine, "编辑");
		CsDetailEditActivity edit = openEdit(mine);
		tap(edit, R.id.etfavorableMoney);
		// 98451 is one more than half of the 196900 guide price (98450).
		answer(edit, "98451");
		tap(edit, "保存");
		assertEquals("优惠金额不能超过指导价的50％", message(edit));
		// The refused save leaves the edit screen open.
		assertFalse(edit.isFinishing());
		// rb_fy2 switches the discount to points. 2.5 points of 196900 is 4922.5, leaving
		// 191977.5, shown as 19.2（万元）.
		tap(edit, R.id.rb_fy2);
		tap(edit, R.id.etfavorableMoney);
		answer(edit, "2.5");
		assertEquals("19.2（万元）", text(edit, R.id.tv_bare_the_prices));
		// saved, the listing opens again as 优惠 by points
		tap(edit, "保存");
		assertEquals("修改成功", message(edit, ""));
		// Reopens the edit screen with the same intent, waiting until the guide price has loaded,
		// to see what was saved.
		edit = expectFilled(start(CsDetailEditActivity.class, edit.getIntent()), R.id.tv_guidance);
		assertEquals("优惠 优惠点数：2.5 true true", text(edit, R.id.tvfavorableIsDown) + " "
				+ text(edit, R.id.etfavorableMoney) + " " + edit.findViewById(R.id.rb_fa2).isSelected() + " "
				+ edit.findViewById(R.id.rb_fy2).isSelected());
	}

	/** My car sources, opened from tab 4 (我的) of the home screen. */
	private static MyCSActivity myCarSources(MainActivity main) throws Exception {
		tap(main, "我的");
		// The entry to My car sources in tab 4.
		tap(main, R.id.ll_my_release_car);
		return open(main, MyCSActivity.class).get();
	}
}
