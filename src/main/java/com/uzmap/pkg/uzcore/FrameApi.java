/*
 * Declares what a web frame offers the engine: naming, page loading, event and module dispatch,
 * child views, scrolling, key handling and lifecycle calls. It holds no state or code of its own.
 * The shown types fix what passes through it: LoadOptions for loads, JsBridge for script
 * interfaces, WebViewProvider for the view and AppConfig for settings.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.base.util.LoadOptions;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.frame.FrameCallback;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.context.ModuleResult;
import com.uzmap.pkg.uzcore.window.FrameDelegate;
import com.uzmap.pkg.uzcore.window.PageListener;

import org.json.JSONObject;

/**
 * A web frame: a page in a WebView with its event handlers, modules and views.
 */
public interface FrameApi {

    void setName(String name);

    String getName();

    void initWebView();

    boolean handleKeyEvent(int keyCode);

    boolean onKeyDown(int keyCode);

    View asView();

    void setPageInfo(PageInfo pageInfo);

    /**
     * Same shape as FrameContainer.addFrameView, which tags the view with the id and falls back to
     * default layout params when params is null.
     */
    void addFrameView(View v, ViewGroup.LayoutParams params, String id, boolean isScale, boolean shouldDraw);

    PageInfo getPageInfo();

    boolean fireEvent(int eventType, JSONObject ret, String err);

    View findViewByName(String name);

    String getCurrentUrl();

    /**
     * AppConfig carries the widget's debug flag, cookie path and entry URL.
     */
    AppConfig getFrameConfig();

    int getFrameId();

    PageInfo getModuleInfo();

    Object invokeModule(String moduleName, String methodName, UZModuleContext moduleContext);

    /**
     * WebViewProvider only wraps a View that is given at its construction.
     */
    WebViewProvider getWebViewProvider();

    String getBridgeValue(String action);

    String getPageUrl();

    void setUrl(String url);

    int getFrameContentWidth();

    int getWidthInDp();

    int getHeightInDp();

    boolean isSuspended();

    void applyVisibility(boolean show);

    void applyGesture(boolean enable);

    boolean isLoaded();

    boolean scrollToAmount(int x, int y);

    boolean scrollByAmount(int x, int y);

    boolean pageUpGuarded(boolean top);

    boolean pageDownGuarded(boolean bottom);

    boolean postOrRunDelayed(Runnable action, long delay);

    boolean isMainFrame();

    boolean isPopup();

    boolean isOverlay();

    boolean isSubFrame();

    void setSuspended(boolean suspend);

    void checkFlingEnd();

    void addViewSafely(View childView, boolean preScrolledTouch);

    FrameCallback getCallback();

    void setCallback(FrameCallback callback);

    PageListener getPageListener();

    void setPageListener(PageListener listener);

    void handleEvent(EventContext context);

    void removeEventHandler(int eventType);

    /**
     * options holds the request headers as map entries, and the page setting through getSetting.
     */
    void loadPage(String url, LoadOptions options);

    void loadContent(String baseUrl, String data);

    void dispatchModuleResult(ModuleResult moduleResult, boolean pageSwipe);

    void notifyPageEnter();

    void notifyPageLeave();

    void onPageStarted(String url, Bitmap icon, boolean pageSwipe);

    void onPageFinished(String url, boolean pageSwipe);

    void onProgressChanged(int progress);

    void removeJsInterface(String interfaceName);

    /**
     * JsBridge declares no methods, so any object that implements it is accepted.
     */
    void addJsInterface(JsBridge bridge, String interfaceName);

    void removeFrameView(View view);

    void onFrameResume();

    void onFramePause();

    void restoreLayerType();

    int getPageStatus(int code);

    boolean scrollPageUp();

    void onTitleReceived(String title);

    FrameDelegate getFrameDelegate();
}
