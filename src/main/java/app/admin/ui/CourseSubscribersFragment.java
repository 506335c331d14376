/*
 * Lists a course's subscribers through SubscriberAdapter in a vertical RecyclerView, and its
 * requests button opens a SubscriberRequestsDialog. The list comes from the constructor and is
 * held by reference. The no-argument constructor gives an empty list. A course_id argument, when
 * present, is kept in courseId.
 */
package app.admin.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;

import app.adapters.SubscriberAdapter;
import app.course.model.Subscriber;

import java.util.ArrayList;

public class CourseSubscribersFragment extends Fragment {
    public String courseId;

    public CourseSubscribersFragment(ArrayList<Subscriber> subscribers) {
        this.subscribers = subscribers;
    }

    /** The system recreates the fragment by this constructor (after a process restore): no subscribers. */
    public CourseSubscribersFragment() {
        this(new ArrayList<>());
    }

    public final ArrayList<Subscriber> subscribers;
    public SubscriberAdapter adapter;

    /**
     * When the page becomes visible while the fragment is already resumed, Fragment's own onResume
     * runs again. Calling it through super skips this class's override, which only delegates
     * anyway.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            super.onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // courseId stays null when no arguments were set or the key is absent.
            courseId = getArguments().getString("course_id");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscriber_item_list, container, false);
        Context context = view.getContext();

        RecyclerView recyclerView = view.findViewById(R.id.list);
        View button = view.findViewById(R.id.button_subscriber_requests);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does all its work in its constructor, so creating it is enough, and
                // no reference is kept.
                new SubscriberRequestsDialog(CourseSubscribersFragment.this.getActivity());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // An empty list gets no adapter, so the view stays blank apart from a log line.
        if (!this.subscribers.isEmpty()) {
            recyclerView.setAdapter(adapter = new SubscriberAdapter(this.subscribers, getActivity(), true));
        } else {
            Log.e("ListEmpty", "courseSubscriberemptylist");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
