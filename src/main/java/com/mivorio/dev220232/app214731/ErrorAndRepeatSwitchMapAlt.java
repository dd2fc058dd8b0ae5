/*
 * Builds two static tables that map an enum ordinal to a small case number: one for three
 * PlaylistStatus error values and one for RepeatMode. Code can then switch on an int.
 */
package com.mivorio.dev220232.app214731;

final class ErrorAndRepeatSwitchMapAlt {
    static final int[] storageErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;

    static {
        // Each constant gets its own try, so a missing constant leaves only its own slot at 0
        // instead of failing class loading. Ordinals not listed also stay 0.
        try {
            storageErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }

        try {
            storageErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }

        try {
            storageErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }

        // The table is sized from values(), so every RepeatMode ordinal is a valid index; for
        // example, OFF maps to 1 and ALL_TRACKS maps to 3.
        playbackStateMap = new int[RepeatMode.values().length];

                try {
            playbackStateMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }

        try {
            playbackStateMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }

        try {
            playbackStateMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
