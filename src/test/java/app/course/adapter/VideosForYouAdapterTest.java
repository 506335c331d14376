/*
 * Exercises the card menu of the home screen's videos-for-you list through the adapter's
 * onOptionSelected, one menu item id at a time. Share starts a chooser holding the watch link,
 * Report sends the chosen category to the server and stores it locally, and the download item
 * either downloads the stream through MyDownloadService or, once downloaded, removes it. The
 * offline_video and report tables are checked through count on the app's own database. A second
 * test shows the download_quality preference choosing the lowest or highest bitrate for the
 * download.
 */
package app.course.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Downloads.Service.MyDownloadService;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppDatabase;
import app.videos.model.VideoItem;
import backend.BackendServer;

/** Job 17 (and the stream download of job 16): the videos-for-you card menu shares, reports and downloads. */
public class VideosForYouAdapterTest extends AppTestBase {
    /**
     * Id of the second card in the home list, in the hyphen-free form the offline table stores.
     */
    static final String EQUATIONS = "0f9e8d7c6b5a49382716a5b4c3d2e1f0";
    static final String KIRAN_TOKEN = "e1b3d5f7a9c1e3b5d7f9a1c3e5b7d9f1a3c5e7b6";

    /**
     * Waits for the list and for more than one card, then measures it 1080 pixels wide and up to
     * 20000 tall and lays it out, so the cards get view holders before a test looks them up.
     */
    static VideosForYouAdapter homeList(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.recycler_view_videos_for_you) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view_videos_for_you);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return (VideosForYouAdapter) list.getAdapter();
    }

    /** Share sends the watch link; Report sends the chosen category and keeps it; Download saves the stream into the encrypted cache and records the offline row; Download again removes it. */
    @Test
    public void menuSharesReportsAndDownloads() {
        MainActivity main = open(MainActivity.class, signIn("9000000004", "student123"));
        VideosForYouAdapter adapter = homeList(main);
        VideoItem video = adapter.videos.get(1);
        assertEquals(EQUATIONS, video.videoId);
        RecyclerView list = main.findViewById(R.id.recycler_view_videos_for_you);
        assertEquals("87 views", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_videos_views)).getText().toString());
        String stream = "https://portal.example/channel/stream/?token=" + KIRAN_TOKEN + "&video_id=" + EQUATIONS + "&quality=HD";

        adapter.onOptionSelected(video, stream, "02:56", new RoboMenuItem(R.id.option_1));
        // Share starts a chooser, and the share intent itself travels in its EXTRA_INTENT extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://school.portal.example/?video_id=" + EQUATIONS));

        adapter.onOptionSelected(video, stream, "02:56", new RoboMenuItem(R.id.option_2));
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        ((RadioButton) group.getChildAt(3)).setChecked(true);
        waitFor(() -> BackendServer.state("reports").contains("\"category\":\"Spam or misleading\""));
        assertTrue(BackendServer.state("reports").contains(EQUATIONS));
        // The chosen category is also stored in the local report table, exactly once.
        waitFor(() -> count("SELECT * FROM table_report_video WHERE video_id = ? AND category = 'Spam or misleading'", EQUATIONS) == 1);

        assertFalse(adapter.downloadController.isDownloaded(Uri.parse(stream)));
        // Although the id now carries hyphens, the offline row below is found under the
        // hyphen-free id.
        video.videoId = "0f9e8d7c-6b5a-4938-2716-a5b4c3d2e1f0"; // the same id as a server may write it, with hyphens
        adapter.onOptionSelected(video, stream, "02:56", new RoboMenuItem(R.id.option_3));
        // Runs the download service the menu started; the instance is kept and handed back later
        // so the removal goes to the same service.
        MyDownloadService service = runStartedService(MyDownloadService.class, null);
        waitFor(() -> count("SELECT * FROM offline_video WHERE video_id = ? AND video_path = ?", EQUATIONS, stream) == 1);
        Download download = adapter.downloadController.downloads.get(Uri.parse(stream));
        assertEquals(Download.STATE_COMPLETED, download.state);
        assertTrue(adapter.downloadController.isDownloaded(Uri.parse(stream)));
        assertTrue(download.getBytesDownloaded() > 0);
        // the Downloads row shows the size it took, in KB
        assertEquals(1, count("SELECT * FROM offline_video WHERE video_id = ? AND video_size = ?", EQUATIONS, String.valueOf(download.getBytesDownloaded() / 1024)));

        adapter.onOptionSelected(video, stream, "02:56", new RoboMenuItem(R.id.option_3));
        runStartedService(MyDownloadService.class, service);
        waitFor(() -> !adapter.downloadController.downloads.containsKey(Uri.parse(stream)));
        // Removing the download also deletes its offline row.
        assertEquals(0, count("SELECT * FROM offline_video WHERE video_id = ?", EQUATIONS));
    }

    /** With the download quality set to SD, the download asks for the lowest bitrate; set back to HD, for the highest. */
    @Test
    public void downloadQualityPreferenceIsHonoured() {
        MainActivity main = open(MainActivity.class, signIn("9000000004", "student123"));
        // commit() writes at once; the preference is changed after the app opens, and the next
        // download still honours it.
        main.getSharedPreferences("InANutshell", 0).edit().putString("download_quality", "SD").commit();
        VideosForYouAdapter adapter = homeList(main);
        VideoItem video = adapter.videos.get(2);
        // The URL still asks for HD; the bitrate chosen follows the preference, not the URL's
        // quality.
        String stream = "https://portal.example/channel/stream/?token=" + KIRAN_TOKEN + "&video_id=" + video.videoId + "&quality=HD";
        adapter.onOptionSelected(video, stream, "01:35", new RoboMenuItem(R.id.option_3));
        assertTrue(adapter.downloadController.trackSelectorParams.forceLowestBitrate);
        // Back to HD: the next download asks for the highest bitrate, no longer the lowest.
        main.getSharedPreferences("InANutshell", 0).edit().putString("download_quality", "HD").commit();
        // The second card's id is swapped into the same URL, so this is a different download.
        adapter.onOptionSelected(adapter.videos.get(1), stream.replace(video.videoId, EQUATIONS), "02:56", new RoboMenuItem(R.id.option_3));
        assertFalse(adapter.downloadController.trackSelectorParams.forceLowestBitrate);
        assertTrue(adapter.downloadController.trackSelectorParams.forceHighestSupportedBitrate);
    }

    /**
     * Counts the rows a query returns on a new handle to the app's database; the cursor is closed
     * on the way out.
     */
    static int count(String sql, String... args) {
        try (Cursor c = new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            return c.getCount();
        }
    }
}
