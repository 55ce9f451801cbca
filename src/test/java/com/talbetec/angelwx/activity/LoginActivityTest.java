/*
 * Tests the login screen against the stub server. A helper builds the screen, fills the account
 * and password fields, and taps login without waiting. Each test then polls for the outcome: the
 * main screen opening with a stored session, a server message toast, or an HTML error page that
 * only closes the progress dialog.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

public class LoginActivityTest extends AppTestBase {

	/**
	 * The helper returns as soon as login is tapped. The reply comes later, so every caller polls
	 * for its effect.
	 */
	private LoginActivity submit(String account, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.account_edit)).setText(account);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void rightPasswordStoresTheSessionAndOpensTheMainScreen() {
		LoginActivity a = submit("student", "123456");
		// peekNextStartedActivity leaves the intent in place, so the next line can read the same
		// intent again.
		waitUntil("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).peekNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("flag"));
		assertTrue(a.isFinishing());
		assertEquals("1", prefs().getString("userId", ""));
		assertEquals("student", prefs().getString("username", ""));
		assertEquals(0, prefs().getInt("role", -1));
		// Only checks that sessionTime was written, that is, that it differs from the "0" default.
		assertFalse(prefs().getString("sessionTime", "0").equals("0"));
		// The stored sessionkey must resolve on the stub server to user 1, so the key saved is the
		// server's own session.
		assertEquals("1", server.userOf(prefs().getString("sessionkey", "")).get("userid").getAsString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity a = submit("student", "wrong");
		waitUntil("the reply", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// The "" default coming back means no userId was stored for the failed login.
		assertEquals("", prefs().getString("userId", ""));
	}

	@Test
	public void anErrorPageForAReplyClosesTheDialogAndStays() {
		// The login route is replaced by an HTML body that is not JSON, so the screen has to cope
		// with a reply it cannot parse.
		server.route("/app/user/login",
				req -> Reply.bytes("text/html; charset=utf-8", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8)));
		LoginActivity a = submit("student", "123456");
		// The dialog shows as soon as the button is clicked, before any reply. Its closing
		// afterwards is the only sign that the reply was handled.
		assertTrue(a.MyDialog.isShowing());
		waitUntil("the dialog closed", () -> !a.MyDialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
