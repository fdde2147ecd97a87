/*
 * Turns the WebView's progress and title reports into load stages on the BaseWebView that raised
 * them, then passes the raw values to a single Callback. The stage is written before the callback
 * runs, so a callback that reads the stage already sees the new one.
 */
package com.uzmap.pkg.uzcore.frame;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.frame.base.BaseWebView;

/**
 * Hands the page's progress and title to the frame.
 */
public class FrameChromeClient extends WebChromeClient {

    public interface Callback {

        void onProgress(int progress);

        void onTitleChanged(String title);
    }

    private Callback callback;

    public static FrameChromeClient create(Activity activity) {
        return new FrameChromeClient();
    }

    /**
     * Must be called before the WebView reports anything, since both overrides use callback
     * without a null check.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        ((BaseWebView) view).setLoadStage(progress < 100 ? 2 : 4);
        callback.onProgress(progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        ((BaseWebView) view).setLoadStage(3);
        callback.onTitleChanged(title);
    }
}
