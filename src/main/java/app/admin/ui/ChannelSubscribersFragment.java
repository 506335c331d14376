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

import app.channel.material.SubscriberAdapter;
import app.model.ModuleData;

/**
 * Subscriber list for a channel, built from data.users.
 */
public class ChannelSubscribersFragment extends Fragment {
    public ChannelSubscribersFragment(ModuleData data) {
        this.data = data;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public ChannelSubscribersFragment() {
        this(new ModuleData());
    }
    public final ModuleData data;
    public SubscriberAdapter adapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible while already resumed, the base onResume runs again.
        if (isVisibleToUser && isResumed()) {
            super.onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscriber_item_list, container, false);
        Context context = view.getContext();

        RecyclerView recyclerView = view.findViewById(R.id.list);
        View button = view.findViewById(R.id.button_subscriber_requests);
        // This screen has no requests sheet, so the shared layout's button is hidden.
        button.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With an empty users list no adapter is set, so the list stays blank and only a log line
        // is written.
        if (!this.data.users.isEmpty()) {
            recyclerView.setAdapter(adapter = new SubscriberAdapter(this.data.users, getActivity(), false));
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
