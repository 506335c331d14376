/*
 * Runs the ExoPlayer download service over the application's shared DownloadManager and
 * notification helper, with no scheduler. getDownloadManager initialises the shared manager,
 * creates the helper on first need and attaches a DownloadListener, whose notifications take ids
 * from JOB_ID + 1 upward. getForegroundNotification reads the same helper for the progress notice,
 * so it depends on getDownloadManager having set it first.
 */
package com.jaldevik.shrikrupascienceacademy.Downloads.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jaldevik.shrikrupascienceacademy.R;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class MyDownloadService extends DownloadService {
    private static final String CHANNEL_ID = "download_channel";
    /**
     * Foreground notification id; the listener starts its ids one higher, at 2, so
     * finished-download notices don't replace the progress notice.
     */
    private static final int JOB_ID = 1;

    public MyDownloadService() {
        // Passes the channel id and its name resource so the base service can create the channel;
        // the final 0 gives no channel description resource.
        super(
            JOB_ID,
            DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
            CHANNEL_ID,
            R.string.exo_download_notification_channel_name,
            0);
}

    // Called once per process; also registers the listener that posts the completed/failed notices.
    @Override
    protected DownloadManager getDownloadManager() {
        InANutshell application = InANutshell.getInstance();
        application.initDownloadManager();
        // The helper is kept on the application so that getForegroundNotification and later calls
        // reuse one instance.
        if (application.downloadNotificationHelper == null) {
            application.downloadNotificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
        }
        // The listener shares the helper created above and numbers its own notices from 2.
        application.downloadManager.addListener(new DownloadListener(this, application.downloadNotificationHelper, JOB_ID + 1));
        return application.downloadManager;
    }

    @Override
    protected Scheduler getScheduler() {
        // Returning null gives the service no scheduler to restart pending downloads while it is
        // not running.
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // Builds the ongoing progress notice from the current download list, with no content
        // intent and no message.
        return InANutshell.getInstance().downloadNotificationHelper.buildProgressNotification(this, R.drawable.ic_download_done, null, null, downloads);
    }

    /**
     * Posts one notification for each download that reaches the completed or failed state, using
     * the request's data bytes, read as UTF-8, as the message text.
     */
    public static final class DownloadListener implements DownloadManager.Listener
 {
        public final Context context;
        public final DownloadNotificationHelper notificationHelper;

        /**
         * Next id to use; it is incremented after each notice so notices stack instead of
         * replacing each other, e.g. 2, then 3.
         */
        public int notificationId;

        public DownloadListener(
                Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            // Keeps the application context so the listener does not hold the service itself.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            notificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            Notification notification;
            // 3: completed, 4: failed
            if (download.state == Download.STATE_COMPLETED) {
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                context,
                                R.drawable.ic_download_done,
                                null,
                                Util.fromUtf8Bytes(download.request.data));
            } else if (download.state == Download.STATE_FAILED) {
                notification =
                        notificationHelper.buildDownloadFailedNotification(
                                context,
                                R.drawable.ic_download_done,
                                null,
                                Util.fromUtf8Bytes(download.request.data));
            } else {
                // Other states, such as queued or downloading, post nothing and don't use up an
                // id.
                return;
            }
            int id = notificationId++;
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null) {
                notificationManager.notify(id, notification);
            } else {
                notificationManager.cancel(id);
            }
        }
    }
}
