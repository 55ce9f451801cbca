/*
 * Tests a teacher's course screens against the base class's stub server. They cover the course
 * list filtered by the all_my, all_live and all_video tabs, with paging; a live course's chapter
 * list, whose button starts a class through GenseeLive; the two category pickers given bad
 * replies; and the course form, from filled fields and picked categories to the stored lesson.
 * Tests change server data (chapter times, extra lessons, routes) before the screen is built or
 * before a reload, because the screens read that data through requests. Rows are read through the
 * adapter, so checks do not wait on layout.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.fastsdk.GenseeLive;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

/** A teacher's courses by kind, a course's chapters and its live class, and a new course. */
public class TeacherCoursesTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window's decor view, so ids outside the content area are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The rows the list's adapter holds, each as a fresh row view. */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		// Returns an empty list while the adapter is still null, for example before the first
		// reply has arrived.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time. These views are not
			// the list's children, but clicks on them still run the listeners the adapter set.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> names(ListView list, int id) {
		List<String> names = new ArrayList<>();
		for (View row : rows(list)) {
			names.add(text(row, id));
		}
		return names;
	}

	private static ListView speakList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.speakcourseListView)).getRefreshableView();
	}

	@Test
	public void theTeachersListShowsItsCoursesByKindAndTheRowsOpenTheStudySituationOrTheChapters() {
		loginAs("teacher");
		SpeakCourseActivity a = Robolectric.buildActivity(SpeakCourseActivity.class).setup().get();
		ListView list = speakList(a);
		// With no tab picked, all six of the teacher's lessons are listed, in server order.
		waitUntil("all six courses", () -> names(list, R.id.tv_lessonname).size() == 6);
		assertEquals("急救护理备课", names(list, R.id.tv_lessonname).get(5));

		a.findViewById(R.id.all_live).performClick();
		waitUntil("the live course", () -> names(list, R.id.tv_lessonname).equals(List.of("心血管内科护理直播课")));
		View live = rows(list).get(0);
		// Only a live row shows enter_live; the video row checked below has it GONE.
		assertEquals(View.VISIBLE, live.findViewById(R.id.enter_live).getVisibility());
		live.findViewById(R.id.enter_live).performClick();
		// On the course list, enter_live opens the chapter screen with the lesson's id and name as
		// extras, not a live class.
		Intent chapters = shadowOf(a).getNextStartedActivity();
		assertEquals(SpeakCourseChapterActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals("2", chapters.getStringExtra("lessonId"));
		assertEquals("心血管内科护理直播课", chapters.getStringExtra("lessoname"));

		a.findViewById(R.id.all_video).performClick();
		waitUntil("the video courses", () -> names(list, R.id.tv_lessonname)
				.equals(List.of("生命体征测量入门", "高级护理管理", "急救护理备课")));
		View video = rows(list).get(0);
		assertEquals(View.GONE, video.findViewById(R.id.enter_live).getVisibility());
		// The row's study_situation button and the row body both start a screen for lesson 1; the
		// body's target class is not checked here.
		video.findViewById(R.id.study_situation).performClick();
		Intent study = shadowOf(a).getNextStartedActivity();
		assertEquals(StudySituationActivity.class.getName(), study.getComponent().getClassName());
		assertEquals("1", study.getStringExtra("lessonId"));
		video.findViewById(R.id.rl_mycouse_item).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("lessonId"));

		// 15 more courses make two pages on the 全部 tab; a failed pull-up leaves page 2 for the next
		// one; after paging, 直播 starts again from page 1.
		for (int i = 1; i <= 15; i++) {
			// Each new lesson has teacher 2, as the existing ones must, so 21 lessons are listed
			// in all: a first page of 15 and then 6.
			server.list("lessons").add(Reply.obj("ID", "p" + i, "LE_NAME", "课程" + i, "LESSONCOST", 0, "KJ_TYPE", 6,
					"isPublicLesson", 1, "teacher", "2"));
		}
		a.findViewById(R.id.all_my).performClick();
		waitUntil("the first page of all", () -> names(list, R.id.tv_lessonname).size() == 15);
		// The failed pull-up must not advance the page: the next pull-up still fetches page 2,
		// which the count of 21 proves.
		pullUpOffline((PullToRefreshListView) a.findViewById(R.id.speakcourseListView));
		pullUp((PullToRefreshListView) a.findViewById(R.id.speakcourseListView));
		waitUntil("the second page of all", () -> names(list, R.id.tv_lessonname).size() == 21);
		a.findViewById(R.id.all_live).performClick();
		// After paging on the all_my tab, the live tab shows exactly its one course, so changing
		// tabs starts again from the first page.
		waitUntil("the live tab from page 1", () -> names(list, R.id.tv_lessonname).equals(List.of("心血管内科护理直播课")));
	}

	@Test
	public void aLiveChaptersButtonStartsThatLiveClassAsItsPublisher() {
		loginAs("teacher");
		// The live chapter of lesson 2 runs today (the screen reads its start in the current year).
		JsonObject chapter = server.find("chapters", "ID", "201");
		// Start and end fall on today's date (with the year), from midnight to 23:59, so the
		// chapter is running when the test runs.
		chapter.addProperty("start", LocalDate.now() + " 00:00:00");
		chapter.addProperty("end", LocalDate.now() + " 23:59:00");
		Intent intent = new Intent().putExtra("lessonId", "2").putExtra("lessoname", "心血管内科护理直播课");
		SpeakCourseChapterActivity a = Robolectric.buildActivity(SpeakCourseChapterActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.ptrl_chaptercourse);
		waitUntil("the chapters", () -> list.getAdapter() != null);
		assertEquals("心血管内科护理直播课", text(a, R.id.secondcategory_detailname));
		assertEquals(List.of("心衰病人的观察", "心电监护"), names(list, R.id.resource_title));
		List<View> rows = rows(list);
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.enter_live).getVisibility());
		// Month and day are zero-padded by %02d, so 5 March gives 03月05日 00:00 - 23:59.
		assertEquals(String.format("%02d月%02d日 00:00 - 23:59", LocalDate.now().getMonthValue(),
				LocalDate.now().getDayOfMonth()), text(rows.get(0), R.id.live_time));

		// The count taken before the click is the baseline, so only the start made by this click
		// is checked, whatever the list already held.
		int started = GenseeLive.getStarted().size();
		rows.get(0).findViewById(R.id.enter_live).performClick();
		assertEquals(started + 1, GenseeLive.getStarted().size());
		GenseeLive.Start start = GenseeLive.getStarted().get(started);
		assertEquals("88002", start.param.getNumber());
		assertEquals("880021", start.param.getJoinPwd());
		// publish set means the class starts as its publisher, with the number and join password
		// from the chapter's data.
		assertTrue(start.publish);
		assertEquals("直播已开始（主讲）：88002", ShadowToast.getTextOfLatestToast());

		// A chapter that starts later is not started.
		chapter.addProperty("start", LocalDate.now().plusDays(1) + " 00:00:00");
		chapter.addProperty("end", LocalDate.now().plusDays(1) + " 23:59:00");
		// A reload installs a new adapter instance, so a changed reference marks that the chapters
		// were fetched again with the new times.
		ListAdapter before = list.getAdapter();
		a.requestChapterCourse();
		waitUntil("the chapters again", () -> list.getAdapter() != before);
		rows(list).get(0).findViewById(R.id.enter_live).performClick();
		// Still one more than the baseline: a chapter starting tomorrow gives a toast and no
		// start.
		assertEquals(started + 1, GenseeLive.getStarted().size());
		assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCategoryPickerAnsweredWithAnErrorOrTextStaysEmpty() {
		loginAs("teacher");
		AtomicInteger asked = new AtomicInteger();
		// The counter hands out the replies in request order, so whichever picker asks first gets
		// the JSON error with success 101 and the other gets the HTML page.
		String[] replies = { "{\"success\":101,\"msg\":\"登录已失效，请重新登录\"}", "<html>502 Bad Gateway</html>" };
		server.route("/app/lesson/doFindLessonCategory",
				req -> Reply.bytes("application/json", replies[asked.getAndIncrement()].getBytes(StandardCharsets.UTF_8)));
		Activity first = Robolectric.buildActivity(SelectFirstCategoryActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(SelectSecondCategoryActivity.class, new Intent().putExtra("id", "2"))
				.setup().get();
		// Waits until both requests have been answered; a picker that rejects its reply never sets
		// an adapter, so both stay null.
		waitForReplies(asked, 2);
		assertNull(((ListView) first.findViewById(R.id.firstcategory_list)).getAdapter());
		assertNull(((ListView) second.findViewById(R.id.secondcategory_list)).getAdapter());
	}

	/** Opens the category picker the field starts and picks the row of that name. */
	private void pickCategory(CreatCourseActivity a, int field, Class<? extends Activity> picker, int listId, String name) {
		a.findViewById(field).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(picker.getName(), intent.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, intent).setup().get();
		ListView list = p.findViewById(listId);
		waitUntil("the categories", () -> list.getAdapter() != null);
		rows(list).get(names(list, R.id.category_name).indexOf(name)).performClick();
		waitUntil("the pick", () -> text(a, field).equals(name));
		assertTrue(p.isFinishing());
	}

	@Test
	public void aNewCourseWithItsCategoriesIsSavedAndShowsInTheTeachersList() {
		loginAs("teacher");
		CreatCourseActivity a = Robolectric.buildActivity(CreatCourseActivity.class).setup().get();
		((EditText) a.findViewById(R.id.createcourse_info)).setText("急救转运直播");
		((EditText) a.findViewById(R.id.courseintroduce_info)).setText("院前急救与转运");
		((EditText) a.findViewById(R.id.price_info)).setText("20");
		a.findViewById(R.id.coursedate_info).performClick();
		LocalDate day = LocalDate.now().plusDays(7);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so the month value is lowered by one.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work on the main looper so the date callback has filled the field before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// No zero padding, so 5 March 2025 is expected as 2025-3-5 in both the field and the
		// stored lesson.
		String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
		assertEquals(date, text(a, R.id.coursedate_info));

		pickCategory(a, R.id.coursecategory_select, SelectFirstCategoryActivity.class, R.id.firstcategory_list, "临床护理");
		pickCategory(a, R.id.coursesecondcategory_select, SelectSecondCategoryActivity.class, R.id.secondcategory_list, "急救护理");
		a.findViewById(R.id.coursetype_layout).performClick();
		// Tapping a popup button fills the field and dismisses the popup, as the next two checks
		// show.
		a.coursetypePopupWindow.getContentView().findViewById(R.id.spzb_btn).performClick();
		assertEquals("视频直播", text(a, R.id.coursetype_info));
		assertFalse(a.coursetypePopupWindow.isShowing());
		a.findViewById(R.id.courseroot_layout).performClick();
		a.courserootPopupWindow.getContentView().findViewById(R.id.sy_btn).performClick();
		assertEquals("私有", text(a, R.id.courseroot_info));

		a.findViewById(R.id.submit_course).performClick();
		waitUntil("the course saved", a::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = server.find("lessons", "LE_NAME", "急救转运直播");
		// knowledgeId is the id of the most specific category picked (here the second level). Type
		// and visibility are stored as the codes 2 and 3 for the chosen popup buttons, and the
		// course belongs to teacher 2.
		assertEquals("22", saved.get("knowledgeId").getAsString());
		assertEquals(2, saved.get("KJ_TYPE").getAsInt());
		assertEquals(3, saved.get("isPublicLesson").getAsInt());
		assertEquals(20, saved.get("LESSONCOST").getAsInt());
		assertEquals(date, saved.get("date").getAsString());
		assertEquals("2", saved.get("teacher").getAsString());

		SpeakCourseActivity list = Robolectric.buildActivity(SpeakCourseActivity.class).setup().get();
		list.findViewById(R.id.all_live).performClick();
		// The new live course appears on the live tab after the existing one.
		waitUntil("the new live course in the teacher's list", () -> names(speakList(list), R.id.tv_lessonname)
				.equals(List.of("心血管内科护理直播课", "急救转运直播")));
	}

	@Test
	public void anotherFirstLevelCategoryDropsTheSecondLevelOnePickedUnderTheOldOne() {
		loginAs("teacher");
		CreatCourseActivity a = Robolectric.buildActivity(CreatCourseActivity.class).setup().get();
		type(a, R.id.createcourse_info, "护理评估");
		pickCategory(a, R.id.coursecategory_select, SelectFirstCategoryActivity.class, R.id.firstcategory_list, "临床护理");
		pickCategory(a, R.id.coursesecondcategory_select, SelectSecondCategoryActivity.class, R.id.secondcategory_list, "急救护理");
		pickCategory(a, R.id.coursecategory_select, SelectFirstCategoryActivity.class, R.id.firstcategory_list, "护理基础");
		// Picking another first level clears the second-level field, so the stored knowledgeId is
		// the first-level category's id, 1.
		assertEquals("", text(a, R.id.coursesecondcategory_select));
		a.findViewById(R.id.submit_course).performClick();
		waitUntil("the course saved", a::isFinishing);
		assertEquals("1", server.find("lessons", "LE_NAME", "护理评估").get("knowledgeId").getAsString());
	}

	@Test
	public void aCourseWithNoNameIsRefusedWithAMessage() {
		loginAs("teacher");
		CreatCourseActivity a = Robolectric.buildActivity(CreatCourseActivity.class).setup().get();
		int lessons = server.list("lessons").size();
		// Sets the first-level category through a broadcast carrying what, a name and an id
		// instead of through the picker; idling the looper delivers it before submit.
		a.sendBroadcast(new Intent("com.electric.fcategory.change").putExtra("what", 1)
				.putExtra("category_content", "临床护理").putExtra("id", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.submit_course).performClick();
		waitUntil("the refusal", () -> "请输入课程名称".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// Refused before saving: the server holds the same number of lessons.
		assertEquals(lessons, server.list("lessons").size());
	}
}
