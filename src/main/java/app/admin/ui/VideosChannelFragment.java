/*
 * Shows a ModuleData's videos through VideosAdapter in a vertical RecyclerView. The adapter is
 * built in onCreateView around data.videos and holds that list itself, so later changes show only
 * after the adapter is notified.
 */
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

import app.adapters.VideosAdapter;
import app.model.ModuleData;

/**
 * Lists data.videos with the admin video rows and hides the upload button.
 */
public class VideosChannelFragment extends Fragment {
    public final ModuleData data;

    public VideosChannelFragment(ModuleData data) {
        this.data = data;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public VideosChannelFragment() {
        this(new ModuleData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_channel, container, false);
        FloatingActionButton button = view.findViewById(R.id.fab_upload_videos_to_section2);
        button.setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycerview_videos_channel);

        // Any exception while building or attaching the adapter is swallowed, so the RecyclerView
        // stays empty but the view is still returned.
        try {
            // getActivity() serves as the adapter's context, which the adapter later uses to start
            // the player without a new-task flag.
            VideosAdapter adapter = new VideosAdapter(getActivity(), data.videos);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } catch (Exception ex){

        }
        // With nested scrolling off, the RecyclerView does not pass its scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }
}
