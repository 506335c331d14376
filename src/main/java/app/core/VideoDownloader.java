package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.session.SessionHelper;
import f.u.a.d_2;
import f.u.a.m_2;
import f.u.a.n_2;
import f.u.a.p_2;

import java.io.File;

/**
 * Queues a video download and a separate subtitle download. Only video completion writes to the
 * database.
 */
public class VideoDownloader {
    public File downloadDir;
    public p_2 downloadTask;
    public VideoDownloader(final Context context, String url, String fileName, final String videoId, String fileP, boolean isLocal){

            m_2 type = m_2.ALL;
            n_2 priority = n_2.HIGH;

            SharedPreferences prefs = context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
            prefs.edit();
            String quality = prefs.getString("download_quality", "HD");
            // A preference containing "SD" replaces every "HD" in the URL. The default "HD" leaves
            // it unchanged.
            if(quality.contains("SD")) url = url.replace("HD", "SD");


            downloadDir = new File(context.getExternalCacheDir()+ "//Downloads/Videos/");
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
                Log.e("Download Task", "Directory Created.");
            }

        d_2 downloader = SessionHelper.sessionClient;

        try {

            String filePath = downloadDir+ "/"+fileName;
            // When isLocal is true, the caller's path replaces downloadDir/fileName.
            if(isLocal) filePath = fileP;

            // Built from fileP even when isLocal is false, so fileP must not be null.
            // "/v/HD/a.nut" becomes "/v/SRT/a.srt".
            String requested_sub_url = fileP.replace("HD", "SRT").replace("SD", "SRT").replace(".nut", ".srt");

            String sub_url = url.replace("HD", "SRT").replace("SD", "SRT");
            Log.e("fileD", filePath);

            downloadTask = new p_2(url,filePath);
            downloadTask.o = priority;
            downloadTask.p = type;
            downloadTask.a("clientKey","YOUR_CLIENT_KEY");

            // The two tasks are queued separately, and no completion order between them is
            // enforced here.
            downloader.a(downloadTask, requested -> {
                onVideoDownloaded(context, isLocal, videoId, requested);

            }, error -> Log.e("Download Task", error.toString()));


            Log.e("requested_sub_url", requested_sub_url);
            /*
              subtitle download starts here:
             */
            p_2 download_sub =new p_2(sub_url, requested_sub_url);
            download_sub.o = priority;
            download_sub.p = type;
            download_sub.a("clientKey", "YOUR_CLIENT_KEY");

            downloader.a(download_sub, this::onSubtitleDownloaded,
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

    public void onVideoDownloaded(Context context, boolean isLocal, String videoId, p_2 downloadTask){
        // Reads the field, not the parameter of the same name.
        Log.e("requested", String.valueOf(this.downloadTask.v));
        SQLiteOpenHelper dbHelper = new AppDatabase(context);
        // Only non-local downloads record an id, matched by video_id. If no row matches, nothing
        // changes.
        if (!isLocal){
           String download_id = String.valueOf(this.downloadTask.v);
            ContentValues values = new ContentValues();
            values.put("download_id", download_id);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            db.update("offline_video", values, "video_id = ?", new String[]{String.valueOf(videoId)});
        }
    }

    public void onSubtitleDownloaded(p_2 downloadTask){
        Log.e("requested_sub", String.valueOf(this.downloadTask.v));
    }

}
