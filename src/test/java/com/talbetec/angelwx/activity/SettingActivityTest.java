/*
 * Drives SettingActivity and the screens its rows start, logged in through AppTestBase against the
 * stub server. The settings controller is kept in a field so that tap can pause it while a started
 * screen runs, and a test can later resume or recreate it to see a profile reload. Results are
 * checked in three places: on the settings views, in shared preferences, and through profile(),
 * which reads /app/user/info from the server with the stored session. Other tests cover the photo
 * capture-crop-upload chain, the QR code screen and its sharing, and logout.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class SettingActivityTest extends AppTestBase {
	/**
	 * Set by open. tap, resume and recreate all act on this controller, so open must run first in
	 * each test.
	 */
	private ActivityController<SettingActivity> settings;

	/** Opens the settings as the logged-in user and waits for the profile to show. */
	private SettingActivity open(String username) {
		loginAs(username);
		settings = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity a = settings.get();
		// The balance field is empty until the profile reply is shown, so its text marks the load.
		waitUntil("the profile", () -> text(a, R.id.yuer_value).length() > 0);
		return a;
	}

	/** Taps a row of the settings and opens the screen it starts, the settings going to the background. */
	private <T extends Activity> T tap(int id, Class<T> screen) {
		settings.get().findViewById(id).performClick();
		// The started intent must name the expected screen class before that screen is built from
		// it.
		Intent next = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Pausing lets a later settings.resume() run onResume, as on returning from the started
		// screen.
		settings.pause();
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void waitForToast(String text) {
		// Waits until the most recent toast has exactly this text.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the next /app/user/info answers for the stored session. */
	private JsonObject profile() throws Exception {
		// Missing keys become empty strings, so without a login the query carries empty values.
		String query = "token=" + prefs().getString("sessionkey", "") + "&userid=" + prefs().getString("userId", "");
		try (InputStream in = new URL(server.url() + "/app/user/info?" + query).openStream()) {
			// Only the reply's data object is returned.
			return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
		}
	}

	@Test
	public void profileShowsTheServersValues() {
		SettingActivity a = open("student");
		assertEquals("李明", text(a, R.id.nick_name));
		// The balance is shown as the double 200.0.
		assertEquals("200.0", text(a, R.id.yuer_value));
		assertEquals("13800000001", text(a, R.id.bindphone_info));
		assertEquals("未绑定", text(a, R.id.bind_emailinfo));
		assertEquals("13900000001", text(a, R.id.parentphone_info));
	}

	@Test
	public void changingSexShowsTheNewSex() throws Exception {
		SettingActivity a = open("student");
		a.findViewById(R.id.student_sex_layout).performClick();
		PopupWindow popup = latestPopup();
		// fmale_btn picks 女. The popup closes, and the choice is stored locally as 女 and on the
		// server as 1.
		popup.getContentView().findViewById(R.id.fmale_btn).performClick();
		waitUntil("the new sex", () -> text(a, R.id.student_sexinfo).equals("女"));
		assertFalse(popup.isShowing());
		assertEquals("女", prefs().getString("sex", ""));
		assertEquals("1", profile().get("sex").getAsString());
	}

	@Test
	public void changingTheNameShowsOnTheNextProfileRead() {
		SettingActivity a = open("student");
		ModifyNameActivity modify = tap(R.id.studentreal_name_layout, ModifyNameActivity.class);
		assertEquals("李明", text(modify, R.id.nickName));
		type(modify, R.id.nickname_editText, "李小明");
		modify.findViewById(R.id.saveTextView).performClick();
		waitUntil("the name saved", modify::isFinishing);
		// Resuming the paused settings rereads the profile, which now has the new name.
		settings.resume();
		waitUntil("the new name", () -> text(a, R.id.nick_name).equals("李小明"));
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndTheNewOneLogsIn() {
		open("student");
		ModifyPwdActivity modify = tap(R.id.modifypwdRelativeLayout, ModifyPwdActivity.class);
		// 654321 is not the current password, so the server refuses and the screen stays open.
		type(modify, R.id.oldpwd_editText, "654321");
		type(modify, R.id.newpwd_editText, "abc999");
		modify.findViewById(R.id.saveTextView).performClick();
		waitForToast("原密码错误");
		assertFalse(modify.isFinishing());

		// The right old password 123456 lets the change through.
		type(modify, R.id.oldpwd_editText, "123456");
		modify.findViewById(R.id.saveTextView).performClick();
		waitUntil("the password saved", modify::isFinishing);

		// Clearing prefs drops the session, so the login below works only with the new password.
		prefs().edit().clear().commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account_edit, "student");
		type(login, R.id.password, "abc999");
		login.findViewById(R.id.login).performClick();
		// peek leaves the intent queued for the class check that follows.
		waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(FragmentMainActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changingTheParentPhoneShowsTheNewNumber() {
		SettingActivity a = open("student");
		ModifyParentMobileActivity modify = tap(R.id.parentmobile_layout, ModifyParentMobileActivity.class);
		type(modify, R.id.parentmobile_editText, "13911112222");
		modify.findViewById(R.id.saveTextView).performClick();
		waitUntil("the number saved", modify::isFinishing);
		waitUntil("the new number", () -> text(a, R.id.parentphone_info).equals("13911112222"));
	}

	@Test
	public void bindingAPhoneNeedsTheCodeTheServerSent() {
		// This account has no phone bound yet.
		SettingActivity a = open("reader");
		assertEquals("未绑定", text(a, R.id.bindphone_info));
		BindPhoneActivity bind = tap(R.id.bindphoneRelativeLayout, BindPhoneActivity.class);
		type(bind, R.id.bindphone_editText, "13700000003");
		bind.findViewById(R.id.verification).performClick();
		waitForToast("短信验证码已发送");
		// codes maps each phone or mail to the code the server sent to it.
		String code = server.codes.get("13700000003");

		// Picks a code that cannot match: 111111 when the real one is 000000, otherwise 000000.
		type(bind, R.id.verification_phoneinput, code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.saveTextView).performClick();
		waitForToast("验证码错误");
		assertFalse(bind.isFinishing());

		type(bind, R.id.verification_phoneinput, code);
		bind.findViewById(R.id.saveTextView).performClick();
		waitUntil("the phone bound", bind::isFinishing);
		// The bound number shows on the settings screen once the bind screen has finished.
		waitUntil("the bound phone", () -> text(a, R.id.bindphone_info).equals("13700000003"));
	}

	@Test
	public void bindingAMailWithTheCodeTheServerSentShowsIt() {
		SettingActivity a = open("student");
		BindEmailActivity bind = tap(R.id.bindemailRelativeLayout, BindEmailActivity.class);
		type(bind, R.id.bindemail_editText, "liming@mail.example");
		bind.findViewById(R.id.verification).performClick();
		bind.timer.cancel(); // the countdown's timer outlives the screen (a known leak); stop it here
		waitForToast("验证码已发送至邮箱,请登录邮箱查收");
		type(bind, R.id.verification_emailinput, server.codes.get("liming@mail.example"));
		bind.findViewById(R.id.saveEmail).performClick();
		waitUntil("the mail bound", bind::isFinishing);
		waitUntil("the bound mail", () -> text(a, R.id.bind_emailinfo).equals("liming@mail.example"));
	}

	@Test
	public void tappingGetCodeAgainKeepsTheCountdownAtOneStepASecond() throws InterruptedException {
		open("student");
		BindEmailActivity bind = tap(R.id.bindemailRelativeLayout, BindEmailActivity.class);
		type(bind, R.id.bindemail_editText, "liming@mail.example");
		bind.findViewById(R.id.verification).performClick();
		bind.findViewById(R.id.verification).performClick();
		// Two taps, then 2.5 s: at one step a second at most two steps pass, so the assertion
		// needs 58 or more. Steps from both taps would bring the number lower.
		Thread.sleep(2500);
		waitUntil("the ticks so far", () -> true);
		// Cancelling the timer before reading keeps it from changing the number during the check.
		bind.timer.cancel();
		assertTrue(text(bind, R.id.verification_text_num), Integer.parseInt(text(bind, R.id.verification_text_num)) >= 58);
	}

	@Test
	public void aNewHeadPhotoIsCroppedUploadedAndBecomesTheProfilesPhoto() throws Exception {
		SettingActivity a = open("student");
		Intent capture = takePhoto(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// RESULT_OK for the camera request makes the activity start the crop for the written
		// picture.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());

		Intent cropRequest = shadowOf(a).getNextStartedActivityForResult().intent;
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest).setup().get();
		crop.findViewById(R.id.crop_ok).performClick();
		assertTrue(crop.isFinishing());
		// The crop's own result is passed back to settings, which uploads the picture and
		// finishes.
		shadowOf(a).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitUntil("the upload", a::isFinishing);

		String photo = profile().get("photo").getAsString();
		// The photo address is read back from the profile and the image decoded. The 300 x 200
		// capture arrives as 200 x 200.
		BufferedImage uploaded = ImageIO.read(new URL(photo));
		assertEquals(200, uploaded.getWidth());
		assertEquals(200, uploaded.getHeight());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedGoesToTheCrop() throws Exception {
		Intent capture = takePhoto(open("student"));
		// recreate destroys and rebuilds the activity, so the camera result goes to a new
		// instance.
		settings.recreate();
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(settings.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Intent cropRequest = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		assertEquals(CropActivity.class.getName(), cropRequest.getComponent().getClassName());
		// The new instance still knows where the camera wrote, since the crop receives that Uri's
		// path.
		assertEquals(output.getPath(), cropRequest.getStringExtra("path"));
	}

	/** Taps 拍照, and as the camera writes a 300 x 200 picture where it was asked to; gives the camera's request. */
	private Intent takePhoto(SettingActivity a) throws IOException {
		// sculpture opens the photo popup, and takephoto_btn starts the camera for a result with
		// an output Uri.
		a.findViewById(R.id.sculpture).performClick();
		latestPopup().getContentView().findViewById(R.id.takephoto_btn).performClick();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written where EXTRA_OUTPUT asked, as a camera would.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return capture;
	}

	@Test
	public void theQrCodeScreenShowsTheUsersCodeAndSharesIt() {
		open("teacher");
		MyQcodeActivity qcode = tap(R.id.qcode_layout, MyQcodeActivity.class);
		ImageView image = qcode.findViewById(R.id.qcode_img);
		waitUntil("the QR code", () -> image.getDrawable() != null);
		Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The server draws user id 2 as one digit of 3 x 5 cells of 8 pixels, with a margin of 2 cells.
		assertEquals(56, code.getWidth());
		assertEquals(72, code.getHeight());
		// (20, 20) is the centre of the digit's top-left cell, which is black. (20, 28), one cell
		// lower, is white.
		assertEquals(0xFF000000, code.getPixel(2 * 8 + 4, 2 * 8 + 4));
		assertEquals(0xFFFFFFFF, code.getPixel(2 * 8 + 4, 3 * 8 + 4));

		qcode.findViewById(R.id.shareqcodecontent).performClick();
		PopupWindow share = latestPopup();
		assertTrue(share.isShowing());
		Platform qq = ShareSDK.getPlatform(qcode, QQ.NAME);
		// The platform's shared list grows by one per share, so counting from before isolates this
		// one.
		int before = qq.getShared().size();
		share.getContentView().findViewById(R.id.share_qq).performClick();
		assertEquals(before + 1, qq.getShared().size());
		// The shared link asks the QR endpoint for user 2.
		assertTrue(qq.getShared().get(before).url.contains("/app/account/appGetMyQRcode?userid=2&token="));
	}

	@Test
	public void logoutClearsTheLogin() {
		SettingActivity a = open("student");
		String token = prefs().getString("sessionkey", "");
		a.findViewById(R.id.exit_mybtn).performClick();
		waitUntil("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).peekNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
		// Logout opens FragmentMainActivity with flag 0 and finishes the settings.
		assertEquals("0", next.getStringExtra("flag"));
		assertTrue(a.isFinishing());
		// Session key and user id are reset to 0, and the server no longer knows the old token.
		assertEquals("0", prefs().getString("sessionkey", ""));
		assertEquals("0", prefs().getString("userId", ""));
		assertNull(server.userOf(token));
	}
}
