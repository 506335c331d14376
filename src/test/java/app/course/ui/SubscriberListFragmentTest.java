/*
 * Drives the author's Subscribers tab against the in-process BackendServer. Each test makes a
 * subscription request, opens the tab and its Requests dialog, and taps a row. It then waits until
 * that row leaves its list before reading the server's sub_requests and subscriptions tables. Two
 * tests tap a second button after the first tap's reply has arrived but before it is handled, so
 * each answer must remove its own row.
 */
package app.course.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 23: the course author's Subscribers tab: subscribers (delete) and the course's subscription requests (accept, reject). */
@Config(qualifiers = "h2000dp")
public class SubscriberListFragmentTest extends AppTestBase {
    @Test
    public void theAuthorAcceptsARequestAndThenDeletesTheNewSubscriber() {
        requestSubscription("2");
        View tab = tab(openOwnCourse("2"), "Subscribers");
        assertNull(row(tab, "Kiran Desai"));
        RecyclerView requests = openRequests(tab);
        tap(withText(row(requests, "Kiran Desai"), "Accept"));
        // The row leaves the dialog's list only once the accept reply is handled, so the server
        // check below runs after the subscription is stored.
        waitFor(() -> row(requests, "Kiran Desai") == null);
        assertTrue(subscribed("2"));

        // The course is opened again so the Subscribers tab is built from server data that now
        // holds the accepted subscriber.
        View again = tab(openOwnCourse("2"), "Subscribers");
        tap(withText(row(again, "Kiran Desai"), "Delete"));
        waitFor(() -> row(again, "Kiran Desai") == null);
        assertFalse(subscribed("2"));
    }

    @Test
    public void aRejectedRequestLeavesTheListAndMakesNoSubscriber() {
        requestSubscription("3");
        RecyclerView requests = openRequests(tab(openOwnCourse("3"), "Subscribers"));
        tap(withText(row(requests, "Kiran Desai"), "Reject"));
        waitFor(() -> row(requests, "Kiran Desai") == null);
        assertFalse(subscribed("3"));
        // A reject keeps the request row on the server with status "rejected" and makes no
        // subscriptions row.
        assertTrue(BackendServer.rows("sub_requests").stream().anyMatch(r -> r.get("user_id").equals("4") && r.get("course_id").equals("3") && r.get("status").equals("rejected")));
    }

    @Test
    public void twoAnswersInFlightEachLeaveWithTheirOwnRow() throws Exception {
        requestSubscription("3");
        signInAs("9000000001", "student123");
        // Signing in as a second user and asking through the course screen adds a second pending
        // request for course "3", from user id "1".
        CourseDetailActivity asha = open(CourseDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", "3"));
        waitFor(() -> asha.pagerAdapter != null);
        CourseDetailActivity.requestCourseSubscription(asha);
        // Waits for the server to hold that request before the author opens the list, so both
        // requests show in the dialog.
        waitFor(() -> BackendServer.rows("sub_requests").stream().anyMatch(r -> r.get("user_id").equals("1")));
        RecyclerView requests = openRequests(tab(openOwnCourse("3"), "Subscribers"));
        waitFor(() -> row(requests, "Asha Patil") != null);
        AtomicInteger answered = replies("accept_reject");
        tapBothBeforeTheReplies(withText(row(requests, "Kiran Desai"), "Accept"), withText(row(requests, "Asha Patil"), "Reject"), answered);
        // Both replies must have arrived and both rows must be gone; a reply that removed the
        // wrong row would leave one row behind, and the wait would not end.
        waitFor(() -> answered.get() == 2 && requests.getAdapter().getItemCount() == 0);
        assertTrue(subscribed("3"));
        assertTrue(BackendServer.rows("sub_requests").stream().anyMatch(r -> r.get("user_id").equals("1") && r.get("course_id").equals("3") && r.get("status").equals("rejected")));
    }

    @Test
    public void twoDeletesInFlightEachRemoveTheirOwnRow() throws Exception {
        // Course "1" already has a seed subscriber, so after this accept there are two Delete rows
        // to tap.
        requestSubscription("1");
        RecyclerView requests = openRequests(tab(openOwnCourse("1"), "Subscribers"));
        tap(withText(row(requests, "Kiran Desai"), "Accept"));
        waitFor(() -> row(requests, "Kiran Desai") == null);
        View tab = tab(openOwnCourse("1"), "Subscribers");
        AtomicInteger deleted = replies("delete_subscriber");
        tapBothBeforeTheReplies(withText(row(tab, "Asha Patil"), "Delete"), withText(row(tab, "Kiran Desai"), "Delete"), deleted);
        waitFor(() -> deleted.get() == 2 && row(tab, "Asha Patil") == null && row(tab, "Kiran Desai") == null);
        assertFalse(subscribed("1"));
    }

    @Test
    public void theSeedSubscriberIsListedWithItsBatch() {
        View tab = tab(openOwnCourse("1"), "Subscribers");
        View asha = row(tab, "Asha Patil");
        assertNotNull(asha);
        assertNotNull(withText(asha, "Morning batch"));
        assertNotNull(withText(asha, "Delete"));
    }

    /** Counts the replies that have come back to the app's requests whose URL holds urlPart (handled or not). */
    static AtomicInteger replies(String urlPart) {
        // The listener is added to the app's shared request queue and stays attached, so it also
        // counts replies to later requests in the same test.
        AtomicInteger replies = new AtomicInteger();
        InANutshell.getInstance().requestQueue.addRequestEventListener((request, event) -> {
            // The dispatch-finished event fires on the network side once the reply is received,
            // before the response is delivered to the main looper, so the count can rise before
            // the app acts on it.
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().contains(urlPart)) replies.incrementAndGet();
        });
        return replies;
    }

    /** The first tap's reply comes back before the second tap; neither reply is handled before both taps (the main looper is paused). */
    static void tapBothBeforeTheReplies(View first, View second, AtomicInteger replies) throws InterruptedException {
        first.performClick();
        // Polls every 10 ms for at most 20000 ms, about 2000 checks; if no reply arrives in time,
        // the second click still happens.
        for (long end = System.currentTimeMillis() + 20000; replies.get() < 1 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        second.performClick();
    }

    static boolean subscribed(String courseId) {
        // True when a subscriptions row joins user id "4" to this course; both ids are compared as
        // strings.
        for (Map<String, String> s : BackendServer.rows("subscriptions")) if (s.get("user_id").equals("4") && s.get("course_id").equals(courseId)) return true;
        return false;
    }

    static RecyclerView openRequests(View tab) {
        tap(withText(tab, "Requests"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        // Waits until the adapter is set and a row for "Kiran Desai" is bound, so every caller
        // must first have a pending request under that name.
        waitFor(() -> list.getAdapter() != null && row(list, "Kiran Desai") != null);
        return list;
    }


}
