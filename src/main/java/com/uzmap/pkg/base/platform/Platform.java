/*
 * Holds the device's SDK level, read once when the class loads.
 */
package com.uzmap.pkg.base.platform;

import android.os.Build;

public final class Platform {

    public static final int sdkInt = Build.VERSION.SDK_INT;
}
