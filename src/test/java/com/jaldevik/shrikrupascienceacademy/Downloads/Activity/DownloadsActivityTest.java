/*
 * Robolectric tests for the offline video screen. One test signs in as an author, downloads the
 * first video of the author's channel through the row menu and waits until the offline table holds
 * an encryption key for it, then checks the encrypted file and its subtitle, the row the Downloads
 * screen shows, and what the player does with that file. The other tests seed a row in
 * offline_video directly and check that deleting a row and "download all" both empty the list and
 * the table, the latter then completing the download through the download service. Both list
 * checks rely on the measure-and-layout helper so the rows exist as children.
 */
package com.jaldevik.shrikrupascienceacademy.Downloads.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.channel.adapter.ChannelVideosAdapter;
import app.channel.ui.ChannelVideosFragment;
import app.channel.ui.VideoPlayerFragment;
import com.jaldevik.shrikrupascienceacademy.Downloads.Service.MyDownloadService;
import app.core.AppDatabase;

/** Job 16: an author's channel video downloaded through Fetch2 and encrypted; the Downloads screen lists, plays and deletes it. */
public class DownloadsActivityTest extends AppTestBase {
    /**
     * The video id that appears in the channel list, the saved file names and the offline table.
     */
    static final String SKY = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    /** The author's own video, downloaded from My channel: the file is encrypted into Media/Downloads/Videos with its key saved, and Downloads lists it. */
    @Test
    public void channelVideoDownloadsEncryptedAndIsListed() {
        Intent main = signIn("9000000002", "author123");
        Channel channel = open(Channel.class, new Intent(RuntimeEnvironment.getApplication(), Channel.class));
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Page 1 holds the channel's videos; the empty wait lets the page's fragment be created
        // before it is looked up.
        pager.setCurrentItem(1);
        waitFor(() -> true);
        RecyclerView list = null;
        for (Fragment f : channel.getSupportFragmentManager().getFragments())
            if (f instanceof ChannelVideosFragment) list = f.requireView().findViewById(R.id.recycerview_videos_channel);
        RecyclerView videos = list;
        // A fixed 1080 width and up to 20000 height give the RecyclerView room to create its rows,
        // so getChildAt(0) returns a view.
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        videos.layout(0, 0, 1080, videos.getMeasuredHeight());
        // The row's menu (an AppCompat popup) hands its "Download" item to the adapter.
        ChannelVideosAdapter adapter = (ChannelVideosAdapter) videos.getAdapter();
        assertEquals(SKY, adapter.videos.get(0).videoId);
        // The first row's option button, the video and its duration go to the adapter with the
        // menu item option_3, the download entry.
        adapter.onOptionSelected(videos.getChildAt(0).findViewById(R.id.option_button), 0, adapter.videos.get(0), "01:58", new RoboMenuItem(R.id.option_3));

        AppDatabase db = new AppDatabase(channel);
        // The encrypted file's path: the title, an underscore, the video id and "_HD.nut" under
        // Media/Downloads/Videos in external files.
        String nut = channel.getExternalFilesDir("Media") + "/Downloads/Videos/Why the sky is blue_" + SKY + "_HD.nut";
        // The key row in offline_video is what signals the download and encryption have finished.
        waitFor(() -> key(db, SKY) != null);
        assertTrue(new File(nut).length() > 0);
        // No temporary copy is left in the external cache after encryption.
        assertFalse(new File(channel.getExternalCacheDir() + "/Downloads/Videos/My video").exists());
        // The subtitle file sits next to the video, with "_SRT.srt" in place of "_HD.nut".
        assertTrue(new File(nut.replace("_HD.nut", "_SRT.srt")).length() > 0);

        DownloadsActivity downloads = open(DownloadsActivity.class, new Intent(channel, DownloadsActivity.class));
        RecyclerView rows = rows(downloads);
        List<String> texts = new ArrayList<>();
        texts(rows, texts);
        assertTrue(texts.toString(), texts.contains("Why the sky is blue"));
        // The row's size is the video's own, in kilobytes (the seed's 9100000 bytes).
        assertTrue(texts.toString(), texts.contains("8886KB"));
        rows.getChildAt(0).performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // The player gets the encrypted file's path as its file_path extra.
        assertEquals(nut, play.getStringExtra("file_path"));

        // Nothing in the player decrypts the file: offline playback stops with the player's source error.
        VideoPlayer offline = open(VideoPlayer.class, play);
        VideoPlayerFragment fragment = (VideoPlayerFragment) offline.getFragmentManager().findFragmentById(R.id.video_player);
        // The player fragment also takes the subtitle file next to the video.
        assertEquals(nut.replace("_HD.nut", "_SRT.srt"), fragment.subtitleUrl);
        playUntilReady(fragment.exoPlayer);
        // Playback of the encrypted file fails, and the player screen finishes itself with the
        // toast below.
        waitFor(offline::isFinishing);
        assertEquals("Video is not available yet! Please try in some time.", lastToast());
    }

