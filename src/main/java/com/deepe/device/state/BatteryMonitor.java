/*
 * Subscribes to battery status and low-battery broadcasts while it has listeners and keeps the
 * last status. It passes that status to each listener, with a flag that says whether the broadcast
 * was the low-battery one.
 */
package com.deepe.device.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.deepe.device.DeviceMonitor;

public class BatteryMonitor extends DeviceMonitor<BatteryListener> {

    // The last status; the low-battery broadcast may carry none of its own.
    private BatteryInfo info;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is rebuilt only from an intent that carries a level, or from the first
            // intent when nothing is cached. A first intent without extras gives level -100 / 100
            // = -1 and unplugged.
            if (info == null || intent.hasExtra(BatteryManager.EXTRA_LEVEL)) {
                info = new BatteryInfo(intent);
            }
            // ACTION_BATTERY_LOW gives true; every status change gives false.
            boolean low = Intent.ACTION_BATTERY_LOW.equals(intent.getAction());
            for (BatteryListener listener : listeners) {
                listener.onBatteryChanged(low, info);
            }
        }
    };

    private BatteryMonitor(Context context) {
        super(context);
    }

    public static BatteryMonitor get(Context context) {
        return of(BatteryMonitor.class, context, BatteryMonitor::new);
    }

    @Override
    protected void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // Registered on the application context that of supplies; stop must unregister this same
        // receiver.
        context.registerReceiver(receiver, filter);
    }

    @Override
    protected void stop() {
        // Runs only when the last listener leaves, matching the single registration made in start.
        context.unregisterReceiver(receiver);
    }
}
