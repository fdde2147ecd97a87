/*
 * BatteryMonitor passes its last cached status, so the same object can arrive more than once.
 */
package com.deepe.device.state;

public interface BatteryListener {

    /**
     * @param isBroadcast true for the low-battery broadcast, false for a status change
     */
    void onBatteryChanged(boolean isBroadcast, BatteryInfo battery);
}
