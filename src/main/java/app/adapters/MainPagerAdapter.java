/*
 * Builds the admin screen's tab pager from a ModuleData model. The constructor fixes an ordered
 * list of tab titles from the model's permission flags, and getItem turns the title at a position
 * back into the matching fragment. The title text is the only link between the two, so a title's
 * exact string decides which fragment its page shows. The tab count and the page titles are read
 * from the same list.
 */
package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.admin.ui.AdminSettingsFragment;
import app.admin.ui.AnnouncementFragment;
import app.admin.ui.BannerUploadFragment;
import app.admin.ui.ChannelSubscribersFragment;
import app.admin.ui.CourseSubscribersFragment;
import app.admin.ui.CoursesFragment;
import app.admin.ui.HomeAdminFragment;
import app.admin.ui.MeetingListFragment;
import app.admin.ui.UploadedCoursesFragment;
import app.admin.ui.VideosChannelFragment;
import app.model.ModuleData;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public final ModuleData model;
    /**
     * This list is public and mutable. The pager reads its count and titles from it, so any change
     * after construction changes the pages.
     */
    public ArrayList<String> tabTitles = new ArrayList<>();

    public MainPagerAdapter(Context context, FragmentManager fm, ModuleData model) {
        super(fm);
        this.model = model;
        // These six tabs are always present, in this order, at positions 0 to 5.
        tabTitles.add("Home");
        tabTitles.add("Authors");
        tabTitles.add("Videos");
        tabTitles.add("Courses");
        tabTitles.add("Banners");
        tabTitles.add("Anouncement");
        // Example: with only advancedSettingsAdmin set there are 7 tabs ending in Settings; with all four flags
        // set there are 10.
        if (model.advancedSettingsAdmin && model.subscribersToAdmin) {
            tabTitles.add("Subscribers");
        }
        if (model.advancedSettingsAdmin && model.meetingsToAdmin) {
            tabTitles.add("Meetings");

        }
        // The Users tab depends on meetingsToAdmin as well as usersToAdmin, and not on
        // advancedSettingsAdmin.
        if (model.usersToAdmin && model.meetingsToAdmin) {
            tabTitles.add("Users");

        }
        if (model.advancedSettingsAdmin ) {
            tabTitles.add("Settings");

        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag;
        if (tabTitles.get(position).equals("Home")) {
            frag = new HomeAdminFragment(model);
        } else if (tabTitles.get(position).equals("Authors")) {
            frag = new UploadedCoursesFragment(model);
        } else if (tabTitles.get(position).equals("Videos")) {
            frag = new VideosChannelFragment(model);
        } else if (tabTitles.get(position).equals("Courses")) {
            frag = new CoursesFragment(model);
        } else if (tabTitles.get(position).equals("Banners")) {
            frag = new BannerUploadFragment(model);
        } else if (tabTitles.get(position).equals("Anouncement")) {
            frag = new AnnouncementFragment(model);
        } else if (tabTitles.get(position).equals("Subscribers")) {
            // This tab gets model.subscribers rather than the whole model.
            frag = new CourseSubscribersFragment(model.subscribers);
        } else if (tabTitles.get(position).equals("Meetings")) {
            frag = new MeetingListFragment(model);
        } else if (tabTitles.get(position).equals("Users")) {
            frag = new ChannelSubscribersFragment(model);
        } else {
            frag = new AdminSettingsFragment(model);
        }
        // Each call makes a new fragment and marks it to be retained across configuration changes.
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {


        return tabTitles.get(position);
    }

}
