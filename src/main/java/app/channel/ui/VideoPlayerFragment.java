/*
 * Plays one video or a playlist in an ExoPlayer, resumes each item from a position saved in the
 * local "history" SQLite table, and reports streamed bytes to a PreferencesManager. onCreateView
 * reads the arguments, builds the controls, probes for a sibling subtitle file, then calls
 * initializePlayer, which builds the player once, and loadMediaSource, which picks a downloaded
 * copy, an authenticated HLS stream or a progressive source. Player callbacks do the rest:
 * onTimelineChanged seeks to the saved position and wires previous and next, onPlayerStateChanged
 * saves history and advances at the end, and onPlayerError leaves the screen. onDestroy saves the
 * last position and releases the player.
 */
package app.channel.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.channel.model.VideoInfo;
import app.core.AppDatabase;
import app.core.PreferencesManager;
import app.session.SessionHelper;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.CustomViews.ZoomableExoPlayerView;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The fragment registers itself as the player's event listener in loadMediaSource; most listener
 * methods below are empty, and only state changes, timeline changes and errors are acted on.
 */
public class VideoPlayerFragment extends Fragment implements Player.EventListener{


    /**
     * Mirrors the subtitle switch in the options popup; this field only sets the switch's starting
     * state, while the switch's listener also shows or hides the subtitle view.
     */
    public Boolean subtitlesEnabled = true;
    /**
     * Holds "PORTRAIT" or "LANDSCAPE" as last set by onConfigurationChanged; the back button, the
     * full-screen button and the error handler read it to decide whether to force portrait.
     */
    @NonNull
    public String orientationMode = "PORTRAIT";
    /**
     * URI of the item now loaded, first from the "video_uri" argument and then from playlist when
     * moving between items. loadMediaSource reads this field, not its parameter, to choose HLS or
     * progressive loading, so it must be updated before each load.
     */
    public String videoUri;
    /**
     * When true, the initial view setup and each tap on the show-controls button schedule
     * showControlsTask 10 seconds later; the popup's pinch-zoom switch sets it together with the
     * view's zoom mode.
     */
    public boolean pinchZoomEnabled = false;
    /**
     * Entries come from the "playlist" argument and may be null. playlistIndex starts at the
     * "position" argument (0 when absent) and moves by one on each next or previous step, only
     * after the new item has been loaded.
     */
    public String[] playlist;
    public int playlistIndex = 0;
    public ZoomableExoPlayerView playerView;
    public SimpleExoPlayer exoPlayer;
    public ProgressBar loadingBar;

    public DefaultTrackSelector trackSelector;
    public ImageView showControlsButton;
    public ImageView fullscreenButton;

    /**
     * Created in onCreateView; each counted load passes its byte count to addBandwidthBytes.
     */
    public PreferencesManager dataTracker;

