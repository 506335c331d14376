/*
 * Binds each VideoItem in a caller-supplied list to an admin card showing a thumbnail, title, view
 * count and duration, with an activate/deactivate button and a tap that opens the player. The
 * button calls toggleVideoStatus, which posts a VideoActivationRequest. Only on a successful reply
 * does it rewrite the video's isActive text and the button label. One stream URL, built from the
 * session token and the video id, feeds both the thumbnail load and the player.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.R;

import app.videos.model.VideoItem;
import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {
    public final Context context;
    /**
     * The list is held by reference, not copied. VideosChannelFragment passes its ModuleData list
     * here, so the adapter must be notified before rows reflect any later change.
     */
    public final ArrayList<VideoItem> videos;

    /**
     * Each row view is found once at creation, so binding reuses the references.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView name;
        public final TextView timeAgo;
        public final TextView views;
        public final CardView card;
        public final Button button;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img_video);
            name = itemView.findViewById(R.id.video_name);
            timeAgo = itemView.findViewById(R.id.txt_video_timeago);
            views = itemView.findViewById(R.id.txt_videos_views);
            button = itemView.findViewById(R.id.option_button);
            card = itemView.findViewById(R.id.card_videos_home);
        }
    }

    /**
     * An isActive containing "true" in any case, such as "TRUE", sends "deactivate", and anything
     * else sends "activate". Only the request is queued here; the video and the button change in
     * the response listener.
     */
    public void toggleVideoStatus(final VideoItem video, final VideoViewHolder holder, View view) {
        final Button toggleButton = holder.button;
        final String command = (video.isActive.toLowerCase().contains("true")) ? "deactivate" : "activate";
        final VideoActivationRequest request = new VideoActivationRequest(
                this,
                Request.Method.POST,
                "https://portal.example/requests/activate_deactivate_video_request/",
                (Response.Listener<String>) response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString also turns a JSON boolean false into "false". Any other value
                        // changes nothing and shows no toast. A body that is not JSON, or that
                        // lacks error, ends in the catch.
                        if (jsonObject.getString("error").equals("false")) {
                            // Writes "true" or "false", which is the text the contains("true")
                            // checks in this adapter read.
                            video.isActive = String.valueOf(command.equals("activate"));
                            if (command.equals("activate")) {
                                toggleButton.setText("Deactivate");
                                com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Video activated Successfully",
                                        Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();
                            } else {
                                toggleButton.setText("Activate");
                                com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Video Deactivated Successfully",
                                        Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                        Log.e("videosAdadpter", "" + e.getLocalizedMessage());
                    }
                },
                new Response.ErrorListener() {
                    // A failure leaves the video and the label unchanged, so a later press retries
                    // the same command.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                        Log.e("videosAdadpter", "" + error.getLocalizedMessage());
                    }
                },
                video,
                command);

        // The request is queued on InANutshell's queue, and this method returns before the reply
        // arrives.
        InANutshell.getInstance().addToRequestQueue(request);
    }

    /**
     * Both labels and listeners are reset on each bind, because a recycled holder keeps the
     * previous video's text and handlers.
     */
    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {
        final VideoItem video = videos.get(position);
        if (video.isActive.toLowerCase().contains("true")) {
            holder.button.setText("Deactivate");
        } else {
            holder.button.setText("Activate");
        }
        // The token is read from SessionHelper.authState at bind time and travels in the query
        // string to both the image load and the player.
        String url = "https://portal.example/channel/stream/?token=" + SessionHelper.authState.token + "&video_id=" + video.videoId + "&quality=HD";

        // replace turns quality=HD into quality=THUMB, so the thumbnail comes from the same
        // endpoint as the stream.
        RequestCreator imageRequest = com.squareup.picasso.Picasso.get().load(url.replace("HD", "THUMB"));
        imageRequest.error(R.drawable.ic_launcher_background);
        imageRequest.fit();
        // fit with centerCrop fills the view and crops the overflow instead of leaving empty
        // bands.
        imageRequest.centerCrop();
        imageRequest.into(holder.thumbnail, null);
        holder.name.setText(video.title);
        holder.views.setText(video.views);

        // This gives mm:ss from the videoLength string. For example, "125000" is 2 minutes plus
        // 125 − 120 = 5 seconds, giving "02:05". Minutes are not capped, so 3900000 gives "65:00".
        // A non-numeric value throws NumberFormatException while binding.
        String timeDuration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.videoLength)), TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(video.videoLength)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.videoLength))));

        holder.timeAgo.setText( timeDuration);

        holder.card.setOnClickListener(v -> {
            // No new-task flag is set, so context has to be an Activity; VideosChannelFragment
            // passes getActivity().
            Intent intent = new Intent(context, VideoPlayer.class);
            // The player receives the HD stream URL, token included, along with the bare video id.
            intent.putExtra("file_path", url);
            intent.putExtra("videoId", video.videoId);
            context.startActivity(intent);
        });

        holder.button.setOnClickListener(v -> {
            toggleVideoStatus(video, holder, v);
        });
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videos_admin_card, parent, false));
    }

    public VideosAdapter(Context context, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
