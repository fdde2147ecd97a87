/*
 * Reads a battery status intent into a percent level and a plugged flag.
 */
package com.deepe.device.state;

import android.content.Intent;
import android.os.BatteryManager;

public class BatteryInfo {

    // In percent, -1 when the broadcast gives no level.
    public final int level;

    public final boolean plugged;

    public BatteryInfo(Intent status) {
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to percent with integer division: level 3 on scale 4 gives 300 / 4
        // = 75. A missing or non-positive scale is treated as 100.
        level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (scale > 0 ? scale : 100);
        // Any nonzero plug source counts as plugged.
        plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
