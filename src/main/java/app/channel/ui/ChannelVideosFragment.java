/*
 * Lists a channel's videos and lets the user pick a local mp4 to upload. onCreateView hands
 * channel.videos to a ChannelVideosAdapter in a vertical list and wires the floating button to
 * onUploadClicked. onUploadClicked opens a file chooser and measures the chosen file's duration
 * with a MediaPlayer. It starts UploadVideoActivity with the file path only when the video is
 * shorter than five minutes.
 */
package app.channel.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.adapter.ChannelVideosAdapter;
import app.channel.ChannelData;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.UploadVideoActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.obsez.android.lib.filechooser.ChooserDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

@SuppressWarnings("unused")

public class ChannelVideosFragment extends Fragment  {

    /**
     * The adapter keeps this same list, so deletions made from the adapter also change
     * channel.videos.
     */
    public final ChannelData channel;

    public ChannelVideosFragment(ChannelData channel) {
        this.channel = channel;
    }

    /** The constructor Android restores the fragment by: an empty channel, so that its views still build. */
    public ChannelVideosFragment() {
        this(new ChannelData());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos_channel, container, false);
        FloatingActionButton fab = view.findViewById(R.id.fab_upload_videos_to_section2);

        RecyclerView mRecyclerView = view.findViewById(R.id.recycerview_videos_channel);

        // Any exception while building the adapter is swallowed, which leaves the RecyclerView
        // without an adapter and so empty.
        try {
            ChannelVideosAdapter mAdapter = new ChannelVideosAdapter(getActivity(),channel.videos);
            RecyclerView.LayoutManager gridLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception ignored) {

        }

        // Nested scrolling is turned off so the list scrolls with its parent rather than on its
        // own.
        mRecyclerView.setNestedScrollingEnabled(false);


        fab.setOnClickListener(this::onUploadClicked);


        return view;
    }

    /**
     * Each click builds a new chooser dialog.
     */
    public void onUploadClicked(View v) {
        ChooserDialog dialog = new ChooserDialog(getActivity());
        // Only files with the mp4 extension are offered.
        dialog.withFilter(false, false,"mp4");
        String moviesPath = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_MOVIES).getAbsolutePath();
        // Browsing starts in the device's public Movies folder.
        dialog.withStartFile(moviesPath);
        dialog.withChosenListener((name,file) -> {
            MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(name));
            // null when the player cannot open the file (damaged or unsupported)
            if (mp == null) {
                FancyToast.makeText(getActivity(),"This video can't be played, please select another",FancyToast.LENGTH_LONG, FancyToast.ERROR,false).show();
                return;
            }
            // The duration is read in milliseconds and the player is released at once, since it is
            // opened only to measure the file.
            int duration = mp.getDuration();
            mp.release();
            // 300000 ms is five minutes and the check is strict: a 299999 ms clip passes, and one
            // of exactly 300000 ms is refused.
            if(duration < 300000){
                Intent uploadVideoActivity = new Intent(getActivity(), UploadVideoActivity.class);
                // Only the path is sent, without is_update, unlike the adapter's edit intent.
                uploadVideoActivity.putExtra("file_path", name);
                startActivity(uploadVideoActivity);
            }
            else {
                FancyToast.makeText(getActivity(),"Please select video of length less than 5 min",FancyToast.LENGTH_LONG, FancyToast.ERROR,false).show();
            }
        });
        dialog.withOnCancelListener((d) -> {
            Log.d("CANCEL","CANCEL");
            // Cancelling closes the dialog.
            d.cancel();
        });
        dialog.build().show();
    }
}
