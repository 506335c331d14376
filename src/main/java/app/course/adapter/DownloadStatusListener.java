package app.course.adapter;

import android.util.Log;

import app.core.DownloadController.DownloadEventListener;
import app.course.model.VideoItem;

import f.k.a.b.j1.o_2;
import f.q.a.a.a;

/** Listener for download status changes of a video. */
public class DownloadStatusListener implements DownloadEventListener {
    public final VideosForYouAdapter adapter;
    public final VideoItem course;
    public final String courseKey;
    public final String lectureId;

    /**
     * courseId is the key for the offline entry. Its thumbnail key replaces "HD" with "THUMB",
     * e.g. "C_HD" becomes "C_THUMB".
     */
    public DownloadStatusListener(VideosForYouAdapter adapter, final VideoItem courseData, final String courseId, String lectureId) {
        this.adapter = adapter;
        course = courseData;
        courseKey = courseId;
        this.lectureId = lectureId;
    }

    @Override
    public void onDownloadStatusChanged(o_2 download) {
        // Only these numeric states act. Any other value is only logged.
        switch (download.b) {
            case 3: // completed
                Log.e("Downloading status", "Download Completed" + download.e_4);
                // The video id is stored with hyphens removed, e.g. "ab-12-cd" becomes "ab12cd".
                adapter.offlineStore.insertOfflineVideo(course.id.replace("-", ""), courseKey, null, course.title, lectureId, course.videoUrl, course.thumbnailUrl, " ", null, courseKey.replace("HD", "THUMB"));
                adapter.watchHistory.markDownloaded(download.e_4);
                a.a(adapter.context, "Download Complete", 1, 1, false).show();
                break;
            case 4: // failed
                // A failure is only logged. Nothing is written to the offline store and no toast
                // is shown.
                String dwStatus = "Download Failed" + download.e_4 + download.g;
                Log.e("Downloading status", dwStatus);
                break;
            case 0: // queued
                Log.e("Downloading status", "Download Queued");
                a.a(adapter.context, "Download Started", 1, 1, false).show();
                break;
            case 5: // removing
                Log.e("Downloading status", "Download Removing");
                a.a(adapter.context, "Download Removing", 1, 1, false).show();
                break;
            default:
                Log.e("Downloading status", "Downloading");
                break;
        }
    }

    @Override
    public void onDownloadRemoved() {
        adapter.offlineStore.deleteOfflineVideo(course.id);
        a.a(adapter.context, "Download Removed", 1, 1, false).show();
    }
}
