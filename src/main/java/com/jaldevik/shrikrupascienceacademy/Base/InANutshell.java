/*
 * Sets up app-wide services when the process starts: an encrypted ExoPlayer download cache and
 * DownloadManager, a Fetch download client whose listener drives download notifications and
 * post-download database updates, a Picasso image client over OkHttp, and a Volley request queue.
 * onCreate stores the instance, loads the user into SessionHelper.authState, creates the
 * notification channel and, for a signed-in user, posts unsynced watch history.
 * buildUnsyncedHistoryJson records the highest history id it read in sentHistoryId, and
 * markHistorySynced later uses that bound, so the JSON must be built before the request that
 * triggers the update. The download cache and the download manager are created lazily and share
 * one databaseProvider.
 */
package com.jaldevik.shrikrupascienceacademy.Base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.R;

import app.channel.model.VideoInfo;
import app.core.AppDatabase;
import app.core.DownloadController;
import app.core.MediaEncryptor;
import app.core.PreferencesManager;
import app.session.HistoryRequest;
import app.session.SessionHelper;
import app.session.StreamClientFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InANutshell extends Application {
    /**
     * Used both for the channel created in onCreate and for the builder in
     * showDownloadNotification; on Android O and later the two must match or the notifications are
     * not shown.
     */
    private static final String CHANNEL_ID = "nutshell";
    public static final String TAG = InANutshell.class.getSimpleName();
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    public static InANutshell instance;
    public DatabaseProvider databaseProvider;
    public File storageDir;
    public com.google.android.exoplayer2.upstream.cache.Cache downloadCache;
    public DownloadManager downloadManager;
    public DownloadController downloadTracker;
    public com.google.android.exoplayer2.ui.DownloadNotificationHelper downloadNotificationHelper;
    public RequestQueue requestQueue;
    /**
     * One builder shared by every Fetch download, replaced each time showDownloadNotification
     * runs; later updates for any download go through the most recently created builder, each
     * posted under its own download id.
     */
    public androidx.core.app.NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Created in onCreate and used by markHistorySynced to write the sync flag.
     */
    public AppDatabase databaseHelper;
    /** The highest history id the last buildUnsyncedHistoryJson read; only rows up to it were sent. */
    public long sentHistoryId;


    public static synchronized InANutshell getInstance() {
        return instance;
    }

    /**
     * Synchronized so only one SimpleCache is ever made for the "downloads" folder, because
     * ExoPlayer's SimpleCache does not allow two instances on one folder. NoOpCacheEvictor means
     * cached content is never evicted automatically.
     */
    public synchronized com.google.android.exoplayer2.upstream.cache.Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getStorageDir(), "downloads");
            // Shared with initDownloadManager; whichever of the two runs first creates it.
            if (databaseProvider == null) {
                databaseProvider = new com.google.android.exoplayer2.database.ExoDatabaseProvider(this);
            }
            downloadCache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), databaseProvider);
        }
        return downloadCache;
    }


    /**
     * Builds the DownloadManager once per process; later calls return at once because
     * downloadManager is already set.
     */
    public final synchronized void initDownloadManager() {
        if (downloadManager == null) {
            if (databaseProvider == null) {
                databaseProvider = new com.google.android.exoplayer2.database.ExoDatabaseProvider(this);
            }
            com.google.android.exoplayer2.offline.DefaultDownloadIndex downloadIndex = new com.google.android.exoplayer2.offline.DefaultDownloadIndex(databaseProvider);
            com.google.android.exoplayer2.upstream.cache.Cache cache = getDownloadCache();
            // Legacy action files are imported into the index before the manager reads it; entries
            // from "tracked_actions" are added as completed downloads.
            upgradeActionFile("actions", downloadIndex, false);
            upgradeActionFile("tracked_actions", downloadIndex, true);
            StreamClientFactory upstreamFactory = new StreamClientFactory(this);
            // Uses the same key literal as buildCacheDataSink and
            // createCacheDataSourceFactory. All three must stay identical.
            DataSource.Factory cacheReadFactory = () -> new com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource(Util.getUtf8Bytes("<aes-key-16byte>"), new com.google.android.exoplayer2.upstream.FileDataSource());
            // Writes downloaded data through buildCacheDataSink, so what the downloader stores is
            // encrypted.
            DataSink.Factory cacheWriteFactory = () -> buildCacheDataSink(cache);
            // Cache misses are fetched through StreamClientFactory and written to the cache
            // through the encrypting sink.
            com.google.android.exoplayer2.offline.DefaultDownloaderFactory downloaderFactory = new com.google.android.exoplayer2.offline.DefaultDownloaderFactory(new com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory().setCache(cache)
                    .setUpstreamDataSourceFactory(upstreamFactory).setCacheReadDataSourceFactory(cacheReadFactory).setCacheWriteDataSinkFactory(cacheWriteFactory));
            downloadManager = new DownloadManager(this, downloadIndex, downloaderFactory);
            // The tracker gets its own factory from createCacheDataSourceFactory, not the
            // downloaderFactory built above.
            downloadTracker = new DownloadController(this, createCacheDataSourceFactory(), downloadManager);
        }
    }

    /**
     * Returns a renderers factory with extension renderers turned off, so only the built-in
     * decoders are used.
     */
    public DefaultRenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        DefaultRenderersFactory settings = new DefaultRenderersFactory(this);
        settings.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        return settings;
    }


    /**
     * Prefers the app-specific external files folder and falls back to internal storage when
     * getExternalFilesDir returns null; the result is kept for later calls.
     */
    public final File getStorageDir() {
        if (storageDir == null) {
            storageDir = getExternalFilesDir(null);
            if (storageDir == null) {
                storageDir = getFilesDir();
            }
        }
        return storageDir;
    }

    public final void upgradeActionFile(
            String fileName, com.google.android.exoplayer2.offline.DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            // Imports the legacy action file into the download index and deletes the file. An
            // IOException is only logged, so manager setup carries on without those entries.
            com.google.android.exoplayer2.offline.ActionFileUpgradeUtil.upgradeAndDelete(new File(getStorageDir(), fileName),
                    null,
                    downloadIndex,
                    true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    /**
     * Creates a new builder and notification manager and stores them in the shared fields;
     * onProgress, onError, onCompleted and onWaitingNetwork then update this builder. It starts as
     * an ongoing notification with a determinate bar at 0 of 100.
     */
    private void showDownloadNotification(int taskId, String title) {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.logo);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentText(title + " is downloading");
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationManager.notify(taskId, notificationBuilder.build());
    }

    /**
     * Registered on the shared Fetch client in onCreate. Paths containing "SRT" never get
     * notifications unless they also contain ".nut". The title shown is the file name up to its
     * first "_", for example "Optics Lesson_42_a.nut" gives "Optics Lesson"; a name without "_" is
     * shown whole.
     */
    public final FetchListener downloadListener = new FetchListener() {
        @Override
        public void onStarted(com.tonyodev.fetch2.Download download, List<? extends com.tonyodev.fetch2core.DownloadBlock> downloadBlocks, int totalBlocks) {
        }

        @Override
        public void onPaused(com.tonyodev.fetch2.Download download) {
        }

        @Override
        public void onError(final com.tonyodev.fetch2.Download download, Error error, Throwable throwable) {

            // The builder stays null until onAdded has posted a notification, so an error before
            // that shows nothing.
            if (notificationBuilder != null) {
                if (!download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                    notificationBuilder.setOngoing(false);
                    // Strips the external cache "/Downloads/Videos/" prefix and ".mp4" to get a
                    // readable name, e.g. ".../Downloads/Videos/Optics.mp4" becomes "Optics
                    // Download failed".
                    notificationBuilder.setContentText(download.getFile().replace(getExternalCacheDir() + "/Downloads/Videos/", "").replace(".mp4", "") + " Download failed");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationManager.notify(download.getId(), notificationBuilder.build());
                }
            }
        }

        @Override
        public void onProgress(final com.tonyodev.fetch2.Download download, long downloadedBytes, long downloadSpeed) {
            // Plain video files whose path has neither "SRT" nor ".nut".
            if (notificationBuilder != null && !download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                String root_path = download.getFile();
                String filename = new File(root_path).getName();
                String[] split_file = filename.split("_");
                String title = split_file[0];
                notificationBuilder.setContentText(title + " Downloading");
                // download.getProgress() is passed as the current value against a maximum of 100.
                notificationBuilder.setProgress(100, download.getProgress(), false);
                notificationManager.notify(download.getId(), notificationBuilder.build());
            } else if (notificationBuilder != null && download.getFile().contains(".nut")) {
                String root_path = download.getFile();
                String filename = new File(root_path).getName();
                String[] split_file = filename.split("_");
                String title = split_file[0];
                notificationBuilder.setContentText(title + " Downloading");
                notificationBuilder.setProgress(100, download.getProgress(), false);
                notificationManager.notify(download.getId(), notificationBuilder.build());
            }


        }


        @Override
        public void onResumed(com.tonyodev.fetch2.Download download) {
        }

        @Override
        public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2core.DownloadBlock downloadBlock, int totalBlocks) {
        }

        @Override
        public void onCompleted(com.tonyodev.fetch2.Download download) {
            try {
                // For plain video files the offline-video row looked up by the Fetch download id
                // supplies the video id and destination path, which are passed with the downloaded
                // file and a secret to MediaEncryptor.
                if (!download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                    AppDatabase db = new AppDatabase(getApplicationContext());
                    HashMap<String, String> mapped_info = db.getOfflineVideoByDownloadId(String.valueOf(download.getId()));
                    String videoTitle = mapped_info.get("video_title");
                    String videoPath = mapped_info.get("video_path");
                    String videoId = mapped_info.get("video_id");
                    MediaEncryptor encrypt = new MediaEncryptor(getApplicationContext(), videoId, download.getFile(), videoPath, "<encryption-secret>");
                    if (notificationBuilder != null) {
                        String root_path = download.getFile();
                        String filename = new File(root_path).getName();
                        String[] split_file = filename.split("_");
                        String title = split_file[0];

                        notificationBuilder.setContentText(title + " Download Finished");

                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setOngoing(false);
                        notificationManager.notify(download.getId(), notificationBuilder.build());

                    }
                } else {
                    // For ".nut" files the video id is the second "_" segment of the file name,
                    // e.g. "Optics Lesson_42_a.nut" gives "42", and the stored video path is set
                    // to the downloaded file.
                    if (download.getFile().contains(".nut")) {
                        String root_path = download.getFile();
                        String filename = new File(root_path).getName();
                        String[] split_file = filename.split("_");
                        String title = split_file[0];

                        String[] split_videofile = filename.split("_");
                        String videoID = split_videofile[1];
                        AppDatabase db = new AppDatabase(getApplicationContext());

                        db.updateVideoPath(videoID, download.getFile());
                        notificationBuilder.setContentText(title + " Download Finished");

                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setOngoing(false);
                        notificationManager.notify(download.getId(), notificationBuilder.build());

                    }
                }
            } catch (Exception ignored) {

            }

            // Removes the finished download from the shared download client created in onCreate.
            SessionHelper.downloadClient.remove(download.getId());
        }


        @Override
        public void onCancelled(com.tonyodev.fetch2.Download download) {

        }

        @Override
        public void onRemoved(com.tonyodev.fetch2.Download download) {

        }

        @Override
        public void onDeleted(com.tonyodev.fetch2.Download download) {
        }

        @Override
        public void onWaitingNetwork(com.tonyodev.fetch2.Download download) {
            // As in the other callbacks: no builder until a start notification has made one.
            if (notificationBuilder == null) return;
            notificationBuilder.setContentText("Waiting For network");
            notificationManager.notify(download.getId(), notificationBuilder.build());
        }

        @Override
        public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {
        }


        // The first callback for a new download; it creates the builder that the later callbacks
        // depend on, except for "SRT" files without ".nut", which never get one.
        @Override
        public void onAdded(com.tonyodev.fetch2.Download download) {
            if (!download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                String root_path = download.getFile();
                String filename = new File(root_path).getName();
                String[] split_file = filename.split("_");
                String title = split_file[0];
                showDownloadNotification(download.getId(), title);

            } else {
                if (download.getFile().contains(".nut")) {
                    String root_path = download.getFile();
                    String filename = new File(root_path).getName();
                    String[] split_file = filename.split("_");
                    String title = split_file[0];
                    showDownloadNotification(download.getId(), title);

                }
            }
        }


    };

    /**
     * Rebuilds the outgoing request with a User-Agent taken from SessionHelper.createJwt.
     * Every request of the image client carries it.
     */
    public okhttp3.Response addUserAgentHeader(Interceptor.Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        okhttp3.Request.Builder builder = request.newBuilder();
        builder.header("User-Agent", SessionHelper.createJwt(getApplicationContext()));
        builder.method(request.method(), request.body());

        return chain.proceed(builder.build());
    }

    /**
     * A max file size of Long.MAX_VALUE keeps each cached span in a single cache file. The AES
     * sink encrypts through the 10240-byte scratch array before handing data to the cache sink.
     */
    public static DataSink buildCacheDataSink(com.google.android.exoplayer2.upstream.cache.Cache cache) {
        com.google.android.exoplayer2.upstream.cache.CacheDataSink dataSink = new com.google.android.exoplayer2.upstream.cache.CacheDataSink(cache, Long.MAX_VALUE, com.google.android.exoplayer2.upstream.cache.CacheDataSink.DEFAULT_BUFFER_SIZE);
        return new com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink(Util.getUtf8Bytes("<aes-key-16byte>"), dataSink, new byte[10240]);
    }

    /**
     * Builds the factory used by DownloadController. DefaultDataSourceFactory sends network URIs
     * through StreamClientFactory and also serves local URIs; cached data is decrypted and written
     * with the same key as in initDownloadManager.
     */
    public DataSource.Factory createCacheDataSourceFactory() {

        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory upstreamFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, new StreamClientFactory(this));

        com.google.android.exoplayer2.upstream.cache.Cache cache = getDownloadCache();
        return new CacheDataSourceFactory(cache, upstreamFactory,
                () -> new com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource(Util.getUtf8Bytes("<aes-key-16byte>"), new com.google.android.exoplayer2.upstream.FileDataSource()),
                () -> buildCacheDataSink(cache), com.google.android.exoplayer2.upstream.cache.CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null, null);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance works for code run later in this method.
        instance = this;
        databaseHelper = new AppDatabase(getApplicationContext());
        try {
            // If getUser throws, authState keeps its previous value and the history sync below is
            // skipped when that value is null.
            SessionHelper.authState = databaseHelper.getUser();
        } catch (Exception e) {

        }
        // Notification channels exist only from Android O; the channel has no sound and high
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "2131886150 Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Notifications 2131886150");
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Captured by the byte-counting interceptor below.
        PreferencesManager preferences = new PreferencesManager(getApplicationContext());

        // Stored statically because the completion callback removes finished downloads through
        // SessionHelper.downloadClient. The listener is attached right after.
        SessionHelper.downloadClient = Fetch.Impl.getInstance(new FetchConfiguration.Builder(getApplicationContext()).setNamespace("LibGlobalFetchLib")
                .setDownloadConcurrentLimit(3).build());
        // Fetch runs at most three downloads at once, and all of them report to this one listener.
        SessionHelper.downloadClient.addListener(downloadListener);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Two-minute connect and read timeouts for every Picasso image request.
        clientBuilder.connectTimeout(2L, TimeUnit.MINUTES);
        clientBuilder.readTimeout(2L, TimeUnit.MINUTES);


        // Application interceptors run in the order added, so the User-Agent is set before the
        // counting interceptor passes the request on.
        clientBuilder.addInterceptor(this::addUserAgentHeader);

        Interceptor targetInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());

                // Only the declared Content-Length is counted; the body is not read here, so
                // Picasso can still consume the stream.
                long imageDataSize = originalResponse.body().contentLength();
                Log.e("ImagesizeInBytes",String.valueOf(imageDataSize));
                preferences.addBandwidthBytes(imageDataSize);

                return originalResponse;
            }
        };
        clientBuilder.addInterceptor(targetInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Picasso allows its singleton to be set only once per process, which onCreate satisfies.
        Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).downloader(new OkHttp3Downloader(client)).build());
        SessionHelper.getAuthHeaders(getApplicationContext());
        // History is synced only for a signed-in user; rows that fail to send stay unsynced for
        // the next start.
        if (SessionHelper.authState != null) {
            JSONObject jsonObject;
            try {
                // Building the JSON also sets sentHistoryId, which markHistorySynced needs when
                // the response arrives.
                jsonObject = buildUnsyncedHistoryJson();
                Log.e("historyjson", jsonObject.toString());
                // On success the unsynced history rows that were sent are marked as synced. On error the rows
                // stay unsynced and are sent again on the next start.
                Response.Listener<String> listener = this::markHistorySynced;
                Response.ErrorListener errorListener = error -> Log.e("VolleyErrorCourseData", "historyData:" + error.toString());
                HistoryRequest volleyRequest = new HistoryRequest(this, Request.Method.POST, "https://academy-api.example/history/update_history/", listener, errorListener, jsonObject);
                // The empty tag makes addToRequestQueueWithTag fall back to TAG.
                InANutshell.getInstance().addToRequestQueueWithTag(volleyRequest, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the rows whose is_sync is not 'true' up to the last id the JSON was built from. Rows
     * written after the JSON was built stay unsynced for the next start.
     */
    public void markHistorySynced(String response) {
        Log.e("response_history_update", "data:" + response);
        // SQLiteOpenHelper's readable database is normally the same writable connection, so the
        // update below can run on it.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put("is_sync", "true");


        // Example: if the JSON was built from rows with ids 3 and 5, sentHistoryId is 5 and row 6,
        // written later, stays unsynced. With sentHistoryId 0 the update matches no row with a
        // positive id.
        db.update("history", args, "is_sync != 'true' AND id <= ?", new String[]{String.valueOf(sentHistoryId)});

    }

    /**
     * Sends only rows with is_sync='false'. Entries whose historyType is "video" go to "videoHistory",
     * all others to "courseVideoHistory". With no such rows both arrays are sent empty.
     */
    public final JSONObject buildUnsyncedHistoryJson() throws JSONException {
        // Uses its own AppDatabase instance and closes its database after reading.
        AppDatabase db = new AppDatabase(getApplicationContext());
        ArrayList<VideoInfo> historyEntries = new ArrayList<VideoInfo>();

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("SELECT  * FROM history WHERE is_sync='false'", null);
        // Reset first so a run that finds no rows leaves 0 and the later update touches nothing.
        sentHistoryId = 0;

        if (c.moveToFirst()) {
            do {
                historyEntries.add(new VideoInfo(c.getString(c.getColumnIndex("video_id")), c.getString(c.getColumnIndex("position")), c.getString(c.getColumnIndex("history_type")), c.getString(c.getColumnIndex("is_sync")), c.getString(c.getColumnIndex("time_stamp"))));
                // Takes the maximum rather than the last row's id because the query has no ORDER
                // BY.
                sentHistoryId = Math.max(sentHistoryId, c.getLong(c.getColumnIndex("id")));

            } while (c.moveToNext());
        }
        c.close();
        database.close();
        JSONArray videoHistory = new JSONArray();
        JSONObject historyJson = new JSONObject();
        JSONArray courseVideoHistory = new JSONArray();
        for (int i = 0; i < historyEntries.size(); i++) {
            JSONObject entry;
            // Rows with historyType "video" go to videoHistory and every other type to
            // courseVideoHistory; each entry has the same three fields.
            if (historyEntries.get(i).historyType.equals("video")) {
                try {
                    entry = new JSONObject();
                    entry.put("video_id", historyEntries.get(i).videoId);
                    entry.put("video_position", historyEntries.get(i).savedPosition);
                    entry.put("timestamp", historyEntries.get(i).timestamp);
                    videoHistory.put(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    entry = new JSONObject();
                    entry.put("video_id", historyEntries.get(i).videoId);
                    entry.put("video_position", historyEntries.get(i).savedPosition);
                    entry.put("timestamp", historyEntries.get(i).timestamp);
                    courseVideoHistory.put(entry);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        historyJson.put("videoHistory", videoHistory);
        historyJson.put("courseVideoHistory", courseVideoHistory);
        return historyJson;
    }


    /**
     * Creates the Volley queue on first use; every request is cached and tagged with TAG, so all
     * of them can be cancelled by that tag together.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setShouldCache(true);
        req.setTag(TAG);
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }

    /**
     * Same as addToRequestQueue but with a caller-chosen tag; a null or empty tag falls back to
     * TAG.
     */
    public <T> void addToRequestQueueWithTag(Request<T> req, String tag) {
        req.setShouldCache(true);
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);

    }
}
