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
import android.widget.Toast;

import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Auth.RegisterActivity;
import com.jaldevik.shrikrupascienceacademy.Auth.VerifyActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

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
     * What a device has and Robolectric leaves empty: the device id, the HTTP agent, the APK's certificate and the
     * application's process name (Robolectric's parsed ApplicationInfo keeps none from API 28 on once the manifest has
     * application meta-data, and WorkManager would then take the process for a secondary one); and WorkManager, started
     * on one thread in place of the library's start-up provider, which Robolectric does not run.
     */
    @Before
    public void device() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        BackendServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00".getBytes())};
        app.getApplicationInfo().processName = app.getPackageName();
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    /** Each test starts the app anew in the same class loader: the one-per-process singletons go with it. */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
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

    /** Opens MainActivity with the intent the login gave and waits until its home content has answered (Home shows). */
    public static MainActivity openMain(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Home") != null);
        return main;
    }

    /** Shows a fragment in MainActivity's placeholder, as the bottom bar's account and settings tabs do. */
    public static <T extends Fragment> T show(MainActivity main, T fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.your_placeholder, fragment).commitNow();
        return fragment;
    }

    /** Fills RegisterActivity's form as a user does (country code as the picker shows it, +91) and taps "sign up". */
    public static RegisterActivity fillRegisterForm(RegisterActivity form, String name, String phone, String password, String confirmation) {
        form.nameInput.setText(name);
        form.emailInput.setText(phone + "@mail.example");
        form.phoneInput.setText(phone);
        form.passwordInput.setText(password);
        form.confirmPasswordInput.setText(confirmation);
        form.findViewById(R.id.btn_sign_up).performClick();
        return form;
    }

    /** Registers as a user does: the form, then VerifyActivity with the OTP the server sent; returns the finished verify screen. */
    public static VerifyActivity register(RegisterActivity form, String name, String phone, String password) {
        fillRegisterForm(form, name, phone, password, password);
        VerifyActivity verify = open(VerifyActivity.class, shadowOf(form).getNextStartedActivity());
        waitFor(() -> BackendServer.lastOtp(phone) != null);
        verify.otpInput.setText(BackendServer.lastOtp(phone));
        verify.verifyButton.performClick();
        waitFor(verify::isFinishing);
        return verify;
    }

    /** The URLs of the requests the app's own request queue finishes from now on (answered or failed). */
    public static List<String> finishedRequests() {
        List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.jaldevik.shrikrupascienceacademy.Base.InANutshell.getInstance().requestQueue
                .addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** Whether one of the URLs contains the text. */
    public static boolean has(List<String> urls, String text) {
        return urls.stream().anyMatch(url -> url.contains(text));
    }

    /** Signs in and opens the main screen as the login screen does; returns it once the home content has come. */
    public static com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity openMain(String phone, String password) {
        com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity main =
                open(com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity.class, signIn(phone, password));
        waitFor(() -> main.homeData != null && main.getSupportFragmentManager().findFragmentByTag("Home") != null);
        return main;
    }

    /** Taps the bottom bar's item with this id and returns the fragment it shows. */
    public static androidx.fragment.app.Fragment tab(android.app.Activity main, int itemId) {
        View item = find(main.findViewById(R.id.navbar), v -> v instanceof androidx.appcompat.view.menu.MenuView.ItemView
                && ((androidx.appcompat.view.menu.MenuView.ItemView) v).getItemData().getItemId() == itemId);
        item.performClick();
        waitFor(() -> true);
        return ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
    }

    /** The first view under root (root included) that matches. */
    public static View find(View root, java.util.function.Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Signs in as this user, after logging out whoever is signed in (Settings' logout), as on a shared device. */
    public static Intent signInAs(String phone, String password) {
        Application context = RuntimeEnvironment.getApplication();
        if (new app.core.PreferencesManager(context).isLoggedIn()) {
            app.session.SessionHelper.logout(context);
        }
        return signIn(phone, password);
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

    /** The item view at this position of a list, laid out as on a 1080x1920 screen. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity started last (by any context of the app) since the previous call, or null. */
    public static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** Runs the IntentService the app last asked Android to start, as Android would (on the calling test's thread). */
    @SuppressWarnings("unchecked")
    public static void runStartedService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue("no service was started", intent != null);
        try {
            Class<? extends android.app.IntentService> type = (Class<? extends android.app.IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A course of the signed-in author, with one section ("<title without spaces>Sec"), made on the server with the app's multipart client; returns its id. */
    public static String createServerCourse(String title) throws Exception {
        String data = "{\"course\":{\"course_title\":\"" + title + "\",\"course_des\":\"d\",\"course_learn\":\"l\",\"course_req\":\"r\",\"course_tags\":\"t\",\"course_level\":\"Beginner\",\"course_price\":\"0\",\"course_cover_image\":\"iVBORw0KGgo=\"},"
                + "\"sections\":[{\"section_id\":\"" + title.replaceAll("\\W", "") + "Sec\",\"section_name\":\"Basics\",\"section_no\":\"1\"}]}";
        okhttp3.ResponseBody body = app.core.ApiClient.createService(RuntimeEnvironment.getApplication())
                .createCourse(okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), data), null).execute().body();
        return new org.json.JSONObject(body.string()).getString("course_id");
    }

    /** A channel video (downloadable, not sharable) of the signed-in author uploaded with the app's multipart client; returns its id. */
    public static String createServerVideo(String title) throws Exception {
        java.io.File file = java.io.File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        okhttp3.MediaType text = okhttp3.MediaType.parse("text/plain");
        okhttp3.MultipartBody.Part video = okhttp3.MultipartBody.Part.createFormData("video_file", file.getName(), okhttp3.RequestBody.create(okhttp3.MediaType.parse("video/mp4"), file));
        okhttp3.ResponseBody body = app.core.ApiClient.createService(RuntimeEnvironment.getApplication()).uploadVideo(
                okhttp3.RequestBody.create(text, "60000"), okhttp3.RequestBody.create(text, "about " + title), okhttp3.RequestBody.create(text, "tag"),
                okhttp3.RequestBody.create(text, "True"), okhttp3.RequestBody.create(text, "False"), okhttp3.RequestBody.create(text, "8"),
                okhttp3.RequestBody.create(text, title), okhttp3.RequestBody.create(text, "0"), video, null, null, null).blockingGet();
        return new org.json.JSONObject(body.string()).getString("video_id");
    }

    /** Shows a tab of My Channel's pager (1 videos, 2 courses) and returns its page. */
    public static View channelTab(androidx.viewpager.widget.ViewPager pager, int tab) {
        pager.setCurrentItem(tab);
        waitFor(() -> true);
        int list = tab == 1 ? R.id.recycerview_videos_channel : R.id.recycerview_course_uploaded;
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).findViewById(list) != null) return pager.getChildAt(i);
        throw new AssertionError("tab " + tab + " not shown");
    }

    /** The text of the last toast shown, plain or FancyToast (whose text sits in its view). */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() instanceof TextView) return ((TextView) toast.getView()).getText().toString();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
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

    /** Lets a player run until it is ready or fails: its clock moves only as the test moves it. */
    public static void playUntilReady(com.google.android.exoplayer2.Player player) {
        long end = System.currentTimeMillis() + 30000;
        while (player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_READY && player.getPlayerError() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Android's part when the app starts a service (ExoPlayer's download service): runs it with the app's intent,
     *  in the running instance if there is one. */
    public static <T extends android.app.Service> T runStartedService(Class<T> type, T running) {
        Intent intent = null;
        long end = System.currentTimeMillis() + 20000;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null
                || !intent.getComponent().getClassName().equals(type.getName())) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no service started", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (running == null) {
            // A new process: no download service is attached yet; the device's network is online and validated.
            ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.google.android.exoplayer2.offline.DownloadService.class, "downloadManagerHelpers")).clear();
            android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        }
        running.onStartCommand(intent, 0, 2);
        return running;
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

    /** In a fresh admin panel's tab, presses the button reading "from" on the row showing this title and waits until it reads "to"; returns it. */
    public static android.widget.Button pressInAdminTab(String tabTitle, String rowTitle, String from, String to) {
        android.widget.Button button = (android.widget.Button) withText(row(tab(openAdminPanel(), tabTitle), rowTitle), from);
        tap(button);
        waitFor(() -> to.contentEquals(button.getText()));
        return button;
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
