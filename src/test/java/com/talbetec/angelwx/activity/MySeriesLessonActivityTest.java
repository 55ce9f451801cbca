/*
 * Tests the user's series list and a series' lesson list. The first test reads the reader's two
 * series rows, opens the paid one, and checks its lessons. The second test pads series S1 to 30
 * lessons to check paging in 15s, a failed page being requested again, and the end-of-data toast.
 * The third test swaps in an unknown session key and expects an empty lesson list.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MySeriesLessonActivityTest extends AppTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheUsersSeriesAndASeriesOpensItsLessons() {
		loginAs("reader");
		MySeriesLessonActivity a = Robolectric.buildActivity(MySeriesLessonActivity.class).setup().get();
		ListView series = (ListView) a.findViewById(R.id.mylessonListView);
		// The reader has two series: a free one at row 0 and a paid one at row 1.
		waitUntil("the series", () -> series.getAdapter().getCount() == 2);
		View free = series.getAdapter().getView(0, null, series);
		assertEquals("护理入门系列", text(free, R.id.look_lessonname));
		assertEquals("王老师", text(free, R.id.tn_name));
		assertEquals("1人学过", text(free, R.id.shuliang));
		// The mf view is visible on the free series' row.
		assertEquals(View.VISIBLE, free.findViewById(R.id.mf).getVisibility());
		View paid = series.getAdapter().getView(1, null, series);
		// The paid row shows its price in learning beans.
		assertEquals("价格：60学豆", text(paid, R.id.originalPrice));

		paid.findViewById(R.id.rl_myseriescouse_item).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MySeriesLessonDetailActivity.class.getName(), next.getComponent().getClassName());
		MySeriesLessonDetailActivity d = Robolectric.buildActivity(MySeriesLessonDetailActivity.class, next).setup().get();
		ListView lessons = ((PullToRefreshListView) d.findViewById(R.id.seriescourselistView)).getRefreshableView();
		// The detail screen is built from the captured intent and loads three lessons.
		waitUntil("the series' lessons", () -> lessons.getAdapter().getCount() == 3);
		assertEquals("心血管内科护理直播课", text(lessons.getAdapter().getView(0, null, lessons), R.id.tv_lessonname));
		assertEquals("1人学过", text(lessons.getAdapter().getView(0, null, lessons), R.id.shuliang));
		assertEquals("高级护理管理", text(lessons.getAdapter().getView(2, null, lessons), R.id.tv_lessonname));
	}

	/**
	 * Builds the detail screen directly from a lessonId extra, without going through the list.
	 */
	private MySeriesLessonDetailActivity openSeries(String id) {
		return Robolectric.buildActivity(MySeriesLessonDetailActivity.class, new Intent().putExtra("lessonId", id)).setup().get();
	}

	@Test
	public void pullingUpLoadsEachPageOnceUntilTheLastFullOneAndAgainAfterAFailure() {
		loginAs("reader");
		// Series S1's lessons are replaced by 30 copies of lesson "1", which gives 30 rows, or two
		// pages of 15.
		JsonObject series = server.find("series", "ID", "S1");
		JsonArray ids = new JsonArray();
		for (int i = 0; i < 30; i++) {
			ids.add("1");
		}
		series.add("lessons", ids);
		MySeriesLessonDetailActivity d = openSeries("S1");
		PullToRefreshListView view = d.findViewById(R.id.seriescourselistView);
		ListView lessons = view.getRefreshableView();
		// One page is 15 rows.
		waitUntil("the first page", () -> lessons.getAdapter().getCount() == 15);

		// Without its lessons the series makes the server fail page 2; the next pull-up asks for it again.
		series.remove("lessons");
		// The first load's dialog is kept so the wait below can tell page 2's own loading dialog
		// from it.
		Dialog firstLoad = ShadowDialog.getLatestDialog();
		pullUp(view);
		// The wait needs a new dialog and that dialog closed, which shows the failed page-2
		// request has finished.
		waitUntil("the failure", () -> ShadowDialog.getLatestDialog() != firstLoad && !ShadowDialog.getLatestDialog().isShowing());
		series.add("lessons", ids);
		pullUp(view);
		// Reaching 30 means the pull-up after the failure asked for page 2 again and not page 3.
		waitUntil("the second page", () -> lessons.getAdapter().getCount() == 30);

		// 30 rows make exactly two pages.
		pullUp(view);
		// The pull-up after the second full page brings only the end-of-data toast, and the count
		// stays 30.
		waitUntil("the end of the list", () -> "已无更新的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30, lessons.getAdapter().getCount());
	}

	@Test
	public void anExpiredSessionShowsNoLessons() {
		loginAs("reader");
		// The stored sessionkey is replaced with one the stub server does not know, so the lesson
		// request is refused.
		prefs().edit().putString("sessionkey", "expired").commit();
		MySeriesLessonDetailActivity d = openSeries("S1");
		waitUntil("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		ListView lessons = ((PullToRefreshListView) d.findViewById(R.id.seriescourselistView)).getRefreshableView();
		// The adapter exists but holds no rows after the refusal.
		assertEquals(0, lessons.getAdapter().getCount());
	}
}
