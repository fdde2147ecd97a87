/*
 * Both fields are final and set once. LauncherActivity fills them from ENTRY_URL and the
 * application's debuggable flag.
 */
package com.uzmap.pkg.uzkit.data;

/**
 * The app's own data: the page it opens with and whether it runs in debug mode.
 */
public class UZWidgetInfo {

    public final String entryUrl;

    public final boolean debug;

    public UZWidgetInfo(String entryUrl, boolean debug) {
        this.entryUrl = entryUrl;
        this.debug = debug;
    }
}
