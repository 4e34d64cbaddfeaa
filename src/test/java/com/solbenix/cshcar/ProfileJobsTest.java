package com.solbenix.cshcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbenix.cshcar.carchoose.MainBrandsSelectActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgOneZoomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Profile state, profile editing, real-name verification, points. */
public class ProfileJobsTest extends AppTestBase {

	private static final String PHONE = "13800000001";
	/** A well-formed ID number (region 110105, born 1949-12-31, check digit X). */
	private static final String ID_NUMBER = "11010519491231002X";

	/**
	 * 个人信息 shows whether the profile is complete and the verification state; the header of
	 * tab 4 shows the state too, and both follow the platform's approval.
	 */
	@Test
	public void personalInfoShowsCompletenessAndVerification() throws Exception {
		// The false flag leaves the user unverified, which the "(未认证)" checks below rely on.
		ActivityController<MainActivity> screen = myPage(PHONE, false);
		final MainActivity main = screen.get();
		expectText(main, R.id.tv_unread_num, "(未认证)");
		tap(main, R.id.rl_my_user);
		PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
		expectText(info, R.id.user_status, "(待完善)");
		assertEquals("(未认证)", text(info, R.id.verified_status));

		// Approval happens outside the app, so nothing changes on screen until the main screen
		// reloads.
		server.approveVerification(PHONE);
		// Pausing and resuming makes tab 4 read the user's state again; without it the header
		// keeps the state read before approval.
		screen.pause().resume();
		expectText(main, R.id.tv_unread_num, "(已认证)");
		// A verified user gets the check icon; the other badge stays hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.icon_check).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.icon_4s).getVisibility());
		tap(main, R.id.rl_my_user);
		info = follow(main, PersonalInfoActivity.class);
		assertEquals("(已认证)", text(info, R.id.verified_status));
	}

	/**
	 * 个人资料 with a head photo from the gallery, the nature, main brands and area pickers:
	 * the photo goes to the stand-in, the form is saved, the app then offers the verification, and
	 * the saved values come back in the form, the header of tab 4 and 个人信息.
	 */
	@Test
	public void editProfileWithHeadPhotoIsSavedAndShownAgain() throws Exception {
		ActivityController<MainActivity> screen = myPage(PHONE, false);
		MainActivity main = screen.get();
		tap(main, R.id.item1);
		UserInfoActivity form = follow(main, UserInfoActivity.class);
		expectText(form, R.id.tvcontactPhone, PHONE);
		// The head photo goes in first so the save does not stop at "请选择头像".
		File head = headPhoto(form, Color.ORANGE);
		type(form, R.id.tvuserName, "张三");
		type(form, R.id.tv_position, "销售经理");
		type(form, R.id.tvbusinessName, "深圳红车汽贸");
		tap(form, R.id.rlitem6);
		tap(form, "综合商家");
		// Rows 0 and 1 of the pinyin-sorted list are 奥迪 and 宝马; the form joins them with a comma
		// in that order.
		mainBrands(form, 0, 1);
		assertEquals("奥迪,宝马", text(form, R.id.tvmainBrand));
		tap(form, R.id.rlitem8);
		pickOptions(form, "广东省", "深圳市", "南山区");
		// The three picked levels are joined with single spaces.
		assertEquals("广东省 深圳市 南山区", text(form, R.id.tvarea));
		type(form, R.id.tvaddress, "科技园路1号");
		tap(form, R.id.item12);
		// waitHud waits past the "正在上传" message and returns the result message.
		assertEquals("保存成功", waitHud(form, "正在上传"));
		// The verification offer shows only after the success message, so it is checked after a
		// wait.
		later(1600);
		assertTrue(texts(form.getWindow().getDecorView()).contains("你的账号还没有实名验证，实名验证后才能发布寻车"));
		tap(form, "去验证");
		assertEquals(VerifiedActivityNew.class.getName(), next(form).getComponent().getClassName());

		JSONObject saved = call("personal/getPersonalinfo", "userID", BaseActivity.g_user.getString("userID"))
				.getJSONObject("data");
		// Byte equality shows the uploaded head photo is exactly the file the gallery step wrote.
		assertArrayEquals(Files.readAllBytes(head.toPath()), download(saved.getString("userHeadUrl")));

		screen.pause().resume();
		expectText(main, R.id.userName, "张三 销售经理");
		assertEquals("深圳红车汽贸", text(main, R.id.userAddress));
		tap(main, R.id.item1);
		form = follow(main, UserInfoActivity.class);
		expectText(form, R.id.tvuserName, "张三");
		assertEquals("综合商家", text(form, R.id.tvbusinessNature));
		assertEquals("奥迪,宝马", text(form, R.id.tvmainBrand));
		assertEquals("广东省 深圳市 南山区", text(form, R.id.tvarea));
		assertEquals("科技园路1号", text(form, R.id.tvaddress));
		tap(main, R.id.rl_my_user);
		PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
		// The saved form turns 个人信息 from "(待完善)" to "(已完善)".
		expectText(info, R.id.user_status, "(已完善)");
	}

