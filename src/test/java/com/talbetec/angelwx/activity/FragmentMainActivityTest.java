/*
 * Tests the main screen opened as the teacher with the flag extra "0". Every grid entry must start
 * its screen, and that screen must open without finishing. The category list, the lesson list and
 * the stored profile must come from the server, and an error reply for the categories must leave
 * only that list empty. The tests also check that a recycled category row drops what the earlier
 * row put in its grid, and that the language popup can be shown.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.LessonCategoryAdapter;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.view.SwitchLanguagePopupWindow;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Reply;

public class FragmentMainActivityTest extends AppTestBase {

	private FragmentMainActivity openMain() {
		loginAs("teacher");
		return Robolectric.buildActivity(FragmentMainActivity.class, new Intent().putExtra("flag", "0")).setup().get();
	}

	@Test
	public void eachEntryOpensItsScreen() {
		FragmentMainActivity main = openMain();
		GridView entries = (GridView) main.findViewById(R.id.main_entries);
		// Listed in the grid's order, and the count must match the adapter's.
		Class<?>[] screens = { SettingActivity.class, MyCourseActivity.class, CourseFirstCategoryActivity.class,
				CourseSecondCategoryActivity.class, SelectCourseRootActivity.class, SelectCourseTypeActivity.class,
				MySeriesLessonActivity.class, TrainPlanCourseActivity.class, CourseCategoryIndexActivity.class,
				SpeakCourseActivity.class, CreatCourseActivity.class, LiveCourseActivity.class, MyMessageActivity.class,
				NoticeInfoActivity.class, MyExamActivity.class, MyPracticeActivity.class, OfflineDownActivity.class,
				CashHistoryActivity.class, MembersPauseActivity.class };
		assertEquals(screens.length, entries.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			entries.performItemClick(null, i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each started intent is fed to a real launch of that screen, which must still be open
			// after setup.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			assertTrue(screens[i].getSimpleName() + " opens", !screen.isFinishing());
		}
	}

	@Test
	public void showsTheServersCategoriesAndPublicLessonsAndKeepsTheProfile() {
		FragmentMainActivity main = openMain();
		ListView categories = (ListView) main.findViewById(R.id.main_categories);
		ListView lessons = (ListView) main.findViewById(R.id.main_lessons);
		waitUntil("the lists", () -> categories.getAdapter() != null && lessons.getAdapter() != null);
		int top = 0;
		for (com.google.gson.JsonElement c : server.list("categories")) {
			// A category is top level when its parentId is empty, and only those get a row.
			top += c.getAsJsonObject().get("parentId").getAsString().isEmpty() ? 1 : 0;
		}
		assertEquals(top, categories.getAdapter().getCount());
		assertTrue(lessons.getAdapter().getCount() > 0);
		// The profile request stores the teacher's nickname in the userInfo preferences.
		waitUntil("the profile", () -> "王老师".equals(prefs().getString("nickname", "")));
		boolean paidListed = false;
		// Each row is built by the adapter and checked by its lesson name to find the paid lesson.
		for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
			View lesson = lessons.getAdapter().getView(i, null, lessons);
			if ("心血管内科护理直播课".equals(((TextView) lesson.findViewById(R.id.tv_lessonname)).getText().toString())) {
				assertTrue("a paid lesson isn't labelled free", lesson.findViewById(R.id.mf).getVisibility() != View.VISIBLE);
				paidListed = true;
			}
		}
		assertTrue("the paid lesson is listed", paidListed);

		View row = categories.getAdapter().getView(0, null, categories);
		ImageView picture = (ImageView) row.findViewById(R.id.moresub_sub_img);
		// The picture arrives later from the server, so the test waits for a bitmap.
		waitUntil("the category's picture from the server", () -> picture.getDrawable() instanceof BitmapDrawable);
		row.findViewById(R.id.moresub_sub_bigtype_txt).performClick();
		assertEquals(SecondLessonCategoryActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The row, recycled for a category with no sub-category list, shows no sub-categories.
		AllCourseCategoryData bare = new Gson().fromJson("{\"id\":\"3\",\"knowledgeName\":\"社区护理\"}", AllCourseCategoryData.class);
		// Passing the old row as convertView makes the adapter reuse it. Whatever the earlier bind
		// left in its grid must be cleared for a category with no sub-category list.
		View recycled = new LessonCategoryAdapter(List.of(bare), main).getView(0, row, categories);
		assertNull(((GridView) recycled.findViewById(R.id.moresub_sub_gv)).getAdapter());

		SwitchLanguagePopupWindow language = new SwitchLanguagePopupWindow(main, null);
		language.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(language.isShowing());
	}

	@Test
	public void anErrorReplyForTheCategoriesStillListsThePublicLessons() {
		AtomicInteger asked = new AtomicInteger();
		server.route("/app/lesson/doFindLessonCategory", req -> {
			asked.incrementAndGet();
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		});
		FragmentMainActivity main = openMain();
		ListView lessons = (ListView) main.findViewById(R.id.main_lessons);
		waitUntil("the public lessons", () -> lessons.getAdapter() != null);
		// Waiting for the lessons alone is not enough. This waits for the category reply and 300
		// ms more, so its handling is over before the check.
		waitForReplies(asked, 1);
		assertNull(((ListView) main.findViewById(R.id.main_categories)).getAdapter());
	}
}
