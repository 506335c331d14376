/*
 * Shows a channel's videos in a vertical RecyclerView backed by VideosAdapter, with the upload
 * button hidden. The adapter gets the hosting activity as its context so that it can start the
 * video player.
 */
package app.channel.tabs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.channel.ChannelData;
import app.channel.cards.VideosAdapter;
import app.videos.model.VideoItem;

import java.util.ArrayList;

public class VideosFragment extends Fragment {
    public final ChannelData channel;

    /**
     * Only this field holds the channel; on restore the no-argument constructor supplies an empty
     * one.
     */
    public VideosFragment(ChannelData channel) {
        this.channel = channel;
    }

    /** The constructor Android restores the fragment by: an empty channel, so that its views still build. */
    public VideosFragment() {
        this(new ChannelData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos_channel, container, false);
        View btnUpload = view.findViewById(R.id.fab_upload_videos_to_section2);
        // The upload button is hidden on every build of this view.
        btnUpload.setVisibility(View.GONE);

        // A null channel.videos shows an empty list, as HomeFragment falls back to "0".
        ArrayList<VideoItem> videos = channel.videos != null ? channel.videos : new ArrayList<>();
        // Logs the whole list at error level each time the view is created.
        Log.e("videoList", videos.toString());
        RecyclerView recyclerView = view.findViewById(R.id.recycerview_videos_channel);
        recyclerView.setNestedScrollingEnabled(false);

        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        // The adapter keeps this activity for later taps.
        VideosAdapter videosAdapter = new VideosAdapter(videos, getActivity());

        // A vertical, non-reversed list, one video card per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(videosAdapter);
        return view;
    }
}
