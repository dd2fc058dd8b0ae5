package com.mivorio.dev220232.app214731;

import android.content.Context;

/**
 * Singleton that handles analytics for the app
 */
public final class Analytics
{
    /**
     * Checked by init and every track call. When it is false, no tracker is created and nothing is
     * sent.
     */
    private static boolean enabled = true;
    private Context context;
    private com.google.analytics.tracking.android.ap tracker;
    private com.google.analytics.tracking.android.bn defaultTracker;

    private Analytics() {
    }

    /**
     * Used by AnalyticsHolder to create the single instance.
     */
    Analytics(byte unused) {
        this();
    }

    /**
     * Get instance of Analytics singleton
     * 
     * @return an instance of Analytics
     */
    public static Analytics getInstance() {
            return AnalyticsHolder.INSTANCE;
    }

    /**
     * Initialize the Analytics singleton
     * @param ctx a Context
     */
    public final void init(Context ctx) {
        // Read before context is set, so the listener and exception handler below are added only
        // by a call made while no context is stored. Later inits only refresh the tracker.
        boolean isFirstInit = (this.context == null);
        if (ctx != null && enabled) {
            // The application context is kept, so a passed-in Activity is not held by the
            // singleton.
            this.context = ctx.getApplicationContext();
            this.tracker = com.google.analytics.tracking.android.ap.a(ctx);
            this.defaultTracker = tracker.a("UA-XXXXXXXX-X");
            this.defaultTracker.a(true);
            this.defaultTracker.b("3.0.10");
        }
        if (isFirstInit && this.defaultTracker != null) {
            setOptOutListener(new AnalyticsOptOutBridge(this));
            com.google.analytics.tracking.android.v.a().a(300);
            // The current default handler is read before the replacement is set, and it is handed
            // to the new one.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(this.defaultTracker,
                    com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), this.context));
        }
    }

    /**
     * Pass the tracker's opt-out state to a listener
     * @param listener the listener to trigger
     */
    public final void setOptOutListener(OptOutListener listener) {
        // Does nothing until init has created a tracker.
        if (this.tracker != null)
            this.tracker.a(new OptOutForwarder(this, listener));
    }

    /**
     * Track a screen in the app
     * 
     * @param screen name of the screen to track
     */
    public final void trackScreen(String screen) {
        if (this.defaultTracker != null && enabled)
            this.defaultTracker.c(screen);
    }

    /**
     * Track an event in the app
     * @param category category of the event
     * @param action action that caused the event
     * @param label additional context for the event, the app package when null
     * @param value value of the event
     */
    public final void trackEvent(String category, String action, String label, Long value)
    {
        if (this.defaultTracker != null && enabled) {
            // Only a null label becomes the app package; an empty label is sent as is.
            if (label == null) {
                label = "com.mivorio.dev220232.app214731";
            }
            this.defaultTracker.a(category, action, label, value);
        }
    }

    /**
     * Set whether the app has been opted out
     * 
     * @param value opt out value
     */
    public final void setAppOptOut(boolean value) {
        // Ignored until init has created a tracker.
        if (this.tracker != null)
            this.tracker.b(value);
    }

    /**
     * Sends an event with empty category, action and label and value 0.
     */
    public final void trackDefault() {
        trackEvent("", "", "", 0L);
    }

    /**
     * Uses the context stored by init. Callers pass the enabled value, not the opt-out value.
     */
    public final void persistOptOut(boolean value) {
        AnalyticsHelper.setAnalyticsEnabled(this.context, value);
    }
}
