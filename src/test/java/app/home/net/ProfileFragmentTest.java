/*
 * Tests the account tab by putting a ProfileFragment straight into the main screen's placeholder
 * for a signed-in user. Each test acts on the fragment and checks the result both in the backend
 * replacement's stored user and in the local AppDatabase copy. The bio edit, the two-step password
 * change and the author request all use dialogs, answered through answer(): it walks the latest
 * AlertDialog's view tree, fills its EditText fields and clicks the button whose label matches.
 * Results that arrive later are awaited with waitFor, which idles the main looper until a
 * condition holds.
 */
package app.home.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;
import com.jaldevik.shrikrupascienceacademy.Downloads.Activity.DownloadsActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.core.AppDatabase;
import backend.BackendServer;
import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

/** The account tab (job 27) and the request to become an author from it (job 28). */
public class ProfileFragmentTest extends AppTestBase {

    /** Signs in and shows the account tab in MainActivity's placeholder, where the bottom bar's Account item puts it. */
    static ProfileFragment profileOf(String phone, String password) {
        // Signing in gives the intent the login screen started; waiting for the Home fragment lets
        // the main screen finish its first load before the fragment is swapped in.
        MainActivity main = open(MainActivity.class, signIn(phone, password));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Home") != null);
        ProfileFragment profile = new ProfileFragment();
        // commitNow runs the replace at once, so the fragment's view exists when this method
        // returns.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.your_placeholder, profile).commitNow();
        // A condition that is always true idles the main looper once, so work posted while the
        // fragment was created runs.
        waitFor(() -> true);
        return profile;
    }

    static AlertDialog dialog() {
        // Robolectric records the latest dialog; the cast fails if that dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types into the open Lovely dialog's field (if any) and presses its button with this text. */
    static void answer(String input, String button) {
        // Starting from the window's decor view also reaches custom layouts inside the dialog, not
        // just its title and message.
        View root = dialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        all(root, views);
        // Every EditText gets the same text; a null input leaves the fields as they are, for a
        // dialog that only needs a button press.
        for (View v : views) if (v instanceof EditText && input != null) ((EditText) v).setText(input);
        // Only the first button whose label equals the text exactly is clicked; if none matches,
        // the test fails.
        for (View v : views) if (v instanceof Button && ((Button) v).getText().toString().equals(button)) { v.performClick(); return; }
        throw new AssertionError("no button " + button);
    }

    /**
     * Depth-first, parent before its children, root included.
     */
    static void all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void studentChangesAvatarAndBio() throws Exception {
        ProfileFragment profile = profileOf("9000000004", "student123");
        View root = profile.getView();
        // The first card shows the phone number the user signed in with.
        assertEquals("9000000004", ((TextView) root.findViewById(R.id.card_text1)).getText().toString());
        // Kept so the wait below can tell when the server's avatar has changed.
        String oldAvatar = BackendServer.user("9000000004").get("avatar");

        // the avatar: the picker returns a picture file, the app shrinks it, uploads it and keeps the new address
        profile.avatar.performClick();
        // The avatar click must start the image picker, read from the fragment's own activity.
        Intent pick = shadowOf(profile.requireActivity()).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 300x200 PNG is written so the fragment has an actual image file to read.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's reply is passed in by hand, with request code 2 and the result_file_path
        // extra.
        profile.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("result_file_path", picture.getPath()));
        // Two waits: first the server's avatar changes, then the local copy's avatar carries a
        // "?v=" query.
        waitFor(() -> !BackendServer.user("9000000004").get("avatar").equals(oldAvatar));
        waitFor(() -> new AppDatabase(RuntimeEnvironment.getApplication()).getUser().avatar.contains("?v="));
        assertEquals("Avatar updated", ShadowToast.getTextOfLatestToast());

        // the bio
        TextView bio = root.findViewById(R.id.textview_course_learn);
        // Tapping the bio opens a dialog; answer() types the new text and presses Update.
        bio.performClick();
        answer("I like physics", "Update");
        waitFor(() -> "I like physics".equals(BackendServer.user("9000000004").get("user_bio")));
        // Both the server and the local database must hold the new bio before the text view is
        // checked.
        waitFor(() -> "I like physics".equals(new AppDatabase(RuntimeEnvironment.getApplication()).getUser().userBio));
        assertEquals("I like physics", bio.getText().toString());
    }

