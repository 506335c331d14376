/*
 * Turns download events for one course video into logs, toasts and a refresh of a
 * CourseContentAdapter. When a download completes or is removed, the adapter's sections are
 * rebuilt through CourseSectionMapper.buildSections for the video's course, unless the adapter has
 * fetchOnline set. The list is redrawn in either case. Only completion also records the download's
 * contentLength through the adapter's sessionStore. The view supplies the context for most toasts.
 */
package app.channel.material;

import android.util.Log;
import android.view.View;

import app.course.model.CourseSectionMapper;
import app.course.model.CourseVideoModel;
import app.core.DownloadController;

import com.google.android.exoplayer2.offline.Download;
import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Translates download callbacks into toasts and an adapter refresh. Holds
 * the originating CourseContentAdapter and CourseVideoModel so the callback
 * can rebuild the section list.
 */
public class DownloadListener implements DownloadController.DownloadEventListener {

    public final CourseContentAdapter adapter;
    public final View view;
    public final CourseVideoModel item;

    public DownloadListener(CourseContentAdapter adapter, View view, CourseVideoModel item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onDownloadAdded(Download download) {
        // Arrow cases do not fall through, so each state runs only its own block. Failed, queued
        // and removing only log or toast, and any other state just logs Downloading.
        switch (download.state) {
            // completed
            case Download.STATE_COMPLETED -> {
                adapter.sessionStore.markDownloaded(download.contentLength);
                FancyToast.makeText(view.getContext(), "Download Complete", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                Log.e("Downloading status", "Download Completed");
                // When fetchOnline is set, the current sections are kept and only redrawn.
                // Otherwise they are rebuilt for item.courseId first.
                if (!adapter.fetchOnline) {
                    adapter.sections = CourseSectionMapper.buildSections(item.courseId, adapter.context, null, false);
                }
                adapter.notifyDataSetChanged();
            }
            // failed
            case Download.STATE_FAILED ->
                    Log.e("Downloading status", "Download Failed" + download.failureReason);
            // queued
            case Download.STATE_QUEUED -> {
                Log.e("Downloading status", "Download Queued");
                FancyToast.makeText(adapter.context, "Download Started", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            }
            // removing
            case Download.STATE_REMOVING -> {
                Log.e("Downloading status", "Download Removing");
                FancyToast.makeText(view.getContext(), "Download Removing", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            }
            default -> Log.e("Downloading status", "Downloading");
        }
    }

    @Override
    public void onDownloadRemoved() {
        FancyToast.makeText(view.getContext(), "Download Removed", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        // The same rule as on completion applies: sections are rebuilt only when the adapter is
        // not fetching online, then the list is redrawn.
        if (!adapter.fetchOnline) {
            adapter.sections = CourseSectionMapper.buildSections(item.courseId, adapter.context, null, false);
        }
        adapter.notifyDataSetChanged();
    }
}
