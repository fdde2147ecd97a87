/*
 * Called on every connectivity broadcast, even when the type has not changed.
 */
package com.deepe.monitor.net;

public interface NetworkListener {

    /**
     * @param networkType the active network's type name, or "none" when offline
     */
    void onChanged(String networkType);
}
