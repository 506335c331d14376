/*
 * Signs in through the login screen as a student, an author and an admin, and checks what each
 * role then gets. Each check looks at PreferencesManager, the local AppDatabase,
 * SessionHelper.authState, the views the role sees and the record BackendServer holds. The author
 * and admin tests drain the activity queue before a click, so that the next started intent is
 * known to come from that click. Two tests cover refusals: a wrong password comes back from the
 * server, and an empty password is refused on the screen.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppDatabase;
import app.core.PreferencesManager;
import app.home.net.ProfileFragment;
import app.session.SessionHelper;
import backend.BackendServer;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void studentLogsInAndLandsOnMain() {
        // signIn returns the intent started after login; for a student it opens MainActivity.
        Intent next = signIn("9000000001", "student123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new PreferencesManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // The logged-in user is stored locally under the phone number.
        assertEquals("9000000001", new AppDatabase(RuntimeEnvironment.getApplication()).getUser().phoneNo);
        MainActivity main = open(MainActivity.class, next);
        waitFor(() -> true);
        assertFalse(main.isFinishing());
        // The role flag is the string "False", not a boolean.
        assertEquals("False", SessionHelper.authState.isAuthor);
        // the device's integrity flags: kept for the course player's checks and reported to the server
        try (Cursor row = new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT basic_integrity, ctc FROM table_integrity", null)) {
            // The integrity row is written at login.
            assertTrue(row.moveToFirst());
            assertEquals("false", row.getString(0));
        }
        // The device report reaches the server later, so the test waits until its record contains
        // the integrity field.
        waitFor(() -> BackendServer.user("9000000001").getOrDefault("device", "").contains("basicIntegrity="));
    }

    @Test
    public void authorGetsTheVideoPickerAndTheirChannel() throws Exception {
        MainActivity main = openMain(signIn("9000000002", "author123"));
        assertEquals("True", SessionHelper.authState.isAuthor);
        File storage = Environment.getExternalStorageDirectory();
        // Creates the external storage directory, which the chooser is expected to list.
        storage.mkdirs();
        // Three bytes that are not a valid MP4.
        Files.write(new File(storage, "broken.mp4").toPath(), new byte[] {1, 2, 3}); // a file the media player cannot open
        main.findViewById(R.id.fab).performClick(); // upload a video: the file chooser, not the become-an-author dialog
        List<String> shown = new ArrayList<>();
        // Collects every text in the dialog; the list is also the failure message, to show what
        // was listed.
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains(storage.getAbsolutePath()));
        assertFalse(shown.contains("Want be an Author?"));
        ListView files = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Searches the chooser's items for the broken file's position; the later click uses that
        // index.
        int broken = 0;
        while (!"broken.mp4".equals(files.getAdapter().getItem(broken))) broken++;
        while (shadowOf(main).getNextStartedActivity() != null) ;
        files.performItemClick(null, broken, broken);
        assertEquals("This video can't be played, please select another", lastToast());
        // No player screen is started for a file that cannot be played.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        ProfileFragment profile = show(main, new ProfileFragment());
        // For an author, the institute entry is hidden and the channel entry opens Channel.
        assertEquals(View.GONE, profile.getView().findViewById(R.id.my_institute).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        profile.getView().findViewById(R.id.my_channel).performClick();
        assertEquals(Channel.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminSeesMyInstituteWhichOpensAdminHome() {
        MainActivity main = openMain(signIn("9000000003", "admin123"));
        // The admin's owner flag is stored as the string "True", which is what makes the institute
        // entry visible.
        assertEquals("True", new AppDatabase(RuntimeEnvironment.getApplication()).getUser().isInstituteOwner);
        ProfileFragment profile = show(main, new ProfileFragment());
        View myInstitute = profile.getView().findViewById(R.id.my_institute);
        assertEquals(View.VISIBLE, myInstitute.getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a device's clock is past the 1 s tap debounce
        myInstitute.performClick();
        assertEquals(AdminHome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText("9000000001");
        // Only the last character of the password differs from the student's.
        login.passwordInput.setText("student124");
        login.loginButton.performClick();
        waitFor(login.loginButton::isEnabled);
        assertEquals("Invalid phone number or password", lastToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores nothing: the user is not logged in and the stored user's id stays
        // null.
        assertFalse(new PreferencesManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertNull(new AppDatabase(RuntimeEnvironment.getApplication()).getUser().id);
    }

    @Test
    public void emptyPasswordIsRefusedOnTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText("9000000001");
        // The password is left empty; the refusal is synchronous, so the toast is read without
        // waiting.
        login.loginButton.performClick();
        assertEquals("Please Enter all details!", lastToast());
        // The button stays enabled, since no request was sent.
        assertTrue(login.loginButton.isEnabled());
        assertFalse(login.isFinishing());
    }
}