	/** Profile rules: no head photo, then no name, stop the save before anything is sent. */
	@Test
	public void profileNeedsHeadPhotoAndName() throws Exception {
		user(PHONE, false);
		UserInfoActivity form = start(UserInfoActivity.class);
		expectText(form, R.id.tvcontactPhone, PHONE);
		// No head photo is picked yet, so this save must stop at the photo rule.
		tap(form, R.id.item12);
		assertEquals("请选择头像", hud(form));
		// Waits out the first message so the next assertion reads the new one.
		later(1100);
		headPhoto(form, Color.GREEN);
		tap(form, R.id.item12);
		assertEquals("请填写姓名", hud(form));
		// An empty head URL shows the refused saves sent nothing.
		assertEquals("", call("personal/getPersonalinfo", "userID", BaseActivity.g_user.getString("userID"))
				.getJSONObject("data").getString("userHeadUrl"));
	}

	/** Profile rule: a verified user's profile is read-only; the button offers to call the service. */
	@Test
	public void verifiedUsersProfileIsReadOnly() throws Exception {
		user(PHONE, true);
		UserInfoActivity form = start(UserInfoActivity.class);
		expectText(form, R.id.item12, "如需修改个人信息请与客服联系");
		// Both the text fields and the pickers are disabled for a verified user.
		assertFalse(form.findViewById(R.id.tvuserName).isEnabled());
		assertFalse(form.findViewById(R.id.rlitem8).isEnabled());
		tap(form, R.id.item12);
		Intent call = next(form);
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	/**
	 * 实名认证 from 个人信息: three ID photos taken with the camera in the app's picker, the ID
	 * number, submitted; the photos reach the stand-in and the state shows "待审核" afterwards.
	 */
	@Test
	public void realNameVerificationWithPhotosIsPendingAfterwards() throws Exception {
		MainActivity main = myPage(PHONE, false).get();
		tap(main, R.id.rl_my_user);
		PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
		tap(info, R.id.rl_verified);
		// Built from the intent 个人信息 fired, so its extras apply; takePhoto needs the controller to
		// deliver new intents.
		ActivityController<VerifiedActivityNew> screen = Robolectric
				.buildActivity(VerifiedActivityNew.class, next(info)).setup();
		VerifiedActivityNew verify = screen.get();
		takePhoto(screen, R.id.ll_id_card_front, Color.RED);
		takePhoto(screen, R.id.ll_id_card_negative, Color.BLUE);
		takePhoto(screen, R.id.ll_id_card_user, Color.GREEN);
		// The hint of the third slot is hidden once that slot holds a photo.
		assertEquals(View.GONE, verify.findViewById(R.id.tv_id_card_user).getVisibility());
		type(verify, R.id.et_id_card, ID_NUMBER);
		tap(verify, R.id.btn_submit);
		assertEquals("提交成功，请等待审核", waitHud(verify, ""));
		later(1000);
		MainActivity home = follow(verify, MainActivity.class);
		// The home screen is opened with isEdit set after the submit.
		assertTrue(home.getIntent().getBooleanExtra("isEdit", false));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home4).getVisibility());
		expectText(home, R.id.tv_unread_num, "(已完善/待审核)");

