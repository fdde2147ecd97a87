/*
 * Declares the window-facing side of a frame. This covers WebView-style loading, history,
 * scrolling, script evaluation and lifecycle calls, plus frame naming, event listeners, module
 * scope and child views. It holds no state or code; the shown types fix what flows through it,
 * with RequestHeaders for loads with a script and FrameHost for the enclosing window.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.uzmap.pkg.base.util.RequestHeaders;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.container.FrameHost;
import com.uzmap.pkg.uzcore.frame.FrameCallback;
import com.uzmap.pkg.uzcore.frame.ViewEventListener;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.event.ModuleRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A frame as a view of the window: the web members of a page, its event handlers, modules and views.
 */
public interface FrameView {

    void updateTitle(String title);

    void setDebugMode(boolean debug);

    void setNoBounce(boolean noBounce);

    void setScalable(boolean scalable);

    void onReceivedError(String url);

    boolean sendToBack(boolean backAndFront);

    boolean bringToFront(boolean backAndFront);

    void reload();

    /**
     * ValueCallback is used as a raw type, so the type of the result is not checked here.
     */
    void evaluateScript(String js, ValueCallback callback);

    View getView();

    String getFrameName();

    boolean isViewVisible();

    Bitmap getFavicon();

    String getTitle();

    String getUrl();

    boolean canGoBack();

    boolean canGoForward();

    boolean pageUp(boolean top);

    boolean pageDown(boolean bottom);

    void goBack();

    void goForward();

    void clearCache(boolean diskFlag);

    void clearHistory();

    boolean canGoBackOrForward(int steps);

    void goBackOrForward(int steps);

    /**
     * WebViewProvider only wraps a View.
     */
    WebViewProvider getWebViewProvider();

    void stopLoading();

    int getProgress();

    int getContentHeight();

    void pauseTimers();

    void resumeTimers();

    void onPause();

    void onResume();

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void setFeatureEnabled(boolean enable);

    void onStart();

    void onStop();

    /**
     * Takes the headers as a plain map, unlike load, whose RequestHeaders also carries a script.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /**
     * headers holds the request headers as map entries, and the script to inject through
     * getScript.
     */
    void load(String url, RequestHeaders headers);

    void loadContent(String baseUrl, String data);

    /**
     * ScriptRequest has no members of its own, so the script arrives separately.
     */
    void handleScript(ScriptRequest request, String script);

    void onPageFinished(String url, boolean pageSwipe);

    void onPageStarted(String url, Bitmap favicon, boolean pageSwipe);

    void onProgressChanged(int progress);

    void onUrlChanged(String url);

    boolean isEmbedded();

    String getDocumentTitle();

    boolean isFrame();

    boolean isPopup();

    boolean isWindow();

    void setFrameVisibility(int visibility);

    void requestChildView(View view);

    /**
     * Same shape as FrameHost.insertView; FrameContainer's version tags the child with id and adds
     * it to the window.
     */
    void insertView(View child, ViewGroup.LayoutParams layoutParams, String id, boolean drawChild, boolean drawTitle);

    boolean scrollByOffset(int x, int y);

    boolean scrollToPosition(int x, int y);

    boolean interceptKey(int keyCode);

    int getEdge(int align);

    String queryModule(String id);

    int getWidthDp();

    int getHeightDp();

    void destroy();

    int getHostWidth();

    void setDocumentTitle(String title);

    int getHostHeight();

    View findViewByName(String name);

    void setFrameName(String name);

    FrameCallback getFrameCallback();

    boolean isNoBounce();

    PageInfo getHostModuleScope();

    PageInfo getModuleScope();

    void setModuleScope(PageInfo moduleScope);

    Object callModule(String module, String method, UZModuleContext context);

    ViewEventListener getViewEventListener();

    void setViewEventListener(ViewEventListener listener);

    /**
     * AppConfig gives the debug flag, cookie path and entry URL.
     */
    AppConfig getAppInfo();

    String getWindowName();

    void notifyOpen();

    void notifyClose();

    void onScrollSettled();

    void initModules();

    boolean postTask(Runnable runnable, long timeout);

    boolean isLoaded();

    boolean dispatchEvent(int id, JSONObject data, String message);

    void addEventListener(EventContext context);

    void removeEventListener(int id);

    void setFrameCallback(FrameCallback callback);

    /**
     * FrameContainer.requestModule has the same shape: it keeps the request when addRef is true
     * and drops one equal entry when it is false.
     */
    void requestModule(ModuleRequest request, boolean addRef);

    void addChildView(View child, boolean hookTouchListener);

    boolean isDestroyed();

    /**
     * FrameHost is the window as this frame sees it; FrameContainer is one implementation.
     */
    FrameHost getFrameHost();
}
