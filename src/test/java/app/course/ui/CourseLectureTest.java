/*
 * Plays course lectures from a course's Content tab and checks the stream URLs, the history rows
 * and downloads. contentTab signs the subscriber in, waits for the course to sync, writes the
 * device-check row and the course's download flag into the local database, then opens the course
 * on page 1. Rows are built and clicked through the section adapter, and the player fragment is
 * looked up in the framework fragment manager. Other tests cover a viewer limited to the free
 * lecture, a device whose check refuses paid lectures, the home page's recent-class card resuming
 * a lecture after a restart, and downloads allowed or forbidden by the course.
 */
package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Downloads.Service.MyDownloadService;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.channel.ui.VideoPlayerFragment;
import app.core.AppDatabase;
import app.core.PreferencesManager;

/** Job 12: a course lecture from the Content tab, with the device check, the playlist and the history. */
public class CourseLectureTest extends AppTestBase {
    /**
     * Token carried by every lecture URL the player is expected to use.
     */
    static final String TOKEN = "5f0c3a1e9b7d4c2a8e6f1b3d5a7c9e0f2b4d6a81";

    /**
     * Expected stream URL for a lecture id, always at HD; lecture("1_phy101") ends in
     * video_id=1_phy101&quality=HD.
     */
    static String lecture(String id) {
        return "https://nutshell.live/channel/course_stream/?token=" + TOKEN + "&video_id=" + id + "&quality=HD";
    }

