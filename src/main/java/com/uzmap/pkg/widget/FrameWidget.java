/*
 * Hosts one page as a FrameLayout that implements FrameView. It keeps one registered page listener
 * per numeric event id and routes device, sensor, touch, swipe, key and scroll signals to those
 * listeners through dispatchEvent. Page lifecycle callbacks go to the FrameHost and are also
 * reported as numbered frame events, and each new page drops every listener the previous page set
 * up. The int bitfield stateFlags records which tap, swipe, overscroll-refresh, bounce and key
 * events are wanted, and the touch, key and overscroll handlers read it. initModules must run
 * before page callbacks or module calls, because those use the ModuleManager it creates; destroy
 * unhooks everything and sets the flag that the guarded methods check.
 */
package com.uzmap.pkg.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.deepe.common.sensor.SensorRegistry;
import com.deepe.common.text.TextUtil;
import com.deepe.device.state.BatteryInfo;
import com.deepe.device.state.BatteryListener;
import com.deepe.device.state.BatteryMonitor;
import com.deepe.device.state.ScreenListener;
import com.deepe.device.state.ScreenMonitor;
import com.deepe.monitor.net.NetworkListener;
import com.deepe.monitor.net.NetworkMonitor;
import com.uzmap.pkg.base.platform.OrientationListener;
import com.uzmap.pkg.base.platform.Platform;
import com.uzmap.pkg.base.util.RequestHeaders;
import com.uzmap.pkg.base.util.TaskRunner;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.AppMonitor;
import com.uzmap.pkg.uzcore.FrameView;
import com.uzmap.pkg.uzcore.GestureTracker;
import com.uzmap.pkg.uzcore.ScreenUtil;
import com.uzmap.pkg.uzcore.ScriptRequest;
import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.container.FrameContainer;
import com.uzmap.pkg.uzcore.container.FrameHost;
import com.uzmap.pkg.uzcore.external.JsonBuilder;
import com.uzmap.pkg.uzcore.frame.FrameCallback;
import com.uzmap.pkg.uzcore.frame.ViewEventListener;
import com.uzmap.pkg.uzcore.uzmodule.ModuleManager;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.event.ModuleRequest;
import com.uzmap.pkg.uzcore.view.ViewHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * frame类控件实现。
 *
 */
public class FrameWidget extends FrameLayout implements FrameView {

    /**
     * MIME type that loadContent passes to loadData when no base URL is given; it is fixed once
     * when the class is initialised.
     */
    public static final String CONTENT_TYPE;

    static {
        String mimetype = "text/html";

        // On SDK 21 and up the value becomes "text/html; charset=UTF-8"; below that it stays plain
        // "text/html".
        if (Platform.sdkInt >= 21) {
            mimetype += "; charset=UTF-8";
        }

        CONTENT_TYPE = mimetype;
    }

    /**
     * Pixel density captured once when the class loads, and shared by every instance for the
     * dp-to-px conversions below.
     */
    private static float density = ScreenUtil.density;

    /**
     * Minimum downward step in pixels between two overscroll callbacks for the refresh check to
     * count. At density 2 this is 3 px; at density 1.5 it truncates to 2.
     */
    private static int scrollThreshold = (int) (density * 1.5f);

    // 改变orientation事件监听
    private OrientationListener orientationListener;

    /**
     * Maps event id to the single EventContext registered for it. A second registration for the
     * same id replaces the first. dispatchEvent looks listeners up here, and page start and
     * destroy empty it.
     */
    private HashMap<Integer, EventContext> pendingCallbacks;

    /**
     * Set only by markDestroyed. Every method that reads frameContext_ or moduleBridge_ behind an
     * isDestroyed check relies on this flag.
     */
    private boolean destroyed = false;

    /**
     * Time of the last onScrollSettled call. It starts at construction time, so a settle within
     * 260 ms of creation does not fire event 6.
     */
    private long lastScrollTime = SystemClock.uptimeMillis();

    /**
     * Records that event 7 was dispatched while nothing listened for it, so addEventListener can
     * replay it. focusListened on the next line is the same idea for event 26, but it is not read
     * anywhere in this class.
     */
    private boolean notifyTop;
    private boolean focusListened;

    // 自动刷新的阈值
    private int refreshThreshold;

    // 触摸状态
    private int stateFlags;

    /**
     * The constructor casts its context to Activity, so constructing with any other Context throws
     * ClassCastException. destroy sets this to null.
     */
    private Activity activity;

    private boolean atScrollEdge;

