/*
 * Wraps View.isShown, which is true only when the view and every ancestor are VISIBLE and the view
 * is attached to a window.
 */
package com.uzmap.pkg.uzcore.view;

import android.view.View;

public final class ViewHelper {

    public static boolean isVisible(View view) {
        return view.isShown();
    }
}
