/*
 * Listens for connectivity broadcasts while it has listeners. On each one it asks
 * ConnectivityManager for the active network and passes that network's type name, or "none", to
 * every listener.
 */
package com.deepe.monitor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.deepe.device.DeviceMonitor;

public class NetworkMonitor extends DeviceMonitor<NetworkListener> {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Uses the monitor's application context, not the receiver's ctx argument.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // "none" covers both the case of no active network and an active network that is not
            // connected, such as one that is still connecting.
            String type = network != null && network.isConnected() ? network.getTypeName() : "none";
            for (NetworkListener listener : listeners) {
                listener.onChanged(type);
            }
        }
    };

    private NetworkMonitor(Context context) {
        super(context);
    }

    public static NetworkMonitor get(Context context) {
        return of(NetworkMonitor.class, context, NetworkMonitor::new);
    }

    @Override
    protected void start() {
        // Registered on the application context from of; stop unregisters this same receiver.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void stop() {
        context.unregisterReceiver(receiver);
    }
}