    /**
     * Scroll position from the previous onOverScrolled call, used to measure the step size for the
     * refresh check.
     */
    private int lastScrollY;

    /**
     * False from onPageStarted until onPageFinished, which also runs when progress reaches 100.
     */
    private boolean loaded;

    protected String frameName;

    /**
     * Created lazily by ensureGestureHandler, and only when a tap or swipe bit is set. Once built
     * it is kept even after those bits are cleared.
     */
    private GestureTracker gestureHandler;

    /**
     * When true, onInterceptTouchEvent also feeds events to this view's own onTouchEvent. It is
     * only ever set to true, in addChildView.
     */
    private boolean interceptTouch;

    private NetworkListener networkListener;

    /**
     * mode selects the frame kind read by isWindow (0), isFrame (1) and isPopup (3); every mode
     * other than 0 counts as embedded. moduleBridge_ stays null until initModules is called.
     */
    public FrameWidget(int mode, Context ctx, FrameHost frameContext) {
        super(ctx);

        frameContext_ = frameContext;
        pendingCallbacks = new HashMap<>(10);
        mode_ = mode;
        activity = (Activity) ctx;
    }

    private boolean hasScrollEvents() {
        // 60 is 4|8|16|32, the four swipe bits set for events 15–18. Bit 1 is the tap bit
        // for event 13, and bit 2 gates overscroll refresh for event 6.
        return (stateFlags & 60) != 0;
    }

    /**
     * Bit 1 is set while a tap listener (event 13) is registered.
     */
    private boolean hasTouchEvents() {
        return (stateFlags & 1) != 0;
    }

    /**
     * True when no tap or swipe listener exists. dispatchTouchEvent then skips the gesture tracker
     * entirely. The overscroll bit 2 does not count here.
     */
    private boolean isIdle() {
        return !hasTouchEvents() && !hasScrollEvents();
    }

    /**
     * Builds the tracker once, using the platform touch slop and density. Taps dispatch event 13.
     * Swipes pass the tracker's direction value straight in as the event id looked up in
     * pendingCallbacks. Each callback re-checks its bits, so clearing a bit silences it without
     * dropping the tracker.
     */
    private void ensureGestureHandler() {
        if (gestureHandler != null) {
            return;
        }

        ViewConfiguration vc = ViewConfiguration.get(activity);
        gestureHandler = new GestureTracker(vc.getScaledTouchSlop(), density) {

            @Override
            public void onTap() {
                if (hasTouchEvents()) {
                    dispatchEvent(13, null, null);
                }
            }

            @Override
            public void onSwipe(int direction) {
                if (hasScrollEvents()) {
                    dispatchEvent(direction, null, null);
                }
            }

        };
    }

    /**
     * Bit 2 is set by setThreshold when an event 6 listener registers, and cleared when that
     * listener is removed.
     */
    private boolean isOverScrollEnabled() {
        return (stateFlags & 2) != 0;
    }

    /**
     * unregisterOnly removes the sensor and forgets the listener. Otherwise only the data or the
     * signal half is disabled.
     */
    private void updateOrientation(boolean data, boolean unregisterOnly) {
        // Nothing to do if no orientation sensor was ever registered.
        if (orientationListener == null) {
            return;
        }

        if (unregisterOnly) {
            SensorRegistry.unregister(activity, orientationListener);
            orientationListener = null;
            return;
        }

        // Turning off one half leaves the sensor registered. After removing both the 34 and 35
        // listeners it stays registered with both halves off, until a page start or destroy
        // unregisters it.
        if (data) {
            orientationListener.setDataEnabled(false);
        } else {
            orientationListener.setSignalEnabled(false);
        }

    }

    /**
     * Used for the tap and swipe bits, because these need the gesture tracker; setting one of them
     * also ensures the tracker exists.
     */
    private void setFlagBit(boolean enabled, int bit) {
        if (enabled) {
            setFlag(bit);
            ensureGestureHandler();
            return;
        }

        clearFlag(bit);
    }

    /**
     * Sets or clears a bit without touching the gesture tracker; used for the overscroll bit 2.
     */
    private void applyFlag(boolean enabled, int bit) {
        if (enabled) {
            setFlag(bit);
            return;
        }

        clearFlag(bit);
    }

    // 设置超时，单位秒
    private void scheduleTimeout(boolean enable, int seconds) {
        // Disabling always reaches AppMonitor. Enabling goes through only for a positive timeout:
        // 30 becomes setKeepAlive(true, 30000), while 0 or a negative value does nothing.
        if (!enable || seconds > 0) {
            AppMonitor.get(activity).setKeepAlive(enable, seconds * 1000);
        }
    }

