/*
 * Turns taps on a bottom navigation menu into content changes in the activity held by a
 * NavListener. onMenuItemSelected first hands a repeat tap on the current item to the reselection
 * listener. Otherwise it sets the placeholder and linearLayout4 visibility from
 * SessionHelper.isOnline. Then, for each known item id, it restyles the bar and title bar and
 * replaces the fragment in R.id.your_placeholder. The code shares state through static
 * SessionHelper fields and through public MainActivity fields (bottomNavigation, titleView,
 * titleBarImage, swipeRefresh, homeData). Both listener fields are public and are assigned after
 * construction; while selectedListener is null, a new selection changes nothing.
 */
package app.navigation;

import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity.NavListener;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.home.net.ProfileFragment;
import app.home.CoursesFragment;
import app.home.HomeFragment;
import app.home.SearchFragment;
import app.home.SettingsFragment;
import app.session.SessionHelper;

/**
 * Acts as the menu callback for the bottom bar. The constructor only stores the view, so the two
 * listeners must be set on the fields before selections have any effect.
 */
public class BottomNavListener implements androidx.appcompat.view.menu.MenuBuilder.Callback {
    /**
     * Only read to get the currently selected item id, which tells a reselection apart from a new
     * selection.
     */
    public final BottomNavigationView navigationView;
    /**
     * Its mainActivity field is the route to every view, field and fragment manager this class
     * touches.
     */
    public NavListener selectedListener;
    /**
     * When this is null, tapping the current item again runs the full switch below, so its
     * fragment is replaced again.
     */
    public BottomNavigationView.OnNavigationItemReselectedListener reselectedListener;

    public BottomNavListener(BottomNavigationView bottomNavigationView) {
        navigationView = bottomNavigationView;
    }

