/*
 * Exercises MainActivity's Home tab against the test server. It covers the lists shown and the
 * activities their cards start, and paging of the videos list through
 * SessionHelper.nextVideosPageUrl when the scroll view reaches its end. It also covers pull to
 * refresh, tab restore after recreation and process restore, and the offline screen. home finds
 * the HomeFragment by tag and count reads a list's adapter size, so both need the activity already
 * set up. The offline test changes shared static state and puts it back in a finally block.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.Downloads.Activity.DownloadsActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppDatabase;
import app.session.SessionHelper;

/** Home feed (job 6): the server's home content, the next page on scrolling, pull to refresh, and the offline screen. */
public class HomeFragmentTest extends AppTestBase {
    static HomeFragment home(MainActivity main) {
        // Returns null when no fragment with the tag "Home" is added; the waits below also compare
        // this result with an earlier instance to detect a replaced fragment.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
    }

    static int count(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsTheServersContentAndOpensItsItems() {
        MainActivity main = openMain("9000000001", "student123");
        View view = home(main).getView();
        assertEquals(2, main.banners.size());
        assertEquals("Admissions open for 2024-25", main.banners.get(0).title);
        assertEquals(View.VISIBLE, view.findViewById(R.id.classes_block).getVisibility());
        assertEquals(1, count(view, R.id.recent_classes_recyclerview)); // the student's batch has one class to come
        assertEquals(3, count(view, R.id.new_arrivals));
        assertEquals("Calculus Basics", main.newArrivals.get(0).title); // newest first
        assertEquals("Ravi Kulkarni", ((TextView) row(view.findViewById(R.id.new_arrivals), 0).findViewById(R.id.text_view_new_courses_count)).getText().toString());
        assertEquals(3, count(view, R.id.trendings));
        assertEquals(1, count(view, R.id.authors));
        assertEquals(3, count(view, R.id.recycler_view_videos_for_you));
        List<String> texts = new ArrayList<>();
        texts(row(view.findViewById(R.id.recycler_view_videos_for_you), 0), texts);
        assertTrue(texts.toString(), texts.contains("Why the sky is blue"));

        started();
        row(view.findViewById(R.id.trendings), 0).findViewById(R.id.card_trending).performClick();
        Intent course = started();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(main.trendingCourses.get(0).id, course.getStringExtra("course_id"));
        assertTrue(course.getBooleanExtra("is_viewer", false));

        row(view.findViewById(R.id.authors), 0).findViewById(R.id.imageview_instructor_avatar).performClick();
        Intent author = started();
        assertEquals(AuthorsDetail.class.getName(), author.getComponent().getClassName());
        assertEquals("2", author.getStringExtra("author_id"));
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageUntilThereIsNone() {
        MainActivity main = openMain("9000000001", "student123");
        HomeFragment home = home(main);
        NestedScrollView scroll = home.getView().findViewById(R.id.nested_scroll_view_home);
        // The scroll view is measured and laid out by hand at 1080 by 400 px so that it has a
        // viewport smaller than its content, letting scrollTo reach the end.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 400);
        // By the time the activity is open, the first page is loaded and the next URL points at
        // page 2.
        assertEquals("https://portal.example/home/videos_for_you/?page=2", SessionHelper.nextVideosPageUrl);

        scroll.scrollTo(0, 100000); // the user reaches the end: page 2 is asked for; the server has no more videos
        assertEquals(View.VISIBLE, home.loadingBar.getVisibility());
        waitFor(() -> home.loadingBar.getVisibility() == View.GONE);
        // The missing next page is kept as the text "null", not as a null reference.
        assertEquals("null", SessionHelper.nextVideosPageUrl);
        assertEquals(3, home.videos.size());

        // Scrolling to the top and down again runs the end check a second time; with no next page,
        // the fragment shows a toast and leaves the loading bar hidden.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        assertEquals("No more content to load!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.loadingBar.getVisibility());
    }

    @Test
    public void pullToRefreshLoadsTheHomeContentAgain() {
        MainActivity main = openMain("9000000001", "student123");
        HomeFragment before = home(main);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly runs the refresh without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.swipeRefresh, "mListener");
        pull.onRefresh();
        assertEquals(View.VISIBLE, main.dialogView.getVisibility());
        // The refresh is done when a new HomeFragment instance has replaced the old one and the
        // progress view is INVISIBLE again.
        waitFor(() -> home(main) != before && main.dialogView.getVisibility() == View.INVISIBLE);
        assertNotSame(before, home(main));
        assertEquals(3, main.trendingCourses.size());
    }

    /**
     * The tabs' fragments are retained: on rotation Home and Search keep their lists. After the process is restored
     * (no retained instances) the Courses, Search and Home tabs' fragments are made anew by their no-argument
     * constructors and show again.
     */
    @Test
    public void tabsComeBackAfterRotationAndProcessRestore() {
        Intent intent = signIn("9000000001", "student123");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> screen.get().homeData != null && home(screen.get()) != null);
        HomeFragment home = home(screen.get());
        screen.recreate();
        // The reference taken before recreation is checked, so that instance's adapter must still
        // hold its three items.
        assertEquals(3, home.videosAdapter.getItemCount());
        // Waits until the recreated activity has its home data and a HomeFragment other than the
        // one held before.
        waitFor(() -> screen.get().homeData != null && home(screen.get()) != home);
        SearchFragment search = (SearchFragment) tab(screen.get(), R.id.navigation_search);
        screen.recreate();
        assertEquals(3, search.videoAdapter.getItemCount());
        assertEquals(3, search.courseAdapter.getItemCount());
        assertEquals(1, search.authorAdapter.getItemCount());

        ActivityController<MainActivity> last = screen;
        // Each pass selects one tab, saves the activity's state into a Bundle, destroys the
        // activity and builds a new MainActivity from that Bundle. The restored controller becomes
        // the one the next pass starts from.
        for (int item : new int[] {R.id.navigation_courses, R.id.navigation_search, R.id.navigation_home}) {
            ActivityController<MainActivity> before = last;
            waitFor(() -> before.get().homeData != null && home(before.get()) != null);
            tab(before.get(), item);
            Bundle state = new Bundle();
            before.pause().stop().saveInstanceState(state).destroy();
            // setup(state) passes the Bundle through the create and restore steps, as when the
            // process is restored.
            ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class, intent).setup(state);
            Fragment again = restored.get().getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
            assertTrue(again.getView().isShown());
            last = restored;
        }
    }

    @Test
    public void offlineTheHomeOffersLocalCoursesAndDownloads() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the checker's singleton makes it be created again, so it reads the connectivity
        // set on the next line.
        ReflectionHelpers.setStaticField(InternetAvailabilityChecker.class, "sInstance", null);
        // With the default network inactive, the app starts in its offline state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        try {
            MainActivity main = openMain("9000000001", "student123");
            waitFor(() -> !new AppDatabase(app).getCoursesInQueue("subscribe").isEmpty());
            // Advances the main looper's clock by 300 ms so delayed work posted there runs before
            // the views are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout4).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.main_linear_layout_home).getVisibility());
            assertEquals("You are offline", ((TextView) main.findViewById(R.id.textview_offline)).getText().toString());

            main.findViewById(R.id.button_courses).performClick();
            waitFor(() -> true);
            CoursesFragment courses = (CoursesFragment) main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
            assertTrue(courses.getView().isShown());
            assertEquals(1, count(courses.getView(), R.id.recent_course));

            started();
            main.findViewById(R.id.button_videos).performClick();
            assertEquals(DownloadsActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            // Resets the shared online flag and the checker's singleton so tests run after this
            // one start online.
            SessionHelper.isOnline = true;
            ReflectionHelpers.setStaticField(InternetAvailabilityChecker.class, "sInstance", null);
        }
    }
}
