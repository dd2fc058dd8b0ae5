package com.mivorio.dev220232.app214731;

/**
 * Receives opt-out, not enabled, so the implementations here store the inverse.
 */
public interface OptOutListener {

    /**
     * Called with the app's opt-out status.
     *
     * @param isOptedOut true if the user has opted out of tracking for this application.
     */
    void onOptOutChanged(boolean isOptedOut);
}
