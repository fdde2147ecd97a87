/*
 * Maps the WebView's page start, history update and finish onto the WebFrame that raised them: it
 * sets the load stage and the frame's URL, then notifies the frame. Every callback casts the view,
 * so this client only works on a WebFrame.
 */
package com.uzmap.pkg.uzcore.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page's start, URL and finish to the frame; the finish shows in the load stage, since
 * progress 100 already finishes the page.
 */
public class FrameWebViewClient extends WebViewClient {

    private final boolean debug;

    private FrameWebViewClient(boolean debug) {
        this.debug = debug;
    }

    public static FrameWebViewClient create(Activity activity, boolean debug, String cookiePath) {
        return new FrameWebViewClient(debug);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (debug) {
            Log.d("FrameWebViewClient", view + " starts " + url);
        }
        WebFrame frame = (WebFrame) view;
        // Stage 1 resets the stage for the new page and is set before the frame is told, so the
        // frame's handlers already see the fresh page.
        frame.setLoadStage(1);
        frame.setUrl(url);
        frame.onPageStarted(url, favicon, URLUtil.isNetworkUrl(url));
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        WebFrame frame = (WebFrame) view;
        frame.setUrl(url);
        // The URL itself is passed as the title.
        frame.onTitleReceived(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ((WebFrame) view).setLoadStage(5);
    }
}
