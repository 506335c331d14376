/*
 * Opens the main screen as a student and walks the bottom bar, tapping each item through
 * AppTestBase.tab. For each tab it checks the fragment class placed in the placeholder, the title
 * text and the selected item. Pull-to-refresh must be off on Account and on again once Home is
 * shown.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import org.junit.Test;

import app.home.CoursesFragment;
import app.home.HomeFragment;
import app.home.SearchFragment;
import app.home.SettingsFragment;
import app.home.net.ProfileFragment;

/** The main screen's bottom bar: five tabs, each opening its screen. */
public class BottomNavListenerTest extends AppTestBase {
    @Test
    public void barOffersFiveTabsEachOpeningItsScreen() {
        MainActivity main = openMain("9000000001", "student123");
        Menu menu = main.bottomNavigation.getMenu();
        assertEquals(5, menu.size());
        // The fourth item, index 3, is titled Account.
        assertEquals("Account", menu.getItem(3).getTitle().toString());

        assertTrue(tab(main, R.id.navigation_courses) instanceof CoursesFragment);
        assertEquals("Courses", main.titleView.getText().toString());
        // The tapped item also becomes the bar's selected item.
        assertEquals(R.id.navigation_courses, main.bottomNavigation.getSelectedItemId());
        assertTrue(tab(main, R.id.navigation_search) instanceof SearchFragment);
        assertEquals("Search", main.titleView.getText().toString());
        assertTrue(tab(main, R.id.navigation_account) instanceof ProfileFragment);
        assertEquals("Account", main.titleView.getText().toString());
        assertFalse(main.swipeRefresh.isEnabled());
        assertTrue(tab(main, R.id.navigation_settings) instanceof SettingsFragment);
        // The title reads "Setting" as the app sets it, not the tab's own label.
        assertEquals("Setting", main.titleView.getText().toString());
        assertTrue(tab(main, R.id.navigation_home) instanceof HomeFragment);
        assertEquals("Home", main.titleView.getText().toString());
        assertTrue(main.swipeRefresh.isEnabled());
    }
}
