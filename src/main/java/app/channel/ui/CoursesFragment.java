/*
 * Lists the channel's courses in two vertical RecyclerViews, both read once from AppDatabase when
 * the view is created. getCoursesInQueue("false") fills the uploaded list and
 * getCoursesInQueue("true") fills the in-queue list. The floating button opens AddCourse and
 * finishes the hosting activity. The lists are loaded only in onCreateView, so changes show only
 * when the view is created again.
 */
package app.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.adapter.InQueueCourseAdapter;
import app.channel.adapter.UploadedCourseAdapter;
import app.core.AppDatabase;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.AddCourse;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

@SuppressWarnings("unused")

public class CoursesFragment extends Fragment  {

    @Override public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflate the layout for this fragment
      View view = inflater.inflate(R.layout.fragment_courses_channel, container, false);
      FloatingActionButton fab = view.findViewById(R.id.fab_create_course);

      AppDatabase db = new AppDatabase(getActivity());

      // The string argument selects the queue flag: "false" gives uploaded courses, and "true"
      // gives those still queued.
      List<CourseData> list_uploaded = db.getCoursesInQueue("false");
      List<CourseData> list_inqueue = db.getCoursesInQueue("true");
      RecyclerView recyclerViewUploaded = view.findViewById(R.id.recycerview_course_uploaded);
      // Nested scrolling is off so both lists scroll together with the enclosing layout.
      recyclerViewUploaded.setNestedScrollingEnabled(false);
      RecyclerView.Adapter mAdapterUploaded = new UploadedCourseAdapter(getActivity(),list_uploaded);
      // Each RecyclerView gets its own LayoutManager, since one instance cannot serve two lists.
      RecyclerView.LayoutManager uploadedLayoutManager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL,false);
      recyclerViewUploaded.setLayoutManager(uploadedLayoutManager);
      recyclerViewUploaded.setItemAnimator(new DefaultItemAnimator());
      recyclerViewUploaded.setAdapter(mAdapterUploaded);

      RecyclerView recyclerViewInQueue = view.findViewById(R.id.recycerview_course_Inqueue);
      recyclerViewInQueue.setNestedScrollingEnabled(false);
      RecyclerView.Adapter mAdapterInQueue = new InQueueCourseAdapter(getActivity(),list_inqueue);
      RecyclerView.LayoutManager inQueueLayoutManager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL,false);
      recyclerViewInQueue.setLayoutManager(inQueueLayoutManager);
      recyclerViewInQueue.setItemAnimator(new DefaultItemAnimator());
      recyclerViewInQueue.setAdapter(mAdapterInQueue);

      fab.setOnClickListener(view1 -> {
        Intent intent = new Intent(getActivity(), AddCourse.class);

        requireActivity().startActivity(intent);
        // Finishing the hosting activity means going back from AddCourse doesn't return here;
        // startActivity is called first so the new screen is launched before this one closes.
        getActivity().finish();
      });

      return view;
    }
}
