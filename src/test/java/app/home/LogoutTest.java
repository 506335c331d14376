/*
 * Checks two ways a signed-in student is logged out: the Settings logout button, and a stored
 * token the server refuses. Each ends with a LoginActivity intent, the user's preferences cleared
 * and no user id left in the database.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;
import app.core.PreferencesManager;
import app.user.model.UserProfile;

public class LogoutTest extends AppTestBase {
    @Test
    public void logoutInSettingsClearsTheDeviceAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain(signIn("9000000001", "student123"));
        // Intents started while opening the screen are drained by the loop below, so the next one
        // read comes from the logout tap.
        SettingsFragment settings = show(main, new SettingsFragment());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        settings.logoutButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen start a fresh task instead of sitting
        // above MainActivity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new PreferencesManager(app).isLoggedIn());
        assertTrue(app.getSharedPreferences("InANutshell", 0).getAll().isEmpty());
        assertNull(new AppDatabase(app).getUser().id);
        LoginActivity login = open(LoginActivity.class, next);
        assertFalse(login.isFinishing());
        assertNotNull(login.phoneInput);
    }

    @Test
    public void tokenTheServerRefusesLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = signIn("9000000001", "student123");
        AppDatabase db = new AppDatabase(app);
        UserProfile user = db.getUser();
        // The stored user's token is replaced and the row written back, so MainActivity opens with
        // a token the server refuses.
        user.token = "0000000000000000000000000000000000000000";
        db.deleteAllUsers();
        db.insertUser(user);
        open(MainActivity.class, next);
        waitFor(() -> !new PreferencesManager(app).isLoggedIn());
        assertEquals("You are logged out from these device!", lastToast());
        // Other activities may be started before the login one, so started intents are read until
        // one names LoginActivity or none remain.
        Intent login = shadowOf(app).getNextStartedActivity();
        while (login != null && !login.getComponent().getClassName().equals(LoginActivity.class.getName())) login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertNull(new AppDatabase(app).getUser().id);
    }
}
