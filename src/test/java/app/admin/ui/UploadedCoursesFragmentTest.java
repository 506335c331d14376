/*
 * Works the admin panel's Authors tab, where each row is a request to become an author. One test
 * flips a request's button between Activate and Deactivate and follows the requester's is_author
 * value in the backend. The other deletes two request rows in quick succession and checks that
 * both rows go, that the server drops the request and that the deleted requester stays an author.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Job 37: the admin panel's Authors tab answers the requests to become an author. */
@Config(qualifiers = "h2000dp")
public class UploadedCoursesFragmentTest extends AppTestBase {
    @Test
    public void acceptingARequestMakesTheStudentAnAuthorAndRejectingUndoesIt() {
        View authors = tab(openAdminPanel(), "Authors");
        Button activate = (Button) withText(row(authors, "Kiran Desai"), "Activate");
        tap(activate);
        waitFor(() -> "Deactivate".contentEquals(activate.getText()));
        // Activate sets the requester's is_author to true in the backend, and the label changes to
        // Deactivate.
        assertEquals("true", BackendServer.user("9000000004").get("is_author"));

        // the next tap on the same screen sends the other command
        tap(activate);
        waitFor(() -> "Activate".contentEquals(activate.getText()));
        assertEquals("false", BackendServer.user("9000000004").get("is_author"));
    }

    @Test
    public void deletingARequestRemovesItsRowButNotTheAuthor() throws InterruptedException {
        AdminHome admin = openAdminPanel();
        View authors = tab(admin, "Authors");
        // The request row deleted first sits at adapter position 0 of the list.
        assertEquals(0, ((RecyclerView) authors.findViewById(R.id.recycerview_course_uploaded)).getChildAdapterPosition(row(authors, "Ravi Kulkarni")));
        tap(withText(row(authors, "Ravi Kulkarni"), "Delete"));
        // a second row's delete goes out before the first reply is taken in
        CourseSubscribersFragmentTest.serverTook(() -> BackendServer.rows("author_requests").stream().noneMatch(r -> r.get("user_id").equals("2")));
        withText(row(authors, "Kiran Desai"), "Delete").performClick();
        waitFor(() -> row(authors, "Ravi Kulkarni") == null && row(authors, "Kiran Desai") == null);
        assertTrue(BackendServer.rows("author_requests").stream().noneMatch(r -> r.get("user_id").equals("2")));
        // Deleting the request leaves that user an author.
        assertEquals("true", BackendServer.user("9000000002").get("is_author"));
        // A newly opened panel lists no such row either, so the deletion is kept by the server and
        // not only by the old list.
        assertNull(row(tab(openAdminPanel(), "Authors"), "Ravi Kulkarni"));
    }
}
