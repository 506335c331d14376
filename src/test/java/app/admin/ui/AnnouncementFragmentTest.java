/*
 * Tests the admin panel's Anouncement tab. The tests cover a post reaching a student's
 * Notifications, an empty text being refused, and a post whose panel is destroyed before the
 * reply. The post helper taps the new-announcement button, fills the first EditText of the latest
 * dialog and taps Confirm. findEdit finds that field by walking the dialog's view tree.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHomeTest;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.Notifications;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 41: the admin panel's Anouncement tab posts an institute-wide announcement, which students read in Notifications. */
@Config(qualifiers = "h2000dp")
public class AnnouncementFragmentTest extends AppTestBase {
    @Test
    public void aPostedAnnouncementReachesStudentsNotifications() {
        AdminHome admin = openAdminPanel();
        View tab = tab(admin, "Anouncement");
        post(tab, "Science fair on Friday");
        waitFor(() -> "Announcement send successfully!".equals(lastToast()));
        // The posted text must also appear as a row in the admin's own tab.
        assertNotNull(row(tab, "Science fair on Friday"));

        signInAs("9000000001", "student123");
        Notifications notifications = open(Notifications.class, new Intent(RuntimeEnvironment.getApplication(), Notifications.class));
        // Rows can only be searched once the adapter is set, so that is awaited first.
        waitFor(() -> notifications.recyclerView.getAdapter() != null);
        waitFor(() -> row(notifications.recyclerView, "Science fair on Friday") != null);
    }

    @Test
    public void anEmptyAnnouncementIsNotPosted() {
        // Baselines on the server and in the panel's loaded data, so the test can show that
        // neither one grows.
        int before = BackendServer.rows("announcements").size();
        AdminHome admin = openAdminPanel();
        View tab = tab(admin, "Anouncement");
        int shown = admin.moduleData.announcements.size();
        post(tab, "");
        // An empty message gets the error toast, and both counts must stay unchanged.
        waitFor(() -> "An error occurred".equals(lastToast()));
        assertEquals(before, BackendServer.rows("announcements").size());
        assertEquals(shown, admin.moduleData.announcements.size());
    }

    @Test
    public void anAnnouncementPostedJustBeforeLeavingThePanelIsConfirmed() {
        ActivityController<AdminHome> panel = AdminHomeTest.panel();
        post(tab(panel.get(), "Anouncement"), "Holiday on Monday");
        panel.pause().stop().destroy();
        waitFor(() -> "Announcement send successfully!".equals(lastToast()));
        // Exactly one matching row: the post was neither lost with the destroyed panel nor stored
        // twice.
        assertEquals(1, BackendServer.rows("announcements").stream().filter(a -> a.get("message").equals("Holiday on Monday")).count());
    }

    static void post(View tab, String message) {
        tap(tab.findViewById(R.id.button_new_announcement));
        // The latest dialog is the one the button tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = findEdit(dialog.getWindow().getDecorView());
        input.setText(message);
        tap(withText(dialog.getWindow().getDecorView(), "Confirm"));
    }

    /**
     * Depth-first search returning the first EditText under v, or null when there is none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
