/*
 * Holds one view, fixed at construction, for code outside the engine.
 */
package com.uzmap.pkg.openapi;

import android.view.View;

/**
 * Hands a frame's view to code outside the engine.
 */
public class WebViewProvider {

    private final View view;

    public WebViewProvider(View view) {
        this.view = view;
    }
}
