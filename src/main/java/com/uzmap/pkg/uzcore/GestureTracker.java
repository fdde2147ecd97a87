/*
 * Classifies a touch by comparing the point where it went down with the point where it went up.
 * Only DOWN and UP events are read, so moves and cancels are ignored and the latest DOWN is the
 * reference point.
 */
package com.uzmap.pkg.uzcore;

import android.view.MotionEvent;

/**
 * Tells a tap (down and up within the touch slop) from a swipe, whose direction is given as the
 * number of its event.
 */
public abstract class GestureTracker {

    public static final int SWIPE_LEFT = 15;

    public static final int SWIPE_RIGHT = 16;

    /**
     * Screen y grows downward, so an upward swipe has a negative dy.
     */
    public static final int SWIPE_UP = 17;

    public static final int SWIPE_DOWN = 18;

    private final int touchSlop;

    private float downX;

    private float downY;

    /**
     * @param touchSlop the scaled slop in px
     * @param density   the screen density; the slop is already scaled by it
     */
    public GestureTracker(int touchSlop, float density) {
        this.touchSlop = touchSlop;
    }

    public abstract void onTap();

    public abstract void onSwipe(int direction);

    public void handleTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // A move within the slop on both axes, inclusive, is a tap: with slop 16, dx 16 and dy
            // -5 is still a tap.
            if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                onTap();
            } else if (Math.abs(dx) > Math.abs(dy)) {
                onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
            } else {
                onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
            }
        }
    }
}
