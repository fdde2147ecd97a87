/*
 * Starts the app as the launcher would and checks the view tree that LauncherActivity builds. It
 * resolves the package's launch intent, which must name LauncherActivity, and drives the activity
 * through setup. It then takes the FrameContainer as the first child of the content view and looks
 * up the "main" WebFrame and the "widget" FrameWidget by name. The printed line is diagnostic
 * output and affects no assertion.
 */
package com.uzmap.pkg.uzcore.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.container.FrameContainer;
import com.uzmap.pkg.uzcore.frame.WebFrame;
import com.uzmap.pkg.widget.FrameWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startOpensWindowWithMainWebFrameAndWidgetFrame() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through creation to the resumed, visible state, so the frames
        // exist and the first load has been issued.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameContainer window = (FrameContainer) content.getChildAt(0);
        WebFrame main = (WebFrame) window.findViewByName("main");
        FrameWidget widget = (FrameWidget) window.findViewByName("widget");
        System.out.println("window " + window.getWindowName() + ": " + main + " at "
                + shadowOf(main).getLastLoadedUrl() + ", " + widget);

        assertEquals("main", main.getName());
        // The main frame's first load is the entry URL. The window is both frames' parent, main's
        // frame delegate and the widget's frame host.
        assertEquals(LauncherActivity.ENTRY_URL, shadowOf(main).getLastLoadedUrl());
        assertSame(window, main.getParent());
        assertSame(window, main.getFrameDelegate());
        assertSame(window, widget.getParent());
        assertSame(window, widget.getFrameHost());
    }
}
