/*
 * Covers the admin panel: reaching it from the profile's institute entry, its ten tabs, the home
 * tab's figures, its return after Android saves and destroys it, and its refusal of a student.
 * panel() is the shared start: it signs in as the admin, builds the activity through setup and
 * waits until moduleData, the panel's loaded data, is set. Tests run with an h2000dp screen
 * height.
 */
package com.jaldevik.shrikrupascienceacademy.AdminHome.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.home.net.ProfileFragment;

/** Job 36: the admin panel, reached from Profile's "My institute", with the tabs and figures of home/admin_content/. */
@Config(qualifiers = "h2000dp")
public class AdminHomeTest extends AppTestBase {
    @Test
    public void myInstituteOpensTheDashboardWithTheInstitutesTabsAndFigures() {
        // signInAs logs out any earlier user first, so the admin's session replaces the one left
        // before.
        MainActivity main = open(MainActivity.class, signInAs("9000000003", "admin123"));
        waitFor(() -> true);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.your_placeholder, new ProfileFragment()).commitNow();
        // tap() moves the looper clock 1100 ms ahead first, so the debounced entry does not ignore
        // the click.
        tap(main.findViewById(R.id.my_institute));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AdminHome.class.getName(), next.getComponent().getClassName());

        // The recorded intent is started by hand, because Robolectric only records it.
        AdminHome admin = open(AdminHome.class, next);
        // moduleData stays null until the panel's data has loaded.
        waitFor(() -> admin.moduleData != null);
        TabLayout tabs = admin.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // Compared in order; the tab helper finds each page's fragment by its position, so order
        // counts.
        assertEquals(List.of("Home", "Authors", "Videos", "Courses", "Banners", "Anouncement", "Subscribers", "Meetings", "Users", "Settings"), titles);

        List<String> texts = new ArrayList<>();
        View home = tab(admin, "Home");
        texts(home, texts);
        // The API request count must be a positive integer without a leading zero, so 12 passes
        // and 0 or 012 fail.
        assertTrue(((TextView) home.findViewById(R.id.textview_api_requests)).getText().toString().matches("[1-9][0-9]*"));
        assertTrue(((TextView) home.findViewById(R.id.textview_bandwidth_usage)).getText().toString().endsWith(" MB"));
        assertEquals("2021-06-01", ((TextView) home.findViewById(R.id.date_from)).getText().toString());
        assertTrue(texts.toString(), texts.contains("Shri Krupa Science Academy"));
        assertTrue(texts.toString(), texts.contains("office@academy.example"));
        assertTrue(texts.toString(), texts.contains("3 Courses"));
        // After the home tab is shown, the panel's dialogView is INVISIBLE.
        assertEquals(View.INVISIBLE, admin.dialogView.getVisibility());
    }

    @Test
    public void everyTabComesBackWhenAndroidRestoresTheAppsProcess() {
        ActivityController<AdminHome> panel = panel();
        TabLayout tabs = panel.get().findViewById(R.id.tabs);
        // Each tab is selected once so every page's fragment exists before the state is saved.
        for (int i = 0; i < tabs.getTabCount(); i++) tab(panel.get(), String.valueOf(tabs.getTabAt(i).getText()));
        Bundle state = new Bundle();
        // The controller takes the activity down in Android's order, saving state into the bundle
        // between stop and destroy.
        panel.pause().stop().saveInstanceState(state).destroy();

        // A new activity built from the same intent and set up with the saved bundle matches what
        // Android does when it recreates the screen in a new process.
        AdminHome restored = Robolectric.buildActivity(AdminHome.class, panel.getIntent()).setup(state).get();
        waitFor(() -> restored.moduleData != null);
        assertEquals(10, ((TabLayout) restored.findViewById(R.id.tabs)).getTabCount());
        // The last tab must be shown again in the restored panel.
        assertTrue(tab(restored, "Settings").isShown());
    }

    /** Signs in as the institute's admin and opens the admin panel, loaded; returns its controller. */
    public static ActivityController<AdminHome> panel() {
        signInAs("9000000003", "admin123");
        // setup() runs create, start, post-create, resume and visible in one call.
        ActivityController<AdminHome> panel = Robolectric.buildActivity(AdminHome.class, new Intent(RuntimeEnvironment.getApplication(), AdminHome.class)).setup();
        waitFor(() -> panel.get().moduleData != null);
        return panel;
    }

    @Test
    public void aStudentWhoOpensThePanelIsSentBack() {
        signInAs("9000000001", "student123");
        AdminHome admin = open(AdminHome.class, new Intent(RuntimeEnvironment.getApplication(), AdminHome.class));
        // A student is sent away: the panel finishes itself, shows a toast and never sets
        // moduleData.
        waitFor(admin::isFinishing);
        assertEquals("We are processing your request, Please try after sometime!", lastToast());
        assertEquals(null, admin.moduleData);
    }
}
