/*
 * Keeps a single instance for the current activity, driven by that activity's onPause and onResume
 * calls. A main-thread Handler times the keep-alive delay.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.function.IntConsumer;

/**
 * Follows the activity's pause and resume: event 21 when the app goes to the background, 22 when
 * it comes back (each only once watched) and 28 when it has stayed in the background for the
 * keep-alive time. The activity tells it of pause and resume and takes the events.
 */
public class AppMonitor {

    private static AppMonitor monitor;

    private final Activity activity;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final HashSet<Integer> watched = new HashSet<>();

    /**
     * Event 28 is not checked against watched; it is sent whenever the timeout runs.
     */
    private final Runnable timeout = () -> deliver(28);

    private IntConsumer listener;

    private int keepAlive;

    private boolean background;

    private AppMonitor(Activity activity) {
        this.activity = activity;
    }

    public static AppMonitor get(Activity activity) {
        // Passing a different activity replaces the instance and drops its listener, watched
        // events and keep-alive setting.
        if (monitor == null || monitor.activity != activity) {
            monitor = new AppMonitor(activity);
        }
        return monitor;
    }

    public void setListener(IntConsumer listener) {
        this.listener = listener;
    }

    public void watchEvent(int event) {
        watched.add(event);
    }

    public void setKeepAlive(boolean enable, int millis) {
        // Zero means no keep-alive. A new value takes effect from the next pause, and disabling
        // also cancels a timeout that is already waiting.
        keepAlive = enable ? millis : 0;
        if (!enable) {
            handler.removeCallbacks(timeout);
        }
    }

    public void onPause() {
        background = true;
        if (watched.contains(21)) {
            deliver(21);
        }
        if (keepAlive > 0) {
            handler.postDelayed(timeout, keepAlive);
        }
    }

    public void onResume() {
        // Cancelling first means 28 fires only if the app stayed in the background for the whole
        // delay. With a keep-alive of 5000, a resume after 3000 ms removes the timeout.
        handler.removeCallbacks(timeout);
        // background stays false until the first pause, so a resume before any pause sends no 22.
        if (background && watched.contains(22)) {
            deliver(22);
        }
        background = false;
    }

    private void deliver(int event) {
        // Events that occur before setListener is called are dropped.
        if (listener != null) {
            listener.accept(event);
        }
    }
}
