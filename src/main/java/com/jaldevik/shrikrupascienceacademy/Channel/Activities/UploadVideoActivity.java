/*
 * Lets the user describe a video (title, tags, description, sharing and download switches, an
 * optional thumbnail and subtitle), then either queues a new upload with FileUploadService or
 * sends an edit of an existing video straight to the server. onCreate reads the intent extras and
 * builds timestamped file paths under the app's Media/Uploads folders. It then checks the picked
 * video's length and size with MediaPlayer and shows the clip in a VideoPlayerFragment.
 * startUpload picks the path by the is_update flag. New uploads report progress and their result
 * back as local broadcasts to uploadReceiver, which also records a finished upload in the local
 * video table. Edits run sendUploadRequest on an RxJava io thread and close the screen when it
 * completes.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldevik.shrikrupascienceacademy.Helper.FileUploadService;
import com.jaldevik.shrikrupascienceacademy.R;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.wang.avi.AVLoadingIndicatorView;

import app.session.BaseActivity;
import app.channel.ui.VideoPlayerFragment;
import app.core.ChannelService;
import app.core.ApiClient;
import app.core.AppDatabase;
import app.core.ProgressRequestBody;
import id.zelory.compressor.Compressor;
import com.nightonke.jellytogglebutton.State;
import com.obsez.android.lib.filechooser.ChooserDialog;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Fields are shared by onCreate, the pickers, startUpload and the receiver; the paths fixed in
 * onCreate are the ones every later step reads back.
 */
public class UploadVideoActivity extends BaseActivity {
    public View dialogView;
    public AVLoadingIndicatorView loadingIndicator;
    public TextView progressText;
    public ImageView thumbView;
    public EditText titleInput;
    public EditText tagsInput;
    public EditText descriptionInput;
    public AppDatabase database;
    /**
     * Starts as a generated path under Uploads/Videos; onCreate replaces it with the picked source
     * file when that clip is under five minutes, so the upload and the local record then use the
     * original file.
     */
    public File videoFile;
    /**
     * Same name as the generated videoFile with HD swapped for SD; this activity only checks,
     * measures and deletes it, and a missing file reports length 0.
     */
    public File videoFileSd;
    /**
     * Absolute path of thumbFile, fixed in onCreate; both the grabbed frame and a picked image end
     * up at this path.
     */
    public String thumbPath;
    public File thumbFile;
    public File mediaDir;
    public Button postButton;
    public File subtitleFile;
    /**
     * True when opened with is_update; then the clip is not measured, no frame is grabbed and
     * startUpload sends an edit instead of queuing a service upload.
     */
    public boolean update;
    /**
     * Sent to the server as the literal text True or False; the toggles and the update-mode extras
     * set it.
     */
    public String sharable = "True";
    public String downloadable = "True";
    /**
     * Duration in milliseconds from MediaPlayer; stays 0 in update mode or when reading the clip
     * fails.
     */
    public int videoLength;
    public int videoWidth;
    public int videoHeight;
    /**
     * Server id of the video being edited, set only in update mode and sent as the first text part
     * of the edit request.
     */
    public String id;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        TextView title = findViewById(R.id.title);
        title.setText("Upload Video");


        FrameLayout videoContainerFrame = findViewById(R.id.videoView2);

        titleInput = findViewById(R.id.edt_title);
        tagsInput = findViewById(R.id.edt_tags);
        TextView progressView = findViewById(R.id.textProgress);
        progressText = findViewById(R.id.textDialog);
        descriptionInput = findViewById(R.id.edt_description);
        JellyToggleButton downloadToggle = findViewById(R.id.downloadToggleSwitch);
        JellyToggleButton sharingToggle = findViewById(R.id.sharingToggleSwitch);
        postButton = findViewById(R.id.post_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());
        loadingIndicator = findViewById(R.id.avi);
        dialogView = findViewById(R.id.dialog_view);
        ProgressBar uploadProgressBar = findViewById(R.id.uploadProgressBar);


        //database setup
        database = new AppDatabase(getApplicationContext());

        update = getIntent().getBooleanExtra("is_update", false);

