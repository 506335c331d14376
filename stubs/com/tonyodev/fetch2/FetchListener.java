// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): told of
// each step of the downloads, on the main looper. The steps this client never takes (pause, resume, cancel, delete)
// have empty defaults.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

public interface FetchListener {
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onWaitingNetwork(Download download);

    void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks);

    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    default void onPaused(Download download) {
    }

    default void onResumed(Download download) {
    }

    default void onCancelled(Download download) {
    }

    default void onRemoved(Download download) {
    }

    default void onDeleted(Download download) {
    }
}
