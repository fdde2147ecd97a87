/*
 * A WebView that acts as one frame of a page and turns device, key, focus, touch and scroll
 * activity into numbered events delivered to page-registered EventContext handlers. handleEvent
 * stores a handler per event type and starts the matching monitor or sets a bit in flags;
 * removeEventHandler undoes that, and onPageStarted drops every handler and monitor when a new
 * page loads. The flags bits are shared by handler registration, key handling, the gesture tracker
 * and the over-scroll check. Layout, URL, config and load-progress work is passed to the
 * FrameDelegate, which destroy sets to null, so most delegate calls check isDestroyed first.
 */
package com.uzmap.pkg.uzcore.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.deepe.common.sensor.SensorRegistry;
import com.deepe.common.text.TextUtil;
import com.deepe.device.link.UrlListener;
import com.deepe.device.link.UrlMonitor;
import com.deepe.device.state.BatteryInfo;
import com.deepe.device.state.BatteryListener;
import com.deepe.device.state.BatteryMonitor;
import com.deepe.device.state.ScreenListener;
import com.deepe.device.state.ScreenMonitor;
import com.uzmap.pkg.base.platform.OrientationListener;
import com.uzmap.pkg.base.platform.Platform;
import com.uzmap.pkg.base.util.LoadOptions;
import com.uzmap.pkg.base.util.TaskRunner;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.AppMonitor;
import com.uzmap.pkg.uzcore.FrameApi;
import com.uzmap.pkg.uzcore.GestureTracker;
import com.uzmap.pkg.uzcore.JsBridge;
import com.uzmap.pkg.uzcore.ScreenUtil;
import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.external.JsonBuilder;
import com.uzmap.pkg.uzcore.frame.base.BaseWebView;
import com.uzmap.pkg.uzcore.frame.base.FrameSettings;
import com.uzmap.pkg.uzcore.uzmodule.ModuleManager;
import com.uzmap.pkg.uzcore.uzmodule.PageInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.context.ModuleResult;
import com.uzmap.pkg.uzcore.window.FrameDelegate;
import com.uzmap.pkg.uzcore.window.PageListener;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class WebFrame extends BaseWebView implements FrameApi, FrameChromeClient.Callback {

    /**
     * Minimum pause in milliseconds between scroll-to-bottom notifications; checkFlingEnd compares
     * it with the time since its previous call.
     */
    private static final int SCROLL_DELAY = 260;

    /**
     * Read once when the class loads and used to turn dp values into pixels.
     */
    private static float density = ScreenUtil.density;

    /**
     * Smallest downward scroll step, in pixels, that onOverScrolled counts as movement; at density
     * 2 it is (int) 3.0 = 3.
     */
    private static int edgeTolerance = (int) (1.5f * density);

    /**
     * Comes from the constructor's cast, so the Context passed in must be an Activity; set to null
     * by destroy.
     */
    private Activity activity;

    // Bit set: 1 tap, 2 scroll to bottom, 0x3c swipes, 0x40 suspended, 128-1024 keys, 0x800 key 1000.
    private int flags;

    /**
     * 0 is the main frame, 1 a popup and 3 an overlay; any non-zero value counts as a sub frame.
     */
    private int frameType;

    private String name;

    /**
     * Holds one handler per event type, so registering a type again replaces the earlier handler.
     */
    private HashMap<Integer, EventContext> eventCallbacks;

    private GestureTracker gestureDetector;

    private String url;

    /**
     * Distance in pixels above the content bottom at which scrolling can raise event 6;
     * setScrollThreshold derives it from a dp value.
     */
    private int pixelThreshold;

    private int lastScrollY;

    private boolean atBottom;

    /**
     * Once addViewSafely sets this, nothing in this class clears it again.
     */
    private boolean interceptTouch;

    /**
     * Set when onInterceptTouchEvent has already passed an ACTION_DOWN to onTouchEvent; the next
     * onTouchEvent call clears it and returns at once.
     */
    private boolean touchConsumed;

    private boolean loaded;

    /**
     * Records that event 7 fired while no handler was present, so handleEvent can replay it when
     * one registers.
     */
    private boolean notifyTop;

    /**
     * Same as notifyTop, for focus event 26.
     */
    private boolean focusListened;

    private BatteryListener batteryListener;

    private ScreenListener screenListener;

    private UrlListener urlListener;

    private OrientationListener orientationListener;

    private FrameDelegate frameDelegate;

    private PageInfo pageInfo;

    private FrameCallback callback;

    private WebViewProvider webViewProvider;

    private ModuleManager moduleManager;

    /**
     * Starts at construction time, so the first checkFlingEnd call measures the gap from creation.
     */
    private long lastScrollTime = SystemClock.uptimeMillis();

    private PageListener pageListener;

    public WebFrame(int frameType, Context context, FrameDelegate delegate) {
        // The base view is told whether this is the main frame, the same test isMainFrame uses.
        super(context, frameType == 0);
        this.frameDelegate = delegate;
        this.frameType = frameType;
        this.activity = (Activity) context;
        // Handlers are keyed by their event type number.
        this.eventCallbacks = new HashMap<Integer, EventContext>(10);
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initWebView() {
        setNetworkAvailable(true);
        // Config comes from the delegate; before destroy it is non-null, which the following reads
        // need.
        AppConfig frameConfig = getFrameConfig();
        boolean debug = frameConfig.debug;
        String cookiePath = frameConfig.getCookiePath();
        FrameSettings.applyDebug(this, debug);

        FrameChromeClient chromeClient = FrameChromeClient.create(activity);
        // Registers this frame as the chrome client's callback, so this class's Callback methods
        // get the chrome client's notifications.
        chromeClient.setCallback(this);
        setWebChromeClient(chromeClient);

        setWebViewClient(FrameWebViewClient.create(activity, debug, cookiePath));
        // The module manager holds this frame; invokeModule and getBridgeValue go through it.
        this.moduleManager = new ModuleManager(this);
        moduleManager.init(debug, cookiePath);
    }

    /**
     * A true argument creates the listener once and registers it; false unregisters it and drops
     * it, so the next true builds a new one.
     */
    private void setScreenListening(boolean isKeep) {
        if (isKeep) {
            if (screenListener == null) {
                screenListener = new ScreenListener() {
                    @Override
                    public void onChanged() {
                        // Every screen change is reported as event 20 with no payload.
                        fireEvent(20, null, null);
                    }
                };
            }
            ScreenMonitor.get(activity).register(screenListener);
        } else if (screenListener != null) {
            ScreenMonitor.get(activity).unregister(screenListener);
            screenListener = null;
        }
    }

    // Maps key codes to the flag bits set by events 9-12; key 1000 fires event 14.
    @Override
    public boolean handleKeyEvent(int keyCode) {
        // For the four hardware keys the result is true only when the matching bit is set, e.g.
        // KEYCODE_BACK maps to 128, which handleEvent sets for event 9; these keys fire nothing
        // here.
        int eventFlag = 0;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            eventFlag = 256;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            eventFlag = 128;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            eventFlag = 1024;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            eventFlag = 512;
        } else if (keyCode == 1000) {
            // Bit 0x800 (2048) is set by registering event 14; only then is key 1000 handled and
            // reported.
            boolean useHandler = (flags & 0x800) != 0;
            if (useHandler) {
                fireEvent(14, null, null);
            }
            return useHandler;
        } else {
            // Any other key is reported as not handled, whatever the flags hold.
            return false;
        }
        return (flags & eventFlag) != 0;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Every key press is reported as event 25 with its code, and the method returns true
        // whether or not a handler exists.
        JSONObject ret = new JSONObject();
        try {
            ret.put("keyCode", keyCode);
        } catch (Exception ignored) {
        }
        fireEvent(25, ret, null);
        return true;
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    @Override
    public void addFrameView(View v, ViewGroup.LayoutParams params, String id, boolean isScale, boolean shouldDraw) {
        // Views handed in after destroy are ignored because the delegate is gone.
        if (isDestroyed()) {
            return;
        }
        frameDelegate.addFrameView(v, params, id, isScale, shouldDraw);
    }

    private void setBatteryListening(boolean isKeep) {
        if (isKeep) {
            if (batteryListener == null) {
                // One listener serves events 4 and 5: a non-broadcast update goes to 5, a
                // broadcast one to 4, both with level and isPlugged.
                batteryListener = new BatteryListener() {
                    @Override
                    public void onBatteryChanged(boolean isBroadcast, BatteryInfo battery) {
                        JsonBuilder info = new JsonBuilder();
                        info.put("level", battery.level);
                        info.put("isPlugged", battery.plugged);
                        if (!isBroadcast) {
                            fireEvent(5, info.toJson(), "");
                        } else {
                            fireEvent(4, info.toJson(), "");
                        }
                    }
                };
            }

            BatteryMonitor.get(activity).register(batteryListener);
        } else if (batteryListener != null) {
            BatteryMonitor.get(activity).unregister(batteryListener);
            batteryListener = null;
        }
    }

    private void setUrlListening(boolean isKeep) {
        if (isKeep) {
            if (urlListener == null) {
                // Each URL the monitor reports goes to event 36 as {"url": ...}.
                urlListener = new UrlListener() {
                    @Override
                    public void onUrl(String url) {
                        JsonBuilder info = new JsonBuilder();
                        info.put("url", url);
                        fireEvent(36, info.toJson(), null);
                    }
                };
            }
            UrlMonitor.get(activity).register(urlListener);
        } else if (urlListener != null) {
            UrlMonitor.get(activity).unregister(urlListener);
            urlListener = null;
        }
    }

    @Override
    public PageInfo getPageInfo() {
        // Null after destroy; otherwise never null, since a fresh empty PageInfo is built on each
        // call when none was set.
        if (isDestroyed()) {
            return null;
        }

        if (pageInfo == null) {
            return new PageInfo(null);
        }
        return pageInfo;
    }


    private boolean isIdleTouch() {
        // True when neither the tap bit 1 nor any swipe bit in 0x3c is set, so touches skip the
        // gesture tracker.
        return !hasTopFlag() && !hasEdgeFlags();
    }

    @Override
    public boolean fireEvent(int eventType, JSONObject ret, String err) {
        // Returns true only when a handler for the type exists; a non-null ret is sent in
        // preference to err.
        EventContext cb = null;
        // Skips the map lookup when no handler is registered at all.
        if (!eventCallbacks.isEmpty()) {
            cb = eventCallbacks.get(eventType);
        }
        if (cb != null) {
            if (ret != null) {
                cb.success(ret, false);
            } else {
                cb.success(err, false, false);
            }
            return true;
        }
        // Remember events fired before a handler was registered.
        if (eventType == 7) {
            notifyTop = true;
        }
        // Together with event 7 above, these are the only types remembered for a later replay.
        if (eventType == 26) {
            focusListened = true;
        }
        return false;
    }

    @Override
    public View findViewByName(String name) {
        // An empty name means the frame itself: its parent view, or this view when it has no
        // parent.
        if (TextUtil.isEmpty(name)) {
            View parent = (View) getParent();
            return parent == null ? this : parent;
        }
        return frameDelegate.findViewByName(name);
    }

    @Override
    public void destroy() {
        // A second call does nothing, since the frame is already destroyed.
        if (isDestroyed()) {
            return;
        }
        // Monitors are stopped before activity is set to null, because they are looked up by
        // activity.
        setScreenListening(false);
        setBatteryListening(false);
        setUrlListening(false);
        // With clear true the orientation listener is unregistered and dropped.
        updateOrientationListener(true, true);

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // The module manager is released before its field is set to null; invokeModule and
        // getBridgeValue then have no manager.
        moduleManager.release();
        eventCallbacks.clear();
        moduleManager = null;
        frameDelegate = null;
        activity = null;
        // WebView.clearCache(false) clears the in-memory cache and keeps disk files.
        clearCache(false);
        releaseResources();
        super.destroy();
    }

    @Override
    public String getCurrentUrl() {
        if (isDestroyed()) {
            return null;
        }
        // The URL comes from the delegate, unlike getPageUrl, which returns the value stored by
        // setUrl.
        return frameDelegate.getCurrentUrl();
    }

    @Override
    public AppConfig getFrameConfig() {
        if (isDestroyed()) {
            return null;
        }
        return frameDelegate.getConfig();
    }

    @Override
    public int getFrameId() {
        return frameDelegate.getFrameId();
    }

    public UZWidgetInfo getWidgetInfo() {
        if (isDestroyed()) {
            return null;
        }
        return frameDelegate.getConfig().getWidgetInfo();
    }

    @Override
    public PageInfo getModuleInfo() {
        if (isDestroyed()) {
            return null;
        }
        return frameDelegate.getModuleInfo();
    }

    @Override
    public Object invokeModule(String moduleName, String methodName, UZModuleContext moduleContext) {
        return moduleManager.invoke(moduleName, methodName, moduleContext);
    }

    @Override
    public WebViewProvider getWebViewProvider() {
        // Built on first request, then the same provider is returned each time.
        if (webViewProvider == null) {
            webViewProvider = new WebViewProvider(this);
        }
        return webViewProvider;
    }

    @Override
    public String getBridgeValue(String action) {
        return moduleManager.query(action);
    }

    @Override
    public String getPageUrl() {
        if (isDestroyed()) {
            return "";
        }
        // Returns an empty string rather than null when no URL was set or after destroy.
        return this.url == null ? "" : this.url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getFrameContentWidth() {
        return frameDelegate.getFrameContentWidth();
    }

    @Override
    public int getWidthInDp() {
        // Pixel size of the view converted to dp; the height method below does the same.
        return ScreenUtil.pxToDp(getWidth());
    }

    @Override
    public int getHeightInDp() {
        return ScreenUtil.pxToDp(getHeight());
    }

    @Override
    public boolean isSuspended() {
        // Bit 0x40 is set and cleared only through setSuspended.
        return (flags & 0x40) != 0;
    }

    @Override
    public void applyVisibility(boolean show) {
        FrameSettings.applyVisibility(this, show);
    }

    public void applyOverScroll(boolean overScroll) {
        FrameSettings.applyOverScroll(this, overScroll);
    }

    @Override
    public void applyGesture(boolean enable) {
        FrameSettings.applyGesture(this, enable);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean scrollToAmount(int x, int y) {
        if (isDestroyed()) {
            return false;
        }
        // After the base scroll, invalidate forces a redraw; false is returned only after destroy.
        super.scrollTo(x, y);
        invalidate();
        return true;
    }

    @Override
    public boolean scrollByAmount(int x, int y) {
        if (isDestroyed()) {
            return false;
        }
        super.scrollBy(x, y);
        invalidate();
        return true;
    }

    @Override
    public boolean pageUpGuarded(boolean top) {
        if (isDestroyed()) {
            return false;
        }
        // WebView.pageUp with top true jumps to the top instead of one page; pageDownGuarded below
        // works the same way toward the bottom.
        return super.pageUp(top);
    }

    @Override
    public boolean pageDownGuarded(boolean bottom) {
        if (isDestroyed()) {
            return false;
        }
        return super.pageDown(bottom);
    }


    // Posts on this view while shown, otherwise through the shared runner.
    @Override
    public boolean postOrRunDelayed(final Runnable action, long delay) {
        // isShown is true only while this view and all its ancestors are visible and attached; a
        // hidden frame uses the shared runner, and a zero or negative delay becomes a plain post.
        if (isShown()) {
            postDelayed(action, delay);
        } else {
            if (delay > 0) {
                TaskRunner.postDelayed(action, delay);
            } else {
                TaskRunner.post(action);
            }
        }
        return true;
    }

    @Override
    public boolean isMainFrame() {
        return frameType == 0;
    }

    @Override
    public boolean isPopup() {
        return frameType == 1;
    }

    @Override
    public boolean isOverlay() {
        return frameType == 3;
    }

    @Override
    public boolean isSubFrame() {
        // True for popups, overlays and every other non-zero type.
        return frameType != 0;
    }

    private boolean hasFlag(int bitmask) {
        return (flags & bitmask) != 0;
    }


    @Override
    public void setSuspended(boolean suspend) {
        if (suspend) {
            // 64 is the same bit as 0x40 tested by isSuspended.
            addFlags(64);
        } else {
            clearFlags(64);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void addFlags(int bitmask) {
        // Bits are ORed in here and removed with AND-NOT in clearFlags; other bits are left as
        // they are.
        flags |= bitmask;
    }

    @SuppressWarnings("WeakerAccess")
    public void clearFlags(int bitmask) {
        flags &= ~bitmask;
    }

    // Fires event 6 at most once per SCROLL_DELAY ms while the bottom flag is set.
    @Override
    public void checkFlingEnd() {
        if (!hasFlag(2)) {
            return;
        }
        // Each call updates lastScrollTime, so calls at 1000 and 1200 ms give a delta of 200, no
        // event, and a new reference of 1200; a steady run of calls under 260 ms apart fires
        // nothing until there is a pause.
        long now = SystemClock.uptimeMillis();
        long delta = now - lastScrollTime;
        lastScrollTime = now;
        if (delta > SCROLL_DELAY) {
            fireEvent(6, null, "");
        }
    }

    @Override
    public void addViewSafely(View childView, boolean preScrolledTouch) {
        // A false preScrolledTouch leaves interceptTouch as it was, so it never turns interception
        // off.
        addView(childView);
        if (preScrolledTouch) {
            interceptTouch = preScrolledTouch;
        }
    }


    private boolean hasEdgeFlags() {
        // 0x3c covers bits 4, 8, 16 and 32, set by events 15, 16, 17 and 18.
        return hasFlag(0x3c);
    }

    private boolean hasBottomFlag() {
        return hasFlag(2);
    }

    private boolean hasTopFlag() {
        return hasFlag(1);
    }

    private void initGestureDetector() {
        // Built once, on the first enabled tap or swipe; it stays even after those bits are
        // cleared, and onTouchEvent skips it when no bit is set.
        if (gestureDetector != null) {
            return;
        }
        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        gestureDetector = new GestureTracker(touchSlop, density) {
            @Override
            public void onTap() {
                if (hasTopFlag()) {
                    // A tap raises event 13 only while its handler's bit 1 is set.
                    fireEvent(13, null, null);
                }
            }

            @Override
            public void onSwipe(int direction) {
                if (hasEdgeFlags()) {
                    // The direction value is used directly as the event type, so a swipe reaches a
                    // handler only when that value equals a registered swipe event.
                    fireEvent(direction, null, null);
                }
            }
        };
    }

    /**
     * Does nothing when no listener exists; destroy and onPageStarted pass clear, and
     * removeEventHandler turns off one side only.
     */
    private void updateOrientationListener(boolean data, boolean clear) {
        // With clear, the listener is unregistered and dropped. Otherwise it disables the data
        // side when data is true and the signal side when false.
        if (orientationListener != null) {
            if (clear) {
                SensorRegistry.unregister(activity, orientationListener);
                orientationListener = null;
                return;
            }
            if (data) {
                orientationListener.setDataEnabled(false);
            } else {
                orientationListener.setSignalEnabled(false);
            }
        }
    }

    private void setScrollThreshold(int threshold) {
        // The dp threshold becomes pixels, e.g. 50 at density 3 gives 150; bit 2 then enables the
        // bottom check in onOverScrolled.
        pixelThreshold = (int) (threshold * density);
        updateFlagBit(true, 2);
    }

    private void updateFlagBit(boolean set, int bit) {
        if (set) {
            addFlags(bit);
        } else {
            clearFlags(bit);
        }
    }

    private void setKeepAlive(boolean enable, int seconds) {
        // Enabling with a timeout of zero or less is ignored; disabling passes 0 ms.
        if (enable && seconds <= 0) {
            return;
        }
        // Seconds to milliseconds, e.g. a timeout of 30 gives 30000.
        int durationInMs = seconds * 1000;
        AppMonitor.get(activity).setKeepAlive(enable, durationInMs);
    }

    private void setOrientationListening(boolean enable) {
        // Registered with the sensor registry only on first use; later calls just turn a side on.
        if (this.orientationListener == null) {
            this.orientationListener = new OrientationListener() {
                @Override
                public void onSignal() {
                    fireEvent(35, null, null);
                }

                @Override
                public void onData(JSONObject data) {
                    fireEvent(34, data, null);
                }
            };
            SensorRegistry.register(activity, this.orientationListener);
        }
        // true turns on the data side (event 34 with its JSON), false the signal side (event 35
        // with no payload).
        if (enable) {
            orientationListener.setDataEnabled(true);
        } else {
            orientationListener.setSignalEnabled(true);
        }
    }

    private void setFlagEnabled(boolean enable, int baseFlag) {
        if (enable) {
            // Enabling also makes sure the gesture tracker exists, which the tap and swipe bits
            // need.
            addFlags(baseFlag);
            initGestureDetector();
        } else {
            clearFlags(baseFlag);
        }
    }

    @Override
    public FrameCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    @Override
    public PageListener getPageListener() {
        return this.pageListener;
    }

    @Override
    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void handleEvent(EventContext eventContext) {
        // Ignored after destroy and for invalid contexts; the delegate may also claim the event,
        // and then nothing is stored.
        if (frameDelegate == null || eventContext.isInvalid()) {
            return;
        }
        if (frameDelegate.interceptEvent(eventContext)) {
            return;
        }
        // Stored before the switch, so replays of 7 and 26 below find the handler.
        eventCallbacks.put(eventContext.eventType, eventContext);
        switch (eventContext.eventType) {
            case 20:
                setScreenListening(true);
                return;
            case 36:
                setUrlListening(true);
                return;
            case 4:
            case 5:
                setBatteryListening(true);
                return;
            case 6:
                // Threshold is in dp and is converted in setScrollThreshold.
                int threshold = eventContext.optInt("threshold");
                setScrollThreshold(threshold);
                return;
            case 16:
                setFlagEnabled(true, 8);
                return;
            case 18:
                setFlagEnabled(true, 32);
                return;
            case 17:
                setFlagEnabled(true, 16);
                return;
            case 15:
                setFlagEnabled(true, 4);
                return;
            case 10:
                addFlags(256);
                return;
            case 9:
                addFlags(128);
                return;
            case 12:
                addFlags(1024);
                return;
            case 11:
                addFlags(512);
                return;
            case 13:
                setFlagEnabled(true, 1);
                return;
            case 7:
                // Event 7 is replayed only if it fired earlier with no handler and the base
                // class's load stage is at most 4.
                if (notifyTop && getLoadStage() <= 4) {
                    fireEvent(7, null, null);
                }
                return;
            case 21:
                AppMonitor.get(activity).watchEvent(21);
                return;
            case 22:
                AppMonitor.get(activity).watchEvent(22);
                return;
            case 26:
                if (focusListened && getLoadStage() <= 3) {
                    // Replays the current focus state as event 26 if focus changed earlier while
                    // no handler was present.
                    onFocusChanged(this, isFocused());
                }
                return;
            case 14:
                addFlags(2048);
                return;
            case 28:
                setKeepAlive(true, eventContext.optInt("timeout"));
                return;
            case 34:
                setOrientationListening(true);
                return;
            case 35:
                setOrientationListening(false);
                return;
        }
    }

    @Override
    public void removeEventHandler(int eventType) {
        // The delegate may claim the removal, and then nothing here changes.
        if (frameDelegate == null || frameDelegate.interceptRemoveEvent(eventType)) {
            return;
        }
        EventContext cb = eventCallbacks.remove(eventType);
        // When no handler was stored for the type, nothing is undone.
        if (cb == null) {
            return;
        }
        switch (eventType) {
            case 20:
                setScreenListening(false);
                break;
            case 36:
                setUrlListening(false);
                break;
            case 4:
            case 5:
                // Events 4 and 5 share one monitor, so removing 4 while 5 is still registered
                // keeps battery updates running.
                if (!eventCallbacks.containsKey(4) && !eventCallbacks.containsKey(5)) {
                    setBatteryListening(false);
                }
                break;
            case 6:
                // Clears bit 2 only; pixelThreshold keeps its old value until the next
                // registration.
                updateFlagBit(false, 2);
                break;
            case 16:
                clearFlags(8);
                break;
            case 18:
                clearFlags(32);
                break;
            case 17:
                clearFlags(16);
                break;
            case 15:
                clearFlags(4);
                break;
            case 10:
                clearFlags(256);
                break;
            case 9:
                clearFlags(128);
                break;
            case 12:
                clearFlags(1024);
                break;
            case 11:
                clearFlags(512);
                break;
            case 13:
                clearFlags(1);
                break;
            case 14:
                clearFlags(2048);
                break;
            case 28:
                // Disabling is sent to the app monitor with a zero duration.
                setKeepAlive(false, 0);
                break;
            case 34:
                // Only one side is turned off here; the listener stays registered until destroy or
                // the next page start.
                updateOrientationListener(true, false);
                break;
            case 35:
                updateOrientationListener(false, false);
                break;
        }
    }

    public void applyPageSetting(String settings) {
        FrameSettings.applyPageSetting(this, settings);
    }

    @Override
    public void loadPage(String url, LoadOptions options) {
        // An empty URL is ignored and the current page stays.
        if (TextUtil.isEmpty(url)) {
            return;
        }
        // Over-scroll is on for URLs starting with "http", which includes https, and off for
        // others such as file URLs.
        applyOverScroll(url.startsWith("http"));
        if (options == null) {
            loadUrl(url);
        } else {
            String setting = options.getSetting();
            if (setting != null) {
                // Page settings are applied before loading, so they take effect for the new page.
                applyPageSetting(setting);
            }
            loadUrl(url, options);
        }
    }

    @Override
    public void loadContent(String baseUrl, String data) {
        if (TextUtil.isEmpty(data)) {
            return;
        }
        // With a base URL the content goes through loadHtml; without one, loadData uses the
        // inherited mimeType with UTF-8.
        if (!TextUtil.isEmpty(baseUrl)) {
            loadHtml(baseUrl, data, null);
        } else {
            loadData(data, mimeType, "UTF-8");
        }
    }

    @Override
    public void dispatchModuleResult(ModuleResult moduleResult, boolean pageSwipe) {
        // Nothing happens when no page listener is set; the two notify methods below do the same.
        PageListener listener = getPageListener();
        if (listener != null) {
            listener.onModuleResult(moduleResult, pageSwipe);
        }
    }

    @Override
    public void notifyPageEnter() {
        PageListener listener = getPageListener();
        if (listener != null) {
            listener.onPageEnter();
        }
    }

    @Override
    public void notifyPageLeave() {
        PageListener listener = getPageListener();
        if (listener != null) {
            listener.onPageLeave();
        }
    }


    @Override
    public void onPageStarted(String url, Bitmap icon, boolean pageSwipe) {
        setLoaded(false);
        // A new page drops every handler of the previous one and unregisters its monitors. Flag bits
        // set earlier are not reset here.
        setScreenListening(false);
        setBatteryListening(false);
        setUrlListening(false);
        updateOrientationListener(true, true);
        eventCallbacks.clear();
        // The module manager is reset only when the back/forward history has at least one entry.
        if (copyBackForwardList().getSize() > 0) {
            moduleManager.reset();
        }
        frameDelegate.onPageStarted(this, url, icon, pageSwipe);
        // Notify type 0 marks a page start with progress 0.
        notifyFrame(0, 0, null, url);
    }

    @Override
    public void onPageFinished(String url, boolean pageSwipe) {
        setLoaded(true);
        frameDelegate.onPageFinished(this, url, pageSwipe);
        // Notify type 2 marks a finished page with progress 100.
        notifyFrame(2, 100, null, url);
    }

    @Override
    public void onProgressChanged(int progress) {

    }


    @Override
    public void removeJsInterface(String interfaceName) {
        removeJavascriptInterface(interfaceName);
    }

    @Override
    public void addJsInterface(JsBridge uzInterface, String ifName) {
        addJavascriptInterface(uzInterface, ifName);
    }


    @Override
    public void removeFrameView(View view) {
        if (isDestroyed()) {
            return;
        }
        frameDelegate.removeFrameView(view);
    }


    @Override
    protected void onFocusChanged(View v, boolean gainFocus) {
        // Focus changes of other views are ignored; this view's change is reported as event 26
        // with "focused".
        if (v != this) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("focused", gainFocus);
        } catch (Exception ignored) {
        }
        fireEvent(26, ret, null);
    }


    @Override
    public void onFrameResume() {
    }

    @Override
    public void onFramePause() {
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without interception the base handling is used unchanged.
        if (!interceptTouch) {
            return super.onInterceptTouchEvent(event);
        }
        boolean ret = super.onInterceptTouchEvent(event);
        // Touches not intercepted are also given to this view's own onTouchEvent, so the frame
        // follows them while a child receives them.
        if (!ret) {
            onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The next onTouchEvent call then returns true at once, so a down that reaches it
                // again is not handled twice.
                touchConsumed = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchConsumed) {
            touchConsumed = false;
            return true;
        }
        // A press gives this view focus, which can raise focus event 26.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            requestFocusIfNeeded();
        }
        if (isIdleTouch()) {
            return super.onTouchEvent(event);
        }
        // The tracker only sees touches while a tap or swipe bit is set; the base WebView always
        // gets the event afterwards.
        if (gestureDetector != null) {
            gestureDetector.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    private void requestFocusIfNeeded() {
        if (isFocused()) {
            return;
        }
        requestFocus();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // The check runs only while a scroll-to-bottom handler has set bit 2.
        if (!hasBottomFlag()) {
            return;
        }

        atBottom = clampedY && scrollY > 0;

        // Clamped at a positive scrollY means the content end was hit, which counts at once.
        if (clampedY && scrollY > 0) {
            checkFlingEnd();
            return;
        }

        boolean hasEdgeMoved = false;

        // Content height is scaled by density; e.g. 1000 at density 2 gives 2000, and with a
        // threshold of 150 the trigger line is 1850.
        int fullHeight = (int) (getContentHeight() * density);
        int triggerLine = fullHeight - pixelThreshold;
        int scrollBottom = getHeight() + scrollY;

        // Continuing the example, a view 800 high scrolled from 1050 to 1060 moved 10 > 3 and
        // reaches 1860 >= 1850, so checkFlingEnd runs; an upward scroll gives a negative step and
        // counts only when exactly at the bottom.
        if (scrollY - lastScrollY > edgeTolerance || scrollBottom == fullHeight) {
            hasEdgeMoved = true;
        }

        lastScrollY = scrollY;

        if (scrollBottom >= triggerLine && hasEdgeMoved) {
            checkFlingEnd();
        }
    }


    @Override
    public void restoreLayerType() {
        // Layer types exist only from API 11 (Honeycomb), so older platforms return early.
        if (Platform.sdkInt < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // Only the main frame with an offscreen layer is switched back to LAYER_TYPE_NONE.
        if (!isMainFrame()) {
            return;
        }
        if (getLayerType() == View.LAYER_TYPE_NONE) {
            return;
        }
        setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public int getPageStatus(int code) {
        return queryPageStatus(code);
    }

    /**
     * Types used in this class: 0 start, 1 progress, 2 finished, 3 title changed, 4 title
     * received; nothing is sent after destroy.
     */
    public void notifyFrame(int notifyType, int progress, String title, String url) {
        if (isDestroyed()) {
            return;
        }
        frameDelegate.notifyFrame(name, notifyType, progress, title, url);
    }

    @Override
    public boolean scrollPageUp() {
        // Scrolls to the top and reports true whatever pageUp returns.
        pageUp(true);
        return true;
    }

    @Override
    public void onTitleReceived(String title) {
        notifyFrame(4, 0, null, title);
    }

    @Override
    public void onProgress(int progress) {
        frameDelegate.onProgress(this, progress);
        notifyFrame(1, progress, null, null);
        // At 100 the page is treated as finished, using the stored URL; pageSwipe is true only for
        // a network URL such as http or https.
        if (100 == progress) {
            String url = getPageUrl();
            onPageFinished(url, URLUtil.isNetworkUrl(url));
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Ignored after destroy, when the delegate is null.
        if (frameDelegate == null) {
            return;
        }
        frameDelegate.onTitleChanged(this, title);
        // -1 is passed as progress because only the title changes.
        notifyFrame(3, -1, title, null);
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public FrameDelegate getFrameDelegate() {
        return this.frameDelegate;
    }

    @Override
    public String toString() {
        // Shows the frame name and identity hash, e.g. frame[main]@1a2b3c.
        return "frame[" + name + "]@" + Integer.toHexString(hashCode());
    }

}
