/*
 * Tests MyFirebaseMessagingService under Robolectric against BackendServer. After a sign-in,
 * opening MainActivity sends the Firebase instance token to "account/update_token/" and stores
 * "updated" in the "FirebaseMessagingToken" preference; a second start with that flag set sends no
 * token. onNewToken first stores the raw token, which becomes "updated" once the server takes it,
 * or is cleared when nobody is signed in. A messaging intent with notification extras must post
 * notification 0 on channel "nutshell" whose tap intent opens LoginActivity. token() is the shared
 * preference read that every token test checks.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Job 48: the messaging token reaches the server once; an incoming message shows a notification opening the login screen. */
public class MyFirebaseMessagingServiceTest extends AppTestBase {
    @Test
    public void startSendsTheTokenOnce() {
        Intent main = signIn("9000000001", "student123");
        List<String> done = finishedRequests();
        open(MainActivity.class, main);
        // The token request is awaited before the preference check, since the test expects
        // "updated" only after the server has answered.
        waitFor(() -> has(done, "account/update_token/"));
        assertEquals("updated", token());
        // The server's stored firebase_token must equal the instance id token Firebase gives in
        // the test, so the value sent is the device's own.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), BackendServer.user("9000000001").get("firebase_token"));
        // Clearing done leaves only the requests of the second start to inspect.
        done.clear();
        open(MainActivity.class, main);
        // The second start counts as finished once both the home content and the subscribed
        // courses have come back; only then does a missing update_token request prove that no
        // token was sent.
        waitFor(() -> has(done, "home/content/") && has(done, "channel/get_course_data_subs/"));
        assertFalse(has(done, "account/update_token/"));
    }

    @Test
    public void refreshedTokenIsStoredAndSent() {
        signIn("9000000001", "student123");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The raw token is checked before any wait, so onNewToken must store it at once.
        service.onNewToken("refreshed-token-0001");
        assertEquals("refreshed-token-0001", token());
        // The preference later turns to "updated" once the server accepts it, so the two values
        // mark the two stages.
        waitFor(() -> "updated".equals(token()));
        assertEquals("refreshed-token-0001", BackendServer.user("9000000001").get("firebase_token"));
    }

    @Test
    public void refusedTokenIsForgottenSoTheNextStartSendsIt() {
        // Nobody is logged in: the server refuses the token and the preference is cleared.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("refreshed-token-0002");
        // With no session the preference ends as null, so a later start finds no "updated" flag
        // and sends a token again.
        waitFor(() -> token() == null);
        assertNull(token());
    }

    @Test
    public void messageShowsNotificationThatOpensLogin() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("gcm.notification.title", "New lecture");
        push.putExtra("gcm.notification.body", "Velocity and acceleration is online");
        push.putExtra("message", "lecture");
        // startCommand hands the intent to the service as a delivered push; the gcm.notification.*
        // extras carry the title and body, and "message" is a plain data field.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notification id 0 is read, so the service must post under id 0.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("New lecture", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Velocity and acceleration is online", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("nutshell", shown.getChannelId());
        // The intent saved behind the PendingIntent is checked, which proves where a tap leads.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * The preferences file "InANutshell" opened in private mode (0) holds the key; null means no
     * token is stored.
     */
    private static String token() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("InANutshell", 0);
        return prefs.getString("FirebaseMessagingToken", null);
    }
}
