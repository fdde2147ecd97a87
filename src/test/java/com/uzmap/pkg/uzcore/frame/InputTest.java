/*
 * Exercises event delivery on the frames: handlers being replaced, removed and cleared by a new
 * page; missed events being replayed by load stage; keys; taps and swipes; scroll-to-bottom
 * limiting; scroll commands after destroy; and delayed tasks on shown, hidden and detached views.
 * Each test starts from the app the base class launches and reads handler lists for its checks.
 */
package com.uzmap.pkg.uzcore.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.Started;
import com.uzmap.pkg.uzcore.GestureTracker;
import com.uzmap.pkg.uzcore.uzmodule.context.EventContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class InputTest extends Started {

    @Test
    public void handlersReceiveUntilReplacedRemovedOrANewPage() throws Exception {
        List<Object> first = onMain(13, null);
        JSONObject ret = new JSONObject("{\"a\":1}");
        // With a non-null ret, ret is delivered and the string is ignored; with a null ret, the
        // string is delivered. Both calls return true because a handler exists.
        assertTrue(main.fireEvent(13, ret, "ignored"));
        assertTrue(main.fireEvent(13, null, "message"));
        assertEquals(List.of(ret, "message"), first);

        // A second handler for event 13 replaces the first, which stops at two entries.
        List<Object> second = onMain(13, null);
        main.fireEvent(13, null, "again");
        assertEquals(2, first.size());
        assertEquals(List.of("again"), second);

        main.removeEventHandler(13);
        assertFalse(main.fireEvent(13, null, "gone"));
        // A context with no receiver is rejected rather than stored, so the event still finds no
        // handler.
        main.handleEvent(new EventContext(13, null, null));
        assertFalse("a context with nowhere to deliver is not kept", main.fireEvent(13, null, "x"));

        List<Object> widgetTaps = onWidget(13, null);
        assertTrue(widget.dispatchEvent(13, null, "w"));
        assertEquals(List.of("w"), widgetTaps);

        onMain(20, null);
        // A page start on the main frame clears its handlers, so event 20 no longer finds one; the
        // widget behaves the same on its own page start.
        shadowOf(main).getWebViewClient().onPageStarted(main, "file:///android_asset/next.html", null);
        assertFalse(main.fireEvent(20, null, null));
        widget.onPageStarted("file:///next.html", null, false);
        assertFalse(widget.dispatchEvent(13, null, null));
    }

    @Test
    public void missedTopAndFocusEventsAreReplayedWhileTheStageAllows() {
        // Events 7 and 26 fire with no handler registered and are kept for replay.
        main.fireEvent(7, null, null);
        main.fireEvent(26, null, null);
        assertEquals(1, onMain(7, null).size());
        // The replayed focus event carries focused false.
        assertEquals("{\"focused\":false}", onMain(26, null).get(0).toString());

        // Progress 100 moves the page to stage 4: event 7 is still replayed, but event 26 is not.
        shadowOf(main).getWebChromeClient().onProgressChanged(main, 100);
        assertEquals("stage 4 still replays the top event", 1, onMain(7, null).size());
        assertTrue("stage 4 is past the focus replay", onMain(26, null).isEmpty());
        // Finishing the page moves it to stage 5, after which event 7 is no longer replayed
        // either.
        shadowOf(main).getWebViewClient().onPageFinished(main, main.getPageUrl());
        assertTrue(onMain(7, null).isEmpty());

        widget.dispatchEvent(7, null, null);
        assertEquals(1, onWidget(7, null).size());
    }

    private boolean key(int keyCode) {
        // Dispatching a key-down through the activity ends up in LauncherActivity.onKeyDown.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void keysFireTheEventsOfTheFramesThatClaimThem() throws Exception {
        List<Object> back = onMain(9, null);
        List<Object> menu = onWidget(10, null);
        List<Object> up = onMain(11, null);
        List<Object> down = onWidget(12, null);
        // Each key is claimed by the frame that has a handler for its event, so all four return
        // true and each handler gets one event.
        assertTrue(key(KeyEvent.KEYCODE_BACK) && key(KeyEvent.KEYCODE_MENU)
                && key(KeyEvent.KEYCODE_VOLUME_UP) && key(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(List.of(1, 1, 1, 1), List.of(back.size(), menu.size(), up.size(), down.size()));

        List<Object> other = onMain(25, null);
        // An unmapped key goes to the main frame as event 25 with its keyCode.
        assertTrue(key(KeyEvent.KEYCODE_A));
        assertEquals(KeyEvent.KEYCODE_A, ((JSONObject) other.get(0)).getInt("keyCode"));

        // Unclaimed, back goes on to the activity, which follows it to a long press: event 14.
        main.removeEventHandler(9);
        List<Object> longBack = onWidget(14, null);
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(press);
        // A repeat of the same press 600 ms later with FLAG_LONG_PRESS triggers onKeyLongPress,
        // which becomes event 14 on the widget; the removed back handler stays at one entry.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(press, press.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        assertEquals(1, longBack.size());
        assertEquals(1, back.size());
    }

    private static void touch(View view, float x, float y, float toX, float toY) {
        // A down, a move to the midpoint and an up, at 0, 10 and 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void tapsAndSwipesReachTheirHandlersAlsoOverAHookedChild() {
        List<Object> taps = onMain(13, null);
        List<Object> rights = onMain(GestureTracker.SWIPE_RIGHT, null);
        List<Object> ups = onWidget(GestureTracker.SWIPE_UP, null);
        // A 1-pixel move counts as a tap, 20→200 across as a right swipe, 200→20 back has no
        // handler, and 300→100 upward on the widget as an up swipe.
        touch(main, 50, 50, 51, 51);
        touch(main, 20, 50, 200, 60);
        touch(main, 200, 50, 20, 60);
        touch(widget, 50, 300, 60, 100);
        assertEquals(List.of(1, 1, 1), List.of(taps.size(), rights.size(), ups.size()));

        View child = new View(activity);
        child.setClickable(true);
        child.setMinimumWidth(100);
        child.setMinimumHeight(100);
        main.addViewSafely(child, false);
        // Runs pending main-looper work before the touch.
        idleFor(100);
        touch(main, 50, 50, 51, 51);
        // The clickable 100×100 child added with false takes the touch, so no tap is counted.
        assertEquals("a child that takes the touch hides it", 1, taps.size());
        main.addViewSafely(new View(activity), true);
        touch(main, 50, 50, 51, 51);
        // After a child is added with true, the same tap reaches the handler again.
        assertEquals(2, taps.size());
    }

    @Test
    public void scrollToBottomFiresAtMostOncePer260Ms() {
        List<Object> bottom = onMain(6, "{\"threshold\": 20}");
        // Waits past the 260 ms window before the first scroll.
        idleFor(300);
        main.onOverScrolled(0, 100, false, false);
        // The first over-scroll fires, and the second, within 260 ms, is suppressed.
        main.onOverScrolled(0, 200, false, false);
        assertEquals(1, bottom.size());
        idleFor(300);
        // A 1-pixel step is under the threshold of 20, so it does not fire.
        main.onOverScrolled(0, 201, false, false);
        assertEquals("a step within the tolerance does not count", 1, bottom.size());
        // clampedY true means the scroll hit the end, and it fires again.
        main.onOverScrolled(0, 250, false, true);
        assertEquals("pushed past the end", 2, bottom.size());
        main.removeEventHandler(6);
        idleFor(300);
        main.onOverScrolled(0, 250, false, true);
        assertEquals(2, bottom.size());
    }

    @Test
    public void scrollCommandsMoveTheViewUntilDestroyed() {
        // Scrolling to 40 and then by 10 leaves scrollY at 50; on the widget, 30 plus 5 gives 35.
        assertTrue(main.scrollToAmount(0, 40) && main.scrollByAmount(0, 10));
        assertEquals(50, main.getScrollY());
        assertTrue(widget.scrollToPosition(0, 30) && widget.scrollByOffset(0, 5));
        assertEquals(35, widget.getScrollY());
        main.destroy();
        widget.destroy();
        // After destroy, every scroll command returns false and the scroll position stays at 50.
        assertFalse(main.scrollToAmount(0, 0) || main.scrollByAmount(0, 1) || main.pageUpGuarded(true)
                || main.pageDownGuarded(true) || widget.scrollToPosition(0, 0) || widget.scrollByOffset(0, 1));
        assertEquals(50, main.getScrollY());
    }

    @Test
    public void tasksRunOnTheViewWhenShownAndOnTheMainThreadWhenHidden() {
        List<String> ran = new ArrayList<>();
        // Still pending at 50 ms and run by 110 ms.
        main.postOrRunDelayed(() -> ran.add("shown"), 100);
        idleFor(50);
        assertTrue(ran.isEmpty());
        idleFor(60);
        window.removeFrameView(widget);
        // The widget has been removed from the window, yet its task still runs.
        widget.postTask(() -> ran.add("detached"), 0);
        main.setVisibility(View.GONE);
        // A task on a GONE view still runs, after its 100 ms delay, in posting order.
        main.postOrRunDelayed(() -> ran.add("hidden"), 100);
        idleFor(110);
        assertEquals(List.of("shown", "detached", "hidden"), ran);
    }
}
