/*
 * On create, builds a FrameContainer holding the main WebFrame (id 0) and a FrameWidget (id 1),
 * loads the entry page and forwards AppMonitor events to both frames. Incoming intent URLs go to
 * UrlMonitor. Resume and pause are reported to AppMonitor. Key presses are turned into numbered
 * events that go to the frames that claim them. The frames are destroyed before the activity
 * itself.
 */
package com.uzmap.pkg.uzcore.window;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.deepe.device.link.UrlMonitor;
import com.uzmap.pkg.uzcore.AppMonitor;
import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.container.FrameContainer;
import com.uzmap.pkg.uzcore.frame.WebFrame;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;
import com.uzmap.pkg.widget.FrameWidget;

/**
 * Opens the window with the main web frame on the entry page and a widget frame, and hands keys,
 * the URLs the app is opened with and the app's trips to the background to the frames.
 */
public class LauncherActivity extends Activity {

    /**
     * The entry page is loaded from the app's assets.
     */
    public static final String ENTRY_URL = "file:///android_asset/index.html";

    private FrameContainer window;

    private WebFrame mainFrame;

    private FrameWidget widgetFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug mode follows the debuggable flag set in the app's manifest.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // getDir creates the private "cookies" directory if it is missing; its path goes into the
        // config.
        AppConfig config = new AppConfig(new UZWidgetInfo(ENTRY_URL, debug), getDir("cookies", MODE_PRIVATE).getPath());
        window = new FrameContainer(this, config, "root");

        mainFrame = new WebFrame(0, this, window);
        // The name is set before initWebView and matches the name the frame is added under, so
        // findViewByName("main") returns this frame.
        mainFrame.setName("main");
        mainFrame.initWebView();
        window.addFrameView(mainFrame, null, "main", false, false);

        // Uses the same pattern with id 1. It is inserted with insertView rather than
        // addFrameView, and its modules are set up only after it is in the window.
        widgetFrame = new FrameWidget(1, this, window);
        widgetFrame.setFrameName("widget");
        window.insertView(widgetFrame, null, "widget", false, false);
        widgetFrame.initModules();

        // Both frames are in the container before it becomes the content view and before the first
        // page load starts.
        setContentView(window);
        mainFrame.loadPage(config.getEntryUrl(), null);
        // Registered only after both frames exist, because every event is forwarded to both: to
        // the main frame through fireEvent and to the widget through dispatchEvent.
        AppMonitor.get(this).setListener(event -> {
            mainFrame.fireEvent(event, null, null);
            widgetFrame.dispatchEvent(event, null, null);
        });
        // A plain launcher intent has no data, so getDataString passes null here.
        UrlMonitor.get(this).open(getIntent().getDataString());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent for code that reads it later.
        setIntent(intent);
        UrlMonitor.get(this).open(intent.getDataString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppMonitor.get(this).onResume();
    }

    @Override
    protected void onPause() {
        // AppMonitor hears of the pause before the activity finishes pausing.
        AppMonitor.get(this).onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The frames are destroyed before super.onDestroy runs.
        mainFrame.destroy();
        widgetFrame.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When no frame claims the key, the default handling runs. For back, that handling starts
        // tracking the key, which is what lets a held back key reach onKeyLongPress.
        return handleKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so only a long back press becomes code 1000. If a frame claims
        // it, the default long-press handling is skipped.
        return keyCode == KeyEvent.KEYCODE_BACK && handleKey(1000) || super.onKeyLongPress(keyCode, event);
    }

    /**
     * Back, menu and volume up / down fire events 9 to 12 in each frame that claims the key, and
     * 1000 (a long back press) fires 14. Any other key goes to the main frame as event 25.
     */
    private boolean handleKey(int keyCode) {
        int event;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event = 9;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            event = 10;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            event = 11;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            event = 12;
        } else if (keyCode == 1000) {
            // Both frames fire event 14 themselves.
            return mainFrame.handleKeyEvent(keyCode) | widgetFrame.interceptKey(keyCode);
        } else {
            return mainFrame.onKeyDown(keyCode);
        }
        boolean claimed = false;
        // A frame must claim the key before its event fires, and the key only counts as handled
        // when a handler actually received the event. Example: back with a handler on the main
        // frame only gives true from the main frame, and the widget cannot turn it back to false.
        if (mainFrame.handleKeyEvent(keyCode)) {
            claimed = mainFrame.fireEvent(event, null, null);
        }
        if (widgetFrame.interceptKey(keyCode)) {
            claimed |= widgetFrame.dispatchEvent(event, null, null);
        }
        return claimed;
    }
}
