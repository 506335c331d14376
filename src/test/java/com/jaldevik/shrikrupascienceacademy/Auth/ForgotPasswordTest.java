/*
 * Drives the forgot-password flow through real screens against BackendServer and checks the
 * outcome in its stored users and OTPs and in the app's toasts. requestOtp is the shared first
 * half: it reaches the screen from the login link and returns only after a new OTP exists. The
 * first test then runs the whole chain in one process: register, log out, reset, refuse the old
 * password, accept the new one. The others cover a wrong OTP, an unknown number and an empty
 * field.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.PreferencesManager;
import app.home.SettingsFragment;
import backend.BackendServer;

public class ForgotPasswordTest extends AppTestBase {
    /** Opens the screen from the login screen's link, types the phone and asks for the OTP; returns once it was sent. */
    static forgotPassword requestOtp(String phone) {
        // A fresh login screen each call, so the link's started intent is the only one queued.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        forgotPassword screen = open(forgotPassword.class, shadowOf(login).getNextStartedActivity());
        // The OTP stored before sending, so the wait below needs a new one; after registering the
        // same phone, the registration OTP would otherwise end the wait at once.
        String before = BackendServer.lastOtp(phone);
        screen.phoneEditText.setText(phone);
        screen.sendOtpButton.performClick();
        waitFor(() -> BackendServer.lastOtp(phone) != null && !BackendServer.lastOtp(phone).equals(before));
        // The toast is awaited on its own, since the OTP can be stored before the screen shows it.
        waitFor(() -> "OTP sent to your phone number".equals(lastToast()));
        return screen;
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        // Register, log out in Settings, then "forgot password", in one process as a user would: both OTP screens start
        // the SMS retriever, which fails on its failure listener here (no Play services) and ends no thread.
        VerifyActivity verify = register(open(RegisterActivity.class, null), "Vikram Shah", "9000000201", "oldpass123");
        // The intent the verify screen started after registering leads to the main screen.
        MainActivity main = openMain(shadowOf(verify).getNextStartedActivity());
        show(main, new SettingsFragment()).logoutButton.performClick();
        // The reset starts from a logged-out state, as for a user who cannot sign in.
        assertFalse(new PreferencesManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        forgotPassword screen = requestOtp("9000000201");
        // The OTP the server stored for this phone is typed exactly.
        screen.otpEditText.setText(BackendServer.lastOtp("9000000201"));
        screen.verifyButton.performClick();
        // A correct OTP swaps the OTP section for the new-password section.
        waitFor(() -> screen.passwordDetails.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.otpDetails.getVisibility());
        screen.newPasswordEditText.setText("newpass456");
        screen.findViewById(R.id.btn_change_password).performClick();
        // Setting the new password closes the screen.
        waitFor(screen::isFinishing);
        assertEquals("New Password set successfully", lastToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText("9000000201");
        login.passwordInput.setText("oldpass123");
        login.loginButton.performClick();
        // The toast is read only once the login button is enabled again.
        waitFor(login.loginButton::isEnabled);
        assertEquals("Invalid phone number or password", lastToast());
        assertFalse(login.isFinishing());

        // The same phone now reaches MainActivity with the new password.
        assertEquals(MainActivity.class.getName(), signIn("9000000201", "newpass456").getComponent().getClassName());
        // Play services' handler thread, which the retriever's calls run on, is still alive
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("GoogleApiHandler")));
    }

    @Test
    public void wrongOtpClosesTheScreenAndKeepsThePassword() {
        // The password before the attempt, compared at the end.
        String password = BackendServer.user("9000000004").get("password");
        forgotPassword screen = requestOtp("9000000004");
        String otp = BackendServer.lastOtp("9000000004");
        // Only the first digit changes, so the length stays the same and the code always differs:
        // 123456 becomes 223456, and 523456 becomes 123456.
        screen.otpEditText.setText((otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        screen.verifyButton.performClick();
        // A wrong OTP closes the screen instead of allowing another try.
        waitFor(screen::isFinishing);
        assertEquals("Error :Not valid otp", lastToast());
        assertEquals(View.GONE, screen.passwordDetails.getVisibility());
        assertEquals(password, BackendServer.user("9000000004").get("password"));
    }

    @Test
    public void unknownNumberIsToldAndTheScreenCloses() {
        // Opened directly; the link is not needed to reach the server's refusal.
        forgotPassword screen = Robolectric.buildActivity(forgotPassword.class).setup().get();
        screen.phoneEditText.setText("9000000299");
        screen.sendOtpButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals("Error :Mobile number is not valid!", lastToast());
        // The server stored no OTP for a number it does not know.
        assertNull(BackendServer.lastOtp("9000000299"));
    }

    @Test
    public void emptyNumberIsRefusedOnTheScreen() {
        forgotPassword screen = Robolectric.buildActivity(forgotPassword.class).setup().get();
        // No number typed; the check happens on the screen, so nothing is awaited.
        screen.sendOtpButton.performClick();
        assertEquals("Error :Number is empty", lastToast());
        assertEquals(View.VISIBLE, screen.sendOtpButton.getVisibility());
        // The OTP section stays visible and the screen stays open.
        assertTrue(screen.otpDetails.getVisibility() == View.VISIBLE && !screen.isFinishing());
    }
}