    /**
     * Lays the Downloads list out at a fixed size so its rows exist as children that can be
     * clicked.
     */
    static RecyclerView rows(DownloadsActivity downloads) {
        RecyclerView rows = downloads.findViewById(R.id.recycerview_videos_channel);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    /** A row's delete button removes the saved video from the list and from the offline table. */
    @Test
    public void rowDeletes() {
        signIn("9000000001", "student123");
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        String path = RuntimeEnvironment.getApplication().getExternalFilesDir("Media") + "/Downloads/Videos/Why the sky is blue_" + SKY + "_HD.nut";
        // Seeds one offline row for the student without downloading anything, so the screen has
        // exactly one item.
        db.insertOfflineVideo(SKY, path, null, "Why the sky is blue", "01:58", "video", "Scattering of light", " ", null, "https://videohub.example/download/?video_id=" + SKY + "&quality=THUMB");
        DownloadsActivity downloads = open(DownloadsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadsActivity.class));
        assertEquals(1, downloads.adapter.getItemCount());
        // In this screen the row's option button deletes the entry.
        rows(downloads).getChildAt(0).findViewById(R.id.option_button).performClick();
        assertEquals(0, downloads.adapter.getItemCount());
        // The cursor is closed by try-with-resources after counting the remaining rows.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM offline_video", null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** "Download all" queues every saved stream again with the download service and empties the list. */
    @Test
    public void downloadAllQueuesAgain() {
        signIn("9000000001", "student123");
        String id = "5c4b3a29180f7e6d5c4b3a2918070605";
        // A stream address carrying the signed-in session's token, stored as the row's path, so
        // "download all" has a remote stream to queue.
        String stream = "https://portal.example/channel/stream/?token=" + app.session.SessionHelper.authState.token + "&video_id=" + id + "&quality=HD";
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.insertOfflineVideo(id, stream, null, "Projectile motion demo", "01:35", "video", "A ball thrown at 45 degrees", " ", null, stream.replace("HD", "THUMB"));
        DownloadsActivity downloads = open(DownloadsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadsActivity.class));
        // The floating button is the "Download all" action.
        downloads.findViewById(R.id.fab_upload_videos_to_section2).performClick();
        assertEquals(0, downloads.adapter.getItemCount());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM offline_video", null)) {
            assertEquals(0, c.getCount());
        }
        // Runs the download service so the queued stream is actually fetched.
        runStartedService(MyDownloadService.class, null);
        android.net.Uri uri = android.net.Uri.parse(stream);
        // The helper's downloads map is keyed by the stream URI; the test waits until that entry
        // reaches the completed state.
        waitFor(() -> downloads.downloadHelper.downloads.containsKey(uri) && downloads.downloadHelper.downloads.get(uri).state == com.google.android.exoplayer2.offline.Download.STATE_COMPLETED);
    }

    static String key(AppDatabase db, String id) {
        // Returns the key of the first matching row, or null when the video has no row; the cursor
        // is closed on both paths.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT key_encryption FROM offline_video WHERE video_id = ?", new String[] {id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
