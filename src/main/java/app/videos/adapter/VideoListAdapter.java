/*
 * A RecyclerView adapter listing offline videos from a caller-supplied list, showing title, length
 * and size with a delete button. Tapping a row opens VideoPlayer with the file path and id.
 * Tapping delete passes the item to DownloadController.download, deletes it from AppDatabase and
 * the list, and refreshes. The constructor sets up the app's download manager before reading its
 * tracker and renderers factory.
 */
package app.videos.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.squareup.picasso.Picasso;

import app.core.AppDatabase;
import app.core.DownloadController;
import app.videos.model.VideoItem;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    public final List<VideoItem> videos;
    public final Context context;
    public final AppDatabase downloadDatabase;
    public final DefaultRenderersFactory renderersFactory;
    public final DownloadController downloadController;

    public VideoListAdapter(List<VideoItem> videoItems, Context context) {
        // Kept by reference, so removeVideo also removes the item from the caller's list.
        this.videos = videoItems;
        this.context = context;
        downloadDatabase = new AppDatabase(context);
        InANutshell nutshell = InANutshell.getInstance();

        nutshell.initDownloadManager();
        downloadController = nutshell.downloadTracker;
        renderersFactory = InANutshell.getInstance().buildRenderersFactory(false);
    }

    /**
     * Looks up each row's views once, so binding only sets their content.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView title, timeAgo, views;
        public final RelativeLayout card;
        public final Button optionButton;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_video);
            optionButton = itemView.findViewById(R.id.option_button);
            title = itemView.findViewById(R.id.video_name);
            timeAgo = itemView.findViewById(R.id.txt_video_timeago);
            views = itemView.findViewById(R.id.txt_videos_views);
            card = itemView.findViewById(R.id.new_videos_card);
        }
    }

    /**
     * Starts VideoPlayer from the clicked view's context. FLAG_ACTIVITY_NEW_TASK lets this work
     * when that context is not an activity. Any failure is logged and the tap does nothing.
     */
    public static void playVideo(VideoItem video, View view){
        try {
            Intent intent = new Intent(view.getRootView().getContext(), VideoPlayer.class);
            intent.putExtra("file_path",video.filePath);
            intent.putExtra("videoId",video.videoId);
            intent.putExtra("video_key","dummykey");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getRootView().getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("Exception dec", e.toString());
        }
    }

    /**
     * The context must be an AppCompatActivity, since its fragment manager is obtained through a
     * cast, and a wrong type throws out of this method. pos comes from the last bind.
     * notifyDataSetChanged rebinds every visible row, so each delete listener gets its new
     * position; removing row 0 makes the old row 1 bind as 0.
     */
    public void removeVideo(VideoItem video,int pos,View view) {
        downloadController.download(
            ((AppCompatActivity) context).getSupportFragmentManager(),
                video.title,
                Uri.parse(video.filePath),
                "m3u8",
                renderersFactory,
                video.videoId);
        downloadDatabase.deleteOfflineVideo(video.videoId);
        videos.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_channel_card, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        try {
            // Any exception while binding is caught and dropped, so a bad item shows a partly
            // filled row instead of crashing the list.
            holder.optionButton.setBackgroundResource(R.drawable.ic_delete_black);
            holder.title.setText(video.title);
            holder.timeAgo.setText(video.length);
            // Size is shown as stored with a KB suffix, so "2048" becomes "2048KB".
            holder.views.setText(video.size+"KB");
            holder.itemView.setOnClickListener(v -> playVideo(video,v));
            holder.optionButton.setOnClickListener(v -> removeVideo(video,position,v));

            // Last, so a thumbnail that can't be loaded (e.g. an empty path) leaves the row usable
            Picasso.get()
                    .load(video.thumbPath)
                    .into(holder.thumbnail, null);

        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
