/*
 * Checks that a DownloadNotification posts notification id 1 with a ticker and a custom view
 * showing the app name, percentage text and progress bar value. It also checks that
 * downloadCompleteNotify removes the notification.
 */
package com.letv.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.ads.plugin.R;
import com.talbetec.angelwx.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class DownloadNotificationTest extends AppTestBase {

	@Test
	public void showsTheDownloadProgressAndGoesWhenComplete() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		DownloadNotification download = new DownloadNotification(app, "课程助手", 7);
		download.initNotification();
		download.refreshNotification(40);

		// The notification is looked up under id 1, regardless of the 7 passed to the constructor.
		Notification shown = manager.getNotification(1);
		assertEquals("正在下载", shown.tickerText.toString());
		// The RemoteViews are inflated into a real view so their text and progress can be read.
		View view = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals("推荐下载：课程助手", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
		// refreshNotification(40) sets both the text, as 40%, and the bar's progress.
		assertEquals("40%", ((TextView) view.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(40, ((ProgressBar) view.findViewById(R.id.progress_value)).getProgress());

		download.downloadCompleteNotify();
		// After completion the manager holds no notifications.
		assertEquals(0, manager.size());
	}
}