    /**
     * Works in three stages: the reselection check, then the online or offline visibility toggle,
     * then a switch on the item id that updates the activity and commits one fragment transaction.
     */
    @Override
    public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item) {
        // Selecting the current item again only notifies the reselection listener
        if (reselectedListener != null
            && item.getItemId() == navigationView.getSelectedItemId()) {
            reselectedListener.onNavigationItemReselected(item);
            return true;
        }

        if (selectedListener != null) {
            // selectedListener is the bar's MainActivity.NavListener, set by whoever builds this.
            NavListener navigationItemSelectedListener = selectedListener;

            // Both views are looked up through the activity on every call rather than cached, so
            // they follow whatever layout the activity currently shows.
            FrameLayout frameLayout = navigationItemSelectedListener.mainActivity.findViewById(R.id.your_placeholder);
            LinearLayout linearLayout = navigationItemSelectedListener.mainActivity.findViewById(R.id.linearLayout4);

            // This runs before the switch, so every item, including unknown ids, first gets the
            // placeholder and linearLayout4 visibility that SessionHelper.isOnline picks.
            if (!SessionHelper.isOnline) {
                frameLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
            }

            // Assigned in every switch branch, including default, so it is always definitely set
            // before the check after the switch.
            boolean itemSelected;

            switch (item.getItemId()) {

                case R.id.navigation_home:
                    // Swipe-to-refresh is enabled for Home, Courses and Search and disabled for
                    // Account and Settings.
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(true);
                    item.getItemId();

                    // Every Home selection resets the static next-page URL held in SessionHelper,
                    // so video paging restarts from its first page.
                    SessionHelper.nextVideosPageUrl="https://videos.example/home/videos_for_you/?page=1";
                    // Each tab looks navbar up again and stores it in the activity's
                    // bottomNavigation field before setting that tab's own background drawable on
                    // it.
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_home);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Home");

                    FragmentManager fmHome = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmHome == null) {
                        throw null;
                    }
                    FragmentTransaction homeTransaction = fmHome.beginTransaction();
                    // A new HomeFragment is built on every selection from the activity's homeData,
                    // and replace(...) removes whatever fragment the placeholder held before.
                    Fragment homeFragment = new HomeFragment(navigationItemSelectedListener.mainActivity.homeData);
                    // setRetainInstance(true) keeps this fragment instance across configuration
                    // changes instead of recreating it.
                    homeFragment.setRetainInstance(true);
                    // Home is the only tab that tags its fragment ("Home") and the only one with
                    // no addToBackStack(...) call.
                    homeTransaction.replace(R.id.your_placeholder, homeFragment, "Home");
                    // commit() only schedules the transaction; the swap happens later on the main
                    // thread, after this method returns.
                    homeTransaction.commit();
                    itemSelected = true;
                    break;
                case R.id.navigation_courses:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(true);
                    item.getItemId();
                    // Only Courses clears the placeholder's views and forces it visible,
                    // overriding the SessionHelper.isOnline choice made above.
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.VISIBLE);
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Courses");
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_courses);
                    FragmentManager fmCourses = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmCourses == null) {
                        throw null;
                    }
                    FragmentTransaction coursesTransaction = fmCourses.beginTransaction();
                    // Courses and Search are built from homeData like Home, while Account and
                    // Settings use no-argument constructors.
                    Fragment coursesFragment = new CoursesFragment(navigationItemSelectedListener.mainActivity.homeData);
                    coursesFragment.setRetainInstance(true);
                    coursesTransaction.replace(R.id.your_placeholder, coursesFragment, null);
                    // Each Courses selection pushes a new back stack entry, so repeated taps add
                    // entries that Back pops one at a time.
                    coursesTransaction.addToBackStack("courses");
                    coursesTransaction.commit();
                    itemSelected = true;
                    break;
                case R.id.navigation_search:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(true);
                    item.getItemId();
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_search);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Search");


                    Fragment searchFragment = new SearchFragment(navigationItemSelectedListener.mainActivity.homeData);
                    searchFragment.setRetainInstance(true);

                    FragmentManager fmSearch = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmSearch == null) {
                        throw null;
                    }
                    FragmentTransaction searchTransaction = fmSearch.beginTransaction();
                    // Search calls addToBackStack(...) before replace(...). The other tabs call it after.
                    searchTransaction.addToBackStack("searchfargment");

                    searchTransaction.replace(R.id.your_placeholder, searchFragment, null);
                    searchTransaction.commit();
                    itemSelected = true;
                    break;
                case R.id.navigation_account:
                    // Account and Settings turn swipe-to-refresh off and do not turn it back on; a
                    // later Home, Courses or Search selection turns it on again.
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(false);

                    item.getItemId();
                    navigationItemSelectedListener.mainActivity.titleView.setText("");
                    // Account is the only tab that uses toolbar_bg3; every other tab uses
                    // toolbar_bg2.
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg3);
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Account");
                    // The bar background drawable for this tab is only_entry.
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_entry);
                    FragmentManager fmProfile = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmProfile == null) {
                        throw null;
                    }
                    FragmentTransaction profileTransaction = fmProfile.beginTransaction();
                    // ProfileFragment comes from the app.home.net package, unlike the other four
                    // fragments.
                    Fragment profileFragment = new ProfileFragment();
                    profileFragment.setRetainInstance(true);
                    profileTransaction.replace(R.id.your_placeholder, profileFragment, null);
                    profileTransaction.addToBackStack("profilefragment");
                    profileTransaction.commit();
                    itemSelected = true;
                    break;
                case R.id.navigation_settings:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(false);
                    item.getItemId();
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    // Settings sets the title text "Setting", and its bar background drawable is
                    // only_Setting_bg.
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_Setting_bg);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Setting");
                    FragmentManager fmSetting = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmSetting == null) {
                        throw null;
                    }
                    FragmentTransaction settingsTransaction = fmSetting.beginTransaction();
                    Fragment settingsFragment = new SettingsFragment();
                    settingsFragment.setRetainInstance(true);
                    settingsTransaction.replace(R.id.your_placeholder, settingsFragment, null);
                    settingsTransaction.addToBackStack("settingsfragment");
                    settingsTransaction.commit();
                    itemSelected = true;
                    break;
                // Unknown ids skip every activity update and fragment swap, but the visibility
                // toggle above has already run for them.
                default:
                    itemSelected = false;
                    break;
            }
            // Handled items return false and unknown ids return true, so the result is the inverse
            // of itemSelected.
            if (!itemSelected) {
                return true;
            }
            return false;
        }

        // When selectedListener is null, no views are touched and no fragment is swapped.
        return false;
    }

    /**
     * Required by MenuBuilder.Callback; menu mode changes are ignored here.
     */
    @Override
    public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {
    }
}
