/*
 * Goes through the registration form, the OTP verify screen and the server's account creation,
 * then logs in with the new account. The first test picks an avatar through ImageSelectActivity's
 * result and follows the photo to the server's files. It also checks the stored token against the
 * local AppDatabase. Other tests cover the reset of an older version's session when the form
 * opens, a weak password, a wrong OTP and a phone that is already registered.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Map;

import javax.imageio.ImageIO;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;
import app.core.PreferencesManager;
import backend.BackendServer;

public class RegisterActivityTest extends AppTestBase {
    @Test
    public void registersWithAvatarAndTheServersOtpAndCanLogIn() throws Exception {
        RegisterActivity form = open(RegisterActivity.class, null);
        // Tapping the avatar starts the image picker; its result is fed back by hand below.
        form.avatarView.performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(form.getCacheDir(), "photo.png");
        // A 300×300 PNG, used as the picked photo.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        assertTrue(ImageIO.write(image, "png", photo));
        // The picker's answer carries the file path under "result_file_path".
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_file_path", photo.getPath()));
        // The form saves a copy as a JPEG named by the device's Android id, under
        // Media/Images/Profile.
        assertTrue(new File(form.getExternalFilesDir("Media"), "Images/Profile/" + form.getAndroidId() + ".jpg").exists());

        // register fills the form and completes OTP verification, and returns the verify screen.
        VerifyActivity verify = register(form, "Nisha Rao", "9000000101", "secret123");
        assertEquals("+91", verify.countryCode);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> user = BackendServer.user("9000000101");
        assertEquals("Nisha Rao", user.get("username"));
        // The server record's email is the phone number followed by @mail.example.
        assertEquals("9000000101@mail.example", user.get("email"));
        // The 300 px photo arrives 150 px wide, half its size.
        assertEquals(150, ImageIO.read(Paths.get("target/backend/files", user.get("avatar")).toFile()).getWidth()); // the photo, sampled down by Compressor
        // The token the server issued is the one stored locally.
        assertEquals(user.get("token"), new AppDatabase(RuntimeEnvironment.getApplication()).getUser().token);
        waitFor(() -> BackendServer.user("9000000101").getOrDefault("device", "").contains("basicIntegrity="));

        // Logs out by the preference only, so the login below uses the new account's password.
        new PreferencesManager(RuntimeEnvironment.getApplication()).setLoggedIn(false);
        Intent next = signIn("9000000101", "secret123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Nisha Rao", new AppDatabase(RuntimeEnvironment.getApplication()).getUser().username);
    }

    /** After an update (the stored VERSION is an older one's) the old login is reset when the form opens; the current one is kept. */
    @Test
    public void anUpdateResetsTheOldSessionOnTheForm() {
        // Signs in first so there is a session to keep or reset.
        signIn("9000000001", "student123");
        open(RegisterActivity.class, null);
        // Opening the form at the current version leaves the session in place.
        assertTrue(new PreferencesManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // VERSION 15 is taken as an older install.
        RuntimeEnvironment.getApplication().getSharedPreferences("InANutshell", 0).edit().putInt("VERSION", 15).commit();
        open(RegisterActivity.class, null);
        assertNull(new AppDatabase(RuntimeEnvironment.getApplication()).getUser().token);
        // The default of true means a removed key would fail; the flag must be stored as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("InANutshell", 0).getBoolean("isLoggedIn", true));
        // VERSION is raised to 16 once the reset has run.
        assertEquals(16, RuntimeEnvironment.getApplication().getSharedPreferences("InANutshell", 0).getInt("VERSION", 1));
    }

    @Test
    public void shortPasswordIsRefusedOnTheForm() {
        // A five-character password, even when it is confirmed, is refused before any screen
        // opens.
        RegisterActivity form = fillRegisterForm(open(RegisterActivity.class, null), "Nisha Rao", "9000000102", "abc12", "abc12");
        assertEquals("Please Enter strong password!", lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void wrongOtpKeepsTheVerifyScreenAndMakesNoAccount() {
        RegisterActivity form = fillRegisterForm(open(RegisterActivity.class, null), "Nisha Rao", "9000000103", "secret123", "secret123");
        // The verify screen is opened from the intent the form started.
        VerifyActivity verify = open(VerifyActivity.class, shadowOf(form).getNextStartedActivity());
        // The OTP is sent once the verify screen opens, so the test waits for the server to store
        // it.
        waitFor(() -> BackendServer.lastOtp("9000000103") != null);
        String otp = BackendServer.lastOtp("9000000103");
        // Only the first digit changes, so the code always differs from the real one.
        verify.otpInput.setText((otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        verify.verifyButton.performClick();
        // The result is read once the verify button is enabled again; the screen stays open for
        // another try.
        waitFor(verify.verifyButton::isEnabled);
        assertEquals("Error :Invalid OTP", lastToast());
        assertFalse(verify.isFinishing());
        assertNull(BackendServer.user("9000000103"));
    }

    @Test
    public void registeredPhoneGetsNoOtp() {
        // The phone number belongs to the student account used in the login tests.
        RegisterActivity form = fillRegisterForm(open(RegisterActivity.class, null), "Asha Patil", "9000000001", "secret123", "secret123");
        VerifyActivity verify = open(VerifyActivity.class, shadowOf(form).getNextStartedActivity());
        waitFor(verify::isFinishing);
        assertEquals("Error :Phone number already exist with another user", lastToast());
        assertNull(BackendServer.lastOtp("9000000001"));
        // Both the verify screen and the form close.
        assertTrue(form.isFinishing());
    }
}
