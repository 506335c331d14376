/*
 * Tests HistoryActivity. watched() posts two entries to the server's "history/update_history/"
 * through the app's Volley queue, and history(main) reaches the screen through the settings tab's
 * history button. The tests check the row order, that a row click opens VideoPlayer, and that the
 * delete button empties both the list and the server's history. A session token the server does
 * not know leaves the list empty. watched() must finish before history() runs, because the screen
 * only shows what the server holds when it opens.
 */
package com.jaldevik.shrikrupascienceacademy.History.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionHelper;

/** Watch history (job 25): Settings → History lists the server's history; the delete icon clears it there. */
public class HistoryActivityTest extends AppTestBase {
    /** What the app sends at its start for the videos the player recorded (job 1), here for two watched videos. */
    static void watched() {
        // done is set only by the success callback, and watched returns once it is set.
        AtomicBoolean done = new AtomicBoolean();
        // historyData is JSON with a videoHistory array and an empty courseVideoHistory; each
        // entry gives a video id, a position and a timestamp, and the second entry's timestamp is
        // 100 higher, so it is the newer one.
        String data = "{\"videoHistory\":[{\"video_id\":\"a1b2c3d4-e5f6-0718-293a-4b5c6d7e8f90\",\"video_position\":\"5000\",\"timestamp\":\"1714550400\"},"
                + "{\"video_id\":\"0f9e8d7c6b5a49382716a5b4c3d2e1f0\",\"video_position\":\"9000\",\"timestamp\":\"1714550500\"}],\"courseVideoHistory\":[]}";
        // Method 1 is Volley's POST.
        InANutshell.getInstance().addToRequestQueue(new StringRequest(1, "https://academy-api.example/history/update_history/", r -> done.set(true), e -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                // The headers come from SessionHelper, so the history is stored under the user
                // that openMain signed in.
                return SessionHelper.getAuthHeaders(RuntimeEnvironment.getApplication());
            }

            @Override
            public Map<String, String> getParams() {
                return Collections.singletonMap("historyData", data);
            }
        });
        waitFor(done::get);
    }

    static HistoryActivity history(MainActivity main) {
        // The screen is reached by a click, and started() returns the intent that click launched;
        // the test then opens that intent itself.
        tab(main, R.id.navigation_settings).getView().findViewById(R.id.history_btn).performClick();
        Intent intent = started();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = open(HistoryActivity.class, intent);
        // adapter is set once the server's reply is handled, so waiting for it means the list is
        // loaded.
        waitFor(() -> history.adapter != null);
        return history;
    }

    @Test
    public void historyListsTheWatchedVideosAndDeleteClearsThem() {
        MainActivity main = openMain("9000000004", "student123");
        watched();
        started();
        HistoryActivity history = history(main);
        assertEquals("History", ((TextView) history.findViewById(R.id.title)).getText().toString());
        assertEquals(2, history.adapter.getItemCount());
        View first = row(history.recyclerView, 0);
        // The entry with the later timestamp, video 0f9e…, sorts first; its title comes from the
        // server's lecture data.
        assertEquals("Balancing chemical equations", ((TextView) first.findViewById(R.id.video_name)).getText().toString()); // latest first
        first.performClick();
        Intent player = started();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // A row click passes the entry's video id as "videoId".
        assertEquals("0f9e8d7c6b5a49382716a5b4c3d2e1f0", player.getStringExtra("videoId"));

        history.findViewById(R.id.fab_upload_videos_to_section2).performClick();
        // The list empties as soon as the button is clicked, before any server reply.
        assertEquals(0, history.adapter.getItemCount());
        waitFor(() -> true);
        // Opening the screen again reads from the server, so an empty list proves the delete
        // reached it.
        HistoryActivity again = history(main); // the server's history is empty too
        assertEquals(0, again.adapter.getItemCount());
    }

    @Test
    public void aRefusedRequestShowsAnEmptyList() {
        MainActivity main = openMain("9000000004", "student123");
        watched();
        // The token is replaced only after watched(), so the history is stored and only the later
        // read is refused.
        SessionHelper.authState.token = "expired"; // the server no longer knows this session
        started();
        HistoryActivity history = history(main);
        assertEquals(0, history.adapter.getItemCount());
        // videoItems is empty as well as the adapter, so a refused reply adds no rows.
        assertTrue(history.videoItems.isEmpty());
    }
}
