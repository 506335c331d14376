package com.jaldevik.shrikrupascienceacademy.Base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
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

import f.c.b.n_2;
import f.c.b.o_2;
import f.c.b.p_2;
import f.k.a.b.a0;
import f.k.a.b.d1.b;
import f.k.a.b.j1.t;
import f.k.a.b.p1.i0.e_2;
import f.k.a.b.p1.i0.r_2;
import f.k.a.b.p1.k_2;
import f.k.a.b.p1.m_2;
import f.k.a.b.q1.h0;
import f.k.a.d.j.k.s9;
import f.t.a.b0;
import f.t.a.i_2;
import f.t.a.u;
import f.t.a.w;
import f.u.a.c;
import f.u.a.j_2;
import f.u.a.v.l_2;
import f.u.b.q_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import l.o.c.g_2;

import m.c0;
import m.f0;
import m.j0;
import m.o0.h.f_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InANutshell extends Application {
    private static final String CHANNEL_ID = "nutshell";
    public static final String TAG = InANutshell.class.getSimpleName();
    public static InANutshell instance;
    public b databaseProvider;
    public File storageDir;
    public f.k.a.b.p1.i0.b downloadCache;
    public t downloadManager;
    public DownloadController downloadTracker;
    public f.k.a.b.o1.h_2 playerManager;
    public o_2 requestQueue;
    public e.h.e.j_2 notificationBuilder;
    public NotificationManager notificationManager;
    public AppDatabase databaseHelper;


    /**
     * Null until onCreate has run; onCreate sets it before anything else so later calls in
     * onCreate can use it.
     */
    public static synchronized InANutshell getInstance() {
        return instance;
    }

    /**
     * Builds the download cache once and reuses it. Synchronized so concurrent callers share one
     * cache over one database provider, the same provider initDownloadManager uses.
     */
    public synchronized f.k.a.b.p1.i0.b getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getStorageDir(), "downloads");
            if (databaseProvider == null) {
                databaseProvider = new f.k.a.b.d1.c(this);
            }
            downloadCache = new f.k.a.b.p1.i0.t(downloadContentDirectory, new r_2(), databaseProvider);
        }
        return downloadCache;
    }


    /**
     * Runs its body only while downloadManager is null, so repeated calls keep the first manager
     * and tracker.
     */
    public final synchronized void initDownloadManager() {
        if (downloadManager == null) {
            if (databaseProvider == null) {
                databaseProvider = new f.k.a.b.d1.c(this);
            }
            f.k.a.b.j1.m_2 downloadIndex = new f.k.a.b.j1.m_2(databaseProvider);
            f.k.a.b.p1.i0.b cache = getDownloadCache();
            // The action files are upgraded into downloadIndex before the manager is built on that
            // index. Entries from "tracked_actions" are added as completed, those from "actions"
            // are not.
            upgradeActionFile("actions", downloadIndex, false);
            upgradeActionFile("tracked_actions", downloadIndex, true);
            StreamClientFactory upstreamFactory = new StreamClientFactory(this);
            // Uses the same key literal as buildCacheDataSourceFactory and
            // createDownloaderFactory. All three must stay identical.
            m_2.a cacheReadFactory = () -> new f.k.a.b.p1.j0.b(h0.P("<aes-key-16byte>"), new f.k.a.b.p1.y());
            k_2.a cacheWriteFactory = () -> buildCacheDataSourceFactory(cache);
            f.k.a.b.j1.z downloaderHelper = new f.k.a.b.j1.z(cache, upstreamFactory, cacheReadFactory,
                    cacheWriteFactory, null);
            f.k.a.b.j1.n_2 downloaderFactory = new f.k.a.b.j1.n_2(downloaderHelper);
            downloadManager = new t(this, downloadIndex, downloaderFactory);
            // The tracker gets its own factory from createDownloaderFactory, not the
            // downloaderFactory built above.
            downloadTracker = new DownloadController(this, createDownloaderFactory(), downloadManager);
        }
    }

    public a0 buildRenderersFactory(boolean preferExtensionRenderer) {
        a0 settings = new a0(this);
        settings.b = 0;
        return settings;
    }


    /**
     * getExternalFilesDir returns null when shared storage is unavailable. In that case internal
     * storage is used. The first result is kept for the life of the process.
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
            String fileName, f.k.a.b.j1.m_2 downloadIndex, boolean addNewDownloadsAsCompleted) {
        // A failed upgrade is only logged, so startup continues with whatever the index already
        // holds.
        try {
            e.z.t.q1(new File(getStorageDir(), fileName),
                    null,
                    downloadIndex,
                    true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    /**
     * Replaces the shared notificationManager and notificationBuilder. Later listener callbacks
     * for every download reuse this one builder, posting under each download's own id.
     */
    private void showDownloadNotification(int taskId, String title) {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new e.h.e.j_2(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.z.icon = R.drawable.logo;
        notificationBuilder.e(getString(R.string.app_name));
        notificationBuilder.g(Notification.FLAG_AUTO_CANCEL, false);
        notificationBuilder.z.when = System.currentTimeMillis();
        notificationBuilder.d(title + " is downloading");
        // Determinate progress bar with maximum 100, starting at 0.
        notificationBuilder.j(100, 0, false);
        notificationBuilder.g(Notification.FLAG_ONGOING_EVENT, true);
        notificationBuilder.j = Notification.PRIORITY_DEFAULT;
        notificationManager.notify(taskId, notificationBuilder.b());
    }

    /**
     * Files whose path contains "SRT" never get a notification. ".nut" files get start, progress
     * and finish notices but no failure notice. Every other file gets all four.
     */
    public final j_2 downloadListener = new j_2() {
        @Override
        public void a(f.u.a.a download, List<? extends f.u.b.c> downloadBlocks, int totalBlocks) {
        }

        @Override
        public void m(f.u.a.a download) {
        }

        @Override
        public void b(final f.u.a.a download, c error, Throwable throwable) {

            if (notificationBuilder != null) {
                if (!download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                    notificationBuilder.g(Notification.FLAG_ONGOING_EVENT, false);
                    // Shows the path without the "/Downloads/Videos/" prefix and the ".mp4"
                    // suffix, e.g. "<cache>/Downloads/Videos/Optics_17.mp4" becomes "Optics_17
                    // Download failed".
                    notificationBuilder.d(download.getFile().replace(getExternalCacheDir() + "/Downloads/Videos/", "").replace(".mp4", "") + " Download failed");
                    notificationBuilder.j(0, 0, false);
                    notificationManager.notify(download.getId(), notificationBuilder.b());
                }
            }
        }

        @Override
        public void c(final f.u.a.a download, long downloadedBytes, long downloadSpeed) {
            if (notificationBuilder != null && !download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                String root_path = download.getFile();
                String filename = new File(root_path).getName();
                String[] split_file = filename.split("_");
                // The title is the file name up to the first underscore: "Optics_17_a.mp4" gives
                // "Optics". A name without an underscore is used whole.
                String title = split_file[0];
                notificationBuilder.d(title + " Downloading");
                // download.P() is passed as the current value against a maximum of 100.
                notificationBuilder.j(100, download.P(), false);
                notificationManager.notify(download.getId(), notificationBuilder.b());
            } else if (download.getFile().contains(".nut")) {
                String root_path = download.getFile();
                String filename = new File(root_path).getName();
                String[] split_file = filename.split("_");
                String title = split_file[0];
                notificationBuilder.d(title + " Downloading");
                notificationBuilder.j(100, download.P(), false);
                notificationManager.notify(download.getId(), notificationBuilder.b());
            }


        }


        @Override
        public void s(f.u.a.a download) {
        }

        @Override
        public void e(f.u.a.a download, f.u.b.c downloadBlock, int totalBlocks) {
        }

        @Override
        public void v(f.u.a.a download) {
            try {
                if (!download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                    // Looks up the stored title, path and id by the download id. The completed
                    // file and the stored path are then handed to MediaEncryptor.
                    AppDatabase db = new AppDatabase(getApplicationContext());
                    HashMap<String, String> mapped_info = db.getOfflineVideoByDownloadId(String.valueOf(download.getId()));
                    String videoTitle = mapped_info.get("video_title");
                    String videoPath = mapped_info.get("video_path");
                    String videoUrl = mapped_info.get("video_id");
                    MediaEncryptor encrypt = new MediaEncryptor(getApplicationContext(), videoUrl, download.getFile(), videoPath, "<encryption-secret>");
                    if (notificationBuilder != null) {
                        String root_path = download.getFile();
                        String filename = new File(root_path).getName();
                        String[] split_file = filename.split("_");
                        String title = split_file[0];

                        notificationBuilder.d(title + " Download Finished");

                        notificationBuilder.j(0, 0, false);
                        notificationBuilder.g(Notification.FLAG_ONGOING_EVENT, false);
                        notificationManager.notify(download.getId(), notificationBuilder.b());

                    }
                } else {
                    if (download.getFile().contains(".nut")) {
                        String root_path = download.getFile();
                        String filename = new File(root_path).getName();
                        String[] split_file = filename.split("_");
                        String title = split_file[0];

                        // The second underscore-separated part is the video id: "Optics_17_a.nut"
                        // gives "17". A name without an underscore throws here and is caught
                        // below.
                        String[] split_videofile = filename.split("_");
                        String videoID = split_videofile[1];
                        AppDatabase db = new AppDatabase(getApplicationContext());

                        // Points the stored record for that video id at the completed ".nut" file.
                        db.updateVideoPath(videoID, download.getFile());
                        notificationBuilder.d(title + " Download Finished");

                        notificationBuilder.j(0, 0, false);
                        notificationBuilder.g(Notification.FLAG_ONGOING_EVENT, false);
                        notificationManager.notify(download.getId(), notificationBuilder.b());

                    }
                }
            } catch (Exception ignored) {

            }

            // Removes the finished download from the shared session client created in onCreate.
            SessionHelper.sessionClient.remove(download.getId());
        }


        @Override
        public void q(f.u.a.a download) {

        }

        @Override
        public void o(f.u.a.a download) {

        }

        @Override
        public void j(f.u.a.a download) {
            notificationBuilder.d("Waiting For network");
            notificationManager.notify(download.getId(), notificationBuilder.b());
        }

        @Override
        public void w(f.u.a.a download, boolean waitingOnNetwork) {
        }


        @Override
        public void g(f.u.a.a download) {
            if (!download.getFile().contains("SRT") && !download.getFile().contains(".nut")) {
                String root_path = download.getFile();
                String filename = new File(root_path).getName();
                String[] split_file = filename.split("_");
                String title = split_file[0];
                // The start notification is posted only for files that are not "SRT". It also
                // creates the builder that the progress and finish callbacks update.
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
     * Rebuilds the outgoing request with a User-Agent taken from SessionHelper.getAuthHeaders.
     * Every request of the image client carries it.
     */
    public j0 addUserAgentHeader(m.z.a chain) throws IOException {
        f_2 g = (f_2) chain;
        f0 request = g.e;
        f0.a builder = new f0.a(request);
        builder.b("User-Agent", SessionHelper.getAuthHeaders(getApplicationContext()));
        builder.d(request.b, request.d);
        f0 build = builder.a();

        return g.b(build, g.b, g.c);
    }

    public static k_2 buildCacheDataSourceFactory(f.k.a.b.p1.i0.b cache) {
        f.k.a.b.p1.i0.c dataSink = new f.k.a.b.p1.i0.c(cache, Long.MAX_VALUE, 20480);
        return new f.k.a.b.p1.j0.a(h0.P("<aes-key-16byte>"), dataSink, new byte[10240]);
    }

    public m_2.a createDownloaderFactory() {

        f.k.a.b.p1.t upstreamFactory = new f.k.a.b.p1.t(this, new StreamClientFactory(this));

        f.k.a.b.p1.i0.b cache = getDownloadCache();
        return new e_2(cache, upstreamFactory,
                () -> new f.k.a.b.p1.j0.b(h0.P("<aes-key-16byte>"), new f.k.a.b.p1.y()),
                () -> buildCacheDataSourceFactory(cache), 2, null, null);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseHelper = new AppDatabase(getApplicationContext());
        // If the user cannot be read, authState keeps its current value. The history sync at the
        // end of onCreate then only runs when it is non-null.
        try {
            SessionHelper.authState = databaseHelper.getUser();
        } catch (Exception e) {

        }
        // Notification channels exist from API 26. Notifications posted on CHANNEL_ID need this
        // channel to be created first. A null sound keeps them silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "2131886150 Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Notifications 2131886150");
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        PreferencesManager preferences = new PreferencesManager(getApplicationContext());

        Context fetchContext = getApplicationContext();
        f.u.b.e_2 httpDownloader = f.u.a.z.b.h;
        f.u.a.m_2 globalNetworkType = f.u.a.m_2.GLOBAL_OFF;
        q_2 logger = f.u.a.z.b.j;
        f.u.b.j_2 fileServerDownloader = f.u.a.z.b.i;
        f.u.b.b storageResolver = new f.u.b.b(fetchContext, s9.x0(fetchContext));
        f.u.a.o_2 prioritySort = f.u.a.z.b.f_4;
        boolean isFetchLogger = logger instanceof f.u.b.h_2;
        // Logging is turned off before the configuration is built. The default "fetch2" tag is
        // renamed to the namespace used below.
        logger.setEnabled(false);
        if (isFetchLogger) {
            f.u.b.h_2 fetchLogger = (f.u.b.h_2) logger;
            if (g_2.a(fetchLogger.b, "fetch2")) {
                fetchLogger.b = "LibGlobalFetchLib";
            }
        }
        f.u.a.e_2 fetchConfiguration = new f.u.a.e_2(fetchContext, "LibGlobalFetchLib", 3, 2000L, false,
                httpDownloader, globalNetworkType, logger, true, true, fileServerDownloader, false, true,
                storageResolver, null, null, null, prioritySort, null, 300000L, true, -1, true, null);

        // Reuse the modules already built for this namespace, or build and register new ones
        f.u.a.v.j_2.b modules;
        // Lookup and registration of modules by namespace happen under one lock. Two clients built
        // for "LibGlobalFetchLib" therefore share the same handler, database and coordinators.
        synchronized (f.u.a.v.j_2.a_4) {
            f.u.a.v.j_2.a holder = f.u.a.v.j_2.b.get(fetchConfiguration.b);
            if (holder != null) {
                modules = new f.u.a.v.j_2.b(fetchConfiguration, holder.a_4, holder.b, holder.c, holder.d,
                        holder.e, holder.f_4, holder.g);
            } else {
                f.u.b.o_2 handlerWrapper = new f.u.b.o_2(fetchConfiguration.b, fetchConfiguration.q);
                f.u.a.v.m_2 liveSettings = new f.u.a.v.m_2(fetchConfiguration.b);
                f.u.a.s.e_2<f.u.a.s.d_2> database = fetchConfiguration.p;
                if (database == null) {
                    f.u.a.s.h.a[] migrations = {new f.u.a.s.h.d_2(), new f.u.a.s.h.g_2(), new f.u.a.s.h.f_2(),
                            new f.u.a.s.h.c(), new f.u.a.s.h.b(), new f.u.a.s.h.e_2()};
                    database = new f.u.a.s.f_2(fetchConfiguration.a_4, fetchConfiguration.b, fetchConfiguration.h,
                            migrations, liveSettings, fetchConfiguration.m,
                            new f.u.b.b(fetchConfiguration.a_4, s9.x0(fetchConfiguration.a_4)));
                }
                f.u.a.s.g_2 databaseManager = new f.u.a.s.g_2(database);
                f.u.a.y.a downloadProvider = new f.u.a.y.a(databaseManager);
                f.u.a.t.b downloadCoordinator = new f.u.a.t.b(fetchConfiguration.b);
                f.u.a.y.b groupInfoProvider = new f.u.a.y.b(fetchConfiguration.b, downloadProvider);
                Handler mainHandler = f.u.a.v.j_2.c;
                l_2 listenerCoordinator = new l_2(fetchConfiguration.b, groupInfoProvider, downloadProvider,
                        mainHandler);
                modules = new f.u.a.v.j_2.b(fetchConfiguration, handlerWrapper, databaseManager, downloadProvider,
                        groupInfoProvider, mainHandler, downloadCoordinator, listenerCoordinator);
                f.u.a.v.j_2.b.put(fetchConfiguration.b, new f.u.a.v.j_2.a(handlerWrapper, databaseManager,
                        downloadProvider, groupInfoProvider, mainHandler, downloadCoordinator, listenerCoordinator,
                        modules.d));
            }
            f.u.b.o_2 sharedHandler = modules.g;
            synchronized (sharedHandler.a) {
                // The shared handler's count is raised only while it is not closed, one per client
                // built on it.
                if (!sharedHandler.b) {
                    sharedHandler.c++;
                }
            }
        }
        f.u.a.e_2 modulesConfiguration = modules.f_4;
        // Stored statically because the completion callback removes finished downloads through
        // SessionHelper.sessionClient. The listener is attached right after.
        SessionHelper.sessionClient = new f.u.a.v.c(modulesConfiguration.b, modulesConfiguration, modules.g,
                modules.k, modules.e, modulesConfiguration.h, modules.l_4, modules.h);
        SessionHelper.sessionClient.b(downloadListener);

        c0.b clientBuilder = new c0.b();
        // Two-minute timeouts for this client.
        clientBuilder.w = m.o0.e_2.c("timeout", 2L, TimeUnit.MINUTES);
        clientBuilder.x = m.o0.e_2.c("timeout", 2L, TimeUnit.MINUTES);


        // Added ahead of the size interceptor below, which logs each response body size and adds
        // it to the data-usage total in preferences.
        clientBuilder.a(this::addUserAgentHeader);

        m.z targetInterceptor = new m.z() {
            @Override
            public j0 a(m.z.a chain) throws IOException {
                j0 originalResponse = ((f_2) chain).a(((f_2) chain).e);

                long imageDataSize = originalResponse.r.b();
                String Size = String.valueOf(imageDataSize);
                Log.e("ImagesizeInBytes",Size);
                preferences.addDataUsage(imageDataSize);

                return originalResponse;
            }
        };
        clientBuilder.e.add(targetInterceptor);
        c0 client = new c0(clientBuilder);

        Context context = getApplicationContext();
        f.t.a.t downloader = new f.t.a.t(client);
        f.t.a.n_2 diskCache = new f.t.a.n_2(context);
        w threadPool = new w();
        u.f_2 defaultListener = u.f_2.a;
        b0 stats = new b0(diskCache);
        i_2 dispatcher = new i_2(context, threadPool, u.o, downloader, diskCache, stats);
        u u1 = new u(context, dispatcher, diskCache, null, defaultListener, null, stats, null, false, false);
        // The image loader singleton can be installed only once per process. A second install
        // throws IllegalStateException.
        synchronized (u.class) {
            if (u.p != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            u.p = u1;
        }
        SessionHelper.getAuthHeaders(getApplicationContext());
        if (SessionHelper.authState != null) {
            JSONObject jsonObject;
            try {
                jsonObject = buildUnsyncedHistoryJson();
                Log.e("historyjson", jsonObject.toString());
                // On success every unsynced history row is marked as synced. On error the rows
                // stay unsynced and are sent again on the next start.
                p_2.b<String> listener = this::markHistorySynced;
                p_2.a errorListener = error -> Log.e("VolleyErrorCourseData", "historyData:" + error.toString());
                // 1 is the POST request method
                HistoryRequest volleyRequest = new HistoryRequest(this, 1, "https://academy-api.example/history/update_history/", listener, errorListener, jsonObject);
                // The empty tag makes addToRequestQueueWithTag fall back to TAG.
                InANutshell.getInstance().addToRequestQueueWithTag(volleyRequest, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks every row whose is_sync is not 'true'. This includes rows written after the JSON was
     * built.
     */
    public void markHistorySynced(String response) {
        String mno = "data:";
        Log.e("response_history_update", mno + response);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put("is_sync", "true");


        db.update("history", args, "is_sync != 'true'", null);

    }

    /**
     * Sends only rows with is_sync='false'. Entries whose videoId is "video" go to "videoHistory",
     * all others to "courseVideoHistory". With no such rows both arrays are sent empty.
     */
    public final JSONObject buildUnsyncedHistoryJson() throws JSONException {
        AppDatabase db = new AppDatabase(getApplicationContext());
        ArrayList<VideoInfo> myArrayList = new ArrayList<VideoInfo>();

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor c = database.rawQuery("SELECT  * FROM history WHERE is_sync='false'", null);

        if (c.moveToFirst()) {
            do {
                myArrayList.add(new VideoInfo(c.getString(c.getColumnIndex("video_id")), c.getString(c.getColumnIndex("position")), c.getString(c.getColumnIndex("history_type")), c.getString(c.getColumnIndex("is_sync")), c.getString(c.getColumnIndex("time_stamp"))));

            } while (c.moveToNext());
        }
        // The cursor and database are closed before the JSON is built, so only the copied list is
        // used afterwards.
        c.close();
        database.close();
        JSONArray courseArray = new JSONArray();
        JSONObject bigObj = new JSONObject();
        JSONArray videoArray = new JSONArray();
        for (int i = 0; i < myArrayList.size(); i++) {
            JSONObject obj;
            if (myArrayList.get(i).videoId.equals("video")) {
                try {
                    obj = new JSONObject();
                    obj.put("video_id", myArrayList.get(i).title);
                    obj.put("video_position", myArrayList.get(i).date);
                    obj.put("timestamp", myArrayList.get(i).duration);
                    courseArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    obj = new JSONObject();
                    obj.put("video_id", myArrayList.get(i).title);
                    obj.put("video_position", myArrayList.get(i).date);
                    obj.put("timestamp", myArrayList.get(i).duration);
                    videoArray.put(obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        bigObj.put("videoHistory", courseArray);
        bigObj.put("courseVideoHistory", videoArray);
        return bigObj;
    }


    /**
     * Requests are cacheable and tagged with TAG. The queue is created on the first request and
     * reused after that.
     */
    public <T> void addToRequestQueue(n_2<T> req) {
        req.setShouldCache(true);
        req.setTag(TAG);
        if (requestQueue == null) {
            requestQueue = e.z.t.H0(getApplicationContext());
        }
        requestQueue.a(req);
    }

    public <T> void addToRequestQueueWithTag(n_2<T> req, String tag) {
        req.setShouldCache(true);
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        if (requestQueue == null) {
            requestQueue = e.z.t.H0(getApplicationContext());
        }
        requestQueue.a(req);

    }
}
