/*
 * Shows a course's subscribers in a RecyclerView and, when canShowRequests is true, a button that
 * opens the subscription requests dialog for the course id taken from the arguments. The first
 * list comes from the constructor. Once the fragment resumes, the adapter's list is swapped for
 * the subscribers in SessionHelper.currentCourse. setUserVisibleHint reruns onResume when the
 * fragment becomes visible while resumed, so switching pages refreshes the list.
 */
package app.course.ui;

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

import app.channel.material.SubscriberAdapter;
import app.course.model.CourseDetail;
import app.course.model.Subscriber;
import app.session.SessionHelper;

import java.util.ArrayList;

public class SubscriberListFragment extends Fragment {

	private String courseId;
	private final ArrayList<Subscriber> items;
	private final Boolean canShowRequests;

	private SubscriberAdapter adapter;

	/**
	 * Keeps the caller's list object; it is not copied.
	 */
	public SubscriberListFragment(ArrayList<Subscriber> subscribers, Boolean canShowRequests) {
		items = subscribers;
		this.canShowRequests = canShowRequests;
	}

	/**
	 * Used when the system re-creates the fragment (process restore): an empty list, and no
	 * requests button.
	 */
	public SubscriberListFragment() {
		this(new ArrayList<>(), false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments courseId stays null, and the requests dialog receives null.
		if (getArguments() != null) {
			courseId = getArguments().getString("course_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscriber_item_list, container, false);
		Context context = view.getContext();
		RecyclerView recyclerView = view.findViewById(R.id.list);

		View buttonView = view.findViewById(R.id.button_subscriber_requests);

		// The listener below is still attached; a GONE view just cannot be tapped.
		if (!canShowRequests) {
			buttonView.setVisibility(View.GONE);
		}

		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SubscriptionRequestsDialog(getActivity(), courseId);

			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		// An empty first list leaves the RecyclerView with no adapter and only logs.
		if (!items.isEmpty()) {
			adapter = new SubscriberAdapter(items, getActivity(), true);
			recyclerView.setAdapter(adapter);
		} else
			Log.e("ListEmpty", "courseSubscriberemptylist");

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// The adapter is only created when the initial list was not empty
		if (SessionHelper.currentCourse != null && adapter != null) {
			CourseDetail courseDetail = SessionHelper.currentCourse;

			// Replaces the shown list with the cached course's subscribers, whatever list was passed
			// in.
			adapter.subscribers = courseDetail.subscribers;
			adapter.notifyDataSetChanged();

		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only when resumed, so the refresh never runs before onCreateView has built the adapter.
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

}