    //count data usage
    public Boolean loadTrackingEnabled = true;
    /**
     * Adds the bytes of each finished load to dataTracker. Completed loads, and failed loads that
     * were canceled, are counted only while loadTrackingEnabled is true, whereas onLoadCanceled
     * counts every time. loadMediaSource sets loadTrackingEnabled to false for progressive and
     * downloaded sources, and nothing in this class sets it back to true, so after such an item
     * later items add only canceled loads.
     */
    public AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // An error that is not a cancellation is neither counted nor logged.
            if(wasCanceled){
                if(loadTrackingEnabled){
                    dataTracker.addBandwidthBytes(loadEventInfo.bytesLoaded);
                }
                Log.e("in OnLoadError total totalBytesLoaded", String.valueOf(loadEventInfo.bytesLoaded+" "+eventTime.realtimeMs));
            }
        }

        @Override
        public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            Log.e("in OnLoadCanceled total totalBytesLoaded", String.valueOf(loadEventInfo.bytesLoaded+" "+eventTime.realtimeMs));
            dataTracker.addBandwidthBytes(loadEventInfo.bytesLoaded);
        }

        @Override
        public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            Log.e("in OnLoadCompleted total totalBytesLoaded", String.valueOf(loadEventInfo.bytesLoaded+" "+eventTime.realtimeMs));
            if(loadTrackingEnabled){
                dataTracker.addBandwidthBytes(loadEventInfo.bytesLoaded);
            }
        }
    };

    /**
     * Read from the "video_id" query parameter of videoUri, so it is null when the URI has none; a
     * null id skips the history write in onDestroy and the resume seek in onTimelineChanged.
     */
    public String videoId;
    /**
     * Set at most once, in onCreateView, and only when the derived subtitle file or URL was found;
     * later playlist items reuse the same value.
     */
    public String subtitleUrl;
    /**
     * "video" when the URI contains "/channel/stream/", otherwise "course_video"; it is stored
     * with each history row, is part of the resume lookup key, and decides how the previous and
     * next buttons behave.
     */
    public String historyType;
    public AppDatabase historyDb;

    /**
     * Created in onCreateView on the thread running it and used only to post and cancel
     * showControlsTask.
     */
    public Handler handler;

    /**
     * Shows the controller and the show-controls button; it is posted 10 s after setup or a tap
     * when pinch zoom is on and 5 s after the window regains focus, and onPause removes any
     * pending run.
     */
    public Runnable showControlsTask;

    public ConstraintLayout rootLayout;
    public ImageView optionsButton;
    /**
     * Positions preselected in the popup spinners each time it opens: speed 0 is "1X" and resize 2
     * is "Zoom", which matches the zoom resize mode set in initializePlayer.
     */
    public int speedSelection;
    public int resizeSelection =2;
    public ImageButton prevButton;
    public ImageButton nextButton;

    public VideoPlayerFragment() {
    }

    /**
     * Buffering shows the loading bar and the controller, ready hides the loading bar, and the
     * screen is kept on in every state except idle and ended.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState){
            case Player.STATE_BUFFERING:
                loadingBar.setVisibility(View.VISIBLE);
                playerView.setKeepScreenOn(true);
                playerView.showController();
                showControlsButton.setVisibility(View.VISIBLE);
                break;

            // At the end of an item the final position is saved and, for either history type, the
            // next playlist entry loads into the same player. On the last entry playlist[playnext]
            // throws ArrayIndexOutOfBoundsException after the row is written, and the empty catch
            // absorbs it, so playback stops there. A null videoId throws before the insert, so
            // nothing is saved or advanced.
            case Player.STATE_ENDED:
                try{
                    //insert in database
                    int playnext = playlistIndex +1;
                    String videoIdVar = videoId;
                    String positionString = String.valueOf(exoPlayer.getCurrentPosition());
                    String historyTypeVar = historyType;
                    SQLiteDatabase db = historyDb.getWritableDatabase();

                    ContentValues historyValues = new ContentValues();
                    // The position is stored as text in milliseconds from getCurrentPosition;
                    // onTimelineChanged parses it back with Long.parseLong.
                    historyValues.put("position", positionString);
                    // Hyphens are stripped from video_id. The lookup in onTimelineChanged strips them the same
                    // way, so stored and queried keys match.
                    historyValues.put("video_id", videoIdVar.replace("-",""));
                    // Each write inserts a new row rather than updating one, and every row starts
                    // with is_sync as the text "false"; the resume lookup goes through
                    // historyDb.getLatestHistory.
                    historyValues.put("is_sync", "false");
                    historyValues.put("history_type", historyTypeVar);

                    // insert returns the new row id, or -1 when the insert fails, and the log line
                    // shows either value.
                    long rowId = db.insert("history", null, historyValues);

                    db.close();

                    Log.d(AppDatabase.TAG, "New History inserted successfully: " + rowId);
                    if(playlist!=null) {
                        videoUri = playlist[playnext];

                        // A null playlist entry leaves the current item and playlistIndex as they
                        // are.
                        if(videoUri!=null){
                            if(videoUri.contains("/channel/stream/")){
                                historyType = "video";
                            }else{
                                historyType = "course_video";
                            }
                            Uri uriNextVideo = Uri.parse(videoUri);
                            videoId = uriNextVideo.getQueryParameter("video_id");
                            // initializePlayer does nothing while exoPlayer exists, so the same
                            // player, track selector and listeners are reused and loadMediaSource
                            // only prepares it with the new source.
                            initializePlayer();
                            loadMediaSource(uriNextVideo);
                            // The index moves only after loadMediaSource returns, so an exception
                            // while building the new source leaves it on the previous item even
                            // though videoUri and videoId have changed.
                            playlistIndex = playlistIndex + 1;
                            FancyToast.makeText(getActivity(), "Playing Next Video", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                        }
                    }

                }catch (Exception e){

                }

                // These run whether or not a next item started; that item's buffering state turns
                // the screen-on flag and the button back on.
                playerView.setKeepScreenOn(false);
                showControlsButton.setVisibility(View.GONE);
                break;
            case Player.STATE_IDLE:
                playerView.setKeepScreenOn(false);
                break;


            case Player.STATE_READY:
                loadingBar.setVisibility(View.GONE);
                playerView.setKeepScreenOn(true);
                break;

            default:
                playerView.setKeepScreenOn(true);
                break;
        }
    }

    /**
     * Builds the screen and starts playback. The arguments bundle must contain "video_uri";
     * "playlist", "position", "hide_options" and "landscape" may be absent. Order matters:
     * historyType and videoId are derived before the player exists, subtitleUrl is settled before
     * loadMediaSource reads it, and the analytics listener is attached only after initializePlayer
     * has created exoPlayer.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_player, container, false);

        // FLAG_SECURE keeps the window content out of screenshots, screen recordings and
        // non-secure displays while the activity window keeps the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        playerView = rootView.findViewById(R.id.videoFullScreenPlayer);
        loadingBar = rootView.findViewById(R.id.spinnerVideoDetails);
        showControlsButton = rootView.findViewById(R.id.showControls);
        fullscreenButton = rootView.findViewById(R.id.exo_fullscreen);
        ImageView backButton = rootView.findViewById(R.id.backButton);
        prevButton = rootView.findViewById(R.id.exo_prev2);
        nextButton = rootView.findViewById(R.id.exo_next2);
        TextView textView = rootView.findViewById(R.id.watermarkText);
        StringBuilder stringBuilder = new StringBuilder();
        Context context = getActivity();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // The label comes from the string resource when labelRes is set, otherwise from
        // nonLocalizedLabel.
        final String applicationName = labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes);

        // The watermark is the app label followed by " @" and the signed-in user's email.
        // SessionHelper.authState must be set before this fragment opens.
        textView.setText(stringBuilder.append(applicationName).append(" @").append(SessionHelper.authState.email).toString());
        // Taps on the overlay are routed to the view's own onTouchOverlayClick.
        playerView.touchOverlay.setClickable(true);
        playerView.touchOverlay.setOnClickListener(view -> playerView.onTouchOverlayClick(view));
        historyDb = new AppDatabase(getActivity());
        dataTracker = new PreferencesManager(getActivity());

        // The show-controls button is the inverse of the controller: hidden while the controller
        // is visible, shown when it is gone or invisible.
        playerView.setControllerVisibilityListener(visibility -> {
            Log.e("VIsiBI", String.valueOf(visibility));
            switch (visibility){
                case View.VISIBLE:
                    showControlsButton.setVisibility(View.GONE);
                    break;

                case View.GONE:
                    showControlsButton.setVisibility(View.VISIBLE);
                    break;

                case View.INVISIBLE:
                    showControlsButton.setVisibility(View.VISIBLE);
                    break;
            }
        });
        //getting variables passed in the arguments
        Bundle arguments = getArguments();
        videoUri = arguments.getString("video_uri");
        playlist = arguments.getStringArray("playlist");
        playlistIndex = arguments.getInt("position");
        boolean hideControls = arguments.getBoolean("hide_options");
        boolean startOnLandscape = arguments.getBoolean("landscape", false);



        // Example: a URI whose path contains "/channel/stream/" becomes type "video"; any other
        // URI, including a local file path, becomes "course_video".
        if(videoUri.contains("/channel/stream/")){
            historyType = "video";
        }else{
            historyType = "course_video";
        }


        Uri uriVideo = Uri.parse(videoUri);
        videoId =uriVideo.getQueryParameter("video_id");

        handler = new Handler();
        showControlsTask = () -> {
            playerView.showController();
            showControlsButton.setVisibility(View.VISIBLE);
        };
        // pinchZoomEnabled starts false, so this post happens only if the field was set before the
        // view was created.
        if(pinchZoomEnabled){
            handler.postDelayed(showControlsTask, 10000);
        }


        // Handle the click event on the show-controls button
        showControlsButton.setOnClickListener(this::onPlayerClick);

        //SharedPref variables
        SharedPreferences settings = getActivity().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String streamQuality = settings.getString("stream_quality", "HD");
        if(streamQuality.contains("HD")){

        }
        optionsButton = rootView.findViewById(R.id.optionsButton);

        // With "hide_options" set, the full-screen, back and options buttons are hidden, while the
        // show-controls, previous and next buttons stay.
        if(hideControls){
            fullscreenButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
        }

        // Each tap inflates a fresh popup with switches for subtitles and pinch zoom, spinners for
        // speed and resize mode, and a quality entry that opens the track dialog; the values it
        // edits live in fields, so the next popup starts from them.
        optionsButton.setOnClickListener(v -> {
            // These labels are display text only here; what each position sets is up to
            // SpeedSpinnerListener.
            String[] dropdownItems = {"1X", "1.5", "2X", "3X", "4X", "5X", "0.5X", "0.2X"};
            String[] resizeModes = {"Fit", "Fill", "Zoom"};

            LayoutInflater popupInflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = popupInflater.inflate(R.layout.video_player_option, null);

            Switch subtitle_enable = popupView.findViewById(R.id.subtitle_enable);
            Switch pinchZoom = popupView.findViewById(R.id.pinchZoom);

            if(subtitlesEnabled){
                subtitle_enable.setChecked(true);
            }else{
                subtitle_enable.setChecked(false);
            }

            if(pinchZoomEnabled){
                pinchZoom.setChecked(true);
            }else{
                pinchZoom.setChecked(false);
            }

            subtitle_enable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    subtitlesEnabled = true;
                    playerView.getSubtitleView().setVisibility(View.VISIBLE);
                } else {
                    subtitlesEnabled = false;
                    playerView.getSubtitleView().setVisibility(View.GONE);
                }
            });

            pinchZoom.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    pinchZoomEnabled = true;
                    playerView.enablePinchZoom();
                } else {
                    pinchZoomEnabled = false;
                    playerView.disablePinchZoom();
                }
            });

            // Create the PopupWindow
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView close = popupView.findViewById(R.id.dismiss);
            Spinner speedSpinner = popupView.findViewById(R.id.popupspinner);
            Spinner resizeSpinner = popupView.findViewById(R.id.resizespinner);
            TextView qualityText = popupView.findViewById(R.id.qualityspinner);

            // Create the ArrayAdapter using the String array
            ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dropdownItems);
            speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            speedSpinner.setAdapter(speedAdapter);

            ArrayAdapter<String> resizeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, resizeModes);
            resizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resizeSpinner.setAdapter(resizeAdapter);

            resizeSpinner.setSelection(resizeSelection);
            speedSpinner.setSelection(speedSelection);
            close.setOnClickListener(clicked -> popupWindow.dismiss());
            // Show the PopupWindow at the desired position
            popupWindow.showAsDropDown(optionsButton, 50, -30);

            resizeSpinner.setOnItemSelectedListener(new ResizeModeListener(this, resizeSpinner));
            speedSpinner.setOnItemSelectedListener(new SpeedSpinnerListener(this,speedSpinner));

            // showTrackSelectionDialog opens nothing until the player has mapped tracks.
            qualityText.setOnClickListener(clicked -> showTrackSelectionDialog());

        });

        // In landscape the full-screen button is hidden and portrait is requested before the back
        // press is forwarded to the activity.
        backButton.setOnClickListener(v -> {
            if(orientationMode.equals("LANDSCAPE")){
                fullscreenButton.setVisibility(View.INVISIBLE);
                Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getActivity().onBackPressed();
        });

        // Landscape is requested only if onConfigurationChanged has not already recorded it; the
        // resulting configuration change is what updates orientationMode.
        if(startOnLandscape){
            if(!orientationMode.equals("LANDSCAPE")){
                fullscreenButton.setVisibility(View.INVISIBLE);
                Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        rootLayout =  rootView.findViewById(R.id.constraint_video_player);

        // Requests the opposite of the orientation recorded in orientationMode, so each tap
        // toggles between portrait and landscape.
        fullscreenButton.setOnClickListener(v -> Objects.requireNonNull(getActivity()).setRequestedOrientation(orientationMode == "LANDSCAPE" ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));

        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The subtitle location is derived by replacing every "HD" and "SD" with "SRT" and ".nut"
        // with ".srt"; for example ".../HD/lesson.nut" becomes ".../SRT/lesson.srt".
        // String.replace changes every occurrence, so "HD" or "SD" elsewhere in the string is
        // replaced too.
        String transformedUrl = videoUri
                .replace("HD", "SRT")
                .replace("SD", "SRT")
                .replace(".nut", ".srt");

// Determine whether the URL or file exists
        boolean fileExists = false;

        // Any string containing "http" is probed over the network, which covers both http and
        // https; anything else is treated as a local path.
        if (transformedUrl.contains("http")) {  // Assuming a valid URL starts with "http"
            try {
                // Check if the URL returns a 200 OK response code
                URL url = new URL(transformedUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Android refuses network calls on the main thread, so the request runs on a thread
                // of its own while this one waits for its code, at most as long as the player's own
                // requests (8 s).
                FutureTask<Integer> request = new FutureTask<>(connection::getResponseCode);
                new Thread(request).start();
                // A timeout, a connection failure or any code other than 200 leaves fileExists
                // false, and the item plays without subtitles.
                int responseCode = request.get(8, TimeUnit.SECONDS);
                fileExists = responseCode == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                fileExists = false;
            }
        } else if (new File(transformedUrl).exists()) {  // Assuming it's a file path if it's not a URL
            // The file must not be empty
            File file = new File(transformedUrl);
            // A missing file skips this branch, and an empty file counts as absent.
            fileExists = file.length() != 0;
        }

// Execute the actions based on the result
        if (fileExists) {
            // Same replacement as transformedUrl, so subtitleUrl equals the location just probed.
            subtitleUrl = videoUri
                    .replace("HD", "SRT")
                    .replace("SD", "SRT")
                    .replace(".nut", ".srt");

        }


        if(videoUri == null){
            if(orientationMode.equals("LANDSCAPE")){
                fullscreenButton.setVisibility(View.INVISIBLE);
                Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getActivity().finish();
        }

        Log.e("video_uri", videoUri);
        // initializePlayer must run before loadMediaSource, which calls prepare on exoPlayer.
        initializePlayer();

        loadMediaSource(Uri.parse(videoUri));

        // onWindowFocusChanged pauses on focus loss and resumes on focus gain, separately from
        // onPause and onResume.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this::onWindowFocusChanged);

        //count data usage
        // Added only once. Later playlist items reuse the same player, so this listener keeps
        // counting bytes for them.
        exoPlayer.addAnalyticsListener(analyticsListener);
        return rootView;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }


    /**
     * Opens the library's track dialog titled "Video" for renderer index 0 only. Example: if
     * renderer 0 is audio and the media has no video tracks, adaptive selection is allowed; if
     * renderer 0 is audio but video tracks exist, it is not.
     */
    public void showTrackSelectionDialog(){
        // When no tracks are mapped yet, no dialog opens.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererType = mappedTrackInfo.getRendererType(0);
            // adaptive selection stays on when the first renderer is a video renderer (type 2)
            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO || (rendererType == C.TRACK_TYPE_AUDIO && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);


            new TrackSelectionDialogBuilder(getActivity(), "Video", trackSelector, 0).setAllowAdaptiveSelections(allowAdaptiveSelections).build().show();
        }

    }

    public final void loadMediaSource(Uri uri){
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        InANutshell application = InANutshell.getInstance();
        application.initDownloadManager();
        // The download is looked up by the exact Uri. A record whose state is 4 (failed) is treated as if there
        // were no download, and the item streams.
        Download download = application.downloadTracker.downloads.get(uri);
        DownloadRequest downloadRequest = null;
        // Example: a download that is completed, queued or still downloading supplies its request;
        // a failed one, or no record, leaves downloadRequest null and the item streams.
        if(download==null || download.state == Download.STATE_FAILED){}else{
            downloadRequest = download.request;
        }

        MediaSource videoSource;
        if (downloadRequest == null) {
            // Tests the videoUri field rather than uri; every caller sets videoUri to the same
            // location first.
            if(videoUri.contains("https://")){
                Log.e("playing_online", "true");
                // The factory asks for one data source per data type; each is a
                // DefaultHttpDataSource with the default connect and read timeouts, cross-protocol
                // redirects allowed, and the value of SessionHelper.createJwt in the user-agent
                // position.
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataType -> {
                    DefaultHttpDataSource jwtDataSource = new DefaultHttpDataSource(SessionHelper.createJwt(getActivity()), DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true,null);
                    // Only DRM requests carry the Authorization header, "Token " followed by the
                    // session token; playlist and segment requests go without it.
                    if(dataType==C.DATA_TYPE_DRM){
                        jwtDataSource.setRequestProperty("Authorization", "Token "+ SessionHelper.authState.token);
                    }
                    return jwtDataSource;
                });
                // Chunkless preparation lets the HLS source prepare from the formats the playlist
                // declares, without loading media chunks first, when the playlist declares enough
                // information.
                hlsFactory.setAllowChunklessPreparation(true);

                videoSource = hlsFactory.createMediaSource(uri);
                // No subtitle track is added when subtitleUrl is null, empty or the text "false".
                if(subtitleUrl==null || subtitleUrl.equals("false") || subtitleUrl.isEmpty()){
                    exoPlayer.prepare(videoSource, false, false);
                }else{
                    // The subtitle is declared as SubRip with language "hi", loaded as a single
                    // sample of unknown duration, and merged so video and text prepare as one
                    // source.
                    Format format = Format.createTextSampleFormat(null, "application/x-subrip", -1, "hi");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), SessionHelper.createJwt(getActivity()), bandwidthMeter);
                    Uri sourceUri = Uri.parse(subtitleUrl);
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(sourceUri, format, C.TIME_UNSET);
                    MergingMediaSource mergedSource =
                            new MergingMediaSource(videoSource, subtitleSource);
                    exoPlayer.prepare(mergedSource, false, false);
                }
            }else{
                // A non-HTTPS location plays as a progressive file through
                // DefaultDataSourceFactory, which reads local files as well as network URIs, and
                // byte counting for completed loads is switched off.
                loadTrackingEnabled = false;
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), SessionHelper.createJwt(getActivity()), bandwidthMeter);
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUri));
                exoPlayer.prepare(videoSource, false, false);
            }


        } else {
            // Downloaded items play through the application's cache data source built from the
            // stored request, with the same counting switch-off.
            loadTrackingEnabled = false;
            Log.e("playing_offline", "true");
            Log.e("datadownload", downloadRequest.uri.toString());
            videoSource = DownloadHelper.createMediaSource(downloadRequest,InANutshell.getInstance().createCacheDataSourceFactory());

            exoPlayer.prepare(videoSource, false, false);
        }
        // prepare keeps position and state (both flags false), and play-when-ready is set right
        // after, so playback starts once the new source is ready.
        exoPlayer.setPlayWhenReady(true);
        // This runs on every load, so callbacks such as onTimelineChanged fire for each new item.
        exoPlayer.addListener(this);


    }

    /**
     * Pauses playback and cancels a pending showControlsTask; the player itself is kept until
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
        if(showControlsTask!=null){
            handler.removeCallbacks(showControlsTask);
        }
    }

    /**
     * Resumes playback whenever the fragment resumes, regardless of the play state before the
     * pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        }
    }

    /**
     * Registered through the view tree observer in onCreateView.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            // Pause the player when the window loses focus
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.getPlaybackState();
            }
            showControlsButton.setVisibility(View.GONE);

        } else {
            // Resume the player when the window gains focus
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.getPlaybackState();
            }
            // Each focus gain posts another run 5 s later; onPause removes all pending runs of it.
            handler.postDelayed(showControlsTask, 5000);
        }
    }

    // Handles the click event on the show-controls button
    public void onPlayerClick(View view) {

        // The show-controls button hides at once; the controller visibility listener shows it
        // again when the controller hides.
        playerView.revealController(playerView.shouldKeepControllerVisible());
        showControlsButton.setVisibility(View.GONE);
        // With pinch zoom on, the controller is brought back 10 s after this tap.
        if(pinchZoomEnabled){
            handler.postDelayed(showControlsTask, 10000);
        }

    }

    /**
     * Any exception in the history write is swallowed, including one from a null exoPlayer, so the
     * release below still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // History is written before the player is released below. The position comes from
            // exoPlayer.getCurrentPosition(), and exoPlayer is null once release finishes.
            if(videoId!=null){
                Log.e("videotype", historyType);
                //insert in database
                String videoIdVar = videoId;
                String positionString = String.valueOf(exoPlayer.getCurrentPosition());
                String historyTypeVar = historyType;
                SQLiteDatabase db = historyDb.getWritableDatabase();

                ContentValues historyValues = new ContentValues();
                historyValues.put("position", positionString);
                historyValues.put("video_id", videoIdVar.replace("-",""));
                historyValues.put("is_sync", "false");
                historyValues.put("history_type", historyTypeVar);

                long rowId = db.insert("history", null, historyValues);

                db.close();

                Log.d(AppDatabase.TAG, "New History inserted successfully: " + rowId);
            }
        }catch (Exception e){

        }

        // release the player
        SimpleExoPlayer player = exoPlayer;
        // The field is cleared after release, so a later initializePlayer call would build a fresh
        // player.
        if (player != null) {
            player.release();
            exoPlayer = null;
        }



    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Runs on each timeline change of the prepared source. History is looked up with the same
     * hyphen-free id and historyType used when rows are written. The previous and next buttons get
     * their handlers only here, so they do nothing until the first timeline change of an item with
     * a videoId. An unparseable stored position throws before that wiring, and the catch lets
     * playback go on from where it is.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        try {
            if (videoId != null) {
                // resume from the saved position
                VideoInfo history = historyDb.getLatestHistory(videoId.replace("-", ""), historyType);
                if (history != null) {
                    long savedPosition = Long.parseLong(history.position);
                    // The seek happens only when the saved position is more than 5 below the
                    // duration, in the units getCurrentPosition() stored. Example: with a duration of 60000, a
                    // saved position of 59997 gives no seek and playback starts from the
                    // beginning.
                    if (savedPosition < exoPlayer.getDuration() - 5L) {
                        exoPlayer.seekTo(savedPosition);
                    }
                }
                prevButton.setOnClickListener(this::onPrevClick);
                nextButton.setOnClickListener(this::onNextClick);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * This deprecated overload stays empty; the two-argument version above handles timeline
     * changes.
     */
    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {

    }

    @Override
    public void onIsPlayingChanged(boolean playWhenReady) {

    }

    /**
     * Reached only when the host activity handles orientation changes itself instead of being
     * recreated. Landscape makes the layout fill its parent with immersive full-screen flags;
     * portrait restores the system bars and limits the layout to 300 dp high. Both keep the zoom
     * resize mode.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("inConfChan","incco");
            // Landscape mode, resize mode 4 is zoom
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            orientationMode = "LANDSCAPE";
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            lp.setMargins(0, 0, 0, 0);
            rootLayout.setLayoutParams(lp);
            // Sticky immersive mode hides the status and navigation bars and shows them only
            // briefly after a swipe from the edge.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // Each call replaces the whole flag set, so after these two calls only
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is in effect.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
// Portrait mode
            Log.e("inConfChan","incce");

            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            orientationMode = "PORTRAIT";
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            final float dp = 300;
            // Converts 300 dp to pixels with rounding: at density 2.0 it is 300 * 2.0 + 0.5 =
            // 600.5, cast to 600 px; at 2.625 it is 787.5 + 0.5 = 788 px.
            int heightInPx = (int) (dp * displayMetrics.density + 0.5f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    heightInPx
            );
            // The FrameLayout params carry only width and height and are copied into
            // RelativeLayout params before being applied.
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(lp));
        }
    }

    /**
     * For course videos the position is saved and the next playlist entry loads into the same
     * player, as at the end of playback. For a "video" item it seeks to the duration, so the
     * end-of-item branch of onPlayerStateChanged saves and advances. On the last entry the index
     * lookup throws after the row is written, and the catch keeps the current item.
     */
    public void onNextClick(View view) {

        if(historyType.equals("course_video")){
            try{
                //insert in database
                int playnext = playlistIndex +1;
                String videoIdVar = videoId;
                String positionString = String.valueOf(exoPlayer.getCurrentPosition());
                String historyTypeVar = historyType;
                SQLiteDatabase db = historyDb.getWritableDatabase();

                ContentValues historyValues = new ContentValues();
                historyValues.put("position", positionString);
                historyValues.put("video_id", videoIdVar.replace("-",""));
                historyValues.put("is_sync", "false");
                historyValues.put("history_type", historyTypeVar);

                long rowId = db.insert("history", null, historyValues);

                db.close();

                Log.d(AppDatabase.TAG, "New History inserted successfully: " + rowId);
                if(playlist!=null) {
                    videoUri = playlist[playnext];

                    if(videoUri!=null){
                        if(videoUri.contains("/channel/stream/")){
                            historyType = "video";
                        }else{
                            historyType = "course_video";
                        }
                        Uri uriNextVideo = Uri.parse(videoUri);
                        videoId = uriNextVideo.getQueryParameter("video_id");
                        initializePlayer();
                        loadMediaSource(uriNextVideo);
                        playlistIndex = playlistIndex + 1;
                        FancyToast.makeText(getActivity(), "Playing Next Video", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                    }
                }
            }catch (Exception e){

            }
        }else{
            exoPlayer.seekTo(exoPlayer.getDuration());
        }
    }
    /**
     * For a "video" item this restarts from zero. For course videos the position is saved and the
     * entry before playlistIndex loads; at index 0 the lookup of entry -1 throws after the row is
     * written, and the catch keeps the current item.
     */
    public void onPrevClick(View view) {
        if(historyType.equals("video")){
            exoPlayer.seekTo(0);
        }else{
            try{
                //insert in database
                int playPrev = playlistIndex -1;
                String videoIdVar = videoId;
                String positionString = String.valueOf(exoPlayer.getCurrentPosition());

                String historyTypeVar = historyType;
                SQLiteDatabase db = historyDb.getWritableDatabase();

                ContentValues historyValues = new ContentValues();
                historyValues.put("position", positionString);
                historyValues.put("video_id", videoIdVar.replace("-",""));
                historyValues.put("is_sync", "false");
                historyValues.put("history_type", historyTypeVar);

                long rowId = db.insert("history", null, historyValues);

                db.close();

                Log.d(AppDatabase.TAG, "New History inserted successfully: " + rowId);
                if(playlist!=null) {
                    videoUri = playlist[playPrev];

                    if(videoUri!=null){
                        if(videoUri.contains("/channel/stream/")){
                            historyType = "video";
                        }else{
                            historyType = "course_video";
                        }
                        Uri uriNextVideo = Uri.parse(videoUri);
                        videoId = uriNextVideo.getQueryParameter("video_id");
                        initializePlayer();
                        loadMediaSource(uriNextVideo);
                        playlistIndex = playlistIndex - 1;

                        FancyToast.makeText(getActivity(), "Playing Previous Video", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                    }
                }
            }catch (Exception e){
            }
        }
    }
    /**
     * Builds the player only when none exists: a new DefaultTrackSelector, default load control
     * and renderers, a text output for subtitles, and the view wiring. exoPlayer is cleared only
     * in onDestroy, so calls made while moving through the playlist return at once.
     */
    public final void initializePlayer() {
        if (exoPlayer == null) {
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // trackSelector is replaced only together with a new player, so
            // showTrackSelectionDialog always targets the current player's selector.
            trackSelector = new DefaultTrackSelector(getActivity());
            Context context = Objects.requireNonNull(getActivity());
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            exoPlayer = player;


            // Cues already on the new player are handed on through cueListener.controller, and
            // later cues arrive through the text output added below.
            SubtitleCueListener cueListener = new SubtitleCueListener(this);
            //If the player already has cues, send them
            if(!player.getCurrentCues().isEmpty()){
                List<Cue> cues = player.getCurrentCues();
                cueListener.controller.setSubtitleCues(cues);
            }
            //add listener for future cues
            player.addTextOutput(cueListener);

            // A timeout of 0 keeps the controller from hiding by itself once shown.
            playerView.setControllerShowTimeoutMs(0);
            playerView.setPlayer(exoPlayer);
            // resize mode 4 is zoom
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        }
    }
    /**
     * Replaces the cues drawn by the player's subtitle view.
     */
    public void setSubtitleCues(List<Cue> cues) {
        playerView.getSubtitleView().setCues(cues);

    }
    /**
     * Source, renderer and unexpected errors each show a toast, fall back to portrait when in
     * landscape, and leave through the back press; any other error type matches no case and
     * changes nothing. The renderer and unexpected branches log the error's cause after the back
     * press.
     */
    @Override
    public void onPlayerError(@NonNull ExoPlaybackException error) {
        switch (error.type) {
            case 0: // source error
                Log.e("ExoPlayerActivity", "TYPE_SOURCE: "+error.toString());
                if(orientationMode.equals("LANDSCAPE")){
                    fullscreenButton.setVisibility(View.INVISIBLE);
                    Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                FancyToast.makeText(getActivity(), "Video is not available yet! Please try in some time.", Toast.LENGTH_SHORT, 3, false).show();
                getActivity().onBackPressed();
                break;

            case 1: // renderer error
                FancyToast.makeText(getActivity(), "Please update your licence by connecting to the internet.", Toast.LENGTH_SHORT, 3, false).show();
                if(orientationMode.equals("LANDSCAPE")){
                    fullscreenButton.setVisibility(View.INVISIBLE);
                    Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                getActivity().onBackPressed();
                Throwable rendererError = error.getRendererException();
                Log.e("ExoPlayerActivity", "TYPE_RENDERER: "+ ((Exception) rendererError).getMessage());
                break;

            case 2: // unexpected error
                FancyToast.makeText(getActivity(), "Unknown Error! Please contact to the support team.", Toast.LENGTH_SHORT, 3, false).show();
                if(orientationMode.equals("LANDSCAPE")){
                    fullscreenButton.setVisibility(View.INVISIBLE);
                    Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                getActivity().onBackPressed();
                Throwable unexpectedError = error.getUnexpectedException();
                Log.e("ExoPlayerActivity", "TYPE_UNEXPECTED: "+ ((RuntimeException) unexpectedError).getMessage());
                break;
        }
    }

}
