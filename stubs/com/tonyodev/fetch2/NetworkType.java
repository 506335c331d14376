// Stand-in for the Fetch2 download client (com.tonyodev.fetch2, not served by Maven Central): the network
// a download may use. This client downloads on any network that is up.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
