// Stand-in for InternetAvailabilityChecker's listener (com.treebo.internetavailabilitychecker, not served
// by Maven Central): told whether the device is online.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
