// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): the state
// of one download as its listeners see it (each callback gets its own copy).
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile long downloaded;
    volatile long total = -1;
    volatile boolean cancelled;

    Download(Request request) {
        this.request = request;
    }

    Download copy() {
        Download copy = new Download(request);
        copy.downloaded = downloaded;
        copy.total = total;
        return copy;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (total < 0) return -1;
        if (total == 0) return 100;
        return (int) (downloaded * 100 / total);
    }
}
