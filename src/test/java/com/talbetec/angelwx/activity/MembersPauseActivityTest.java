/*
 * Tests the membership pause form. A helper logs in, picks start and end dates through the picker
 * dialogs that the two fields open, and submits. The tests then check three cases: a valid range
 * stored on the stub server with success, a reversed range refused with a toast and nothing
 * stored, and a failing session-check route that still lets the pause go through.
 */
package com.talbetec.angelwx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbetec.angelwx.AppTestBase;
import com.talbetec.angelwx.R;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

public class MembersPauseActivityTest extends AppTestBase {

	/** Picks the date in the picker that the field opens. */
	private static void pick(MembersPauseActivity a, int field, LocalDate date) {
		a.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so March (getMonthValue 3) is passed as 2.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the positive button's work, so the field holds the date
		// before the next pick or the submit.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MembersPauseActivity apply(LocalDate start, LocalDate end) {
		loginAs("student");
		MembersPauseActivity a = Robolectric.buildActivity(MembersPauseActivity.class).setup().get();
		pick(a, R.id.kssj_editText, start);
		pick(a, R.id.jssj_editText, end);
		a.findViewById(R.id.tjsq).performClick();
		return a;
	}

	@Test
	public void aPauseBetweenTwoComingDatesIsAccepted() {
		// Dates relative to today stay in the future on any run day.
		LocalDate start = LocalDate.now().plusDays(3);
		LocalDate end = LocalDate.now().plusDays(10);
		MembersPauseActivity a = apply(start, end);
		// The field shows unpadded parts, such as 2024-3-5. The server stores ISO form,
		// 2024-03-05, which is why its assertions use LocalDate.toString.
		assertEquals(start.getYear() + "-" + start.getMonthValue() + "-" + start.getDayOfMonth(),
				((TextView) a.findViewById(R.id.kssj_editText)).getText().toString());
		waitUntil("the pause", a::isFinishing);
		assertEquals("会员暂停申请成功", ShadowToast.getTextOfLatestToast());
		JsonObject pause = server.list("vipPauses").get(0).getAsJsonObject();
		assertEquals("1", pause.get("userid").getAsString());
		assertEquals(start.toString(), pause.get("start").getAsString());
		assertEquals(end.toString(), pause.get("end").getAsString());
	}

	@Test
	public void aPauseEndingBeforeItStartsIsRefused() {
		// The end comes seven days before the start.
		MembersPauseActivity a = apply(LocalDate.now().plusDays(10), LocalDate.now().plusDays(3));
		waitUntil("the reply", () -> "结束日期不能早于开始日期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The empty store shows the refusal happened before anything was saved.
		assertEquals(0, server.list("vipPauses").size());
	}

	@Test
	public void anErrorPageForTheSessionCheckLeavesTheScreenWorking() {
		// Only the user-info route fails. The assertions below expect the pause to succeed anyway.
		server.route("/app/user/info",
				req -> Reply.bytes("text/html; charset=utf-8", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8)));
		MembersPauseActivity a = apply(LocalDate.now().plusDays(3), LocalDate.now().plusDays(10));
		waitUntil("the pause", a::isFinishing);
		assertEquals("会员暂停申请成功", ShadowToast.getTextOfLatestToast());
	}
}
