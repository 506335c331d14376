/*
 * Binds VideoItem entries to channel video cards, each showing a thumbnail, a title, the length as
 * mm:ss and a view count. Tapping a card opens VideoPlayer with a stream URL. onCreateViewHolder
 * inflates a card and caches its views in VideoViewHolder. onBindViewHolder builds the URLs and
 * formats the length for the item at that position. The stream URL embeds
 * SessionHelper.authState.token as read at bind time.
 */
package app.channel.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.R;

import app.session.SessionHelper;
import app.videos.model.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideosAdapter extends RecyclerView.Adapter {
    public final ArrayList<VideoItem> videos;
    /**
     * Used to start VideoPlayer. VideosFragment passes getActivity().
     */
    public final Context context;

    public VideosAdapter(ArrayList<VideoItem>videos, Context context) {
        this.videos=videos;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_channel_card, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;

        VideoItem video = videos.get(position);
        // The URL is the token, then the video id and a fixed HD quality. Token "t" and videoId
        // "7" give ...?token=t&video_id=7&quality=HD. The token is read when the card binds, not
        // when it is tapped.
        String basUrl="https://stream.example/channel/stream/?token=";
        String videoUrl = new StringBuilder(basUrl).append(SessionHelper.authState.token)
                .append("&video_id=")
                .append(video.videoId)
                .append("&quality=HD")
                .toString();

        holder.optionButton.setVisibility(View.GONE);

        String thumbUrl = "https://media.example/";
        thumbUrl = new StringBuilder(thumbUrl).append(video.thumbnailUrl).toString();

        Picasso.get().load(thumbUrl).into(holder.thumbnail, null);
        holder.title.setText(video.title);

        // videoLength is milliseconds held as a string. It shows whole minutes, then the remaining
        // seconds, so "125000" gives 02:05. Minutes do not wrap at an hour, so 3725000 gives
        // 62:05. A null or non-numeric length throws NumberFormatException while binding.
        @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.videoLength)),
                TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(video.videoLength)) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.videoLength)))
        );
        // The timeAgo view holds the video length, not an age.
        holder.timeAgo.setText(hms);
        holder.views.setText(video.views);



        holder.card.setOnClickListener(view -> {
            Intent intent = new Intent(context, VideoPlayer.class);
            // The player gets the full tokenized URL plus the bare videoId.
            intent.putExtra("file_path", videoUrl);
            intent.putExtra("videoId", video.videoId);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Caches the views of one video card, so binding does no lookups.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView title;
        public final TextView timeAgo;
        public final TextView views;
        public final CardView card;
        public final Button optionButton;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.img_video);
            this.title = itemView.findViewById(R.id.video_name);
            this.timeAgo = itemView.findViewById(R.id.txt_video_timeago);
            this.views = itemView.findViewById(R.id.txt_videos_views);
            this.card = itemView.findViewById(R.id.card_videos_home);
            this.optionButton = itemView.findViewById(R.id.option_button);
        }
    }
}
