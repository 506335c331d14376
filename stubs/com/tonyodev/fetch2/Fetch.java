// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): the
// client: enqueue a Request, listen to its progress, remove it. Fetch.Impl.getInstance makes a client.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

public interface Fetch {
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch remove(int id);

    Fetch addListener(FetchListener listener);

    class Impl {
        public static Fetch getInstance(FetchConfiguration fetchConfiguration) {
            return new FetchImpl(fetchConfiguration);
        }
    }
}
