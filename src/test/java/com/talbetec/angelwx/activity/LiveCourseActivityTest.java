/*
 * Checks the live-class form that a teacher reaches from the main screen's entry grid. The test
 * picks spinner values, types every field, and presses join. It expects exactly one new GenseeLive
 * start flagged as publisher, carrying the typed number and join password, and a toast naming the
 * number. A second activity built from the same intent must show the chosen values again, so the
 * form keeps its inputs between launches.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gensee.fastsdk.GenseeLive;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LiveCourseActivityTest extends AppTestBase {

	@Test
	public void theFormStartsTheClassAsPublisherWithItsValuesAndKeepsThem() {
		loginAs("teacher");
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		GridView entries = (GridView) main.findViewById(R.id.main_entries);
		// The entry position is looked up by label in ENTRY_NAMES, so the test still finds the
		// right cell if the entries are reordered.
		int live = Arrays.asList(FragmentMainActivity.ENTRY_NAMES).indexOf("直播课");
		entries.performItemClick(null, live, live);
		Intent intent = shadowOf(main).getNextStartedActivity();
		LiveCourseActivity a = Robolectric.buildActivity(LiveCourseActivity.class, intent).setup().get();

		((Spinner) a.findViewById(R.id.live_mode)).setSelection(1);
		((Spinner) a.findViewById(R.id.live_service_type)).setSelection(1);
		// Selection index 1 of each spinner is expected to show these labels. The restored form is
		// compared against them further down.
		assertEquals("直播模式", ((Spinner) a.findViewById(R.id.live_mode)).getSelectedItem());
		assertEquals("培训直播", ((Spinner) a.findViewById(R.id.live_service_type)).getSelectedItem());
		type(a, R.id.live_domain, "training.example");
		type(a, R.id.live_number, "12345678");
		type(a, R.id.live_account, "teacher@school.example");
		type(a, R.id.live_pwd, "654321");
		type(a, R.id.live_join_pwd, "7788");
		type(a, R.id.live_nickname, "王老师");
		// Starts are counted before the click because GenseeLive keeps earlier starts. The new
		// start is then found at index started, whatever came before.
		int started = GenseeLive.getStarted().size();
		a.findViewById(R.id.live_join).performClick();
		assertEquals(started + 1, GenseeLive.getStarted().size());
		GenseeLive.Start start = GenseeLive.getStarted().get(started);
		assertTrue("starts as publisher", start.publish);
		assertEquals("12345678", start.param.getNumber());
		assertEquals("7788", start.param.getJoinPwd());
		assertEquals("直播已开始（主讲）：12345678", ShadowToast.getTextOfLatestToast());

		// A fresh activity from the same intent shows whether the values came back from storage
		// rather than from the earlier instance's views.
		LiveCourseActivity again = Robolectric.buildActivity(LiveCourseActivity.class, intent).setup().get();
		assertEquals("直播模式", ((Spinner) again.findViewById(R.id.live_mode)).getSelectedItem());
		assertEquals("培训直播", ((Spinner) again.findViewById(R.id.live_service_type)).getSelectedItem());
		assertEquals("training.example", ((TextView) again.findViewById(R.id.live_domain)).getText().toString());
		assertEquals("12345678", ((TextView) again.findViewById(R.id.live_number)).getText().toString());
		assertEquals("王老师", ((TextView) again.findViewById(R.id.live_nickname)).getText().toString());
	}
}
