/*
 * STAND-IN: not the analytics library. A small local replacement for its obfuscated entry class
 * "ap" (hands out trackers, keeps the app opt-out value). It sends nothing; it only logs.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class ap {
    static final String TAG = "AnalyticsStandIn";
    private static ap instance;
    /** The opt-out value set in this process, null while none was set. */
    private Boolean appOptOut;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    /** Returns a tracker for the given tracking id. */
    public bn a(String trackingId) {
        return new bn(trackingId);
    }

    /** Reports the opt-out value back to the callback; nothing is reported until one was set. */
    public void a(as callback) {
        if (appOptOut != null) {
            callback.a(appOptOut.booleanValue());
        }
    }

    /** Keeps the app opt-out value. */
    public void b(boolean optOut) {
        // The value lives only in this object for this process; the library also stores it, so it
        // survives a restart.
        appOptOut = Boolean.valueOf(optOut);
        Log.i(TAG, "app opt-out set to " + optOut);
    }
}
