/*
 * Opens CourseCategoryIndexActivity over the server's categories and checks the rows, their
 * sub-category grids and the screen each tap starts. The second test swaps the category route for
 * an error reply and counts its calls. That lets it wait for the one reply before checking that no
 * adapter was set.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Reply;

public class CourseCategoryIndexActivityTest extends AppTestBase {

	@Test
	public void listsTheServersCategoriesAndOpensOneOrThePublicCourses() {
		CourseCategoryIndexActivity a = Robolectric.buildActivity(CourseCategoryIndexActivity.class).setup().get();
		ListView list = a.findViewById(R.id.categoryListView);
		waitUntil("the categories", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second category. Its grid holds two sub-categories, and the second one is
		// read below.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("临床护理", ((TextView) row.findViewById(R.id.moresub_sub_bigtype_txt)).getText().toString());
		GridView grid = row.findViewById(R.id.moresub_sub_gv);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("急救护理", ((TextView) cell.findViewById(R.id.moresub_sub_grid_txt)).getText().toString());

		row.findViewById(R.id.moresub_sub_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondLessonCategoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("kId"));
		assertEquals("临床护理", next.getStringExtra("kName"));
		// flag 0 marks a tap on the category itself. A sub-category tap below sends 1, with the
		// sub-category's id 22.
		assertEquals(0, next.getIntExtra("flag", -1));

		cell.findViewById(R.id.moresub_sub_grid_txt).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals("22", next.getStringExtra("kId"));
		assertEquals(1, next.getIntExtra("flag", -1));

		// flt opens the course list instead of a category.
		a.findViewById(R.id.flt).performClick();
		assertEquals(CourseFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anErrorReplyLeavesTheListEmpty() {
		AtomicInteger asked = new AtomicInteger();
		server.route("/app/lesson/doFindLessonCategory", req -> {
			asked.incrementAndGet();
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		});
		CourseCategoryIndexActivity a = Robolectric.buildActivity(CourseCategoryIndexActivity.class).setup().get();
		waitForReplies(asked, 1);
		// An error reply sets no adapter at all, not an empty one.
		assertNull(((ListView) a.findViewById(R.id.categoryListView)).getAdapter());
	}
}
