/*
 * Shows a channel's courses in a vertical RecyclerView backed by CoursesAdapter. The
 * course-in-queue text and the create-course button are hidden on this tab.
 */
package app.channel.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.channel.ChannelData;
import app.channel.cards.CoursesAdapter;
import app.course.model.Course;

import java.util.ArrayList;

public class CoursesFragment extends Fragment {
    /**
     * Must be non-null: CoursesAdapter calls size() on this same list.
     */
    public ArrayList<Course> courses;


    /**
     * The channel lives only in this field, not in fragment arguments. A restored instance
     * therefore gets the empty channel from the no-argument constructor.
     */
    public CoursesFragment(ChannelData channel) {
        this.courses = channel.courses;
    }

    /** The constructor Android restores the fragment by: an empty channel, so that its views still build. */
    public CoursesFragment() {
        this(new ChannelData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_courses_channel, container, false);
        View courseQText = view.findViewById(R.id.course_in_q_text);
        View btnCreateCourse = view.findViewById(R.id.fab_create_course);
        // Both views are hidden on every build of this view.
        courseQText.setVisibility(View.GONE);
        btnCreateCourse.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recycerview_course_uploaded);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter shares this list, so later changes to it show only after the adapter is
        // notified.
        CoursesAdapter coursesAdapter = new CoursesAdapter(courses);

        // A vertical, non-reversed list, one course card per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(coursesAdapter);
        return view;
    }
}
