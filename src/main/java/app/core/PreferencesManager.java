/*
 * Wraps the app's private SharedPreferences file holding login state, quality settings, a running
 * byte total and Firebase values. One editor is created in the constructor and shared by every
 * setter, and each setter commits synchronously. Login is tied to a stored VERSION: setLoggedIn
 * writes both values.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

public class PreferencesManager {
    @SuppressLint("CommitPrefEdits")
    public PreferencesManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public long getBandwidthBytes() {
        return preferences.getLong("BandwidthBytes", 0);
    }
    public String getUploadingStatus() {
        return preferences.getString("uploading", "NULL");
    }

    public String getDownloadQuality() {
        return preferences.getString("download_quality", "HD");
    }
    public String getStreamQuality() {
        return preferences.getString("stream_quality", "HD");
    }

    public void addBandwidthBytes(long value) {
        // Adds to the stored total, which starts at 0. For example, 500 stored plus 200 writes
        // 700.
        long total = getBandwidthBytes() + value;
        editor.putLong("BandwidthBytes", total);
        editor.commit();
    }

    // A finished download's bytes count toward the data used
    public void markDownloaded(long contentLength) {
        addBandwidthBytes(contentLength);
    }

    public void clearFirebaseToken(String token) {
        // Putting null is the same as removing the key, so later reads get their default.
        editor.putString("FirebaseMessagingToken", null);
        editor.commit();
    }
    public void setFirebaseUid(String uid) {
        editor.putString("firebase_uid", uid);
        editor.commit();
    }

    private static final int VERSION = 16;
    public final Context context;

    public final SharedPreferences preferences;

    public final SharedPreferences.Editor editor;

    public boolean isLoggedIn() {
        // A missing VERSION reads as 1, which never equals 16. Data saved before the version was
        // stored therefore counts as logged out until setLoggedIn writes the current version.
        int installedVersion = preferences.getInt("VERSION", 1);
        if (VERSION != installedVersion) return false; // versions are not compatible
        return preferences.getBoolean("isLoggedIn", false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn);
        editor.putInt("VERSION", VERSION);
        editor.commit();
        Log.d(InANutshell.TAG, "User login session modified!");
    }
}
