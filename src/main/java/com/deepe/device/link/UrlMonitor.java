/*
 * Delivers launch URLs to the registered listeners and holds the latest one while there are none.
 * The first registration calls start, which replays the held URL.
 */
package com.deepe.device.link;

import android.content.Context;

import com.deepe.device.DeviceMonitor;

/**
 * Hands each URL that the app is opened with to its listeners; one that comes while nobody
 * listens waits for the first listener.
 */
public class UrlMonitor extends DeviceMonitor<UrlListener> {

    /**
     * Holds only the latest undelivered URL; a second one that arrives before any listener
     * overwrites the first.
     */
    private String pending;

    private UrlMonitor(Context context) {
        super(context);
    }

    public static UrlMonitor get(Context context) {
        return of(UrlMonitor.class, context, UrlMonitor::new);
    }

    public void open(String url) {
        if (url == null) {
            return;
        }
        if (listeners.isEmpty()) {
            pending = url;
            return;
        }
        for (UrlListener listener : listeners) {
            listener.onUrl(url);
        }
    }

    @Override
    protected void start() {
        // The field is cleared before open so the URL goes out only once; with nothing pending,
        // open(null) returns at once. register calls start after adding the listener, so open
        // finds a listener and delivers.
        String url = pending;
        pending = null;
        open(url);
    }

    @Override
    protected void stop() {
        // The URLs come from the launcher activity; there is nothing to stop listening to.
    }
}
