/*
 * Receives the tracker's opt-out state and stores its inverse as the analytics-enabled setting
 * through Analytics.persistOptOut.
 */
package com.mivorio.dev220232.app214731;

final class AnalyticsOptOutBridge implements OptOutListener {
    final Analytics analytics;
    AnalyticsOptOutBridge(Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void onOptOutChanged(boolean optOut) {
        boolean enabled = !optOut;
        Analytics.getInstance().persistOptOut(enabled);
    }
}
