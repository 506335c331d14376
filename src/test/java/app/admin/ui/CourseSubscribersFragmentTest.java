/*
 * Tests the admin panel's Subscribers tab. Two subscription requests are made, one is rejected and
 * the other accepted from the Requests dialog, then two subscribers are deleted back to back. The
 * back-to-back actions use serverTook, so the second tap goes out before the first reply is
 * handled. subscribed checks the subscriptions rows for user 4 afterwards.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 42: the admin panel's Subscribers tab: all courses' subscribers (delete) and subscription requests (accept, reject). */
@Config(qualifiers = "h2000dp")
public class CourseSubscribersFragmentTest extends AppTestBase {
    @Test
    public void theAdminAcceptsOneRequestRejectsAnotherAndDeletesTheNewSubscriber() throws InterruptedException {
        // Creates pending requests for courses 3 and 2, which the Requests dialog then lists.
        requestSubscription("3");
        requestSubscription("2");
        View tab = tab(openAdminPanel(), "Subscribers");
        tap(withText(tab, "Requests"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        // The dialog's list loads asynchronously, so the test waits for its adapter and a row.
        waitFor(() -> list.getAdapter() != null && row(list, "Calculus Basics") != null);
        assertNotNull(withText(row(list, "Calculus Basics"), "Kiran Desai"));

        // the first row's answer comes back before the second row's is taken in
        View organic = row(list, "Organic Chemistry Crash Course");
        // The rejected request must be at position 0, the top row.
        assertEquals(0, list.getChildAdapterPosition(organic));
        tap(withText(organic, "Reject"));
        // Request id 1 must be stored as rejected before the second action is taken.
        serverTook(() -> BackendServer.rows("sub_requests").stream().anyMatch(r -> r.get("id").equals("1") && r.get("status").equals("rejected")));
        // performClick sends the accept while the reject's reply is still pending.
        withText(row(list, "Calculus Basics"), "Accept").performClick();
        waitFor(() -> row(list, "Calculus Basics") == null && row(list, "Organic Chemistry Crash Course") == null);
        assertTrue(subscribed("3"));
        assertFalse(subscribed("2"));
        // Neither request may remain pending for user 4.
        assertTrue(BackendServer.rows("sub_requests").stream().noneMatch(r -> r.get("user_id").equals("4") && r.get("status").equals("pending")));

        // the same for two subscribers' deletes
        View again = tab(openAdminPanel(), "Subscribers");
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.list)).getChildAdapterPosition(row(again, "Asha Patil")));
        tap(withText(row(again, "Asha Patil"), "Delete"));
        // The first subscriber's row must be gone from the server before the second delete.
        serverTook(() -> BackendServer.rows("subscriptions").stream().noneMatch(s -> s.get("user_id").equals("1")));
        withText(row(again, "Kiran Desai"), "Delete").performClick();
        waitFor(() -> row(again, "Kiran Desai") == null && row(again, "Asha Patil") == null);
        // Deleting the new subscriber removes the subscription to course 3 that the accept
        // created.
        assertFalse(subscribed("3"));
    }

    /** Waits until the server has taken a tapped row's request, while the screen, whose looper stays paused, holds back the reply. */
    static void serverTook(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds and fails the test with "timed out" after that.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The extra 500 ms lets the reply arrive and wait in the paused looper before the caller's
        // next tap.
        Thread.sleep(500);
    }

    /**
     * True when user 4 has a subscriptions row for the given course id.
     */
    static boolean subscribed(String courseId) {
        for (Map<String, String> s : BackendServer.rows("subscriptions")) if (s.get("user_id").equals("4") && s.get("course_id").equals(courseId)) return true;
        return false;
    }
}