    // bounce自动刷新控制
    private void setThreshold(int threshold) {
        // The threshold is given in dp and stored in pixels, so 50 at density 2 gives 100 px.
        // Calling this also turns on overscroll handling through bit 2.
        refreshThreshold = (int) (threshold * density);
        applyFlag(true, 2);
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    // 设置screenchange
    private ScreenListener screenListener;

    /**
     * Enabling reuses the existing listener and registers it with ScreenMonitor again; each screen
     * change dispatches event 20. Disabling unregisters the listener and drops it so the next
     * enable builds a new one.
     */
    private void setScreenListener(boolean enable) {
        if (enable) {
            if (screenListener == null) {
                screenListener = new ScreenListener() {

                    @Override
                    public void onChanged() {
                        dispatchEvent(20, null, null);
                    }
                };
            }
            ScreenMonitor.get(activity).register(screenListener);
            return;
        }

        if (screenListener != null) {
            ScreenMonitor.get(activity).unregister(screenListener);
            screenListener = null;
        }
    }

    /**
     * The first call creates the listener and registers it with SensorRegistry; later calls only
     * enable one half. Data callbacks dispatch event 34 with the sensor JSON, and signal callbacks
     * dispatch event 35.
     */
    private void setOrientationListener(boolean data) {
        if (orientationListener == null) {
            orientationListener = new OrientationListener() {

                @Override
                public void onSignal() {
                    dispatchEvent(35, null, null);
                }

                @Override
                public void onData(JSONObject ret) {
                    dispatchEvent(34, ret, null);
                }

            };
            SensorRegistry.register(activity, orientationListener);
        }

        if (data) {
            orientationListener.setDataEnabled(true);
        } else {
            orientationListener.setSignalEnabled(true);
        }
    }

    // 注册电池监听
    private BatteryListener batteryListener;

    /**
     * Each battery update goes out with its level and plugged state as JSON. Updates flagged as
     * broadcasts become event 4 and all others event 5, so one monitor serves both ids.
     */
    private void setBatteryListener(boolean enable) {
        if (enable) {
            if (batteryListener == null) {
                batteryListener = new BatteryListener() {

                    @Override
                    public void onBatteryChanged(boolean isBroadcast, BatteryInfo battery) {
                        JsonBuilder data = new JsonBuilder();
                        data.put("level", battery.level);
                        data.put("isPlugged", battery.plugged);
                        int id;
                        if (!isBroadcast) {
                            id = 5;
                        } else {
                            id = 4;
                        }
                        dispatchEvent(id, data.toJson(), "");
                    }
                };
            }

            // Registration happens on every enable call, including when the listener already
            // exists.
            BatteryMonitor.get(activity).register(batteryListener);
            return;
        }

        if (batteryListener != null) {
            BatteryMonitor.get(activity).unregister(batteryListener);
            batteryListener = null;
        }
    }

    /**
     * Network changes dispatch event 36. The new network type is sent under the key "url".
     */
    private void setNetworkListener(boolean enable) {
        if (enable) {
            if (networkListener == null) {
                networkListener = new NetworkListener() {

                    @Override
                    public void onChanged(String networkType) {
                        JsonBuilder data = new JsonBuilder();
                        data.put("url", networkType);
                        dispatchEvent(36, data.toJson(), null);
                    }
                };
            }

            NetworkMonitor.get(activity).register(networkListener);
            return;

        }

        if (networkListener != null) {
            NetworkMonitor.get(activity).unregister(networkListener);
            networkListener = null;
        }
    }

    /**
     * Only flips the flag. The teardown itself happens in destroy, which calls this last.
     */
    public final void markDestroyed() {
        destroyed = true;
    }

    /**
     * Looks up a descendant by its view tag; findViewByName uses it for names that start with "#".
     */
    protected View findChildView(String name) {
        return findViewWithTag(name);
    }

    public void injectScript(String expr) {
    }

    public void openUrl(String url) {
        isDestroyed();
    }

    public void setRemote(boolean remote) {
    }

    @Override
    public void updateTitle(String title) {
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    /**
     * Bit 64 holds the no-bounce setting, which isNoBounce reads back.
     */
    @Override
    public void setNoBounce(boolean noBounce) {
        if (noBounce) {
            setFlag(64);
        } else {
            clearFlag(64);
        }
    }

    @Override
    public void setScalable(boolean scalable) {
    }

    @Override
    public void onReceivedError(String url) {
        if (frameContext_ == null) {
            return;
        }

        // The host is told first and then the frame event 3 is reported, with progress -1 and the
        // failing URL in the title slot. A null host stops both.
        frameContext_.onReceivedError(this, url);
        reportEvent(3, -1, url, null);
    }

    @Override
    public boolean sendToBack(boolean backAndFront) {
        isDestroyed();
        return false;
    }

    @Override
    public boolean bringToFront(boolean backAndFront) {
        isDestroyed();
        return false;
    }

    @Override
    public void reload() {
    }

    public final void loadHtml(String baseUrl, String data, String mimeType) {
    }

    @Override
    public void evaluateScript(String js, ValueCallback callback) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getFrameName() {
        return frameName;
    }

    @Override
    public boolean isViewVisible() {
        return ViewHelper.isVisible(this);
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        return false;
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return false;
    }

    @Override
    public void goBack() {
    }

    @Override
    public void goForward() {
    }

    @Override
    public void clearCache(boolean diskFlag) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return false;
    }

    @Override
    public void goBackOrForward(int steps) {
    }

    @Override
    public WebViewProvider getWebViewProvider() {

        if (webViewProvider == null) {
            webViewProvider = new WebViewProvider(this);
        }

        return webViewProvider;
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public void pauseTimers() {
    }

    @Override
    public void resumeTimers() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }

    @Override
    public void setFeatureEnabled(boolean enable) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    }

