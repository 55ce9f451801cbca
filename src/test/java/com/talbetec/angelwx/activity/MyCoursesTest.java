/*
 * Runs the same checks over the five screens in SCREENS, which all list the user's joined courses
 * with the tabs, pull-to-refresh paging and search seen below. With the reader's two courses, the
 * tests cover all, live and video tabs and opening a course. They cover paging in 15s through an
 * offline failure, an empty page and the end-of-data toast, with a tab switch restarting at page
 * 1. They also cover a data-less search reply and a user with no courses whose list is hidden.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

/** The five screens that list the user's own courses from getMyLesson. */
public class MyCoursesTest extends AppTestBase {
	/**
	 * Every test loops over this list, so a screen added here gets all the checks.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MyCourseActivity.class,
			CourseFirstCategoryActivity.class, CourseSecondCategoryActivity.class, SelectCourseRootActivity.class,
			SelectCourseTypeActivity.class);

	private static PullToRefreshListView pullView(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.mylessonListView);
	}

	/**
	 * Names are read by building each adapter row with getView. This covers rows not laid out yet,
	 * and a missing adapter yields an empty list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_lessonname)).getText().toString());
		}
		return names;
	}

	@Test
	public void eachScreenListsTheJoinedCoursesAndEachTabOnlyItsKind() {
		loginAs("reader");
		List<String> both = Arrays.asList("生命体征测量入门", "心血管内科护理直播课");
		for (Class<? extends Activity> screen : SCREENS) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			ListView list = pullView(a).getRefreshableView();
			waitUntil(screen.getSimpleName() + " lists both courses", () -> names(list).equals(both));

			a.findViewById(R.id.all_live).performClick();
			// subList(1, 2) is the live course alone.
			waitUntil(screen.getSimpleName() + " lists the live course", () -> names(list).equals(both.subList(1, 2)));

			// MyCourseActivity's video tab is all_bunch, while the other four use all_video.
			a.findViewById(screen == MyCourseActivity.class ? R.id.all_bunch : R.id.all_video).performClick();
			waitUntil(screen.getSimpleName() + " lists the video course", () -> names(list).equals(both.subList(0, 1)));

			list.getAdapter().getView(0, null, list).findViewById(R.id.rl_mycouse_item).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(SecondLessonCategoryDetailActivity.class.getName(), next.getComponent().getClassName());
			// The video course opens its detail with lessonId "1".
			assertEquals("1", next.getStringExtra("lessonId"));
		}
	}

	@Test
	public void pullingUpBringsTheNextPageUntilTheLastOneAndATabStartsAgainFromPage1() {
		loginAs("reader");
		// The reader's 2 courses and 43 more: three pages of 15.
		for (int i = 1; i <= 43; i++) {
			// Each added lesson gets a join with userid "3". The assertions below count them in
			// the reader's list.
			server.list("lessons").add(Reply.obj("ID", "p" + i, "LE_NAME", "课程" + i, "LESSONCOST", 0, "KJ_TYPE", 6));
			server.list("lessonJoins").add(Reply.obj("userid", "3", "leId", "p" + i));
		}
		JsonArray joins = server.list("lessonJoins");
		for (Class<? extends Activity> screen : SCREENS) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			PullToRefreshListView view = pullView(a);
			ListView list = view.getRefreshableView();
			// The first page holds 15 rows.
			waitUntil(screen.getSimpleName() + " page 1", () -> names(list).size() == 15);

			// A pull-up that fails leaves page 2 for the next one.
			pullUpOffline(view);
			pullUp(view);
			waitUntil(screen.getSimpleName() + " page 2", () -> names(list).size() == 30);
			// Rows 0 and 1 are the original courses, so index 29 is the 28th added course.
			assertEquals("课程28", names(list).get(29));

			// The last 15 courses leave: page 3 comes back empty and the rows shown stay.
			List<JsonElement> left = new ArrayList<>();
			// The last 15 joins are removed. Inserting at index 0 keeps their order, so adding
			// them back restores the list as it was.
			while (left.size() < 15) {
				left.add(0, joins.remove(joins.size() - 1));
			}
			pullUp(view);
			// An empty page adds no rows, so the closing of the loading dialog is the signal that
			// page 3 was handled.
			waitUntil(screen.getSimpleName() + " empty page 3", () -> !ShadowDialog.getLatestDialog().isShowing());
			// The joins are restored before the next pull-up.
			left.forEach(joins::add);

			// Toasts are counted first so the wait below sees a new toast, not one from earlier.
			int toasts = ShadowToast.shownToastCount();
			// Even with the joins back, this pull-up after the empty page only brings the
			// end-of-data toast. The 30 rows and the visible list stay as they were.
			pullUp(view);
			waitUntil(screen.getSimpleName() + " at its end", () -> ShadowToast.shownToastCount() > toasts);
			assertEquals("已无更新的数据", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(30, names(list).size());

			// Switching tabs must restart at page 1 and drop the 30 paged rows, leaving only the
			// live course.
			a.findViewById(R.id.all_live).performClick();
			waitUntil(screen.getSimpleName() + " live tab from page 1",
					() -> names(list).equals(Arrays.asList("心血管内科护理直播课")));
		}
	}

	@Test
	public void aSearchAnsweredWithoutDataShowsNoResults() {
		loginAs("reader");
		// The search reply is a success code of 101 with a message and no data.
		server.route("/app/lesson/searchCoursePage", req -> Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录")));
		for (Class<? extends Activity> screen : SCREENS) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			a.findViewById(R.id.searchmycourse).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView results = dialog.findViewById(R.id.search_list);
			((EditText) dialog.findViewById(R.id.search_edit)).setText("护理");
			waitUntil(screen.getSimpleName() + " hides the results", () -> results.getVisibility() == View.GONE);
		}
	}

	@Test
	public void aUserWithNoCourseSeesNoList() {
		// The student has joined no course, so each screen must hide its list entirely.
		loginAs("student");
		for (Class<? extends Activity> screen : SCREENS) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			ListView list = pullView(a).getRefreshableView();
			waitUntil(screen.getSimpleName() + " hides its list", () -> list.getVisibility() == View.GONE);
		}
	}
}
