package app.admin.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapters.CourseAdminAdapter;
import app.course.model.Course;
import app.model.ModuleData;

import java.util.ArrayList;

/**
 * Read-only list of model.courses via CourseAdminAdapter. It uses the shared
 * fragment_courses_channel layout with its header, queue text and create button hidden.
 */
public class CoursesFragment extends Fragment {

    public final ModuleData model;

    public CoursesFragment(ModuleData model) {
        this.model = model;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public CoursesFragment() {
        this(new ModuleData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_courses_channel, container, false);

        FloatingActionButton fab_create_course = view.findViewById(R.id.fab_create_course);
        View course_in_Q_text = view.findViewById(R.id.course_in_q_text);
        view.findViewById(R.id.courses_uploaded).setVisibility(View.GONE);
        course_in_Q_text.setVisibility(View.GONE);
        fab_create_course.setVisibility(View.GONE);

        // This local named model shadows the ModuleData field, so model below means the courses
        // list.
        ArrayList<Course> model = this.model.courses;

        RecyclerView recyclerView = view.findViewById(R.id.recycerview_course_uploaded);
        // Nested scrolling is off so the list scrolls with the enclosing layout.
        recyclerView.setNestedScrollingEnabled(false);
        CourseAdminAdapter adapter = new CourseAdminAdapter(getActivity(), model);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
