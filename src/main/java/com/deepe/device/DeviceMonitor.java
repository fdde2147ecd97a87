/*
 * Base class for app-wide monitors. Each subclass gets one instance, keyed by its class and tied
 * to the application context. The subclass's system subscription starts when the first listener
 * registers and stops when the last one unregisters.
 */
package com.deepe.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Function;

/**
 * One source of device state for the app: it listens from its first listener to its last.
 */
public abstract class DeviceMonitor<L> {

    /**
     * One monitor per subclass; every access goes through the synchronized of.
     */
    private static final HashMap<Class<?>, DeviceMonitor<?>> monitors = new HashMap<>();

    protected final Context context;

    /**
     * The set is copy-on-write, so a callback loop can run while listeners register or unregister.
     */
    protected final Set<L> listeners = new CopyOnWriteArraySet<>();

    protected DeviceMonitor(Context context) {
        this.context = context;
    }

    // The monitor of the given type for the context's application, made on first use.
    protected static synchronized <M extends DeviceMonitor<?>> M of(Class<M> type, Context context,
                                                                   Function<Context, M> create) {
        Context app = context.getApplicationContext();
        DeviceMonitor<?> monitor = monitors.get(type);
        // A monitor built for another application context is replaced by a new one, which starts
        // with no listeners.
        if (monitor == null || monitor.context != app) {
            monitor = create.apply(app);
            monitors.put(type, monitor);
        }
        return type.cast(monitor);
    }

    public void register(L listener) {
        // add returns false for a listener that is already present, so a duplicate never starts
        // the monitor again.
        if (listeners.add(listener) && listeners.size() == 1) {
            start();
        }
    }

    public void unregister(L listener) {
        // Removing a listener that was never registered changes nothing and never calls stop.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            stop();
        }
    }

    protected abstract void start();

    protected abstract void stop();
}
