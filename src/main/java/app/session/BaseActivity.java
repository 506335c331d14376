/*
 * Provides an abstract base for the app's activities on top of AppCompatActivity, plus small
 * helpers that share no state and can be called in any order: a lowercase hex SHA-1 of a string,
 * hiding the soft keyboard, a byte-for-byte file copy, and reading the device's Secure android_id
 * setting. The two static helpers need no instance. sha1Hex and getAndroidId run on an activity.
 * onCreate only forwards to the superclass, so subclasses do their own setup after calling it.
 */
package app.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity
{

    public String sha1Hex(String toHash) throws NoSuchAlgorithmException, java.io.UnsupportedEncodingException {
        MessageDigest hash = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each char below 256 to one byte, and Java replaces chars it cannot
        // encode, so text with such chars hashes differently from its UTF-8 form.
        byte[] bytes = toHash.getBytes(StandardCharsets.ISO_8859_1);
        hash.update(bytes, 0, bytes.length);
        byte[] sha1hash = hash.digest();
        StringBuilder hexString = new StringBuilder();
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        final char[] buf = new char[2];
        for (final byte b : sha1hash) {
            // Each byte gives two hex digits. The first pass writes the low nibble into buf[1],
            // then v is shifted right by 4 and the next nibble goes into buf[0]. For b = 0x3A, buf
            // becomes {'3','a'}. Negative bytes sign-extend into v, but the 0x0f mask keeps only
            // the wanted nibble.
            for (int j = 0, v = b; j <= 1; v = v >>> 4, j++) {
                buf[1 - j] = hexDigits[v & 0x0f];
            }
            hexString.append(buf);
        }
        // The 20-byte digest yields a 40-character string.
        return hexString.toString();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View supplies the token argument, which is then
        // null.
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyFile(File source, File dest) throws IOException {
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. Both streams close through
            // try-with-resources even if a read or write throws, and an existing dest is
            // overwritten.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * The annotation silences the lint warning about reading a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), "android_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
