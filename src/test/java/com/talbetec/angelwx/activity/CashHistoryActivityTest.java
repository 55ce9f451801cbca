/*
 * Logs in as the teacher, adds 28 withdrawals for user 2 to the server, and pulls up twice through
 * CashHistoryActivity's list to reach its end.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

public class CashHistoryActivityTest extends AppTestBase {

	@Test
	public void pullingUpPagesThroughTheHistoryToItsLastRow() {
		loginAs("teacher");
		// The teacher's 2 withdrawals and 28 more: two full pages of 15.
		JsonArray withdrawals = server.list("withdrawals");
		for (int i = 1; i <= 28; i++) {
			// Each row gets its own day of the month, 01 to 28, from the loop counter.
			withdrawals.add(Reply.obj("userid", "2", "createtime", String.format("2026-09-%02d 10:00:00", i), "applymoney", "10",
					"status", "1"));
		}
		CashHistoryActivity a = Robolectric.buildActivity(CashHistoryActivity.class).setup().get();
		PullToRefreshListView view = a.findViewById(R.id.crashhistoryListView);
		ListView list = view.getRefreshableView();
		// The first reply fills one page: 15 of the 30 rows.
		waitUntil("the first page", () -> list.getAdapter().getCount() == 15);

		pullUp(view);
		waitUntil("the second page", () -> list.getAdapter().getCount() == 30);

		// The third page is empty. The activity shows its end-of-data toast and keeps the list
		// visible with its 30 rows.
		pullUp(view);
		waitUntil("the end of the history", () -> "已无更新的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(30, list.getAdapter().getCount());
	}
}
