/*
 * Drives the upload flow. Channel's upload button opens a chooser of movie files, a chosen clip
 * opens UploadVideoActivity, and posting queues work for FileUploadService, which the test runs
 * itself and whose result lands in BackendServer's videos table. WorkCapture records the queued
 * intents, noWork resets that list and the LocalBroadcastManager before each test, and
 * runUploadService hands one recorded intent to a freshly created service. movie registers files
 * with chosen durations with ShadowMediaPlayer so the five-minute limit and unplayable files can
 * be tested. The last test edits an existing video and checks its flags stay.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Helper.FileUploadService;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

/** Job 31: an author uploads a short channel video through FileUploadService and edits a video's details. */
@Config(shadows = UploadVideoActivityTest.WorkCapture.class)
public class UploadVideoActivityTest extends AppTestBase {

    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler, which Robolectric drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkCapture extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it is shared across tests and cleared in noWork. Intents are kept in enqueue
         * order.
         */
        static final List<Intent> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before delegating, so the shadow's own handling of the job
            // stays unchanged.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** No queued work, and the per-process LocalBroadcastManager goes with the app (the screens of earlier tests stay registered on it). */
    @Before
    public void noWork() {
        WorkCapture.work.clear();
        // With the field null, the next getInstance builds a new manager, so the upload reply
        // reaches only this test's screen. The single-log count below relies on this.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /** The job scheduler starts FileUploadService with the queued work. */
    static void runUploadService() throws Exception {
        // Exactly one queued item is expected. A second upload or none fails here.
        assertEquals(1, WorkCapture.work.size());
        // The service is created but never started. onHandleWork is protected, so it is called
        // through reflection.
        FileUploadService service = Robolectric.buildService(FileUploadService.class).create().get();
        Method work = FileUploadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // remove(0) takes the item off the list, so a later run sees it empty.
        work.invoke(service, WorkCapture.work.remove(0));
    }

    /**
     * Writes a file with fixed content. The duration the player reports comes only from the media
     * info registered for its path, in milliseconds.
     */
    static File movie(String name, int millis) throws Exception {
        // The chooser lists files from here by name, so pickClip can find these clips.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // MediaInfo takes the duration and a preparation delay, here zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /**
     * Waits for the pager adapter, then returns tab 1, the videos page.
     */
    static View videosPage(Channel channel) {
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        return channelTab(pager, 1);
    }

    /** Taps the Videos tab's upload button and picks this file in the chooser. */
    static void pickClip(Channel channel, String name) {
        videosPage(channel).findViewById(R.id.fab_upload_videos_to_section2).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The chooser's ListView is found by walking the dialog's view tree.
        ListView list = findList(chooser.getWindow().getDecorView());
        int at = -1;
        // If no item equals the name, at stays -1. If several match, the last one is taken.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (name.equals(list.getAdapter().getItem(i))) at = i;
        // Passing a null view still fires the list's item-click listener for that position.
        list.performItemClick(null, at, at);
    }

    @Test
    public void authorPicksAClipAndUploadsIt() throws Exception {
        signIn("9000000002", "author123");
        // 61000 ms is just over a minute, under the limit.
        File clip = movie("lens.mp4", 61000);
        // 300000 ms is exactly five minutes, which the limit already refuses.
        movie("lecture.mp4", 300000);
        Channel channel = open(Channel.class, new Intent());
        // a clip of five minutes or more is refused
        pickClip(channel, "lecture.mp4");
        assertEquals("Please select video of length less than 5 min", lastToast());
        // A refused clip starts no upload screen.
        assertNull(shadowOf(channel).getNextStartedActivity());
        // and so is a file the player cannot open
        File broken = new File(clip.getParentFile(), "broken.mp4");
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        // Preparing this path makes the player throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new java.io.IOException("unreadable"));
        pickClip(channel, "broken.mp4");
        assertEquals("This video can't be played, please select another", lastToast());
        assertNull(shadowOf(channel).getNextStartedActivity());

        pickClip(channel, "lens.mp4");
        Intent next = shadowOf(channel).getNextStartedActivity();
        // The chosen clip's absolute path goes to the upload screen as file_path.
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("file_path"));

        UploadVideoActivity upload = open(UploadVideoActivity.class, next);
        // The length the screen reads equals the 61000 ms registered for the file.
        assertEquals(61000, upload.videoLength);
        upload.titleInput.setText("Lens basics");
        upload.tagsInput.setText("optics,lens");
        upload.descriptionInput.setText("How a lens bends light");
        upload.postButton.performClick();
        // The post button stops taking taps as soon as it is pressed, before the service runs.
        assertFalse(upload.postButton.isClickable());

        runUploadService();
        waitFor(upload::isFinishing);
        // the screen takes the reply once
        assertEquals(1, ShadowLog.getLogsForTag("resultBraodcast").stream().filter(log -> log.msg.contains("uploaded successful")).count());
        // The server row is found by the title typed above.
        Map<String, String> video = BackendServer.row("videos", "title", "Lens basics");
        assertNotNull(video);
        // The owner is the signed-in author, whose id is 2.
        assertEquals("2", video.get("owner_id"));
        assertEquals("optics,lens", video.get("tags"));
        assertEquals("How a lens bends light", video.get("description"));
        assertEquals("61000", video.get("video_length"));
        // The test never set downloading, so the upload carries downloadable as "true".
        assertEquals("true", video.get("is_downloadable"));
        assertFalse(video.get("file").isEmpty());
    }

    /**
     * Depth-first search over the view tree that returns the first ListView, or null if there is
     * none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void aMissingTitleQueuesNoUpload() throws Exception {
        signIn("9000000002", "author123");
        File clip = movie("prism.mp4", 30000);
        // Opened directly with a 30-second clip and no title.
        UploadVideoActivity upload = open(UploadVideoActivity.class, new Intent().putExtra("file_path", clip.getAbsolutePath()));
        upload.tagsInput.setText("optics");
        upload.postButton.performClick();
        assertEquals("Please fill all fields", lastToast());
        // Refused input queues no work for the upload service.
        assertTrue(WorkCapture.work.isEmpty());

        // a clip of five minutes or more, opened all the same, is not sent
        UploadVideoActivity longClip = open(UploadVideoActivity.class, new Intent().putExtra("file_path", movie("talk.mp4", 300000).getAbsolutePath()));
        longClip.titleInput.setText("Talk");
        longClip.tagsInput.setText("optics");
        longClip.postButton.performClick();
        // This message differs from the missing-field one, so the length check, not the fields,
        // refused it.
        assertEquals("Please select video", lastToast());
        assertTrue(WorkCapture.work.isEmpty());
    }

    @Test
    public void authorEditsAVideosDetails() throws Exception {
        signIn("9000000002", "author123");
        String videoId = createServerVideo("Clip to edit");
        Channel channel = open(Channel.class, new Intent());
        RecyclerView list = videosPage(channel).findViewById(R.id.recycerview_videos_channel);
        int at = -1;
        List<app.videos.model.VideoItem> videos = ((app.channel.adapter.ChannelVideosAdapter) list.getAdapter()).videos;
        for (int i = 0; i < videos.size(); i++) if (videos.get(i).videoId.equals(videoId)) at = i;
        // Scrolling binds the row. findViewHolderForAdapterPosition returns null for a row that is
        // not bound.
        list.scrollToPosition(at);
        waitFor(() -> true);
        View card = list.findViewHolderForAdapterPosition(at).itemView;
        card.findViewById(R.id.card_videos_home).performClick();
        Intent next = shadowOf(channel).getNextStartedActivity();
        // A card tap in the owner's channel opens the upload screen in update mode.
        assertTrue(next.getBooleanExtra("is_update", false));

        UploadVideoActivity edit = open(UploadVideoActivity.class, next);
        // In update mode the post button reads "UPDATE" and the fields hold the stored values.
        assertEquals("UPDATE", edit.postButton.getText().toString());
        assertEquals("Clip to edit", edit.titleInput.getText().toString());
        // a downloadable video shows its "not downloadable" switch off
        assertFalse(((android.widget.Switch) edit.findViewById(R.id.downloadToggleSwitch)).isChecked());
        edit.titleInput.setText("Clip edited");
        edit.postButton.performClick();
        // The edit is sent straight to the server, not through FileUploadService, so no queued
        // work is run here.
        waitFor(() -> "Clip edited".equals(BackendServer.row("videos", "id", videoId).get("title")));
        waitFor(edit::isFinishing);
        // the flags it was uploaded with stay
        assertEquals("false", BackendServer.row("videos", "id", videoId).get("is_sharable"));
        assertEquals("true", BackendServer.row("videos", "id", videoId).get("is_downloadable"));
    }
}
