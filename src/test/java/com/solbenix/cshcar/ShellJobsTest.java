package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.logistics.LogisticsQueryActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;
import com.solbenix.cshcar.wallet.WalletActivity;
import com.solbenix.cshcar.widget.FlipLayout;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import java.util.concurrent.Callable;

/** The first-run guide, the home feed, update check, sharing and message dots. */
public class ShellJobsTest extends AppTestBase {

	/** The first start shows the guide, whose last page enters the app; later starts skip it. */
	@Test
	public void firstStartShowsGuideThenLaterStartsGoHome() throws Exception {
		Activity guide = launcher().get();
		assertTrue(guide instanceof SlideActivity);
		View enter = guide.findViewById(R.id.btn1);
		ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.convenientBanner)).getChildAt(0);
		assertEquals(4, pages.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			pages.setCurrentItem(i);
			later(10);
			assertEquals("enter button on page " + (i + 1), View.GONE, enter.getVisibility());
		}
		pages.setCurrentItem(3);
		later(10);
		assertEquals(View.VISIBLE, enter.getVisibility());
		tap(guide, R.id.btn1);
		follow(guide, MainActivity.class);
		assertTrue(guide.isFinishing());

		assertTrue(launcher().get() instanceof MainActivity);
	}

	/**
	 * Tab 1 shows the banners, the market ticker and the special-sale grid from the stand-in;
	 * a banner, a grid item and a ticker row open their detail screens; a pull down reloads.
	 */
	@Test
	public void homeFeedShowsBannerTickerAndSpecialSalesAndReloads() throws Exception {
		final MainActivity main = enterApp().get();
		final ViewPager banner = first(main.findViewById(R.id.framelayout), ViewPager.class);
		final FlipLayout ticker = main.findViewById(R.id.flip_layout);
		final ListView grid = main.findViewById(R.id.ssgrid);
		waitFor("the home feed", new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null && grid.getAdapter().getCount() > 0
						&& tickerRows(ticker).length() > 1;
			}
		});
		// three banners, with the copies of the last and first one at the ends
		assertEquals(5, banner.getAdapter().getCount());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("特卖会 宝马3系 直降6万 |特卖会 奥迪A4L 现车特价 ", tickerRows(ticker));

		// the first banner is the sale of car 9001
		banner.getChildAt(0).performClick();
		Intent detail = waitStarted(main);
		assertEquals(SSCarDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9001", new JSONObject(next(main).getStringExtra("car")).getString("id"));

		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
		detail = next(main);
		assertEquals(SSCarDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9003", new JSONObject(detail.getStringExtra("car")).getString("id"));

		// a dealer publishes a car while the home screen is shown; a pull down brings it in
		final String car = publish(dealer("13900000001"), "宝马", "3系", "2016款 320Li 时尚型", "300000", "1", "北京市");
		pullDown(main.findViewById(R.id.mainSV));
		passUntil("the new car in the ticker", new Callable<Boolean>() {
			public Boolean call() {
				String rows = tickerRows(ticker);
				return rows.startsWith("139****0001 在售 宝马3系");
			}
		});
		assertEquals("the grid is loaded anew, not added to", 3, grid.getAdapter().getCount());
		ticker.getNextView().findViewById(R.id.ll_item1).performClick();
		detail = next(main);
		assertEquals(CSDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(car, new JSONObject(detail.getStringExtra("car")).getString("id"));
	}

	/**
	 * A second after the start the app asks the stand-in for the current version; an optional
	 * update offers "软件更新", and "马上升级" downloads the package from the stand-in's address.
	 */
	@Test
	public void updateCheckAfterStartDownloadsTheNewVersionFromTheServer() throws Exception {
		String url = server.releaseVersion("1.0.1", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		enterApp();
		passUntil("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null;
			}
		});
		View offer = dialog().getWindow().getDecorView();
		assertTrue(texts(offer).toString(), texts(offer).containsAll(Arrays.asList("软件更新", "下次再说", "马上升级")));
		// The main looper runs no further than the download's progress dialog: when the download
		// has ended, the app installs the package and ends its own process (and so the test run).
		allowClick();
		find(offer, "马上升级").performClick();
		byte[] expected = download(url);
		File apk = new File(Environment.getExternalStorageDirectory(), "CshCar/CshCar.apk");
		long end = System.currentTimeMillis() + 15000;
		while (!(apk.length() == expected.length && Arrays.equals(expected, Files.readAllBytes(apk.toPath())))) {
			assertTrue("the package was not downloaded to " + apk, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		for (int i = 0; i < 1000 && (dialog() == null || !texts(dialog().getWindow().getDecorView()).contains("下载进度")); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// cancelled before its end reaches the main thread, the task installs nothing
		tapIn(dialog().getWindow().getDecorView(), "取消下载");
	}

	/**
	 * The update check in About ("检查更新"): an up-to-date app hears so; a forced update offers only to upgrade
	 * or quit; upgrading without a usable SD card says so.
	 */
	@Test
	public void aboutCheckAnswersUpToDateOrForcedUpdate() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		tap(setting, R.id.rel_about_us);
		ActivityController<AboutActivity> aboutScreen = open(setting, AboutActivity.class);
		AboutActivity about = aboutScreen.get();
		tap(about, R.id.rl_check_for_updates);
		later(1000);
		expectHud(about, "当前已是最新版本");
		assertNull(dialog());

		server.releaseVersion("1.1.0", true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		later(1100);
		tap(about, R.id.rl_check_for_updates);
		passUntil("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null;
			}
		});
		View offer = dialog().getWindow().getDecorView();
		assertTrue(texts(offer).toString(), texts(offer).containsAll(Arrays.asList("软件有重大更新", "退出程序", "马上升级")));
		// turned while the offer shows: the offer closes rather than coming back empty, and the next check shows it whole
		about = aboutScreen.recreate().get();
		idle();
		assertNull(dialog());
		later(1100);
		tap(about, R.id.rl_check_for_updates);
		passUntil("the update dialog again", new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null;
			}
		});
		offer = dialog().getWindow().getDecorView();
		tapIn(offer, "马上升级");
		assertEquals("SD卡不存在或只读!", ShadowToast.getTextOfLatestToast());
	}


	/** Tab 4 shares the app through the share sheet (no share service here) and copies its link. */
	@Test
	public void shareSheetSharesAndCopiesTheLink() throws Exception {
		MainActivity main = myPage("13800000001", false).get();
		tap(main, R.id.rel_share);
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.iv_wxfriend).performClick();
		later(10);
		assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
		assertFalse(sheet.isShowing());

		tap(main, R.id.rel_share);
		sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.iv_copylink).performClick();
		later(10);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://app.dealerapp.example/download.html", clipboard.getText().toString());
	}

	/**
	 * A pushed message raises the dots of tab 4; opening the wallet, the messages and the
	 * logistics screen each clears its own dot when the user comes back.
	 */
	@Test
	public void messageDotsShowAndClearWhenTheirScreenIsOpened() throws Exception {
		ActivityController<MainActivity> screen = myPage("13800000001", true);
		MainActivity main = screen.get();
		View wallet = main.findViewById(R.id.dwallet), news = main.findViewById(R.id.dnews),
				logistics = main.findViewById(R.id.dlogc);
		assertEquals(View.GONE, news.getVisibility());
		Bundle message = new Bundle();
		message.putString("MCwallet", "1");
		message.putString("MCnews", "1");
		message.putString("MClogc", "1");
		PushAgent.getInstance(main).deliver(main, message);
		later(10);
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE),
				Arrays.asList(wallet.getVisibility(), news.getVisibility(), logistics.getVisibility()));

		tap(main, R.id.rel_my_message);
		assertEquals(NewsActivity.class.getName(), next(main).getComponent().getClassName());
		screen.pause().resume();
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE),
				Arrays.asList(wallet.getVisibility(), news.getVisibility(), logistics.getVisibility()));

		tap(main, R.id.rel_my_wallet);
		assertEquals(WalletActivity.class.getName(), next(main).getComponent().getClassName());
		screen.pause().resume();
		tap(main, R.id.rel_my_stream);
		assertEquals(LogisticsQueryActivity.class.getName(), next(main).getComponent().getClassName());
		screen.pause().resume();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE),
				Arrays.asList(wallet.getVisibility(), news.getVisibility(), logistics.getVisibility()));
	}

	// ---- steps

	/** The dialog shown last (CYDialog and other real dialogs), or null. */
	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps the shown view with that text inside the given view tree. */
	private static void tapIn(View root, String text) throws Exception {
		View v = find(root, text);
		assertNotNull("no shown view with text " + text + " in " + texts(root), v);
		allowClick();
		v.performClick();
		idle();
	}

	/** The first view of that type under root, or null. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T f = first(g.getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * The two rows the market ticker filled last, "row1|row2". Robolectric's ViewSwitcher keeps its
	 * own index of the shown child, so the switcher's getNextView() is the view the ticker fills.
	 */
	private static String tickerRows(FlipLayout ticker) {
		View rows = ticker.getNextView();
		return ((TextView) rows.findViewById(R.id.text1)).getText() + "|"
				+ ((TextView) rows.findViewById(R.id.text2)).getText();
	}
}
