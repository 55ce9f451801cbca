/*
 * Covers sign-up by phone and by mail and the password reset, each driven from its own activity
 * against the stub server. enterCode asks for a code, waits until the server has recorded it and a
 * toast has appeared, then types that code and goes to the next step. logsIn opens a fresh
 * LoginActivity and reports whether the login finished it. Each flow is proven by a later login
 * and, for sign-ups, by the stored user id matching the server's users table.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign-up by phone or mail and the password reset, each from its screen, then a login with the result. */
public class SignUpTest extends AppTestBase {

	/** Asks for a code to be sent to target and types the code the server keeps for it. */
	private void enterCode(Activity a, int inputId, int sendId, String target) {
		type(a, inputId, target);
		a.findViewById(sendId).performClick();
		// The server records the code under the target, so the test reads it instead of guessing.
		waitUntil("the code", () -> server.codes.containsKey(target));
		// Also waiting for a toast makes sure the activity has handled the send reply before the
		// code is typed.
		waitUntil("the code step", () -> ShadowToast.getTextOfLatestToast() != null);
		type(a, R.id.yzm_editText, server.codes.get(target));
		a.findViewById(R.id.next_step).performClick();
	}

	/** Logs in from the login screen; whether it reached the main screen. */
	private boolean logsIn(String account, String password) {
		// Clearing earlier toasts keeps a stale one from ending the wait below.
		ShadowToast.reset();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.account_edit, account);
		type(a, R.id.password, password);
		a.findViewById(R.id.login).performClick();
		waitUntil("the login reply", () -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// A successful login finishes the screen. A refusal leaves it open with a toast.
		return a.isFinishing();
	}

	@Test
	public void newPhoneUserGetsACodeSignsUpAndLogsIn() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		enterCode(a, R.id.phone_editText, R.id.get_yzm, "13912345678");
		// A correct code reveals the finish step.
		assertEquals(View.VISIBLE, a.findViewById(R.id.finish_step).getVisibility());
		type(a, R.id.pwd_editText, "secret1");
		type(a, R.id.parentphone_editText, "13700000000");
		a.findViewById(R.id.finish_step).performClick();
		waitUntil("the sign-up", a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(logsIn("13912345678", "secret1"));
		// The stored user id must be the one the server gave the new phone user.
		assertEquals(server.find("users", "SAFEPHONE", "13912345678").get("userid").getAsString(), prefs().getString("userId", ""));
	}

	@Test
	public void wrongCodeShowsTheServersMessageAndAddsNoUser() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.phone_editText, "13912345678");
		a.findViewById(R.id.get_yzm).performClick();
		waitUntil("the code", () -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The typed code is chosen to differ from the server's: 111111 if the server sent 000000,
		// otherwise 000000.
		type(a, R.id.yzm_editText, "000000".equals(server.codes.get("13912345678")) ? "111111" : "000000");
		a.findViewById(R.id.next_step).performClick();
		type(a, R.id.pwd_editText, "secret1");
		type(a, R.id.parentphone_editText, "13700000000");
		a.findViewById(R.id.finish_step).performClick();
		// The wrong code is reported only at the finish step, by the server's message, and no user
		// is created.
		waitUntil("the reply", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(server.find("users", "SAFEPHONE", "13912345678"));
	}

	@Test
	public void newMailUserGetsACodeSignsUpAndLogsIn() {
		MailRegisterActivity a = Robolectric.buildActivity(MailRegisterActivity.class).setup().get();
		enterCode(a, R.id.mail_editText, R.id.get_mailyzm, "new@mail.example");
		type(a, R.id.pwd_editText, "secret2");
		// rb_teacher makes the stored role 1, checked after the login.
		a.findViewById(R.id.rb_teacher).performClick();
		a.findViewById(R.id.finish_step).performClick();
		waitUntil("the sign-up", a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Mail sign-up sends the user on to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logsIn("new@mail.example", "secret2"));
		assertEquals(server.find("users", "SAFEEMAIL", "new@mail.example").get("userid").getAsString(), prefs().getString("userId", ""));
		assertEquals("the role chosen", 1, prefs().getInt("role", -1));
	}

	@Test
	public void resetByPhoneCodeLetsTheNewPasswordLogInAndNotTheOld() {
		RetrievePwdActivity a = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
		enterCode(a, R.id.phone_editText, R.id.get_yzm, "13800000001");
		type(a, R.id.pwd_editText, "newpass");
		a.findViewById(R.id.finish_step).performClick();
		waitUntil("the reset", a::isFinishing);
		assertEquals("设置新密码成功", ShadowToast.getTextOfLatestToast());
		assertFalse(logsIn("student", "123456"));
		// The old password is now refused with the server's message.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logsIn("student", "newpass"));
	}

	@Test
	public void resetByMailCodeSendsOnlyTheMailResetAndShowsNoError() throws InterruptedException {
		RetrievePwdActivity a = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
		// The phone field also accepts a mail address, and the code goes to that mail.
		enterCode(a, R.id.phone_editText, R.id.get_yzm, "teacher@mail.example");
		type(a, R.id.pwd_editText, "newpass");
		// Toasts are cleared so the count below covers only the reset.
		ShadowToast.reset();
		a.findViewById(R.id.finish_step).performClick();
		waitUntil("the reset", a::isFinishing);
		// The pause gives any further reply time to arrive. Exactly one toast, the success one,
		// must have been shown.
		Thread.sleep(500);
		waitUntil("any later reply", () -> true);
		assertEquals("toasts", 1, ShadowToast.shownToastCount());
		assertEquals("设置新密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(logsIn("teacher", "newpass"));
	}

	@Test
	public void resetForNeitherAPhoneNorAMailStaysOnTheFirstStepAndSaysSo() {
		RetrievePwdActivity a = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
		// li.ming is neither a phone number nor a mail address.
		type(a, R.id.phone_editText, "li.ming");
		a.findViewById(R.id.get_yzm).performClick();
		// The check is made without a server reply, so the toast is there at once and the code
		// step stays hidden.
		assertEquals("请输入正确的手机号/邮箱", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_relativeLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.yzm_relativeLayout).getVisibility());
	}
}
