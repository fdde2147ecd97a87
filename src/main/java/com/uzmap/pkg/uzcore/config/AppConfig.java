/*
 * Wraps the widget info together with a cookie path to form the app configuration.
 */
package com.uzmap.pkg.uzcore.config;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class AppConfig {

    public final boolean debug;

    private final UZWidgetInfo widgetInfo;

    private final String cookiePath;

    public AppConfig(UZWidgetInfo widgetInfo, String cookiePath) {
        this.widgetInfo = widgetInfo;
        // The debug flag is copied once, so it keeps the value widgetInfo had at construction;
        // widgetInfo must not be null.
        this.debug = widgetInfo.debug;
        this.cookiePath = cookiePath;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public String getEntryUrl() {
        // Read from widgetInfo on every call, not cached.
        return widgetInfo.entryUrl;
    }

    public UZWidgetInfo getWidgetInfo() {
        return widgetInfo;
    }
}
