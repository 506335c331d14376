/*
 * Drives the author's Materials tab against the in-process backend. uploadedCourse creates a
 * course on the server and waits until the device sync has stored it. openMaterials opens that
 * course's detail screen as its author and waits until the third pager page holds a Materials
 * fragment with its adapter. Both tests then act through the adapter's group and child views. The
 * upload test picks a file through the section's chooser and checks the server row, the view
 * intent and the upload day; the delete test first puts a material on the server through the API
 * client, then removes it from its row.
 */
package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.channel.material.MaterialAdapter;
import app.core.AppDatabase;
import backend.BackendServer;

/** Job 35: the author uploads a file to a section on the Materials tab and deletes a material. */
public class CourseMaterialsFragmentTest extends AppTestBase {

    /** An uploaded course of the author, synced to the device as My Channel does; returns its server id. */
    static String uploadedCourse(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device check of the login leaves this row; the Content tab beside Materials reads it
        new AppDatabase(app).insertIntegrity("true", "true", "false", "false");
        String id = createServerCourse(title);
        // At first the course exists only on the server. fetchAllCourseData followed by
        // runStartedService runs the sync that copies it into the local database, and the wait
        // ends once getCourseById finds the id, so callers never open the screen before the row is
        // there.
        uploadCourseToServer.fetchAllCourseData(app);
        runStartedService(app);
        waitFor(() -> !new AppDatabase(app).getCourseById(id).isEmpty());
        return id;
    }

    /** Opens the course as its author from My Channel and shows the Materials tab. */
    static CourseMaterialsFragment openMaterials(String courseId) {
        // The extras mark the user as author and subscriber but not viewer, the way My Channel
        // opens one of its own courses.
        CourseDetailActivity detail = open(CourseDetailActivity.class, new Intent().putExtra("course_id", courseId)
                .putExtra("is_author", true).putExtra("is_subscriber", true).putExtra("is_viewer", false));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // The pager is filled later, so index 2 can only be selected after its adapter reports
        // more than two pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        pager.setCurrentItem(2);
        // A one-element array lets the lambda keep the fragment it finds. The wait also needs a
        // created view and a non-null adapter, because callers read adapter and listView right
        // away.
        CourseMaterialsFragment[] found = new CourseMaterialsFragment[1];
        waitFor(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f instanceof CourseMaterialsFragment && f.getView() != null) found[0] = (CourseMaterialsFragment) f;
            return found[0] != null && found[0].adapter != null;
        });
        return found[0];
    }

    @Test
    public void authorUploadsAFileToASection() throws Exception {
        signIn("9000000002", "author123");
        String courseId = uploadedCourse("Magnetism");
        // The chooser opened below lists this file by its name, and the loop over its entries
        // matches "field lines.pdf" exactly, space included.
        File sheet = new File(Environment.getExternalStorageDirectory(), "field lines.pdf");
        Files.write(sheet.toPath(), "%PDF-1.4 field lines".getBytes());
        CourseMaterialsFragment materials = openMaterials(courseId);
        MaterialAdapter adapter = (MaterialAdapter) materials.adapter;
        // A new course starts with one section and no materials, so the later wait for one child
        // shows that the upload arrived.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(0, adapter.getChildrenCount(0));

        // getGroupView with a null convertView builds a fresh header for section 0. Its option
        // button opens the section dialog, whose upload field then opens the file chooser.
        adapter.getGroupView(0, true, null, materials.listView).findViewById(R.id.option_button_sec).performClick();
        Dialog section = ShadowDialog.getLatestDialog();
        section.findViewById(R.id.textInputLayoutUploadVideo).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = CourseSectionsFragmentTest.findList(chooser.getWindow().getDecorView());
        // performItemClick with a null view selects the entry whose item equals the file name. If
        // no entry matches, nothing is clicked and the wait below never succeeds.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) if ("field lines.pdf".equals(entries.getAdapter().getItem(i))) entries.performItemClick(null, i, i);

        waitFor(() -> adapter.getChildrenCount(0) == 1);
        // The row is looked up by title. Its section_id is the course title plus "Sec", here
        // "MagnetismSec", and its size must equal the byte length of the written file.
        Map<String, String> onServer = BackendServer.row("materials", "title", "field lines.pdf");
        assertNotNull(onServer);
        assertEquals(courseId, onServer.get("course_id"));
        assertEquals("MagnetismSec", onServer.get("section_id"));
        assertEquals(String.valueOf(sheet.length()), onServer.get("size"));
        // the new row opens the material just uploaded
        started();
        adapter.getChildView(0, 0, true, null, materials.listView).findViewById(R.id.content_detail_ll).performClick();
        Intent[] view = new Intent[1];
        // The assignment inside the lambda keeps the intent for the assertions. Its data must end
        // with the file path that the server stored.
        waitFor(() -> (view[0] = started()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertTrue(view[0].getDataString().endsWith(onServer.get("file")));

        // opened again, its row shows the day it was uploaded
        CourseMaterialsFragment again = openMaterials(courseId);
        // The second fragment loads its list afresh, and the row's time text must equal the
        // server's uploaded_on value character for character.
        TextView day = again.adapter.getChildView(0, 0, true, null, again.listView).findViewById(R.id.txt_time);
        assertEquals(onServer.get("uploaded_on"), day.getText().toString());
    }

    @Test
    public void authorDeletesAMaterial() throws Exception {
        signIn("9000000002", "author123");
        String courseId = uploadedCourse("Electrostatics");
        // A temp file is enough here, because this test sends it straight through the API and not
        // through the chooser.
        File notes = File.createTempFile("charges", ".txt");
        Files.write(notes.toPath(), "Coulomb".getBytes());
        okhttp3.MediaType text = okhttp3.MediaType.parse("text/plain");
        // blockingGet waits for the multipart upload, so the material exists on the server before
        // the screen loads. The parts carry title, section id, course id, the size "7" (the length
        // of "Coulomb") and the file itself.
        app.core.ApiClient.createService(RuntimeEnvironment.getApplication()).uploadCourseMaterial(okhttp3.RequestBody.create(text, "charges.txt"),
                okhttp3.RequestBody.create(text, "ElectrostaticsSec"), okhttp3.RequestBody.create(text, courseId), okhttp3.RequestBody.create(text, "7"),
                okhttp3.MultipartBody.Part.createFormData("material_file", "charges.txt", okhttp3.RequestBody.create(text, notes))).blockingGet();
        String materialId = BackendServer.row("materials", "title", "charges.txt").get("id");

        CourseMaterialsFragment materials = openMaterials(courseId);
        MaterialAdapter adapter = (MaterialAdapter) materials.adapter;
        assertEquals(1, adapter.getChildrenCount(0));
        // The child row's download_button is the control that deletes the material. The adapter
        // drops the row at once, while the server delete and the toast come later, hence the two
        // waits.
        adapter.getChildView(0, 0, true, null, materials.listView).findViewById(R.id.download_button).performClick();
        assertEquals(0, adapter.getChildrenCount(0));
        waitFor(() -> BackendServer.row("materials", "id", materialId) == null);
        waitFor(() -> "Material Deleted Successfully".equals(lastToast()));
    }
}
