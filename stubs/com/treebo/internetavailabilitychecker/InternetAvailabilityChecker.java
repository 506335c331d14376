// Stand-in for InternetAvailabilityChecker (com.treebo.internetavailabilitychecker, not served by Maven
// Central): reports the device's connectivity (ConnectivityManager) to weakly held listeners, once when
// each registers and then on every CONNECTIVITY_ACTION broadcast that changes it.
package com.treebo.internetavailabilitychecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InternetAvailabilityChecker {

    private static InternetAvailabilityChecker sInstance;

    private final Context context;
    private final List<WeakReference<InternetConnectivityListener>> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;
    private boolean lastState;

    private InternetAvailabilityChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new InternetAvailabilityChecker(context);
        }
    }

    public static InternetAvailabilityChecker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("call init(Context) in your application class before calling getInstance()");
        }
        return sInstance;
    }

    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        if (listener == null) return;
        listeners.add(new WeakReference<>(listener));
        if (receiver == null) {
            lastState = isConnected();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean connected = isConnected();
                    if (connected != lastState) {
                        lastState = connected;
                        notifyListeners(connected);
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listener.onInternetConnectivityChanged(lastState);
    }

    public void removeAllInternetConnectivityChangeListeners() {
        for (WeakReference<InternetConnectivityListener> ref : listeners) ref.clear();
        listeners.clear();
        unregisterNetworkChangeReceiver();
    }

    private void unregisterNetworkChangeReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void notifyListeners(boolean connected) {
        Iterator<WeakReference<InternetConnectivityListener>> it = new ArrayList<>(listeners).iterator();
        while (it.hasNext()) {
            InternetConnectivityListener l = it.next().get();
            if (l != null) l.onInternetConnectivityChanged(connected);
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
