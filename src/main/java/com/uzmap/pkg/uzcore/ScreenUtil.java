/*
 * Converts pixels to dp using the system density, which is read once when the class loads.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

public final class ScreenUtil {

    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int pxToDp(int px) {
        // The result is truncated: 100 px at density 2.625 is 38.1, returned as 38.
        return (int) (px / density);
    }
}
