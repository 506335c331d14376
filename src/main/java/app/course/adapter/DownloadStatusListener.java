/*
 * Reacts to download events for one video by updating the offline-video database, download
 * preferences and on-screen toasts. Its database, preferences and context all come from the
 * VideosForYouAdapter it is given. A completed download writes an offline row keyed by the video
 * id with hyphens removed. A removal deletes the row with that same key.
 */
package app.course.adapter;

import android.util.Log;

import app.core.DownloadController.DownloadEventListener;
import app.videos.model.VideoItem;

import com.google.android.exoplayer2.offline.Download;
import com.shashank.sony.fancytoastlib.FancyToast;

/** Listener for download status changes of a video. */
public class DownloadStatusListener implements DownloadEventListener {
    /**
     * The adapter supplies the database, preferences and context. The video and URL supply the
     * values written to the offline row.
     */
    public final VideosForYouAdapter adapter;
    public final VideoItem video;
    public final String videoUrl;
    public final String duration;

    /**
     * url is the key for the offline entry. Its thumbnail key replaces "HD" with "THUMB",
     * e.g. "C_HD" becomes "C_THUMB".
     */
    public DownloadStatusListener(VideosForYouAdapter adapter, final VideoItem videoItem, final String url, String duration) {
        this.adapter = adapter;
        video = videoItem;
        videoUrl = url;
        this.duration = duration;
    }

    @Override
    public void onDownloadAdded(Download download) {
        switch (download.state) {
            case Download.STATE_COMPLETED: // completed
                Log.e("Downloading status", "Download Completed" + download.contentLength);
                // Downloaded bytes are stored as whole kilobytes through integer division, so
                // 2,500,000 bytes is stored as "2441". The row key drops every hyphen from the
                // video id.
                adapter.database.insertOfflineVideo(video.videoId.replace("-", ""), videoUrl, null, video.title, duration, String.valueOf(download.getBytesDownloaded() / 1024), video.thumbnailUrl, " ", null, videoUrl.replace("HD", "THUMB"));
                adapter.preferences.markDownloaded(download.contentLength);
                FancyToast.makeText(adapter.context, "Download Complete", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                break;
            // A failure is only logged, with no toast and no database change.
            case Download.STATE_FAILED: // failed
                String dwStatus = "Download Failed" + download.contentLength + download.failureReason;
                Log.e("Downloading status", dwStatus);
                break;
            case Download.STATE_QUEUED: // queued
                Log.e("Downloading status", "Download Queued");
                FancyToast.makeText(adapter.context, "Download Started", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                break;
            case Download.STATE_REMOVING: // removing
                Log.e("Downloading status", "Download Removing");
                FancyToast.makeText(adapter.context, "Download Removing", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                break;
            // Every other state, such as downloading, stopped or restarting, is only logged.
            default:
                Log.e("Downloading status", "Downloading");
                break;
        }
    }

    @Override
    public void onDownloadRemoved() {
        // The id has its hyphens stripped exactly as in the insert, so the delete hits the same
        // row.
        adapter.database.deleteOfflineVideo(video.videoId.replace("-", ""));
        FancyToast.makeText(adapter.context, "Download Removed", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
    }
}
