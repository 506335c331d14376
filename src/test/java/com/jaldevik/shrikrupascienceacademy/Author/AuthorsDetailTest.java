/*
 * Drives the author page under Robolectric against the test backend. Each test first calls
 * openMain with a phone and password, then opens AuthorsDetail with an author_id extra and reads
 * the profile fragment and the videos and courses tabs. page waits until both authorInfo and the
 * pager adapter exist, and tabView switches the pager before looking up that tab's fragment. Row
 * clicks are checked through the intents they start, matched against the loaded authorInfo.
 */
package com.jaldevik.shrikrupascienceacademy.Author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.channel.tabs.HomeFragment;

/** Author page (job 9): profile, videos and courses tabs from the server; a video opens the player, a course its detail. */
public class AuthorsDetailTest extends AppTestBase {
    /**
     * The tests read authorInfo and the tab count right after this returns, so returning before
     * both are set could hand them nulls.
     */
    static AuthorsDetail page(Intent intent) {
        AuthorsDetail page = open(AuthorsDetail.class, intent);
        waitFor(() -> page.authorInfo != null && ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter() != null);
        return page;
    }

    /**
     * Returns the root view of the fragment at a pager position, found by the tag
     * FragmentPagerAdapter gives each page ("android:switcher:" + pager id + ":" + position).
     */
    static View tabView(AuthorsDetail page, int position) {
        ViewPager pager = page.findViewById(R.id.view_pager);
        // ViewPager attaches a page's fragment once it is selected or next to the selection, so
        // selecting first lets the tag lookup find tabs not yet shown, such as position 2.
        pager.setCurrentItem(position);
        waitFor(() -> true);
        // If no fragment carries the tag, findFragmentByTag returns null and getView throws a
        // NullPointerException, failing the test here.
        return page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    @Test
    public void anAuthorCardOpensTheAuthorsProfileVideosAndCourses() {
        openMain("9000000001", "student123");
        // The asserts below expect author 2 to have three videos and three courses.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthorsDetail.class).putExtra("author_id", "2");
        AuthorsDetail page = page(intent);
        assertEquals("Ravi Kulkarni", page.titleView.getText().toString());
        // Three pages in order: profile, videos, courses. tabView's positions 1 and 2 rely on this
        // order.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The profile is taken as the first fragment the manager holds.
        HomeFragment profile = (HomeFragment) page.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Ravi Kulkarni", profile.instructorNameText.getText().toString());
        assertEquals("3", profile.lectureCountText.getText().toString()); // courses
        assertEquals("3", profile.levelText.getText().toString()); // videos
        // For a viewer who is not the author, nothing follows "Contact Number: ". The text is that
        // label, a line break, the email line and the bio line. Compare
        // onlyTheAuthorSeesTheContactNumber.
        assertEquals("Contact Number: \nEmail Id: ravi@teacher.example\nPhysics and chemistry teacher, 12 years", profile.learnText.getText().toString());

        RecyclerView videos = tabView(page, 1).findViewById(R.id.recycerview_videos_channel);
        assertEquals(3, videos.getAdapter().getItemCount());
        View video = row(videos, 0);
        assertEquals("Why the sky is blue", ((TextView) video.findViewById(R.id.video_name)).getText().toString());
        // The result of this first call is dropped. Only the intent fetched after the click is
        // checked.
        started();
        video.findViewById(R.id.card_videos_home).performClick();
        Intent player = started();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // Checked by substring only, because the token in the stream path varies.
        assertTrue(player.getStringExtra("file_path").contains("channel/stream/?token="));
        // The player gets the id of the first video in authorInfo, so the row order has to follow
        // the loaded list.
        assertEquals(page.authorInfo.videos.get(0).videoId, player.getStringExtra("videoId"));

        RecyclerView courses = tabView(page, 2).findViewById(R.id.recycerview_course_uploaded);
        assertEquals(3, courses.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        texts(row(courses, 0), shown);
        // shown doubles as the failure message, so a mismatch prints every text the row displays.
        assertTrue(shown.toString(), shown.contains("Ravi Kulkarni") && shown.contains(page.authorInfo.courses.get(0).ratings));
        row(courses, 0).findViewById(R.id.card_course_uploaded_cahnnel).performClick();
        Intent course = started();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(page.authorInfo.courses.get(0).id, course.getStringExtra("course_id"));
        // is_viewer travels as the string "true", not as a boolean extra.
        assertEquals("true", course.getStringExtra("is_viewer"));
    }

    /** Turning the device rebuilds the page with its tabs (Android makes the tab fragments anew from their saved state). */
    @Test
    public void thePageComesBackAfterRotation() {
        openMain("9000000001", "student123");
        // Built with an ActivityController so the same controller can recreate the activity below.
        ActivityController<AuthorsDetail> screen = Robolectric.buildActivity(AuthorsDetail.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthorsDetail.class).putExtra("author_id", "2")).setup();
        waitFor(() -> screen.get().authorInfo != null);
        // Visiting the videos tab makes its fragment exist before recreation, so the new page has
        // to restore it.
        tabView(screen.get(), 1);
        // After recreate, screen.get() returns the new instance, which is why page is read only
        // after this call.
        screen.recreate();
        AuthorsDetail page = screen.get();
        waitFor(() -> page.authorInfo != null);
        assertEquals("Ravi Kulkarni", page.titleView.getText().toString());
        assertEquals(3, page.getSupportFragmentManager().getFragments().size());
    }

    /** A user who is no author: the server finds no author data, and the page shows its tabs empty. */
    @Test
    public void aPageWithNoAuthorDataShowsEmptyTabs() {
        openMain("9000000001", "student123");
        // Waits only for the adapter, not for authorInfo as page does, because this author has no
        // data.
        AuthorsDetail page = open(AuthorsDetail.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthorsDetail.class).putExtra("author_id", "4"));
        waitFor(() -> ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter() != null);
        RecyclerView videos = tabView(page, 1).findViewById(R.id.recycerview_videos_channel);
        assertEquals(0, videos.getAdapter().getItemCount());
        HomeFragment profile = (HomeFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The course count shows "0" rather than staying blank.
        assertEquals("0", profile.lectureCountText.getText().toString());
    }

    @Test
    public void onlyTheAuthorSeesTheContactNumber() {
        // Signed in with the number that authorInfo.phone carries, so the viewer is the author.
        openMain("9000000002", "author123");
        AuthorsDetail page = page(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthorsDetail.class).putExtra("author_id", "2"));
        assertEquals("9000000002", page.authorInfo.phone);
        HomeFragment profile = (HomeFragment) page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(profile.learnText.getText().toString().startsWith("Contact Number: 9000000002\n"));
    }
}
