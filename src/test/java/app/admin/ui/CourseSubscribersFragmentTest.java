package app.admin.ui;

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
    public void theAdminAcceptsOneRequestRejectsAnotherAndDeletesTheNewSubscriber() {
        requestSubscription("3");
        requestSubscription("2");
        View tab = tab(openAdminPanel(), "Subscribers");
        tap(withText(tab, "Requests"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && row(list, "Calculus Basics") != null);
        assertNotNull(withText(row(list, "Calculus Basics"), "Kiran Desai"));

        tap(withText(row(list, "Calculus Basics"), "Accept"));
        waitFor(() -> row(list, "Calculus Basics") == null);
        assertTrue(subscribed("3"));
        tap(withText(row(list, "Organic Chemistry Crash Course"), "Reject"));
        waitFor(() -> row(list, "Organic Chemistry Crash Course") == null);
        assertFalse(subscribed("2"));
        assertTrue(BackendServer.rows("sub_requests").stream().noneMatch(r -> r.get("user_id").equals("4") && r.get("status").equals("pending")));

        View again = tab(openAdminPanel(), "Subscribers");
        tap(withText(row(again, "Kiran Desai"), "Delete"));
        waitFor(() -> row(again, "Kiran Desai") == null);
        assertFalse(subscribed("3"));
    }

    static boolean subscribed(String courseId) {
        for (Map<String, String> s : BackendServer.rows("subscriptions")) if (s.get("user_id").equals("4") && s.get("course_id").equals(courseId)) return true;
        return false;
    }
}