    @Test
    public void passwordChangeChecksLengthAndOldPassword() {
        ProfileFragment profile = profileOf("9000000004", "student123");
        String stored = BackendServer.user("9000000004").get("password");
        // This card starts the password change.
        View change = profile.getView().findViewById(R.id.card_text3);

        // a short old password stays in the first dialog
        change.performClick();
        // Kept to check that it is still open after a too-short entry.
        AlertDialog step1 = dialog();
        // Three characters are refused, so the first dialog stays showing and no second step
        // opens.
        answer("abc", "Next");
        assertTrue(step1.isShowing());
        // a wrong old password is refused by the server
        answer("wrong123", "Next");
        answer("newpass1", "Verify");
        // The toast count is checked first because lastToast() returns null when no toast has been
        // shown, and contains would then throw.
        waitFor(() -> ShadowToast.shownToastCount() > 0 && lastToast().contains("Old password is incorrect"));
        // The refused change leaves the server's password as it was.
        assertEquals(stored, BackendServer.user("9000000004").get("password"));

        // the right one changes it; then it is changed back
        change.performClick();
        answer("student123", "Next");
        AlertDialog step2 = dialog();
        // Five characters are refused by the new-password step, so step2 stays open; the
        // eight-character answer after it is accepted.
        answer("abc12", "Verify");
        assertTrue(step2.isShowing());
        answer("newpass1", "Verify");
        // Only a difference from the saved value is checked here; the change back below is checked
        // by equality.
        waitFor(() -> !stored.equals(BackendServer.user("9000000004").get("password")));
        // The new password now serves as the old one, and the original is set again.
        change.performClick();
        answer("newpass1", "Next");
        answer("student123", "Verify");
        waitFor(() -> stored.equals(BackendServer.user("9000000004").get("password")));
    }

    @Test
    public void unverifiedEmailGetsALinkAndShortcutsOpen() {
        ProfileFragment profile = profileOf("9000000004", "student123");
        View root = profile.getView();
        View verify = root.findViewById(R.id.verify_email_btn2);
        // The verify button is visible because this account's email is not verified.
        assertEquals(View.VISIBLE, verify.getVisibility());
        verify.performClick();
        // The click makes the server record an email code for the user, and then a toast mentions
        // the link.
        waitFor(() -> BackendServer.user("9000000004").get("email_code") != null);
        waitFor(() -> ShadowToast.shownToastCount() > 0 && lastToast().contains("verification link"));

        root.findViewById(R.id.downloads).performClick();
        assertEquals(DownloadsActivity.class.getName(), shadowOf(profile.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        // A student sees no institute entry; adminOpensInstitute checks the opposite.
        assertEquals(View.GONE, root.findViewById(R.id.my_institute).getVisibility());
    }

    @Test
    public void authorOpensChannel() {
        ProfileFragment profile = profileOf("9000000002", "author123");
        profile.getView().findViewById(R.id.my_channel).performClick();
        assertEquals(Channel.class.getName(), shadowOf(profile.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminOpensInstitute() {
        ProfileFragment profile = profileOf("9000000003", "admin123");
        View institute = profile.getView().findViewById(R.id.my_institute);
        assertEquals(View.VISIBLE, institute.getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // a tap comes later than the debounce time after start-up
        institute.performClick();
        assertEquals(AdminHome.class.getName(), shadowOf(profile.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentAsksToBecomeAuthor() {
        // This user has no author request before the test.
        assertEquals(null, BackendServer.authorRequest("9000000001"));
        ProfileFragment profile = profileOf("9000000001", "student123");
        profile.getView().findViewById(R.id.my_channel).performClick();
        // For a student, My channel starts no activity; it opens a dialog that offers a request to
        // the admin.
        assertNull(shadowOf(profile.requireActivity()).getNextStartedActivity());
        // A null input because this dialog needs only a button press.
        answer(null, "Request admin");
        waitFor(() -> "pending".equals(BackendServer.authorRequest("9000000001")));
        waitFor(() -> ShadowToast.shownToastCount() > 0 && lastToast().contains("Request sent to admin!"));
    }
}
