// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): a callback
// that receives one result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
