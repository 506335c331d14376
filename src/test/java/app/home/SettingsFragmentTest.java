/*
 * Drives the main screen's settings tab as a signed-in user. The two quality switches write to the
 * preferences, stay checked after leaving and coming back to the tab, and change the stream
 * address a video player builds. The share, about and rate buttons and the profile card each start
 * a screen whose intent is checked. Every started intent is read with the base class's started(),
 * which empties the app's started-activity queue, so a bare call clears it before a click is
 * measured.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.PreferencesManager;

/** Settings (job 29): quality toggles saved and used, share/about/rate intents, version text, profile card. */
public class SettingsFragmentTest extends AppTestBase {
    @Test
    public void togglesAreSavedAndUsedAndTheLinksStartTheirScreens() {
        MainActivity main = openMain("9000000001", "student123");
        SettingsFragment settings = (SettingsFragment) tab(main, R.id.navigation_settings);
        // Only the prefix is compared, so any text after "Version:1." passes.
        assertTrue(settings.versionText.getText().toString().startsWith("Version:1."));
        assertEquals("Asha Patil", ((TextView) settings.getView().findViewById(R.id.txt_trending_course_channel)).getText().toString());
        // A separate PreferencesManager over the application context reads the values the switches
        // save, so the checks below see their effect without the fragment.
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        // Before any switch is touched the stream quality reads HD.
        assertEquals("HD", prefs.getStreamQuality());

        // Checking both switches stores SD for both, so a checked switch means SD, not HD.
        settings.downloadToggle.setChecked(true);
        settings.streamToggle.setChecked(true);
        assertEquals("SD", prefs.getDownloadQuality());
        assertEquals("SD", prefs.getStreamQuality());
        // Switching away and back shows the settings tab again, so the two checks below prove the
        // switches come back checked.
        tab(main, R.id.navigation_home);
        SettingsFragment again = (SettingsFragment) tab(main, R.id.navigation_settings);
        assertTrue(again.downloadToggle.isChecked());
        assertTrue(again.streamToggle.isChecked());
        // The player gets an HD stream address; with SD saved, the expected videoUrl differs only
        // in its quality parameter, HD becoming SD.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, new Intent(main, VideoPlayer.class)
                .putExtra("file_path", "https://streamhost.example/channel/stream/?video_id=a1b2&quality=HD").putExtra("videoId", "a1b2")).create().get();
        assertEquals("https://streamhost.example/channel/stream/?video_id=a1b2&quality=SD", player.videoUrl);

        // Empties the queue of activities started so far, so the next started() returns only what
        // the share click opens.
        started();
        again.shareButton.performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and its text must carry a store
        // listing link.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        again.aboutButton.performClick();
        assertEquals("https://vendor.example", started().getDataString());
        again.rateButton.performClick();
        // Rate uses the market scheme with this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
        again.getView().findViewById(R.id.card_profile).performClick(); // not an author: no page of her own
        // started() gives null when nothing was started since the previous call.
        assertNull(started());
    }

    @Test
    public void anAuthorsProfileCardOpensTheOwnPage() {
        MainActivity author = openMain("9000000002", "author123");
        tab(author, R.id.navigation_settings).getView().findViewById(R.id.card_profile).performClick();
        Intent own = started();
        assertEquals(AuthorsDetail.class.getName(), own.getComponent().getClassName());
        // The author's id travels as a string extra; the second seeded account is expected to
        // carry id 2.
        assertEquals("2", own.getStringExtra("author_id"));
    }
}
