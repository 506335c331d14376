/*
 * Robolectric tests drive the channel video screen: they sign in, open VideoPlayer either from the
 * home list or from an intent built by channelVideo, and then check its VideoPlayerFragment's
 * ExoPlayer, likes, comments, report dialog, share intent, options popup and history row. Results
 * are read back from three places: the Firebase Realtime Database through rtdb, the local
 * AppDatabase through count, and the state that BackendServer records. noNetworkOnMainThread
 * replaces the JVM's default ProxySelector for one test, and the @After method systemProxySelector
 * restores the saved one, so the replacement does not carry into the next test.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import app.channel.ui.VideoPlayerFragment;
import app.core.AppDatabase;
import app.core.PreferencesManager;
import backend.BackendServer;

/** Jobs 14 and 15: a channel video in VideoPlayer, its details, likes, comments, report and share, and the player's controls. */
public class VideoPlayerTest extends AppTestBase {
    /**
     * Video id used by the tests in stream and share URLs, Realtime Database paths under video/,
     * and the report and history tables.
     */
    static final String SKY = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    /**
     * Token that the stream URL must carry for the student who signs in as 9000000001;
     * channelVideo reads the live session token instead.
     */
    static final String STUDENT_TOKEN = "5f0c3a1e9b7d4c2a8e6f1b3d5a7c9e0f2b4d6a81";

