/*
 * Supplies the tabs of a course screen to a ViewPager through a FragmentManager. The constructor
 * picks the tab title list from the viewer's role and access; getCount and getPageTitle read that
 * list, and getItem turns a position into the matching fragment, each given the course id in a
 * bundle and its slice of courseData. Every role's list is a prefix of the author list, so one
 * position switch serves all of them: position 5 is the meetings tab for authors and for other
 * non-guest viewers.
 */
package app.channel.material;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.Course.Discussion.DiscussionFragment;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.course.ui.AnnouncementsFragment;
import app.course.ui.BatchListFragment;
import app.course.ui.CourseMaterialsFragment;
import app.course.ui.CourseMeetingsFragment;
import app.course.ui.CourseOverviewFragment;
import app.course.ui.CourseSectionsFragment;
import app.course.ui.SubscriberListFragment;
import app.course.model.CourseDetail;

import java.util.Objects;

/**
 * A pager adapter that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class CoursePagerAdapter extends FragmentPagerAdapter {

    /**
     * Each adapter's own tab set, chosen by its constructor; getCount and getPageTitle read it.
     */
    @StringRes
    public int[] TAB_TITLES = new int[]{
            R.string.course_text_1,
            R.string.course_text_2,
            R.string.course_text_3,
            R.string.course_text_4,
            R.string.course_text_5
    };

    public final Context context;
    public final Boolean isAuthor;
    public final Boolean isGuest;
    public final Boolean isSubscriber;
    public final String courseId;
    /**
     * getItem dereferences it in both access branches, so it must be non-null even when hasAccess
     * is false.
     */
    public final CourseDetail courseData;
    /**
     * Checked after the role lists are chosen, and it also picks which switch getItem uses; the
     * two must agree, since the one-tab list only has a fragment at position 0.
     */
    public final boolean hasAccess;

    public static final String TAG = "activity".getClass().getName();

    /**
     * Guest takes precedence and gets 3 tabs, authors get 8, and everyone else gets 6. No
     * access overrides all of these with the single course_text_2 tab. isGuest and isAuthor are
     * unboxed, so a null value throws.
     */
    public CoursePagerAdapter(Context context, FragmentManager fragmentManager, String courseId, final Boolean isAuthor, final Boolean isGuest, final Boolean isSubscriber, CourseDetail courseData, boolean hasAccess) {
        super(fragmentManager);
        this.context = context;
        this.isAuthor = isAuthor;
        this.isGuest = isGuest;
        this.isSubscriber = isSubscriber;
        this.courseId = courseId;
        this.courseData = courseData;
        this.hasAccess = hasAccess;
        Log.d(TAG, "Response pagerdetails -> " + hasAccess);

        // A guest's three tabs are overview, sections and materials, the first three getItem
        // positions.
        if (isGuest) {
            TAB_TITLES = new int[]{R.string.course_text_1, R.string.course_text_2, R.string.course_text_3};
        } else if (isAuthor) {
            // Author order puts course_text_8 (meetings, position 5) before course_text_6 and
            // course_text_7, which getItem maps to the subscriber list and the batch list.
            TAB_TITLES = new int[]{R.string.course_text_1, R.string.course_text_2, R.string.course_text_3, R.string.course_text_4, R.string.course_text_5, R.string.course_text_8, R.string.course_text_6, R.string.course_text_7};
        } else {
            TAB_TITLES = new int[]{R.string.course_text_1, R.string.course_text_2, R.string.course_text_3, R.string.course_text_4, R.string.course_text_5, R.string.course_text_8};
        }

        if (!hasAccess) {
            TAB_TITLES = new int[]{R.string.course_text_2};
        }
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
     * position yet, so the constructor data below is captured once per tab.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment = null;
        Bundle data;

        if (hasAccess) {
            switch (position) {
                case 0:
                    Log.d(TAG, "Fragment position 0 " + courseId);
                    // The overview tab alone gets the media and the viewer's own rating along with
                    // the section list.
                    fragment = new CourseOverviewFragment(courseData.media, courseData.sectionList, isAuthor, isSubscriber, courseData.myRating);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    // A retained fragment survives activity recreation as the same instance,
                    // keeping the data passed to its constructor and not only the bundle.
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 1:
                    Log.e("isviewr", "data:" + isAuthor);
                    fragment = new CourseSectionsFragment(courseData.sectionList, isAuthor, isGuest, isSubscriber, courseId);
                    data = new Bundle();
                    Log.e("course_id", "course_id" + courseId);
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 2:
                    fragment = new CourseMaterialsFragment(courseData.materials, isAuthor, isGuest, isSubscriber, courseId);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 3:
                    // setArguments replaces any arguments newInstance may have set with a bundle
                    // holding only course_id.
                    fragment = DiscussionFragment.newInstance(courseId);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 4:
                    fragment = new AnnouncementsFragment(courseData.namedEntries, courseId, isAuthor, courseData.canAnnounce);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 5:
                    fragment = new CourseMeetingsFragment(courseData, isAuthor);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 6:
                    // Position 6 exists only in the author list, so only authors reach the
                    // subscriber and batch tabs.
                    fragment = new SubscriberListFragment(courseData.subscribers, courseData.isEnrolled);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
                case 7:
                    fragment = new BatchListFragment(courseData);
                    data = new Bundle();
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
            }
        } else {
            // Without access the only tab is course_text_2, whose fragment is the same sections
            // list as position 1 above.
            switch (position) {
                case 0:
                    Log.e("isviewr", "data:" + isAuthor);
                    fragment = new CourseSectionsFragment(courseData.sectionList, isAuthor, isGuest, isSubscriber, courseId);
                    data = new Bundle();
                    Log.e("course_id", "course_id" + courseId);
                    data.putString("course_id", courseId);
                    fragment.setRetainInstance(true);
                    fragment.setArguments(data);
                    break;
            }
        }


        // A position with no case leaves fragment null and this throws; getCount keeps positions
        // within the cases, for example 0 to 2 for a guest.
        return Objects.requireNonNull(fragment);
    }

    @Override
    public int getCount() {
        // Returns 3, 6 or 8 by role, or 1 without access.
        return TAB_TITLES.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Only the course_text_6 tab gets a count appended, for example "<title> (12)" for 12
        // subscribers. A null subscribers list is only logged, and the count stays 0.
        String title = context.getResources().getString(TAB_TITLES[position]);
        int sSize = 0;
        try {
            // sSize is assigned before liveSessions and batches are read, so a null in either of
            // those still keeps the real subscriber count.
            sSize = courseData.subscribers.size();
            int lSize = courseData.liveSessions.size();
            int mSize = courseData.batches.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Compared by resolved text; in the author list this tab is position 6.
        if (title.equals(context.getResources().getString(R.string.course_text_6))) {
            title = context.getResources().getString(R.string.course_text_6) + " (" + sSize + ")";
        }
        return title;
    }
}
