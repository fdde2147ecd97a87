/*
 * A base class for Robolectric tests: before each test it starts LauncherActivity through an
 * ActivityController, then finds the window and the two frames by the names the activity gave
 * them. It also provides helpers that register an event handler on either frame, each backed by a
 * list that collects every delivery, and a way to advance the main looper's clock.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.container.FrameContainer;
import com.uzmap.pkg.uzcore.frame.WebFrame;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;
import com.uzmap.pkg.uzcore.window.LauncherActivity;
import com.uzmap.pkg.widget.FrameWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as the launcher starts it, with helpers to register handlers on its frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Started {

    protected ActivityController<LauncherActivity> controller;

    protected LauncherActivity activity;

    protected FrameContainer window;

    protected WebFrame main;

    protected FrameWidget widget;

    protected void start(Intent intent) {
        // setup() drives the activity through create, start and resume, so the frames exist and
        // the entry page load has begun.
        controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        activity = controller.get();
        // The FrameContainer is the first child of the content view, as set by setContentView.
        window = (FrameContainer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        main = (WebFrame) window.findViewByName("main");
        widget = (FrameWidget) window.findViewByName("widget");
    }

    @Before
    public void startApp() {
        // A test may call start again with another intent, which replaces these fields.
        start(new Intent(Intent.ACTION_MAIN));
    }

    protected static EventContext handler(int event, String options, List<Object> received) {
        try {
            // Null options give a context without options. Each delivery is appended to received.
            return new EventContext(event, options == null ? null : new JSONObject(options), received::add);
        } catch (JSONException e) {
            // Malformed options JSON fails the test at once.
            throw new AssertionError(e);
        }
    }

    // Registers a handler on the main web frame; what it receives lands in the list.
    protected List<Object> onMain(int event, String options) {
        List<Object> received = new ArrayList<>();
        // handleEvent replaces any earlier handler for the same event on this frame.
        main.handleEvent(handler(event, options, received));
        return received;
    }

    /**
     * The widget counterpart, registered through addEventListener.
     */
    protected List<Object> onWidget(int event, String options) {
        List<Object> received = new ArrayList<>();
        widget.addEventListener(handler(event, options, received));
        return received;
    }

    protected static void idleFor(long millis) {
        // Advances the paused main looper's clock, running every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
