/*
 * Tests QQ and WeChat sign-in and the account form of LoginActivity1 against the stub server.
 * Accounts are given per platform through ShareSDK.setAccount, and signOut sets both back to nulls
 * after every test. signIn is shared by the two success tests: it taps the button, waits for
 * FragmentMainActivity to start, and returns the server's user for the stored session key.
 * BAD_REPLIES holds a status 500 route and an HTML route. The failure tests install each one in
 * turn on the login route before building a screen.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonObject;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StubServer;

/** QQ and WeChat sign-in from the login screens, and the exam login screen LoginActivity1. */
public class ThirdPartyLoginTest extends AppTestBase {

	@After
	public void signOut() {
		ShareSDK.setAccount(QQ.NAME, null, null, null, null);
		ShareSDK.setAccount(Wechat.NAME, null, null, null, null);
	}

	/** Taps the button on that login screen and waits until it opens the main screen; that user on the server. */
	private JsonObject signIn(Class<? extends Activity> screen, int button) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		a.findViewById(button).performClick();
		waitUntil("the main screen", a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
		// Third-party sign-in passes flag 0; the form login in examLoginScreenLogsIn passes 1.
		assertEquals("0", next.getStringExtra("flag"));
		// The stored session key must name a server user whose userid equals the stored userId.
		JsonObject user = server.userOf(prefs().getString("sessionkey", ""));
		assertEquals(user.get("userid").getAsString(), prefs().getString("userId", ""));
		return user;
	}

	@Test
	public void qqSignInReachesTheMainScreenWithTheTokenStored() {
		// The name carries a space and an ampersand, so the check shows it reached the server
		// unchanged.
		ShareSDK.setAccount(QQ.NAME, "qq-openid-1", "小明 & 朋友", "http://img.example/q.png", null);
		JsonObject user = signIn(LoginActivity.class, R.id.QQ_login);
		assertEquals("qq-openid-1", user.get("qqOpenid").getAsString());
		assertEquals("小明 & 朋友", user.get("NAME").getAsString());
	}

	@Test
	public void wechatSignInReachesTheMainScreenWithTheTokenStored() {
		ShareSDK.setAccount(Wechat.NAME, "wx-openid-1", "小红", "http://img.example/w.png", "union-1");
		JsonObject user = signIn(LoginActivity1.class, R.id.Wechat_login);
		assertEquals("wx-openid-1", user.get("wxOpenid").getAsString());
		assertEquals("http://img.example/w.png", user.get("photo").getAsString());
	}

	@Test
	public void withoutAnAccountBothStayOnTheLoginScreen() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int button : new int[] { R.id.QQ_login, R.id.Wechat_login }) {
			// Cleared so the wait below sees this button's toast and not the previous one's.
			ShadowToast.reset();
			a.findViewById(button).performClick();
			waitUntil("the cancel", () -> ShadowToast.getTextOfLatestToast() != null);
			assertFalse(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
			// An empty session key means nothing was stored for either platform.
			assertEquals("", prefs().getString("sessionkey", ""));
		}
	}

	@Test
	public void examLoginScreenLogsIn() throws InterruptedException {
		LoginActivity1 a = Robolectric.buildActivity(LoginActivity1.class).setup().get();
		// The pause and the wait on a condition that is already true let work started while
		// opening be handled before the screen is checked.
		Thread.sleep(500); // the user reads the screen and types
		waitUntil("the screen", () -> true);
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.account_edit)).setText("teacher");
		((EditText) a.findViewById(R.id.password)).setText("654321");
		a.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity reads the
		// same intent next.
		waitUntil("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("flag"));
		// A second pause so that replies arriving after the main screen started are handled before
		// userId and role are checked.
		Thread.sleep(500);
		waitUntil("any later reply", () -> true);
		assertEquals("2", prefs().getString("userId", ""));
		assertEquals(1, prefs().getInt("role", -1));
		assertEquals("2", server.userOf(prefs().getString("sessionkey", "")).get("userid").getAsString());
	}

	/** A server error, and an error page where JSON is expected. */
	private static final StubServer.Route[] BAD_REPLIES = { req -> Reply.status(500, "服务器错误"),
			req -> Reply.bytes("text/html; charset=utf-8", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8)) };

	@Test
	public void examLoginScreenClosesItsDialogWhenTheLoginFailsOrIsNotJson() {
		for (StubServer.Route reply : BAD_REPLIES) {
			server.route("/app/user/login", reply);
			LoginActivity1 a = Robolectric.buildActivity(LoginActivity1.class).setup().get();
			((EditText) a.findViewById(R.id.account_edit)).setText("teacher");
			((EditText) a.findViewById(R.id.password)).setText("654321");
			a.findViewById(R.id.login).performClick();
			// The dialog shows at once on the click. Both a 500 and a non-JSON reply must close it
			// with no screen started.
			assertTrue(a.MyDialog.isShowing());
			waitUntil("the dialog closed", () -> !a.MyDialog.isShowing());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void qqSignInClosesTheDialogWhenTheServerFailsOrIsNotJson() {
		ShareSDK.setAccount(QQ.NAME, "qq-openid-1", "小明", "http://img.example/q.png", null);
		for (StubServer.Route reply : BAD_REPLIES) {
			server.route("/app/user/qqLogin", reply);
			for (Class<? extends Activity> screen : List.of(LoginActivity.class, LoginActivity1.class)) {
				Activity a = Robolectric.buildActivity(screen).setup().get();
				a.findViewById(R.id.QQ_login).performClick();
				// Both login screens use the same QQ_login id but declare MyDialog separately, so
				// the field is read by the screen's class.
				Dialog dialog = a instanceof LoginActivity ? ((LoginActivity) a).MyDialog : ((LoginActivity1) a).MyDialog;
				assertTrue(dialog.isShowing());
				waitUntil("the dialog closed", () -> !dialog.isShowing());
				assertFalse(a.isFinishing());
				assertEquals("", prefs().getString("sessionkey", ""));
			}
		}
	}
}
