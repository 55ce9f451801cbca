/*
 * Drives the study-situation screen for lesson 1 as a teacher. It waits for the score list to fill
 * and checks its one row. It then opens the search dialog and checks two things: typing part of a
 * lesson name lists one match whose row starts the lesson detail screen with that lesson's id, and
 * a query matching nothing hides the result list.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StudySituationActivityTest extends AppTestBase {

	/**
	 * Casts the view found by id to TextView, so an id naming any other kind of view throws
	 * ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheLessonsScoresAndTheSearchFindsALessonByPartOfItsName() {
		loginAs("teacher");
		StudySituationActivity a = Robolectric
				.buildActivity(StudySituationActivity.class, new Intent().putExtra("lessonId", "1")).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.trainplanListView)).getRefreshableView();
		// Waiting on child views rather than on the adapter means the rows are laid out, so
		// getChildAt(0) below has a view to read.
		waitUntil("the scores", () -> list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("赵文", text(row, R.id.study_name));
		assertEquals("92", text(row, R.id.plan_countinfo));
		assertEquals("2024-03-15 10:00", text(row, R.id.plan_dayinfo));
		assertEquals("92%", text(row, R.id.plan_progress));

		a.findViewById(R.id.searchmycourse).performClick();
		// The search opens as a dialog, so its views are looked up through the latest dialog and
		// not through the activity.
		Dialog search = ShadowDialog.getLatestDialog();
		ListView found = search.findViewById(R.id.search_list);
		EditText edit = search.findViewById(R.id.search_edit);
		edit.setText("复苏");
		// Both parts are needed: the list may be visible before the reply has filled it.
		waitUntil("the lessons found", () -> found.getVisibility() == View.VISIBLE && found.getChildCount() > 0);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("心肺复苏实操", text(found.getChildAt(0), R.id.tv_lessonname));
		found.getChildAt(0).findViewById(R.id.rl_mycouse_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondLessonCategoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("lessonId"));

		edit.setText("心肺直播");
		// A query with no match hides the list (GONE) rather than leaving it shown with zero rows.
		waitUntil("no lesson found", () -> found.getVisibility() == View.GONE);
	}
}
