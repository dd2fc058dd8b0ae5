/*
 * STAND-IN: not the analytics library. A small local replacement for its obfuscated dispatch
 * manager "v". Nothing is dispatched.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class v {
    private static v instance;

    public static synchronized v a() {
        if (instance == null) {
            instance = new v();
        }
        return instance;
    }

    /** Sets the dispatch period in seconds. */
    public void a(int seconds) {
        Log.i(ap.TAG, "dispatch period " + seconds + " s");
    }
}
