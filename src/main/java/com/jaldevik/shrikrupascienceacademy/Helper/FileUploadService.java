package com.jaldevik.shrikrupascienceacademy.Helper;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core.ProgressRequestBody;
import com.app.core.helper.UploadApiService;

import e.h.e.e_2;
import e.h.e.j_2;

import java.io.File;
import java.util.Random;

import m.b0;
import m.i0;
import m.l0;

public class FileUploadService extends e_2 {
    /**
     * constants
     **/
    public static final int UNIQUE_JOB_ID = 102;

    /**
     * Media type
     **/
    public enum MediaType {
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
    public j_2 notificationBuilder;

    public l0 call;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public static void enqueueUpload(Context context, Intent intent) {
        new Random();
        ComponentName componentName = new ComponentName(context, FileUploadService.class);
        synchronized (e_2.r) {
            e_2.h_2 workItem = e_2.b(context, componentName, true, UNIQUE_JOB_ID);
            workItem.b(UNIQUE_JOB_ID);
            workItem.a(intent);
        }

    }

    public final i0 createProgressBody(File file, String contentType, final j.b.e_2<Double> progressCallback) {
        i0 requestBody = i0.c(m.a0.b(contentType), file);
        return new ProgressRequestBody(requestBody, (num, numAll) -> progressCallback.b(1.0 * num / numAll));
    }

    public void uploadFiles(UploadApiService super_admin_service,String video_title, String video_length, String video_index, String rateing, String level_id, String chapter_id, String video_des,
                           String sd, String hd, String subtitle_url, String thumb_url, j.b.e_2<Double> callback) {
        i0 requestVideo0Name = createTextPart(video_title);
        i0 requestVideo1Name = createTextPart(video_length);
        i0 requestVideo2Name = createTextPart(video_index);
        i0 requestVideo3Name = createTextPart(rateing);
        i0 requestVideo4Name = createTextPart(level_id);
        i0 requestVideo5Name = createTextPart(chapter_id);
        i0 requestVideo6Name = createTextPart(fileName);
        i0 requestVideo7Name = createTextPart(video_des);
        b0.b video1_file_part = createFilePart("video_file", sd, callback);
        b0.b video2_file_part = createFilePart("video_file_sd", hd, callback);
        b0.b video_subtitle_part;
        b0.b video_thumb_part;

        if (subtitle_url == null || !f.c.a.a.a.h0(subtitle_url)) {
            video_subtitle_part = null;
        } else {
            File video_subtitle = new File(subtitle_url);
            video_subtitle_part = b0.b.b("video_sub", video_subtitle.getName(), createProgressBody(video_subtitle, MediaType.FILE.mimeType, callback));
        }

        if (thumb_url == null || !f.c.a.a.a.h0(thumb_url)) {
            video_thumb_part = null;
        } else {
            File video_thumb = new File(thumb_url);
            video_thumb_part = b0.b.b("video_thumb", video_thumb.getName(), createProgressBody(video_thumb, MediaType.IMAGE.mimeType, callback));
        }

        call = (l0) super_admin_service.uploadVideo(requestVideo0Name, requestVideo1Name, requestVideo2Name, requestVideo3Name, requestVideo4Name, requestVideo5Name, requestVideo6Name, requestVideo7Name, video1_file_part, video2_file_part, video_subtitle_part, video_thumb_part).a();
        l0 response = call;
        callback.a();
        // do the stuff on complete
        broadcastResult(response.o());
    }


    public void onProgress(Double progress) {
        notificationBuilder.d(fileName + " Uploading");
        notificationBuilder.j(100, (int) (progress * 100), false);
        notificationManager.notify(UNIQUE_JOB_ID, notificationBuilder.b());
        broadcastResult(String.valueOf((int) (progress * 100)));
    }


    public void onUploadFailed(Throwable t) {
        notificationBuilder.d(fileName + " Uploading failed");
        notificationBuilder.j(100, 0, false);
        notificationBuilder.g(2, false);
        notificationManager.notify(UNIQUE_JOB_ID, notificationBuilder.b());
        broadcastResult("failed " + t.toString());
    }

    public void onUploadSuccess() {
        try {
            notificationBuilder.d(fileName + " Uploading successful");
            notificationBuilder.j(100, 100, false);
            notificationBuilder.g(2, false);
            notificationManager.notify(UNIQUE_JOB_ID, notificationBuilder.b());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final b0.b createFilePart(String field, String file, final j.b.e_2<Double> callback) {
        if (file == null || !f.c.a.a.a.h0(file)) {
            return null;
        }
        File fileContent = new File(file);
        return b0.b.b(field, fileContent.getName(), createProgressBody(fileContent, MediaType.VIDEO.mimeType, callback));
    }

    public final i0 createTextPart(String field) {
        return i0.d(m.a0.b("text/plain"), field);
    }

    // Broadcasting the result of the upload to the activity
    public void broadcastResult(String result) {
        Intent intent = new Intent("my.own.broadcast");
        intent.putExtra("result", result);
        e.q.a.a.a(this).c(intent);
    }
}
