/*
 * Supplies the three tabs of the channel screen: a home page and a videos page, both given the
 * channel data, and a courses page, with titles taken from string resources. Tab count and titles
 * come from one array, so both stay in step.
 */
package app.channel.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.R;

import androidx.fragment.app.FragmentPagerAdapter;

import app.channel.ChannelData;
import app.channel.ui.ChannelHomeFragment;
import app.channel.ui.ChannelVideosFragment;
import app.channel.ui.CoursesFragment;

public class MyChannelPagerAdapter extends FragmentPagerAdapter {
    /**
     * The array order sets tab order, and its length sets getCount.
     */
    public static final int[] tabTitles = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
    public final Context context;
    public final ChannelData channelModel;


    public MyChannelPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm, ChannelData channelModel) {
        super(fm);
        this.context = context;
        this.channelModel = channelModel;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        Fragment fragment;
        // Positions 0 and 1 get the channel model; any other position falls through to the courses
        // fragment.
        if (position == 0) {
            fragment = new ChannelHomeFragment(channelModel);
        }else if(position == 1) {
            fragment = new ChannelVideosFragment(channelModel);
        }else {
            fragment = new CoursesFragment();
        }
        // Retained fragments keep their instance across configuration changes instead of being
        // recreated.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the title array directly, so a position outside 0 to 2 throws.
        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return tabTitles.length;
    }

}
