/*
 * Opens the admin home, moves its pager to the page titled Meetings and checks the classes listed
 * there. Joining is tried on a class still to come, one that has ended, and one going on now that
 * was scheduled beforehand through the course meetings test's helper. The live join is allowed by
 * the server but ends without starting the Zoom SDK, whose token stays empty. Deleting a class
 * removes its row from the list and shows a success toast.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.adapters.MeetingsAdapter;
import app.course.ui.CourseMeetingsFragmentTest;
import app.session.SessionHelper;
import us.zoom.sdk.ZoomSDK;

/** The admin panel's Meetings tab (job 43): the institute's classes, join (behind the licence) and delete. */
public class MeetingListFragmentTest extends AppTestBase {

    /**
     * Set once the Meetings fragment has a view; row() reads its list, so it must be set before
     * any row lookup.
     */
    MeetingListFragment tab;

    MeetingsAdapter.MeetingViewHolder row(String title) {
        RecyclerView list = tab.getView().findViewById(R.id.list);
        // Measures and lays the list out at 1000 by 4000 pixels so its rows get view holders; a
        // position left without one gives null and is skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MeetingsAdapter.MeetingViewHolder h = (MeetingsAdapter.MeetingViewHolder) list.findViewHolderForAdapterPosition(i);
            if (h != null && h.meetingNameText.getText().toString().equals(title)) return h;
        }
        // Null when no bound row carries the title, which the delete check relies on.
        return null;
    }

    @Test
    public void adminListsJoinsAndDeletesClasses() {
        // an author has a class going on now
        CourseMeetingsFragmentTest author = new CourseMeetingsFragmentTest();
        // The author's live class is set up first, then that author signs out before the admin
        // signs in.
        author.scheduleLive("Admin watch", "9000000002", "author123");
        author.signOut();
        signIn("9000000003", "admin123");
        AdminHome admin = open(AdminHome.class, new Intent(RuntimeEnvironment.getApplication(), AdminHome.class));
        ViewPager pager = admin.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        int meetings = -1;
        // Keeps the index of the pager page titled Meetings; a later match overwrites an earlier
        // one, and -1 stays when none matches.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) if ("Meetings".contentEquals(pager.getAdapter().getPageTitle(i))) meetings = i;
        assertTrue(meetings >= 0);
        pager.setCurrentItem(meetings);
        waitFor(() -> {
            for (Fragment f : admin.getSupportFragmentManager().getFragments()) if (f instanceof MeetingListFragment && f.getView() != null) tab = (MeetingListFragment) f;
            return tab != null;
        });
        assertNotNull(row("Doubt clearing: kinematics"));
        assertNotNull(row("Vectors revision"));

        // not live yet
        ShadowToast.reset();
        // Toasts are cleared first, so lastToast reads only what these taps show: the first class
        // is still to come and the second has already ended.
        row("Doubt clearing: kinematics").joinButton.performClick();
        assertEquals("Please Join the class at Scheduled Time!", lastToast());
        row("Vectors revision").joinButton.performClick();
        assertEquals("Class is already ended!", lastToast());

        // live: the server lets the admin in, and the join stops at the SDK token, which needs the licence
        row("Admin watch").joinButton.performClick();
        // The loading view shows at once on the tap and hides when the join attempt ends, leaving
        // the SDK token empty and the SDK not initialised.
        assertEquals(View.VISIBLE, admin.findViewById(R.id.dialog_view).getVisibility());
        waitFor(() -> admin.findViewById(R.id.dialog_view).getVisibility() != View.VISIBLE);
        assertEquals("", SessionHelper.zoomSdkToken);
        assertFalse(ZoomSDK.getInstance().isInitialized());

        // delete
        ShadowToast.reset();
        row("Admin watch").deleteButton.performClick();
        // The row leaves the list at once, before any wait, while the success toast only comes
        // after the server's reply.
        assertNull(row("Admin watch"));
        waitFor(() -> String.valueOf(lastToast()).contains("Class Deleted Successfully!"));
    }
}
