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

    /** Signs in as this user, after logging out whoever is signed in (Settings' logout), as on a shared device. */
    public static Intent signInAs(String phone, String password) {
        Application context = RuntimeEnvironment.getApplication();
        if (new app.core.PreferencesManager(context).isLoggedIn()) {
            app.session.SessionHelper.logout(context);
            new app.core.PreferencesManager(context).setLoggedIn(false); // a preferences object still held by the app may write the old flag back
        }
        return signIn(phone, password);
    }

    /** The text of the last toast (the app's FancyToasts carry it in their view), or null. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t != null && t.getView() instanceof TextView) return String.valueOf(((TextView) t.getView()).getText());
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view as a user does, a second after the last tap (the app's debounced buttons ignore quicker ones). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue("nothing happens on a tap", view.performClick());
    }

    /** The visible view under root that shows this text (a TextView, Button or EditText), or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list (the child of its RecyclerView) that shows this text, or null. */
    public static View row(View root, String text) {
        View v = withText(root, text);
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Signs in as the institute's admin and opens the admin panel (Profile's "My institute" screen), loaded. */
    public static com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome openAdminPanel() {
        signInAs("9000000003", "admin123");
        com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome admin = open(com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome.class,
                new Intent(RuntimeEnvironment.getApplication(), com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome.class));
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) admin.findViewById(R.id.view_pager)).getAdapter() != null);
        return admin;
    }

    /** Selects the tab whose title starts with this text (admin panel, course detail), as a user taps it; returns its view. */
    public static View tab(androidx.fragment.app.FragmentActivity activity, String title) {
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs);
        int at = -1;
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) if (String.valueOf(tabs.getTabAt(i).getText()).startsWith(title)) at = i;
        assertTrue("no tab " + title, at >= 0);
        tabs.getTabAt(at).select();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + at).getView();
    }

    /**
     * The author (9000000002) opens one of his courses as on his device: the app's start (MainActivity) syncs his
     * courses to the device by the uploadCourseToServer service (run here as Android would), then the course opens.
     */
    public static com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity openOwnCourse(String courseId) {
        Application context = RuntimeEnvironment.getApplication();
        open(com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity.class, signInAs("9000000002", "author123"));
        Intent[] sync = {null};
        waitFor(() -> {
            for (Intent i; (i = shadowOf(context).getNextStartedService()) != null; ) if (String.valueOf(i.getAction()).endsWith("GETDATA")) sync[0] = i;
            return sync[0] != null;
        });
        Robolectric.buildIntentService(com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer.class, sync[0]).create().handleIntent();
        waitFor(() -> !new app.core.AppDatabase(context).getCourseById(courseId).isEmpty());
        // The device check row a device keeps after login (job 2's device-info step, which LoginActivity does not take):
        // the author's course screen reads it and throws without it.
        new app.core.AppDatabase(context).insertIntegrity("true", "true", "false", "false");
        Intent intent = new Intent(context, com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity course = open(com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity.class, intent);
        waitFor(() -> course.pagerAdapter != null);
        return course;
    }

    /** The second student (9000000004) asks the author for a course from its detail screen (job 11's "request"), then leaves it. */
    public static void requestSubscription(String courseId) {
        signInAs("9000000004", "student123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        org.robolectric.android.controller.ActivityController<com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity> screen =
                Robolectric.buildActivity(com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity.class, intent).setup();
        waitFor(() -> screen.get().pagerAdapter != null);
        org.robolectric.shadows.ShadowToast.reset();
        com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity.requestCourseSubscription(screen.get());
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        screen.pause().stop().destroy();
    }
}
