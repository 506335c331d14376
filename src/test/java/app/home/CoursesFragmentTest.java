/*
 * Signs in as a student and opens MainActivity's Courses tab. It checks the subscribed list,
 * filled once AppDatabase holds courses queued under "subscribe", and the trending list. It then
 * taps cards and reads the extras of the started CourseDetailActivity intents. A second test signs
 * in as a user without subscriptions and checks that only the trending section shows.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;

/** Courses tab (job 7): the subscribed courses kept on the device and the trending ones, each opened in its role. */
public class CoursesFragmentTest extends AppTestBase {
    @Test
    public void coursesTabListsSubscribedAndTrendingCoursesAndOpensThem() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain("9000000001", "student123");
        waitFor(() -> !new AppDatabase(app).getCoursesInQueue("subscribe").isEmpty()); // the start's sync of the subscribed courses
        View view = tab(main, R.id.navigation_courses).getView();
        // The new_ll section shows only when there are subscribed courses; the second test expects
        // it GONE.
        assertEquals(View.VISIBLE, view.findViewById(R.id.new_ll).getVisibility());
        RecyclerView mine = view.findViewById(R.id.recent_course);
        assertEquals(1, mine.getAdapter().getItemCount());
        View card = row(mine, 0);
        assertEquals("Physics for Class 11", ((TextView) card.findViewById(R.id.txt_trending_courses)).getText().toString());
        // The intent returned by this first call is ignored; only the one returned after the click
        // is checked.
        started();
        card.findViewById(R.id.card_trending).performClick();
        Intent subscribed = started();
        assertEquals(CourseDetailActivity.class.getName(), subscribed.getComponent().getClassName());
        assertEquals("1", subscribed.getStringExtra("course_id"));
        // The defaults passed here are the opposite of the expected values, so an absent extra
        // fails the check.
        assertTrue(subscribed.getBooleanExtra("is_subscriber", false));
        assertFalse(subscribed.getBooleanExtra("is_viewer", true));

        RecyclerView trending = view.findViewById(R.id.course_for_you);
        assertEquals(3, trending.getAdapter().getItemCount());
        row(trending, 2).findViewById(R.id.card_trending).performClick();
        Intent viewer = started();
        // The started course id is compared with the activity's own trending list at index 2, the
        // same position as the tapped card.
        assertEquals(main.trendingCourses.get(2).id, viewer.getStringExtra("course_id"));
        assertTrue(viewer.getBooleanExtra("is_viewer", false));
        assertFalse(viewer.getBooleanExtra("is_subscriber", true));
    }

    @Test
    public void aStudentWithoutSubscriptionsSeesOnlyTrendingCourses() {
        MainActivity main = openMain("9000000004", "student123");
        waitFor(() -> true);
        View view = tab(main, R.id.navigation_courses).getView();
        assertEquals(View.GONE, view.findViewById(R.id.new_ll).getVisibility());
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.course_for_you)).getAdapter().getItemCount());
    }
}
