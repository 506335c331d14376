/*
 * Exercises the Channel screen for a signed-in author against BackendServer. It covers the videos
 * and courses tabs, the course sync service Channel starts, restoring after the process ends,
 * skipping the sync while an upload is recorded, and the popup actions that deactivate a course or
 * delete a video. Server rows are created and read through BackendServer and the local copy
 * through AppDatabase, so the tests check both sides. Menu actions are driven by inflating the
 * menu resource into an unshown PopupMenu and passing its item straight to the adapter's handler.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.channel.adapter.ChannelVideosAdapter;
import app.channel.adapter.UploadedCourseAdapter;
import app.core.AppDatabase;
import backend.BackendServer;

/** Job 30: the author's own channel, its sync of uploaded courses, deactivating a course and deleting a video. */
public class ChannelTest extends AppTestBase {

    /**
     * Returns a new list filled by the inherited texts(View, List) helper. The tests use it both
     * for the check and for its failure message.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    @Test
    public void authorSeesOwnVideosAndSyncedCourses() {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        Channel channel = open(Channel.class, new Intent());
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The toast appears as Channel opens, before the sync service has run.
        assertEquals("Updating Channel data", lastToast());

        // Channel starts the sync of the author's courses; Android runs the service
        runStartedService(app);
        // The author's three server courses must be stored locally as non-queued rows before the
        // courses tab is read.
        waitFor(() -> new AppDatabase(app).getCoursesInQueue("false").size() >= 3);

        RecyclerView videos = channelTab(pager, 1).findViewById(R.id.recycerview_videos_channel);
        // Only rows on screen give texts, so the full title list is then checked through the
        // adapter's data.
        assertTrue(texts(videos).toString(), texts(videos).contains("Why the sky is blue"));
        List<String> titles = new ArrayList<>();
        for (app.videos.model.VideoItem v : ((ChannelVideosAdapter) videos.getAdapter()).videos) titles.add(v.title);
        assertTrue(titles.toString(), titles.containsAll(List.of("Why the sky is blue", "Balancing chemical equations", "Projectile motion demo")));
        RecyclerView courses = channelTab(pager, 2).findViewById(R.id.recycerview_course_uploaded);
        assertTrue(texts(courses).toString(), texts(courses).contains("Physics for Class 11"));
        titles.clear();
        // The same full check for courses, through the adapter's course list.
        for (CourseData c : ((UploadedCourseAdapter) courses.getAdapter()).courses) titles.add(c.KEY_COURSE_TITLE);
        assertTrue(titles.toString(), titles.containsAll(List.of("Physics for Class 11", "Organic Chemistry Crash Course", "Calculus Basics")));
    }

    /** Android ends the app in the background and restores the channel from its saved state: the tab fragments are made anew (they are kept across rotation). */
    @Test
    public void theChannelComesBackAfterTheProcessEnds() {
        signIn("9000000002", "author123");
        // Built with an ActivityController so its state can be saved and the activity torn down.
        ActivityController<Channel> screen = Robolectric.buildActivity(Channel.class, new Intent()).setup();
        ViewPager pager = screen.get().findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Visiting the videos tab puts its fragment into the saved state.
        channelTab(pager, 1);
        Bundle state = new Bundle();
        // The first activity is taken through pause, stop and destroy. Only the bundle carries
        // over to the new one.
        screen.saveInstanceState(state).pause().stop().destroy();
        Channel restored = Robolectric.buildActivity(Channel.class, new Intent()).setup(state).get();
        ViewPager again = restored.findViewById(R.id.view_pager);
        waitFor(() -> again.getAdapter() != null);
        // Three fragments after the restore means the restored tabs were not joined by fresh
        // duplicates.
        assertEquals(3, restored.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void noSyncWhileACourseUploads() {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        // A non-empty "uploading" value in these preferences makes Channel skip the sync. It is
        // committed synchronously, before Channel opens and reads it.
        app.getSharedPreferences("InANutshell", Context.MODE_PRIVATE).edit().putString("uploading", "ABCDEF").commit();
        Channel channel = open(Channel.class, new Intent());
        waitFor(() -> ((ViewPager) channel.findViewById(R.id.view_pager)).getAdapter() != null);
        // Null means Channel recorded no service start at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deactivatingAnUploadedCourseTurnsItOffOnTheServer() throws Exception {
        signIn("9000000002", "author123");
        Application app = RuntimeEnvironment.getApplication();
        // Created on the server before Channel opens, so the sync pulls it into the local
        // database.
        String courseId = createServerCourse("Optics to deactivate");
        Channel channel = open(Channel.class, new Intent());
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        runStartedService(app);
        waitFor(() -> !new AppDatabase(app).getCourseById(courseId).isEmpty());

        RecyclerView list = channelTab(pager, 2).findViewById(R.id.recycerview_course_uploaded);
        UploadedCourseAdapter adapter = (UploadedCourseAdapter) list.getAdapter();
        CourseData course = null;
        // If the id is not in the adapter, course stays null and the next line throws a
        // NullPointerException.
        for (CourseData c : adapter.courses) if (c.KEY_COURSE_ID.equals(courseId)) course = c;
        assertEquals("Optics to deactivate", course.KEY_COURSE_TITLE);
        PopupMenu menu = new PopupMenu(channel, list);
        menu.inflate(R.menu.course_edit_option);
        // The handler returns true when it consumes the deactivate item, and the server call
        // follows.
        assertTrue(adapter.onCourseMenuClick(course, list, menu.getMenu().findItem(R.id.deactivate)));
        // The server row's is_active becomes the string "false", and the toast follows the reply.
        waitFor(() -> "false".equals(BackendServer.row("courses", "id", courseId).get("is_active")));
        waitFor(() -> "Course Deactivated Successfully".equals(lastToast()));
    }

    @Test
    public void deletingAVideoRemovesItFromTheListAndTheServer() throws Exception {
        signIn("9000000002", "author123");
        // Created on the server before Channel loads, so the videos tab lists it.
        String videoId = createServerVideo("Video to delete");
        Channel channel = open(Channel.class, new Intent());
        ViewPager pager = channel.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        RecyclerView list = channelTab(pager, 1).findViewById(R.id.recycerview_videos_channel);
        ChannelVideosAdapter adapter = (ChannelVideosAdapter) list.getAdapter();
        int position = -1;
        // position stays -1 if the video is not listed, and the get below would then throw.
        for (int i = 0; i < adapter.videos.size(); i++) if (adapter.videos.get(i).videoId.equals(videoId)) position = i;
        PopupMenu menu = new PopupMenu(channel, list);
        menu.inflate(R.menu.channel_video_option);
        // option_2 of channel_video_option is the item that deletes, as the checks below show.
        assertTrue(adapter.onOptionSelected(list, position, adapter.videos.get(position), "00:01", menu.getMenu().findItem(R.id.option_2)));
        waitFor(() -> true);
        // The adapter's own list must no longer hold the video. This is checked before the server
        // row is awaited.
        for (app.videos.model.VideoItem v : adapter.videos) assertFalse(v.videoId.equals(videoId));
        // BackendServer.row returns null once the row is gone.
        waitFor(() -> BackendServer.row("videos", "id", videoId) == null);
        waitFor(() -> "Video Deleted Successfully".equals(lastToast()));
    }
}
