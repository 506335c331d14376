/*
 * Opens a course's detail screen and works its Announcements tab, which sits at pager page 4. An
 * author posts through the new-announcement dialog, the post appears first in the list, and a
 * member who opens the course later reads it too but has no post button. An empty post adds
 * nothing. The helpers find the tab's fragment, collect the texts shown in its list and look up
 * views by type and text.
 */
package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 22: a course's Announcements tab; listed for its members, posted by its author. */
public class AnnouncementsFragmentTest extends AppTestBase {
    /**
     * Moves the pager to page 4 and polls the fragment manager until the announcements fragment
     * has a view; a one-slot array holds it because the lambda cannot assign a local variable.
     */
    static AnnouncementsFragment announcementsTab(CourseDetailActivity course) {
        course.viewPager.setCurrentItem(4);
        AnnouncementsFragment[] tab = new AnnouncementsFragment[1];
        waitFor(() -> {
            for (Fragment f : course.getSupportFragmentManager().getFragments()) if (f instanceof AnnouncementsFragment && f.getView() != null) tab[0] = (AnnouncementsFragment) f;
            return tab[0] != null;
        });
        return tab[0];
    }

    /**
     * Collects every text shown under the announcements list.
     */
    static List<String> shown(AnnouncementsFragment tab) {
        List<String> texts = new ArrayList<>();
        texts(tab.getView().findViewById(R.id.recycler_announcements), texts);
        return texts;
    }

    /**
     * Depth-first search, root first, for the first view of the type whose text equals text; a
     * null text matches any view of the type. The text is read through TextView, so a non-null
     * text needs a TextView type such as EditText or Button.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((android.widget.TextView) root).getText())))) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps "new announcement", types the text and confirms. */
    static void announce(AnnouncementsFragment tab, String text) {
        tab.getView().findViewById(R.id.button_new_announcement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Views are searched from the dialog window's decor view; the first EditText gets the
        // text, and the button labelled exactly Confirm sends it.
        View root = dialog.getWindow().getDecorView();
        find(root, EditText.class, null).setText(text);
        find(root, Button.class, "Confirm").performClick();
    }

    @Test
    public void authorPostsAnAnnouncementThatShowsFirst() {
        CourseDetailActivity course = openCourse("9000000002", "author123", "Physics for Class 11", "1");
        AnnouncementsFragment tab = announcementsTab(course);
        // Waiting for the existing announcement makes sure the list has loaded before anything is
        // posted.
        waitFor(() -> shown(tab).contains("Kinematics test next Saturday."));
        announce(tab, "Bring graph paper on Friday");
        waitFor(() -> shown(tab).contains("Bring graph paper on Friday"));
        // The new post is at index 0, ahead of the older ones.
        assertEquals("Bring graph paper on Friday", tab.announcements.get(0).name);

        // The server keeps it: a member opening the course later reads it too.
        app.session.SessionHelper.logout(org.robolectric.RuntimeEnvironment.getApplication());
        CourseDetailActivity member = openCourse("9000000001", "student123", "Physics for Class 11", "1");
        AnnouncementsFragment memberTab = announcementsTab(member);
        waitFor(() -> shown(memberTab).contains("Bring graph paper on Friday"));
        // Members see the list but not the post button.
        assertEquals(View.GONE, memberTab.getView().findViewById(R.id.button_new_announcement).getVisibility());
    }

    @Test
    public void emptyAnnouncementIsNotAdded() throws InterruptedException {
        CourseDetailActivity course = openCourse("9000000002", "author123", "Physics for Class 11", "1");
        AnnouncementsFragment tab = announcementsTab(course);
        // The size is taken before the empty post so it can be compared afterwards.
        int before = tab.announcements.size();
        announce(tab, "");
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
        assertEquals(before, tab.announcements.size());
        assertTrue(shown(tab).contains("Kinematics test next Saturday."));
    }
}
