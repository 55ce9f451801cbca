/*
 * Drives SecondLessonCategoryActivity under Robolectric against the stub server in `server`,
 * opening it with a category id, name and flag in the intent. Each test builds the activity, waits
 * for its lists to fill, then clicks grid chips, popup entries, cost tabs or pull-ups and checks
 * the lesson names the list shows. A reload is detected by keeping the list's adapter before an
 * action and waiting until a different adapter is set. That way a check never reads the list that
 * was shown before the action.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;

public class SecondLessonCategoryActivityTest extends AppTestBase {

	/** The names of the lesson rows the list shows. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Each row is built with a null convertView, so getView inflates a fresh row and the name
		// is read from its tv_lessonname. The result is in adapter order, and the assertions
		// compare it exactly.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_lessonname)).getText().toString());
		}
		return names;
	}

	@Test
	public void showsTheSubCategoriesAndOnlyTheCategorysCoursesAndASubCategoryNarrowsThem() {
		// Category 2 is opened with flag 0. The title checked below equals the kName extra.
		Intent intent = new Intent().putExtra("kId", "2").putExtra("kName", "临床护理").putExtra("flag", 0);
		SecondLessonCategoryActivity a = Robolectric.buildActivity(SecondLessonCategoryActivity.class, intent).setup().get();
		GridView grid = a.findViewById(R.id.moresub_sub_gv);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.courselistView)).getRefreshableView();
		// The grid's adapter is null until the sub-category reply is handled, so its presence
		// marks that reply.
		waitUntil("the sub-categories", () -> grid.getAdapter() != null);
		assertEquals("临床护理", ((TextView) a.findViewById(R.id.secondcategory_name)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("急救护理", ((TextView) grid.getAdapter().getView(2, null, grid)).getText().toString());
		// Courses come in a separate reply, so the wait is on a count of 2 rather than on the
		// adapter being set.
		waitUntil("the category's courses", () -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("心血管内科护理直播课", "心肺复苏实操"), names(list));

		// Keeping the current adapter lets the next wait end only once the chip's reload has set a
		// new one. Checking names earlier would read the unfiltered list.
		ListAdapter before = list.getAdapter();
		// Position 2 is the 急救护理 chip checked above, and it narrows the list to a single course.
		grid.getAdapter().getView(2, null, grid).performClick();
		waitUntil("the sub-category's courses", () -> list.getAdapter() != before);
		assertEquals(List.of("心肺复苏实操"), names(list));
	}

	@Test
	public void aCategoryPickedInTheFilterPopupShowsItsCoursesAndTheCostTabsFilterWithinIt() {
		Intent intent = new Intent().putExtra("kId", "1").putExtra("kName", "护理基础").putExtra("flag", 0);
		SecondLessonCategoryActivity a = Robolectric.buildActivity(SecondLessonCategoryActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.courselistView)).getRefreshableView();
		// Category 1 lists 3 courses. Its first row shows the mf view, which the paid row checked
		// later hides.
		waitUntil("the category's courses", () -> list.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.mf).getVisibility());

		// Clicking flt asks the server for the categories, and the popup is only created after the
		// reply, hence the wait.
		a.findViewById(R.id.flt).performClick();
		waitUntil("the category popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.category_pop_list);
		assertEquals("临床护理", categories.getAdapter().getItem(1));
		ListAdapter before = list.getAdapter();
		// Entry 1 is 临床护理, so the list switches to the same two courses that category 2 shows in
		// the first test.
		categories.performItemClick(null, 1, 1);
		waitUntil("the picked category's courses", () -> list.getAdapter() != before);
		assertEquals(List.of("心血管内科护理直播课", "心肺复苏实操"), names(list));

		ListAdapter picked = list.getAdapter();
		// The cost tabs filter within the picked category, not category 1. all_free yields no
		// rows, all_cost yields both, and all_mycourse yields both again, each wait keyed on the
		// previous adapter.
		a.findViewById(R.id.all_free).performClick();
		waitUntil("its free courses", () -> list.getAdapter() != picked);
		assertEquals(List.of(), names(list));
		ListAdapter free = list.getAdapter();
		a.findViewById(R.id.all_cost).performClick();
		waitUntil("its paid courses", () -> list.getAdapter() != free);
		assertEquals(List.of("心血管内科护理直播课", "心肺复苏实操"), names(list));
		View paid = list.getAdapter().getView(0, null, list);
		// The paid row hides mf and shows the price text instead.
		assertEquals(View.GONE, paid.findViewById(R.id.mf).getVisibility());
		assertEquals("价格：30学豆", ((TextView) paid.findViewById(R.id.originalPrice)).getText().toString());
		ListAdapter cost = list.getAdapter();
		a.findViewById(R.id.all_mycourse).performClick();
		waitUntil("all its courses", () -> list.getAdapter() != cost);
		assertEquals(List.of("心血管内科护理直播课", "心肺复苏实操"), names(list));
	}

	@Test
	public void aFailedPullUpLeavesItsPageForTheNextOne() {
		// 4 more courses in 临床护理: 6, two pages of 5.
		copyLesson(2, 4);
		Intent intent = new Intent().putExtra("kId", "2").putExtra("kName", "临床护理").putExtra("flag", 0);
		SecondLessonCategoryActivity a = Robolectric.buildActivity(SecondLessonCategoryActivity.class, intent).setup().get();
		PullToRefreshListView view = a.findViewById(R.id.courselistView);
		ListView list = view.getRefreshableView();
		// Six courses in pages of 5 give a first page of 5 rows.
		waitUntil("the first page", () -> list.getAdapter().getCount() == 5);
		// The offline pull-up fails. If it had still advanced the page, the next pull would ask
		// past page 2 and the count would stay at 5 instead of reaching 6.
		pullUpOffline(view);
		pullUp(view);
		waitUntil("the second page", () -> list.getAdapter().getCount() == 6);

		// The same for the category a sub-category chip broadcasts.
		a.sendBroadcast(new Intent("com.electric.categorylist.change").putExtra("what", 1).putExtra("kId", "2"));
		// The broadcast with what 1 reloads from the first page, so the count falls back to 5
		// before the same failed-then-good pull-up.
		waitUntil("its first page", () -> list.getAdapter().getCount() == 5);
		pullUpOffline(view);
		pullUp(view);
		waitUntil("its second page", () -> list.getAdapter().getCount() == 6);
	}

	@Test
	public void anErrorReplyToTheCategoryPopupOrTheSearchShowsNothing() {
		Intent intent = new Intent().putExtra("kId", "1").putExtra("kName", "护理基础").putExtra("flag", 0);
		SecondLessonCategoryActivity a = Robolectric.buildActivity(SecondLessonCategoryActivity.class, intent).setup().get();
		GridView grid = a.findViewById(R.id.moresub_sub_gv);
		// Waiting for the sub-categories first keeps the initial requests from being answered by
		// the error routes set below.
		waitUntil("the sub-categories", () -> grid.getAdapter() != null);
		// Counts the category requests, so the popup check runs only after the error reply has
		// been served.
		AtomicInteger asked = new AtomicInteger();
		// success 101 with the expired-login message is the single error reply both routes give.
		Reply expired = Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		server.route("/app/lesson/doFindLessonCategory", req -> {
			asked.incrementAndGet();
			return expired;
		});
		server.route("/app/lesson/searchCoursePage", req -> expired);

		a.findViewById(R.id.flt).performClick();
		waitForReplies(asked, 1);
		// With the 101 reply no popup is created, so the latest popup stays null.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		a.findViewById(R.id.searchmycourse).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView results = dialog.findViewById(R.id.search_list);
		((EditText) dialog.findViewById(R.id.search_edit)).setText("护理");
		// Typing into the search dialog's box sends searchCoursePage, and the error reply leaves
		// the result list hidden.
		waitUntil("no results", () -> results.getVisibility() == View.GONE);
	}
}