        if (update) {
            id = getIntent().getStringExtra("video_id");
            postButton.setText("UPDATE");
            titleInput.setText(getIntent().getStringExtra("video_title"));
            Boolean a = Boolean.parseBoolean(getIntent().getStringExtra("is_downloadable"));
            // Boolean.parseBoolean treats anything but true (ignoring case), including a missing
            // extra, as false. A downloadable video leaves this toggle unchecked and sets
            // downloadable to True.
            downloadToggle.setChecked(a == true ? false : true);
            downloadable = a ? "True" : "False";
            Boolean b = Boolean.parseBoolean(getIntent().getStringExtra("is_sharable"));
            // b is overwritten with its inverse inside the call, so the next line maps it back:
            // for is_sharable true, b becomes false, the toggle is unchecked and sharable is True,
            // the same mapping as for downloads.
            sharingToggle.setChecked(b = b == true ? false : true);
            sharable = b ? "False" : "True";
            descriptionInput.setText(getIntent().getStringExtra("description"));
            tagsInput.setText(getIntent().getStringExtra("tags"));
        }

        thumbView = findViewById(R.id.selectThumb);
        ImageView subtitleView = findViewById(R.id.selectSubtitle);

        // The name has the form yyyyMMdd_HHmmss_HD.mp4; the digits hold no letters, so the replace
        // calls below touch only the HD suffix or the extension, giving matching _SD.mp4, .jpg and
        // .srt names.
        String video_name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_HD" + ".mp4";
        mediaDir = getExternalFilesDir("Media");

        videoFile = new File(mediaDir + "/Uploads/Videos/" + video_name);
        videoFileSd = new File(mediaDir + "/Uploads/Videos/" + video_name.replace("HD", "SD"));
        String thumbName = video_name.replace(".mp4", ".jpg");
        String subtile_name = video_name.replace(".mp4", ".srt");
        thumbFile = new File(mediaDir + "/Uploads/Thumbs/" + thumbName);
        thumbPath = thumbFile.getAbsolutePath();

        File thumbsDir = new File(mediaDir + "/Uploads/Thumbs/");
        // The mkdirs result is only logged; setup goes on, and a later write into a missing folder
        // fails instead.
        if (!thumbsDir.exists()) {
            Log.e("makedir", String.valueOf(thumbsDir.mkdirs()));
        }

        subtitleFile = new File(mediaDir + "/Uploads/Videos/" + subtile_name);
        String sub = subtitleFile.getAbsolutePath();

        File videosDir = new File(mediaDir + "/Uploads/Videos/");
        if (!videosDir.exists()) {
            Log.e("makedir", String.valueOf(videosDir.mkdirs()));
        }


        String filePath = getIntent().getStringExtra("file_path");

        // requireNonNull makes a missing file_path extra throw here. Only new uploads whose file
        // lies outside the app's own upload folder are measured.
        if (!Objects.requireNonNull(filePath).contains(mediaDir + "/Uploads/Videos/") && !update) {

            // This local shadows the field; this.mediaDir still names the base Media folder.
            File mediaDir = new File(this.mediaDir + "/Uploads/Videos/");

            if (!mediaDir.exists()) {
                Log.e("makedir", String.valueOf(mediaDir.mkdirs()));
            }


            try {
                File source = new File(filePath);
                // MediaPlayer.create returns null when the file cannot be opened; the resulting
                // NullPointerException is swallowed below, leaving length, width and height at 0.
                MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(source.getAbsolutePath()));
                videoLength = mPlayer.getDuration();
                videoHeight = mPlayer.getVideoHeight();
                videoWidth = mPlayer.getVideoWidth();
                mPlayer.release();
                // 300000 ms is five minutes: a 299000 ms clip becomes the upload file, while a
                // longer one only shows a toast and videoFile keeps the generated path, so
                // startUpload uploads only if that path exists.
                if (videoLength < 300000) {
                    videoFile = source;
                } else {
                    FancyToast.makeText(getApplicationContext(),"Please select video of length less than 5 min",FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                }
            } catch (Exception ignored) {
            }
        }

        // On recreation the fragment manager restores the player fragment itself, so adding it
        // again would stack a second player in the container.
        if (savedInstanceState == null) {
            Fragment playerFragment = new VideoPlayerFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle videoPlayerBundle = new Bundle();
            // The player gets the raw file_path extra, not videoFile, so it shows the picked clip
            // even when the length check turned it down.
            videoPlayerBundle.putString("video_uri", filePath);
            videoPlayerBundle.putBoolean("hide_options", true);
            playerFragment.setArguments(videoPlayerBundle);
            transaction.add(R.id.videoView2, playerFragment).commit();
        }
        postButton.setOnClickListener(v -> {
            hideKeyboard(this);
            startUpload();
        });
        // Deletes whatever videoFile and videoFileSd point to at that moment, which after the
        // length check can be the picked source file; the activity stays open.
        cancelButton.setOnClickListener(v -> {
            hideKeyboard(this);
            videoFileSd.delete();
            videoFile.delete();
        });

