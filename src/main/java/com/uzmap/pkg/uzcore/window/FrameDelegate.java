/*
 * The callbacks a web frame uses to reach its window: adding, removing and finding named views,
 * reading config and page info, asking whether an event registration or removal is intercepted,
 * and reporting page start, finish, progress and title. notifyFrame carries those same reports for
 * a frame identified by name, selected by notifyType.
 */
package com.uzmap.pkg.uzcore.window;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;

/**
 * The window as a web frame sees it.
 */
public interface FrameDelegate {

    void addFrameView(View view, ViewGroup.LayoutParams params, String name, boolean isScale, boolean shouldDraw);

    void removeFrameView(View view);

    View findViewByName(String name);

    String getCurrentUrl();

    AppConfig getConfig();

    int getFrameId();

    PageInfo getModuleInfo();

    int getFrameContentWidth();

    boolean interceptEvent(EventContext context);

    boolean interceptRemoveEvent(int eventType);

    void onPageStarted(View frame, String url, Bitmap icon, boolean pageSwipe);

    void onPageFinished(View frame, String url, boolean pageSwipe);

    void onProgress(View frame, int progress);

    void onTitleChanged(View frame, String title);

    /**
     * @param notifyType 0 started, 1 progress, 2 finished, 3 title, 4 URL
     */
    void notifyFrame(String name, int notifyType, int progress, String title, String url);
}