    /** The student taps a video in "videos for you": it streams over HLS with its subtitles, shows its details, and takes a like, a comment, a report and a share. */
    @Test
    public void channelVideoFromVideosForYou() {
        // Installed before sign-in so that any connection consulting the default ProxySelector
        // from the main looper, during the whole flow, fails as it would on a device.
        noNetworkOnMainThread();
        MainActivity main = open(MainActivity.class, signIn("9000000001", "student123"));
        RecyclerView list = main.findViewById(R.id.recycler_view_videos_for_you);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView has no child views until it is measured and laid out; a width of 1080 and
        // a height of at most 20000 make at least the first card exist, so getChildAt(0) is not
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View card = list.getChildAt(0);
        assertEquals("Why the sky is blue", ((TextView) card.findViewById(R.id.txt_videos_name)).getText().toString());
        card.findViewById(R.id.img_new_videos).performClick();
        // Under Robolectric the click only records the intent; the test takes it from the shadow
        // and opens VideoPlayer with it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());

        VideoPlayer player = open(VideoPlayer.class, next);
        VideoPlayerFragment fragment = fragment(player);
        // With quality=HD; the subtitle URL is expected to be the same string with HD replaced by
        // SRT, so "...&quality=HD" becomes "...&quality=SRT".
        String stream = "https://portal.example/channel/stream/?token=" + STUDENT_TOKEN + "&video_id=" + SKY + "&quality=HD";
        assertEquals(stream, fragment.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(stream.replace("HD", "SRT"), fragment.subtitleUrl);
        assertEquals("video", fragment.historyType);
        TextView title = player.findViewById(R.id.text_view_playing_video_title);
        // The title arrives asynchronously, so it is polled rather than read once.
        waitFor(() -> title.getText().toString().equals("Why the sky is blue"));
        playUntilReady(fragment.exoPlayer);
        assertNull(fragment.exoPlayer.getPlayerError());
        assertFalse(player.isFinishing());

        // One tap must show a count of "1", write true at the remote like path, and store isLike
        // locally as the string "true", not a boolean.
        player.findViewById(R.id.ll_video_like).performClick();
        waitFor(() -> "1".equals(player.likeCountView.getText().toString()));
        assertEquals(Boolean.TRUE, rtdb("video/" + SKY + "/like/1/isLike"));
        assertEquals("true", new AppDatabase(player).getOrCreateLocalLike(SKY).isLike);

        ((EditText) player.findViewById(R.id.edit_text_user_comment_block)).setText("Nice one");
        player.findViewById(R.id.button_user_comment_post).performClick();
        // The comment list is filled from the database listener, so the test waits for the entry
        // before reading its text and author.
        waitFor(() -> player.comments.size() == 1);
        assertEquals("Nice one", player.comments.get(0).text);
        assertEquals("Asha Patil", player.comments.get(0).username);
        assertEquals("Comments (1)", ((TextView) player.findViewById(R.id.text_view_comment_title)).getText().toString());

        // The report dialog has no submit step: checking the first category is enough to send the
        // report, which reaches the server state as JSON with that category and also adds one
        // local row.
        player.findViewById(R.id.ll_video_report).performClick();
        RadioGroup categories = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        String category = ((RadioButton) categories.getChildAt(0)).getText().toString();
        ((RadioButton) categories.getChildAt(0)).setChecked(true);
        waitFor(() -> BackendServer.state("reports").contains(SKY));
        assertTrue(BackendServer.state("reports").contains("\"category\":\"" + category + "\""));
        waitFor(() -> count(player, "SELECT * FROM table_report_video WHERE video_id = ?", SKY) == 1);

        player.findViewById(R.id.ll_video_share).performClick();
        // Sharing goes through a chooser, so the send intent that carries the link is the
        // EXTRA_INTENT inside the started one.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://school.videos.example/?video_id=" + SKY));
    }

    /** An empty comment is refused with a message and nothing is posted. */
    @Test
    public void emptyCommentIsRefused() {
        signIn("9000000001", "student123");
        // Opened straight from an intent, without going through the home list.
        VideoPlayer player = open(VideoPlayer.class, channelVideo("5c4b3a29180f7e6d5c4b3a2918070605"));
        ((EditText) player.findViewById(R.id.edit_text_user_comment_block)).setText("   ");
        player.findViewById(R.id.button_user_comment_post).performClick();
        waitFor(() -> true);
        assertEquals("Comment can't be empty", ShadowToast.getTextOfLatestToast());
        // Null means nothing at all exists under the comments path of this video.
        assertNull(rtdb("video/5c4b3a29180f7e6d5c4b3a2918070605/comments"));
    }

    /** The options popup sets the speed and the resize mode and hides subtitles; fullscreen turns the screen; the watermark names the user; loaded bytes count as data usage; leaving saves the position to history. */
    @Test
    public void playerControls() {
        // A different student, whose email appears in the watermark checked below.
        signIn("9000000004", "student123");
        // The controller is kept so the test can later drive pause, stop and destroy itself.
        org.robolectric.android.controller.ActivityController<VideoPlayer> controller =
                org.robolectric.Robolectric.buildActivity(VideoPlayer.class, channelVideo(SKY)).setup();
        VideoPlayer player = controller.get();
        VideoPlayerFragment fragment = fragment(player);
        assertEquals("Shri Krupa Science Academy @kiran@student.example",
                ((TextView) player.findViewById(R.id.watermarkText)).getText().toString());
        playUntilReady(fragment.exoPlayer);
        // The byte counter is filled while the player loads media, so it is only checked after the
        // player is ready.
        assertTrue(new PreferencesManager(player).getBandwidthBytes() > 0);

        fragment.optionsButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View options = popup.getContentView();
        Spinner speed = options.findViewById(R.id.popupspinner);
        // Index 2 of the speed list gives a speed of 2.0 and index 0 of the resize list gives
        // RESIZE_MODE_FIT, as the asserts below show.
        speed.setSelection(2);
        Spinner resize = options.findViewById(R.id.resizespinner);
        resize.setSelection(0);
        waitFor(() -> true);
        assertEquals(2f, fragment.exoPlayer.getPlaybackParameters().speed, 0f);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, fragment.playerView.getResizeMode());
        ((Switch) options.findViewById(R.id.subtitle_enable)).setChecked(false);
        // Turning the switch off both hides the subtitle view and clears the fragment's flag.
        assertEquals(View.GONE, fragment.playerView.getSubtitleView().getVisibility());
        assertFalse(fragment.subtitlesEnabled);

        fragment.fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // Leaving the screen writes the position to history with is_sync 'false', which means not
        // yet sent.
        controller.pause().stop().destroy();
        assertEquals(1, count(player, "SELECT * FROM history WHERE video_id = ? AND history_type = 'video' AND is_sync = 'false'", SKY));
        // the closed screen takes no more likes or comments
        FirebaseDatabase.getInstance().getReference("video/" + SKY + "/like/1/isLike").setValue(true);
        FirebaseDatabase.getInstance().getReference("video/" + SKY + "/comments/c1/1").setValue(java.util.Map.of("text", "Later", "username", "Asha Patil"));
        waitFor(() -> true);
        // countLike is a string; "0" shows that the like written after destroy reached no
        // listener.
        assertEquals("0", new AppDatabase(player).getOrCreateLocalLike(SKY).countLike);
        assertTrue(player.comments.isEmpty());
    }

