/*
 * Tests the message and notice lists, which are CollectListView rows that slide left to reveal a
 * delete button. swipeDelete feeds a synthetic drag through the list's touch handling and taps the
 * revealed button. The tests check the rows loaded from the stub server, the server-side removal
 * after a delete, and opening a notice's detail. They also check that a failed reload keeps the
 * shown rows deletable, and that an empty or HTML list reply still closes the loading dialog.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;
import com.talbetec.angelwx.view.CollectListView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;

public class MessagesAndNoticesTest extends AppTestBase {

	/** Slides the row left by the width of its right part, then taps the delete button it shows. */
	private static void swipeDelete(CollectListView list, int position) {
		View row = list.getChildAt(position);
		// The gesture runs along the row's vertical middle and starts 10 px inside its right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = row.getWidth() - 10;
		// The drag distance equals the width of the hidden right part, so a full swipe exposes
		// exactly the delete button.
		int by = list.getRightViewWidth();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five MOVE events each advance by a fifth of the distance, 10 ms apart. For a 200 px
		// width they fall at x minus 40, 80, 120, 160 and 200.
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - by * i / 5f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - by, y, 0));
		// The row must end scrolled by exactly that width, or the button tap below would land on a
		// hidden view.
		assertEquals(by, row.getScrollX());
		row.findViewById(R.id.item_right).performClick();
	}

	/**
	 * Reads from the laid-out child views, so only rows currently on screen can be read.
	 */
	private static String text(CollectListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void myMessagesShowTheServersAndASwipeDeletesOne() {
		loginAs("student");
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		CollectListView list = a.findViewById(R.id.mymsgListView);
		// A child count of 2 means both rows have been laid out, not just handed to the adapter.
		waitUntil("the messages", () -> list.getChildCount() == 2);
		assertEquals("课程生命体征测量入门有新章节", text(list, 0, R.id.tv_msgname));
		assertEquals("2024-03-08 10:30:00", text(list, 0, R.id.msg_time));
		assertEquals("欢迎加入，请先完善个人资料", text(list, 1, R.id.tv_msgname));

		swipeDelete(list, 0);
		waitUntil("the list without it", () -> list.getAdapter().getCount() == 1);
		assertEquals("欢迎加入，请先完善个人资料", text(list, 0, R.id.tv_msgname));
		// Message 2 is gone from the server, and the store then holds 2 entries, so the delete
		// removed only that record.
		assertNull(server.find("messages", "id", "2"));
		assertEquals(2, server.list("messages").size());
	}

	@Test
	public void aReloadThatFailsAfterADeleteLeavesTheShownRowsDeletable() {
		loginAs("student");
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		CollectListView list = a.findViewById(R.id.mymsgListView);
		waitUntil("the messages", () -> list.getChildCount() == 2);
		// Counts the reload requests so the test can wait for the one that follows the delete.
		AtomicInteger asked = new AtomicInteger();
		// After the first load, the list route answers with an empty HTML body, so every reload
		// after a delete fails.
		server.route("/app/account/myMessageList", req -> {
			asked.incrementAndGet();
			return Reply.bytes("text/html; charset=utf-8", new byte[0]);
		});

		swipeDelete(list, 0);
		waitForReplies(asked, 1);
		// The failed reload leaves both rows in the adapter, including the one just deleted on the
		// server.
		assertEquals(2, list.getAdapter().getCount());
		// The row still shown at position 1 must keep its own id. Deleting it has to remove
		// message 1 on the server even though the list was never refreshed.
		swipeDelete(list, 1);
		waitUntil("the second delete", () -> server.find("messages", "id", "1") == null);
	}

	@Test
	public void noticesShowTheServersOneOpensItsDetailAndASwipeDeletesOne() {
		loginAs("student");
		NoticeInfoActivity a = Robolectric.buildActivity(NoticeInfoActivity.class).setup().get();
		CollectListView list = a.findViewById(R.id.helpdetailListView);
		waitUntil("the notices", () -> list.getChildCount() == 2);
		assertEquals("春季护理培训开始报名", text(list, 0, R.id.exam_title));
		assertEquals("系统维护通知", text(list, 1, R.id.exam_title));
		assertEquals("2024-03-02 08:00", text(list, 1, R.id.exam_time));

		// Tapping the left part of a row opens the notice's detail rather than deleting it.
		list.getChildAt(1).findViewById(R.id.item_left).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, next).setup().get();
		WebView page = detail.findViewById(R.id.webview);
		// The detail puts the notice body into the WebView through loadData, so the shadow's last
		// load data holds the text.
		assertTrue(shadowOf(page).getLastLoadData().data.contains("本周六22:00至24:00系统维护"));

		swipeDelete(list, 0);
		waitUntil("the list without it", () -> list.getAdapter().getCount() == 1);
		assertEquals("系统维护通知", text(list, 0, R.id.exam_title));
		assertNull(server.find("notices", "id", "12"));
	}

	@Test
	public void anEmptyOrMalformedMessageListClosesTheLoadingDialog() {
		loginAs("student");
		// Covers both an empty body and an HTML error page, with a fresh screen for each.
		for (String body : new String[] { "", "<html><body>502 Bad Gateway</body></html>" }) {
			server.route("/app/account/myMessageList", req -> Reply.bytes("text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
			MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
			// The loading dialog is shown during setup, so the latest dialog right after it is
			// that loading dialog.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil("the dialog closed", () -> !loading.isShowing());
			assertEquals(0, ((CollectListView) a.findViewById(R.id.mymsgListView)).getChildCount());
		}
	}
}
