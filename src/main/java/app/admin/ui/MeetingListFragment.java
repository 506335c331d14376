/*
 * Shows the meetings of the shared ModuleData in a list. onCreateView makes sure model.meetings
 * exists and hands that same list to a MeetingsAdapter. It looks up a loading indicator and a
 * dialog view from the host activity rather than from this layout.
 */
package app.admin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapters.MeetingsAdapter;
import app.model.ModuleData;

import java.util.ArrayList;

/**
 * Lists model.meetings through MeetingsAdapter. The add-batch button in the layout is hidden.
 */
public class MeetingListFragment extends Fragment {

    public MeetingsAdapter meetingAdapter;
    public AVLoadingIndicatorView loadingIndicator;
    public View dialogView;
    public final ModuleData model;

    public MeetingListFragment(ModuleData model) {
        this.model = model;

    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public MeetingListFragment() {
        this(new ModuleData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_meeting_list, container, false);
        Context context = root.getContext();
        // requireActivity throws IllegalStateException when the fragment is not attached, whereas
        // getActivity on the next line would return null instead.
        loadingIndicator = requireActivity().findViewById(R.id.avi);
        dialogView = getActivity().findViewById(R.id.dialog_view);
        RecyclerView recyclerView = root.findViewById(R.id.list);
        // Creating the list on the model, not locally, keeps model and adapter sharing one list,
        // so changes made through the model reach the adapter's data.
        if (model.meetings == null)
            model.meetings = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(meetingAdapter = new MeetingsAdapter(getActivity(), this.model.meetings));

        Button addBatch = root.findViewById(R.id.button_new_batch);
        addBatch.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For pages hosted by a pager that signals visibility through this hint, an already
        // resumed page that becomes visible runs onResume again.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


}
