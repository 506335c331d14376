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

import app.adapters.SubscriberRequestsAdapter;
import app.model.ModuleData;
import app.model.AuthorData;

import java.util.ArrayList;

/**
 * Read-only list of model.authors shown through SubscriberRequestsAdapter. It shares
 * fragment_courses_channel with the banner and course screens.
 */
public class UploadedCoursesFragment extends Fragment {

    public final ModuleData model;

    public UploadedCoursesFragment(ModuleData model) {
        this.model = model;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public UploadedCoursesFragment() {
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
        // The shared layout's header, queue text and create button are hidden here because this
        // screen only lists items.
        view.findViewById(R.id.courses_uploaded).setVisibility(View.GONE);
        course_in_Q_text.setVisibility(View.GONE);
        fab_create_course.setVisibility(View.GONE);

        // This local named model shadows the ModuleData field. From here on, model means the authors
        // list.
        ArrayList<AuthorData> model = this.model.authors;
        RecyclerView recyclerView = view.findViewById(R.id.recycerview_course_uploaded);
        // Nested scrolling is off so the list scrolls with its parent instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        SubscriberRequestsAdapter adapter = new SubscriberRequestsAdapter(getActivity(), model);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;

    }
}
