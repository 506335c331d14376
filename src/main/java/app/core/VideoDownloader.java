/*
 * Queues a video download and a matching subtitle download on the shared Fetch client from
 * SessionHelper, all from within the constructor. The URL follows the stored download quality. The
 * subtitle's URL and path are derived from the video's by text replacement. When the video request
 * completes, its id is written into the offline_video row for videoId, unless the download is
 * local.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.session.SessionHelper;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.io.File;

public class VideoDownloader {
    public File downloadDir;
    public Request downloadTask;
    public VideoDownloader(final Context context, String url, String fileName, final String videoId, String fileP, boolean isLocal){

            NetworkType type = NetworkType.ALL;
            Priority priority = Priority.HIGH;

            SharedPreferences prefs = context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
            prefs.edit();
            String quality = prefs.getString("download_quality", "HD");
            // For example, with quality "SD", ".../HD/a.nut" becomes ".../SD/a.nut"; every "HD" in
            // the URL is replaced.
            if(quality.contains("SD")) url = url.replace("HD", "SD");


            downloadDir = new File(context.getExternalCacheDir()+ "//Downloads/Videos/");
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
                Log.e("Download Task", "Directory Created.");
            }

        Fetch downloader = SessionHelper.downloadClient;

        try {

            String filePath = downloadDir+ "/"+fileName;
            // Local downloads write straight to the caller's path instead of downloadDir/fileName.
            if(isLocal) filePath = fileP;

            // For example, "/x/HD/v.nut" gives "/x/SRT/v.srt". fileP is read even when isLocal is
            // false, so a null fileP throws here, before any request is queued, and the catch
            // below only logs it.
            String requested_sub_url = fileP.replace("HD", "SRT").replace("SD", "SRT").replace(".nut", ".srt");

            // This uses the URL after the quality rewrite, so both HD and SD sources map to the
            // same SRT path.
            String sub_url = url.replace("HD", "SRT").replace("SD", "SRT");
            Log.e("fileD", filePath);

            downloadTask = new Request(url,filePath);
            downloadTask.setPriority(priority);
            downloadTask.setNetworkType(type);
            downloadTask.addHeader("clientKey","YOUR_CLIENT_KEY");

            // isLocal and videoId are captured for the success callback; failures are only logged.
            downloader.enqueue(downloadTask, requested -> {
                onVideoDownloaded(context, isLocal, videoId, requested);

            }, error -> Log.e("Download Task", error.toString()));


            Log.e("requested_sub_url", requested_sub_url);
            /*
              subtitle download starts here:
             */
            Request download_sub =new Request(sub_url, requested_sub_url);
            download_sub.setPriority(priority);
            download_sub.setNetworkType(type);
            download_sub.addHeader("clientKey", "YOUR_CLIENT_KEY");

            downloader.enqueue(download_sub, this::onSubtitleDownloaded,
                    error->{
                        Log.e("Download TaskSUB", error.toString());
                    });
            /*
             subtitle download ends here:
            */

        } catch (Exception ex) {
            Log.e("Download TaskSUB", ex.toString());
        }
    }

    public void onVideoDownloaded(Context context, boolean isLocal, String videoId, Request downloadTask){
        Log.e("requested", String.valueOf(this.downloadTask.getId()));
        SQLiteOpenHelper dbHelper = new AppDatabase(context);
        // Local downloads leave the database untouched.
        if (!isLocal){
           // The id is taken from the downloadTask field, not from the callback's parameter.
           String download_id = String.valueOf(this.downloadTask.getId());
            ContentValues values = new ContentValues();
            values.put("download_id", download_id);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // If no row has this video_id, the update changes nothing.
            db.update("offline_video", values, "video_id = ?", new String[]{String.valueOf(videoId)});
        }
    }

    public void onSubtitleDownloaded(Request downloadTask){
        Log.e("requested_sub", String.valueOf(this.downloadTask.getId()));
    }

}
