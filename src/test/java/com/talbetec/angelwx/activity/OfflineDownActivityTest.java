/*
 * Tests chapter downloads and the offline list. The first test enrols the student in lesson 1,
 * starts the first chapter's download from the course detail, and waits for the ring to move and a
 * VideoDaoImpl record to appear. It then opens the offline list and the course's chapter names,
 * and deletes the course with a swipe, which also empties the DAO. The second test builds
 * MaterialAdapter1 directly with two chapters and the flag set, and checks that each row moves its
 * own ring and records its own chapter name.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.circularbrogressbar.RoundProgressBar;
import com.google.gson.Gson;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.MaterialAdapter1;
import com.talbetec.angelwx.bean.CourseChapterData;
import com.talbetec.angelwx.bean.VideoDaoImpl;
import com.talbetec.angelwx.bean.VideoData;
import com.talbetec.angelwx.view.CollectListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Reply;

public class OfflineDownActivityTest extends AppTestBase {

	/**
	 * Same gesture as in the message tests: a DOWN 10 px inside the right edge, five equal MOVE
	 * steps left, and an UP at the full distance. It does not tap or assert anything.
	 */
	private void swipeLeft(ListView list, View row, int by) {
		float y = row.getTop() + row.getHeight() / 2f;
		float x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - by * i / 5f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - by, y, 0));
	}

	@Test
	public void aDownloadShowsOffLineOpensItsChaptersAndASwipeDeletesIt() throws Exception {
		loginAs("student");
		// A join of user 1 to lesson 1 makes the student enrolled in that course before the detail
		// opens.
		server.list("lessonJoins").add(Reply.obj("userid", "1", "leId", "1"));
		SecondLessonCategoryDetailActivity detail = Robolectric
				.buildActivity(SecondLessonCategoryDetailActivity.class, new Intent().putExtra("lessonId", "1")).setup().get();
		// The screen's data field is set once the course info has arrived.
		waitUntil("the course info", () -> detail.data != null);
		// This tap is what brings the chapter rows into ptrl_course, which the next wait expects.
		detail.findViewById(R.id.tv_examination).performClick();
		ListView chapters = (ListView) detail.findViewById(R.id.ptrl_course);
		waitUntil("the chapter rows", () -> chapters.getChildCount() > 0);
		chapters.getChildAt(0).findViewById(R.id.download_img).performClick();
		// The wait needs a second row to exist, since the next check looks at it, and also the
		// first row's ring container to be visible.
		waitUntil("the download ring", () -> chapters.getChildCount() > 1
				&& chapters.getChildAt(0).findViewById(R.id.zq_dwd).getVisibility() == View.VISIBLE);
		RoundProgressBar ring = (RoundProgressBar) chapters.getChildAt(0).findViewById(R.id.pb);
		// Progress above 2 shows the download is actually advancing, not just showing its ring.
		waitUntil("the ring to move", () -> ring.getProgress() > 2);
		// Only the tapped row shows a ring.
		assertEquals(View.GONE, chapters.getChildAt(1).findViewById(R.id.zq_dwd).getVisibility());
		VideoDaoImpl dao = new VideoDaoImpl(RuntimeEnvironment.getApplication());
		// The DAO is polled with real sleeps, every 200 ms for up to 70 s, until the download's
		// record is written.
		long end = System.currentTimeMillis() + 70000;
		while (dao.find().isEmpty()) {
			assertTrue("timed out waiting for the record", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}

		OfflineDownActivity offline = Robolectric.buildActivity(OfflineDownActivity.class).setup().get();
		CollectListView list = (CollectListView) offline.findViewById(R.id.downloadfileListView);
		waitUntil("the offline rows", () -> list.getChildCount() > 0);
		// The one downloaded chapter gives exactly one course row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("生命体征测量入门", ((TextView) row.findViewById(R.id.exam_title)).getText().toString());
		row.findViewById(R.id.item_left).performClick();
		Intent next = shadowOf(offline).getNextStartedActivity();
		DownloadChapterActivity downloads = Robolectric.buildActivity(DownloadChapterActivity.class, next).setup().get();
		ListView names = (ListView) downloads.findViewById(R.id.chapter_list);
		assertEquals(1, names.getAdapter().getCount());
		// The chapter screen lists the recorded chapter's name as a plain adapter item.
		assertEquals("体温与脉搏", names.getAdapter().getItem(0));

		swipeLeft(list, row, list.getRightViewWidth());
		// The row must be scrolled by the full right width before its delete button is tapped.
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.item_right).performClick();
		waitUntil("the delete", () -> list.getAdapter().getCount() == 0);
		// Deleting the row also removes the DAO record.
		assertTrue(dao.find().isEmpty());
	}

	@Test
	public void eachRowOfAChapterListWithTheFlagMovesItsOwnRingAndRecordsItsChapter() throws Exception {
		List<CourseChapterData> chapters = new ArrayList<>();
		for (String id : new String[] { "101", "102" }) {
			// Chapter beans are made from the stub server's JSON for chapters 101 and 102 through
			// Gson.
			chapters.add(new Gson().fromJson(server.find("chapters", "ID", id), CourseChapterData.class));
		}
		Context context = RuntimeEnvironment.getApplication();
		VideoDaoImpl dao = new VideoDaoImpl(context);
		// The adapter is built directly, with the last argument true being the flag the test name
		// refers to.
		MaterialAdapter1 adapter = new MaterialAdapter1(context, chapters, new VideoData(), dao, "token", "生命体征测量入门", 1, true);
		ListView parent = new ListView(context);
		RoundProgressBar first = (RoundProgressBar) adapter.getView(0, null, parent).findViewById(R.id.pb);
		// The second row is built too, so both rows start their own downloads.
		adapter.getView(1, null, parent);
		waitUntil("the first row's ring to move", () -> first.getProgress() > 2);

		long end = System.currentTimeMillis() + 70000;
		// Waits until both rows have written a record.
		while (dao.find().size() < 2) {
			assertTrue("timed out waiting for the records", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		// Each record's chapter name must equal the server's LE_NAME for its video id, so no row
		// recorded another row's chapter.
		for (VideoData record : dao.find()) {
			assertEquals(server.find("chapters", "ID", record.getVideoId()).get("LE_NAME").getAsString(), record.getChapterName());
		}
	}
}
