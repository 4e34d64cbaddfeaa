package com.solbenix.cshcar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.base.CarDBHelper;
import com.solbenix.cshcar.base.SpConfig;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Base of every screen: the state shared between screens (logged-in user, wallet, car picker
 * result, flags), the login and verification gates, and the helpers the screens call.
 * Dates are "yyyy-MM-dd HH:mm:ss" (getNow) and "yyyy-MM-dd" (getDate, dateToStr).
 */
public class BaseActivity extends FragmentActivity {

	/** 当前登录用户,null 表示未登录 */
	public static JSONObject g_user = null;
	/** 钱包 (money/getWallet 的 data) */
	public static JSONObject g_wallet = null;
	public static boolean g_user_updated = false;

	/** 选车结果 */
	public static String Car_bardName = "";
	public static String Car_seriesName = "";
	public static String Car_categoryName = "";
	public static String Car_officialQuote = "";
	public static String Car_outColor = "";
	public static String Car_innerColor = "";
	public static String Car_seriesID = "";
	public static String Car_inputCar = "";
	public static String Car_factoryName = "";
	public static boolean Car_done = false;
	public static boolean Color_done = false;
	public static int bardID_ = 0;
	public static int seriesID_ = 0;

	/** 车型库 */
	public static CarDBHelper db;

	public static boolean payCancel = false;
	public static boolean regCancel = false;
	/** 再次获取验证码前剩余的秒数 */
	public static int vCodeTimer = 0;
	/**
	 * One handler for the whole process, so only one countdown runs at a time.
	 */
	private static Handler vCodeHandler;

	/** 新消息标记, "1" 显示红点; 保存在 "UserMsg.Config" (Properties 文本) */
	public static String MCwallet = "0";
	public static String MCnews = "0";
	public static String MCbs = "0";
	public static String MCcs = "0";
	public static String MClogc = "0";
	private static final String MC_FILE = "UserMsg.Config";

