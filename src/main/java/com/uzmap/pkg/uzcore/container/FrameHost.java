/*
 * Declares what a frame may ask of its window: adding and finding named views, configuration,
 * module scope, size, event interception and page-progress reports. FrameContainer implements it
 * by storing the reported URL, title and progress.
 */
package com.uzmap.pkg.uzcore.container;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;

/**
 * The window as a widget frame sees it.
 */
public interface FrameHost {

    /**
     * In FrameContainer the name becomes the child's tag, which findViewByName then looks up.
     */
    void insertView(View child, ViewGroup.LayoutParams params, String name, boolean drawChild, boolean drawTitle);

    void handleChildView(View view);

    View findViewByName(String name);

    AppConfig getAppInfo();

    PageInfo getModuleScope();

    String getWindowName();

    int getHostWidth();

    int getHostHeight();

    boolean interceptListener(EventContext context);

    boolean interceptRemoveListener(int eventType);

    void onPageStarted(View frame, String url, Bitmap favicon, boolean pageSwipe);

    void onPageFinished(View frame, String url, boolean pageSwipe);

    void onProgressChanged(View frame, int progress);

    void onReceivedError(View frame, String url);

    /**
     * In FrameContainer, a null title or URL, or a negative progress, leaves the stored value
     * unchanged.
     */
    void dispatchFrameEvent(String name, int notifyType, int progress, String title, String url);
}
