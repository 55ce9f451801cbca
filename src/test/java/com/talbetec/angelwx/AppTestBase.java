package com.talbetec.angelwx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the server replacement for each test and points the app at it through app.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		System.setProperty("app.server", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("app.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds, as the replies arrive. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/** Stores a session of the named user as a login does. */
	protected JsonObject loginAs(String username) {
		JsonObject user = server.find("users", "username", username);
		prefs().edit().putString("sessionkey", server.login(user)).putString("userId", user.get("userid").getAsString())
				.putString("username", username).putInt("role", user.get("isTeacher").getAsInt()).commit();
		return user;
	}
}
