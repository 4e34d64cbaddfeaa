package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.solbenix.cshcar.adpter.GoodsImageAdapter;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.carchoose.CarChoose2Activity;
import com.solbenix.cshcar.carchoose.CarChoose3Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose1Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose2Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose3Activity;
import com.solbenix.cshcar.cs.CSAddActivity;
import com.solbenix.cshcar.cs.CSSearchActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgListZoomActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgListZoomDelActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgOneZoomActivity;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgLocalItem;
import com.solbenix.cshcar.widget.imgpicker.entity.ImgMixItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pickers (car data, car search, colours, areas, the phone's pictures and the zoom screens). */
public class PickerJobsTest extends CarSourceSteps {

	/** The form that uses every picker: the publish screen of a verified dealer, as tab 2's 发布 opens it. */
	private CSAddActivity form() throws Exception {
		// Only a verified dealer gets the publish form.
		user("13900000010", true);
		return launch(CSAddActivity.class).get();
	}

	/** CarChoose1-3 over the shipped car data: brands by pinyin, the brand's series, the series' models. */
	@Test
	public void carPicker() throws Exception {
		CSAddActivity add = form();
		tap(add, R.id.tvcarSeries);
		Activity brands = open(add, CarChoose1Activity.class).get();
		List<String> rows = waitRows(list(brands), 5);
		// Keeps only the wanted names, in row order. The assert checks the brands' order while
		// ignoring other rows.
		assertEquals("[奥迪, 宝马, 奔驰, 大众, 丰田]", names(rows, "奥迪", "宝马", "奔驰", "大众", "丰田").toString());
		tapRow(list(brands), "大众");
		Activity series = open(brands, CarChoose2Activity.class).get();
		rows = waitRows(list(series), 4);
		assertTrue(rows.toString(), rows.get(0).contains("帕萨特") && rows.get(3).contains("高尔夫"));
		// back to the brands: nothing is picked yet
		tap(series, "返回");
		assertTrue(series.isFinishing());
		uncover(brands);
		assertFalse(brands.isFinishing());
		tapRow(list(brands), "奥迪");
		series = open(brands, CarChoose2Activity.class).get();
		tapRow(list(series), "奥迪A6L");
		Activity models = open(series, CarChoose3Activity.class).get();
		rows = waitRows(list(models), 3);
		assertTrue(rows.toString(), rows.get(2).contains("50 TFSI quattro 尊享型"));
		tapRow(list(models), "50 TFSI");
		// Picking a model finishes all three pickers, and the brands screen carries the result to
		// the form.
		uncover(series);
		assertTrue(series.isFinishing());
		uncover(brands);
		assertTrue(brands.isFinishing());
		result(brands);
		assertEquals("奥迪A6L 2017款 50 TFSI quattro 尊享型", text(add, R.id.tvcarSeries));
		assertEquals("65.88（万元）", text(add, R.id.tv_guidance));
		// The guide price comes from the car data and cannot be edited.
		assertFalse(add.findViewById(R.id.tv_guidance).isEnabled());

		// a car picked anew drops the colours chosen for the old one
		pickColours(add, R.id.tvselColor, "白色", "黑色");
		assertEquals("白色/黑色", text(add, R.id.tvselColor));
		pickCar(add, R.id.tvcarSeries, "宝马", "宝马3系", "320Li");
		assertEquals("", text(add, R.id.tvselColor));
		// The static Car_outColor is cleared too, not just the form's field.
		assertEquals("", BaseActivity.Car_outColor);
	}

	/** OutColor/InColor: the fixed first entries, then the colours the car data has for the series, or the 13 common ones. */
	@Test
	public void colourPickers() throws Exception {
		CSAddActivity add = form();
		pickCar(add, R.id.tvcarSeries, "奥迪", "奥迪A4L", "40 TFSI");
		tap(add, R.id.tvselColor);
		Activity outer = open(add, OutColorActivity.class).get();
		// Two fixed entries first, then this series' colours.
		assertEquals("[自定义颜色, 色全, 白色, 黑色, 银色, 灰色, 蓝色]", waitRows(list(outer), 7).toString());
		tapRow(list(outer), "银色");
		Activity inner = open(outer, InColorActivity.class).get();
		assertEquals("[自定义颜色, 色全, 黑色, 米色, 棕色]", waitRows(list(inner), 5).toString());
		// back from the inner colours: the outer list stays for another choice
		tap(inner, "返回");
		uncover(outer);
		assertFalse(outer.isFinishing());
		tapRow(list(outer), "白色");
		inner = open(outer, InColorActivity.class).get();
		tapRow(list(inner), "米色");
		uncover(outer);
		result(outer);
		assertEquals("白色/米色", text(add, R.id.tvselColor));

		// a series the car data has no colours for
		BaseActivity.Car_seriesID = "999";
		Activity any = launch(OutColorActivity.class).get();
		// 2 fixed entries plus the 13 common colours make 15.
		assertEquals(15, waitRows(list(any), 15).size());
	}

	/** CarSearchChoose1-3: series first needs a brand, "不限" leaves a level open, 重置 clears all. */
	@Test
	public void carSearchPicker() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CSSearchActivity.class);
		// The screen it was opened from.
		i.putExtra("extra_pre_class_string", MainActivity.class.getName());
		CSSearchActivity search = launch(CSSearchActivity.class, i).get();
		// 不限 on the brands leaves everything open
		tap(search, R.id.item1);
		Activity brands = open(search, CarSearchChoose1Activity.class).get();
		waitRows(list(brands), 5);
		tap(brands, "不限");
		backTo(brands, search);
		assertEquals("不限 不限 不限", labels(search));
		// the series without a brand starts at the brands
		tap(search, R.id.item2);
		brands = open(search, CarSearchChoose1Activity.class).get();
		tapRow(list(brands), "宝马");
		Activity series = open(brands, CarSearchChoose2Activity.class).get();
		tapRow(list(series), "宝马5系");
		Activity models = open(series, CarSearchChoose3Activity.class).get();
		waitRows(list(models), 2);
		tap(models, "不限");
		backTo(models, search);
		assertEquals("宝马 宝马5系 不限", labels(search));
		// with brand and series the model picker opens on the series
		tap(search, R.id.item3);
		models = open(search, CarSearchChoose3Activity.class).get();
		assertEquals(2, waitRows(list(models), 2).size());
		tapRow(list(models), "530Li");
		backTo(models, search);
		assertEquals("宝马 宝马5系 2017款 530Li 领先型 M运动套装", labels(search));
		tap(search, R.id.item5);
		tap(search, "期货");
		tap(search, "确定");
		assertEquals("{\"carBrand\":\"宝马\",\"carSeries\":\"宝马5系\",\"carCategory\":\"2017款 530Li 领先型 M运动套装\","
				+ "\"userAddress\":\"\",\"carStatus\":\"2\"}", filter(search));

		// 重置
		search = launch(CSSearchActivity.class, i).get();
		assertEquals("宝马 宝马5系 2017款 530Li 领先型 M运动套装", labels(search));
		tap(search, "重置");
		assertEquals("不限 不限 不限", labels(search));
		tap(search, "确定");
		assertEquals("{\"carBrand\":\"\",\"carSeries\":\"\",\"carCategory\":\"\",\"userAddress\":\"\",\"carStatus\":\"0\"}",
				filter(search));
		// 重置 also clears the static brand id.
		assertEquals(0, BaseActivity.bardID_);
	}

	/** The area picker: provinces, each with its own cities; the publish form keeps "province city" unless the city repeats it. */
	@Test
	public void areaPicker() throws Exception {
		CSAddActivity add = form();
		tap(add, R.id.tv_car_city);
		View picker = add.findViewById(android.R.id.content).findViewWithTag("OptionsPickerView");
		ListView provinces = picker.findViewWithTag("options1");
		ListView cities = picker.findViewWithTag("options2");
		assertEquals(Arrays.asList("北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省",
				"上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省",
				"广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省",
				"宁夏回族自治区", "新疆维吾尔自治区", "台湾省", "香港特别行政区", "澳门特别行政区"), items(provinces));
		// Position 18 is 广东省 in the list above.
		provinces.performItemClick(null, 18, 0);
		idle();
		assertEquals(Arrays.asList("广州市", "韶关市", "深圳市", "珠海市", "汕头市", "佛山市", "江门市", "湛江市", "茂名市",
				"肇庆市", "惠州市", "梅州市", "汕尾市", "河源市", "阳江市", "清远市", "东莞市", "中山市", "潮州市", "揭阳市",
				"云浮市"), items(cities));
		tap(add, "确定");
		// Confirming the first city of 广东省 shows only the city; 浙江省 杭州市 below keeps both.
		assertEquals("广州市", text(add, R.id.tv_car_city));
		tap(add, R.id.tv_car_city);
		pickOptions(add, "浙江省", "杭州市");
		assertEquals("浙江省 杭州市", text(add, R.id.tv_car_city));
	}

	/** The image picker over the phone's pictures: choose in the grid, preview, the limit, the big picture. */
	@Test
	public void imagePicker() throws Exception {
		CSAddActivity add = form();
		String a = photo("a.jpg", Color.RED);
		String b = photo("b.jpg", Color.BLUE);
		GridView photos = add.findViewById(R.id.gvGoodsImg);
		// With no pictures yet, cell 0 is the add cell.
		tapCell(photos, 0, R.id.ivItem);
		ImgBucketChooseActivity picker = open(add, ImgBucketChooseActivity.class).get();
		GridView grid = pictures(picker);
		// the camera first, then the newest picture
		assertEquals(b, ((ImgLocalItem) grid.getAdapter().getItem(1)).sourcePath);
		assertFalse(picker.findViewById(R.id.tvPreview).isEnabled());
		// Cell 2 is the older picture, a, because b is newer.
		tapCell(grid, 2, R.id.ivSelected);
		assertEquals("预览(1)", text(picker, R.id.tvPreview));
		// the preview shows the chosen one; 完成 there hands it to the form
		tap(picker, "预览(1)");
		ImgListZoomActivity zoom = open(picker, ImgListZoomActivity.class).get();
		assertTrue(texts(zoom.getWindow().getDecorView()).contains("1/1"));
		// Nine pictures at most: with none in the form it reads 1/9, with one already there 1/8.
		tap(zoom, "完成(1/9)");
		backTo(zoom, add);
		assertEquals(Arrays.asList(a), formPictures(photos));

		// a picture tapped opens big at its place; it is chosen there
		tapCell(photos, 1, R.id.ivItem);
		picker = open(add, ImgBucketChooseActivity.class).get();
		GridView grid2 = pictures(picker);
		// Item 1 is b. The big view opens on it as the first of the two pictures.
		grid2.performItemClick(null, 1, 0);
		zoom = open(picker, ImgListZoomActivity.class).get();
		assertTrue(texts(zoom.getWindow().getDecorView()).contains("1/2"));
		tap(zoom, R.id.llSelect);
		tap(zoom, "完成(1/8)");
		backTo(zoom, add);
		assertEquals(Arrays.asList(a, b), formPictures(photos));

		// one picture at most (as the verification screen asks): a second is refused
		Intent one = new Intent(add, ImgBucketChooseActivity.class);
		// At most one picture, so the second tick below is refused.
		one.putExtra("extra_image_num_int", 1);
		one.putExtra("extra_pre_class_string", VerifiedActivityNew.class.getName());
		one.putExtra("code", 1);
		one.putExtra("verified", 1);
		ImgBucketChooseActivity single = launch(ImgBucketChooseActivity.class, one).get();
		GridView grid3 = pictures(single);
		tapCell(grid3, 1, R.id.ivSelected);
		tapCell(grid3, 2, R.id.ivSelected);
		assertFalse(((ImgLocalItem) grid3.getAdapter().getItem(2)).isSelected);
		tap(single, "完成(1/1)");
		Intent back = next(single);
		// The chosen picture comes back under this key, and it is the first one ticked.
		List<?> front = (List<?>) back.getSerializableExtra("extra_img_id_card_front");
		assertEquals(1, front.size());
		assertEquals(b, ((ImgLocalItem) front.get(0)).sourcePath);
	}

	/** The camera cell: the photo taken shows big (ImgOneZoom) and goes to the form; the form's delete screen removes one. */
	@Test
	public void cameraAndDelete() throws Exception {
		CSAddActivity add = form();
		String a = photo("a.jpg", Color.RED);
		GridView photos = add.findViewById(R.id.gvGoodsImg);
		tapCell(photos, 0, R.id.ivItem);
		// One picture, a, goes into the form first.
		pickPhotos(add, 1);
		tapCell(photos, 1, R.id.ivItem);
		ImgBucketChooseActivity picker = open(add, ImgBucketChooseActivity.class).get();
		GridView grid = pictures(picker);
		// Item 0 is the camera.
		grid.performItemClick(null, 0, 0);
		String taken = camera(picker, Color.BLACK);
		ImgOneZoomActivity big = open(picker, ImgOneZoomActivity.class).get();
		tap(big, "完成");
		backTo(big, add);
		assertEquals(Arrays.asList(a, taken), formPictures(photos));

		// the big view of the form's pictures deletes the one shown
		tapCell(photos, 0, R.id.ivItem);
		ImgListZoomDelActivity del = open(add, ImgListZoomDelActivity.class).get();
		assertTrue(texts(del.getWindow().getDecorView()).contains("1/2"));
		// Deletes the picture shown, a, leaving one.
		tap(del, R.id.btnOpt);
		assertTrue(texts(del.getWindow().getDecorView()).contains("1/1"));
		// Leaving hands the remaining pictures back to the form.
		tap(del, R.id.tvLeft);
		result(del);
		assertEquals(Arrays.asList(taken), formPictures(photos));
	}

	// ----

	private static List<String> names(List<String> rows, String... wanted) {
		List<String> out = new ArrayList<String>();
		for (String r : rows) {
			for (String w : wanted) {
				if (r.contains(w)) {
					out.add(w);
				}
			}
		}
		return out;
	}

	/** The pictures the form holds, in order. */
	private static List<String> formPictures(GridView photos) {
		List<String> out = new ArrayList<String>();
		for (ImgMixItem m : ((GoodsImageAdapter) photos.getAdapter()).getAllDatas()) {
			out.add(m.getImageUrl());
		}
		return out;
	}

	private static List<String> items(ListView column) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < column.getAdapter().getCount(); i++) {
			out.add(String.valueOf(column.getAdapter().getItem(i)));
		}
		return out;
	}

	private static String labels(Activity search) {
		return text(search, R.id.tv1) + " " + text(search, R.id.tv2) + " " + text(search, R.id.tv3);
	}

	/** The filter the search screen hands back (result 4). */
	private static String filter(Activity search) throws Exception {
		assertTrue(search.isFinishing());
		// The search screen's result code 4 carries the filter as JSON under "fa".
		assertEquals(4, shadowOf(search).getResultCode());
		return new JSONObject(shadowOf(search).getResultIntent().getStringExtra("fa")).toString();
	}
}
