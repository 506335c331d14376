// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): the byte
// range of a download that one connection fetches (this client fetches each download as one block).
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
