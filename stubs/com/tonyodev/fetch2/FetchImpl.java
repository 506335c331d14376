// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): downloads each request
// over HTTP(S) into its file on a pool of configuration.concurrentLimit threads (higher priority first) and reports
// every step to the listeners on the main looper.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class FetchImpl implements Fetch {
    private final FetchConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Downloads are held only in this in-memory map, so they are gone when the process ends,
     * unlike Fetch2, which keeps its downloads in a database across restarts.
     */
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor;

    FetchImpl(FetchConfiguration configuration) {
        this.configuration = configuration;
        executor = new ThreadPoolExecutor(configuration.concurrentLimit, configuration.concurrentLimit, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, configuration.namespace);
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        File file = new File(request.getFile());
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            file.createNewFile();
        } catch (IOException | SecurityException ignored) {
        }
        if (!file.isFile()) {
            mainHandler.post(() -> {
                if (func2 != null) func2.call(Error.FILE_NOT_CREATED);
            });
            return this;
        }
        Download download = new Download(request);
        Download replaced = downloads.put(download.getId(), download);
        if (replaced != null) replaced.cancelled = true;
        Download snapshot = download.copy();
        mainHandler.post(() -> {
            if (func != null) func.call(request);
            for (FetchListener listener : listeners) {
                listener.onAdded(snapshot);
                listener.onQueued(snapshot, false);
            }
        });
        executor.execute(new Job(download, sequence.getAndIncrement()));
        return this;
    }

    /** Forgets the download (stopping it if it is running); the file stays. */
    @Override
    public Fetch remove(int id) {
        Download download = downloads.remove(id);
        if (download != null) {
            download.cancelled = true;
            Download snapshot = download.copy();
            mainHandler.post(() -> {
                for (FetchListener listener : listeners) listener.onRemoved(snapshot);
            });
        }
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    private void download(Download download) {
        if (download.cancelled) return;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            for (Map.Entry<String, String> header : download.request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) throw new FetchFailure(Error.HTTP_NOT_FOUND, "HTTP 404");
            if (code < 200 || code > 299) throw new FetchFailure(Error.REQUEST_NOT_SUCCESSFUL, "HTTP " + code);
            long total = -1;
            try {
                total = Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (NumberFormatException ignored) {
            }
            download.total = total;
            download.downloaded = 0;
            Download started = download.copy();
            DownloadBlock block = new Block();
            post(download, listener -> listener.onStarted(started, Collections.singletonList(block), 1));

            long interval = configuration.progressReportingIntervalMillis * 1_000_000L;
            long lastReport = System.nanoTime();
            long lastBytes = 0;
            // The file is always written again from byte 0 and no Range header is sent, so an
            // interrupted download starts over here, while Fetch2 can resume from the bytes
            // already on disk.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(download.getFile())) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (download.cancelled) return;
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= interval) {
                        long speed = (download.downloaded - lastBytes) * 1_000_000_000L / (now - lastReport);
                        long eta = total > 0 && speed > 0 ? (total - download.downloaded) * 1000 / speed : -1;
                        Download progress = download.copy();
                        post(download, listener -> listener.onProgress(progress, eta, speed));
                        lastReport = now;
                        lastBytes = download.downloaded;
                    }
                }
            }
            if (total > 0 && download.downloaded < total) throw new IOException("Connection closed after " + download.downloaded + " of " + total + " bytes");
            download.total = download.downloaded;
            Download completed = download.copy();
            post(download, listener -> listener.onCompleted(completed));
        } catch (IOException | RuntimeException e) {
            Error error = e instanceof FetchFailure ? ((FetchFailure) e).error
                    : e instanceof UnknownHostException ? Error.UNKNOWN_HOST
                    : e instanceof SocketTimeoutException ? Error.CONNECTION_TIMED_OUT : Error.UNKNOWN;
            Download failed = download.copy();
            post(download, listener -> listener.onError(failed, error, e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private interface Call {
        void on(FetchListener listener);
    }

    /** Tells the listeners, unless the download was removed or replaced before the main looper got to it. */
    private void post(Download download, Call call) {
        mainHandler.post(() -> {
            if (download.cancelled) return;
            for (FetchListener listener : listeners) call.on(listener);
        });
    }

    private static final class FetchFailure extends IOException {
        private static final long serialVersionUID = 1L;
        final Error error;

        FetchFailure(Error error, String message) {
            super(message);
            this.error = error;
        }
    }

    private final class Job implements Runnable, Comparable<Job> {
        final Download download;
        final long order;

        Job(Download download, long order) {
            this.download = download;
            this.order = order;
        }

        @Override
        public void run() {
            download(download);
        }

        @Override
        public int compareTo(Job other) {
            int byPriority = Integer.compare(other.download.request.getPriority().getValue(), download.request.getPriority().getValue());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    private static final class Block implements DownloadBlock {
    }
}
