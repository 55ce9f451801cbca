package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SecondLessonCategoryActivityTest extends AppTestBase {

	/** The names of the lesson rows the list shows. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_lessonname)).getText().toString());
		}
		return names;
	}

	@Test
	public void showsTheSubCategoriesAndOnlyTheCategorysCoursesAndASubCategoryNarrowsThem() {
		Intent intent = new Intent().putExtra("kId", "2").putExtra("kName", "临床护理").putExtra("flag", 0);
		SecondLessonCategoryActivity a = Robolectric.buildActivity(SecondLessonCategoryActivity.class, intent).setup().get();
		GridView grid = a.findViewById(R.id.moresub_sub_gv);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.courselistView)).getRefreshableView();
		waitUntil("the sub-categories", () -> grid.getAdapter() != null);
		assertEquals("临床护理", ((TextView) a.findViewById(R.id.secondcategory_name)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("急救护理", ((TextView) grid.getAdapter().getView(2, null, grid)).getText().toString());
		waitUntil("the category's courses", () -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("心血管内科护理直播课", "心肺复苏实操"), names(list));

		ListAdapter before = list.getAdapter();
		grid.getAdapter().getView(2, null, grid).performClick();
		waitUntil("the sub-category's courses", () -> list.getAdapter() != before);
		assertEquals(List.of("心肺复苏实操"), names(list));
	}
}
