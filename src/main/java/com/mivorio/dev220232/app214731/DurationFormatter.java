/*
 * Offers one static helper and cannot be instantiated.
 */
package com.mivorio.dev220232.app214731;

import java.util.Locale;

/**
 * Formats a playback position for the time views.
 */
final class DurationFormatter {

    private DurationFormatter() {
    }

    /**
     * Returns milliseconds as minutes and seconds, for example 75000 as "1:15".
     */
    static String format(int milliseconds) {
        // Integer division drops the leftover milliseconds, so 75999 is 75 seconds and shows as
        // 1:15; minutes are not capped at 59.
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
