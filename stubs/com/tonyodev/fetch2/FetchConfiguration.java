// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): the
// settings of a Fetch instance: namespace, number of downloads run at once, progress interval.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final String namespace;
    final int concurrentLimit;
    final long progressReportingIntervalMillis;

    FetchConfiguration(Builder builder) {
        namespace = builder.namespace;
        concurrentLimit = builder.concurrentLimit;
        progressReportingIntervalMillis = 2000L;
    }

    public static class Builder {
        private String namespace = "LibGlobalFetchLib";
        private int concurrentLimit = 1;

        public Builder(Context context) {
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            this.concurrentLimit = Math.max(1, downloadConcurrentLimit);
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
