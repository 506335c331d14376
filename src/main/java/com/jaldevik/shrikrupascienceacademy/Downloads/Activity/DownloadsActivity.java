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

import com.app.core.downloads.adapter.OfflineVideoAdapter;
import com.app.core.downloads.model.OfflineVideo;
import app.core.AppDatabase;
import com.app.core.helper.DownloadTracker;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import e.b.k.i_2;
import e.u.e.k_2;

import f.k.a.b.a0;

import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends i_2 {
    public List<OfflineVideo> videos = new ArrayList<>();
    public OfflineVideoAdapter adapter;
    public DownloadTracker downloadHelper;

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
        application.initDownloadTracker();
        downloadHelper = application.downloadTracker;

        ImageView downloadAll = findViewById(R.id.fab_upload_videos_to_section2);
        RecyclerView recyclerView = findViewById(R.id.recycerview_videos_channel);
        recyclerView.setNestedScrollingEnabled(false);
        AppDatabase database = new AppDatabase(getApplicationContext());
        ArrayList<OfflineVideo> courseArrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM offline_video", null);
        if (cursor.moveToFirst()) {
            do {
                courseArrayList.add(new OfflineVideo(cursor.getString(cursor.getColumnIndex("video_id")), cursor.getString(cursor.getColumnIndex("video_path")), cursor.getString(cursor.getColumnIndex("video_thumb_path")), cursor.getString(cursor.getColumnIndex("video_title")), cursor.getString(cursor.getColumnIndex("video_length")), cursor.getString(cursor.getColumnIndex("video_size")), cursor.getString(cursor.getColumnIndex("video_des")), cursor.getString(cursor.getColumnIndex("download_id")), cursor.getString(cursor.getColumnIndex("video_tags")), cursor.getString(cursor.getColumnIndex("key_encryption"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        videos = courseArrayList;

        adapter = new OfflineVideoAdapter(videos, DownloadsActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new k_2());
        recyclerView.setAdapter(adapter);

        downloadAll.setOnClickListener(v -> downloadAllVideos(database, v));
    }

    public void downloadAllVideos(AppDatabase database, View view) {
        a0 playbackSettings = InANutshell.getInstance().createPlaybackSettings(false);
        for (int v = 0; v < videos.size(); v++) {
            OfflineVideo videoItem = videos.get(v);
            Log.e("download data", videoItem.videoPath);
            downloadHelper.startDownload(getSupportFragmentManager(),
                    videoItem.videoTitle,
                    Uri.parse(videoItem.videoPath),
                    "m3u8", playbackSettings, videoItem.videoId);
        }
        database.clearOfflineVideos();
        videos.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
