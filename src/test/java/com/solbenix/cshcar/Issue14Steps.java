package com.solbenix.cshcar;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbenix.cshcar.utils.common.MD5;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Steps shared by the tests of favourites, sellers, content and push. */
public abstract class Issue14Steps extends AppTestBase {

	/** Registers and verifies a user, logs in through the app and opens the home screen after the login. */
	protected MainActivity home(String phone) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		LoginActivity login = login(phone, "abc123");
		return follow(login, MainActivity.class);
	}

	/** Another dealer on another phone: registered, verified and logged in by the stand-in's calls; its session. */
	protected JSONObject dealer(String phone) throws Exception {
		registerOnServer(phone, "abc123");
		server.approveVerification(phone);
		JSONObject r = call("auth/postLogin", "phone", phone, "userPass", MD5.getMD5("abc123"), "deviceToken", "",
				"version", "1.0.0", "mcode", "");
		return r.getJSONObject("data");
	}

	/** A car source the dealer publishes (one car); its id. */
	protected static String carSource(JSONObject dealer, String series, String category, String price) throws Exception {
		String me = dealer.getString("userID");
		ok(call("sales/postSales", "userID", me, "carBrand", series.substring(0, 2), "carSeries", series, "carCategory",
				category, "officialPrice", price, "outColor", "白色", "innerColor", "黑色", "carStatus", "1",
				"addressSupply", "北京市 北京市", "sellAddress", "全国", "carCount", "1", "takeTime", "3", "validityTime",
				"30", "favorableIsDown", "1", "favorableType", "0", "favorableMoney", "1000"));
		return call("personal/getSalesCarList", "userID", me, "pageindex", "1", "pagepernum", "20").getJSONArray("list")
				.getJSONObject(0).getString("id");
	}

	/** A price enquiry (type 2) the dealer posts; its id. */
	protected static String enquiry(JSONObject dealer, String series, String category) throws Exception {
		String me = dealer.getString("userID");
		ok(call("find/postFind2", "userID", me, "carBrand", series.substring(0, 2), "carSeries", series, "carCategory",
				category, "outColor", "白色", "innerColor", "黑色", "quoteStatus", "1", "hidePhoneNumber", "0", "carStatus",
				"1", "sellAddress", "北京市 北京市", "validityTime", "7", "remark", ""));
		return call("personal/GetMyfindList2", "userID", me, "pageindex", "1", "pagepernum", "20").getJSONArray("list")
				.getJSONObject(0).getString("id");
	}

	protected static JSONObject ok(JSONObject answer) {
		if (!"1".equals(answer.optString("c"))) {
			throw new AssertionError("the stand-in refused: " + answer);
		}
		return answer;
	}

	/** Rows of the screen's pull-to-refresh list (R.id.lv), without its header row. */
	protected static int rows(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount();
	}

	/** Waits until the list shows n rows and the HUD is gone. */
	protected static void waitRows(final Activity a, final int listId, final int n) throws Exception {
		waitFor(n + " rows in " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return hud(a) == null && rows(a, listId) == n;
			}
		});
	}

	/** Taps row i (from 0) of the screen's pull-to-refresh list. */
	protected static void tapRow(Activity a, int listId, int i) throws Exception {
		allowClick();
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
		shadowIdle();
	}

	/** A real JPEG picture put on the device's storage (as a camera would), one colour. */
	protected static File picture(String name, Color colour) throws Exception {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 240; y++) {
				img.setRGB(x, y, colour.getRGB());
			}
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The device's media store lists these pictures in one album (what the in-app picker reads). */
	protected static void gallery(final File... pictures) {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				if (uri.getPath().contains("thumbnails")) {
					return c;
				}
				for (int i = 0; i < pictures.length; i++) {
					Object[] row = new Object[columns.length];
					for (int k = 0; k < columns.length; k++) {
						String col = columns[k];
						row[k] = col.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
								: col.equals(MediaStore.Images.Media.BUCKET_ID) ? "1"
								: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
								: col.equals(MediaStore.Images.Media.DATA) ? pictures[i].getAbsolutePath()
								: String.valueOf(pictures[i].lastModified() / 1000);
					}
					c.addRow(row);
				}
				return c;
			}

			public String getType(Uri uri) {
				return "image/jpeg";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** The picture the stand-in serves at an upload path (port 8888), decoded; null if it is not one. */
	protected static BufferedImage served(String path) throws Exception {
		InputStream in = new URL("http://img.carapp.example:8888/" + path).openStream();
		try {
			return ImageIO.read(in);
		} finally {
			in.close();
		}
	}

	protected static void shadowIdle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
