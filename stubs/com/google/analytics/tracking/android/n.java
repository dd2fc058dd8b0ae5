/*
 * STAND-IN: not the analytics library. A small local replacement for its obfuscated easy-tracking
 * class "n" (context, activity start and stop, a static tracker). It sends nothing; it only logs.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class n {
    private static n instance;
    private static bn tracker;

    public static synchronized n a() {
        if (instance == null) {
            instance = new n();
        }
        return instance;
    }

    public static synchronized bn b() {
        if (tracker == null) {
            tracker = new bn(null);
        }
        return tracker;
    }

    public void a(Context context) {
        Log.i(ap.TAG, "tracking context set");
    }

    /** Activity start. */
    public void a(Activity activity) {
        Log.i(ap.TAG, "would send activity start " + activity.getClass().getName());
    }

    /** Activity stop. */
    public void b(Activity activity) {
        Log.i(ap.TAG, "would send activity stop " + activity.getClass().getName());
    }
}