	/** 相册多选: 返回 String[] "all_path" */
	public static final String ACTION_MULTIPLE_PICK = "com.solbenix.cshcar.ACTION_MULTIPLE_PICK";

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ActivityManager.popAll, called after a 401 reply, can close this
		// screen too; onDestroy removes it again.
		ActivityManager.push(this);
		// The catalogue belongs to the application context of this process.
		if (db == null || db.getContext() != getApplicationContext()) {
			db = new CarDBHelper(getApplicationContext());
		}
	}

	@Override
	protected void onDestroy() {
		ActivityManager.remove(this);
		super.onDestroy();
	}

	/**
	 * Called once by MainActivity: loads the message flags.
	 */
	public void Baseinit() {
		loadConfig(this, MC_FILE);
	}

	public static SVProgressHUD initHUD(Activity activity) {
		return new SVProgressHUD(activity);
	}

	// ---------------------------------------------------------------- login and verification

	public boolean checkLogin() {
		return g_user != null;
	}

	/**
	 * Login gate: a guest is sent to the login screen and false is returned.
	 */
	public boolean checkAuthorize(Activity activity) {
		if (g_user == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * Real-name gate: true when authStatus is "1". Otherwise an alert offers "去验证", which opens
	 * VerifiedActivityNew with isEdit=true, and false is returned.
	 */
	public boolean checkAuthStatus(final Activity activity) {
		// A caller that skipped checkAuthorize still sends a guest to the login screen.
		if (g_user == null) {
			return checkAuthorize(activity);
		}
		// A missing authStatus reads as "" and so gets the "not verified" message.
		String authStatus = g_user.optString("authStatus");
		if ("1".equals(authStatus)) {
			return true;
		}
		String msg;
		// "2" means the check is under review. Any value other than "1" or "2" counts as not
		// verified.
		if ("2".equals(authStatus)) {
			msg = "你的实名验证正在审核中，审核通过后才能使用此功能";
		} else {
			msg = "你的账号还没有实名验证，实名验证后才能使用此功能";
		}
		new AlertView("提示", msg, "取消", null, new String[] { "去验证" }, activity,
				AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// "去验证" is the only item button, so only it opens the verification screen;
						// 取消 only closes the alert.
						if (position == 0) {
							Intent intent = new Intent(activity, VerifiedActivityNew.class);
							intent.putExtra("isEdit", true);
							activity.startActivity(intent);
						}
					}
				}).show();
		// Returns false at once; the user's choice in the alert never lets the action go on.
		return false;
	}

	/**
	 * Local logout after the server accepted it: the saved user is removed and the login screen
	 * is opened.
	 */
	public void logout(Activity activity) {
		// Both saved copies of the user are cleared: the User.Config file and the json_user entry.
		activity.deleteFile("User.Config");
		SpConfig.getInstance().putString("json_user", "");
		g_user = null;
		g_wallet = null;
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	// ---------------------------------------------------------------- saved data

	// 获取本地数据
	public Object ReadData(String filename) {
		// Any failure, such as a missing file or unreadable content, returns null and only logs;
		// callers can't tell it from an empty file.
		Object result = null;
		try {
			FileInputStream stream = openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(stream);
			result = ois.readObject();
			ois.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	// 保存本地数据
	public void SaveData(String filename, Object obj) {
		try {
			// MODE_PRIVATE replaces the whole file. A failed write is only logged.
			FileOutputStream stream = openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(stream);
			oos.writeObject(obj);
			oos.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the message flags (MCwallet, MCnews, MCbs, MCcs, MClogc) from a Properties text file
	 * in the private files; a missing key or file reads as "0".
	 */
	public void loadConfig(Activity activity, String filename) {
		// A missing or unreadable file gives empty Properties, so every flag falls back to "0".
		Properties p = readFlags(activity, filename);
		MCwallet = p.getProperty("MCwallet", "0");
		MCnews = p.getProperty("MCnews", "0");
		MCbs = p.getProperty("MCbs", "0");
		MCcs = p.getProperty("MCcs", "0");
		MClogc = p.getProperty("MClogc", "0");
	}

	private static Properties readFlags(Context context, String filename) {
		Properties p = new Properties();
		try {
			FileInputStream in = context.openFileInput(filename);
			p.load(in);
			in.close();
		} catch (Exception e) {
			// no flags saved yet
		}
		return p;
	}

	/** Saves one message flag ("1" shows its dot, "0" = read); MyReceiver sets them for a push. */
	static void setFlag(Context context, String key, String value) {
		// The whole file is read first so the other flags are kept when it is rewritten with one
		// key changed.
		Properties p = readFlags(context, MC_FILE);
		p.setProperty(key, value);
		try {
			FileOutputStream out = context.openFileOutput(MC_FILE, Context.MODE_PRIVATE);
			p.store(out, null);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the static field and the file together, so the dot stays right after a restart.
	 */
	public void setMCwallet(Activity activity, String value) {
		MCwallet = value;
		setFlag(activity, "MCwallet", value);
	}

	public void setMCnews(Activity activity, String value) {
		MCnews = value;
		setFlag(activity, "MCnews", value);
	}

	public void setMClogc(Activity activity, String value) {
		MClogc = value;
		setFlag(activity, "MClogc", value);
	}

	// ---------------------------------------------------------------- car picker

	public void reSetCarData() {
		// Back to the empty state: "" for names and ids, false for the done flags, 0 for the
		// numeric ids.
		Car_bardName = "";
		Car_seriesName = "";
		Car_categoryName = "";
		Car_officialQuote = "";
		Car_outColor = "";
		Car_innerColor = "";
		Car_seriesID = "";
		Car_inputCar = "";
		Car_factoryName = "";
		Car_done = false;
		Color_done = false;
		bardID_ = 0;
		seriesID_ = 0;
	}

	// ---------------------------------------------------------------- favourites

	/**
	 * 添加收藏. type: "0" 特卖车, "1" 车源, "2"/"3" 寻车, "4" 商家.
	 */
	public void addCollect(final Activity activity, String type, String id) throws JSONException {
		// Needs a logged-in user: g_user is used without a null check. A missing userID or token
		// throws JSONException to the caller before any request is sent.
		String version = AppUtils.getVersionName(activity);
		// The keys in this check text are lower case ("userid", "token"), unlike the form field
		// userID.
		String md5Code = MD5.getMD5("userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token"));
		final SVProgressHUD hud = initHUD(activity);
		hud.show();
		// Arguments: fixNoHttpResponseException=false, then the http and https ports of the
		// client.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams rp = new RequestParams();
		rp.add("userID", g_user.getString("userID"));
		rp.add("type", type);
		rp.add("id", id);
		rp.put("version", version);
		rp.add("mcode", md5Code);
		client.post("https://api.carservice.example:7777/csi/favourite/postFavourite.shtml", rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The same HUD is dismissed and then reused to show the result.
				hud.dismiss();
				try {
					JSONObject map = new JSONObject(new String(responseBody));
					String c = map.getString("c");
					// The reply's "c" is "1" on success, and "d" holds the text shown in either
					// case.
					if ("1".equals(c)) {
						hud.showSuccessWithStatus(map.get("d").toString());
					} else {
						String msg = map.get("d").toString();
						// 401: the login is no longer valid. The login screen is started before
						// popAll. Its onCreate has not run yet, so it is not on the
						// ActivityManager stack and survives popAll.
						if (c.equals("401")) {
							hud.showErrorWithStatus(msg + ",请重新登录！", SVProgressHUD.SVProgressHUDMaskType.Clear);
							Intent intent = new Intent(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.deleteFile("User.Config");
							g_user = null;
							ActivityManager.popAll();
						} else {
							hud.showErrorWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.Clear);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network failure only hides the HUD; no message is shown.
				hud.dismiss();
			}
		});
	}

	// ---------------------------------------------------------------- images

	/** 拍照,照片写入 out */
	public void TakeImage(Uri out, int requestCode) {
		// The photo is written to out, not returned in the result Intent; check requestCode in
		// onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		startActivityForResult(intent, requestCode);
	}

	/** 裁剪 uri 并写回 uri; outputX/outputY 为 0 时不限定大小 */
	public void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// If either size is 0 or below, aspect and output size are left to the crop screen.
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("aspectX", outputX);
			intent.putExtra("aspectY", outputY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		// The result goes to the uri, not as a Bitmap in the result Intent; a large bitmap there
		// can hit the binder transaction size limit.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/** 相册选图并裁剪,结果写入 out */
	public void SelectImage(Uri out, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// Always a square crop, unlike cropImageUri.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 相册多选 (最多 8 张): request 200, the picker answers with String[] "all_path".
	 */
	public void SelectImage(Activity activity) {
		// Needs an installed activity that handles ACTION_MULTIPLE_PICK; without one the user gets
		// a toast instead of a crash.
		Intent intent = new Intent(ACTION_MULTIPLE_PICK);
		intent.putExtra("max", 8);
		try {
			// The request code is fixed at 200, so callers must look for 200 in onActivityResult.
			activity.startActivityForResult(intent, 200);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的相册", Toast.LENGTH_SHORT).show();
		}
	}

	/** 按 480x800 缩小解码 */
	public Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the size; no pixels are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Halves while both sides stay at least 480x800. For 3000x4000: 2 gives 1500x2000, 4 gives
		// 750x1000, 8 would give 375x500, so it stops at 4. If the file can't be read, the size is
		// not positive, the loop is skipped and decodeFile returns null.
		while (options.outWidth / (inSampleSize * 2) >= 480 && options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	// ---------------------------------------------------------------- dates

	/** 今天, "yyyy-MM-dd" */
	public static String getDate() {
		// A new SimpleDateFormat each call, because the class is not thread-safe. Uses the default
		// locale and time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** 现在, "yyyy-MM-dd HH:mm:ss" */
	public static String getNow() {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when none fits.
	 */
	public Date strToDate(String str) {
		return parseDate(str);
	}

	/** "yyyy-MM-dd"; "" for null */
	public String dateToStr(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** 1 when a is later than b, -1 when earlier, 0 when equal or not a date */
	public int compareDate(String a, String b) {
		Date d1 = parseDate(a);
		Date d2 = parseDate(b);
		// If either text is not a date the result is 0, the same as equal dates.
		if (d1 == null || d2 == null) {
			return 0;
		}
		if (d1.getTime() > d2.getTime()) {
			return 1;
		} else if (d1.getTime() < d2.getTime()) {
			return -1;
		}
		return 0;
	}

	/**
	 * Time left from now to end: "2天3小时15分", "3小时15分", "15分", or "已过期". An end that is not a
	 * date is returned as it is.
	 */
	public static String Countdown(String now, String end) {
		Date d1 = parseDate(now);
		Date d2 = parseDate(end);
		if (d1 == null || d2 == null) {
			return end;
		}
		long diff = d2.getTime() - d1.getTime();
		if (diff <= 0) {
			return "已过期";
		}
		// Seconds are dropped. For 2 days 3 h 15 min 40 s: minutes = 3075, days = 2, hours = 51 %
		// 24 = 3, mins = 15, giving "2天3小时15分". Less than a minute left gives "0分".
		long minutes = diff / (60 * 1000);
		long days = minutes / (24 * 60);
		long hours = (minutes / 60) % 24;
		long mins = minutes % 60;
		if (days > 0) {
			return days + "天" + hours + "小时" + mins + "分";
		} else if (hours > 0) {
			return hours + "小时" + mins + "分";
		}
		return mins + "分";
	}

	/**
	 * Time since created: "刚刚", "5分钟前", "3小时前", "2天前", or the date "yyyy-MM-dd" after 30
	 * days. A created value that is not a date is returned as it is.
	 */
	public static String compare_date(String now, String created) {
		Date d1 = parseDate(now);
		Date d2 = parseDate(created);
		if (d1 == null || d2 == null) {
			return created;
		}
		// A created time in the future gives zero or fewer minutes and so "刚刚". 90 minutes gives
		// "1小时前".
		long minutes = (d1.getTime() - d2.getTime()) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			// 30 days = 43200 minutes; from then on the plain date is shown.
			return (minutes / (24 * 60)) + "天前";
		}
		return new SimpleDateFormat(DATE_FORMAT).format(d2);
	}

	private static Date parseDate(String str) {
		if (str == null) {
			return null;
		}
		// The longest form must come first. parse(String) accepts a prefix and ignores the rest,
		// so "yyyy-MM-dd" first would read a full time stamp and lose its time.
		String[] formats = { DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", DATE_FORMAT };
		for (String format : formats) {
			try {
				return new SimpleDateFormat(format).parse(str.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	/** 提车时间: takeTimeDesc 天 */
	public String getTakeTimeEx(int takeTimeDesc) {
		return takeTimeDesc + "天";
	}

	public String getQuoteStatusStr(String quoteStatus) {
		if ("1".equals(quoteStatus)) {
			return "客户问车，说个行情";
		} else if ("2".equals(quoteStatus)) {
			return "准户比价，拿出诚意";
		} else if ("3".equals(quoteStatus)) {
			return "竞价寻车，等您竞价";
		}
		return "";
	}

	// ---------------------------------------------------------------- numbers and text

	/**
	 * 元 to 万 with at most two decimals: "258000" gives "25.8", "190000.0" gives "19", "0" gives
	 * "0". Text that is not a number gives "0".
	 */
	public static String ToWan(String yuan) {
		try {
			// Dividing by 10000 is always exact. Rounding is half-up to two places: "12345" gives
			// 1.2345 and then "1.23". null or bad text throws and gives "0".
			BigDecimal wan = new BigDecimal(yuan.trim()).divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP);
			// stripTrailingZeros on a zero value can keep its scale on some runtimes and print
			// "0.00".
			if (wan.compareTo(BigDecimal.ZERO) == 0) {
				return "0";
			}
			// toPlainString avoids exponent form: "1000000" gives 100.00, stripped to 1E+2,
			// printed as "100".
			return wan.stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return "0";
		}
	}

	/** "ff9c00" (RRGGBB) or "cc41acff" (AARRGGBB) to a colour */
	public static int Hex2RGB(String hex) {
		// Bad text makes Color.parseColor throw IllegalArgumentException, which is not caught
		// here.
		return Color.parseColor("#" + hex);
	}

	/** 两位小数: "1234.5" gives "1234.50"; text that is not a number is returned as it is */
	public String DecFormat2(String amount) {
		try {
			// DecimalFormat rounds half-even by default, unlike ToWan's half-up, and uses the
			// default locale.
			return new DecimalFormat("0.00").format(Double.parseDouble(amount));
		} catch (Exception e) {
			return amount;
		}
	}

	/**
	 * True when s already holds a part of strs (any substring of strs, case ignored, the last
	 * character alone is not tried), like the isHave of the list adapters.
	 */
	public boolean isHave(String strs, String s) {
		// j < length, so no substring reaches the last character. For "ab" only "a" is tried; text
		// of length 0 or 1 always gives false.
		for (int i = 0; i < strs.length() - 1; i++) {
			for (int j = i + 1; j < strs.length(); j++) {
				if (s.toLowerCase().contains(strs.toLowerCase().substring(i, j))) {
					return true;
				}
			}
		}
		return false;
	}

	/** 32 位小写 MD5 */
	public String Get_MD5_32_low(String str) {
		return MD5.getMD5(str);
	}

	public boolean isMobileNO(String mobiles) {
		// 11 digits: a 1, then 3 to 9, then nine more digits.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public boolean isMobileNumber(String mobiles) {
		return isMobileNO(mobiles);
	}

	public boolean isEmail(String email) {
		return email != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	/** 银行卡号: 15 到 19 位数字,末位为 Luhn 校验位 */
	public boolean checkBankCard(String cardId) {
		if (cardId == null || !Pattern.matches("^\\d{15,19}$", cardId)) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		// Luhn from the right: every second digit is doubled, and 9 is taken off when the result
		// is over 9 (7 gives 14, which counts as 5).
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int n = cardId.charAt(i) - '0';
			if (twice) {
				n *= 2;
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	// ---------------------------------------------------------------- system

	/** 关闭键盘 */
	public void closekb(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 隐藏软键盘 */
	public void hideInputMode() {
		View view = getCurrentFocus();
		if (view == null) {
			// With no focused view the decor view is used, so there is still a window token to
			// pass.
			view = getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 拨号 */
	public void MakeCall(String phone) {
		// ACTION_DIAL only fills in the dialer and does not place the call, so no CALL_PHONE
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	public void copyToclipboard(String text, Activity activity) {
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public String getAppVersionName(Activity activity) {
		return AppUtils.getVersionName(activity);
	}

	/**
	 * MainActivity opens its own share popup right after this call, so nothing is shown here.
	 */
	public void showShare(Activity activity, String title, String content, String url) {
	}

	/** 添加 (不替换) 第一个 Fragment */
	public void commitFragment(int containerId, Fragment fragment) {
		// add, not replace: calling it twice on one container stacks both fragments.
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	/** 按名字取资源 id, 如 getResId("btbuy_loading_1", R.drawable.class); 没有时 -1 */
	public int getResId(String name, Class<?> c) {
		try {
			// Reads a public static int field by reflection; any missing name or failure gives -1.
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 验证码倒计时: vCodeTimer starts at 120 and drops by one each second down to 0.
	 */
	public void startVCodeTimer() {
		// Drops the pending tick, so restarting does not leave two ticks counting down twice as
		// fast.
		if (vCodeHandler != null) {
			vCodeHandler.removeCallbacks(vCodeTick);
		}
		// Ticks always run on the main thread, wherever the timer was started.
		vCodeHandler = new Handler(Looper.getMainLooper());
		vCodeTimer = 120;
		vCodeHandler.postDelayed(vCodeTick, 1000);
	}

	private static Runnable vCodeTick = new Runnable() {
		@Override
		public void run() {
			if (vCodeTimer > 0) {
				vCodeTimer--;
			}
			// No further tick is posted once the count reaches 0.
			if (vCodeTimer > 0) {
				vCodeHandler.postDelayed(this, 1000);
			}
		}
	};
}
