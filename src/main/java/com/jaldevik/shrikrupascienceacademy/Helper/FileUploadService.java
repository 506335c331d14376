/*
 * Uploads a video with its metadata as one multipart request, showing progress on a notification
 * and broadcasting results locally. onHandleWork reads the intent extras and wraps uploadFiles in
 * a Flowable. The Flowable's emitter receives fractions from 0 to 1 as file bytes are written.
 * onHandleWork blocks on that Flowable, so onProgress, onUploadFailed and onUploadSuccess run on
 * the worker thread. fileName, notificationManager and notificationBuilder are set at the start of
 * onHandleWork and read by those callbacks, so they hold the state of the current job only.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core.ApiClient;
import app.core.ProgressRequestBody;
import app.core.ChannelService;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.jaldevik.shrikrupascienceacademy.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FileUploadService extends JobIntentService {
    /**
     * constants
     **/
    public static final int UNIQUE_JOB_ID = 102;

    /**
     * Media type
     **/
    public enum MediaType {
        /**
         * MIME types for the file parts: video files use VIDEO, subtitles FILE and thumbnails
         * IMAGE.
         */
        IMAGE("image/*"), VIDEO("video/*"), FILE("application/octet-stream");
        public final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    // File
    public String fileName;
    // Notification
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Holds the last server reply; its body text is broadcast once the upload call returns.
     */
    public ResponseBody responseBody;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    // Runs on the service's background thread: uploads the extras UploadVideoActivity put in the intent and
    // reports progress, failure and success on the notification.
    @Override
    protected void onHandleWork(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        fileName = intent.getStringExtra("title");
        // The notice stays ongoing until onUploadFailed or onUploadSuccess turns that off; it
        // posts on the "nutshell" channel.
        notificationBuilder = new NotificationCompat.Builder(this, "nutshell").setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name)).setOngoing(true);
        ChannelService service = ApiClient.createService(getApplicationContext());
        // LATEST backpressure keeps only the newest progress value when the consumer falls behind
        // the byte writes.
        io.reactivex.Flowable.<Double>create(emitter -> uploadFiles(service, intent.getStringExtra("video_length"),
                intent.getStringExtra("description"), intent.getStringExtra("tags"), intent.getStringExtra("is_downloadable"),
                intent.getStringExtra("is_sharable"), intent.getStringExtra("video_size"), intent.getStringExtra("video_size_sd"),
                intent.getStringExtra("video_file"), intent.getStringExtra("video_file_sd"), intent.getStringExtra("video_sub"),
                intent.getStringExtra("video_thumb"), emitter), io.reactivex.BackpressureStrategy.LATEST)
                .blockingSubscribe(this::onProgress, this::onUploadFailed, this::onUploadSuccess);
    }

    public static void enqueueUpload(Context context, Intent intent) {
        new Random();
        // Every upload uses the same job id, and JobIntentService runs intents queued under one
        // job id one after another.
        enqueueWork(context, FileUploadService.class, UNIQUE_JOB_ID, intent);

    }

    /**
     * Each write reports num/numAll, so 512 of 2048 bytes emits 0.25. Every file part gets its own
     * body and count, so progress starts again from 0 for each file sent.
     */
    public final RequestBody createProgressBody(File file, String contentType, final io.reactivex.FlowableEmitter<Double> progressCallback) {
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse(contentType), file);
        return new ProgressRequestBody(requestBody, (num, numAll) -> progressCallback.onNext(1.0 * num / numAll));
    }

    public void uploadFiles(ChannelService service,String video_length, String description, String tags, String is_downloadable, String is_sharable, String video_size, String video_size_sd,
                           String video_file, String video_file_sd, String subtitle_url, String thumb_url, io.reactivex.FlowableEmitter<Double> callback) throws IOException {
        // Text parts are built from the raw extras; titleBody takes the fileName set in
        // onHandleWork from the title extra.
        RequestBody videoLengthBody = createTextPart(video_length);
        RequestBody descriptionBody = createTextPart(description);
        RequestBody tagsBody = createTextPart(tags);
        RequestBody isDownloadableBody = createTextPart(is_downloadable);
        RequestBody isSharableBody = createTextPart(is_sharable);
        RequestBody videoSizeBody = createTextPart(video_size);
        RequestBody titleBody = createTextPart(fileName);
        RequestBody videoSizeSdBody = createTextPart(video_size_sd);
        // createFilePart returns null for a null path or a missing file, so either video part may
        // be absent from the request.
        MultipartBody.Part video_file_part = createFilePart("video_file", video_file, callback);
        MultipartBody.Part video_file_sd_part = createFilePart("video_file_sd", video_file_sd, callback);
        MultipartBody.Part video_subtitle_part;
        MultipartBody.Part video_thumb_part;

        // Subtitle and thumbnail follow the same rule as the video parts: a null path or a missing
        // file gives a null part.
        if (subtitle_url == null || !new File(subtitle_url).exists()) {
            video_subtitle_part = null;
        } else {
            File video_subtitle = new File(subtitle_url);
            video_subtitle_part = MultipartBody.Part.createFormData("video_sub", video_subtitle.getName(), createProgressBody(video_subtitle, MediaType.FILE.mimeType, callback));
        }

        if (thumb_url == null || !new File(thumb_url).exists()) {
            video_thumb_part = null;
        } else {
            File video_thumb = new File(thumb_url);
            video_thumb_part = MultipartBody.Part.createFormData("video_thumb", video_thumb.getName(), createProgressBody(video_thumb, MediaType.IMAGE.mimeType, callback));
        }

        // blockingGet waits here for the reply; an exception thrown at this point leaves the
        // emitter lambda, and Flowable.create routes it to onUploadFailed.
        responseBody = service.uploadVideo(videoLengthBody, descriptionBody, tagsBody, isDownloadableBody, isSharableBody, videoSizeBody, titleBody, videoSizeSdBody, video_file_part, video_file_sd_part, video_subtitle_part, video_thumb_part).blockingGet();
        // Ends the stream so that onUploadSuccess is called; the reply text is broadcast right
        // after.
        callback.onComplete();
        // do the stuff on complete
        broadcastResult(responseBody.string());
    }


    /**
     * Scales the fraction to 0–100: 0.37 becomes 37 on the bar and the string "37" in the
     * broadcast.
     */
    public void onProgress(Double progress) {
        notificationBuilder.setContentText(fileName + " Uploading");
        notificationBuilder.setProgress(100, (int) (progress * 100), false);
        notificationManager.notify(UNIQUE_JOB_ID, notificationBuilder.build());
        broadcastResult(String.valueOf((int) (progress * 100)));
    }


    /**
     * Clears the ongoing flag so the user can dismiss the notice; the broadcast result is "failed
     * " followed by the throwable's text.
     */
    public void onUploadFailed(Throwable t) {
        notificationBuilder.setContentText(fileName + " Uploading failed");
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(false);
        notificationManager.notify(UNIQUE_JOB_ID, notificationBuilder.build());
        broadcastResult("failed " + t.toString());
    }

    /**
     * Only updates the notification; the server reply was already broadcast by uploadFiles.
     */
    public void onUploadSuccess() {
        try {
            notificationBuilder.setContentText(fileName + " Uploading successful");
            notificationBuilder.setProgress(100, 100, false);
            notificationBuilder.setOngoing(false);
            notificationManager.notify(UNIQUE_JOB_ID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every part built here uses the video MIME type; the result is null when the path is null or
     * no file exists there.
     */
    public final MultipartBody.Part createFilePart(String field, String file, final io.reactivex.FlowableEmitter<Double> callback) {
        if (file == null || !new File(file).exists()) {
            return null;
        }
        File fileContent = new File(file);
        return MultipartBody.Part.createFormData(field, fileContent.getName(), createProgressBody(fileContent, MediaType.VIDEO.mimeType, callback));
    }

    public final RequestBody createTextPart(String field) {
        return RequestBody.create(okhttp3.MediaType.parse("text/plain"), field);
    }

    // Broadcasting the result of the upload to the activity
    public void broadcastResult(String result) {
        // Receivers register for the action "my.own.broadcast" and read the "result" extra. It
        // holds either a percentage, a failure text or the server reply body.
        Intent intent = new Intent("my.own.broadcast");
        intent.putExtra("result", result);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
