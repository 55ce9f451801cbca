/*
 * Shows download progress for a recommended APK as a status-bar notification with a custom layout.
 * The constructor only captures the context and name. initNotification posts the entry at 0%,
 * refreshNotification rewrites the same RemoteViews and reposts it, and downloadCompleteNotify or
 * clearNotification removes it. refreshNotification reads contentView, which only initNotification
 * sets, so initNotification must run first.
 */
package com.letv.ads.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.letv.ads.plugin.R;

public class DownloadNotification {

    private Context mContext;
    private String mApkNameCn;
    private Notification mNotification;
    /**
     * Static, so it is shared by all instances and fetched only by the first constructor call.
     */
    private static NotificationManager sNotificationManager;
    /**
     * Stays 1 in every instance, since the constructor ignores its id argument, so all instances
     * post to and cancel the same entry.
     */
    private int mNotificationId = 1;

    public DownloadNotification(Context context, String apkNameCn, int id) {
        if (sNotificationManager == null) {
            sNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mContext = context;
        mApkNameCn = apkNameCn;
        mNotificationId = 1;
        mNotification = new Notification();
    }

    public void initNotification() {

        if ((mNotification == null)
                || (sNotificationManager == null)) {
            return;
        }

        mNotification = new Notification();

        mNotification.icon = R.drawable.notification_icon;

        mNotification.tickerText = mContext.getString(R.string.update_asynctask_downloading);

        // Tapping the notification dismisses it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        int progress = 0;

        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_updata_layout);
        rv.setTextViewText(R.id.app_name,
                mContext.getString(R.string.recommend_download_apk) + mApkNameCn);
        rv.setTextViewText(R.id.progress_text, progress + "%");
        // Maximum 100 with a determinate bar, so progress is read as a percentage, for example 45
        // fills 45% and shows "45%".
        rv.setProgressBar(R.id.progress_value, 100, progress,false);

        mNotification.contentView = rv;

        sNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Reposting under the same id replaces the shown entry rather than adding one, and progress is
     * expected in 0 to 100.
     */
    public void refreshNotification(int progress) {
        if ((mNotification == null)
                || (sNotificationManager == null)) {
            return;
        }

        mNotification.contentView.setProgressBar(R.id.progress_value, 100, progress,false);
        mNotification.contentView.setTextViewText(R.id.progress_text,
                progress + "%");
        sNotificationManager.notify(mNotificationId, mNotification);
    }

    public void downloadCompleteNotify() {
        clearNotification();
    }

    public void clearNotification() {
        if ((mNotification == null) || (sNotificationManager == null)) {
            return;
        }
        sNotificationManager.cancel(mNotificationId);
    }
}
