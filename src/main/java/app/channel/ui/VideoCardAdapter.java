/*
 * Shows a list of VideoItem entries as cards and opens the player when one is tapped.
 * onCreateViewHolder inflates a card and wraps its views in a VideoViewHolder. onBindViewHolder
 * fills the card with a thumbnail, the title and a mm:ss length, and wires the tap to startPlayer.
 * startPlayer sends the stream URL and video id to VideoPlayer. The stream URL carries the session
 * token that is current at bind time.
 */
package app.channel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.R;

import app.session.SessionHelper;
import app.videos.model.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoCardAdapter extends RecyclerView.Adapter {

	/**
	 * The list is kept by reference, so callers that change it must notify the adapter themselves.
	 */
	public final List<VideoItem> videos;

	public VideoCardAdapter(List<VideoItem> videos) {
		this.videos = videos;
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// This cast holds because onCreateViewHolder only ever returns a VideoViewHolder.
		VideoViewHolder holder = (VideoViewHolder) viewHolder;
		VideoItem video = videos.get(position);
		try {
			// The token is read on every bind, so each card gets whatever token SessionHelper
			// holds when the card is shown.
			String urlStream = "https://video.example/channel/stream/?token="+SessionHelper.authState.token+"&video_id="+video.videoId+"&quality=HD";
		    String duration = video.length;

		    // length is in milliseconds: 125000 gives 2 minutes and 125 - 120 = 5 seconds, shown
		    // as 02:05. Minutes are not folded into hours, so 3725000 shows 62:05. A null or
		    // non-numeric length throws, and the catch then skips the rest of this bind.
		    String hms = String.format("%02d:%02d",
		            TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)),
		            TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration))
		            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)))
		    );
			// replace swaps every HD in the URL, so the thumbnail request is the stream request
			// with quality=THUMB.
			String urlThumb = urlStream.replace("HD", "THUMB");
			Picasso.get()
					.load(urlThumb)
					.into(holder.thumbnail, null);
			holder.title.setText(video.title);
			// The card's timeAgo slot shows the video length, and the views text is blanked.
			holder.timeAgo.setText(hms);
			holder.views.setText("");

			holder.itemView.setOnClickListener(v -> {startPlayer(urlStream, video, v);});
			holder.optionButton.setVisibility(View.GONE);
		}catch (Exception ignored){
		}
	}

	public static void startPlayer(String filePath, VideoItem video, View v){
		try {
			Context context = v.getRootView().getContext();
			Intent i = new Intent(context, VideoPlayer.class);
			i.putExtra("file_path", filePath);
			i.putExtra("videoId", video.videoId);
			// NEW_TASK lets startActivity succeed even when the root view's context is not an
			// Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getRootView().getContext().startActivity(i);
		} catch (Exception e) {
			Log.e("Exception dec", e.toString());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_channel_card, parent, false);
		return new VideoViewHolder(view);
	}


	/**
	 * Looks up each card's views once at inflation, so binding does not search the layout again.
	 */
	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		public final ImageView thumbnail;
		public final TextView title;
		public final TextView timeAgo;
		public final TextView views;
		public final Button optionButton;
		public final RelativeLayout card;

		@SuppressLint({"MissingPermission", "HardwareIds"})
		public VideoViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.img_video);
			title = itemView.findViewById(R.id.video_name);
			timeAgo = itemView.findViewById(R.id.txt_video_timeago);
			views = itemView.findViewById(R.id.txt_videos_views);
			card = itemView.findViewById(R.id.new_videos_card);
			optionButton = itemView.findViewById(R.id.option_button);
		}
	}

}
