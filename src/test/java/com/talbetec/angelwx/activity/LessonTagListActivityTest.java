/*
 * Robolectric tests drive the tag lesson list against the stub server from AppTestBase. The first
 * test taps a tag on the main screen and replays the captured intent to build the list screen. It
 * then checks the heading, titles and learner count, opens a lesson's detail, and sends a search
 * whose reply has no data. The second test seeds enough lessons for two pages and checks that a
 * failed pull-up does not use up page 2.
 */
package com.talbetec.angelwx.activity;

import static com.talbetec.angelwx.activity.SecondLessonCategoryActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;

public class LessonTagListActivityTest extends AppTestBase {

	@Test
	public void theMainScreensTagListsItsLessonsAndARowOpensItsDetail() {
		loginAs("student");
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		GridView tags = (GridView) main.findViewById(R.id.main_tags);
		waitUntil("the tags", () -> tags.getAdapter() != null);
		// Grid position 1 is built without a convertView, and its finditem child is clicked. The
		// next assertion shows that this row carries the tag id "2".
		tags.getAdapter().getView(1, null, tags).findViewById(R.id.finditem).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("aid"));
		// The intent captured from the main screen is replayed, so the list screen gets exactly
		// the extras the app sends.
		LessonTagListActivity a = Robolectric.buildActivity(LessonTagListActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.courselistView)).getRefreshableView();
		// Lessons arrive asynchronously, so the test polls until the adapter has rows rather than
		// asserting right after setup.
		waitUntil("the tag's lessons", () -> list.getAdapter().getCount() > 0);
		assertEquals("临床必修", ((TextView) a.findViewById(R.id.index_info)).getText().toString());
		assertEquals(List.of("心血管内科护理直播课", "心肺复苏实操"), names(list));
		// The first row is rebuilt through getView with a null convertView, so its text comes from
		// the adapter's data and not from a recycled view.
		assertEquals("1人学过", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.shuliang)).getText().toString());

		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_mycouse_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondLessonCategoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("lessonId"));

		// A search answered without data (an expired session) shows no results.
		server.route("/app/lesson/searchCoursePage", req -> Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录")));
		// Opening the search shows a dialog, which getLatestDialog picks up to reach its list and
		// edit field.
		a.findViewById(R.id.searchmycourse).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView results = dialog.findViewById(R.id.search_list);
		((EditText) dialog.findViewById(R.id.search_edit)).setText("护理");
		// No search button is pressed, so the text change alone has to start the query. A reply
		// without data must end with the results list hidden.
		waitUntil("no results", () -> results.getVisibility() == View.GONE);
	}

	@Test
	public void aFailedPullUpLeavesItsPageForTheNextOne() {
		// 20 more lessons of the tag 临床必修: 22, two pages of 20.
		copyLesson(2, 20);
		// The intent is built by hand with the same aid and name extras that the grid tap sends.
		Intent intent = new Intent().putExtra("aid", "2").putExtra("name", "临床必修");
		LessonTagListActivity a = Robolectric.buildActivity(LessonTagListActivity.class, intent).setup().get();
		PullToRefreshListView view = a.findViewById(R.id.courselistView);
		ListView list = view.getRefreshableView();
		// A count of 20 is one full page.
		waitUntil("the first page", () -> list.getAdapter().getCount() == 20);
		// An offline pull-up is followed by a normal one. The 22 rows are 20 plus the remaining 2,
		// so the failed attempt must not have moved the page counter on. Otherwise the second pull
		// would ask for page 3 and the count would stay at 20.
		pullUpOffline(view);
		pullUp(view);
		waitUntil("the second page", () -> list.getAdapter().getCount() == 22);
	}
}
