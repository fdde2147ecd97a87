/*
 * A FrameLayout that acts as the window for its frames. Child views are added under a tag and
 * found again by it, and page reports from frames update the window's URL, title and progress. It
 * also counts open children and holds module requests. Many overrides just forward to a sibling
 * method, so FrameHost and FrameDelegate callers reach the same state.
 */
package com.uzmap.pkg.uzcore.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.external.JsonBuilder;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.event.ModuleRequest;
import com.uzmap.pkg.uzcore.window.FrameDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The window: holds its frames and views, each named by its tag, and keeps the URL, title and
 * progress that its frames report.
 */
public class FrameContainer extends FrameLayout implements FrameHost, FrameDelegate {

    private final AppConfig config;

    private final String name;

    /**
     * Built once as the JSON {"windowName": name}; getModuleInfo and getModuleScope both return
     * it.
     */
    private final PageInfo moduleInfo;

    private final List<ModuleRequest> moduleRequests = new ArrayList<>();

    /**
     * Counts onChildOpen calls minus onChildClose calls.
     */
    private int openChildren;

    private String url;

    private String title;

    private int progress;

    public FrameContainer(Context context, AppConfig config, String name) {
        super(context);
        this.config = config;
        this.name = name;
        JsonBuilder info = new JsonBuilder();
        info.put("windowName", name);
        this.moduleInfo = new PageInfo(info.toJson());
    }

    @Override
    public void addFrameView(View view, ViewGroup.LayoutParams params, String name, boolean isScale, boolean shouldDraw) {
        // The name becomes the view's tag, replacing any earlier tag, so findViewByName can find
        // the view again.
        view.setTag(name);
        // FrameLayout's default layout params fill the parent in both directions.
        addView(view, params == null ? generateDefaultLayoutParams() : params);
    }

    @Override
    public void insertView(View child, ViewGroup.LayoutParams params, String name, boolean drawChild, boolean drawTitle) {
        addFrameView(child, params, name, drawChild, drawTitle);
    }

    @Override
    public void removeFrameView(View view) {
        removeView(view);
    }

    @Override
    public void handleChildView(View view) {
        // Handling a child view here means removing it from the window.
        removeFrameView(view);
    }

    @Override
    public View findViewByName(String name) {
        // findViewWithTag matches tags with equals and searches depth-first, starting with this
        // view, so when names repeat the first view found wins.
        return findViewWithTag(name);
    }

    @Override
    public String getCurrentUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public AppConfig getConfig() {
        return config;
    }

    @Override
    public AppConfig getAppInfo() {
        return getConfig();
    }

    @Override
    public int getFrameId() {
        // This is the View id, which is View.NO_ID unless one has been set.
        return getId();
    }

    @Override
    public PageInfo getModuleInfo() {
        return moduleInfo;
    }

    @Override
    public PageInfo getModuleScope() {
        return getModuleInfo();
    }

    @Override
    public String getWindowName() {
        return name;
    }

    @Override
    public int getFrameContentWidth() {
        // The width is 0 until the window has been laid out.
        return getWidth();
    }

    @Override
    public int getHostWidth() {
        return getFrameContentWidth();
    }

    @Override
    public int getHostHeight() {
        return getHeight();
    }

    // The window claims no events itself: every handler stays with its frame.
    @Override
    public boolean interceptEvent(EventContext context) {
        return false;
    }

    @Override
    public boolean interceptListener(EventContext context) {
        // Gives the same answer as interceptEvent, which is always false.
        return interceptEvent(context);
    }

    @Override
    public boolean interceptRemoveEvent(int eventType) {
        return false;
    }

    @Override
    public boolean interceptRemoveListener(int eventType) {
        return interceptRemoveEvent(eventType);
    }

    @Override
    public void onPageStarted(View frame, String url, Bitmap icon, boolean pageSwipe) {
        // A page start resets progress to 0 and records the new URL; the title keeps its last
        // value.
        notifyFrame(null, 0, 0, null, url);
    }

    @Override
    public void onPageFinished(View frame, String url, boolean pageSwipe) {
        // A finished page sets progress to 100 and records the final URL.
        notifyFrame(null, 2, 100, null, url);
    }

    @Override
    public void onProgress(View frame, int progress) {
        notifyFrame(null, 1, progress, null, null);
    }

    @Override
    public void onProgressChanged(View frame, int progress) {
        onProgress(frame, progress);
    }

    @Override
    public void onTitleChanged(View frame, String title) {
        // Passing -1 leaves progress as it was, so only the title changes.
        notifyFrame(null, 3, -1, title, null);
    }

    // The failed URL stays the window's URL.
    @Override
    public void onReceivedError(View frame, String url) {
        // Leaves both progress and title as they were.
        notifyFrame(null, 3, -1, null, url);
    }

    // Keeps each of URL, title and progress that the report gives; -1 gives no progress.
    @Override
    public void notifyFrame(String name, int notifyType, int progress, String title, String url) {
        // name and notifyType do not affect what is stored. For example, onProgress(frame, 40)
        // passes a null URL and a null title, so only progress becomes 40.
        if (url != null) {
            this.url = url;
        }
        if (title != null) {
            this.title = title;
        }
        if (progress >= 0) {
            this.progress = progress;
        }
    }

    @Override
    public void dispatchFrameEvent(String name, int notifyType, int progress, String title, String url) {
        notifyFrame(name, notifyType, progress, title, url);
    }

    public void onChildOpen() {
        openChildren++;
    }

    public void onChildClose() {
        openChildren--;
    }

    public int getOpenChildren() {
        return openChildren;
    }

    // A request with addRef is kept for the window's frames; one without gives it up.
    public void requestModule(ModuleRequest request, boolean addRef) {
        if (addRef) {
            // The same request added twice is kept twice; one release removes only the first entry
            // that is equal to it.
            moduleRequests.add(request);
        } else {
            moduleRequests.remove(request);
        }
    }

    public List<ModuleRequest> getModuleRequests() {
        // Returns the live list itself, so callers see later changes, and their own changes alter
        // the window's list.
        return moduleRequests;
    }
}
