/*
 * Drives AddCourse under Robolectric in three cases: a new draft opened from the channel's courses
 * tab, a draft refused for an empty field, and an existing draft edited by course_id. fill and
 * pickCover set up the form, with pickCover answering the image picker's request with a PNG
 * written to the cache directory. Saved drafts are read back from AppDatabase and checked field by
 * field. The flags there are stored as "true"/"false" strings.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;
import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

/** Job 32: an author creates and edits a local course draft with its cover image and flags. */
public class AddCourseTest extends AppTestBase {

    /**
     * Sets every text field. Title and description come from the caller so a test can leave one
     * empty, and the other fields get fixed non-empty values.
     */
    static void fill(AddCourse add, String title, String description) {
        add.titleEdit.setText(title);
        add.descriptionEdit.setText(description);
        add.learnEdit.setText("Mirrors and lenses");
        add.requirementsEdit.setText("Class 10 physics");
        add.tagsEdit.setText("optics");
        add.priceEdit.setText("499");
    }

    /** The author picks a cover picture in the image picker that AddCourse opens. */
    static void pickCover(AddCourse add) throws Exception {
        add.thumbnailView.performClick();
        // The intent from the for-result record is kept because receiveResult needs it to match
        // the reply to this request.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectActivity.class.getName(), picker.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40×30 PNG is written so the path handed back points to a decodable image
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path goes back in the result_file_path extra with RESULT_OK, as the picker's own
        // reply would carry it.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_file_path", picture.getAbsolutePath()));
    }

    @Test
    public void authorSavesANewDraftFromMyChannel() throws Exception {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        Channel channel = open(Channel.class, new Intent());
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The courses tab is page 2 of the channel pager, and its button starts AddCourse.
        View courses = channelTab(pager, 2);
        courses.findViewById(R.id.fab_create_course).performClick();
        Intent next = shadowOf(channel).getNextStartedActivity();
        assertEquals(AddCourse.class.getName(), next.getComponent().getClassName());

        AddCourse add = open(AddCourse.class, next);
        fill(add, "Optics", "Light and its laws");
        // Index 1 of the level spinner is "Intermediate". selectedLevel changes only after the
        // selection is reported, hence the wait.
        add.levelSpinner.setSelection(1);
        waitFor(() -> "Intermediate".equals(add.selectedLevel));
        pickCover(add);
        // coverImagePath doubles as the failure message, so a missing file shows its path.
        assertTrue(add.coverImagePath, new File(add.coverImagePath).exists());
        add.castingToggle.setChecked(true);
        add.streamingToggle.setChecked(false);
        add.saveButton.performClick();

        assertEquals("Course Saved successfully", lastToast());
        assertTrue(add.isFinishing());
        // The "true" flag selects queued courses, and exactly the one just saved is expected.
        List<CourseData> drafts = new AppDatabase(app).getCoursesInQueue("true");
        assertEquals(1, drafts.size());
        CourseData draft = drafts.get(0);
        // The generated id differs per run, so only its length of 18 is checked.
        assertEquals(18, draft.KEY_COURSE_ID.length());
        assertEquals("Optics", draft.KEY_COURSE_TITLE);
        assertEquals("Intermediate", draft.KEY_COURSE_LEVEL);
        assertEquals("499", draft.KEY_COURSE_PRICE);
        assertEquals(add.coverImagePath, draft.KEY_COURSE_COVER_IMAGE);
        // The test never touched the download or rooted settings, so these two asserts check their
        // defaults: download on, rooted off.
        assertEquals("true", draft.KEY_COURSE_IS_DOWNLOAD);
        assertEquals("false", draft.KEY_COURSE_IS_STREAM);
        assertEquals("true", draft.KEY_COURSE_IS_CASTING);
        assertEquals("false", draft.KEY_COURSE_IS_ROOTED);
        // Channel's start is read from the application's started activities, not from the finished
        // AddCourse.
        assertEquals(Channel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldKeepsTheDraftUnsaved() throws Exception {
        signIn("9000000002", "author123");
        AddCourse add = open(AddCourse.class, new Intent());
        fill(add, "Optics", "");
        // Waits until the spinner has reported some level, so only the empty description can cause
        // the refusal.
        waitFor(() -> add.selectedLevel != null);
        pickCover(add);
        add.saveButton.performClick();
        assertEquals("Please fill all data", lastToast());
        assertTrue(new AppDatabase(RuntimeEnvironment.getApplication()).getCoursesInQueue("true").isEmpty());
    }

    @Test
    public void editingADraftKeepsItQueuedAndMarksItChanged() throws Exception {
        signIn("9000000002", "author123");
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // Inserted straight into the database with an 18-character id like a generated one. The
        // values follow the CourseData constructor's parameter order, and "Advance" ends up as the
        // level.
        db.insertCourse(new CourseData("DRAFT0000000000001", "Waves", "Sound", "Pitch", "None", "waves", "99", "/none.jpg",
                "Advance", "true", "true", "false", "false", "false", "true"));
        // The course_id extra makes AddCourse load the stored row into its fields instead of
        // starting empty.
        AddCourse add = open(AddCourse.class, new Intent().putExtra("course_id", "DRAFT0000000000001"));
        assertEquals("Waves", add.titleEdit.getText().toString());
        waitFor(() -> "Advance".equals(add.selectedLevel));
        add.titleEdit.setText("Waves and sound");
        add.saveButton.performClick();

        assertEquals("Course Updated successfully", lastToast());
        CourseData saved = db.getCourseById("DRAFT0000000000001").get(0);
        assertEquals("Waves and sound", saved.KEY_COURSE_TITLE);
        // Saving an edit leaves the draft in the queue and sets its changed flag, both as the
        // string "true".
        assertEquals("true", saved.KEY_COURSE_IS_IN_QUE);
        assertEquals("true", saved.KEY_COURSE_IS_CHANGES);
    }
}
