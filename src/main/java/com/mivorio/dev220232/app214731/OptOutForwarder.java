/*
 * Passes the opt-out flag from the tracker's a callback straight to the wrapped OptOutListener.
 */
package com.mivorio.dev220232.app214731;

final class OptOutForwarder implements com.google.analytics.tracking.android.as {
    final Analytics analytics;
    final OptOutListener listener;

    OptOutForwarder(Analytics analytics, OptOutListener listener) {
        this.analytics = analytics;
        this.listener = listener;
    }

    @Override
    public final void a(boolean optOut) {
        this.listener.onOptOutChanged(optOut);
    }
}
