/*
 * Tests the course sync that MainActivity runs at start. After "channel/get_course_data_subs/"
 * answers, the subscribed course is in table course, marked 'subscribe' with the server's
 * update_version, and its sections and lecture videos are in table_section and table_course_video.
 * Expected values come from server(), which filters a BackendServer table, and actual ones from
 * rows(), which flattens a query; both sort, so storage order does not matter. exec() edits stored
 * rows to make a stale copy. The tests show that a changed version replaces a course, that the
 * same version leaves stored videos alone, and that an error reply passed to saveCourseData stores
 * nothing.
 */
package com.jaldevik.shrikrupascienceacademy.Home.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.ApiClient;
import app.core.AppDatabase;
import app.session.SessionHelper;
import backend.BackendServer;

/** Job 13: at MainActivity's start the subscribed courses, their sections and lecture videos land in the app's tables. */
public class CourseSyncTest extends AppTestBase {
    @Test
    public void subscriberStartStoresSubscribedCourses() throws Exception {
        Intent main = signIn("9000000001", "student123");
        start(main);
        // For course 1 at server version v, the one expected row is "1|subscribe|v".
        assertEquals(List.of("1|subscribe|" + server("courses", "id", "1", "update_version").get(0)),
                rows("SELECT course_id, is_in_que, update_version FROM course WHERE is_in_que = 'subscribe'"));
        assertEquals(server("sections", "course_id", "1", "id"), rows("SELECT section_id FROM table_section"));
        assertEquals(server("lectures", "course_id", "1", "id"), rows("SELECT video_id FROM table_course_video"));
        assertEquals(server("lectures", "course_id", "1", "title"), rows("SELECT video_title FROM table_course_video"));
    }

    @Test
    public void courseWithChangedVersionIsReplacedOthersKept() throws Exception {
        Intent main = signIn("9000000001", "student123");
        start(main);
        // The edited title shows whether the next start overwrites the stored videos.
        exec("UPDATE table_course_video SET video_title = 'Old title' WHERE video_id = '1_phy101'");
        start(main);
        // Same version: videos are insert-only, the stored copy stays.
        assertEquals(List.of("Old title"), rows("SELECT video_title FROM table_course_video WHERE video_id = '1_phy101'"));
        // The server's course is newer than the stored one: the course is replaced with its sections and videos.
        exec("UPDATE course SET update_version = '0' WHERE course_id = '1'");
        // Setting the stored version to '0' makes it older than the server's, so this start must
        // replace the course.
        start(main);
        assertEquals(server("lectures", "id", "1_phy101", "title"), rows("SELECT video_title FROM table_course_video WHERE video_id = '1_phy101'"));
        assertEquals(server("courses", "id", "1", "update_version"), rows("SELECT update_version FROM course WHERE course_id = '1'"));
        // Afterwards the stored video ids equal the server's, so the replacement adds no extra
        // videos and drops none.
        assertEquals(server("lectures", "course_id", "1", "id"), rows("SELECT video_id FROM table_course_video"));

        // The author saves the course nine more times on his device: version 10 replaces the stored version 1.
        String token = SessionHelper.authState.token;
        // updateCourse is sent with the token of user 9000000002, the course's author; the
        // student's token is saved beforehand and restored afterwards.
        SessionHelper.authState.token = BackendServer.user("9000000002").get("token");
        okhttp3.MediaType text = okhttp3.MediaType.parse("text/plain");
        // Each call sends course id "1" with "{}" and waits for its reply through blockingGet; the
        // assertion below expects version 10 after nine calls.
        for (int i = 0; i < 9; i++)
            ApiClient.createService(RuntimeEnvironment.getApplication()).updateCourse(okhttp3.RequestBody.create(text, "1"), okhttp3.RequestBody.create(text, "{}"), null).blockingGet();
        SessionHelper.authState.token = token;
        assertEquals(List.of("10"), server("courses", "id", "1", "update_version"));
        exec("UPDATE table_course_video SET video_title = 'Old title' WHERE video_id = '1_phy101'");
        // The stored version is below 10, so this start replaces the course and the edited title
        // reverts to the server's.
        start(main);
        assertEquals(List.of("10"), rows("SELECT update_version FROM course WHERE course_id = '1'"));
        assertEquals(server("lectures", "id", "1_phy101", "title"), rows("SELECT video_title FROM table_course_video WHERE video_id = '1_phy101'"));
    }

    @Test
    public void refusedReplyStoresNothing() {
        // saveCourseData is called directly with a refused reply, without any activity, and the
        // course table must stay empty.
        MainActivity.saveCourseData(new AppDatabase(RuntimeEnvironment.getApplication()), "{\"error\":true,\"message\":\"Invalid token.\"}");
        assertEquals(List.of(), rows("SELECT course_id FROM course"));
    }

    private static void start(Intent main) {
        List<String> done = finishedRequests();
        open(MainActivity.class, main);
        waitFor(() -> has(done, "channel/get_course_data_subs/"));
    }

    /** The values of one key of the server's records whose key k is v, sorted. */
    private static List<String> server(String table, String k, String v, String key) throws Exception {
        // BackendServer.state gives the table as JSON array text.
        JSONArray all = new JSONArray(BackendServer.state(table));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            // optString turns values into text, so a numeric id 1 matches "1".
            if (r.optString(k).equals(v)) out.add(r.optString(key));
        }
        Collections.sort(out);
        return out;
    }

    /** The rows of a query, columns joined with "|", sorted. */
    private static List<String> rows(String sql) {
        SQLiteDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                List<String> cols = new ArrayList<>();
                // Every column is read as text and joined with "|", so a row reads like
                // "1|subscribe|10".
                for (int i = 0; i < c.getColumnCount(); i++) cols.add(c.getString(i));
                out.add(String.join("|", cols));
            }
        }
        Collections.sort(out);
        return out;
    }

    private static void exec(String sql) {
        SQLiteDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }
}
