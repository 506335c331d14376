package app.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Job 38: the admin panel's Videos tab turns channel videos off and on; students stop seeing a video turned off. */
@Config(qualifiers = "h2000dp")
public class VideosChannelFragmentTest extends AppTestBase {
    static final String TITLE = "Projectile motion demo", ID = "5c4b3a29180f7e6d5c4b3a2918070605";

    @Test
    public void aDeactivatedVideoLeavesTheAuthorsPageStudentsSeeUntilItIsActivatedAgain() {
        // turned off, then on again by a second tap on the same screen
        Button button = pressInAdminTab("Videos", TITLE, "Deactivate", "Activate");
        assertEquals("false", active());
        tap(button);
        waitFor(() -> "Deactivate".contentEquals(button.getText()));
        assertEquals("true", active());
        assertTrue(studentSees().contains(TITLE));

        pressInAdminTab("Videos", TITLE, "Deactivate", "Activate");
        assertTrue(!studentSees().contains(TITLE));
    }

    static String active() {
        return BackendServer.rows("videos").stream().filter(v -> v.get("id").equals(ID)).findFirst().get().get("is_active");
    }

    /** The video titles a student finds on the author's page. */
    static List<String> studentSees() {
        signInAs("9000000001", "student123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorsDetail.class).putExtra("author_id", "2");
        AuthorsDetail page = open(AuthorsDetail.class, intent);
        waitFor(() -> page.authorInfo != null);
        return page.authorInfo.videos.stream().map(v -> v.title).collect(Collectors.toList());
    }
}
