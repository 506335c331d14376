/*
 * Robolectric tests of CourseDetailActivity for a subscriber, a viewer who has not subscribed, and
 * the author. They check the tab titles (tabs), the buy button, the messaging topics (topics), and
 * the first CourseOverviewFragment's rating bar and reviews (overview). Other tests check that
 * each screen's tabs and listeners belong to that screen only, and that the screen is rebuilt from
 * a saved state Bundle.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.course.ui.CourseOverviewFragment;
import app.session.SessionHelper;

/** Job 10: the course screen from a course card, its tabs for the role, the rating and the reviews. */
public class CourseDetailActivityTest extends AppTestBase {
    static List<String> tabs(CourseDetailActivity course) {
        TabLayout tabs = course.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // Titles in tab order; a tab without text shows as "null" because of String.valueOf.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    static CourseOverviewFragment overview(CourseDetailActivity course) {
        // Returns the first overview fragment found in the support FragmentManager, and fails the
        // test if there is none.
        for (Fragment f : course.getSupportFragmentManager().getFragments()) if (f instanceof CourseOverviewFragment) return (CourseOverviewFragment) f;
        throw new AssertionError("no overview tab");
    }

    static Set<String> topics() {
        return ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
    }

    @Test
    public void subscriberOpensCourseRatesItAndWritesAReview() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        // A subscriber gets six tabs, no buy button, and the course topic CourseID1.
        assertEquals(Arrays.asList("Overview", "Content", "Materials", "Discussion", "Announcements", "Meetings"), tabs(course));
        assertEquals(View.GONE, course.buyButton.getVisibility());
        assertEquals("Physics for Class 11", course.titleView.getText().toString());
        assertTrue(topics().contains("CourseID1"));

        CourseOverviewFragment overview = overview(course);
        assertFalse(overview.ratingBar.isIndicator());
        // Calls the listener directly with fromUser set to true, as a touch would.
        overview.ratingBar.getOnRatingBarChangeListener().onRatingChanged(overview.ratingBar, 3.0f, true);
        waitFor(() -> "Ratings Updated Successfully".equals(lastToast()));

        TextView review = overview.getView().findViewById(R.id.edit_text_user_comment_block);
        review.setText("Clear explanations of motion");
        overview.getView().findViewById(R.id.button_user_comment_post).performClick();
        waitFor(() -> overview.commentsAdapter.getItemCount() > 0);
        List<String> shown = new ArrayList<>();
        // The list is cleared on each poll, so only texts that are currently shown count.
        waitFor(() -> { shown.clear(); texts(overview.commentsList, shown); return shown.contains("Clear explanations of motion"); });
        // Posting empties the input field.
        assertEquals("", review.getText().toString());

