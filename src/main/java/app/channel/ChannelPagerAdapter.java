/*
 * Supplies the three channel tabs to a ViewPager. Page 0 builds a HomeFragment, page 1 a
 * VideosFragment and any other position a CoursesFragment, and each is handed the same ChannelData
 * held by the adapter. The page count and the page titles both come from TAB_TITLES, so the title
 * at a position is the string resource at that index.
 */
package app.channel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.channel.tabs.CoursesFragment;
import app.channel.tabs.HomeFragment;
import app.channel.tabs.VideosFragment;

public class ChannelPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array length sets getCount. A fourth title would add a page that getItem also fills with
     * a CoursesFragment.
     */
    public static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
    public final Context context;
    public final ChannelData channel;
    @Override
    public Fragment getItem(int position ) {
        Fragment fragment = null;
        if (position == 0){
            fragment = new HomeFragment(channel);
        }
        else if (position == 1){
            fragment = new VideosFragment(channel);
        }
        else {
            fragment = new CoursesFragment(channel);
        }
        return fragment;
    }

    public ChannelPagerAdapter(Context context, FragmentManager fragmentManager, ChannelData channel) {
        super(fragmentManager);
        // Only used to resolve the title string resources.
        this.context = context;
        // With no author data (a failed request) the tabs show an empty channel.
        this.channel = channel != null ? channel : new ChannelData();
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TAB_TITLES[position]);
    }
}
