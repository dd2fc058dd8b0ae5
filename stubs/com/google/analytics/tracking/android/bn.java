/*
 * STAND-IN: not the analytics library. A small local replacement for its obfuscated tracker class
 * "bn". It sends nothing; it logs what it would send.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class bn {
    private final String trackingId;
    private boolean flag;
    private String appVersion;

    bn(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean value) {
        flag = value;
    }

    /** Sets the app version sent with each hit. */
    public void b(String version) {
        appVersion = version;
    }

    /** Screen view. */
    public void c(String screen) {
        Log.i(ap.TAG, "would send to " + trackingId + " (" + appVersion + ", " + flag + "): screen " + screen);
    }

    /** Event; value may be null. */
    public void a(String category, String action, String label, Long value) {
        Log.i(ap.TAG, "would send to " + trackingId + " (" + appVersion + ", " + flag + "): event "
                + category + "/" + action + "/" + label + "/" + value);
    }
}