        // Opened again, the course shows the rating the server kept and the review the database kept.
        CourseDetailActivity again = open(CourseDetailActivity.class, course.getIntent());
        waitFor(() -> again.pagerAdapter != null);
        CourseOverviewFragment second = overview(again);
        assertEquals(3.0f, second.ratingBar.getRating(), 0.01);
        waitFor(() -> second.comments.stream().anyMatch(c -> "Clear explanations of motion".equals(c.text) && "Asha Patil".equals(c.username)));
    }

    @Test
    public void viewerOfAnotherCourseGetsThreeTabsAndNoRatingOrReviews() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Organic Chemistry Crash Course", "1");
        // Without a subscription there are three tabs, the buy button shows, there is no topic,
        // the rating is read-only and posting is hidden.
        assertEquals(Arrays.asList("Overview", "Content", "Materials"), tabs(course));
        assertEquals(View.VISIBLE, course.buyButton.getVisibility());
        assertFalse(topics().contains("CourseID2"));
        CourseOverviewFragment overview = overview(course);
        assertTrue(overview.ratingBar.isIndicator());
        assertEquals(View.GONE, overview.getView().findViewById(R.id.button_user_comment_post).getVisibility());

        // A course screen opened later has its own tabs; this one keeps its three.
        SessionHelper.logout(RuntimeEnvironment.getApplication());
        CourseDetailActivity subscribed = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        assertEquals(6, subscribed.pagerAdapter.getCount());
        // The tab count belongs to each screen, so signing in again and opening another course
        // leaves this screen at three tabs.
        assertEquals(3, course.pagerAdapter.getCount());
    }

    @Test
    public void authorGetsEightTabsWithTheSubscriberCount() {
        CourseDetailActivity course = openCourse("9000000002", "author123", "Physics for Class 11", "1");
        List<String> tabs = tabs(course);
        assertEquals(Arrays.asList("Overview", "Content", "Materials", "Discussion", "Announcements", "Meetings"), tabs.subList(0, 6));
        // Matches a count of at least 1 without leading zeros, e.g. "Subscribers (12)", but not
        // "Subscribers (0)".
        assertTrue(tabs.get(6).matches("Subscribers \\([1-9][0-9]*\\)"));
        assertEquals("Batches", tabs.get(7));
        assertEquals(View.GONE, course.buyButton.getVisibility());
        assertTrue(topics().contains("CourseID1"));
    }

    @Test
    public void aClosedCourseScreenTakesNoMoreReviews() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        // A second screen for the same course is built and then destroyed, so its listeners should
        // be gone.
        ActivityController<CourseDetailActivity> closed = Robolectric.buildActivity(CourseDetailActivity.class, course.getIntent()).setup();
        waitFor(() -> closed.get().pagerAdapter != null);
        CourseOverviewFragment closedOverview = overview(closed.get());
        closed.pause().stop().destroy();

        CourseOverviewFragment overview = overview(course);
        ((TextView) overview.getView().findViewById(R.id.edit_text_user_comment_block)).setText("Good examples");
        overview.getView().findViewById(R.id.button_user_comment_post).performClick();
        waitFor(() -> overview.comments.stream().anyMatch(c -> "Good examples".equals(c.text)));
        // The review posted on the live screen must not reach the overview of the destroyed
        // screen.
        assertTrue(closedOverview.comments.isEmpty());
    }

    /**
     * The author goes through the course screen's tabs and back (each tab's view is made again), then the app's process
     * ends while it shows Announcements; Android starts it again from the saved state.
     */
    @Test
    public void theCourseScreenComesBackAfterItsProcessIsRestored() {
        Intent intent = openOwnCourse("1").getIntent();
        ActivityController<CourseDetailActivity> screen = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        waitFor(() -> screen.get().pagerAdapter != null);
        for (int page : new int[] {2, 4, 7, 4}) { // Materials, Announcements, Batches, Announcements again
            screen.get().viewPager.setCurrentItem(page, false);
            waitFor(() -> true);
        }
        Bundle state = new Bundle();
        // State is saved after pause and stop, the order Android uses before it ends a process.
        screen.pause().stop().saveInstanceState(state);

        // setup(state) rebuilds the screen from the saved Bundle rather than starting fresh.
        CourseDetailActivity again = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup(state).get();
        waitFor(() -> again.pagerAdapter != null);
        assertEquals(8, again.pagerAdapter.getCount());
        // The rebuilt screen still has all eight tabs, and the Batches tab's view includes its
        // new-batch button.
        assertTrue(tab(again, "Batches").findViewById(R.id.button_new_batch) != null);
    }

    @Test
    public void blankReviewIsRefused() {
        CourseDetailActivity course = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        CourseOverviewFragment overview = overview(course);
        // The count before posting, so the check below shows that nothing was added.
        int before = overview.comments.size();
        ((TextView) overview.getView().findViewById(R.id.edit_text_user_comment_block)).setText("   ");
        overview.getView().findViewById(R.id.button_user_comment_post).performClick();
        waitFor(() -> true);
        assertEquals("Comment can't be empty", lastToast());
        assertEquals(before, overview.comments.size());
    }
}
