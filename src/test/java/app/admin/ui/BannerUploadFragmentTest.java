/*
 * Tests the admin panel's Banners tab. The first test uploads a file picked through the dialog's
 * file chooser and checks that the banner reaches the server and a student's home screen. It then
 * deletes two banners back to back and checks that only those two are gone. The second test checks
 * that Create refuses a missing title and a missing picture without closing the dialog.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 40: the admin panel's Banners tab uploads an image as a home banner and deletes one. */
@Config(qualifiers = "h2000dp")
public class BannerUploadFragmentTest extends AppTestBase {
    @Test
    public void anUploadedBannerShowsOnStudentsHomeAndDeletingItTakesItOff() throws Exception {
        // Writes the decoded bytes as results.png in external storage so the chooser has that file
        // to list.
        File picture = new File(Environment.getExternalStorageDirectory(), "results.png");
        Files.write(picture.toPath(), java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        View banners = tab(openAdminPanel(), "Banners");
        tap(banners.findViewById(R.id.fab_create_course));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_video_name)).setText("Results declared");
        // Tapping the upload field opens the file chooser as an alert dialog.
        tap(dialog.findViewById(R.id.textInputLayoutUploadVideo));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Falls back to searching the dialog's views when getListView returns null.
        ListView files = chooser.getListView() != null ? chooser.getListView() : findList(chooser.getWindow().getDecorView());
        int at = -1;
        // Records the position whose item equals "results.png" so that entry can be clicked.
        for (int i = 0; i < files.getCount(); i++) if ("results.png".equals(files.getItemAtPosition(i))) at = i;
        files.performItemClick(null, at, at);
        tap(withText(dialog.getWindow().getDecorView(), "Create"));
        waitFor(() -> "Banner uploaded successfully, Changes will reflect soon!".equals(lastToast()));
        assertTrue(BackendServer.rows("banners").stream().anyMatch(b -> b.get("title").equals("Results declared")));

        // signInAs yields the intent the student's home screen is opened with.
        MainActivity home = open(MainActivity.class, signInAs("9000000001", "student123"));
        // The banner list is read only after the home data has loaded.
        waitFor(() -> home.homeData != null);
        assertTrue(home.banners.stream().anyMatch(b -> b.title.equals("Results declared")));

        // two banners deleted, the first reply not yet taken in when the second delete goes out
        View again = tab(openAdminPanel(), "Banners");
        // The banner deleted first must be at adapter position 0, the top row.
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycerview_course_uploaded)).getChildAdapterPosition(row(again, "Admissions open for 2024-25")));
        tap(withText(row(again, "Admissions open for 2024-25"), "More"));
        // Waits until the server has removed banner id 1 while its reply is still held back.
        CourseSubscribersFragmentTest.serverTook(() -> BackendServer.rows("banners").stream().noneMatch(b -> b.get("id").equals("1")));
        // performClick rather than tap, so the second delete goes out before the first reply is
        // taken in.
        withText(row(again, "Results declared"), "More").performClick();
        // Waits until both replies have been handled and both rows are gone.
        waitFor(() -> row(again, "Results declared") == null && row(again, "Admissions open for 2024-25") == null);
        assertFalse(BackendServer.rows("banners").stream().anyMatch(b -> b.get("title").equals("Results declared")));
        // A third banner must remain: the two deletes together removed only their own rows.
        assertTrue(row(again, "New: Calculus Basics") != null);
    }

    @Test
    public void createWithoutATitleOrWithoutAPictureUploadsNothing() {
        int before = BackendServer.rows("banners").size();
        View banners = tab(openAdminPanel(), "Banners");
        tap(banners.findViewById(R.id.fab_create_course));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View create = withText(dialog.getWindow().getDecorView(), "Create");
        // With no title, the title toast is shown first.
        tap(create);
        assertEquals("Please give title to banner", lastToast());
        ((EditText) dialog.findViewById(R.id.edt_video_name)).setText("Without a picture");
        tap(create);
        // With a title but no file, the picture toast follows, the dialog stays open and the
        // server gains no row.
        assertEquals("Please select banner", lastToast());
        assertTrue(dialog.isShowing());
        assertEquals(before, BackendServer.rows("banners").size());
    }

    /**
     * Depth-first search returning the first ListView under v, or null when there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
