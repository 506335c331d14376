/*
 * Drives the admin Courses tab through its deactivate and activate button and checks each change
 * from two sides: the course's is_active value held by the backend, and the course titles a
 * student reads on the author's page. The admin presses go through pressInAdminTab, which is
 * handed the tab name, the row title and both button labels. Each student check signs in as the
 * student account and opens a new author page, so it reads what the server returns at that moment.
 */
package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Job 39: the admin panel's Courses tab turns courses off and on; students stop seeing a course turned off. */
@Config(qualifiers = "h2000dp")
public class CoursesFragmentTest extends AppTestBase {
    static final String TITLE = "Calculus Basics";

    @Test
    public void aDeactivatedCourseLeavesTheAuthorsPageStudentsSeeUntilItIsActivatedAgain() {
        // turned off, then on again by a second tap on the same screen
        Button button = pressInAdminTab("Courses", TITLE, "Deactivate", "Activate");
        assertEquals("false", active());
        List<String> shown = new ArrayList<>();
        texts(row(button.getRootView(), TITLE), shown);
        // While the course is off, its admin row still shows the author's name and a rating such
        // as 4.5(5.0), which the pattern of digits and dots followed by (5.0) matches.
        assertTrue(shown.toString(), shown.contains("Ravi Kulkarni") && shown.stream().anyMatch(t -> t.matches("[0-9.]+\\(5\\.0\\)")));
        tap(button);
        waitFor(() -> "Deactivate".contentEquals(button.getText()));
        assertEquals("true", active());
        assertTrue(studentSees().contains(TITLE));

        // A third press turns the course off again, so the last check sees the student page
        // without it.
        pressInAdminTab("Courses", TITLE, "Deactivate", "Activate");
        assertTrue(!studentSees().contains(TITLE));
    }

    static String active() {
        // Reads is_active of the course with id 3 as the backend stores it, as the text "true" or
        // "false"; get() throws when no such course exists, which fails the test.
        return BackendServer.rows("courses").stream().filter(c -> c.get("id").equals("3")).findFirst().get().get("is_active");
    }

    /** The course titles a student finds on the author's page. */
    static List<String> studentSees() {
        signInAs("9000000001", "student123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorsDetail.class).putExtra("author_id", "2");
        AuthorsDetail page = open(AuthorsDetail.class, intent);
        waitFor(() -> page.authorInfo != null);
        return page.authorInfo.courses.stream().map(c -> c.title).collect(Collectors.toList());
    }
}
