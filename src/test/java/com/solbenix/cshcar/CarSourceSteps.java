package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbenix.cshcar.carchoose.CarChoose1Activity;
import com.solbenix.cshcar.carchoose.CarChoose2Activity;
import com.solbenix.cshcar.carchoose.CarChoose3Activity;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CsDetailEditActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Steps of the car-source and picker tests: other dealers, lists, pickers, the phone's pictures. */
public abstract class CarSourceSteps extends AppTestBase {

	@Before
	public void noPhotos() {
		MediaRows.rows.clear();
		screens.clear();
		callers.clear();
		covered.clear();
	}

	// ---- other dealers, on their own phones

	/** A verified dealer logged in on another phone; returns its userID. */
	protected String dealer(String phone) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		JSONObject r = call("auth/postLogin", "phone", phone, "userPass", "abc123", "deviceToken", "", "version",
				"1.0.0", "mcode", "");
		return r.getJSONObject("data").getString("userID");
	}

	/** The dealer publishes a car source (status "1" 现货, "0" 期货). */
	protected static void publish(String userID, String brand, String series, String category, String price,
			String status, String city) throws Exception {
		publish(userID, brand, series, category, price, status, city, "");
	}

	/** The same with photos the dealer uploaded (guids, comma-separated). */
	protected static void publish(String userID, String brand, String series, String category, String price,
			String status, String city, String guids) throws Exception {
		JSONObject r = call("sales/postSales", "userID", userID, "carBrand", brand, "carSeries", series,
				"carCategory", category, "outColor", "白色", "innerColor", "黑色", "favorableIsDown", "1",
				"favorableType", "0", "favorableMoney", "10000", "favorableDot", "", "carStatus", status, "takeTime",
				"7", "addressSupply", city, "officialPrice", price, "validityTime", "30", "sellAddress", "全国",
				"carCount", "2", "haveAccessories", "0", "remark", "", "version", "1.0.0", "mcode", "", "guids", guids);
		assertEquals(r.toString(), "1", r.getString("c"));
	}

	/** The dealer's phone uploads a car photo (multipart, as the app does); returns its guid. */
	protected static String upload(String userID, String path) throws Exception {
		String b = "----cshcar" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:7778/csi/common/postUploadCarimg.shtml")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream o = c.getOutputStream();
		o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"userID\"\r\n\r\n" + userID + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"car.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		o.write(Files.readAllBytes(new File(path).toPath()));
		o.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		o.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		JSONObject r = new JSONObject(in.next());
		in.close();
		assertEquals(r.toString(), "1", r.getString("c"));
		return r.getString("result");
	}

	// ---- screens

	/** The screens a test opened, which started each one (and with which request code), which are covered. */
	private static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
	private static final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();
	private static final Set<Activity> covered = new HashSet<Activity>();

	/** Opens a screen as the first one of the test. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> c) {
		ActivityController<T> a = Robolectric.buildActivity(c).setup();
		screens.put(a.get(), a);
		return a;
	}

	/** Opens a screen directly with the intent its caller builds. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		screens.put(a.get(), a);
		return a;
	}

	/**
	 * Opens, as the system would, the screen that the given one started last (the given one goes to
	 * the background); returns its controller.
	 */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		Intent i = next(from);
		int code = shadowOf(from).getNextStartedActivityForResult().requestCode;
		assertEquals(expected.getName(), i.getComponent().getClassName());
		if (screens.containsKey(from) && !from.isFinishing() && covered.add(from)) {
			screens.get(from).pause();
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, i).setup();
		screens.put(c.get(), c);
		callers.put(c.get(), new Object[] { from, code });
		return c;
	}

	/** The screen started last is one already open (CLEAR_TOP|SINGLE_TOP): it gets the intent and comes back. */
	protected static void backTo(Activity from, Activity existing) {
		Intent i = next(from);
		shadowOf(from).getNextStartedActivityForResult();
		assertEquals(existing.getClass().getName(), i.getComponent().getClassName());
		assertTrue("a new " + existing.getClass().getSimpleName() + " would be stacked",
				(i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ActivityController<?> c = screens.get(existing);
		if (covered.add(existing)) {
			c.pause();
		}
		c.newIntent(i);
		uncover(existing);
	}

	/** A screen under others comes to the front again. */
	protected static void uncover(Activity a) {
		ActivityController<?> c = screens.get(a);
		if (!covered.remove(a)) {
			c.pause();
		}
		c.resume();
		idle();
	}

	/** The finished screen hands its result to the screen that started it, which comes back. */
	protected static void result(Activity finished) {
		assertEquals("the screen has not finished", true, finished.isFinishing());
		Object[] caller = callers.get(finished);
		shadowOf((Activity) caller[0]).internalCallDispatchActivityResult(null, (Integer) caller[1],
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		uncover((Activity) caller[0]);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- lists

	/** The data rows' texts (headers left out), one string per row, as the adapter draws them. */
	protected static List<String> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			StringBuilder b = new StringBuilder();
			text(a.getView(i, null, list), b);
			out.add(b.toString().trim());
		}
		return out;
	}

	private static void text(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Waits until the list shows n data rows. */
	protected static List<String> waitRows(final AdapterView<?> list, final int n) throws Exception {
		try {
			waitFor(n + " rows", new Callable<Boolean>() {
				public Boolean call() {
					return rows(list).size() == n;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the list shows " + rows(list));
		}
		return rows(list);
	}

	/** Index of the first data row containing the text, -1 if none. */
	protected static int row(AdapterView<?> list, String text) {
		List<String> r = rows(list);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first data row containing the text (after the list's header rows). */
	protected static void tapRow(final ListView list, final String text) throws Exception {
		waitFor("a row with " + text, new Callable<Boolean>() {
			public Boolean call() {
				return row(list, text) >= 0;
			}
		});
		allowClick();
		list.performItemClick(null, row(list, text) + list.getHeaderViewsCount(), 0);
		idle();
	}

	/** A long press on the data row containing the text. */
	protected static void pressRow(ListView list, String text) {
		int i = row(list, text);
		if (i < 0) {
			fail("no row with " + text + " in " + rows(list));
		}
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		l.onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0);
		idle();
	}

	/** The user scrolls to the end of the list and pulls it up. */
	protected static void pullUp(PullToRefreshBase<ListView> p) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		idle();
		drag(p, p.getHeight() * 0.9f, p.getHeight() * 0.3f);
	}

	protected static void pullDown(PullToRefreshBase<ListView> p) {
		// the empty top row of the pull can't be selected: the list is scrolled to it
		p.getRefreshableView().scrollListBy(-1000000);
		idle();
		drag(p, p.getHeight() * 0.4f, p.getHeight() * 0.95f);
	}

	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int k = 1; k <= 4; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
		idle();
	}

	/** The cell of a grid (or list) at that position, as drawn. */
	protected static View cell(AdapterView<?> grid, int position) {
		idle();
		View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return v != null ? v : grid.getAdapter().getView(position, null, grid);
	}

	/** The user taps the view with that id in the grid cell at that position. */
	protected static void tapCell(AdapterView<?> grid, int position, int id) throws Exception {
		allowClick();
		cell(grid, position).findViewById(id).performClick();
		idle();
	}

	/** Picks, in an options picker on the screen, the given entry of each column, then 确定. */
	protected static void pickOptions(Activity a, String... entries) throws Exception {
		View picker = a.findViewById(android.R.id.content).findViewWithTag("OptionsPickerView");
		assertNotNull("no options picker", picker);
		for (int c = 0; c < entries.length; c++) {
			ListView column = (ListView) picker.findViewWithTag("options" + (c + 1));
			int i = indexOf(column, entries[c]);
			column.performItemClick(null, i, 0);
			idle();
		}
		tap(a, "确定");
	}

	private static int indexOf(ListView column, String entry) {
		for (int i = 0; i < column.getAdapter().getCount(); i++) {
			if (entry.equals(String.valueOf(column.getAdapter().getItem(i)))) {
				return i;
			}
		}
		fail("no " + entry + " in the picker column");
		return -1;
	}

	/** The message the HUD shows next; it is then left to go away. */
	protected static String message(Activity a, String... progress) throws Exception {
		String t = waitHud(a, progress);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return t;
	}

	/** Types into the text field of the open alert and taps 提交. */
	protected static void answer(Activity a, String text) throws Exception {
		type(a, R.id.etText, text);
		tap(a, "提交");
	}

	// ---- car source screens

	protected static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Tab 2's list of car sources. */
	protected static ListView carSources(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.lv_cs)).getRefreshableView();
	}

	/** Opens the car source detail the screen started and waits for the car. */
	protected static CSDetailActivity openDetail(Activity from) throws Exception {
		final CSDetailActivity detail = open(from, CSDetailActivity.class).get();
		waitFor("the car's details", new Callable<Boolean>() {
			public Boolean call() {
				return label(detail, R.id.tvCarTitle).length() > 0;
			}
		});
		return detail;
	}

	/** Opens the edit form of a car source the screen started and waits for the car. */
	protected static CsDetailEditActivity openEdit(Activity from) throws Exception {
		final CsDetailEditActivity edit = open(from, CsDetailEditActivity.class).get();
		waitFor("the car in the form", new Callable<Boolean>() {
			public Boolean call() {
				return label(edit, R.id.tv_guidance).length() > 0;
			}
		});
		return edit;
	}

	protected static void waitShown(final View v) throws Exception {
		waitFor("a view to show", new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Waits for the answer to a pull. */
	protected static void waitRefreshed(final PullToRefreshBase<?> p) throws Exception {
		waitFor("the list's answer", new Callable<Boolean>() {
			public Boolean call() {
				return !p.isRefreshing();
			}
		});
	}

	// ---- the pickers

	protected static ListView list(Activity a) {
		View v = a.findViewById(R.id.contact_list);
		if (v == null) {
			v = ((PullToRefreshBase<?>) a.findViewById(R.id.lv)).getRefreshableView();
		}
		return (ListView) v;
	}

	/** Picks a car with CarChoose1-3, started by tapping the view with that id on the form. */
	protected static void pickCar(Activity form, int id, String brand, String series, String model) throws Exception {
		tap(form, id);
		Activity brands = open(form, CarChoose1Activity.class).get();
		tapRow(list(brands), brand);
		Activity seriesList = open(brands, CarChoose2Activity.class).get();
		tapRow(list(seriesList), series);
		Activity models = open(seriesList, CarChoose3Activity.class).get();
		tapRow(list(models), model);
		assertTrue(models.isFinishing());
		uncover(seriesList);
		uncover(brands);
		result(brands);
	}

	/** Picks the outer and the inner colour (OutColor, InColor), started by tapping the view with that id. */
	protected static void pickColours(Activity form, int id, String out, String in) throws Exception {
		tap(form, id);
		Activity outer = open(form, OutColorActivity.class).get();
		tapRow(list(outer), out);
		Activity inner = open(outer, InColorActivity.class).get();
		tapRow(list(inner), in);
		assertTrue(inner.isFinishing());
		uncover(outer);
		result(outer);
	}

	/** Picks, in the image picker opened from the form, the given photos of 所有相册 (1 = newest), then 完成. */
	protected static void pickPhotos(Activity form, int... which) throws Exception {
		ImgBucketChooseActivity picker = open(form, ImgBucketChooseActivity.class).get();
		GridView grid = pictures(picker);
		for (int w : which) {
			tapCell(grid, w, R.id.ivSelected);
		}
		tap(picker, "完成(" + which.length + "/" + picker.getIntent().getIntExtra("extra_image_num_int", 0) + ")");
		backTo(picker, form);
	}

	/** The picker's grid once it shows the camera cell and every picture of the phone. */
	protected static GridView pictures(ImgBucketChooseActivity picker) throws Exception {
		final GridView grid = (GridView) picker.findViewById(R.id.gvImages);
		waitFor("the pictures", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == MediaRows.rows.size() + 1;
			}
		});
		return grid;
	}

	// ---- the phone's pictures

	/**
	 * A photo on the phone: a JPEG file in external storage and its row in the media store that the
	 * gallery screens read (Images.Media; an empty thumbnail table).
	 */
	protected static String photo(String name, Color colour) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		ImageIO.write(img, "jpg", f);
		if (MediaRows.rows.isEmpty()) {
			Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		}
		MediaRows.rows.add(new Object[] { String.valueOf(MediaRows.rows.size() + 1), "1001", f.getAbsolutePath(),
				"Camera", String.valueOf(System.currentTimeMillis() / 1000) });
		return f.getAbsolutePath();
	}

	/** The camera app takes the picture the screen asked for (written where EXTRA_OUTPUT says) and returns. */
	protected static String camera(Activity a) throws Exception {
		Intent i = next(a);
		int code = shadowOf(a).getNextStartedActivityForResult().requestCode;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// the system hands the camera the media store's uri of the file the app named
		Uri out = (Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File("content".equals(out.getScheme()) ? MediaRows.path(out) : out.getPath());
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "jpg", f);
		shadowOf(a).internalCallDispatchActivityResult(null, code, Activity.RESULT_OK, null);
		idle();
		return f.getAbsolutePath();
	}

	/** The phone's media store as far as the pictures go. */
	public static class MediaRows extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().contains("thumbnails")) {
				return new MatrixCursor(projection);
			}
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
			for (int i = rows.size() - 1; i >= 0; i--) {
				c.addRow(rows.get(i));
			}
			return c;
		}

		/** The media scanner: a file the app names becomes a row of the store (MediaStore.scanFile). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				rows.add(new Object[] { String.valueOf(rows.size() + 1), "1002", arg, "cache",
						String.valueOf(System.currentTimeMillis() / 1000) });
				out.putParcelable(Intent.EXTRA_STREAM,
						ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size()));
			}
			return out;
		}

		static String path(Uri uri) {
			return (String) rows.get((int) ContentUris.parseId(uri) - 1)[2];
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
