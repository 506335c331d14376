package com.jaldevik.shrikrupascienceacademy.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;
import app.core.PreferencesManager;
import backend.BackendServer;

public class RegisterActivityTest extends AppTestBase {
    @Test
    public void registersWithTheServersOtpAndCanLogIn() {
        VerifyActivity verify = register("Nisha Rao", "9000000101", "secret123");
        assertEquals("+91", verify.countryCode);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> user = BackendServer.user("9000000101");
        assertEquals("Nisha Rao", user.get("username"));
        assertEquals("9000000101@mail.example", user.get("email"));
        assertEquals(user.get("token"), new AppDatabase(RuntimeEnvironment.getApplication()).getUser().token);
        waitFor(() -> BackendServer.user("9000000101").getOrDefault("device", "").contains("basicIntegrity="));

        new PreferencesManager(RuntimeEnvironment.getApplication()).setLoggedIn(false);
        Intent next = signIn("9000000101", "secret123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Nisha Rao", new AppDatabase(RuntimeEnvironment.getApplication()).getUser().username);
    }

    @Test
    public void shortPasswordIsRefusedOnTheForm() {
        RegisterActivity form = fillRegisterForm("Nisha Rao", "9000000102", "abc12", "abc12");
        assertEquals("Please Enter strong password!", lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void wrongOtpKeepsTheVerifyScreenAndMakesNoAccount() {
        RegisterActivity form = fillRegisterForm("Nisha Rao", "9000000103", "secret123", "secret123");
        VerifyActivity verify = open(VerifyActivity.class, shadowOf(form).getNextStartedActivity());
        waitFor(() -> BackendServer.lastOtp("9000000103") != null);
        String otp = BackendServer.lastOtp("9000000103");
        verify.otpInput.setText((otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        verify.verifyButton.performClick();
        waitFor(verify.verifyButton::isEnabled);
        assertEquals("Error :Invalid OTP", lastToast());
        assertFalse(verify.isFinishing());
        assertNull(BackendServer.user("9000000103"));
    }

    @Test
    public void registeredPhoneGetsNoOtp() {
        RegisterActivity form = fillRegisterForm("Asha Patil", "9000000001", "secret123", "secret123");
        VerifyActivity verify = open(VerifyActivity.class, shadowOf(form).getNextStartedActivity());
        waitFor(verify::isFinishing);
        assertEquals("Error :Phone number already exist with another user", lastToast());
        assertNull(BackendServer.lastOtp("9000000001"));
        assertTrue(form.isFinishing());
    }
}
