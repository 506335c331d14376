/*
 * Robolectric tests of buying a course from CourseDetailActivity. buy opens the bottom sheet and
 * presses one of its buttons: ok to buy, cancel to send a request to the author. started takes the
 * next launched activity. subscribedAfterSync opens that MainActivity and reads the local course
 * row. Payment results are given to the activity by calling onPaymentSuccess directly, and
 * BackendServer.markPaid decides whether the server has the order recorded as paid.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import app.core.AppDatabase;
import backend.BackendServer;

/** Job 11: "Buy" on a course the user has not subscribed to: pay online (paid or free) or ask the author. */
public class BuyCourseTest extends AppTestBase {
    static void buy(CourseDetailActivity course, int button) {
        course.buyButton.performClick();
        // The sheet is whichever dialog opened last, so buy must be called right after the click
        // shows it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
    }

    static Intent started(CourseDetailActivity course) {
        // Launches may come from the application context or from the activity, so both shadows are
        // checked; each check removes the intent it returns.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : shadowOf(course).getNextStartedActivity();
    }

    /** MainActivity opened anew syncs the courses the server counts the user subscribed to. */
    static boolean subscribedAfterSync(Intent main, String courseId) {
        open(MainActivity.class, main);
        waitFor(() -> !new AppDatabase(RuntimeEnvironment.getApplication()).getCourseById(courseId).isEmpty());
        // A course counts as subscribed when its local KEY_COURSE_IS_IN_QUE reads "subscribe".
        return new AppDatabase(RuntimeEnvironment.getApplication()).getCourseById(courseId).get(0).KEY_COURSE_IS_IN_QUE.equals("subscribe");
    }

    @Test
    public void paidCourseOpensCheckoutAndOnlyARecordedPaymentSubscribes() {
        CourseDetailActivity course = openCourse("9000000004", "student123", "Organic Chemistry Crash Course", null);
        // Discards any launch made while opening, so the later null checks show that nothing new
        // was started.
        started(course);
        buy(course, R.id.bottomDialog_ok);
        // The server's order opens the checkout, which takes no payment here: the activity hears it unpaid.
        waitFor(() -> "Please contact contact@vendor.example.Something went wrong!".equals(lastToast()));
        // The order id that the server returned is kept on the activity and later marked as paid.
        assertTrue(course.orderId.startsWith("order_"));
        assertNull(started(course));

        // A payment id the server has no record of subscribes no one.
        course.onPaymentSuccess("pay_unrecorded");
        waitFor(() -> "Something went wrong, Please try again!".equals(lastToast()));
        assertNull(started(course));

        // Only after the server records the order as paid does a success callback subscribe the
        // user and open MainActivity.
        BackendServer.markPaid(course.orderId);
        course.onPaymentSuccess("pay_recorded");
        waitFor(() -> "Course Purchased Successfully".equals(lastToast()));
        Intent main = started(course);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(subscribedAfterSync(main, "2"));
    }

    @Test
    public void freeCourseIsChargedFreeAndSubscribed() {
        CourseDetailActivity course = openCourse("9000000004", "student123", "Physics for Class 11", null);
        started(course);
        buy(course, R.id.bottomDialog_ok);
        waitFor(() -> "Course Purchased Successfully".equals(lastToast()));
        // The FirebaseMessaging here keeps subscribed topics in a field named topics; a free
        // purchase subscribes to topic "1", the course id.
        Set<String> topics = ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
        assertTrue(topics.contains("1"));
        Intent main = started(course);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(subscribedAfterSync(main, "1"));
    }

    @Test
    public void requestToTheAuthorIsFiledOnce() {
        CourseDetailActivity course = openCourse("9000000004", "student123", "Calculus Basics", null);
        buy(course, R.id.bottomDialog_cancel);
        waitFor(() -> "Request sent to the author".equals(lastToast()));
        // A second request for the same course is refused rather than filed again.
        buy(course, R.id.bottomDialog_cancel);
        waitFor(() -> "Your request is already waiting for the author".equals(lastToast()));
    }
}
