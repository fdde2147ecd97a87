/*
 * Posts tasks to the main looper, so they run on the main thread in posting order; delayed tasks
 * wait delay milliseconds.
 */
package com.uzmap.pkg.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread's queue.
 */
public final class TaskRunner {

    public static void post(Runnable task) {
        // Each call makes a new Handler; this class keeps no handle that could remove a task
        // later.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
