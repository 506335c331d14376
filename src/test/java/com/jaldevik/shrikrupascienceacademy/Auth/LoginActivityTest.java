package com.jaldevik.shrikrupascienceacademy.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;
import app.core.PreferencesManager;
import app.session.SessionHelper;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void studentLogsInAndLandsOnMain() {
        Intent next = signIn("9000000001", "student123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new PreferencesManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertEquals("9000000001", new AppDatabase(RuntimeEnvironment.getApplication()).getUser().phoneNo);
        MainActivity main = open(MainActivity.class, next);
        waitFor(() -> true);
        assertFalse(main.isFinishing());
        assertEquals("False", SessionHelper.authState.isAuthor);
    }
}
