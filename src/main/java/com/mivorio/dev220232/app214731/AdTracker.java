package com.mivorio.dev220232.app214731;

/**
 * Held by AdDisplay; no ad network means nothing to track.
 */
public final class AdTracker {
}