        thumbView.setOnClickListener(v -> {
            openThumbPicker();
        });
        subtitleView.setOnClickListener(v -> {
            openSubtitlePicker();
        });

        // For both toggles LEFT maps to True and RIGHT to False; any other state leaves the value
        // as it was.
        sharingToggle.setOnStateChangeListener((progress, state, fromUser) -> {
            if (state.equals(State.LEFT)) {
                sharable = "True";
            }
            if (state.equals(State.RIGHT)) {
                sharable = "False";
            }
        });
        downloadToggle.setOnStateChangeListener((progress, state, fromUser) -> {
            if (state.equals(State.LEFT)) {
                downloadable = "True";
            }
            if (state.equals(State.RIGHT)) {
                downloadable = "False";
            }
        });
        IntentFilter filter = new IntentFilter("my.own.broadcast");
        // onResume registers the same receiver again, after dropping this registration, so each
        // broadcast reaches it once. onPause removes every record held for it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Hands the chosen .srt file and subtitleFile to BaseActivity.copyFile; startUpload sends a
     * subtitle only if subtitleFile exists afterwards. Failures are printed and otherwise ignored.
     */
    public final void openSubtitlePicker() {
        ChooserDialog dialog = new ChooserDialog(this);
        String[] format = {"srt"};
        dialog.withFilter(false, false, format);
        dialog.withStartFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
        dialog.withChosenListener((filePath, path) -> {
            try {
                BaseActivity.copyFile(path, subtitleFile);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        });
        dialog.withOnCancelListener((dialogs) -> {
            Log.d("CANCEL", "CANCEL");
            dialogs.cancel();
        });
        dialog.build();
        dialog.show();
    }

    /**
     * The chosen image goes to saveThumbnail, which moves its scaled copy onto thumbFile; once
     * that file exists startUpload skips the automatic frame grab.
     */
    public final void openThumbPicker() {
        ChooserDialog dialog = new ChooserDialog(this);
        String[] format = {"jpeg", "jpg", "png"};
        dialog.withFilter(false, false, format);
        dialog.withStartFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
        dialog.withChosenListener((filePath, path) -> saveThumbnail(filePath, path));
        dialog.withOnCancelListener((dialogs) -> {
            Log.d("CANCEL", "CANCEL");
            dialogs.cancel();
        });
        dialog.build();
        dialog.show();
    }


    /**
     * Called when a service upload is queued, during an edit and on every progress broadcast.
     */
    public void showUploadProgress() {
        dialogView.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    public void hideUploadProgress() {
        dialogView.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
    }

    @SuppressLint("SetTextI18n")
    public final void startUpload() {

        String title = titleInput.getText().toString();
        String tags = tagsInput.getText().toString();
        String description = descriptionInput.getText().toString();
        String videoLength = String.valueOf(this.videoLength);
        String thumbPath = this.thumbPath;
        String isDownloadable = String.valueOf(downloadable);
        String isSharable = String.valueOf(sharable);
        String fileSize = "0";
        String fileSizeSd = "0";
        try {
            fileSize = String.valueOf(videoFile.length());
            fileSizeSd = String.valueOf(videoFileSd.length());
        } catch (Exception ignored) {
        }
        String filePath = videoFile.getAbsolutePath();
        String filePathSd = videoFileSd.getAbsolutePath();
        String subtitleFile = null;
        // The subtitle path stays null unless the file exists; the null then reaches the service
        // extra or the edit request.
        if (this.subtitleFile.exists()) {
            if (this.subtitleFile.exists()) {
                subtitleFile = this.subtitleFile.getAbsolutePath();
            }
        }
        // A fresh AppDatabase is opened rather than the database field; if getUser returns null,
        // reading token throws here.
        String token = new AppDatabase(getApplicationContext()).getUser().token;

        // A frame is grabbed only for new uploads where no thumbnail was picked. The HD file is
        // tried first, then the SD file. At least one of them must exist here, or requireNonNull
        // would throw, so with neither no frame is taken and the checks below ask for a video.
        if (!thumbFile.exists() && !update && (videoFile.exists() || videoFileSd.exists())) {
            String path = videoFileSd.exists() ? videoFileSd.getAbsolutePath() : null;
            // createVideoThumbnail returns null when no frame can be decoded; requireNonNull then
            // throws inside the try, which is caught and printed, and no thumbnail file is
            // written.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(Objects.requireNonNull(videoFile.exists() ? videoFile.getAbsolutePath() : path), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            try (FileOutputStream out = new FileOutputStream(thumbPath)) {
                Objects.requireNonNull(thumb).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!update) {

            // Title and tags are required; the description may be empty.
            if (!title.isEmpty() && !tags.isEmpty() && !thumbPath.isEmpty()) {
                if (videoFile.exists() || videoFileSd.exists()) {
                    Intent intent = new Intent(this, FileUploadService.class);
                    intent.putExtra("title", title);
                    intent.putExtra("tags", tags);
                    intent.putExtra("description", description);
                    intent.putExtra("video_length", videoLength);
                    intent.putExtra("video_thumb", thumbPath);
                    intent.putExtra("is_downloadable", isDownloadable);
                    intent.putExtra("is_sharable", isSharable);
                    intent.putExtra("video_size", fileSize);
                    intent.putExtra("video_file", filePath);
                    intent.putExtra("token", token);
                    intent.putExtra("video_file_sd", filePathSd);
                    intent.putExtra("video_sub", subtitleFile);
                    intent.putExtra("video_size_sd", fileSizeSd);



                    // Once handed off, the activity hears about progress and the result only
                    // through broadcasts to uploadReceiver. Making the button unclickable stops
                    // repeated taps from queuing the same upload twice.
                    FileUploadService.enqueueUpload(this, intent);
                    postButton.setClickable(false);
                    showUploadProgress();
                } else {
                    FancyToast.makeText(getApplicationContext(), "Please select video", 3, 1, false).show();
                }
            } else {
                FancyToast.makeText(getApplicationContext(), "Please fill all fields", 3, 1, false).show();
            }
        } else {
            // Edits bypass the service: the request runs on an io thread, and on the main thread
            // completion hides the overlay and closes the screen. Errors, including exceptions
            // thrown by sendUploadRequest, only log and hide the overlay, leaving the form open
            // for another try.
            showUploadProgress();
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("Updating Video");
            ChannelService channelService =
                    ApiClient.createService(getApplicationContext());
            // An effectively final copy, so the lambda can capture it.
            String finalSubtitleFile = subtitleFile;
            Flowable.create(emitter -> {

                sendUploadRequest(channelService,description,tags,isDownloadable,isSharable,title,finalSubtitleFile,thumbPath,emitter);
            }, io.reactivex.BackpressureStrategy.LATEST)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((i) -> {
                    }, t -> {
                        Log.e("errorupdate", t.toString());
                        hideUploadProgress();

                    }, () -> {
                        hideUploadProgress();
                                    onBackPressed();

                    });
        }

    }

    /**
     * Builds text parts for the id and form values plus optional subtitle and thumbnail file
     * parts, then blocks on updateVideo until the server answers, so it must run off the main
     * thread. The response body is not read; a failed call throws out of blockingGet into the
     * Flowable's error path.
     */
    public void sendUploadRequest(ChannelService channelService, String description,
                                  String tags, String isDownloadable, String isSharable, String title,
                                  String finalSubtitleFile, String thumbPath, FlowableEmitter emitter) throws Exception {
        RequestBody requestVideoId = createTextBody(this.id);
        RequestBody requestDescription = createTextBody(description);
        RequestBody requestTags = createTextBody(tags);
        RequestBody requestIsDownloadable = createTextBody(isDownloadable);
        RequestBody requestIsSharable = createTextBody(isSharable);
        RequestBody requestTitle = createTextBody(title);
        MultipartBody.Part partSubtitle = null;
        MultipartBody.Part partThumb = null;
        // The subtitle part is attached only when the path is non-null and names an existing file.
        // it. Otherwise null is passed for that part.
        if (finalSubtitleFile != null) {
            if (new File(finalSubtitleFile).exists()) {
                File file = new File(finalSubtitleFile);
                String fileName = file.getName();
                RequestBody fileBody = createFileBody(file, FileUploadService.MediaType.FILE.mimeType);
                partSubtitle = MultipartBody.Part.createFormData("video_sub", fileName, fileBody);
            }
        }
        // In update mode no frame is grabbed, so a thumbnail part is sent only if the user picked
        // a new image during this session.
        if (thumbPath != null) {
            if (new File(thumbPath).exists()) {
                File file = new File(thumbPath);
                String fileName = file.getName();
                RequestBody fileBody = createFileBody(file, FileUploadService.MediaType.IMAGE.mimeType);
                partThumb = MultipartBody.Part.createFormData("video_thumb", fileName, fileBody);
            }
        }
        ResponseBody response = channelService.updateVideo(requestVideoId, requestDescription, requestTags, requestIsDownloadable, requestIsSharable, requestTitle, partSubtitle,partThumb).blockingGet();
        emitter.onComplete();
    }

    /**
     * Logs each value, and returns null for null input, as for the id when video_id is missing.
     * That null is passed on to updateVideo for that part.
     */
    public final RequestBody createTextBody(String text) {
        Log.e("mText", "text:" + text);
        if (text != null) {
            return RequestBody.create(MediaType.parse("text/plain"), text);
        }
        return null;
    }


    /**
     * The ProgressRequestBody listener is empty, so edit uploads show no byte progress on screen.
     */
    public final RequestBody createFileBody(File file, String mimeType) {
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), file);
        return new ProgressRequestBody(body, (progressUpdate, fileSize) -> {
        });
    }

