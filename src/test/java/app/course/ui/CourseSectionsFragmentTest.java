/*
 * Builds a queued course's content on its Content tab, with the device database as the store.
 * openContent seeds the integrity row and a course row under a fixed id, then opens the detail
 * screen as author and waits for the sections fragment. folderOfClips writes a Movies folder of
 * three clips and a text file, and makes the shadow media player report a length for each copied
 * clip. createSection fills the create dialog and picks that folder through the chooser. The tests
 * check the resulting section and lecture rows, the copies under the app's media folder, the
 * released players, renaming and the free flag with its change mark, and deleting a section
 * together with its folder.
 */
package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.AppDatabase;
import app.course.model.CourseVideoModel;
import app.course.model.Section;

/** Job 33: the author builds a queued course's content on its Content tab (sections, lectures, names, free flag). */
public class CourseSectionsFragmentTest extends AppTestBase {

    /**
     * A fixed course id shared by every helper and test, so the course's rows and copied files
     * always sit under one known path.
     */
    static final String COURSE = "OPTICS000000000001";

    /** Opens the queued course from My Channel as InQueueCourseAdapter does, and returns its Content tab. */
    static CourseSectionsFragment openContent() {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = new AppDatabase(app);
        // the device check of the login leaves this row; the offline content list reads it
        db.insertIntegrity("true", "true", "false", "false");
        // The course is inserted only into the device database and never sent to the server, which
        // is what makes it a queued course here.
        db.insertCourse(new CourseData(COURSE, "Optics", "Light", "Lenses", "None", "optics", "0", "/none.jpg",
                "Beginner", "true", "true", "false", "false", "false", "true"));
        // The extras mark the user as author and subscriber but not viewer, as My Channel does for
        // the author's own courses.
        CourseDetailActivity detail = open(CourseDetailActivity.class, new Intent().putExtra("course_id", COURSE)
                .putExtra("is_author", true).putExtra("is_subscriber", true).putExtra("is_viewer", false));
        CourseSectionsFragment[] found = new CourseSectionsFragment[1];
        // The one-element array carries the fragment out of the lambda, and a fragment only counts
        // once its view exists, since callers look up views on it right away.
        waitFor(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f instanceof CourseSectionsFragment && f.getView() != null) found[0] = (CourseSectionsFragment) f;
            return found[0] != null;
        });
        return found[0];
    }

    static File folderOfClips() throws Exception {
        // The folder sits in the public Movies directory. The chooser in createSection lists it as
        // the entry "Lenses/".
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Lenses");
        folder.mkdirs();
        // Four files, of which the tests expect two lectures, three opened players and no copy of
        // notes.txt. The three clips differ only in the length reported below.
        for (String name : new String[] {"convex.mp4", "concave.mp4", "long lecture.mp4", "notes.txt"})
            Files.write(new File(folder, name).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // every clip lasts a minute, the long lecture five
        File copies = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Media"), "Uploads/Courses/" + COURSE);
        // The provider matches the path of the copy, not of the original, because lengths are read
        // from files already copied into a per-section folder under copies. Every such folder is
        // therefore checked for "long lecture.mp4", which reports 300000 ms (five minutes); any
        // other source reports 60000 ms (one minute).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File dir : copies.listFiles())
                if (source.equals(org.robolectric.shadows.util.DataSource.toDataSource(new File(dir, "long lecture.mp4").getAbsolutePath()))) return new ShadowMediaPlayer.MediaInfo(300000, 0);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        return folder;
    }

    /** Creates a section named so from the Lenses folder, through the "Create New Section" dialog. */
    static void createSection(CourseSectionsFragment content, String name) throws Exception {
        // The clips are written first, so that the chooser has the Lenses folder to list.
        folderOfClips();
        content.getView().findViewById(R.id.fab_upload_videos_to_section).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edt_sections_video_name)).setText(name);
        create.findViewById(R.id.textInputLayoutUploadVideo).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = findList(chooser.getWindow().getDecorView());
        // Clicking the entry and then the positive button sets the fragment's selectedFolder. The
        // wait makes sure it is set before OK on the create dialog, because without a folder the
        // dialog only answers with the "Videos not added" toast.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) if ("Lenses/".equals(entries.getAdapter().getItem(i))) entries.performItemClick(null, i, i);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> content.selectedFolder != null);
        create.findViewById(R.id.bottomDialog_ok).performClick();
    }

    /**
     * A depth-first search of the view tree that returns the first ListView it meets, or null if
     * there is none. The materials test also uses it to reach its file chooser.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void authorCreatesASectionFromAFolderOfShortClips() throws Exception {
        signIn("9000000002", "author123");
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        CourseSectionsFragment content = openContent();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Each player the fragment creates is recorded, so the test can count them and check their
        // final state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        createSection(content, "Lenses");
        waitFor(() -> db.getSectionsByCourse(COURSE).size() == 1 && content.adapter.getGroupCount() == 1);

        Section section = db.getSectionsByCourse(COURSE).get(0);
        assertEquals("Lenses", section.sectionName);
        // The first section created here is numbered "2". Its generated id has 18 characters, the
        // same length as COURSE.
        assertEquals("2", section.sectionNo);
        assertEquals(18, section.sectionId.length());
        waitFor(() -> db.getVideosBySection(COURSE, section.sectionId).size() == 2);
        List<CourseVideoModel> lectures = db.getVideosBySection(COURSE, section.sectionId);
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Media"), "Uploads/Courses/" + COURSE + "/" + section.sectionId);
        for (CourseVideoModel lecture : lectures) {
            // Each lecture's path must lie in the section's own folder under the app's media
            // directory. Each lecture starts as not free, stored as the string "False".
            assertTrue(lecture.videoPath, lecture.videoPath.startsWith(dir.getAbsolutePath()));
            assertTrue(new File(lecture.videoPath).exists());
            assertEquals("False", lecture.isFree);
        }
        waitFor(() -> db.getPendingVideosByCourse(COURSE).size() == 2 && content.adapter.getChildrenCount(0) == 2);
        // each clip was opened once to read its length, and let go
        assertEquals(3, players.size());
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(new File(dir, "notes.txt").exists());
        // the queued course is not on the server yet: its lectures offer no download
        assertEquals(View.GONE, content.adapter.getChildView(0, 0, false, null, content.listView).findViewById(R.id.download_button).getVisibility());
    }

    @Test
    public void aSectionWithoutAFolderSaysItsVideosWereNotAdded() throws Exception {
        signIn("9000000002", "author123");
        CourseSectionsFragment content = openContent();
        // The section gets a name but the folder chooser is never opened, so no folder is selected
        // when OK is pressed.
        content.getView().findViewById(R.id.fab_upload_videos_to_section).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edt_sections_video_name)).setText("Lenses");
        create.findViewById(R.id.bottomDialog_ok).performClick();
        waitFor(() -> String.valueOf(lastToast()).startsWith("Videos not added"));
    }

    @Test
    public void renamingASectionAndFreeingALectureMarksThemChanged() throws Exception {
        signIn("9000000002", "author123");
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        CourseSectionsFragment content = openContent();
        createSection(content, "Mirrors");
        waitFor(() -> content.adapter.getGroupCount() == 1 && content.adapter.getChildrenCount(0) == 2);
        String sectionId = db.getSectionsByCourse(COURSE).get(0).sectionId;

        // The group view is kept, so that the rename can be checked on the same view that the
        // dialog updates.
        View group = content.adapter.getGroupView(0, true, null, content.listView);
        group.findViewById(R.id.option_button_sec).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_video_name)).setText("Plane mirrors");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Plane mirrors", ((TextView) group.findViewById(R.id.listTitle)).getText().toString());
        assertEquals("Plane mirrors", db.getSectionById(sectionId).get(0).sectionName);

        View lecture = content.adapter.getChildView(0, 0, false, null, content.listView);
        View next = content.adapter.getChildView(0, 1, false, null, content.listView);
        lecture.findViewById(R.id.option_button).performClick();
        // isFreeToggleButton is an adapter field that the lecture's option dialog binds. Checking
        // it stores "True" as the lecture's isFree and "true" in its video_is_changes column,
        // which is read below with a raw query.
        content.adapter.isFreeToggleButton.setChecked(true);
        CourseVideoModel first = db.getVideosBySection(COURSE, sectionId).get(0);
        assertEquals("True", first.isFree);
        android.database.Cursor row = db.getReadableDatabase().rawQuery("SELECT video_is_changes FROM table_course_video WHERE video_id=?", new String[] {first.videoId});
        row.moveToFirst();
        assertEquals("true", row.getString(0));
        row.close();

        // the edit view serves the lecture whose dialog is open: rename it, then open the next one's
        ((EditText) content.adapter.edtVideoLayout.findViewById(R.id.edt_video_name)).setText("Concave mirror");
        // The save applies to the first lecture, whose dialog is open. Opening the next lecture's
        // dialog afterwards must carry neither the new title nor the free flag over to it: it
        // stays "False".
        content.adapter.edtVideoLayout.findViewById(R.id.save_button).performClick();
        next.findViewById(R.id.option_button).performClick();
        assertEquals("Concave mirror", db.getVideosBySection(COURSE, sectionId).get(0).title);
        assertEquals("True", db.getVideosBySection(COURSE, sectionId).get(0).isFree);
        assertEquals("False", db.getVideosBySection(COURSE, sectionId).get(1).isFree);
    }

    @Test
    public void deletingASectionOfAQueuedCourseRemovesItOnTheDeviceOnly() throws Exception {
        signIn("9000000002", "author123");
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        CourseSectionsFragment content = openContent();
        createSection(content, "Prisms");
        waitFor(() -> content.adapter.getGroupCount() == 1 && content.adapter.getChildrenCount(0) == 2);
        String sectionId = db.getSectionsByCourse(COURSE).get(0).sectionId;
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Media"), "Uploads/Courses/" + COURSE + "/" + sectionId);

        content.adapter.getGroupView(0, true, null, content.listView).findViewById(R.id.option_button_sec).performClick();
        // For a queued course, Delete removes the section row, its lecture rows and the copied
        // folder on the device, and the list loses its group at once, with no server call to wait
        // for.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertTrue(db.getSectionsByCourse(COURSE).isEmpty());
        assertTrue(db.getVideosBySection(COURSE, sectionId).isEmpty());
        assertFalse(dir.exists());
        assertEquals(0, content.adapter.getGroupCount());
    }
}
