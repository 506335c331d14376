package app.navigation;

import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity.NavListener;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import e.l.d.a0;
import e.l.d.q_2;

import app.home.net.ProfileFragment;
import app.home.CoursesFragment;
import app.home.HomeFragment;
import app.home.SearchFragment;
import app.home.SettingsFragment;
import app.session.SessionHelper;

/**
 * Handles bottom-bar taps: shows the chosen tab's fragment in R.id.your_placeholder and restyles
 * the bar and title for that tab.
 */
public class BottomNavListener implements e.b.o.i.g_2.a {
    public final BottomNavigationView navigationView;

    public BottomNavListener(BottomNavigationView bottomNavigationView) {
        navigationView = bottomNavigationView;
    }

    @Override
    public boolean a(e.b.o.i.g_2 menu, MenuItem item) {
        // Selecting the current item again only notifies the reselection listener
        if (navigationView.r != null
            && item.getItemId() == navigationView.getSelectedItemId()) {
            navigationView.r.a(item);
            return true;
        }

        if (navigationView.q != null) {
            // This cast throws ClassCastException if navigationView.q holds anything other than a
            // NavListener.
            NavListener navigationItemSelectedListener = (NavListener) navigationView.q;

            FrameLayout frameLayout = navigationItemSelectedListener.mainActivity.findViewById(R.id.your_placeholder);
            LinearLayout linearLayout = navigationItemSelectedListener.mainActivity.findViewById(R.id.linearLayout4);

            // This runs before the switch, so every item, including unknown ids, first gets the
            // placeholder and linearLayout4 visibility that SessionHelper.enabled picks.
            if (!SessionHelper.enabled) {
                frameLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
            }

            boolean bolen;

            switch (item.getItemId()) {

                case R.id.navigation_home:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(true);
                    item.getItemId();

                    SessionHelper.authToken="https://videos.example/home/videos_for_you/?page=1";
                    // The bar is looked up again through findViewById on each selection before its
                    // background is changed.
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_home);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Home");

                    q_2 fmRecord = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    // throw null raises a NullPointerException. The same guard appears in every
                    // tab.
                    if (fmRecord == null) {
                        throw null;
                    }
                    a0 beginTransaction = new e.l.d.a(fmRecord);
                    // A new fragment is built on every selection. The other tabs do the same.
                    Fragment fragment = new HomeFragment(navigationItemSelectedListener.mainActivity.homeAdapter);
                    fragment.setRetainInstance(true);
                    // Home is the only tab that tags its fragment ("Home") and the only one with
                    // no named e(...) call.
                    beginTransaction.n(R.id.your_placeholder, fragment, "Home");
                    beginTransaction.f();
                    bolen = true;
                    break;
                case R.id.navigation_courses:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(true);
                    item.getItemId();
                    // Only Courses clears the placeholder's views and forces it visible,
                    // overriding the SessionHelper.enabled choice made above.
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.VISIBLE);
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Courses");
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_courses);
                    q_2 fmNotification = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmNotification == null) {
                        throw null;
                    }
                    a0 beginTransaction2 = new e.l.d.a(fmNotification);
                    Fragment fragment1 = new CoursesFragment(navigationItemSelectedListener.mainActivity.homeAdapter);
                    fragment1.setRetainInstance(true);
                    beginTransaction2.n(R.id.your_placeholder, fragment1, null);
                    beginTransaction2.e("courses");
                    beginTransaction2.f();
                    bolen = true;
                    break;
                case R.id.navigation_search:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(true);
                    item.getItemId();
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_search);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Search");


                    Fragment fragment5 = new SearchFragment(navigationItemSelectedListener.mainActivity.homeAdapter);
                    fragment5.setRetainInstance(true);

                    q_2 fmSearch = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmSearch == null) {
                        throw null;
                    }
                    a0 beginTransaction5 = new e.l.d.a(fmSearch);
                    // Search calls e(...) before n(...). The other tabs call it after.
                    beginTransaction5.e("searchfargment");

                    beginTransaction5.n(R.id.your_placeholder, fragment5, null);
                    beginTransaction5.f();
                    bolen = true;
                    break;
                case R.id.navigation_account:
                    // Account and Settings turn swipe-to-refresh off. Home, Courses and Search
                    // turn it back on.
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(false);

                    item.getItemId();
                    // The cleared title is overwritten by "Account" a few lines down, so "Account"
                    // is what is shown.
                    navigationItemSelectedListener.mainActivity.titleView.setText("");
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg3);
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Account");
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_entry);
                    q_2 fmProfile = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmProfile == null) {
                        throw null;
                    }
                    a0 beginTransaction6 = new e.l.d.a(fmProfile);
                    Fragment fragment6 = new ProfileFragment();
                    fragment6.setRetainInstance(true);
                    beginTransaction6.n(R.id.your_placeholder, fragment6, null);
                    beginTransaction6.e("profilefragment");
                    beginTransaction6.f();
                    bolen = true;
                    break;
                case R.id.navigation_settings:
                    navigationItemSelectedListener.mainActivity.swipeRefresh.setEnabled(false);
                    item.getItemId();
                    navigationItemSelectedListener.mainActivity.bottomNavigation = navigationItemSelectedListener.mainActivity.findViewById(R.id.navbar);
                    navigationItemSelectedListener.mainActivity.bottomNavigation.setBackgroundResource(R.drawable.only_Setting_bg);
                    navigationItemSelectedListener.mainActivity.titleBarImage.setBackgroundResource(R.drawable.toolbar_bg2);
                    navigationItemSelectedListener.mainActivity.titleView.setText("Setting");
                    q_2 fmSetting = navigationItemSelectedListener.mainActivity.getSupportFragmentManager();
                    if (fmSetting == null) {
                        throw null;
                    }
                    a0 beginTransaction3 = new e.l.d.a(fmSetting);
                    Fragment fragment3 = new SettingsFragment();
                    fragment3.setRetainInstance(true);
                    beginTransaction3.n(R.id.your_placeholder, fragment3, null);
                    beginTransaction3.e("settingsfragment");
                    beginTransaction3.f();
                    bolen = true;
                    break;
                // An unknown id changes no fragment or styling, but the visibility toggle above
                // has already been applied.
                default:
                    bolen = false;
                    break;
            }
            if (!bolen) {
                return true;
            }
            return false;
        }

        // When navigationView.q is null, no views are touched and no fragment is swapped.
        return false;
    }

    @Override
    public void b(e.b.o.i.g_2 menu) {
    }
}
