package com.jaldevik.shrikrupascienceacademy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;

/**
 * Robolectric tests against the backend replacement (stubs/server); the main looper is paused. Conscrypt is off so
 * that the app and the server both use the JVM's TLS, which trusts the server through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /**
     * What a device has and Robolectric leaves empty: the device id, the HTTP agent and the APK's certificate; and
     * WorkManager, started on one thread in place of the library's start-up provider, which Robolectric does not run.
     */
    @Before
    public void device() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00".getBytes())};
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    /** Each test starts the app anew in the same class loader: the one-per-process singletons go with it. */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
    }

    /** Runs the main looper until the condition holds, giving Volley's threads time to answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in on the login screen as a user does; returns the intent of the screen it opens (MainActivity). */
    public static Intent signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText(phone);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as Android would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.add(text.toString());
            else if (hint != null && hint.length() > 0) out.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The login's device check (SafetyNet attestation, not available here) leaves the device's integrity flags in
     * table_integrity, which the Content tab of a subscribed course reads; LoginActivity does not store them, so a
     * test records an unrooted, non-emulated device's flags.
     */
    public static void deviceChecked() {
        new app.core.AppDatabase(RuntimeEnvironment.getApplication()).insertIntegrity("true", "true", "false", "false");
    }

    /**
     * Signs in, lets MainActivity sync the subscribed courses, taps the course's card among the home screen's trending
     * courses and opens the course screen it starts, waiting for its tabs (first for the course's local row when it
     * is given: a subscriber's or author's course, which MainActivity and the service it starts sync).
     */
    public static com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity openCourse(String phone, String password, String title, String localCourseId) {
        com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity main = open(com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity.class, signIn(phone, password));
        deviceChecked();
        // Android runs the service MainActivity starts to fetch an author's own courses; Robolectric only records it.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (service.getComponent().getClassName().equals(com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer.class.getName()))
                Robolectric.buildService(com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer.class, service).create().startCommand(0, 1);
        View[] card = new View[1];
        waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView trending = main.findViewById(R.id.trendings);
            if (trending != null && (localCourseId == null || !new app.core.AppDatabase(RuntimeEnvironment.getApplication()).getCourseById(localCourseId).isEmpty()))
                for (int i = 0; trending.getAdapter() != null && i < trending.getAdapter().getItemCount(); i++) {
                    trending.scrollToPosition(i);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = trending.findViewHolderForAdapterPosition(i);
                    List<String> t = new java.util.ArrayList<>();
                    if (holder != null) texts(holder.itemView, t);
                    if (t.contains(title)) {
                        card[0] = holder.itemView.findViewById(R.id.card_trending);
                        break;
                    }
                }
            return card[0] != null;
        });
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        card[0].performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(main).getNextStartedActivity();
        com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity course = open(com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity.class, next);
        waitFor(() -> course.pagerAdapter != null);
        return course;
    }

    /** The text of the latest toast, a plain one or one whose view is a TextView (FancyToast). */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() instanceof TextView) return ((TextView) toast.getView()).getText().toString();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * The Realtime Database and Messaging replacements are per-process singletons too: with the app's process their
     * data and the listeners of this test's screens go, so no later test's write reaches a screen of this one.
     */
    @After
    public void endFirebase() {
        ReflectionHelpers.setStaticField(com.google.firebase.database.FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(com.google.firebase.messaging.FirebaseMessaging.class, "instance", null);
    }
}