    /** A video opened from a shared link keeps one player when Android recreates the screen. */
    @Test
    public void linkOpenedVideoKeepsOnePlayerWhenRecreated() {
        signIn("9000000001", "student123");
        // A plain ACTION_VIEW link with only a video_id query parameter and none of channelVideo's
        // extras.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://tenant.streamhost.example/?video_id=" + SKY));
        org.robolectric.android.controller.ActivityController<VideoPlayer> controller = org.robolectric.Robolectric.buildActivity(VideoPlayer.class, link).setup();
        assertNotNull(fragment(controller.get()));
        controller.recreate();
        // Counted in the framework FragmentManager, where fragment() also looks; a count of 2
        // would mean recreate added a second player.
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof VideoPlayerFragment).count());
    }

    /** A video watched before starts again where the history left it. */
    @Test
    public void resumesFromSavedPosition() {
        signIn("9000000001", "student123");
        // A synced history row for the video at position "30000", which the player must seek to
        // before it plays.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("video_id", SKY);
        row.put("position", "30000");
        row.put("is_sync", "true");
        row.put("history_type", "video");
        new AppDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("history", null, row);
        VideoPlayerFragment fragment = fragment(open(VideoPlayer.class, channelVideo(SKY)));
        playUntilReady(fragment.exoPlayer);
        // The message carries the actual position so that a failure shows how far off it was.
        assertTrue(String.valueOf(fragment.exoPlayer.getCurrentPosition()), fragment.exoPlayer.getCurrentPosition() >= 30000);
    }

    /** Android refuses network calls on the main thread (NetworkOnMainThreadException); the JVM does not, so here each connection's proxy lookup refuses them until the test ends. */
    static void noNetworkOnMainThread() {
        // Kept both to delegate non-main-thread lookups and to be restored after the test.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Runs on each proxy lookup, so the check is made on the thread that is actually
                // opening the connection.
                if (Looper.myLooper() == Looper.getMainLooper()) throw new android.os.NetworkOnMainThreadException();
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        // Stored rather than run now; the @After method runs it once the test ends.
        restoreProxySelector = () -> ProxySelector.setDefault(system);
    }

    static Runnable restoreProxySelector = () -> { };

    @After
    public void systemProxySelector() {
        restoreProxySelector.run();
        // Reset so that a later test does not set the selector again.
        restoreProxySelector = () -> { };
    }

    static Intent channelVideo(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class);
        // Reads the token from the current session, so a test must sign in before building this
        // intent.
        intent.putExtra("file_path", "https://portal.example/channel/stream/?token=" + app.session.SessionHelper.authState.token + "&video_id=" + id + "&quality=HD");
        intent.putExtra("videoId", id);
        return intent;
    }

    static VideoPlayerFragment fragment(android.app.Activity activity) {
        // Looks in the framework FragmentManager by the container id; a null from findFragmentById
        // passes through the cast as null.
        return (VideoPlayerFragment) activity.getFragmentManager().findFragmentById(R.id.video_player);
    }

    static int count(android.content.Context context, String sql, String arg) {
        // try-with-resources closes the cursor; the result is the number of rows the query matches
        // for the one bound argument.
        try (Cursor c = new AppDatabase(context).getReadableDatabase().rawQuery(sql, new String[] {arg})) {
            return c.getCount();
        }
    }

    /** The value at a path of the Realtime Database replacement, as a value listener (the way the app reads it) is first told of it. */
    static Object rtdb(String path) {
        // One-element arrays let the anonymous listener write results that this method then reads.
        Object[] value = {null};
        boolean[] read = {false};
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only the first callback counts; later changes at the path do not overwrite the
                // value returned.
                if (read[0]) return;
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Blocks until the first callback; a path with no data gives null.
        waitFor(() -> read[0]);
        return value[0];
    }
}
