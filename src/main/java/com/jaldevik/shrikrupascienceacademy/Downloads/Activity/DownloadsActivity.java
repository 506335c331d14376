/*
 * Shows the rows of the local offline_video table in a vertical list. One button hands every
 * listed video to the app's download tracker as an m3u8 download, then empties both the table and
 * the list. onCreate must run first: it initialises the application's download manager, stores its
 * downloadTracker in downloadHelper, and fills videos. The adapter and downloadAllVideos then
 * share that same list object.
 */
package com.jaldevik.shrikrupascienceacademy.Downloads.Activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.videos.adapter.VideoListAdapter;
import app.videos.model.VideoItem;
import app.core.AppDatabase;
import app.core.DownloadController;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.exoplayer2.DefaultRenderersFactory;

import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the list read from the database; the adapter holds that same object,
     * so clearing it in downloadAllVideos empties what the view shows.
     */
    public List<VideoItem> videos = new ArrayList<>();
    public VideoListAdapter adapter;
    public DownloadController downloadHelper;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        ImageView backX = findViewById(R.id.back_button);
        backX.setOnClickListener(v -> DownloadsActivity.this.onBackPressed());
        TextView title = findViewById(R.id.title);
        title.setText("Downloads");
        InANutshell application = InANutshell.getInstance();
        // Initialised before downloadTracker is read so that the tracker exists; downloadAllVideos
        // relies on downloadHelper being set here.
        application.initDownloadManager();
        downloadHelper = application.downloadTracker;

        ImageView downloadAll = findViewById(R.id.fab_upload_videos_to_section2);
        RecyclerView recyclerView = findViewById(R.id.recycerview_videos_channel);
        recyclerView.setNestedScrollingEnabled(false);
        AppDatabase database = new AppDatabase(getApplicationContext());
        ArrayList<VideoItem> offlineVideos = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        // Reads every row with no ordering; on an empty table moveToFirst returns false and the
        // list stays empty.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM offline_video", null);
        if (cursor.moveToFirst()) {
            do {
                // Each column is looked up by name and passed in this fixed order as the ten
                // VideoItem arguments.
                offlineVideos.add(new VideoItem(cursor.getString(cursor.getColumnIndex("video_id")), cursor.getString(cursor.getColumnIndex("video_path")), cursor.getString(cursor.getColumnIndex("video_thumb_path")), cursor.getString(cursor.getColumnIndex("video_title")), cursor.getString(cursor.getColumnIndex("video_length")), cursor.getString(cursor.getColumnIndex("video_size")), cursor.getString(cursor.getColumnIndex("video_des")), cursor.getString(cursor.getColumnIndex("download_id")), cursor.getString(cursor.getColumnIndex("video_tags")), cursor.getString(cursor.getColumnIndex("key_encryption"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        videos = offlineVideos;

        adapter = new VideoListAdapter(videos, DownloadsActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The same AppDatabase instance is captured so downloadAllVideos can delete the rows after
        // queuing them.
        downloadAll.setOnClickListener(v -> downloadAllVideos(database, v));
    }

    /**
     * Queues one download per listed video, passing the file path as the URI along with the title
     * and video id, and shares one renderers factory built with false. Only after the loop are the
     * table rows deleted, the list cleared and the adapter redrawn. A list of three videos
     * therefore gives three download calls and then an empty screen; an empty list is just cleared
     * and redrawn.
     */
    public void downloadAllVideos(AppDatabase database, View view) {
        DefaultRenderersFactory playbackSettings = InANutshell.getInstance().buildRenderersFactory(false);
        for (int v = 0; v < videos.size(); v++) {
            VideoItem videoItem = videos.get(v);
            Log.e("download data", videoItem.filePath);
            downloadHelper.download(getSupportFragmentManager(),
                    videoItem.title,
                    Uri.parse(videoItem.filePath),
                    "m3u8", playbackSettings, videoItem.videoId);
        }
        database.deleteAllOfflineVideos();
        videos.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