    /**
     * An empty URL is ignored. Any URL starting with "http", which includes "https", marks the
     * frame as remote before loading.
     */
    @Override
    public void load(String url, RequestHeaders headers) {
        if (TextUtil.isEmpty(url)) {
            return;
        }

        setRemote(url.startsWith("http"));

        // Without headers the URL goes to openUrl. With headers, the header script is injected
        // before loadUrl runs, and the headers object is passed on as the header map.
        if (headers == null) {
            openUrl(url);
        } else {
            String script = headers.getScript();
            if (script != null) {
                injectScript(script);
            }
            loadUrl(url, headers);
        }
    }

    /**
     * Empty content is ignored. With a base URL the content goes to loadHtml with no MIME type;
     * without one it goes to loadData as CONTENT_TYPE in UTF-8.
     */
    @Override
    public void loadContent(String baseUrl, String data) {
        if (TextUtil.isEmpty(data)) {
            return;
        }

        if (!TextUtil.isEmpty(baseUrl)) {
            loadHtml(baseUrl, data, null);
        } else {
            loadData(data, CONTENT_TYPE, "UTF-8");
        }
    }

    @Override
    public void handleScript(ScriptRequest request, String script) {
    }

    /**
     * Marks the page loaded, tells the host, and reports frame event 2 with progress 100. It
     * assumes the host is still set, so it must not run after destroy.
     */
    @Override
    public void onPageFinished(String url, boolean pageSwipe) {
        setLoaded(true);
        frameContext_.onPageFinished(this, url, pageSwipe);
        reportEvent(2, 100, null, url);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, boolean pageSwipe) {
        setLoaded(false);
        // A new page drops every listener registered by the previous page, with its monitors, and
        // resets the bridge before the host is told.
        setScreenListener(false);
        setBatteryListener(false);
        setNetworkListener(false);
        updateOrientation(true, true);
        clearPendingState();
        moduleBridge_.reset();
        frameContext_.onPageStarted(this, url, favicon, pageSwipe);
        reportEvent(0, 0, null, url);
    }

    /**
     * Each change goes to the host and is reported as frame event 1. Reaching exactly 100 also
     * runs onPageFinished, with pageSwipe true only when getUrl returns an http or https URL.
     */
    @Override
    public void onProgressChanged(int progress) {
        frameContext_.onProgressChanged(this, progress);
        reportEvent(1, progress, null, null);

        if (100 == progress) {
            String url = getUrl();
            onPageFinished(url, URLUtil.isNetworkUrl(url));
        }
    }

    @Override
    public void onUrlChanged(String url) {
        // Reported as frame event 4, with the new URL in the url slot.
        reportEvent(4, 0, null, url);
    }

    @Override
    public boolean isEmbedded() {
        return mode_ != 0;
    }

    /**
     * Never returns null: after destroy, or when no title was set, it returns "".
     */
    @Override
    public String getDocumentTitle() {
        if (isDestroyed()) {
            return "";
        }

        return title != null ? title : "";
    }

