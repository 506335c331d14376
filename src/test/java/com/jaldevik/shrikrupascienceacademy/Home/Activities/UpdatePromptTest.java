package com.jaldevik.shrikrupascienceacademy.Home.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 49: a newer version on the server shows the app's update dialog at MainActivity's start. */
public class UpdatePromptTest extends AppTestBase {
    @Test
    public void newerVersionShowsUpdateDialogThatOpensTheStore() {
        // The release is raised before sign-in so that the check at start sees it; the finally
        // block restores "1" so that other tests start at the same version.
        BackendServer.release("2");
        try {
            Intent main = signIn("9000000001", "student123");
            List<String> done = finishedRequests();
            MainActivity activity = open(MainActivity.class, main);
            waitFor(() -> has(done, "account/get_update_details/"));
            // getLatestDialog gives the last dialog Robolectric recorded.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            // The collected texts are the failure message, so a failure shows what the dialog
            // held.
            assertTrue(texts.toString(), texts.contains("New Update Available") && texts.contains("First release"));
            find(dialog.getWindow().getDecorView(), "UPDATE").performClick();
            // getNextStartedActivity gives the intent the click launched from this activity.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=com.jaldevik.shrikrupascienceacademy", store.getDataString());
            // The update came out more than flexibility_days ago: closing the dialog closes the app.
            waitFor(activity::isFinishing);
        } finally {
            BackendServer.release("1");
        }
    }

    @Test
    public void sameVersionShowsNothing() {
        Intent main = signIn("9000000001", "student123");
        List<String> done = finishedRequests();
        MainActivity activity = open(MainActivity.class, main);
        waitFor(() -> has(done, "account/get_update_details/"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // The latest dialog may be null or an earlier one that is no longer showing, so texts are
        // read only from a dialog that is showing.
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), texts);
        assertFalse(texts.toString(), texts.contains("New Update Available"));
        assertFalse(activity.isFinishing());
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so a styled CharSequence still matches a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The search is depth-first and returns the first match; null means no view has exactly
        // that text.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
