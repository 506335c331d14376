// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): why a
// download failed.
package com.tonyodev.fetch2;

public enum Error {
    UNKNOWN, FILE_NOT_CREATED, HTTP_NOT_FOUND, REQUEST_NOT_SUCCESSFUL, UNKNOWN_HOST, CONNECTION_TIMED_OUT
}
