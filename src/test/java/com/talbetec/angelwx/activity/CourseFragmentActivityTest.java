/*
 * Exercises CourseFragmentActivity's course list. It covers paging by pull-up, including one pull
 * made while the server is unreachable, then the tab filters and sort orders, opening a lesson,
 * and the search dialog. tab taps a tab and waits for the list to get a new adapter object. Each
 * tab load therefore has to install a fresh adapter, or the wait times out.
 */
package com.talbetec.angelwx.activity;

import static com.talbetec.angelwx.activity.SecondLessonCategoryActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

public class CourseFragmentActivityTest extends AppTestBase {

	/** Taps the tab and waits for the list it loads. */
	private List<String> tab(CourseFragmentActivity a, ListView list, int id) {
		ListAdapter before = list.getAdapter();
		a.findViewById(id).performClick();
		waitUntil("the list of the tab", () -> list.getAdapter() != before);
		return names(list);
	}

	@Test
	public void theListChangesWithEachTabAndPagesByPullingUp() {
		// 12 more paid video lessons, newer than the others: 17 public lessons, two pages of 15.
		int i = 0;
		// The copies of lesson 4 get ids 101 to 112, names ending 1 to 12, and dates 2025-01-01 to
		// 2025-01-12.
		for (JsonObject l : copyLesson(4, 12)) {
			i++;
			l.addProperty("LE_NAME", "进阶护理课" + i);
			l.addProperty("CREATETIME", String.format("2025-01-%02d 09:00:00", i));
		}
		CourseFragmentActivity a = Robolectric.buildActivity(CourseFragmentActivity.class).setup().get();
		PullToRefreshListView view = a.findViewById(R.id.courselistView);
		ListView list = view.getRefreshableView();
		waitUntil("the first page", () -> list.getAdapter().getCount() == 15);
		// The failed pull leaves the paging unchanged: the next pull brings exactly the 2
		// remaining lessons, taking the count from 15 to 17.
		pullUpOffline(view);
		pullUp(view);
		waitUntil("the second page", () -> list.getAdapter().getCount() == 17);
		pullUp(view);
		waitUntil("the end of the list", () -> "已无更新的数据".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(List.of("生命体征测量入门", "护理文书书写规范"), tab(a, list, R.id.all_free));
		// The live tab gives an empty list, but still a new adapter, which is what tab waits for.
		assertEquals(List.of(), tab(a, list, R.id.all_live));
		assertEquals(List.of("心血管内科护理直播课"), tab(a, list, R.id.all_cost));
		List<String> video = tab(a, list, R.id.all_bunch);
		// The original lesson 4 plus its 12 copies, with the original listed first.
		assertEquals(13, video.size());
		assertEquals("高级护理管理", video.get(0));
		List<String> newest = tab(a, list, R.id.all_latest);
		// Sorted newest first: the copy dated the 12th leads, and the original, older than every
		// copy, is 13th.
		assertEquals("进阶护理课12", newest.get(0));
		assertEquals("高级护理管理", newest.get(12));
		List<String> all = tab(a, list, R.id.all_mycourse);
		// This tab loads from page one again, so it shows 15 of the 17 lessons.
		assertEquals(15, all.size());
		assertEquals("生命体征测量入门", all.get(0));

		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_mycouse_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondLessonCategoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("lessonId"));
	}

	@Test
	public void searchFindsACourseByPartOfItsNameAndNothingForANameThatMatchesNone() {
		CourseFragmentActivity a = Robolectric.buildActivity(CourseFragmentActivity.class).setup().get();
		a.findViewById(R.id.searchmycourse).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView results = dialog.findViewById(R.id.search_list);
		((EditText) dialog.findViewById(R.id.search_edit)).setText("复苏");
		// Setting the text alone starts the search; nothing else is tapped.
		waitUntil("the search results", () -> results.getAdapter() != null);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("心肺复苏实操", ((TextView) row.findViewById(R.id.tv_lessonname)).getText().toString());
		row.findViewById(R.id.rl_mycouse_item).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("lessonId"));

		((EditText) dialog.findViewById(R.id.search_edit)).setText("无此课程");
		// A text that matches nothing hides the list instead of showing it empty.
		waitUntil("no results", () -> results.getVisibility() == View.GONE);

		// A reply without data (an expired session) shows no results either.
		((EditText) dialog.findViewById(R.id.search_edit)).setText("复苏");
		// The list is made visible again first, so the wait below can pass only once the error
		// reply has hidden it.
		waitUntil("the results again", () -> results.getVisibility() == View.VISIBLE);
		server.route("/app/lesson/searchCoursePage", req -> Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录")));
		((EditText) dialog.findViewById(R.id.search_edit)).setText("心肺");
		waitUntil("no results for the error", () -> results.getVisibility() == View.GONE);
	}
}
