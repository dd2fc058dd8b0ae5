/*
 * STAND-IN: not the analytics library. A local replacement for its obfuscated opt-out callback
 * interface "as".
 */
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optOut);
}
