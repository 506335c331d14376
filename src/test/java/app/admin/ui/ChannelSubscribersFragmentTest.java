/*
 * Checks that the admin panel's Users tab shows a row for each of four seeded users with that
 * user's email and no Delete control.
 */
package app.admin.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 44: the admin panel's Users tab lists the institute's users, read-only. */
@Config(qualifiers = "h2000dp")
public class ChannelSubscribersFragmentTest extends AppTestBase {
    @Test
    public void theUsersTabListsEveryUserWithTheirEmailAndNoDelete() {
        View users = tab(openAdminPanel(), "Users");
        for (String[] u : new String[][] {{"Asha Patil", "asha@student.example"}, {"Ravi Kulkarni", "ravi@teacher.example"},
                {"Meera Joshi", "meera@academy.example"}, {"Kiran Desai", "kiran@student.example"}}) {
            View row = row(users, u[0]);
            // The user's name is the failure message, so a missing row says which user it was.
            assertNotNull(u[0], row);
            assertNotNull(withText(row, u[1]));
            assertNull(withText(row, "Delete"));
        }
    }
}
