/*
 * Applies per-view WebView options one at a time or from a JSON setting string. applyPageSetting
 * reads each known key and calls the matching single-option method. A malformed string changes
 * nothing. A value of the wrong type stops the run at that key, and keys applied before it stay
 * applied.
 */
package com.uzmap.pkg.uzcore.frame.base;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.uzmap.pkg.base.platform.Platform;

import org.json.JSONException;
import org.json.JSONObject;

public final class FrameSettings {

    // The switch exists from SDK 19, above the public API that this code is compiled against.
    public static void applyDebug(WebView view, boolean debug) {
        // Below API 19 the call is skipped entirely.
        if (Platform.sdkInt < 19) {
            return;
        }
        try {
            // The method is static, so invoke gets null as its target. The switch is process-wide
            // and affects every WebView in the app, not just view.
            WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class).invoke(null, debug);
        } catch (ReflectiveOperationException ignored) {
            // Not on this WebView.
        }
    }

    public static void applyVisibility(View view, boolean show) {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void applyOverScroll(View view, boolean overScroll) {
        view.setOverScrollMode(overScroll ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    // Zoom gestures.
    public static void applyGesture(WebView view, boolean enable) {
        WebSettings settings = view.getSettings();
        settings.setSupportZoom(enable);
        settings.setBuiltInZoomControls(enable);
        // Pinch zoom still works when enabled; only the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
    }

    /**
     * A JSON of the same settings, each applied when present: {"debug", "visible", "overScroll",
     * "gesture"}, all booleans. A setting that is not JSON is ignored.
     */
    public static void applyPageSetting(WebView view, String setting) {
        try {
            // Keys are checked in a fixed order: debug, visible, overScroll, gesture. Example:
            // {"visible":false,"gesture":"x"} hides the view and then throws at gesture, so zoom
            // stays as it was.
            JSONObject json = new JSONObject(setting);
            if (json.has("debug")) {
                applyDebug(view, json.getBoolean("debug"));
            }
            if (json.has("visible")) {
                applyVisibility(view, json.getBoolean("visible"));
            }
            if (json.has("overScroll")) {
                applyOverScroll(view, json.getBoolean("overScroll"));
            }
            if (json.has("gesture")) {
                applyGesture(view, json.getBoolean("gesture"));
            }
        } catch (JSONException ignored) {
            // Not a page setting.
        }
    }
}