    /** The subscriber's course synced at start, then opened on its Content tab. */
    static CourseSectionsFragment contentTab(String rooted, String emulator, String basicIntegrity, String downloads) {
        // The arguments reach insertIntegrity in a different order: basicIntegrity first, then
        // "true", rooted, emulator. With ("true","true","false","true") the tab builds a
        // three-lecture playlist; with ("false","false","true","true") it builds none.
        MainActivity main = open(MainActivity.class, signIn("9000000001", "student123"));
        AppDatabase db = new AppDatabase(main);
        // Waits until the sign-in sync has stored course 1 and one video in the given section, so
        // the rows changed below exist.
        waitFor(() -> !db.getCourseById("1").isEmpty() && db.getVideosBySection("1", "phy2lawsofmotion02").size() == 1);
        // What the login's device attestation leaves (SafetyNet is outside the app).
        db.insertIntegrity(basicIntegrity, "true", rooted, emulator);
        // The course's download permission as its author last set it.
        db.getWritableDatabase().execSQL("UPDATE course SET course_is_download = ? WHERE course_id = '1'", new Object[] {downloads});
        // Opens the course as a subscriber, not as a viewer.
        Intent intent = new Intent(main, CourseDetailActivity.class);
        intent.putExtra("course_id", "1");
        intent.putExtra("is_subscriber", true);
        intent.putExtra("is_viewer", false);
        CourseDetailActivity detail = open(CourseDetailActivity.class, intent);
        waitFor(() -> detail.viewPager.getAdapter() != null);
        // Page 1 of the pager is the Content tab.
        detail.viewPager.setCurrentItem(1);
        waitFor(() -> true);
        // Returns the first Content fragment found; when there is none, an AssertionError ends the
        // test.
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof CourseSectionsFragment) return (CourseSectionsFragment) f;
        throw new AssertionError("no Content tab");
    }

    /**
     * Builds the row through the adapter with no view to reuse and clicks its content area, then
     * runs pending transactions on the framework fragment manager so the player fragment is
     * attached before player() looks for it.
     */
    static void tapLecture(CourseSectionsFragment content, int section, int row) {
        content.adapter.getChildView(section, row, false, null, content.listView).findViewById(R.id.content_detail_ll).performClick();
        content.requireActivity().getFragmentManager().executePendingTransactions();
    }

    /**
     * The player fragment in the video_player container, or null when none was added.
     */
    static VideoPlayerFragment player(CourseSectionsFragment content) {
        return (VideoPlayerFragment) content.requireActivity().getFragmentManager().findFragmentById(R.id.video_player);
    }

    /** On a device the course allows, a lecture streams from course_stream; next and previous walk the section playlist and each step saves the position. */
    @Test
    public void subscriberPlaysLecturesInOrder() {
        CourseSectionsFragment content = contentTab("true", "true", "false", "true");
        assertEquals(3, content.adapter.playlist.length);
        tapLecture(content, 0, 0);
        VideoPlayerFragment player = player(content);
        assertEquals(lecture("1_phy101"), player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // Course lectures are recorded in history with the type course_video.
        assertEquals("course_video", player.historyType);
        playUntilReady(player.exoPlayer);
        assertNull(player.exoPlayer.getPlayerError());

        // Next goes from 1_phy101 to 1_phy102 and then to 1_phy201, and previous returns to
        // 1_phy102.
        player.nextButton.performClick();
        assertEquals(lecture("1_phy102"), player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        player.nextButton.performClick();
        assertEquals(lecture("1_phy201"), player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("1_phy201", player.videoId);
        player.prevButton.performClick();
        assertEquals(lecture("1_phy102"), player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // 1_phy102 was played twice yet has only one history row, so playing it again does not add
        // a row.
        assertEquals(1, rows(content, "1_phy101"));
        assertEquals(1, rows(content, "1_phy201"));
        assertEquals(1, rows(content, "1_phy102"));
    }

    /** A viewer plays the free lecture only; a row that showed it and now shows a paid one plays nothing. */
    @Test
    public void viewerPlaysOnlyTheFreeLecture() {
        MainActivity main = open(MainActivity.class, signIn("9000000001", "student123"));
        CourseDetailActivity detail = open(CourseDetailActivity.class, new Intent(main, CourseDetailActivity.class).putExtra("course_id", "2")
                .putExtra("is_subscriber", false).putExtra("is_viewer", true));
        waitFor(() -> detail.viewPager.getAdapter() != null);
        detail.viewPager.setCurrentItem(1);
        waitFor(() -> true);
        CourseSectionsFragment content = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f instanceof CourseSectionsFragment) content = (CourseSectionsFragment) f;
        // The row built for the free lecture at position 0 is reused as the view for position 1,
        // the paid one, and clicking it adds no player.
        View row = content.adapter.getChildView(0, 0, false, null, content.listView);
        content.adapter.getChildView(0, 1, false, row, content.listView).findViewById(R.id.content_detail_ll).performClick();
        content.requireActivity().getFragmentManager().executePendingTransactions();
        assertNull(player(content));
        tapLecture(content, 0, 0);
        assertEquals(lecture("2_chem101"), player(content).videoUri);
    }

    /** On a device the course's rules refuse, only the free lecture plays; a paid one is stopped with a message. */
    @Test
    public void refusedDevicePlaysOnlyFreeLectures() {
        CourseSectionsFragment content = contentTab("false", "false", "true", "true");
        // No playlist is built on this device.
        assertNull(content.adapter.playlist);
        tapLecture(content, 0, 1);
        assertNull(player(content));
        assertTrue(lastToast().startsWith("Auther has disabled access"));
        tapLecture(content, 0, 0);
        assertEquals(lecture("1_phy101"), player(content).videoUri);
    }

    /** A lecture watched before is sent with the history at the app's next start; the home page's recent-class card then opens it in the lecture player, from where it was left. */
    @Test
    public void recentClassCardOpensTheLecture() {
        Intent mainIntent = signIn("9000000001", "student123");
        // A history row with is_sync false, position 4000 ms and type course_video: a lecture the
        // server has not received yet.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("video_id", "1_phy102");
        row.put("position", "4000");
        row.put("is_sync", "false");
        row.put("history_type", "course_video");
        new AppDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("history", null, row);
        // The process ends and the app starts again.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        // Running onCreate again repeats the start-up work, which sends the unsynced history; the
        // wait checks that the server now holds it.
        RuntimeEnvironment.getApplication().onCreate();
        waitFor(() -> backend.BackendServer.state("history").contains("1_phy102"));
        MainActivity main = openMain(mainIntent);
        androidx.recyclerview.widget.RecyclerView cards = main.findViewById(R.id.recent_classes_recyclerview);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        cards.layout(0, 0, 1080, cards.getMeasuredHeight());
        // The device has been on for a while (the card ignores taps within a second of the last one).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
        View card = null;
        // The card is chosen by the texts it shows; the loop keeps the last match, and card stays
        // null when nothing matches.
        for (int i = 0; i < cards.getChildCount(); i++) {
            java.util.List<String> shown = new java.util.ArrayList<>();
            texts(cards.getChildAt(i), shown);
            if (shown.contains("Watch lecture") && shown.contains("Velocity and acceleration")) card = cards.getChildAt(i);
        }
        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The card's intent marks the video as a course video, and the lecture player then hides
        // the comment section.
        assertTrue(next.getBooleanExtra("is_course_video", false));
        VideoPlayer lecturePlayer = open(VideoPlayer.class, next);
        VideoPlayerFragment player = (VideoPlayerFragment) lecturePlayer.getFragmentManager().findFragmentById(R.id.video_player);
        assertEquals("https://platform.example/channel/course_stream/?token=" + TOKEN + "&video_id=1_phy102&quality=HD", player.videoUri);
        assertEquals(View.GONE, lecturePlayer.findViewById(R.id.layout_comment).getVisibility());
        playUntilReady(player.exoPlayer);
        assertNull(player.exoPlayer.getPlayerError());
        // Playback resumes at or past the saved 4000 ms.
        assertTrue(player.exoPlayer.getCurrentPosition() >= 4000);
    }

    /** A lecture of a course that allows downloads is saved by the download service into the encrypted cache. */
    @Test
    public void lectureDownloadsIntoEncryptedCache() {
        CourseSectionsFragment content = contentTab("true", "true", "false", "true");
        // Taps the download button of the first lecture row.
        content.adapter.getChildView(0, 0, false, null, content.listView).findViewById(R.id.download_button).performClick();
        MyDownloadService service = runStartedService(MyDownloadService.class, null);
        Uri uri = Uri.parse(lecture("1_phy101"));
        // STATE_FAILED sorts above STATE_COMPLETED, so the wait ends on either, and the next
        // assertion tells them apart.
        waitFor(() -> content.adapter.downloadTracker.downloads.containsKey(uri) && content.adapter.downloadTracker.downloads.get(uri).state >= Download.STATE_COMPLETED);
        assertEquals(Download.STATE_COMPLETED, content.adapter.downloadTracker.downloads.get(uri).state);
        assertTrue(content.adapter.downloadTracker.isDownloaded(uri));
        assertTrue(InANutshell.getInstance().getDownloadCache().getCacheSpace() > 0);
        // The bandwidth counter has grown by at least the downloaded content length.
        assertTrue(new PreferencesManager(content.requireActivity()).getBandwidthBytes() >= content.adapter.downloadTracker.downloads.get(uri).contentLength);
        assertNotNull(service);
    }

    /** A course whose author forbids downloads refuses the download with a message and starts nothing. */
    @Test
    public void courseThatForbidsDownloadsRefuses() {
        CourseSectionsFragment content = contentTab("true", "true", "false", "false");
        // With downloads set to "false", the same tap only shows a message.
        content.adapter.getChildView(0, 0, false, null, content.listView).findViewById(R.id.download_button).performClick();
        waitFor(() -> true);
        assertEquals("Author has disabled downloading of these course", lastToast());
        // None of the started services may be the download service.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            assertTrue(!started.getComponent().getClassName().equals(MyDownloadService.class.getName()));
    }

    /**
     * Counts the course_video history rows of one lecture id in the app's database; the cursor is
     * closed on the way out.
     */
    static int rows(CourseSectionsFragment content, String id) {
        try (Cursor c = new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM history WHERE video_id = ? AND history_type = 'course_video'", new String[] {id})) {
            return c.getCount();
        }
    }
}