		JSONObject auth = call("personal/getNameAuth", "userID", BaseActivity.g_user.getString("userID"))
				.getJSONObject("data");
		assertEquals(ID_NUMBER, auth.getString("identityCard"));
		// Each of the three photo fields must point to a downloadable, non-empty file.
		for (String card : new String[] { "card1", "card2", "card3" }) {
			assertTrue(card, download(auth.getString(card)).length > 0);
		}
		tap(home, R.id.rl_my_user);
		info = follow(home, PersonalInfoActivity.class);
		assertEquals("(待审核)", text(info, R.id.verified_status));
		tap(info, R.id.rl_verified);
		verify = follow(info, VerifiedActivityNew.class);
		// While the request is pending, the button reads "待审核" and the form shows the submitted
		// number again.
		expectText(verify, R.id.btn_submit, "待审核");
		assertEquals(ID_NUMBER, text(verify, R.id.et_id_card));
	}

	/**
	 * Verification rules: a bad ID number and a missing ID photo are refused on the phone; once the platform
	 * approved, the form shows "已认证" and is locked.
	 */
	@Test
	public void verificationChecksIdNumberAndPhotosAndLocksOnceApproved() throws Exception {
		user(PHONE, false);
		ActivityController<VerifiedActivityNew> screen = Robolectric
				.buildActivity(VerifiedActivityNew.class, new Intent().putExtra("isEdit", true)).setup();
		VerifiedActivityNew verify = screen.get();
		// This differs from ID_NUMBER only in the last character, so the check digit is wrong.
		type(verify, R.id.et_id_card, "110105194912310021");
		tap(verify, R.id.btn_submit);
		assertEquals("身份证号码不正确。", hud(verify));
		later(1100);
		type(verify, R.id.et_id_card, ID_NUMBER);
		// Only the back photo is set, so the number passes and the front photo is the first
		// missing one.
		takePhoto(screen, R.id.ll_id_card_negative, Color.BLUE);
		tap(verify, R.id.btn_submit);
		assertEquals("身份证正面照片必须上传。", hud(verify));
		// An authStatus of "0" shows that neither refused submit reached the server.
		assertEquals("0", call("personal/getNameAuth", "userID", BaseActivity.g_user.getString("userID"))
				.getJSONObject("data").getString("authStatus"));

		server.approveVerification(PHONE);
		// the home screen refreshes the user's state from the stand-in
		enterApp();
		// The approval reaches g_user only through the home screen's refresh, so the test polls
		// instead of reading it once.
		waitFor("the approval to reach the app", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(BaseActivity.g_user.optString("authStatus"));
			}
		});
		verify = start(VerifiedActivityNew.class);
		expectText(verify, R.id.btn_submit, "已认证");
		// Once approved, both the button and the photo slots ignore taps.
		assertFalse(verify.findViewById(R.id.btn_submit).isClickable());
		assertFalse(verify.findViewById(R.id.ll_id_card_front).isClickable());
	}

	/** 积分 from tab 1: opening it checks in once a day (+5) and lists the history. */
	@Test
	public void pointsCheckInOncePerDayAndHistory() throws Exception {
		user(PHONE, false);
		MainActivity main = enterApp().get();
		tap(main, R.id.btnRight2);
		MyPointsActivity points = follow(main, MyPointsActivity.class);
		// The first opening of the day adds the 5 points.
		expectText(points, R.id.tvScore, "5 积分");
		ListView history = points.findViewById(R.id.listView1);
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("每日签到 +5", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The history row is dated today.
		assertEquals(BaseActivity.getDate(), ((TextView) row.findViewById(R.id.tv_dec)).getText().toString().trim());

		// A second opening on the same day must not check in again: still 5 points and one row.
		tap(main, R.id.btnRight2);
		points = follow(main, MyPointsActivity.class);
		expectText(points, R.id.tvScore, "5 积分");
		assertEquals(1, ((ListView) points.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	// ---- steps

	/** 头像 → 从相册中选择: the gallery app writes its 600x600 crop where the form asked for it. */
	private static File headPhoto(UserInfoActivity form, Color colour) throws Exception {
		tap(form, R.id.rlitem1);
		tap(form, "从相册中选择");
		Intent gallery = next(form);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The form names the file the gallery app should write its crop to.
		Uri out = gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File head = picture(new File(out.getPath()), colour);
		// The result intent is empty; the form reads the picture from the output file.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		return head;
	}

	/** 主营品牌: picks rows of the brand list (sorted by pinyin) and brings the choice back. */
	private static void mainBrands(UserInfoActivity form, int... rows) throws Exception {
		tap(form, R.id.tvmainBrand);
		Intent open = next(form);
		// Started with the intent the form fired, so the result can be routed back to it.
		final MainBrandsSelectActivity brands = start(MainBrandsSelectActivity.class, open);
		final ListView list = brands.findViewById(R.id.contact_list);
		waitFor("the brands", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		for (int r : rows) {
			// Clicks by position; no row view is needed.
			list.performItemClick(null, r, 0);
		}
		tap(brands, R.id.btnRight);
		result(form, open, brands);
	}

	/**
	 * A photo slot of 实名认证: the app's picker opens, its camera cell takes a picture (the camera
	 * writes it where asked), 完成 brings it back to the form.
	 */
	private static void takePhoto(ActivityController<VerifiedActivityNew> form, int slot, Color colour)
			throws Exception {
		// Fills the media store first, so the picker grid has cells to wait for.
		mediaStore();
		tap(form.get(), slot);
		final ImgBucketChooseActivity picker = follow(form.get(), ImgBucketChooseActivity.class);
		final GridView grid = picker.findViewById(R.id.gvImages);
		waitFor("the picker", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		// Cell 0 is the camera cell.
		grid.performItemClick(null, 0, 0);
		camera(picker, colour);
		ImgOneZoomActivity zoom = follow(picker, ImgOneZoomActivity.class);
		tap(zoom, "完成");
		// The picked photo comes back to the form as a new intent, not as an activity result.
		form.newIntent(next(zoom));
	}
}
