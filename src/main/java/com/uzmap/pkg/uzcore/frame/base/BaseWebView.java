/*
 * Tracks two pieces of state on a WebView: whether destroy has run, and the highest load stage the
 * current page has reached, which the frame clients write and callers query. A subclass gets focus
 * changes through onFocusChanged. loadHtml fills in the default content type.
 */
package com.uzmap.pkg.uzcore.frame.base;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.uzmap.pkg.widget.FrameWidget;

/**
 * A WebView that knows when it is destroyed and how far its current page has loaded, as its
 * clients report: 1 started, 2 loading, 3 title received, 4 progress complete, 5 finished.
 */
public abstract class BaseWebView extends WebView {

    /**
     * Used by loadHtml whenever the caller gives no MIME type.
     */
    protected final String mimeType = FrameWidget.CONTENT_TYPE;

    private boolean destroyed;

    /**
     * 0 until the first page reports, so queryPageStatus answers 0 for every code from 1 up.
     */
    private int loadStage;

    /**
     * @param mainFrame whether this is the window's main frame rather than a subframe
     */
    public BaseWebView(Context context, boolean mainFrame) {
        super(context);
        // Routes focus changes of this view to the subclass.
        setOnFocusChangeListener(this::onFocusChanged);
    }

    protected abstract void onFocusChanged(View v, boolean gainFocus);

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        // Set before super.destroy() so isDestroyed is already true while the platform tears the
        // view down.
        destroyed = true;
        super.destroy();
    }

    public void releaseResources() {
        stopLoading();
        removeAllViews();
    }

    // A new page starts again at stage 1; within a page the stage only moves on.
    public void setLoadStage(int stage) {
        // Example: at stage 3 a report of 2 keeps 3, a report of 4 gives 4, and a report of 1
        // drops straight back to 1.
        loadStage = stage == 1 ? 1 : Math.max(loadStage, stage);
    }

    public int getLoadStage() {
        return loadStage;
    }

    // 1 when the current page has reached the stage given as code, else 0.
    public int queryPageStatus(int code) {
        // Example: at stage 3, code 2 or 3 answers 1 and code 4 answers 0.
        return loadStage >= code ? 1 : 0;
    }

    public void loadHtml(String baseUrl, String data, String mimeType) {
        // The text is always treated as UTF-8, and no history URL is given.
        loadDataWithBaseURL(baseUrl, data, mimeType == null ? this.mimeType : mimeType, "UTF-8", null);
    }
}