    @Override
    public boolean isFrame() {
        return mode_ == 1;
    }

    @Override
    public boolean isPopup() {
        return mode_ == 3;
    }

    @Override
    public boolean isWindow() {
        return mode_ == 0;
    }

    @Override
    public void setFrameVisibility(int visibility) {
    }

    /**
     * Both view-insertion methods are ignored after destroy and otherwise passed to the host as
     * they are.
     */
    @Override
    public void requestChildView(View view) {
        if (isDestroyed()) {
            return;
        }
        frameContext_.handleChildView(view);
    }

    @Override
    public void insertView(View child, ViewGroup.LayoutParams layoutParams, String id, boolean drawChild, boolean drawTitle) {
        if (isDestroyed()) {
            return;
        }
        frameContext_.insertView(child, layoutParams, id, drawChild, drawTitle);
    }

    /**
     * Both scroll methods move this view's own content offset and redraw it. They return false
     * only after destroy.
     */
    @Override
    public boolean scrollByOffset(int x, int y) {
        if (isDestroyed()) {
            return false;
        }
        super.scrollBy(x, y);
        invalidate();
        return true;
    }

    @Override
    public boolean scrollToPosition(int x, int y) {
        if (isDestroyed()) {
            return false;
        }
        super.scrollTo(x, y);
        invalidate();
        return true;
    }

    @Override
    public boolean interceptKey(int keyCode) {
        int bit;

        // The keys map to the bits set for events 9, 11, 12 and 10. Returning true means a page
        // listener claims the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bit = 128;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            bit = 512;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            bit = 1024;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            bit = 256;
        } else {
            // 1000 表示长按返回键
            if (keyCode == 1000 && (stateFlags & 2048) != 0) {
                dispatchEvent(14, null, null);
                return true;
            }
            return false;
        }

