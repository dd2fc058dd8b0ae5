/*
 * STAND-IN: not the analytics library. A small local replacement for its obfuscated exception
 * reporter "s": it logs the crash it would report and hands the exception on to the previous
 * handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class s implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    /**
     * The tracker, manager and context are dropped, so no crash reaches a tracker; the library
     * reporter sends through its tracker before handing on.
     */
    public s(bn tracker, v manager, Thread.UncaughtExceptionHandler previous, Context context) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i(ap.TAG, "would send crash in " + thread.getName() + ": " + ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
