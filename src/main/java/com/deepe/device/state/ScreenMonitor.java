/*
 * Watches configuration changes through component callbacks on the application context. Each
 * change is compared with the last one seen, and listeners are told only when the orientation or
 * the screen's dp width or height differs.
 */
package com.deepe.device.state;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.deepe.device.DeviceMonitor;

/**
 * Tells its listeners when the screen's orientation or size changes.
 */
public class ScreenMonitor extends DeviceMonitor<ScreenListener> {

    /**
     * The baseline for comparison. start sets it before the callbacks are registered, so it is
     * already set when the callback runs.
     */
    private Configuration last;

    private final ComponentCallbacks callbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration config) {
            boolean changed = config.orientation != last.orientation
                    || config.screenWidthDp != last.screenWidthDp
                    || config.screenHeightDp != last.screenHeightDp;
            // The baseline always moves on, even when nothing watched has changed. So after a
            // locale change followed by a rotation, only the rotation is compared. The copy keeps
            // the baseline independent of the object passed in.
            last = new Configuration(config);
            if (changed) {
                for (ScreenListener listener : listeners) {
                    listener.onChanged();
                }
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    private ScreenMonitor(Context context) {
        super(context);
    }

    public static ScreenMonitor get(Context context) {
        return of(ScreenMonitor.class, context, ScreenMonitor::new);
    }

    @Override
    protected void start() {
        // A fresh snapshot is taken on every start, so a restart after stop does not compare
        // against stale values.
        last = new Configuration(context.getResources().getConfiguration());
        context.registerComponentCallbacks(callbacks);
    }

    @Override
    protected void stop() {
        context.unregisterComponentCallbacks(callbacks);
    }
}
