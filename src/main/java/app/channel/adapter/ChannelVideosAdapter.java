/*
 * Shows a channel's videos as cards in a RecyclerView and gives each card an edit action and a
 * popup menu. onBindViewHolder fills a card from the VideoItem at its position and builds the
 * stream URL from the session token. It also wires a card tap that opens UploadVideoActivity in
 * update mode, and an options button that calls showOptionsMenu. The menu's clicks go to
 * onOptionSelected, which can remove the item from the videos list and queue a delete request, or
 * record an offline copy in AppDatabase and create a VideoDownloader. The constructor keeps the
 * list it is given by reference, so removals here change the caller's list too.
 */
package app.channel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import app.core.AppDatabase;
import app.core.VideoDownloader;
import app.videos.model.VideoItem;
import app.session.SessionHelper;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.UploadVideoActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared over the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder
 * and casts it; every holder comes from onCreateViewHolder, so the cast holds.
 */
public class ChannelVideosAdapter extends RecyclerView.Adapter  {

    /**
     * Same list object the constructor received; option_2 removes from it directly.
     */
    public final ArrayList<VideoItem> videos;
    public final Context context;

    @NonNull
    @Override
    public ChannelVideosAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card to itself.
        View v =   LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_channel_card, parent,false);
        return new ChannelVideosAdapter.VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder vh = (VideoViewHolder) holder;
        VideoItem item = videos.get(position);

        // The token is read at bind time, so a card keeps the token it was bound with in its
        // stream URL and in the extras of its tap.
        String url = "https://videohub.example/channel/stream/?token=" + SessionHelper.authState.token
                + "&video_id=" + item.videoId + "&quality=HD";

        // Derived from the stream URL by replacing HD with THUMB, so it asks for the same video at
        // thumbnail quality.
        String image_url = url.replace("HD","THUMB");
        RequestCreator thumbnailRequest = Picasso.get().load(image_url);
        // A failed load shows this drawable instead.
        thumbnailRequest.error(R.drawable.ic_launcher_background);

        // fit() sizes the image to the ImageView's measured bounds, and centerCrop then fills
        // those bounds and trims the overflow.
        thumbnailRequest.fit();

        thumbnailRequest.centerCrop();
        thumbnailRequest.into(vh.thumbnail,null);

        vh.titleView.setText(item.title);
        vh.viewsView.setText(item.description);
        // videoLength is a millisecond count stored as text; a non-numeric value throws
        // NumberFormatException out of the bind.
        long dur = Long.parseLong(item.videoLength);

        // Minutes are not wrapped into hours. For example, 125000 ms gives 2 min and 125 − 120 = 5
        // s, shown as "02:05", while 3725000 ms gives 62 min and 5 s, shown as "62:05".
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(dur),
                TimeUnit.MILLISECONDS.toSeconds(dur) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur))
        );
        vh.timeAgoView.setText(hms);

        // Opens the upload screen in update mode with the video's current fields; the downloadable
        // and sharable flags travel as strings, not booleans.
        vh.card.setOnClickListener(v -> {
            Intent uploadVideo = new Intent(context, UploadVideoActivity.class);
            uploadVideo.putExtra("video_id", item.videoId);
            uploadVideo.putExtra("file_path", url);
            uploadVideo.putExtra("is_update", true);
            uploadVideo.putExtra("video_title", item.title);
            uploadVideo.putExtra("is_downloadable", String.valueOf(item.isDownloadable));
            uploadVideo.putExtra("is_sharable", String.valueOf(item.isSharable));
            uploadVideo.putExtra("description", item.description);
            uploadVideo.putExtra("tags", item.tags);

            context.startActivity(uploadVideo);
        });
        // hms is passed on so the download option can store the same formatted duration.
        vh.optionButton.setOnClickListener(v -> {
            showOptionsMenu(vh,position, item,hms,v);

        });

    }

    /**
     * Handles one popup choice for the video at position, which is the value captured when the
     * card was bound. Returns true for the three menu options and false for any other id.
     */
    public boolean onOptionSelected(@NonNull final View v,int position,VideoItem videoItem, String time, final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.option_1:
                FancyToast.makeText(v.getContext(), "Option1 Started", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                return true;
            case R.id.option_2:
                // The local removal happens first and does not wait for the server's response.
                videos.remove(position);
                notifyDataSetChanged();
                String url = "https://videohub.example/channel/delete_video_data/?video_id=" + videoItem.videoId;
                ChannelVideoRequest stringRequest = new ChannelVideoRequest(this,
                        Request.Method.GET, url,
                        response -> {
                            //request successful
                            Log.d("response_course_data", "data:" + response);
                            try {
                                // The response is read as JSON with a boolean "error" field; a
                                // missing field or unparsable body lands in the JSONException
                                // branch and is only logged.
                                JSONObject jsonObject = new JSONObject(response);

                                Boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    FancyToast.makeText(context,"Video Deleted Successfully",FancyToast.LENGTH_LONG,FancyToast.SUCCESS, false).show();
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("videos_data"));

                                }

                            } catch (JSONException e) {
                                Log.e("JsonExeptionCourseData", "corseData:" + e.toString());
                            }

                        },
                        error -> {
                            //request failed
                            Log.e("VolleyErrorCourseData", "corseData:" + error.toString());
                        });

                // Queued through the shared request queue with an empty tag.
                InANutshell.getInstance().addToRequestQueueWithTag(stringRequest,"");
                return true;
            case R.id.option_3:
                AppDatabase db = new AppDatabase(context);
                // This option reads the token from the stored user in AppDatabase, not from
                // SessionHelper as the bind does.
                String token = db.getUser().token;

                // getName() keeps only the last path segment, so a title containing a slash
                // contributes just the part after its last slash; title "Unit 1" with id "42"
                // gives "Unit 1_42_HD.nut".
                String fileName = new File(videoItem.title + "_" + videoItem.videoId + "_HD.nut").getName();
                // The file lands under the app-specific external "Media" directory, in
                // Downloads/Videos/.
                String path = new StringBuilder().append(context.getExternalFilesDir("Media"))
                        .append("/Downloads/Videos/").append(fileName).toString();
                String vUrl = "https://videohub.example/download/?token="+token+"&video_id="
                        +videoItem.videoId+"&quality="+"HD";
                // The size column stores videoSize divided by 1024 with integer division, so
                // "2097152" becomes "2048". A non-numeric videoSize throws NumberFormatException
                // before the downloader is made.
                db.insertOfflineVideo(videoItem.videoId, path, null , videoItem.title,
                         time, String.valueOf(Long.parseLong(videoItem.videoSize) / 1024),videoItem.description," ",null,
                        vUrl.replace("HD","THUMB"));
                // Built with the application context, so it is not tied to the activity.
                VideoDownloader videoDownloader = new VideoDownloader(context.getApplicationContext(),
                        vUrl,"My video",videoItem.videoId,path,false);
                FancyToast.makeText(v.getContext(), "Downloading Started", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                return true;
            default:
                return false;
        }
    }

    /**
     * Anchors the popup to the card's options button; v supplies the context for the toasts in
     * onOptionSelected.
     */
    public void showOptionsMenu(@NonNull VideoViewHolder vh,int position,VideoItem videoItem, String time,@NonNull final View v) {
        // inflate menu
        PopupMenu popup = new PopupMenu(v.getContext(), vh.optionButton, Gravity.NO_GRAVITY);
        popup.inflate(R.menu.channel_video_option);
        popup.setOnMenuItemClickListener(
                item -> {
                    return onOptionSelected(v,position,videoItem,time, item);

                });
        popup.show();
    }

    public ChannelVideosAdapter(Context context, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        //returns the number of elements the RecyclerView will display
        return videos.size();
    }

    /**
     * Holds the card's views, looked up once per inflated card so rebinding does not search the
     * layout again.
     */
    @SuppressWarnings("unused")
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final TextView titleView;
        public final TextView timeAgoView;
        public final TextView viewsView;
        public final Button optionButton;
        public final CardView card;

        /**
         * Calls findViewById()
          * @param view the root view
         */
        @SuppressLint({"MissingPermission", "HardwareIds"})
        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_video);
            titleView = view.findViewById(R.id.video_name);
            timeAgoView = view.findViewById(R.id.txt_video_timeago);
            viewsView = view.findViewById(R.id.txt_videos_views);
            optionButton = view.findViewById(R.id.option_button);
            card = view.findViewById(R.id.card_videos_home);

        }
    }

}
