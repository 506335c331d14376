package com.jaldevik.shrikrupascienceacademy.Downloads.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jaldevik.shrikrupascienceacademy.R;

import f.k.a.b.j1.o_2;
import f.k.a.b.j1.t;
import f.k.a.b.j1.u;
import f.k.a.b.j1.x;
import f.k.a.b.k1.d_2;
import f.k.a.b.o1.h_2;
import f.k.a.b.o1.n_2;
import f.k.a.b.q1.h0;

public class MyDownloadService extends x {
    private static final String CHANNEL_ID = "download_channel";
    private static final int JOB_ID = 1;

    public MyDownloadService() {
        super(
            JOB_ID,
            1000L,
            CHANNEL_ID,
            R.string.exo_download_notification_channel_name,
            0);
}

    public static final class DownloadListener implements t.d_2
 {
        public final Context context;
        public final h_2 notificationHelper;

        public int notificationId;

        public DownloadListener(
                Context context, h_2 notificationHelper, int firstNotificationId) {
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            notificationId = firstNotificationId;
        }

        @Override
        public void a(t downloadManager, o_2 download) {
            Notification notification;
            // 3: completed, 4: failed
            if (download.b == 3) {
                notification =
                        notificationHelper.a(
                                R.drawable.ic_download_done,
                                null,
                                h0.w(download.a.q),
                                n_2.exo_download_completed);
            } else if (download.b == 4) {
                notification =
                        notificationHelper.a(
                                R.drawable.ic_download_done,
                                null,
                                h0.w(download.a.q),
                                n_2.exo_download_failed);
            } else {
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

        @Override
        public void b(t manager, boolean waitingForRequirements) {
            u.b(this, manager, waitingForRequirements);
        }

        @Override
        public void c(t manager, boolean initialized) {
            u.f(this, manager, initialized);
        }

        @Override
        public void d(
                t downloadManager, d_2 requirements, int notMetRequirements) {
            u.e(this, downloadManager, requirements, notMetRequirements);
        }

        @Override
        public void e(t manager, o_2 download) {
            u.a(this, manager, download);
        }

        @Override
        public void f(t manager) {
            u.c(this, manager);
        }

        @Override
        public void g(t manager) {
            u.d(this, manager);
        }
    }
}
