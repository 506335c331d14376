/*
 * Lists "videos for you" cards, each built from a VideoItem: a stream URL carrying the session
 * token, a thumbnail from the same endpoint, a duration formatted from milliseconds, and a
 * watch-progress bar computed from the local history database. Tapping the thumbnail opens the
 * player. The overflow button opens a popup menu whose actions share a link, report the video
 * through a dialog and a POST request, or start an HLS download through the shared download
 * controller. The constructor must set up the download manager before the controller is read, and
 * the report path stores a local record only once the server returns a JSON reply that parses.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.VideoPlayer;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.ReportModel;
import com.jaldevik.shrikrupascienceacademy.R;

import app.channel.model.VideoInfo;
import app.core.AppDatabase;
import app.core.DownloadController;
import app.core.PreferencesManager;
import app.videos.model.VideoItem;
import app.session.SessionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosForYouAdapter extends RecyclerView.Adapter {
    /**
     * Used to start activities without NEW_TASK and cast to AppCompatActivity for downloads, so it
     * should be an AppCompatActivity.
     */
    public final Context context;
    public final ArrayList<VideoItem> videos;
    public final DownloadController downloadController;
    public final DefaultRenderersFactory playbackSettings;
    /**
     * Not final, because saveReport replaces it with a new AppDatabase before each insert.
     */
    public AppDatabase database;
    public final PreferencesManager preferences;

    public VideosForYouAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        database = new AppDatabase(context);

        preferences = new PreferencesManager(context);

        InANutshell nutshellInstance = InANutshell.getInstance();
        // initDownloadManager runs before downloadTracker is read, so the controller taken here is
        // the set-up one.
        nutshellInstance.initDownloadManager();
        downloadController = nutshellInstance.downloadTracker;

        // The same renderers factory is handed to every download this adapter starts.
        playbackSettings = InANutshell.getInstance().buildRenderersFactory(false);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView titleText;
        public final TextView viewsText;
        public final TextView durationText;
        public final Button optionButton;
        public final ProgressBar progressBar;
        public final TextView channelNameText;
        public final ImageView channelLogo;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img_new_videos);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            titleText = itemView.findViewById(R.id.txt_videos_name);
            channelNameText = itemView.findViewById(R.id.txt_channel_name);
            viewsText = itemView.findViewById(R.id.txt_videos_views);
            durationText = itemView.findViewById(R.id.txt_videos_time);
            optionButton = itemView.findViewById(R.id.option_button);
            progressBar = itemView.findViewById(R.id.videoProgress);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_home_card, parent, false);

        return new VideoViewHolder(view);
    }

    @Override
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;

        final VideoItem video = videos.get(position);
        // Playback URL with the current session token and the video id as given, dashes included,
        // at HD quality.
        final String tokenUrl = "https://portal.example/channel/stream/?token=" + SessionHelper.authState.token + "&video_id=" + video.videoId + "&quality=HD";
        viewHolder.titleText.setText(video.title);

        // The thumbnail is requested from the same stream endpoint by changing the quality
        // parameter to THUMB.
        String url = tokenUrl.replace("HD", "THUMB");
        RequestCreator thumbnailRequest = Picasso.get().load(url);
        thumbnailRequest.error(R.drawable.mctranslogo);
        thumbnailRequest.fit();
        thumbnailRequest.centerCrop();
        thumbnailRequest.into(viewHolder.thumbnail, null);

        url = "" + video.channelLogo;
        RequestCreator logoRequest = Picasso.get().load(url);
        logoRequest.error(R.drawable.mctranslogo);
        logoRequest.into(viewHolder.channelLogo, null);


        final String viewCount = video.views;
        viewHolder.viewsText.setText(viewCount + " views");

        String str_duration = "0";
        try {
            // videoLength is in milliseconds: "125000" gives 2 minutes and 125 - 120 = 5 seconds,
            // so "02:05". Minutes are not folded into hours, so 3900000 shows "65:00".
            str_duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.videoLength)),
                    TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(video.videoLength)) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.videoLength)))
            );
        } catch (Exception ignored) {
        }
        // If videoLength does not parse, the text stays "0"; the final copy is what the options
        // menu receives.
        final String duration = str_duration;
        viewHolder.durationText.setText(duration);
        viewHolder.channelNameText.setText(video.channelName);

        // The player gets the bind-time URL (dashes kept) plus the raw videoId.
        viewHolder.thumbnail.setOnClickListener(view -> {
            Intent intent = new Intent(context, VideoPlayer.class);
            intent.putExtra("file_path", tokenUrl);
            intent.putExtra("videoId", video.videoId);
            context.startActivity(intent);
        });

        int val;
        try {
            // History is looked up with dashes stripped from the id and the type "video", the
            // latest entry for that video.
            VideoInfo videoInfo = database.getLatestHistory(video.videoId.replace("-", ""), "video");
            // Progress is a whole percentage: saved position 30000 of length 120000 gives 30000 *
            // 100 / 120000 = 25. With no history it is 0.
            val = (videoInfo != null ? (int) (Long.parseLong(videoInfo.savedPosition) * 100 / Long.parseLong(video.videoLength)) : 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above the bar animates to the new value.
                viewHolder.progressBar.setProgress(val, true);
            } else {
                viewHolder.progressBar.setProgress(val);
            }
        } catch (Exception e) {
            Log.e("TimeException", e.toString());
            viewHolder.progressBar.setProgress(0);
        }
        viewHolder.optionButton.setOnClickListener(v -> showOptionsMenu(viewHolder, video, duration, v));
    }

    public void showOptionsMenu(VideoViewHolder viewHolder, VideoItem video, String duration, View v) {
        //creating a popup menu
        final PopupMenu popup;
        // Anchored to the row's option button and aligned to its right edge.
        popup = new PopupMenu(v.getContext(), viewHolder.optionButton, Gravity.RIGHT);
        //inflating menu from xml resource
        popup.inflate(R.menu.home_video_option);

        // This URL strips dashes from the id, while the bind URL does not. isDownloaded and
        // download both use this same URI, so the label and the action agree.
        final String tokenUrl = "https://portal.example/channel/stream/?token=" + SessionHelper.authState.token + "&video_id=" + video.videoId.replace("-", "") + "&quality=HD";


        if (downloadController.isDownloaded(Uri.parse(tokenUrl))) {
            // The first menu item's label depends on whether the download controller already holds
            // this exact URI.
            popup.getMenu().getItem(0).setTitle("Delete Download");
        } else {
            popup.getMenu().getItem(0).setTitle("Download");
        }

        //adding click listener
        popup.setOnMenuItemClickListener(item -> onOptionSelected(video, tokenUrl, duration, item));
        //displaying the popup
        popup.show();
    }

    /**
     * Returns true for the three handled menu ids so the click is consumed, and false otherwise.
     */
    public boolean onOptionSelected(VideoItem video, String tokenUrl, String duration, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.option_1:
                // The shared link points at a different host and keeps the raw video id with
                // dashes.
                String watchUrl = "https://school.portal.example/?video_id=" + video.videoId + "&quality=HD";
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Study Hub");
                    String shareBody = "\nHey! check out this awesome video I found on Study Hub\n\n" + watchUrl + "\n\n";
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    // Shown through a chooser; any failure to start it is swallowed, and the click
                    // still counts as handled.
                    context.startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
                return true;

            case R.id.option_2:
                String videoId = video.videoId;

                // Builds a dialog with one radio button per entry of the report_video_category
                // string array.
                final Dialog reportDialog = new Dialog(context);
                reportDialog.setContentView(R.layout.radiobutton_dialog);

                String[] strings = context.getResources().getStringArray(R.array.report_video_category);

                final ArrayList<String> stringArrayList = new ArrayList<>(Arrays.asList(strings));
                final RadioGroup radioGroupReportCategory = reportDialog.findViewById(R.id.radio_group);
                for (int i = 0; i < stringArrayList.size(); i++) {
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(stringArrayList.get(i));
                    radioButton.setTextSize(18);
                    radioGroupReportCategory.addView(radioButton);
                }
                // Picking any option reports immediately and closes the dialog. The checked id is
                // matched against each child to recover the chosen label.
                radioGroupReportCategory.setOnCheckedChangeListener((group, checkedId) -> {
                    for (int i = 0, j = group.getChildCount(); i < j; i++) {
                        final RadioButton radioButton = (RadioButton) group.getChildAt(i);
                        if (radioButton.getId() == checkedId) {
                            String value = radioButton.getText().toString();

                            Log.d("VideosForYouAdapter", "Report selected RadioButton-> " + value);

                            reportVideo(videoId, value);

                            reportDialog.dismiss();
                            break;
                        }
                    }
                });
                reportDialog.show();
                return true;

            case R.id.option_3:

                // Needs the context to be an AppCompatActivity for the fragment manager. The
                // download uses the dash-stripped URI, so the menu label check above and this
                // download refer to the same entry.
                downloadController.download(((AppCompatActivity) context).getSupportFragmentManager(),
                        video.title,
                        Uri.parse(tokenUrl),
                        "m3u8",
                        playbackSettings,
                        video.videoId
                );

                // Each download tap appends a new status listener to the controller's shared list,
                // carrying this adapter, the video, the URI and the duration text.
                downloadController.listeners.add(new DownloadStatusListener(this, video, tokenUrl, duration));

                return true; // true to consume the click event

            default:
                break;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Stores a local record of a report, with the category and the current time in milliseconds as
     * text.
     */
    public final void saveReport(String videoId, String category) {
        database = new AppDatabase(context);

        ReportModel reportModel = new ReportModel();
        reportModel.category = category;
        reportModel.timestamp = "" + System.currentTimeMillis();
        reportModel.videoId = videoId;

        database.insertVideoReport(reportModel);
    }


    /**
     * Sends the report as a form POST through Volley, and on a reply that parses shows the server
     * message and saves a local copy.
     */
    public final void reportVideo(String videoId, String category) {

        String url = "https://portal.example/channel/report_video/";
        StringRequest stringRequestReportVideo = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // getString and getBoolean throw JSONException when a key is missing,
                        // which skips the toast and the local save.
                        final String message = jsonObject.getString("message");
                        final boolean error = jsonObject.getBoolean("error");
                        Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();

                        // The report is saved whether the server's error flag is true or false.
                        saveReport(videoId, category);

                        Log.d("VideosForYouAdapter", "stringRequestReportVideo: error->" + error + "; message->" + message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("VideosForYouAdapter", "Error for stringRequestReportVideo " + e.getLocalizedMessage());
                    }
                },
                error -> Toast.makeText(context, "an error occurred", Toast.LENGTH_LONG).show()
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Authorization uses the session token with the "Token " scheme, and the
                // User-agent header carries a JWT built from the context.
                params.put("Authorization", "Token " + SessionHelper.authState.token);
                params.put("User-agent", SessionHelper.createJwt(context));

                // only the header names are logged, the token stays out of the log
                Log.d("VideosForYouAdapter", "Headers " + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Form fields: the session user id, the video id as given, and the chosen category
                // label.
                params.put("user_id", SessionHelper.authState.id);
                params.put("video_id", videoId);
                params.put("report_category", category);
                return params;
            }
        };

        // A new request queue is created for each report.
        Volley.newRequestQueue(context).add(stringRequestReportVideo);
    }

}
