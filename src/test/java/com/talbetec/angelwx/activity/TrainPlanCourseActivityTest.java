/*
 * Tests the reader's training-plan list: how much of each plan is done, taken from the reader's
 * study records, and what happens when the user pulls up on a last page that is full. open builds
 * the screen and returns the ListView inside its pull-to-refresh wrapper. Tests add to the
 * server's lists before calling it, so the first load includes those records.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

public class TrainPlanCourseActivityTest extends AppTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ListView open() {
		TrainPlanCourseActivity a = Robolectric.buildActivity(TrainPlanCourseActivity.class).setup().get();
		return ((PullToRefreshListView) a.findViewById(R.id.trainplanListView)).getRefreshableView();
	}

	@Test
	public void showsEachPlanWithThePartDone() {
		loginAs("reader");
		// Lesson 4's one chapter studied to the end: the spring plan has 1 of its 2 lessons done.
		server.list("studies").add(Reply.obj("userid", "3", "chapterId", "401", "plays", 1, "progress", 100));
		ListView list = open();
		waitUntil("the plans", () -> list.getAdapter().getCount() == 2);
		View spring = list.getAdapter().getView(0, null, list);
		assertEquals("2024年春季护理培训", text(spring, R.id.plan_info));
		assertEquals("2门", text(spring, R.id.plan_lessoncount));
		assertEquals("2024年3月", text(spring, R.id.paln_dayinfo));
		assertEquals("50%", text(spring, R.id.plan_percent));
		assertEquals("未完成", text(spring, R.id.plan_statues));
		View cpr = list.getAdapter().getView(1, null, list);
		assertEquals("0%", text(cpr, R.id.plan_percent));
		assertEquals("未开始", text(cpr, R.id.plan_statues));
	}

	@Test
	public void aFullLastPageKeepsTheListOnPullingUp() {
		loginAs("reader");
		// The reader's 2 plans and 18 more: one full page of 20.
		for (int i = 1; i <= 18; i++) {
			// Each added plan belongs to user 3 and holds one lesson, so the first load is exactly
			// 20 rows.
			server.list("plans").add(Reply.obj("userid", "3", "name", "计划" + i, "trainyear", "2025", "trainmonth", "1",
					"status", "1", "lessons", new String[] { "1" }));
		}
		ListView list = open();
		waitUntil("the plans", () -> list.getAdapter().getCount() == 20);
		PullToRefreshListView view = (PullToRefreshListView) list.getParent();
		// A pull-up needs the list scrolled to its end, so the last row is selected and the looper
		// runs 100 ms to let the scroll settle.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// All events share one time and form one gesture, starting at 80% of the height and moving
		// 200 px up in ten 20 px steps.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 20; dy <= 200; dy += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 200, 0));
		// A page of exactly 20 does not by itself show that the data has ended; the toast after
		// pulling up does, and the 20 rows stay shown.
		waitUntil("the end of the plans", () -> "已无更新的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(20, list.getAdapter().getCount());
	}
}
