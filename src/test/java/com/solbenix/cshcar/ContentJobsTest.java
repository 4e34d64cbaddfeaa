/*
 * Tests that drive the app's message, guide, feedback, complaint, call, settings and web screens
 * through the base class's helpers, checking what each screen shows, which intent it starts next
 * and what the server recorded. A typical test signs in with home, taps views by id or by label,
 * picks up the started screen with follow or next, and waits for loading or a HUD message.
 * Feedback and complaint tests write a coloured photo to the phone first and, after submitting,
 * download the uploaded image again. assertBlue then checks it by colour, so the picture's content
 * is verified as well as its count.
 */
package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Messages, play guides, feedback, reports, complaints, calls, settings, web pages. */
public class ContentJobsTest extends AppTestBase {

	@Test
	public void readMyMessages() throws Exception {
		MainActivity main = home("13800000001");
		tap(main, R.id.rgbtn4);
		tap(main, R.id.rel_my_message);
		NewsActivity news = follow(main, NewsActivity.class);
		// the reviewer's notice on the verification, then the platform's announcement
		waitRows(news, R.id.lv_news, 2);
		// Row 0 is the first row, which the assertions below expect to be the verification notice.
		tapRow(list(news, R.id.lv_news), 0);
		NewsDetailActivity detail = follow(news, NewsDetailActivity.class);
		assertEquals("实名认证", text(detail, R.id.tv_title));
		assertEquals("您的实名认证已通过审核", text(detail, R.id.tv_dec));
		// Only the shape of the date is checked, because its value depends on when the notice was
		// recorded.
		assertTrue(text(detail, R.id.tv_date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	/** An expired session on the message list sends the user to log in again. */
	@Test
	public void messagesAfterSessionEnded() throws Exception {
		MainActivity main = home("13800000001");
		// The session is expired before the tab is opened, so the list's first request is the one
		// that meets the ended session.
		server.expireSession("13800000001");
		tap(main, R.id.rgbtn4);
		tap(main, R.id.rel_my_message);
		NewsActivity news = follow(main, NewsActivity.class);
		assertEquals("登录超时,请重新登录！", waitHud(news));
		assertEquals(LoginActivity.class.getName(), next(news).getComponent().getClassName());
		// A null g_user shows that the signed-in user was cleared as well as the login screen
		// being started.
		assertEquals(null, BaseActivity.g_user);
	}

	/** Play guides are for verified users: anyone else is asked to verify first. */
	@Test
	public void playGuidesNeedVerification() throws Exception {
		MainActivity main = home("13800000001", false);
		tap(main, R.id.ll_play_raiders);
		// The prompt is searched among all texts under the main window's decor view rather than by
		// view id.
		assertTrue(texts(main.getWindow().getDecorView()).contains("你的账号还没有实名验证，实名验证后才能使用此功能"));
		tap(main, "去验证");
		assertEquals(VerifiedActivityNew.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void readPlayGuides() throws Exception {
		MainActivity main = home("13800000001");
		tap(main, R.id.ll_play_raiders);
		final RaidersActivity guides = follow(main, RaidersActivity.class);
		final ListView lv = guides.findViewById(R.id.lv);
		waitFor("the guides", new Callable<Boolean>() {
			public Boolean call() {
				// The HUD must be gone as well as three rows present, so the assertions below run
				// only after loading has ended.
				return hud(guides) == null && lv.getAdapter() != null && lv.getAdapter().getCount() == 3;
			}
		});
		// getView builds row 1 straight from the adapter, so the row need not be on screen to read
		// its title.
		assertEquals("竞价寻车怎么玩", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_raiders_title))
				.getText().toString());
		// The item click passes no view, only position 1 and id 1, which selects the same second
		// guide read above.
		lv.performItemClick(null, 1, 1);
		WebActivity page = follow(guides, WebActivity.class);
		assertEquals("竞价寻车怎么玩", text(page, R.id.tvTitle));
		assertEquals("http://docs.autotrade.example/guide/bidding.html", loaded(page));
	}

	@Test
	public void sendFeedbackWithPhotos() throws Exception {
		// The photo is written before the screen opens, so the picker's album holds it.
		photo("idea.jpg", Color.BLUE);
		MainActivity main = home("13800000001");
		tap(main, R.id.rgbtn4);
		tap(main, R.id.rel_feedback);
		// A controller is built instead of using follow so that screen.newIntent can later hand
		// the picker's result back to this same activity.
		ActivityController<SuggestActivity> screen = Robolectric.buildActivity(SuggestActivity.class, next(main)).setup();
		SuggestActivity suggest = screen.get();
		type(suggest, R.id.etComments, "希望增加夜间模式");
		GridView photos = suggest.findViewById(R.id.gvGoodsImg);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.ivItem).performClick();
		final ImgBucketChooseActivity picker = follow(suggest, ImgBucketChooseActivity.class);
		final GridView grid = picker.findViewById(R.id.gvImages);
		waitFor("the album", new Callable<Boolean>() {
			public Boolean call() {
				// Two cells mean the camera cell plus the one photo written at the start of the
				// test.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		});
		// cell 0 is the camera, cell 1 the picture
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivSelected).performClick();
		// The button label shows how many photos are picked against the limit, here 1 of 9.
		tap(picker, "完成(1/9)");
		screen.newIntent(next(picker));
		assertEquals(2, photos.getAdapter().getCount());

		tap(suggest, "提交");
		assertEquals("提交成功，感谢您的反馈", waitHud(suggest));
		JSONArray all = server.received("feedback");
		assertEquals(1, all.length());
		JSONObject idea = all.getJSONObject(0);
		// Feedback is sent with commentsType 0, while the complaint test below expects 1.
		assertEquals("0", idea.getString("commentsType"));
		assertEquals("希望增加夜间模式", idea.getString("comments"));
		assertEquals("13800000001", idea.getString("contactPhone"));
		assertEquals(1, idea.getJSONArray("images").length());
		// The uploaded file is fetched back and decoded, so this checks the picture itself and not
		// only that a path was sent.
		assertBlue(served(idea.getJSONArray("images").getString(0)));
	}

	@Test
	public void fileComplaintWithPhotos() throws Exception {
		home("13800000001");
		MainActivityNew shell = start(MainActivityNew.class);
		tap(shell, R.id.btn6);
		ComplaintsActivity complaint = follow(shell, ComplaintsActivity.class);
		tap(complaint, R.id.cb1);
		tap(complaint, R.id.cb4);
		type(complaint, R.id.etComments, "客服一直不回电话");
		tap(complaint, R.id.file1);
		tap(complaint, "从相册中选择");
		Intent pick = next(complaint);
		// The picker is not opened here; its answer is delivered with receiveResult as an all_path
		// array of file paths.
		assertEquals(BaseActivity.ACTION_MULTIPLE_PICK, pick.getAction());
		String taken = photo("complaint.jpg", Color.BLUE);
		shadowOf(complaint).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { taken }));

		tap(complaint, "提交");
		assertEquals("提交成功，我们很重视您投诉内容，我们将安排专员与您联系", waitHud(complaint));
		JSONObject filed = server.received("feedback").getJSONObject(0);
		assertEquals("1", filed.getString("commentsType"));
		// The expected text is the labels of the two ticked boxes, in box order, followed by the
		// typed comment, all separated by spaces.
		assertEquals("平台信息虚假 客服投诉 客服一直不回电话", filed.getString("comments"));
		assertEquals(1, filed.getJSONArray("images").length());
		assertBlue(served(filed.getJSONArray("images").getString(0)));
		// After the HUD has had time to go away, the complaint screen is expected to be finishing.
		later(1100);
		assertTrue(complaint.isFinishing());
	}

	/** A photo taken out of its slot again is not sent with the complaint. */
	@Test
	public void complaintWithoutRemovedPhoto() throws Exception {
		home("13800000001");
		ComplaintsActivity complaint = start(ComplaintsActivity.class);
		type(complaint, R.id.etComments, "卖家不发货");
		tap(complaint, R.id.file1);
		tap(complaint, "从相册中选择");
		String taken = photo("complaint.jpg", Color.BLUE);
		shadowOf(complaint).receiveResult(next(complaint), Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { taken }));
		tap(complaint, R.id.file1);
		tap(complaint, "删除");
		// a new shot for the slot leaves the picked original as it was
		tap(complaint, R.id.file1);
		tap(complaint, "拍照");
		camera(complaint, Color.RED);
		// The photo picked earlier must still be blue, so the red camera shot did not overwrite
		// the file picked from the album.
		assertBlue(ImageIO.read(new File(taken)));
		tap(complaint, "提交");
		waitHud(complaint);
		JSONObject filed = server.received("feedback").getJSONObject(0);
		assertEquals("卖家不发货", filed.getString("comments"));
		assertEquals(0, filed.getJSONArray("images").length());
	}

	@Test
	public void callCustomerService() throws Exception {
		MainActivity main = home("13800000001");
		tap(main, R.id.rgbtn4);
		tap(main, R.id.rel_contact_customer_service);
		assertDial(main, "4001234567");
		ComplaintsActivity complaints = start(ComplaintsActivity.class);
		tap(complaints, "客服电话");
		// The complaint screen dials a different number from the one dialled on the main screen's
		// tab.
		assertDial(complaints, "4000000000");
	}

	@Test
	public void settingsAndAbout() throws Exception {
		MainActivity main = home("13800000001");
		tap(main, R.id.rgbtn4);
		tap(main, R.id.btnRight5);
		SettingActivity setting = follow(main, SettingActivity.class);
		tap(setting, "清理缓存");
		// Clearing the cache shows a waiting message first and then, 2000 ms later, the completion
		// message.
		assertEquals("请稍后", hud(setting));
		later(2000);
		assertEquals("清除完成", hud(setting));
		// This gives the completion message time to go away before the next tap.
		later(1100);

		tap(setting, "常见问题");
		Intent problems = next(setting);
		assertEquals(WebActivity.class.getName(), problems.getComponent().getClassName());
		assertEquals("常见问题", problems.getStringExtra("TITLE"));
		assertEquals("http://agreement.service.example/agreement/problem_agremment.html", problems.getStringExtra("URL"));

		tap(setting, "关于我们");
		AboutActivity about = follow(setting, AboutActivity.class);
		assertEquals("车商红v1.0.0", text(about, R.id.tv_version));
		tap(about, "给车商红评分");
		Intent rate = next(about);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.solbenix.cshcar", rate.getDataString());
		tap(about, "商务合作");
		Intent chooser = next(about);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's own action is ACTION_CHOOSER, and the SEND intent it offers is read from
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		tap(about, R.id.rl_team_info);
		Intent us = next(about);
		assertEquals(WebActivity.class.getName(), us.getComponent().getClassName());
		assertEquals("关于我们", us.getStringExtra("TITLE"));
	}

	@Test
	public void agreementPageShowsItsAddress() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		tap(login, R.id.tv_register);
		InputPhoneActivity register = follow(login, InputPhoneActivity.class);
		tap(register, R.id.tv_agreement);
		WebActivity page = follow(register, WebActivity.class);
		assertEquals("http://agreement.dealerapp.example/agreement/register_agreement.html", loaded(page));
		tap(page, "返回");
		assertTrue(page.isFinishing());
	}

	private static void assertBlue(BufferedImage img) {
		// Only the centre pixel is sampled, and the loose limits allow for JPEG compression: pure
		// blue (0, 0, 255) passes, while red (255, 0, 0) fails on both the blue and red limits,
		// and the colour is shown in the failure message.
		Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
		assertTrue(c.toString(), c.getBlue() > 200 && c.getRed() < 60 && c.getGreen() < 60);
	}

	private static void assertDial(Activity a, String number) {
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number as a tel: URI, so "4001234567" is expected as
		// "tel:4001234567".
		assertEquals("tel:" + number, dial.getDataString());
	}

	/** The picture the stand-in serves at an upload path (port 8888), decoded. */
	private static BufferedImage served(String path) throws Exception {
		// The path the server returned is relative and is appended to the image host on port 8888.
		return ImageIO.read(new ByteArrayInputStream(download("http://img.carapp.example:8888/" + path)));
	}

	private static String loaded(WebActivity page) {
		// Robolectric's shadow records the last URL passed to the WebView, so the test can check
		// the address without any page being fetched.
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
