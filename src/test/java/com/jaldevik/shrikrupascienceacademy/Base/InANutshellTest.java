package com.jaldevik.shrikrupascienceacademy.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppDatabase;
import app.session.HistoryRequest;
import app.session.SessionHelper;
import backend.BackendServer;

/** Job 1: the app's start sends the watch history kept while offline, and builds its download client and image loader. */
public class InANutshellTest extends AppTestBase {
    @Test
    public void startSendsUnsyncedHistoryAndMarksItSynced() throws Exception {
        signIn("9000000001", "student123");
        addHistory("a1b2c3d4e5f60718293a4b5c6d7e8f90", "41000", "video", "false");
        addHistory("1_phy102", "7000", "course_video", "false");
        restart();
        // A video stopped while the start's history is on its way: its row waits for the next start.
        addHistory("5c4b3a29180f7e6d5c4b3a2918070605", "900", "video", "false");
        waitFor(() -> count("SELECT * FROM history WHERE is_sync = 'true'") >= 2);
        assertEquals(1, count("SELECT * FROM history WHERE is_sync = 'false' AND video_id = '5c4b3a29180f7e6d5c4b3a2918070605'"));
        JSONArray server = new JSONArray(BackendServer.state("history"));
        assertTrue(server.toString(), recorded(server, "a1b2c3d4e5f60718293a4b5c6d7e8f90", "video", "41000"));
        assertTrue(server.toString(), recorded(server, "1_phy102", "course_video", "7000"));
        assertNotNull(SessionHelper.downloadClient);
        assertNotNull(Picasso.get());
    }

    @Test
    public void withNothingUnsyncedEmptyArraysGo() throws Exception {
        signIn("9000000001", "student123");
        addHistory("synced0video0already0sent000001", "500", "video", "true");
        List<String> sent = sentHistory();
        restart();
        waitFor(() -> !sent.isEmpty());
        JSONObject body = new JSONObject(sent.get(sent.size() - 1));
        assertEquals(0, body.getJSONArray("videoHistory").length());
        assertEquals(0, body.getJSONArray("courseVideoHistory").length());
        assertFalse(BackendServer.state("history").contains("synced0video0already0sent000001"));
    }

    @Test
    public void refusedHistoryStaysUnsyncedForTheNextStart() {
        // Nobody is logged in: the server refuses the history and the row waits for a start that can send it.
        addHistory("0f9e8d7c6b5a49382716a5b4c3d2e1f0", "1200", "video", "false");
        List<String> sent = sentHistory();
        restart();
        waitFor(() -> sent.stream().anyMatch(json -> json.contains("0f9e8d7c6b5a49382716a5b4c3d2e1f0")));
        assertEquals(1, count("SELECT * FROM history WHERE is_sync = 'false'"));
    }

    /** A new process: the Application is created again (its image loader with it) and runs its onCreate. */
    private static void restart() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        InANutshell.getInstance().onCreate();
    }

    /** A row as the player writes it when a video stops. */
    private static void addHistory(String videoId, String position, String type, String sync) {
        SQLiteDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("video_id", videoId);
        row.put("position", position);
        row.put("is_sync", sync);
        row.put("history_type", type);
        db.insert("history", null, row);
        db.close();
    }

    private static int count(String sql) {
        SQLiteDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** The history bodies of the requests the app's queue finishes from now on. */
    private static List<String> sentHistory() {
        List<String> sent = new CopyOnWriteArrayList<>();
        InANutshell.getInstance().requestQueue.addRequestFinishedListener(request -> {
            Object r = request;
            if (r instanceof HistoryRequest) sent.add(((HistoryRequest) r).historyJson.toString());
        });
        return sent;
    }

    private static boolean recorded(JSONArray history, String videoId, String type, String position) throws Exception {
        String userId = BackendServer.user("9000000001").get("id");
        for (int i = 0; i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            if (h.getString("user_id").equals(userId) && h.getString("video_id").equals(videoId)
                    && h.getString("type").equals(type) && h.getString("position").equals(position)) return true;
        }
        return false;
    }
}