        // Example: with only bit 128 set, BACK returns true while MENU and the volume keys return
        // false.
        return (bit & stateFlags) != 0;
    }

    /**
     * Reads the requested edge of the parent view, or of this view when there is no parent, in the
     * coordinates of that view's own parent. An align value other than TOP, LEFT, BOTTOM or RIGHT
     * gives 0.
     */
    @Override
    public int getEdge(int align) {
        View parent = (View) getParent();

        if (parent == null) {
            parent = this;
        }

        int value = 0;

        if (align == Gravity.TOP) {
            value = parent.getTop();
        } else if (align == Gravity.LEFT) {
            value = parent.getLeft();
        } else if (align == Gravity.BOTTOM) {
            value = parent.getBottom();
        } else if (align == Gravity.RIGHT) {
            value = parent.getRight();
        }

        return value;
    }

    /**
     * Passes the query to the module manager, so initModules must have run and destroy must not
     * have.
     */
    @Override
    public String queryModule(String id) {
        return moduleBridge_.query(id);
    }

    @Override
    public int getWidthDp() {
        return ScreenUtil.pxToDp(getWidth());
    }

    @Override
    public int getHeightDp() {
        return ScreenUtil.pxToDp(getHeight());
    }

    /**
     * A second call returns at once. Listeners and sensors are released before the view leaves its
     * parent and the bridge is released. The references are cleared next, and the destroyed flag
     * is set last.
     */
    @Override
    public void destroy() {
        if (isDestroyed()) {
            return;
        }

        setScreenListener(false);
        setBatteryListener(false);
        setNetworkListener(false);
        updateOrientation(true, true);
        ViewGroup parent = (ViewGroup) getParent();
        if (null != parent)
            parent.removeView(this);

        // release runs before clearPendingState and before the field is set to null, while the
        // bridge is still reachable.
        moduleBridge_.release();
        clearPendingState();
        moduleBridge_ = null;
        frameContext_ = null;
        activity = null;
        clearCache(false);
        markDestroyed();
    }

    private void clearPendingState() {
        pendingCallbacks.clear();
    }

    /**
     * Events always reach the normal dispatch. The gesture tracker also sees them only while a tap
     * or swipe listener is registered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (isIdle()) {
            return super.dispatchTouchEvent(ev);
        }

        if (gestureHandler != null) {
            gestureHandler.handleTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Unlike most host accessors here, the width and height getters have no destroyed check, so
     * they need a live host.
     */
    @Override
    public int getHostWidth() {
        return frameContext_.getHostWidth();
    }

    @Override
    public void setDocumentTitle(String title) {
        this.title = title;
    }

    @Override
    public int getHostHeight() {
        return frameContext_.getHostHeight();
    }

    /**
     * An empty name returns the parent, or this view when it has none. "#name" searches this
     * view's descendants by tag, without the "#". Any other name is resolved by the host.
     */
    @Override
    public View findViewByName(String name) {
        if (TextUtil.isEmpty(name)) {
            View parent = (View) getParent();
            return parent == null ? this : parent;
        }

        if (name.startsWith("#")) {
            return findChildView(name.substring(1));
        }

        return frameContext_.findViewByName(name);
    }

    @Override
    public void setFrameName(String name) {
        frameName = name;
    }

    private String title;

    private ViewEventListener viewEventListener;

    private FrameCallback frameCallback;

    /**
     * Created in initModules. onPageStarted resets it, destroy releases it and sets it to null.
     */
    private ModuleManager moduleBridge_;

    private int mode_;

    /**
     * Receives page, error and progress callbacks and frame events, and may claim listener
     * registrations. destroy sets it to null.
     */
    private FrameHost frameContext_;

    private WebViewProvider webViewProvider;

    @Override
    public FrameCallback getFrameCallback() {
        return frameCallback;
    }

    @Override
    public boolean isNoBounce() {
        return (stateFlags & 64) != 0;
    }

    @Override
    public PageInfo getHostModuleScope() {
        return isDestroyed() ? null : frameContext_.getModuleScope();
    }

    /**
     * When no scope has been set, each call returns a new PageInfo built from null, which is not
     * stored.
     */
    @Override
    public PageInfo getModuleScope() {
        if (isDestroyed()) {
            return null;
        }

        return (moduleScope == null) ? new PageInfo(null) : moduleScope;
    }

    @Override
    public void setModuleScope(PageInfo moduleScope) {
        this.moduleScope = moduleScope;
    }

    @Override
    public Object callModule(String module, String method, UZModuleContext moduleContext) {
        return moduleBridge_.invoke(module, method, moduleContext);
    }

    @Override
    public ViewEventListener getViewEventListener() {
        return viewEventListener;
    }

    @Override
    public void setViewEventListener(ViewEventListener listener) {
        this.viewEventListener = listener;
    }

    @Override
    public AppConfig getAppInfo() {
        return isDestroyed() ? null : frameContext_.getAppInfo();
    }

    public UZWidgetInfo getWidgetInfo() {
        if (isDestroyed()) {
            return null;
        }
        return frameContext_.getAppInfo().getWidgetInfo();
    }

    @Override
    public String getWindowName() {
        if (isDestroyed()) {
            return null;
        }
        return frameContext_.getWindowName();
    }

    private PageInfo moduleScope;

    /**
     * Both notify methods cast the parent to FrameContainer, so a parent of any other ViewGroup
     * type throws ClassCastException. With no parent they do nothing.
     */
    @Override
    public void notifyOpen() {
        final FrameContainer container = (FrameContainer) getParent();
        if (container != null) {
            container.onChildOpen();
        }
    }

    @Override
    public void notifyClose() {
        FrameContainer container = (FrameContainer) getParent();
        if (container != null) {
            container.onChildClose();
        }
    }

    /**
     * Produces text of the form "frame[name]@" followed by the identity hash in hex.
     */
    @Override
    public String toString() {
        return "frame[" + getFrameName() + "]@" + Integer.toHexString(hashCode());
    }

    /**
     * Fires event 6 only when more than 260 ms have passed since the previous call. The timestamp
     * updates on every call, so steady repeated calls keep it quiet. Example: calls at 1000, 1100
     * and 1500 ms fire only at 1500, because 400 is greater than 260 while 100 is not.
     */
    @Override
    public void onScrollSettled() {

        if (!isOverScrollEnabled()) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        long delta = now - lastScrollTime;
        lastScrollTime = now;

        if (delta > 260) {
            dispatchEvent(6, null, "");
        }
    }

    /**
     * Reads debug mode and the entry URL from the host's app config, so it needs a live host. It
     * must run before anything that uses moduleBridge_.
     */
    @Override
    public void initModules() {

        AppConfig config = getAppInfo();
        boolean debug = config.debug;
        String entryUrl = config.getEntryUrl();

        moduleBridge_ = new ModuleManager(this);
        moduleBridge_.init(debug, entryUrl);
    }

    /**
     * While the view is shown, the task runs on the view's own queue. Otherwise it goes to
     * TaskRunner, delayed only for a positive timeout. The result is true in every case.
     */
    @Override
    public boolean postTask(Runnable runnable, long timeout) {
        if (isShown()) {
            postDelayed(runnable, timeout);
        } else {
            if (timeout > 0) {
                TaskRunner.postDelayed(runnable, timeout);
            } else {
                TaskRunner.post(runnable);
            }
        }
        return true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public void setFlag(int flag) {
        stateFlags |= flag;
    }

    public void clearFlag(int flag) {
        stateFlags &= ~flag;
    }

    /**
     * Dropped after destroy. Otherwise it goes to the host tagged with this frame's name. Type
     * codes used here: 0 started, 1 progress, 2 finished, 3 error, 4 URL changed.
     */
    public void reportEvent(int notifyType, int progress, String title, String url) {
        if (isDestroyed()) {
            return;
        }
        frameContext_.dispatchFrameEvent(getFrameName(), notifyType, progress, title, url);
    }

    /**
     * Returns true only when a listener is registered for the id. JSON data takes priority over
     * the message, so the message is sent only when data is null.
     */
    @Override
    public boolean dispatchEvent(int id, JSONObject data, String message) {
        EventContext cb = null;

        if (!pendingCallbacks.isEmpty()) {
            cb = pendingCallbacks.get(id);
        }

        if (cb != null) {
            if (data != null) {
                cb.success(data, false);
            } else {
                cb.success(message, false, false);
            }
            return true;
        }

        // An unheard event 7 is remembered, and addEventListener replays it when a listener for 7
        // registers later.
        if (id == 7) {
            notifyTop = true;
        }

        if (id == 26) {
            focusListened = true;
        }

        return false;
    }

    /**
     * An invalid context is ignored, and one claimed by the host is never stored. Otherwise the
     * context is stored under its event type first, and then that type's source is started or its
     * bit set. A type with no case, such as 26, is only stored.
     */
    @Override
    public void addEventListener(EventContext eventContext) {

        if (eventContext.isInvalid()) {
            return;
        }

        if (frameContext_.interceptListener(eventContext)) {
            return;
        }

        pendingCallbacks.put(eventContext.eventType, eventContext);
        final int index = eventContext.eventType;
        int bit;

        // Events 4 and 5 share one battery monitor; 6 sets the overscroll threshold from the
        // listener's "threshold" option. AppMonitor watches 21 and 22, the orientation sensor
        // serves 34 and 35, and the network monitor serves 36.
        if (index == 4 || index == 5) {

            setBatteryListener(true);
            return;

        } else if (index == 6) {

            setThreshold(eventContext.optInt("threshold"));
            return;

        } else if (index == 7) {

            // notifyTop is set when event 7 fired with no listener, and nothing here clears it.
            // Every later registration for 7 therefore gets an immediate replay.
            if (notifyTop) {
                dispatchEvent(7, null, null);
            }

            return;

        } else if (index == 20) {

            setScreenListener(true);
            return;

        } else if (index == 21 || index == 22) {

            AppMonitor.get(activity).watchEvent(index);
            return;

        } else if (index == 34) {

            setOrientationListener(true);
            return;

        } else if (index == 35) {

            setOrientationListener(false);
            return;

        } else if (index == 36) {

            setNetworkListener(true);
            return;

        }

        // Event 28 turns on keep-alive, using the listener's "timeout" option in seconds.
        if (index == 28) {
            scheduleTimeout(true, eventContext.optInt("timeout"));
            return;
        }

        if (index == 13) {
            setFlagBit(true, 1);
            return;
        }

        // Swipe ids 15 to 18 map to bits 4, 8, 16 and 32, which hasScrollEvents tests together as
        // 60.
        if (index == 15) {
            bit = 4;
        } else if (index == 16) {
            bit = 8;
        } else if (index == 17) {
            bit = 16;
        } else if (index == 18) {
            bit = 32;
        } else {
            bit = 0;
        }

        if (bit != 0) {
            setFlagBit(true, bit);
            return;
        }

        // 按键类事件只记录标志位
        if (index == 9) {
            // Key ids 9 to 12 map to bits 128, 256, 512 and 1024, which interceptKey checks for
            // BACK, MENU, VOLUME_UP and VOLUME_DOWN. Id 14 maps to bit 2048 for the long-press
            // back code.
            bit = 128;
        } else if (index == 10) {
            bit = 256;
        } else if (index == 11) {
            bit = 512;
        } else if (index == 12) {
            bit = 1024;
        } else if (index == 14) {
            bit = 2048;
        } else {
            return;
        }

        setFlag(bit);
    }

    /**
     * The host may claim the removal first. Otherwise nothing is undone unless a listener was
     * actually stored for the id. The steps mirror addEventListener, except that ids 21 and 22 are
     * not unwatched and id 7 needs no undo.
     */
    @Override
    public void removeEventListener(int id) {

        if (frameContext_.interceptRemoveListener(id)) {
            return;
        }

        EventContext cb = pendingCallbacks.remove(id);

        if (cb != null) {
            // The listener has already been removed, so the battery monitor stops only when
            // neither 4 nor 5 is still registered.
            if (id == 4 || id == 5) {
                if (pendingCallbacks.containsKey(4)
                        || pendingCallbacks.containsKey(5)) {
                    return;
                }

                setBatteryListener(false);
                return;

            } else if (id == 6) {

                applyFlag(false, 2);
                return;

            } else if (id == 20) {

                setScreenListener(false);
                return;

            } else if (id == 36) {

                setNetworkListener(false);
                return;

            } else if (id == 34) {

                // Only the data or signal half is turned off here; the sensor stays registered.
                updateOrientation(true, false);
                return;

            } else if (id == 35) {

                updateOrientation(false, false);
                return;

            }

            // Turns keep-alive off whatever timeout the listener had asked for.
            if (id == 28) {
                scheduleTimeout(false, 0);
                return;
            }

            if (id == 13) {
                setFlagBit(false, 1);
                return;
            }

            int bit = 0;
            if (id == 15) {
                bit = 4;
            } else if (id == 16) {
                bit = 8;
            } else if (id == 17) {
                bit = 16;
            } else if (id == 18) {
                bit = 32;
            }

            if (bit != 0) {
                setFlagBit(false, bit);
                return;
            }

            if (id == 9) {
                bit = 128;
            } else if (id == 10) {
                bit = 256;
            } else if (id == 11) {
                bit = 512;
            } else if (id == 12) {
                bit = 1024;
            } else if (id == 14) {
                bit = 2048;
            } else {
                return;
            }

            clearFlag(bit);

        }

    }

    @Override
    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    /**
     * Passes the request to the parent container and drops it when there is no parent. As in
     * notifyOpen, a parent that is not a FrameContainer throws ClassCastException.
     */
    @Override
    public void requestModule(ModuleRequest request, boolean addRef) {

        FrameContainer container = (FrameContainer) getParent();

        if (container == null) {
            return;
        }

        container.requestModule(request, addRef);
    }

    @Override
    public void addChildView(View child, boolean hookTouchListener) {
        addView(child);

        // A false argument leaves an earlier true setting in place.
        if (hookTouchListener) {
            interceptTouch = hookTouchListener;
        }
    }

    /**
     * The threshold test runs only while overscroll refresh is on. An overscroll clamped at a
     * positive vertical offset counts as reaching the bottom and goes straight to the settle
     * check.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (!isOverScrollEnabled()) {
            return;
        }

        atScrollEdge = clampedY && scrollY > 0;

        if (clampedY && scrollY > 0) {
            onScrollSettled();
            return;
        }

        // Content height is scaled by density to pixels, and the trigger line sits
        // refreshThreshold above it. Example: content 1000 at density 2 gives 2000 px; threshold
        // 100 puts triggerLine at 1900. With height 800, scrollY 1150 gives scrollBottom 1950, which
        // passes the check when the step from lastScrollY is over scrollThreshold.
        int fullHeight = (int) (getContentHeight() * density);
        int triggerLine = fullHeight - refreshThreshold;
        int scrollBottom = scrollY + getHeight();


        // A step counts as too small when the downward move since the last call is at most
        // scrollThreshold, unless the view bottom sits exactly on the content bottom. Both
        // conditions exist so that slow creeping does not fire the refresh, while resting exactly
        // at the end still does.
        boolean stepTooSmall = scrollY - lastScrollY <= scrollThreshold && scrollBottom != fullHeight;

        // Updated on every overscroll while refresh is on, including calls that do not trigger, so
        // each step is measured from the previous callback.
        lastScrollY = scrollY;

        if (scrollBottom >= triggerLine && !stepTooSmall) {
            onScrollSettled();
        }

    }

    /**
     * In hook mode, events the parent logic does not intercept are still passed to this view's
     * onTouchEvent, so it sees touches that go on to its children. The return value is unchanged,
     * so children still receive those events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptTouch) {
            return super.onInterceptTouchEvent(ev);
        }

        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (!intercepted) {
            onTouchEvent(ev);
        }

        return intercepted;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public FrameHost getFrameHost() {
        return frameContext_;
    }
}
