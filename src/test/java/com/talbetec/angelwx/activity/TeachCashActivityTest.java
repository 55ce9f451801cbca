/*
 * Tests withdrawals from a teacher's balance. The first test goes from the settings screen to the
 * withdrawal screen on an allowed day, then checks the lowered balance and the new history row.
 * The others check a request over the balance and one made after the 20th. today() moves the
 * default time zone so that Calendar sees a chosen day of the month. restoreTimeZone puts back the
 * zone saved in the field after every test, so later tests see the zone the run started with.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TeachCashActivityTest extends AppTestBase {
	/**
	 * Read when the test instance is built, before any call to today(), so it holds the zone in
	 * force before the test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Makes today that day of the month on the device: the screen reads the day through Calendar,
	 * that is the clock in the default time zone, so the zone is set to one whose offset puts the
	 * nearest date with that day at noon.
	 */
	private static void today(int dayOfMonth) {
		long now = System.currentTimeMillis();
		LocalDate utcToday = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).toLocalDate();
		LocalDate day = utcToday.withDayOfMonth(dayOfMonth);
		// Picks the date with that day of the month nearest to today in UTC. For example, on 3
		// March with day 28, 28 March is more than 15 days ahead, so 28 February is used instead.
		if (day.isBefore(utcToday.minusDays(15))) {
			day = utcToday.plusMonths(1).withDayOfMonth(dayOfMonth);
		} else if (day.isAfter(utcToday.plusDays(15))) {
			day = utcToday.minusMonths(1).withDayOfMonth(dayOfMonth);
		}
		// Noon of that date minus the present instant, so the present reads as noon of that date
		// in the new zone. For example, at 3 March 08:00 UTC in a year with a 28-day February, the
		// target 28 February gives minus 2 days 20 hours. About 16 days at most is roughly 1.4
		// billion ms, which fits the int cast below.
		long offset = day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli() - now;
		// (java.time cannot read such a zone, so it keeps the name of one it can: its clock stays UTC.)
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "UTC"));
	}

	/** Opens the screen (with the intent that starts it, or none) and asks to withdraw the amount. */
	private TeachCashActivity withdraw(Intent start, String amount) {
		// The first test passes the intent the settings screen started; the other tests pass null
		// and open the screen directly.
		TeachCashActivity a = Robolectric.buildActivity(TeachCashActivity.class, start).setup().get();
		((EditText) a.findViewById(R.id.money_editText)).setText(amount);
		((EditText) a.findViewById(R.id.zh_editText)).setText("teacher@alipay.example");
		((EditText) a.findViewById(R.id.xm_editText)).setText("王老师");
		a.findViewById(R.id.tx).performClick();
		return a;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void aWithdrawalOnAnAllowedDayLowersTheBalanceAndShowsInTheHistory() {
		loginAs("teacher");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The screen must first show the server's 1500.0 for this user, so the later 1400.0 proves
		// the still-open screen refreshed after the withdrawal.
		waitUntil("the balance", () -> text(settings.findViewById(R.id.yuer_value)).equals("1500.0"));
		settings.findViewById(R.id.cash_layout).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(TeachCashActivity.class.getName(), next.getComponent().getClassName());

		// The zone changes after the settings screen has loaded and before the withdrawal screen
		// reads the day.
		today(20);
		TeachCashActivity a = withdraw(next, "100");
		waitUntil("the withdrawal", a::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		waitUntil("the new balance", () -> text(settings.findViewById(R.id.yuer_value)).equals("1400.0"));

		CashHistoryActivity history = Robolectric.buildActivity(CashHistoryActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) history.findViewById(R.id.crashhistoryListView)).getRefreshableView();
		// Three rows: the new request and the two withdrawals the server already holds, the count
		// the last test checks.
		waitUntil("the history", () -> rows.getAdapter().getCount() == 3);
		// A fresh row from the adapter does not depend on the list having laid out its children.
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("100金币", text(newest.findViewById(R.id.paln_dayinfo)));
		assertEquals("审核中", text(newest.findViewById(R.id.plan_statues)));
	}

	@Test
	public void aWithdrawalPastTheBalanceShowsTheServersMessage() {
		loginAs("teacher");
		today(10);
		TeachCashActivity a = withdraw(null, "1500.01");
		// 1500.01 is just over the balance of 1500.0. The server's message is shown as a toast,
		// the screen stays open, and the stored money is unchanged.
		waitUntil("the reply", () -> "余额不足，可提现1500".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(1500.0, server.find("users", "username", "teacher").get("money").getAsDouble(), 0);
	}

	@Test
	public void noWithdrawalAfterTheTwentiethDayOfTheMonth() {
		loginAs("teacher");
		today(21);
		TeachCashActivity a = withdraw(null, "100");
		// Day 21 is refused with the toast already shown right after the click, and no withdrawal
		// is stored.
		assertEquals("请按提现日期进行提现", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(2, server.list("withdrawals").size());
	}
}
