package com.talbetec.angelwx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Starts the server replacement for each test and points the app at it through app.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server, so rows a test adds to server.list(...) don't reach the
		// next test.
		server = StubServer.start();
		System.setProperty("app.server", server.url());
	}

	@After
	public void stopServer() {
		// Cleared so a later test without this base doesn't inherit the stopped server's address.
		System.clearProperty("app.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds, as the replies arrive. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		// Gives up after 15 s and names what never held.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Replies arrive on other threads and post their work to the main looper. Idling runs
			// that work, and the sleep leaves time for the network.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle, so work posted just as the condition turned true also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the file loginAs writes the session to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/** Stores a session of the named user as a login does. */
	protected JsonObject loginAs(String username) {
		JsonObject user = server.find("users", "username", username);
		// The stub's login gives the session key. role is the user's isTeacher value.
		prefs().edit().putString("sessionkey", server.login(user)).putString("userId", user.get("userid").getAsString())
				.putString("username", username).putInt("role", user.get("isTeacher").getAsInt()).commit();
		return user;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Adds copies of the server's lesson at this index, with the ids 101 and on, and gives them. */
	protected List<JsonObject> copyLesson(int index, int copies) {
		JsonArray lessons = server.list("lessons");
		List<JsonObject> added = new ArrayList<>();
		for (int i = 1; i <= copies; i++) {
			JsonObject l = lessons.get(index).getAsJsonObject().deepCopy();
			// IDs are strings: copies 2 gives "101" and "102". Every other field is the copied
			// lesson's.
			l.addProperty("ID", String.valueOf(100 + i));
			lessons.add(l);
			added.add(l);
		}
		return added;
	}

	/** Waits until the server has answered this many counted requests, and a little longer, so their replies are handled. */
	protected void waitForReplies(AtomicInteger asked, int count) {
		waitUntil("the replies", () -> asked.get() == count);
		// Keeps idling 300 ms more, since a reply counted on the server may not yet be handled in
		// the app.
		long end = System.currentTimeMillis() + 300;
		waitUntil("their handling", () -> System.currentTimeMillis() > end);
	}

	/** Scrolls the list to its last row and drags it up past its end. */
	protected static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Starts at the last row so the drag below begins at the list's end.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Lets the selection take effect before the touch events arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Drags from 80% of the height upward in 20 px steps to 200 px. Every event carries the
		// same time t.
		for (int dy = 20; dy <= 200; dy += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	/** Pulls up while the server can't be reached, and waits until the failed request's dialog closes. */
	protected void pullUpOffline(PullToRefreshListView view) {
		// Nothing is expected to listen on port 1, so the request fails at once. The stub's
		// address is put back afterwards.
		System.setProperty("app.server", "http://127.0.0.1:1");
		pullUp(view);
		// Assumes the failing request shows a dialog; getLatestDialog would be null otherwise.
		waitUntil("the failed request", () -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("app.server", server.url());
	}
}
