/*
 * Robolectric tests of sending courses from the author's Channel screen. A draft is written
 * straight into AppDatabase and the app's Media folder. The popup menu action of the queued or
 * uploaded list is then called on its adapter, and runStartedService runs the service that the
 * action started. Results are read from BackendServer rows, the local tables, and the
 * SharedPreferences file InANutshell. In that file "uploading" holds the course in progress and
 * the tests wait for it to read "Null", and a draft's local id maps to its server id.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.AddCourse;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.channel.adapter.InQueueCourseAdapter;
import app.channel.adapter.UploadedCourseAdapter;
import app.core.AppDatabase;
import app.course.model.CourseVideoModel;
import app.course.model.Section;
import backend.BackendServer;

/** Job 34: a queued course goes to the server with its lectures and comes back as uploaded; an update sends the changes. */
public class UploadCourseToServerTest extends AppTestBase {

    /** A draft as AddCourse and the Content tab leave it: the course, a section and two lectures copied under Media. */
    static void draft(Application app, String courseId, String sectionId, String title) throws Exception {
        AppDatabase db = new AppDatabase(app);
        db.insertCourse(new CourseData(courseId, title, "Heat and work", "Laws", "None", "heat", "0", "/none.jpg",
                "Beginner", "true", "true", "false", "false", "false", "true"));
        SQLiteDatabase w = db.getWritableDatabase();
        ContentValues section = new ContentValues();
        section.put("section_id", sectionId);
        section.put("section_name", "First law");
        section.put("section_no", "2");
        section.put("course_id", courseId);
        section.put("section_is_changes", "true");
        w.insert("table_section", null, section);
        // Clips are placed per course and per section, e.g.
        // Media/Uploads/Courses/THERMO000000000001/THERMOSECTION00001/part2.mp4.
        File dir = new File(app.getExternalFilesDir("Media"), "Uploads/Courses/" + courseId + "/" + sectionId);
        dir.mkdirs();
        // Two lectures, n = 2 and 3, which give titles "Part 2" and "Part 3" and order values "2"
        // and "3".
        for (int n = 2; n <= 3; n++) {
            File clip = new File(dir, "part" + n + ".mp4");
            // A small file whose last byte is n, so the two clips differ in content.
            Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) n});
            // Each lecture is registered by the clip's absolute path, with "false" as the last
            // argument.
            db.insertCourseVideo(new CourseVideoModel(null, clip.getAbsolutePath(), null, "Part " + n, "60000", "9", null,
                    String.valueOf(n), sectionId, courseId, "False"), "false");
        }
    }

    /**
     * Waits for the pager's adapter before reading tab 2, where the tests look up both the queued
     * and the uploaded course lists.
     */
    static RecyclerView coursesList(Channel channel, int id) {
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        return channelTab(pager, 2).findViewById(id);
    }

    @Test
    public void queuedCourseIsUploadedWithItsLecturesAndListedAsUploaded() throws Exception {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        draft(app, "THERMO000000000001", "THERMOSECTION00001", "Thermodynamics");
        Channel channel = open(Channel.class, new Intent());
        // Also consumes that start, so runStartedService later runs the service started by the
        // menu action.
        shadowOf(app).getNextStartedService(); // the channel's sync, not run here
        RecyclerView queued = coursesList(channel, R.id.recycerview_course_Inqueue);
        InQueueCourseAdapter adapter = (InQueueCourseAdapter) queued.getAdapter();
        assertEquals("Thermodynamics", adapter.courses.get(0).KEY_COURSE_TITLE);
        PopupMenu menu = new PopupMenu(channel, queued);
        menu.inflate(R.menu.video_edit_option);
        // Calls the adapter's menu handler with the update item from an inflated menu, so no popup
        // has to be shown.
        adapter.onMenuItemClick(adapter.courses.get(0), queued, menu.getMenu().findItem(R.id.update));
        assertEquals("Course uploading started.", lastToast());

        runStartedService(app);
        SharedPreferences prefs = app.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        AppDatabase db = new AppDatabase(app);
        // Done when the row under the draft id is gone, because the course is stored again under
        // its server id, and "uploading" reads "Null".
        waitFor(() -> db.getCourseById("THERMO000000000001").isEmpty() && prefs.getString("uploading", "").equals("Null"));
        // The server id is stored under the draft's local id as its key.
        String serverId = prefs.getString("THERMO000000000001", null);
        Map<String, String> course = BackendServer.row("courses", "id", serverId);
        assertEquals("Thermodynamics", course.get("title"));
        assertEquals("2", course.get("author_id"));
        // The section keeps its own id on the server but points to the new server course id.
        assertEquals(serverId, BackendServer.row("sections", "id", "THERMOSECTION00001").get("course_id"));
        // Both lectures are now listed locally under the server course id, and each one must exist
        // on the server with its title and section.
        List<CourseVideoModel> lectures = db.getVideosBySection(serverId, "THERMOSECTION00001");
        assertEquals(2, lectures.size());
        for (CourseVideoModel lecture : lectures) {
            Map<String, String> onServer = BackendServer.row("lectures", "id", lecture.videoId);
            assertNotNull(onServer);
            assertEquals(lecture.videoTitle, onServer.get("title"));
            assertEquals("THERMOSECTION00001", onServer.get("section_id"));
        }
        assertTrue(db.getPendingVideosByCourse(serverId).isEmpty());
        // Once sent, the course is no longer marked as in the queue.
        assertEquals("false", db.getCourseById(serverId).get(0).KEY_COURSE_IS_IN_QUE);

        // A fresh Channel screen must list the course in the uploaded list under its server id.
        Channel again = open(Channel.class, new Intent());
        UploadedCourseAdapter uploaded = (UploadedCourseAdapter) coursesList(again, R.id.recycerview_course_uploaded).getAdapter();
        assertEquals(serverId, uploaded.courses.get(0).KEY_COURSE_ID);
    }

    @Test
    public void anEditedUploadedCourseIsUpdatedOnTheServer() throws Exception {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        String serverId = createServerCourse("Fluids");
        AppDatabase db = new AppDatabase(app);
        // Pulls the author's server courses; the service that this call starts is run next, and
        // the local row appears once it has finished.
        uploadCourseToServer.fetchAllCourseData(app);
        runStartedService(app);
        waitFor(() -> !db.getCourseById(serverId).isEmpty());
        AddCourse edit = open(AddCourse.class, new Intent().putExtra("course_id", serverId));
        // selectedLevel is set once the form has loaded the course, so editing earlier would be
        // overwritten.
        waitFor(() -> edit.selectedLevel != null);
        edit.titleEdit.setText("Fluid mechanics");
        edit.saveButton.performClick();
        // Saving an edit marks the course as changed so that an update has something to send.
        assertEquals("true", db.getCourseById(serverId).get(0).KEY_COURSE_IS_CHANGES);

        Channel channel = open(Channel.class, new Intent());
        RecyclerView list = coursesList(channel, R.id.recycerview_course_uploaded);
        UploadedCourseAdapter adapter = (UploadedCourseAdapter) list.getAdapter();
        CourseData shown = null;
        // Finds the list entry for this course by id; if the id appears more than once, the last
        // match is kept.
        for (CourseData c : adapter.courses) if (c.KEY_COURSE_ID.equals(serverId)) shown = c;
        PopupMenu menu = new PopupMenu(channel, list);
        menu.inflate(R.menu.course_edit_option);
        adapter.onCourseMenuClick(shown, list, menu.getMenu().findItem(R.id.update));
        assertEquals("Updating Course", lastToast());
        runStartedService(app);
        // The new title must reach the server row before the test checks that the upload finished
        // and the local title.
        waitFor(() -> "Fluid mechanics".equals(BackendServer.row("courses", "id", serverId).get("title")));
        SharedPreferences prefs = app.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        waitFor(() -> prefs.getString("uploading", "").equals("Null"));
        assertEquals("Fluid mechanics", db.getCourseById(serverId).get(0).KEY_COURSE_TITLE);
    }

    @Test
    public void noUpdateStartsWhileAnotherCourseUploads() {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        // Another course is already recorded as uploading.
        app.getSharedPreferences("InANutshell", Context.MODE_PRIVATE).edit().putString("uploading", "THERMO000000000001").commit();
        // A course built only in memory, with no local row, is enough because the refusal comes
        // first.
        CourseData course = new CourseData("7", "Any", "d", "l", "r", "t", "0", "x", "Beginner", "true", "true", "false", "false", "false", "false");
        UploadedCourseAdapter adapter = new UploadedCourseAdapter(app, List.of(course));
        Channel channel = open(Channel.class, new Intent());
        // Consumes the Channel's own sync start, so the null check below only sees a start from
        // the update.
        shadowOf(app).getNextStartedService();
        PopupMenu menu = new PopupMenu(channel, channel.findViewById(R.id.view_pager));
        menu.inflate(R.menu.course_edit_option);
        adapter.onCourseMenuClick(course, channel.findViewById(R.id.view_pager), menu.getMenu().findItem(R.id.update));
        assertEquals("Course uploading is in progress. Please try after some time.", lastToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
