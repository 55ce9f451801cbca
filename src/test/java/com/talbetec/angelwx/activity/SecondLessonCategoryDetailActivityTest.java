/*
 * Exercises SecondLessonCategoryDetailActivity, opened with a lessonId extra, against the stub
 * server: its info, chapter and evaluation tabs, joining and buying, reloads, and the screens each
 * chapter kind starts. open waits for the activity's data field, which is set once the course info
 * reply is handled. chapters switches to the chapter tab and waits for its adapter, and tapChapter
 * clicks a freshly built row and returns the activity that started, or null. Balances are read
 * from the JsonObject that loginAs returns, which shows the server-side change after each
 * purchase.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.MaterialAdapter1;
import com.talbetec.angelwx.bean.VideoDaoImpl;
import com.talbetec.angelwx.bean.VideoData;
import com.example.pdfreadertest.MainActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

public class SecondLessonCategoryDetailActivityTest extends AppTestBase {

	private SecondLessonCategoryDetailActivity open(String lessonId) {
		Intent intent = new Intent().putExtra("lessonId", lessonId);
		SecondLessonCategoryDetailActivity a = Robolectric.buildActivity(SecondLessonCategoryDetailActivity.class, intent)
				.setup().get();
		// data stays null until the info reply arrives, so later text checks see the server's
		// values.
		waitUntil("the course info", () -> a.data != null);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		// Reads the text of a TextView by id from any activity.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServersInfoChaptersAndEvaluations() {
		loginAs("student");
		SecondLessonCategoryDetailActivity a = open("1");
		assertEquals("生命体征测量入门", text(a, R.id.coursedetail_name));
		assertEquals("1人学过", text(a, R.id.course_studycount));
		assertEquals("王老师", text(a, R.id.js_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.mf).getVisibility());

		// tv_examination is the chapter tab. Its list fills from a separate request, hence the
		// wait.
		a.findViewById(R.id.tv_examination).performClick();
		ListView chapters = (ListView) a.findViewById(R.id.ptrl_course);
		waitUntil("the chapters", () -> chapters.getAdapter() != null);
		assertEquals(3, chapters.getAdapter().getCount());

		a.findViewById(R.id.tv_material).performClick();
		ListView evaluations = (ListView) a.findViewById(R.id.ptrl_evaluation);
		// tv_material switches to the evaluations, which load on their own request.
		waitUntil("the evaluations", () -> evaluations.getAdapter() != null);
		assertEquals(1, evaluations.getAdapter().getCount());
		View row = evaluations.getAdapter().getView(0, null, evaluations);
		assertEquals("讲得很清楚，记录单很实用。", ((TextView) row.findViewById(R.id.evau_content)).getText().toString());

		a.findViewById(R.id.sharecontent).performClick();
		// The share popup's wechat entry reports success through a toast.
		a.shareTopicPopupwindow.getContentView().findViewById(R.id.share_wechat).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** The chapter rows of the chapter tab once they are listed. */
	private ListView chapters(SecondLessonCategoryDetailActivity a) {
		// The tab click starts the chapter request, and the wait ends once its adapter is set.
		a.findViewById(R.id.tv_examination).performClick();
		ListView list = (ListView) a.findViewById(R.id.ptrl_course);
		waitUntil("the chapters", () -> list.getAdapter() != null);
		return list;
	}

	private Intent tapChapter(SecondLessonCategoryDetailActivity a, ListView list, int position) {
		// A fresh row is inflated for the position and its resource_r1 area clicked.
		// getNextStartedActivity removes the intent from the queue, so each tap is checked on its
		// own.
		list.getAdapter().getView(position, null, list).findViewById(R.id.resource_r1).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void joiningAFreeCourseUnlocksItsChapters() {
		JsonObject user = loginAs("student");
		SecondLessonCategoryDetailActivity a = open("4");
		ListView list = chapters(a);
		// Before joining, the chapter starts no screen.
		assertNull(tapChapter(a, list, 0));

		a.findViewById(R.id.attend_layout).performClick();
		waitUntil("the join", () -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent[] pdf = new Intent[1];
		// The lambda cannot assign a local, so a one-slot array carries the intent out. Tapping is
		// retried until the join's reload unlocks the row.
		waitUntil("the chapter to open", () -> (pdf[0] = tapChapter(a, list, 0)) != null);
		assertEquals(View.GONE, a.findViewById(R.id.attend_layout).getVisibility());
		assertEquals(com.example.pdfreadertest.MainActivity.class.getName(), pdf[0].getComponent().getClassName());
		// Joining a free course leaves the balance at its starting 200.
		assertEquals(200.0, user.get("money").getAsDouble(), 0);
	}

	@Test
	public void buyingLowersTheBalanceAndIsRefusedPastIt() {
		JsonObject user = loginAs("student");
		SecondLessonCategoryDetailActivity a = open("2");
		assertEquals("价格：30学豆", text(a, R.id.yj));
		a.findViewById(R.id.attend_layout).performClick();
		waitUntil("the purchase", () -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("the joined info", () -> a.data.getData().getIsJoinStudy() == 1);
		// Course 2 costs 30 学豆, so 200 - 30 leaves 170.
		assertEquals(170.0, user.get("money").getAsDouble(), 0);
		ListView list = (ListView) a.findViewById(R.id.ptrl_course);
		Intent[] live = new Intent[1];
		// The chapter list appears after the purchase without a tab tap. Its first chapter opens
		// the live screen.
		waitUntil("the chapter to open", () -> list.getAdapter() != null && (live[0] = tapChapter(a, list, 0)) != null);
		assertEquals(LiveDetailActivity.class.getName(), live[0].getComponent().getClassName());

		SecondLessonCategoryDetailActivity b = open("5");
		b.findViewById(R.id.attend_layout).performClick();
		// Course 5 is refused with the 170 left, so the balance is unchanged and the join button
		// stays visible.
		waitUntil("the refusal", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(170.0, user.get("money").getAsDouble(), 0);
		assertEquals(View.VISIBLE, b.findViewById(R.id.attend_layout).getVisibility());
	}

	@Test
	public void tabsAndButtonsUsedBeforeTheInfoLoadsStillWork() {
		loginAs("student");
		SecondLessonCategoryDetailActivity a = Robolectric
				.buildActivity(SecondLessonCategoryDetailActivity.class, new Intent().putExtra("lessonId", "1")).create().get();
		assertNull(a.data);
		a.findViewById(R.id.tv_material).performClick();
		// Tab switching works without the course info, as the selection marker shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_material_select).getVisibility());
		// Share, join and the own rating do nothing until the course is known.
		a.findViewById(R.id.sharecontent).performClick();
		a.findViewById(R.id.attend_layout).performClick();
		((RatingBar) a.findViewById(R.id.commentsByMe_ratingBar)).setRating(4);
		// None of the presses started a screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.tv_detail).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_detail_select).getVisibility());
		// The info still loads after the early taps.
		waitUntil("the course info", () -> "生命体征测量入门".equals(text(a, R.id.coursedetail_name)));
	}

	@Test
	public void aReloadRefusedForAnExpiredSessionKeepsTheCourseShown() {
		loginAs("student");
		SecondLessonCategoryDetailActivity a = open("1");
		AtomicInteger asked = new AtomicInteger();
		// From here every LessonInfo request gets the expired-session reply, counted in asked.
		server.route("/app/lesson/LessonInfo", req -> {
			asked.incrementAndGet();
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		});
		// The evaluationlist.change broadcast with what 1 makes the activity ask for the course
		// info again.
		a.sendBroadcast(new Intent("com.electric.evaluationlist.change").putExtra("what", 1));
		waitForReplies(asked, 1);
		a.findViewById(R.id.tv_detail).performClick();
		// 目录 asks for the course again, and that load is refused as well.
		a.findViewById(R.id.tv_examination).performClick();
		waitForReplies(asked, 2);
		a.findViewById(R.id.tv_material).performClick();
		// After two refused reloads the fields keep the values of the first load.
		assertEquals("生命体征测量入门", text(a, R.id.coursedetail_name));
		assertEquals("1人学过", text(a, R.id.course_studycount));
	}

	@Test
	public void eachChapterKindOpensItsScreenWithWhatTheServerServes() throws Exception {
		loginAs("student");
		// Recording user 1 as joined to lesson 1 unlocks its chapters before the screen opens.
		server.list("lessonJoins").add(Reply.obj("userid", "1", "leId", "1"));
		SecondLessonCategoryDetailActivity a = open("1");
		ListView list = chapters(a);

		// Row 2 is the live chapter. Its content extra is the page address that LiveDetailActivity
		// fetches and loads into its WebView.
		Intent page = tapChapter(a, list, 2);
		assertEquals("https://www.lesson-platform.example/files/live.html", page.getStringExtra("content"));
		LiveDetailActivity live = Robolectric.buildActivity(LiveDetailActivity.class, page).setup().get();
		WebView web = (WebView) live.findViewById(R.id.webview);
		// The WebView records loadDataWithBaseURL only once the page body has arrived.
		waitUntil("the live page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("答疑直播"));
		// The other chapter adapter opens the same served live chapter from its row and its name.
		View other = new MaterialAdapter1(a, a.chapterdata.getData(), new VideoData(), new VideoDaoImpl(a), "token",
				"生命体征测量入门", 1, false).getView(2, null, list);
		// Both the row and its title start the live screen.
		for (int id : new int[] { R.id.resource_r1, R.id.resource_title }) {
			other.findViewById(id).performClick();
			assertEquals(LiveDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		// Row 1 is a document chapter. Its pdfurl goes to the reader, which saves the download
		// under the cache's pdf folder.
		Intent pdf = tapChapter(a, list, 1);
		assertEquals("https://www.lesson-platform.example/files/records.pdf", pdf.getStringExtra("pdfurl"));
		MainActivity reader = Robolectric.buildActivity(MainActivity.class, pdf).setup().get();
		File pdfFile = new File(reader.getCacheDir(), "pdf/records.pdf");
		// pdf_info leaves its loading text once the download ends, and the cached file must equal
		// the stub's bytes.
		waitUntil("the document", () -> !text(reader, R.id.pdf_info).equals("正在加载文档"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/records.pdf")), Files.readAllBytes(pdfFile.toPath()));

		Intent video = tapChapter(a, list, 0);
		assertEquals("https://www.lesson-platform.example/files/pulse.mp4", video.getStringExtra("videoId"));
		// The video chapter passes the file address as videoId along with chapter id 101.
		assertEquals("101", video.getStringExtra("chapterId"));
		// Opening the video finishes the detail screen.
		assertTrue(a.isFinishing());
		MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, video).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.videoView);
		waitUntil("the video", () -> shadowOf(view).getVideoPath() != null);
		// The player plays from a local path whose bytes must match the stub file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/pulse.mp4")),
				Files.readAllBytes(Paths.get(shadowOf(view).getVideoPath())));
		assertEquals("体温与脉搏", text(player, R.id.video_title));
	}

	@Test
	public void anEvaluationMadeInEvaluateActivityShowsInTheList() {
		loginAs("student");
		server.list("lessonJoins").add(Reply.obj("userid", "1", "leId", "1"));
		SecondLessonCategoryDetailActivity a = open("1");
		a.findViewById(R.id.tv_material).performClick();
		((RatingBar) a.findViewById(R.id.commentsByMe_ratingBar)).setRating(4);
		// With the course joined, setting the own rating starts EvaluateActivity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());

		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, next).setup().get();
		((RatingBar) e.findViewById(R.id.evaluate_rating)).setRating(4);
		((EditText) e.findViewById(R.id.evaluate_content)).setText("记录单模板很好用");
		e.findViewById(R.id.evaluate_submit).performClick();
		// The evaluate screen finishes once the server has stored the evaluation.
		waitUntil("the evaluation saved", e::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) a.findViewById(R.id.ptrl_evaluation);
		// The detail list reloads after the save. The new evaluation is its second row, under the
		// logged-in user's nick name.
		waitUntil("the new evaluation", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("记录单模板很好用", ((TextView) row.findViewById(R.id.evau_content)).getText().toString());
		assertEquals("李明", ((TextView) row.findViewById(R.id.evau_name)).getText().toString());
	}
}
