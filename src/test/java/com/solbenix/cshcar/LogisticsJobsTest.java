/*
 * Runs the logistics screens end to end under Robolectric against a test server. The path goes
 * from the home entry to the quote screen, which picks a route, a car and an insurance, and on to
 * the order form its answer opens. The order form fills each field through an input dialog.
 * Submitted orders are checked as the server stored them, through call with the logged-in user's
 * uid. Orders are then followed through the list and detail screens, down to a change request. The
 * private helpers at the end share the route from home to quote screen and the form-filling steps.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.solbenix.cshcar.logistics.LogisticsAddActivity;
import com.solbenix.cshcar.logistics.LogisticsDetailActivity;
import com.solbenix.cshcar.logistics.LogisticsListActivity;
import com.solbenix.cshcar.logistics.LogisticsQueryActivity;
import com.solbenix.cshcar.logistics.VehicleSelectActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Logistics from the app's home screen against the server stand-in. */
public class LogisticsJobsTest extends AppTestBase {

	/** A price quote for a car between two cities (picked, then swapped), with full insurance. */
	@Test
	public void logisticsPriceQuote() throws Exception {
		LogisticsQueryActivity query = queryScreen("13800002001");
		// Asking for a quote with no car picked is refused.
		tap(query, "立即询价");
		expectHud(query, "请先选择车型");
		// The HUD must be gone before the next tap, or that tap would land under it.
		hudGone(query);

		// The route starts as 北京市 to 深圳市. Picking 上海市 as the start gives 上海市 to 深圳市.
		tap(query, R.id.tv1);
		pickOptions(query, "上海市", "上海市");
		assertEquals("上海市", text(query, R.id.tv1));
		// iv1 swaps the two cities, giving 深圳市 to 上海市.
		tap(query, R.id.iv1);
		tap(query, R.id.tv2);
		// Picking 上海市 again as the destination changes nothing, and the two swaps that follow
		// cancel out.
		pickOptions(query, "上海市", "上海市");
		tap(query, R.id.iv1);
		tap(query, R.id.iv1);
		assertEquals("深圳市", text(query, R.id.tv1));
		assertEquals("上海市", text(query, R.id.tv2));
		pickCar(query, R.id.n3, "宝马", "宝马3系", "2017款 320Li 时尚型");
		// The series field holds series and model on two lines.
		assertEquals("宝马 宝马3系\n2017款 320Li 时尚型", text(query, R.id.tvcarSeries));
		assertEquals("31.99（万元）", text(query, R.id.tv_guidance));
		// Full insurance adds a share of the guide price to the fee.
		tap(query, "全额保费");

		LogisticsAddActivity add = quote(query);
		// route fee 2100 plus 0.3% of the guide price 319,900 for the full insurance: 3060
		assertEquals("3060", text(add, R.id.tv_money));
		assertEquals("深圳市", text(add, R.id.tv_from_city));
		assertEquals("上海市", text(add, R.id.tv_to_city));
		assertEquals("31.99（万元）", text(add, R.id.tv_guidance));
		// The guide price plus the 3060 fee: 319900 + 3060 = 322960, shown as 32.3（万元）.
		assertEquals("32.3（万元）", text(add, R.id.tv_car_total_price));
	}

