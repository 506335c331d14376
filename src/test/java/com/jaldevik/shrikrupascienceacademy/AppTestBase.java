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

    /** The text of the last toast shown, a plain one or one with its own text view (FancyToast); null if none. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast.getView() instanceof TextView) return ((TextView) toast.getView()).getText().toString();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
