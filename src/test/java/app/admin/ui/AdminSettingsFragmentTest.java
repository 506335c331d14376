/*
 * Tests the admin panel's Settings tab against the test backend. The first test turns the three
 * author-tool switches off, saves and checks the stored settings row. It then checks that course 1
 * hides the new-announcement and requests controls, turns the switches back on and checks the
 * controls return. The second test taps save and at once destroys the panel, then still expects
 * the confirmation toast.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHomeTest;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Job 45: the admin panel's Settings tab saves the institute's permissions, which govern the authors' tools. */
@Config(qualifiers = "h2000dp")
public class AdminSettingsFragmentTest extends AppTestBase {
    /**
     * The switch ids under test; each one is expected to start checked.
     */
    static final int[] AUTHOR_TOOLS = {R.id.subscriber_requests_accept_author, R.id.announcement_author, R.id.meeting_author};

    @Test
    public void switchingOffTheAuthorToolsHidesThemFromTheAuthorUntilSwitchedOn() {
        View settings = tab(openAdminPanel(), "Settings");
        for (int id : AUTHOR_TOOLS) {
            CompoundButton toggle = settings.findViewById(id);
            assertTrue(toggle.isChecked());
            // performClick flips the switch, so after the loop all three are off.
            toggle.performClick();
        }
        save(settings);
        // Settings are kept as one row whose values are the strings "true" and "false".
        Map<String, String> saved = BackendServer.rows("settings").get(0);
        assertEquals("false", saved.get("announcement_author"));
        assertEquals("false", saved.get("meeting_author"));
        assertEquals("false", saved.get("subscriber_requests_accept_author"));
        // The untouched notifications setting must stay "true" after the save.
        assertEquals("true", saved.get("notifications"));

        CourseDetailActivity course = openOwnCourse("1");
        // withText returning null means the control is not rendered for the author with the tool
        // switched off.
        assertNull(withText(tab(course, "Announcements"), "New announcement"));
        assertNull(withText(tab(course, "Subscribers"), "Requests"));

        // A freshly opened panel must load the saved off state, so each switch is asserted
        // unchecked before it is flipped back.
        View again = tab(openAdminPanel(), "Settings");
        for (int id : AUTHOR_TOOLS) {
            CompoundButton toggle = again.findViewById(id);
            assertTrue(!toggle.isChecked());
            toggle.performClick();
        }
        save(again);
        assertEquals("true", BackendServer.rows("settings").get(0).get("announcement_author"));
        CourseDetailActivity back = openOwnCourse("1");
        assertNotNull(withText(tab(back, "Announcements"), "New announcement"));
        assertNotNull(withText(tab(back, "Subscribers"), "Requests"));
    }

    @Test
    public void settingsSavedJustBeforeLeavingThePanelAreConfirmed() {
        ActivityController<AdminHome> panel = AdminHomeTest.panel();
        tap(tab(panel.get(), "Settings").findViewById(R.id.update_changes));
        // The panel is destroyed before the save's reply arrives; the toast must still appear
        // afterwards.
        panel.pause().stop().destroy();
        waitFor(() -> "Changes updated in settings!".equals(lastToast()));
    }

    static void save(View settings) {
        // Clears earlier toasts so the wait cannot be met by a confirmation left over from a
        // previous save.
        ShadowToast.reset();
        tap(settings.findViewById(R.id.update_changes));
        waitFor(() -> "Changes updated in settings!".equals(lastToast()));
    }


}