	/** An order from the quote: quantity (the total follows), start date, addresses, contacts, inspection place, agreement. */
	@Test
	public void placeLogisticsOrder() throws Exception {
		LogisticsQueryActivity query = queryScreen("13800002002");
		pickCar(query, R.id.n3, "宝马", "宝马3系", "2017款 320Li 时尚型");
		final LogisticsAddActivity add = quote(query);
		// 北京市 to 深圳市: route fee 3000, basic insurance
		assertEquals("3000", text(add, R.id.tv_money));

		// An empty quantity is accepted and shown empty rather than refused.
		enter(add, R.id.tv_car_quantity, "");
		assertEquals("", text(add, R.id.tv_car_quantity));
		enter(add, R.id.tv_car_quantity, "2");
		// Per car, guide price plus route fee: 2 × (319900 + 3000) = 645800, shown as 64.58（万元）.
		assertEquals("64.58（万元）", text(add, R.id.tv_car_total_price));
		tap(add, R.id.tv_start_time);
		// The date picker and its wheels are found by their view tags.
		View picker = add.findViewById(android.R.id.content).findViewWithTag("TimePickerView");
		((NumberPicker) picker.findViewWithTag("year")).setValue(2030);
		((NumberPicker) picker.findViewWithTag("month")).setValue(5);
		((NumberPicker) picker.findViewWithTag("day")).setValue(20);
		tap(add, "确定");
		assertEquals("2030-05-20", text(add, R.id.tv_start_time));
		enter(add, R.id.tv_get_address, "北京市朝阳区建国路1号");
		contacts(add);
		tap(add, R.id.tv_vehicle_inspection_place);
		Intent asked = next(add);
		// Starts the place picker with the intent the form asked for, and picks its first row.
		VehicleSelectActivity place = start(VehicleSelectActivity.class, asked);
		((ListView) place.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		// Hands the picker's result back to the form under that intent's request.
		result(add, asked, place);
		assertEquals("发车地验车", text(add, R.id.tv_vehicle_inspection_place));
		enter(add, R.id.tv_remark, "随车钥匙两把");

		tap(add, "提交订单");
		// Submitting is refused until the agreement box, cb3, is ticked.
		expectHud(add, "请先接受协议");
		hudGone(add);
		tap(add, R.id.cb3);
		tap(add, "提交订单");
		expectHud(add, "下单成功，请等待物流受理");
		// A successful order closes the form.
		expectFinished(add);

		JSONObject o = call("logistics/getOrderlist", "userID", uid(), "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").getJSONObject(0);
		// Stored fields: route, model, 2 cars, total 645800, fee 3000, fee type 0 for basic
		// insurance, start date.
		assertEquals("北京市 深圳市 2017款 320Li 时尚型 2 645800 3000 0 2030-05-20", o.getString("from") + " "
				+ o.getString("to") + " " + o.getString("carCategory") + " " + o.getInt("num") + " "
				+ o.getString("totalPrice") + " " + o.getInt("fee") + " " + o.getInt("feetype") + " " + o.getString("stime"));
		assertEquals("北京市朝阳区建国路1号 李四 13900000001 王五 13900000002 110101199001011234 发车地验车 随车钥匙两把",
				o.getString("fromAddress") + " " + o.getString("fromName") + " " + o.getString("fromPhone") + " "
						+ o.getString("toName") + " " + o.getString("toPhone") + " " + o.getString("card") + " "
						+ o.getString("parts") + " " + o.getString("remark"));
	}

	/** Order rules: a route without a freight price ("暂无": the total is the cars' price) and an empty pickup address. */
	@Test
	public void logisticsOrderWithoutRoutePriceNeedsPickupAddress() throws Exception {
		MainActivity main = home("13800002003");
		tap(main, R.id.rel_my_stream);
		// The home entry leads to the query screen.
		assertEquals(LogisticsQueryActivity.class.getName(), next(main).getComponent().getClassName());
		// the quote screen asks for a route the carrier has no price for
		JSONObject quote = call("logistics/getPricesearch", "userID", uid(), "from", "成都市", "to", "珠海市", "carBrand",
				"丰田", "carSeries", "凯美瑞", "carCategory", "2016款 2.0G 豪华版", "feetype", "0").getJSONObject("data");
		assertEquals("暂无", quote.getString("fee"));
		// The order form opens with the quote's data as its json extra.
		final LogisticsAddActivity add = start(LogisticsAddActivity.class,
				new Intent().putExtra("json", quote.toString()));
		// With no fee, the total is the price of one car: 199800, shown as 19.98（万元）.
		assertEquals("19.98（万元）", text(add, R.id.tv_car_total_price));
		enter(add, R.id.tv_car_quantity, "3");
		// 3 × 199800 = 599400, shown as 59.94（万元）.
		assertEquals("59.94（万元）", text(add, R.id.tv_car_total_price));
		tap(add, R.id.tv_start_time);
		// Confirms the picker's preset date.
		tap(add, "确定");
		contacts(add);
		tap(add, R.id.cb3);
		tap(add, "提交订单");
		// Everything but the pickup address is filled, and that is the check that fails.
		expectHud(add, "请输入取车地址");
		hudGone(add);

		enter(add, R.id.tv_get_address, "成都市武侯区人民南路4号");
		tap(add, "提交订单");
		expectHud(add, "下单成功，请等待物流受理");
		JSONObject o = call("logistics/getOrderlist", "userID", uid(), "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").getJSONObject(0);
		// The total holds only the cars' price, and the missing fee is stored as 0.
		assertEquals("599400 0 3", o.getString("totalPrice") + " " + o.getInt("fee") + " " + o.getInt("num"));
	}

	/** The order list, an order's detail, and a change request (the carrier cancels the order not yet accepted). */
	@Test
	public void trackLogisticsOrderAndAskForChange() throws Exception {
		MainActivity main = home("13800002004");
		// an order placed from the user's other phone
		JSONObject r = call("logistics/postOrder", "userID", uid(), "carBrand", "宝马", "carSeries", "宝马3系",
				"carCategory", "2017款 320Li 时尚型", "num", "2", "totalprice", "645800", "fee", "3000", "feetype", "0",
				"stime", "2030-05-20", "from", "北京市", "to", "深圳市", "fromAddress", "北京市朝阳区建国路1号", "fromName",
				"李四", "fromPhone", "13900000001", "toName", "王五", "toPhone", "13900000002", "card",
				"110101199001011234", "parts", "发车地验车", "remark", "随车钥匙两把");
		// c is 1 on success; on failure the message shows the whole reply.
		assertEquals(r.toString(), "1", r.getString("c"));
		tap(main, R.id.ll_logistics);
		LogisticsQueryActivity query = open(main, LogisticsQueryActivity.class).get();
		tap(query, R.id.ll_waybill);
		final LogisticsListActivity list = open(query, LogisticsListActivity.class).get();
		expectShown(list, "总费用: 3000(基础保费)");
		// One row's texts in display order: route, status 未受理, model, age, fee with its insurance
		// label, then the detail link.
		assertEquals("[北京市,  → , 深圳市, 未受理, 2017款 320Li 时尚型, 刚刚, 总费用: 3000(基础保费), 查看详情]",
				texts(list.findViewById(R.id.lv)).toString());

		tap(list, "查看详情");
		final LogisticsDetailActivity detail = open(list, LogisticsDetailActivity.class).get();
		expectText(detail, R.id.tv_stats, "未受理");
		// The order number is taken from the server to check the detail's header.
		String no = call("logistics/getOrderlist", "userID", uid(), "pageindex", "1", "pagepernum", "20")
				.getJSONArray("list").getJSONObject(0).getString("orderno");
		assertEquals("单号: " + no, text(detail, R.id.tvNo));
		// Fee, insurance, car, guide price, two cars and their 64.58 total, then the start date.
		assertEquals("￥3000 基础保费 宝马3系2017款 320Li 时尚型 31.99（万元） 2台 64.58（万元） 2030-05-20",
				text(detail, R.id.tv_money) + " " + text(detail, R.id.tv_feetype) + " " + text(detail, R.id.tvcarSeries)
						+ " " + text(detail, R.id.tv_guidance) + " " + text(detail, R.id.tv_car_quantity) + " "
						+ text(detail, R.id.tv_car_total_price) + " " + text(detail, R.id.tv_start_time));
		assertEquals("北京市朝阳区建国路1号 李四 13900000001 王五 13900000002 110101199001011234 发车地验车 随车钥匙两把",
				text(detail, R.id.tv_get_address) + " " + text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_phone)
						+ " " + text(detail, R.id.tv_receive_name) + " " + text(detail, R.id.tv_receive_phone) + " "
						+ text(detail, R.id.tv_identification_number) + " " + text(detail, R.id.tv_vehicle_inspection_place)
						+ " " + text(detail, R.id.tv_remark));

		tap(detail, "申请修改订单");
		// The order is not yet accepted, so the change request cancels it.
		expectHud(detail, "订单已取消");
		expectFinished(detail);
		// The list only shows the new status after a pull-down reload.
		pullDown(list.findViewById(R.id.lv));
		expectShown(list, "已取消");

		// an order that did not load: asking for the change leaves no spinner behind
		LogisticsDetailActivity missing = start(LogisticsDetailActivity.class,
				new Intent(list, LogisticsDetailActivity.class).putExtra("logcID", "0"));
		waitHud(missing, "加载中");
		hudGone(missing);
		tap(missing, "申请修改订单");
		// The request is refused without a loading HUD left showing.
		assertNull(hud(missing));
	}

	/** Fills one field of the order through its input dialog. */
	private static void enter(Activity a, int field, String value) throws Exception {
		// The tap opens the field's input dialog, and answer fills and confirms it.
		tap(a, field);
		answer(a, value);
	}

	/** The sender (李四), the receiver (王五) and the receiver's ID number. */
	private static void contacts(Activity add) throws Exception {
		enter(add, R.id.tv_name, "李四");
		enter(add, R.id.tv_phone, "13900000001");
		enter(add, R.id.tv_receive_name, "王五");
		enter(add, R.id.tv_receive_phone, "13900000002");
		enter(add, R.id.tv_identification_number, "110101199001011234");
	}

	/** The logistics query screen, opened from the home screen's entry. */
	private LogisticsQueryActivity queryScreen(String phone) throws Exception {
		MainActivity main = home(phone);
		tap(main, R.id.ll_logistics);
		return open(main, LogisticsQueryActivity.class).get();
	}

	/** Asks for the quote and opens the order screen the answer leads to. */
	private static LogisticsAddActivity quote(Activity query) throws Exception {
		tap(query, "立即询价");
		// Waits for the quote's answer to start the next screen before opening it.
		waitStarted(query);
		return open(query, LogisticsAddActivity.class).get();
	}
}
