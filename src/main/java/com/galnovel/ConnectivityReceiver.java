/*
 * Runs on each connectivity broadcast and starts an upload pass only when an active network is
 * connected.
 */
package com.galnovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * When the network is back, sends again what the server has not taken yet.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no network, so a lost connection sends nothing.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // send only posts work to the pool, so onReceive returns at once on the main thread.
            EventReporter.getInstance().send();
        }
    }
}