    /**
     * Scales the chosen image with Compressor to at most the clip's measured width and height. It
     * writes the result as PNG into Uploads/Thumbs under the source's own name, then renames it
     * onto thumbFile and shows it.
     */
    public void saveThumbnail(String filepath, File outfile) {
        try {
            getCacheDir().getPath();
            String filename = filepath;
            int targetWidth = videoWidth;
            int targetHeight = videoHeight;

            Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;

            String outputDir = getExternalFilesDir("Media") + "/Uploads/Thumbs/";
            File sourceFile = new File(filename);

            String fileName = sourceFile.getName();
            String outputFilePath = (outputDir + File.separator + fileName);

            File outputFile = new File(outputFilePath);
            File parentFile = outputFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            FileOutputStream outputStream = null;
            // The finally block flushes and closes the stream even when scaling or compressing
            // throws; an IOException then skips the rename and the preview.
            try {

                outputStream = new FileOutputStream(outputFilePath);
                Bitmap outputBitmap = new Compressor(this).setMaxWidth(targetWidth).setMaxHeight(targetHeight).compressToBitmap(new File(filename));
                outputBitmap.compress(outputFormat, 80, outputStream);
            } finally {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            }

            File file = new File(outputFilePath);
            // Moving the scaled file onto thumbFile is what lets startUpload and sendUploadRequest
            // use it, since they look only at that path.
            file.renameTo(thumbFile);
            Bitmap bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
            thumbView.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("my.own.broadcast");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
    }

    /**
     * Chooses one of three cases by substring of the result text: containing uploaded successful,
     * containing failed, or anything else, which is shown as a progress percentage.
     */
    public final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String response = intent.getStringExtra("result");
            // requireNonNull makes a broadcast without a result extra throw inside onReceive.
            Log.e("resultBraodcast", Objects.requireNonNull(response));
            if (response.contains("uploaded successful")) {
                // finish only schedules closing, so the fields and views read below are still
                // there.
                runOnUiThread(() -> {
                    hideUploadProgress();
                    finish();
                    postButton.setVisibility(View.VISIBLE);
                });
                String id = "";
                // The success text is also parsed as JSON for video_id; if parsing fails, the row
                // is stored with an empty id.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    id = jsonObject.getString("video_id");
                } catch (Exception exception) {

                }
                AppDatabase db = database;

                String filePath = videoFile.getAbsolutePath();
                String fileThumb = thumbPath;
                String fileTitle = titleInput.getText().toString();
                String fileLength = String.valueOf(videoLength);
                String fileSize = String.valueOf(videoFile.length());
                String fileDescription = descriptionInput.getText().toString();
                String fileTags = tagsInput.getText().toString();
                // The upload time is stored as epoch milliseconds in text form, and video_length
                // as milliseconds.
                String fileUploaded = String.valueOf(System.currentTimeMillis());

                SQLiteDatabase dbSQLite = db.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("video_id", id);
                values.put("video_path", filePath);
                values.put("video_thumb_path", fileThumb);
                values.put("video_title", fileTitle);
                values.put("video_length", fileLength);
                values.put("video_size", fileSize);
                values.put("video_des", fileDescription);
                values.put("video_uploaded", fileUploaded);
                values.put("video_tags", fileTags);

                // Insert new row
                long newRowId = dbSQLite.insert("video", null, values);
                dbSQLite.close();

                Log.d(AppDatabase.TAG, "New user inserted into sqlite: " + newRowId);
            } else if (response.contains("failed")) {
                // On failure the overlay is hidden and the activity closes without writing a local
                // record.
                runOnUiThread(() -> {
                    hideUploadProgress();
                    finish();
                    postButton.setVisibility(View.VISIBLE);
                });
            } else {
                // Any other text is shown as a percentage: a result of 42 displays Uploading Video
                // 42%, and the post button is hidden while progress arrives.
                runOnUiThread(() -> {
                    showUploadProgress();
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("Uploading Video " + response + "%");
                    postButton.setVisibility(View.INVISIBLE);
                });
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not delivered here and not replayed; the next progress
        // update after onResume refreshes the text.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

}
