/*
 * Shows the courses tab with two lists. The horizontal top list is read from the local database's
 * "subscribe" queue each time the view is built, and its header block is hidden when that list is
 * empty. The vertical list below shows homeData.trendingCourses, the data given to the
 * constructor. Neither list is fetched from the network here.
 */
package app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;

import app.core.AppDatabase;
import app.course.adapter.CourseRatingAdapter;
import app.course.adapter.TrendingCoursesAdapter;
import app.course.model.HomeData;

import java.util.List;

public class CoursesFragment extends Fragment {

    /**
     * Holds the home payload, of which this fragment reads only trendingCourses.
     */
    public HomeData homeData;

    /**
     * When the fragment is recreated through the no-argument constructor, homeData starts with
     * empty lists.
     */
    public CoursesFragment(HomeData homeData) {
        this.homeData = homeData;
    }

    public CoursesFragment() {
        this(new HomeData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("HardwareIds")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_courses, container, false);

        RecyclerView recentCourseRV = rootView.findViewById(R.id.recent_course);
        LinearLayout recentCourseLL = rootView.findViewById(R.id.new_ll);

        //Recent Course Adapter
        recentCourseRV.setNestedScrollingEnabled(false);
        TrendingCoursesAdapter recentViewAdapter;
        // A new AppDatabase is opened from the activity on every onCreateView, and the queue is
        // read once per view. Nothing here reads it again while the view is shown.
        List<CourseData> courseList_home_toshow = new AppDatabase(getActivity()).getCoursesInQueue("subscribe");
        RecyclerView.LayoutManager coursesLayoutManager;
        // The RecyclerView still gets its adapter when the list is empty; only the enclosing
        // layout is hidden.
        if (courseList_home_toshow.isEmpty()) {
            recentCourseLL.setVisibility(View.GONE);
        } else {
            recentCourseLL.setVisibility(View.VISIBLE);
        }
        recentViewAdapter = new TrendingCoursesAdapter(courseList_home_toshow, 0);
        coursesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recentCourseRV.setLayoutManager(coursesLayoutManager);
        recentCourseRV.setItemAnimator(new DefaultItemAnimator());
        recentCourseRV.setAdapter(recentViewAdapter);

        //Courses For You Adapter
        RecyclerView courseRV = rootView.findViewById(R.id.course_for_you);
        courseRV.setNestedScrollingEnabled(false);
        CourseRatingAdapter courseViewAdapter;
        RecyclerView.LayoutManager courseLayoutManager;
        // This is the same adapter class as the home tab's trending row, but here it is laid out
        // vertically and takes 1 instead of 0 as its second argument.
        courseViewAdapter = new CourseRatingAdapter(homeData.trendingCourses, 1);
        courseLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        courseRV.setLayoutManager(courseLayoutManager);
        courseRV.setItemAnimator(new DefaultItemAnimator());
        courseRV.setAdapter(courseViewAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
